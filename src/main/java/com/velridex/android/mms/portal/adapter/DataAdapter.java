/*
 * Fills list rows from maps whose string keys each drive one optional view: title, subtitle,
 * counts, icon, star rank, selection mark and arrow. Callers supply the layout and a list of maps.
 * getView inflates the layout and, for each key present with a non-null value, writes it into the
 * matching view, so a missing key leaves that view as the layout defines it. The showRank flag
 * chosen at construction decides whether star ratings appear.
 */
package com.velridex.android.mms.portal.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velridex.android.base.util.AsynImageLoader;
import com.velridex.android.base.util.NullUtils;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据ListView Adapter
 */
public class DataAdapter extends BaseAdapter {
	private Context context;
	private AsynImageLoader imageLoader;
	private List<Map<String, Object>> recordList;
	private Integer layoutId;
	private Drawable backgroundDrawable = null;
	private boolean showRank = false;
	/**
	 * Star images indexed by rank value 0 to 4, e.g. rank "2" selects star3.
	 */
	private static final int[] STARS_ID = new int[] {
		R.drawable.star1, R.drawable.star2, R.drawable.star3, R.drawable.star4, R.drawable.star5 };
	/**
	 * Index 0 is the unselected image and 1 the selected one.
	 */
	private static final int[] SELECT_ID = new int[]{
		R.drawable.select_false,R.drawable.select_true };

	public DataAdapter(Context context, Integer layoutId,List<Map<String, Object>> recordList,boolean showRank) {
		this.context = context;
		this.recordList = recordList;
		this.layoutId = layoutId;
        imageLoader=new AsynImageLoader(MmsPortalApplication.getApp().getHttpClient());
        this.showRank = showRank;
	}

	public int getCount() {
        return recordList.size();
    }

    /**
     * An index outside the list yields an empty map instead of an exception, so getView then
     * leaves every view at its layout default.
     */
    public Map<String, Object> getItem(int index) {
    	Map<String, Object> map;
        try {
            map = recordList.get(index);
        } catch (Exception e) {
            map = new HashMap<String, Object>();
        }
        return map;
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
    	LayoutInflater inflater = LayoutInflater.from(context);
    	Map<String, Object> record = getItem(index);
    	View view = inflater.inflate(layoutId, null);
    	if(record.containsKey("item_record_title") && NullUtils.isNotNull(record.get("item_record_title") ) ){
    		TextView tvTitle = (TextView)view.findViewById(R.id.item_view_title);
    		// A Spanned value is set as is so its styling survives; any other object is turned
    		// into text by concatenating an empty string, which calls its toString.
    		if(record.get("item_record_title") instanceof Spanned){
            	tvTitle.setText((Spanned)record.get("item_record_title"));
            }else{
            	tvTitle.setText(record.get("item_record_title")+"");
            }
    	}
    	if(record.containsKey("item_record_subtitle") && NullUtils.isNotNull(record.get("item_record_subtitle") ) ){
    		TextView tvTitle = (TextView)view.findViewById(R.id.item_view_subtitle);
    		tvTitle.setText(record.get("item_record_subtitle")+"");
    	}
    	if(record.containsKey("item_record_counts") && NullUtils.isNotNull(record.get("item_record_counts") ) ){
    		TextView tvTitle = (TextView)view.findViewById(R.id.item_view_counts);
    		tvTitle.setText(record.get("item_record_counts")+"");
    	}
    	if(record.containsKey("item_record_icon") && NullUtils.isNotNull(record.get("item_record_icon")) ){
    		ImageView icon = (ImageView) view.findViewById(R.id.item_view_icon);
    		// The icon value may be a URL string loaded asynchronously with icon_launcher shown
    		// meanwhile, a Drawable set directly, or anything else whose text is parsed as an
    		// integer resource id; text that is not a number throws NumberFormatException.
    		if(record.get("item_record_icon") instanceof String){
    			imageLoader.showImageAsyn(new SoftReference<ImageView>(icon),
    					record.get("item_record_icon").toString(), R.drawable.icon_launcher);
    		}else if(record.get("item_record_icon") instanceof Drawable){
    			Drawable iconD = (Drawable)record.get("item_record_icon");
    			icon.setImageDrawable(iconD);
    		}else{
    			icon.setImageResource(Integer.valueOf(record.get("item_record_icon").toString()));
    		}
    	}
    	// The star view is made visible only when showRank is true and a rank is given; otherwise
    	// it keeps its layout visibility.
    	if(record.containsKey("item_record_rank") && NullUtils.isNotNull(record.get("item_record_rank")) && showRank){
    		view.findViewById(R.id.item_view_rank).setVisibility(View.VISIBLE);
    		ImageView rank = (ImageView) view.findViewById(R.id.item_view_rank);
            if (rank != null) {
                // The rank text must parse to 0 through 4; any other value falls outside STARS_ID
                // and throws ArrayIndexOutOfBoundsException.
                rank.setImageResource(STARS_ID[Integer.valueOf(record.get("item_record_rank").toString())]);
            }
    	}
    	
    	if(record.containsKey("item_record_selected") && NullUtils.isNotNull(record.get("item_record_selected"))){
    		ImageView selected = (ImageView) view.findViewById(R.id.item_view_rank);
            // The selected value must parse to 0 or 1 to index SELECT_ID; the image goes into the
            // item_view_rank view.
            selected.setImageResource(SELECT_ID[Integer.valueOf(record.get("item_record_selected").toString())]);
    	}
    	
    	if(record.containsKey("item_record_arrow") && NullUtils.isNotNull(record.get("item_record_arrow"))){
    		ImageView arrow = (ImageView) view.findViewById(R.id.item_view_arrow);
    		// The arrow value's text is parsed as a drawable resource id.
    		arrow.setImageResource(Integer.valueOf(record.get("item_record_arrow").toString()));
    	}
        return view;
    }

    public void setDataBackground(Drawable backgroundDrawable) {
    	this.backgroundDrawable = backgroundDrawable;
	}

}
