/*
 * Fills the topic body tab with the title, the creation time formatted by
 * Constant.DATE_FORMAT_WITH_SECOND, author and company, and the content of the topic held by
 * MmsPortalApplication.getTopic(). The topic is read once when the activity is created, so these
 * views do not follow later changes to the shared topic.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.business.Topic;
import com.velridex.android.mms.portal.util.Constant;

public class TopicDetailInnerActivity extends Activity {

	private TextView tvTitle, tvCreateTime, tvCompany, tvContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail_inner_activity);

		this.tvTitle = (TextView) findViewById(R.id.tv_title);
		this.tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
		this.tvCompany = (TextView) findViewById(R.id.tv_company);
		this.tvContent = (TextView) findViewById(R.id.tv_content);

		init();
	}

	private void init() {
		Topic topic = MmsPortalApplication.getTopic();
		
		this.tvTitle.setText(topic.getContentTitle());
		this.tvCreateTime.setText(Constant.DATE_FORMAT_WITH_SECOND.format(topic.getCreateTime()));
		// A full-width space separates the author name from the company name.
		this.tvCompany.setText(topic.getCreateName()+"　"+topic.getCompanyName());
		this.tvContent.setText(topic.getContent());
	}

}
