/*
 * Shows the rating records of one app, received as the authApp extra, in a list loaded from the
 * server page by page. loadData fetches page pageNo in a background task, and parseRecord appends
 * its rows to recordList. When the server's lastPageNo is past the current page, parseRecord also
 * adds a trailing "more" row. Tapping that row removes it, advances pageNo and calls loadData
 * again, so each new page is appended below the rows already shown. Normal rows have
 * item_record_type 1 and the "more" row has type 2.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.business.AuthApp;
import com.velridex.android.mms.portal.business.JSONResult;
import com.velridex.android.mms.portal.util.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评分详情：一个应用的评分记录（评分人、时间、星级、评语），分页加载。
 */
public class RankDetailActivity extends Activity {
	/**
	 * Star images for ratings 1 to 5; a rating of n uses index n - 1.
	 */
	private static final int[] STARS_ID = new int[] {
		R.drawable.star1, R.drawable.star2, R.drawable.star3, R.drawable.star4, R.drawable.star5 };

	private AuthApp authApp;
	private SimpleAdapter recordDs;
	private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
	/**
	 * Number of the last page requested, starting at 1. It is advanced before each further request
	 * and read later by doInBack on the background thread.
	 */
	private Integer pageNo = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_detail_activity);
		// The Intent must carry authApp. Its name labels the screen and its package name selects
		// which ratings are fetched.
		authApp = (AuthApp) getIntent().getSerializableExtra("authApp");
		((TextView) findViewById(R.id.item_app_name)).setText(authApp.getAppName());

		ListView lvRanks = (ListView) findViewById(R.id.list_id);
		// Keys bind to the four views in order: title to the staff name, subtitle to the formatted
		// time, counts to the comment text, rank to a star drawable ID.
		recordDs = new SimpleAdapter(this, recordList, R.layout.rank_detail_item,
				new String[] { "item_record_title", "item_record_subtitle",
						"item_record_counts", "item_record_rank" },
				new int[] { R.id.item_view_title, R.id.item_view_subtitle,
						R.id.item_view_counts, R.id.item_view_rank });
		lvRanks.setAdapter(recordDs);
		lvRanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// type 2 is the "more" item that loads the next page
				if (Integer.valueOf(recordList.get(position).get("item_record_type").toString()) == 2) {
					// The "more" row is removed before loading, so the next page's rows, plus a
					// new "more" row if needed, follow the existing rows directly.
					recordList.remove(position);
					pageNo++;
					loadData();
				}
			}
		});
		loadData();
	}

	private void loadData() {
		new BaseTask<String, String, JSONResult>(this) {
			private ProgressDialog loadMask;

			@Override
			protected void onPreExecute() {
				loadMask = ProgressDialog.show(context, null,
						context.getText(R.string.msg_rank_loading));
			}

			@Override
			protected void onPostExecute(JSONResult result) {
				super.onPostExecute(result);
				loadMask.dismiss();
			}

			@Override
			protected JSONResult doInBack(String... params)
					throws HttpException, IOException, TaskResultException {
				// The page size comes from Constant.PAGE_SIZE and the package name limits results
				// to this app. pageNo is read when the task runs.
				return MmsPortalApplication.getApp().rankList(pageNo.toString(),
						Constant.PAGE_SIZE.toString(), authApp.getPkgName());
			}

			@Override
			protected void onSuccess(JSONResult result) {
				// A reply with success false only shows its msg in a long toast; the list keeps
				// its current rows.
				if (result.getSuccess()) {
					parseRecord(result.getResultObject());
				} else {
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
				}
			}
		}.execute("");
	}

	private void parseRecord(JSONObject pageObj) {
		// The result object holds the page's records under "result" and the last page number under
		// "lastPageNo", matching the fields of Page.
		JSONArray ranks = pageObj.optJSONArray("result");
		for (int i = 0; i < ranks.length(); i++) {
			JSONObject rank = ranks.optJSONObject(i);
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("item_record_title", rank.optString("staffName"));
			record.put("item_record_subtitle", Constant.DATE_FORMAT_WITH_SECOND.format(
					new Date(rank.optJSONObject("createTime").optLong("time"))));
			record.put("item_record_counts", rank.optString("content"));
			// point is expected to be 1 to 5; for example, point 4 picks STARS_ID[3], which is
			// star4.
			record.put("item_record_rank", STARS_ID[rank.optInt("point") - 1]);
			record.put("item_record_type", 1);
			recordList.add(record);
		}
		// Example: on page 2 with lastPageNo 5, a "more" row is added; on page 5 none is added,
		// and paging ends.
		if (pageObj.optInt("lastPageNo") > pageNo) {
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("item_record_title", getText(R.string.label_item_more));
			record.put("item_record_type", 2);
			// Rank 0 is a resource ID of 0, which leaves the star ImageView of the "more" row
			// empty.
			record.put("item_record_rank", 0);
			recordList.add(record);
		}
		// The rows were changed in recordList directly, so the adapter has to be told before the
		// ListView redraws.
		recordDs.notifyDataSetChanged();
	}
}
