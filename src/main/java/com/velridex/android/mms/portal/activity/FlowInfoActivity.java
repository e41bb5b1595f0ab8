/*
 * Looks up usage for a number, prefilled with the logged-in user's login code, and fills a summary
 * plus a list of allowance rows. Two background tasks run in a chain: the summary task's success
 * starts the detail task. The search button and input stay disabled from the start of a search
 * until the detail task finishes or either task fails. This keeps a second search from overlapping
 * the first. Each generated row holds a nested container of per-brand rows that showDetail shows
 * or hides.
 */
package com.velridex.android.mms.portal.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.base.util.NullUtils;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.business.BrandDisctDto;
import com.velridex.android.mms.portal.business.FlowInfo;
import com.velridex.android.mms.portal.business.JSONResult;
import com.velridex.android.mms.portal.business.ServDisctDto;
import com.velridex.android.mms.portal.util.BaseActivity2;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class FlowInfoActivity extends BaseActivity2 {

	private EditText etFlowInfoNo;
	private Button btnSearch;

	private View contentView;
	private ImageView goBack;
	private TextView tvUserName;
	private TextView tvPhoneType;
	private TextView tvPackageName;
	private TextView tvLastBill;
	private LinearLayout llDetail;

	private LayoutInflater mLayoutInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_info_activity);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		btnSearch = (Button) findViewById(R.id.btn_search);
		etFlowInfoNo = (EditText) findViewById(R.id.et_flow_info_no);
		contentView = findViewById(R.id.content);
		// The result area stays hidden until a detail lookup succeeds, so an empty or failed
		// lookup shows no stale labels.
		contentView.setVisibility(View.INVISIBLE);

		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setVisibility(View.VISIBLE);

		tvUserName = (TextView) findViewById(R.id.txt_username);
		tvPhoneType = (TextView) findViewById(R.id.txt_phonetype);
		tvPackageName = (TextView) findViewById(R.id.txt_packagename);
		tvLastBill = (TextView) findViewById(R.id.txt_lastbill);

		llDetail = (LinearLayout) findViewById(R.id.detail_content);
		mLayoutInflater = LayoutInflater.from(this);

		etFlowInfoNo.setText(MmsPortalApplication.getApp().getUser(this)
				.getLoginCode());

		// The search runs as soon as the screen opens, using the prefilled login code.
		search(etFlowInfoNo.getText().toString());
		handleEvent();
	}

	private void handleEvent() {
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onSkinChanged() {

	}

	/**
	 * Takes a View so it can act as a click handler; the view itself is ignored and the current
	 * input text is searched.
	 */
	public void doSearch(View view) {
		search(etFlowInfoNo.getText().toString());
	}

	private void search(String flowInfoNo) {
		if (NullUtils.isEmpty(flowInfoNo)) {
			Toast.makeText(this, R.string.msg_flow_info_null,
					Toast.LENGTH_LONG).show();
			return;
		}
		// Disabling the button and the input blocks another search while the tasks run. The input
		// being disabled also keeps its text equal to the number that getDetail later sends.
		btnSearch.setEnabled(false);
		etFlowInfoNo.setEnabled(false);
		contentView.setVisibility(View.INVISIBLE);
		new BaseTask<String, String, JSONResult>(this, null) {

			@Override
			protected void onSuccess(JSONResult result) {
				// The detail request is sent even when parseRecord only showed a failure toast,
				// and the controls stay disabled until that request ends.
				parseRecord(result);
				getDetail();
			}

			@Override
			protected void onError() {
				super.onError();
				btnSearch.setEnabled(true);
				etFlowInfoNo.setEnabled(true);
				contentView.setVisibility(View.INVISIBLE);
			}

			@Override
			protected JSONResult doInBack(String... params) throws HttpException,
					IOException, TaskResultException {
				return MmsPortalApplication.getApp().getFlowInfo(params[0]);
			}

		}.execute(flowInfoNo);
	}

	private void getDetail() {
		new BaseTask<String, String, JSONResult>(FlowInfoActivity.this, null) {
			@Override
			protected void onSuccess(JSONResult result) {
				parseDetailRecord(result);
				btnSearch.setEnabled(true);
				etFlowInfoNo.setEnabled(true);
				// The controls are re-enabled here in every case, but the content is shown only
				// when the detail result reports success.
				contentView.setVisibility(result.getSuccess() ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			protected void onError() {
				super.onError();
				btnSearch.setEnabled(true);
				etFlowInfoNo.setEnabled(true);
				contentView.setVisibility(View.INVISIBLE);
			}

			@Override
			protected JSONResult doInBack(String... params) throws HttpException,
					IOException, TaskResultException {
				return MmsPortalApplication.getApp().getFlowInfoDetail(params[0]);
			}
		}
				.execute(etFlowInfoNo.getText().toString());
	}

	private void parseRecord(JSONResult dataObj) {
		if (dataObj.getSuccess()) {
			// Only the first element of the result array is read; optJSONObject returns null when
			// the array is empty.
			FlowInfo flowInfo = new FlowInfo(dataObj.getResultArray()
					.optJSONObject(0));
			tvUserName.setText(flowInfo.getCustname());
			tvPhoneType.setText(flowInfo.getTerminaltype());
			tvPackageName.setText(flowInfo.getMainoffername());
		} else {
			Toast.makeText(this, dataObj.getMsg(), Toast.LENGTH_LONG).show();
		}
	}

	private void parseDetailRecord(JSONResult dataObj) {
		if (dataObj.getSuccess()) {
			try {
				// keep the first child (header), drop previously added rows
				if (llDetail.getChildCount() > 1) {
					// Child 0 is kept, so with 4 children this removes 3 views starting at index
					// 1.
					llDetail.removeViews(1, llDetail.getChildCount() - 1);
				}
				// optJSONArray returns null when the key is missing.
				JSONArray dataArray = dataObj.getResultObject().optJSONArray(
						"servDisctDtoArr");
				for (int i = 0; i < dataArray.length(); i++) {
					ServDisctDto dto = new ServDisctDto(dataArray
							.getJSONObject(i));

					LinearLayout detail_1 = (LinearLayout) mLayoutInflater
							.inflate(R.layout.flow_info_detail_1, llDetail,
									false);
					((TextView) detail_1.findViewById(R.id.txt_gblx))
							.setText(dto.getTotalDesc());
					((TextView) detail_1.findViewById(R.id.txt_total))
							.setText(dto.getDisctAmount()
									+ dto.getDisctUnit());
					((TextView) detail_1.findViewById(R.id.txt_used))
							.setText(dto.getDisctDealedAmount()
									+ dto.getDisctUnit());
					((TextView) detail_1.findViewById(R.id.txt_unused))
							.setText(dto.getDisctUndealedAmount()
									+ dto.getDisctUnit());
					((TextView) detail_1.findViewById(R.id.txt_exceeded))
							.setText(dto.getOverAmount() + dto.getDisctUnit());

					// Float.valueOf throws NumberFormatException on text that is not numeric, and
					// the catch below handles only JSONException.
					float used = Float.valueOf(dto.getDisctDealedAmount());
					float total = Float.valueOf(dto.getDisctAmount());
					// Gives a whole percent: used 30 of total 120 gives 25. A total of 0 makes the
					// division NaN or infinity, which the int cast turns into 0 or
					// Integer.MAX_VALUE.
					int progress = (int) (used / total * 100);
					((ProgressBar) detail_1.findViewById(R.id.progress))
							.setProgress(progress);

					llDetail.addView(detail_1);
					// Each row's own detail_content is found inside that row, so it is separate
					// from the activity-level llDetail with the same id.
					LinearLayout detailView = (LinearLayout) detail_1
							.findViewById(R.id.detail_content);
					for (int j = 0; j < dto.getBrandDisctDtoArr().size(); j++) {
						BrandDisctDto brand = dto.getBrandDisctDtoArr().get(j);
						// The row is passed as the parent only so the inflated view gets fitting
						// layout params; with attachToRoot false, addView below does the
						// attaching.
						LinearLayout detail_2 = (LinearLayout) mLayoutInflater
								.inflate(R.layout.flow_info_detail_2,
										detail_1, false);
						((TextView) detail_2.findViewById(R.id.txt_gblx))
								.setText(brand.getBrandName());
						((TextView) detail_2.findViewById(R.id.txt_total))
								.setText(brand.getDisctAmount());
						((TextView) detail_2.findViewById(R.id.txt_used))
								.setText(brand.getDisctDealedAmount());
						((TextView) detail_2.findViewById(R.id.txt_unused))
								.setText(brand.getDisctUndealedAmount());
						detailView.addView(detail_2);
					}

				}

				// optString gives an empty string when "amount" is missing, so the label then
				// shows only the unit.
				tvLastBill.setText(dataObj.getResultObject().optString(
						"amount")
						+ " 元");
			} catch (JSONException e) {
				// A JSON failure is only logged: rows added before it stay on screen and the
				// last-bill label keeps its old text.
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, dataObj.getMsg(), Toast.LENGTH_LONG).show();
		}
	}
	
	public void showDetail(View view) {
		// Searches the tapped view's own subtree, so the view must contain a detail_content child;
		// otherwise the result is null.
		View detailView = view.findViewById(R.id.detail_content);
		if (detailView.getVisibility() == View.GONE) {
			detailView.setVisibility(View.VISIBLE);
		} else {
			detailView.setVisibility(View.GONE);
		}
	}
}
