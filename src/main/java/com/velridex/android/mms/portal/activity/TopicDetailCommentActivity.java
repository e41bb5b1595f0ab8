/*
 * Lists the current topic's comments page by page inside the comments tab and lets the user post a
 * new one. loadData either resets to page 1 or drops the trailing "more" row, then fetches a Page
 * of Comment in a BaseTask. parseRecord turns each comment into a map row, adds a "more" row while
 * later pages remain, and pushes the total count to the parent tab title. onStart reloads from
 * page 1, so the list resets whenever the tab comes back, and a successful post reloads from page
 * 1 too.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.base.util.NullUtils;
import com.velridex.android.base.util.Page;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.business.Comment;
import com.velridex.android.mms.portal.business.JSONResult;
import com.velridex.android.mms.portal.util.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicDetailCommentActivity extends Activity {

	private LayoutInflater mLayoutInflater = null;

	private SimpleAdapter recordDs;
	private TextView tvTitle;
	private ListView lvComments;

	private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();

	/**
	 * 1-based number of the page last requested; it is incremented before the next page is
	 * fetched.
	 */
	private Integer pageNo = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail_comment_activity);

		mLayoutInflater = LayoutInflater.from(this);

		this.tvTitle = (TextView) findViewById(R.id.tv_title);

		this.lvComments = (ListView) findViewById(R.id.lv_comments);
		// Only title, subtitle and counts are bound to views; item_record_type and
		// item_record_icon ride along in the same maps for click handling.
		this.recordDs = new SimpleAdapter(this, recordList, R.layout.bbs_list_item,
				new String[] { "item_record_title", "item_record_subtitle",
						"item_record_counts" }, new int[] {
						R.id.item_view_title, R.id.item_view_subtitle, R.id.item_view_counts});
		lvComments.setAdapter(recordDs);
		
		init();
	}

	private void bindEvents() {
		lvComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// parseRecord gives every row a type, 1 for comments and 2 for the "more" row, so
				// this lookup always finds a value.
				Integer type = Integer.valueOf(recordList.get(index).get(
						"item_record_type").toString());
				// type 2 is the "more" item that loads the next page
				if (type == 2) {
					pageNo++;
					loadData(true);
				}
			}
		});
	}

	/**
	 * Runs on every start, so returning to the tab discards extra loaded pages and reloads page 1.
	 */
	protected void onStart() {
		super.onStart();
		loadData(false);
	}

	private void init() {
		this.tvTitle.setText(MmsPortalApplication.getTopic().getContentTitle());

		bindEvents();
	}

	/**
	 * keep is true only when paging. The last row is then removed because it is the "more" row
	 * that was just tapped, so the next page is appended in its place.
	 */
	private void loadData(final Boolean keep) {
		if (!keep) {
			pageNo = 1;
			recordList.clear();
		} else {
			recordList.remove(recordList.size() - 1);
		}
		
		new BaseTask<String, String, Page<Comment>>(this) {
			private ProgressDialog loadMask;

			@Override
			protected void onPreExecute() {
				loadMask = ProgressDialog.show(context, null,
						context.getText(R.string.msg_topic_comment_loading));
			}

			@Override
			protected void onPostExecute(Page<Comment> result) {
				super.onPostExecute(result);
				loadMask.dismiss();
			}
			
			@Override
			protected Page<Comment> doInBack(String... params) throws HttpException,
					IOException, TaskResultException {
				// pageNo is read when this runs, so it is the value set before execute was called.
				return MmsPortalApplication.getApp().getCommentPage(MmsPortalApplication.getTopic().getHostContentId(), pageNo);
			}

			@Override
			protected void onSuccess(Page<Comment> result) {
				parseRecord(result);
			}
		}.execute("");
	}

	private void parseRecord(Page<Comment> result) {
		Map<String, Object> record = null;

		for (Comment comment : result.getResult()) {
			record = new HashMap<String, Object>();
			record.put("item_record_title", comment.getContent());
			record.put("item_record_subtitle", Constant.DATE_FORMAT_WITH_SECOND
					.format(comment.getCreateTime()));
			record.put("item_record_counts", comment.getCommentName());
			// Type 1 marks a plain comment row that does nothing when tapped.
			record.put("item_record_type", 1);
			record.put("item_record_icon", 0);
			recordList.add(record);
		}

		// Example: with lastPageNo 3 and pageNo 2, a "more" row is appended; once page 3 is loaded
		// none is added and the list ends there.
		if (result.getLastPageNo() > pageNo) {
			record = new HashMap<String, Object>();
			record.put("item_record_title", this.getText(R.string.label_item_more));
			record.put("item_record_type", 2);
			record.put("item_record_icon", 0);
			recordList.add(record);
		}

		// Called only after every row for this page has been added, so the ListView redraws once
		// per page.
		recordDs.notifyDataSetChanged();
		// Passes the server's total, not the number of loaded rows, to the parent's comment tab
		// title.
		TopicDetailActivity.refresh(result.getTotalCount());
	}

	/**
	 * Opens a dialog with a text field; empty input shows a toast and sends nothing, while
	 * non-empty input goes to saveComment.
	 */
	public void doSaveComment(View v) {
		View commentView = mLayoutInflater.inflate(R.layout.comment_dialog_view, null);
		final EditText etContent = (EditText) commentView.findViewById(R.id.et_content);
		new AlertDialog.Builder(this).setTitle(R.string.label_comment_title)
				.setView(commentView)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							// Nothing to do here beyond the dialog closing.
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (NullUtils.isNotEmpty(etContent.getText().toString())) {
									saveComment(etContent.getText().toString());
								} else {
									Toast.makeText(TopicDetailCommentActivity.this, R.string.msg_comment_null, Toast.LENGTH_LONG).show();
								}
							}
						}).show();
	}

	private void saveComment(final String content) {
		new BaseTask<String, String, JSONResult>(this) {
			private ProgressDialog loadMask;

			@Override
			protected void onPreExecute() {
				loadMask = ProgressDialog.show(context, null,
						context.getText(R.string.msg_comment_saving));
			}

			@Override
			protected void onSuccess(JSONResult result) {
				// Reloads from page 1 so the newly posted comment appears in the list.
				loadData(false);
			}

			@Override
			protected void onPostExecute(JSONResult result) {
				// The server message is toasted before super.onPostExecute runs, and the progress
				// dialog is dismissed last.
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
				super.onPostExecute(result);
				loadMask.dismiss();
			}
			
			@Override
			protected JSONResult doInBack(String... params) throws HttpException,
					IOException, TaskResultException {
				return MmsPortalApplication.getApp().saveComment(MmsPortalApplication.getTopic().getHostContentId(), content);
			}
		}.execute("");
	}

}
