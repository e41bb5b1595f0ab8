/*
 * Shows a ranked list of app votes and offers to open an app's download link. onCreate binds
 * VoteRankAdapter to recordList, then init starts a background BaseTask that fetches the ranking
 * from the application object. parseData wraps each AppVote in a one-key map inside that same list
 * and notifies the adapter, so the rows refresh without a new adapter. Tapping a row reads its
 * AppVote back from the map and, after a confirm dialog, starts a view intent on its download URL.
 */
package com.velridex.android.mms.portal.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.base.util.AsynImageLoader;
import com.velridex.android.base.util.NullUtils;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.business.AppVote;
import com.velridex.android.mms.portal.util.BaseActivity2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用投票排名
 */
public class VoteRankActivity extends BaseActivity2{
	private ListView lvApps;
	/**
	 * Shared by reference with recordDs, so it must be changed in place with clear and add, never
	 * reassigned, or the adapter would keep showing the old list.
	 */
	private List<Map<String, Object>> recordList = new ArrayList<Map<String,Object>>();
	private VoteRankAdapter recordDs;
	/**
	 * Set by each row click just before the dialog opens; the OK handler reads it when pressed, so
	 * it holds the URL of the row most recently tapped.
	 */
	private String downloadUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vote_rank_activity);
        lvApps = (ListView)findViewById(R.id.lv_apps);

        // The adapter must exist and be attached before init runs, because the load's callback
        // calls recordDs.notifyDataSetChanged.
        recordDs = new VoteRankAdapter(this, R.layout.vote_rank_list_item, recordList);
        lvApps.setAdapter(recordDs);
        init();
    }

    private void init(){
		loadData();

		lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// parseData builds each record with a single AppVote under ITEM_RECORD_DATA, so
				// this cast matches what was stored.
				AppVote appVote = (AppVote)recordList.get(position).get(VoteRankAdapter.ITEM_RECORD_DATA);
				downloadUrl = appVote.getDownloadUrl();
				new AlertDialog.Builder(VoteRankActivity.this).setTitle("提示信息").setMessage("是否下载apk?")
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_VIEW on the parsed URL lets the system pick an app able to
							// open it, such as a browser for an http link.
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
							VoteRankActivity.this.startActivity(i);
						}
					}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			}
		});
	}

	private void loadData() {
		// The progress dialog opens before work starts, doInBack makes the network call, and
		// onSuccess hands the list to parseData.
		new BaseTask<String, String, List<AppVote>>(this) {
			private ProgressDialog loadMask;
			@Override
			protected void onPreExecute() {
				loadMask = ProgressDialog.show(context, null, "正在获取排名数据...");
			}

			@Override
			protected void onSuccess(List<AppVote> result) {
				parseData(result);
			}

			@Override
			protected void onPostExecute(List<AppVote> result) {
				// The base handling runs first and the progress dialog is dismissed afterwards.
				super.onPostExecute(result);
				loadMask.dismiss();
			}

			@Override
			protected List<AppVote> doInBack(String... params) throws HttpException, IOException,
					TaskResultException {
				// The single empty string passed to execute is not read here.
				return MmsPortalApplication.getApp().getAppVoteRank();
			}
		}.execute("");
	}

	private void parseData(List<AppVote> appVotes){
		// Clearing first keeps a second load from appending duplicate rows; e.g. 3 old records
		// plus a 4-item result leave 4 rows, not 7.
		recordList.clear();
		Map<String, Object> record;
        for (AppVote appvote : appVotes) {
            record = new HashMap<String, Object>();
            record.put(VoteRankAdapter.ITEM_RECORD_DATA, appvote);
            recordList.add(record);
        }
        recordDs.notifyDataSetChanged();
    }

    public void doBack(View v) {
    	finish();
	}

	@Override
	public void onSkinChanged() {
	}

	/**
	 * Renders one AppVote per row: icon resource, rank number, name and vote count.
	 */
	private class VoteRankAdapter extends BaseAdapter {
		private static final String ITEM_RECORD_DATA = "item_record_data";
		private Context context;
		private AsynImageLoader imageLoader;
		private List<Map<String, Object>> recordList;
		private Integer layoutId;
		private Drawable backgroundDrawable = null;

		public VoteRankAdapter(Context context, Integer layoutId,List<Map<String, Object>> recordList) {
			this.context = context;
			this.recordList = recordList;
			this.layoutId = layoutId;
			imageLoader = new AsynImageLoader(MmsPortalApplication.getApp().getHttpClient());
		}

		public int getCount() {
			return recordList.size();
		}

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
			// A new row view is inflated on every call; convertView is not reused.
			View view = inflater.inflate(layoutId, null);

			// Rows whose map lacks an AppVote keep the layout's default contents; getItem returns
			// an empty map for an index outside the list.
			if (record.containsKey(ITEM_RECORD_DATA)&& NullUtils.isNotNull(record.get(ITEM_RECORD_DATA))){
			    AppVote appvote = (AppVote)record.get(ITEM_RECORD_DATA);
			    ImageView icon = (ImageView) view.findViewById(R.id.item_view_icon);
			    icon.setImageResource(appvote.getIconResId());
			    TextView tv = (TextView) view.findViewById(R.id.vote_rank_txt);
			    tv.setText(Integer.toString(appvote.getSortNo()));
			    tv = (TextView) view.findViewById(R.id.app_name);
			    tv.setText(appvote.getAppName());
			    tv = (TextView) view.findViewById(R.id.app_votes);
			    // The count is shown with the suffix "票", e.g. 12 votes display as "12票".
			    tv.setText(appvote.getVotes() + "票");
			}

			// The optional background from setDataBackground is applied to the icon area only when
			// one has been set.
			if(backgroundDrawable != null)
				view.findViewById(R.id.layout_icon).setBackgroundDrawable(backgroundDrawable);
			return view;
		}

		public void setDataBackground(Drawable backgroundDrawable) {
			this.backgroundDrawable = backgroundDrawable;
		}
	}
}
