/*
 * Sets up a tab screen that pairs each board menu name with an icon and a hosted activity. On
 * creation it first shows a notice dialog that cannot be cancelled, and whose only button closes
 * the screen. init builds the tabs from three parallel arrays, with getTabItemView making each
 * tab's indicator. The static tab host lets setCurrentTab switch tabs from other classes.
 */
package com.velridex.android.mms.portal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.util.BaseTabActivity2;

public class BbsActivity extends BaseTabActivity2 {

    private LayoutInflater mLayoutInflater;
    /**
     * Tab labels; their count sets the number of tabs, so it must not exceed the three entries in
     * tabImg and classes.
     */
    private String[] tabName;
    private static TabHost tabHost;
    
    private int[] tabImg = new int[] { R.drawable.tab_4,
            R.drawable.tab_5, R.drawable.tab_6 };

    private Class<?>[] classes = new Class<?>[] { BbsListActivity.class, 
            BbsPublishActivity.class, BbsSearchActivity.class };
    
    /**
     * 
     * @see com.velridex.android.mms.portal.util.BaseTabActivity2#onSkinChanged()
     */
    @Override
    public void onSkinChanged() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
        mLayoutInflater = LayoutInflater.from(this);
        tabName = getResources().getStringArray(R.array.bbs_menu_array);
        // Back presses and outside touches cannot close this dialog; only OK does, and that button
        // also finishes the activity.
        new AlertDialog.Builder(this)
        .setMessage("此模块正在改版中，请过段时间使用……")
        .setTitle("温馨提示")
        .setCancelable(false)
        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){

            /**
             * 
             * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BbsActivity.this.finish();
            }
            
         }).show();
    }

    private void init() {

        tabHost = getTabHost();

        for (int i = 0; i < tabName.length; i++) {
            // For index 1 the tab is tagged "tab1", shows tab_5 with the second label and hosts
            // BbsPublishActivity.
            TabHost.TabSpec spec = tabHost
                    .newTabSpec("tab" + i)
                    .setIndicator(getTabItemView(i))
                    .setContent(new Intent(this, classes[i]));
            tabHost.addTab(spec);
        }

        tabHost.setCurrentTab(0);
    }

    private View getTabItemView(int index) {
        View view = mLayoutInflater.inflate(R.layout.tab_item_view, null);

        // A missing icon view is skipped, but the title view must exist.
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_tab_icon);
        if (imageView != null) {
            imageView.setImageResource(tabImg[index]);
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_tab_title);
        textView.setText(tabName[index]);

        return view;
    }

    /**
     * Works only after init has stored the host in the static field.
     */
    public static void setCurrentTab(Integer index) {
        tabHost.setCurrentTab(index);
    }

    public void doBack(View v) {
        finish();
    }
}
