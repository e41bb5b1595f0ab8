/*
 * Hosts two tabs for the topic held by MmsPortalApplication.getTopic(): the topic body and its
 * comments, each run as its own activity. Titles come from R.array.topic_menu_array; the comment
 * tab adds the comment count, or shows a closed label and is disabled when commenting is off.
 * tabHost and tabName are static so TopicDetailCommentActivity can update the count through
 * refresh.
 */
package com.velridex.android.mms.portal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.util.BaseTabActivity2;

public class TopicDetailActivity extends BaseTabActivity2 {

	private LayoutInflater mLayoutInflater = null;

	private static TabHost tabHost;
	/**
	 * Indexes line up with tabName; the loop uses classes[i] for each name, so this array needs at
	 * least as many entries as tabName.
	 */
	@SuppressWarnings("rawtypes")
	private Class[] classes = new Class[] { TopicDetailInnerActivity.class,
			TopicDetailCommentActivity.class };
	private static String[] tabName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail_activity);
		mLayoutInflater = LayoutInflater.from(this);
		tabName = this.getResources().getStringArray(R.array.topic_menu_array);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		tabHost = this.getTabHost();

		for (int i = 0; i < tabName.length; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec("tab" + i).setIndicator(
					getTabItemView(i)).setContent(
					new Intent(this, classes[i]));
			tabHost.addTab(tabSpec);
		}

		// The comment tab is only usable when commenting is enabled for the topic
		tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(
				MmsPortalApplication.getTopic().getIsComment() == 1 ? true
						: false);

		// Opens on the topic body tab.
		tabHost.setCurrentTab(0);
	}

	private View getTabItemView(int index) {
		View view = mLayoutInflater.inflate(R.layout.tab_item_view_noicon, null);
		TextView tvTabTitle = (TextView) view.findViewById(R.id.tv_tab_title);
		// Index 1 is the comment tab. Example: with commenting on and 5 comments, its title is
		// tabName[1] + "(5)"; with getIsComment() equal to 0 it reads the closed label instead.
		if (MmsPortalApplication.getTopic().getIsComment() == 0 && index == 1) {
			tvTabTitle.setText("关闭评论");
		} else {
			tvTabTitle.setText(tabName[index]
					+ (index == 1 ? "("
							+ MmsPortalApplication.getTopic().getCommentNum()
							+ ")" : ""));
		}
		return view;
	}

	/**
	 * Relies on the static tabHost and tabName, so it works only after an instance has run
	 * onCreate; called after each comment page load with the total count.
	 */
	public static void refresh(Long commentCount) {
		TextView tvTabTitle = (TextView) tabHost.getTabWidget()
				.getChildTabViewAt(1).findViewById(R.id.tv_tab_title);
		tvTabTitle.setText(tabName[1] + "(" + commentCount + ")");
	}

	public void doBack(View v) {
		this.finish();
	}

	@Override
	public void onSkinChanged() {
		
	}

}
