/*
 * Lets the user write a forum topic and publish it in the background. doPublish reads the title,
 * content and comment toggle into a Topic. A BaseTask sends it through the shared MmsPortal while
 * a progress dialog shows. It then toasts the server message, and on success it clears the form
 * and switches BbsActivity to its first tab.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.base.util.NullUtils;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.business.JSONResult;
import com.velridex.android.mms.portal.business.Topic;

import java.io.IOException;

public class BbsPublishActivity extends Activity {
    
    private EditText etTitle;
    private ToggleButton tbIsComment;
    private EditText etContent;

    /** (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_publish_activity);
        
        etTitle = (EditText) this.findViewById(R.id.et_title);
        tbIsComment = (ToggleButton) this.findViewById(R.id.tb_is_comment);
        etContent = (EditText) this.findViewById(R.id.et_content);

    }

    public void doPublish(View v) {
        
        // Publishing goes ahead only when both the title and the content pass the
        // NullUtils.isNotEmpty check; otherwise the user just gets a toast.
        if (NullUtils.isNotEmpty(etTitle.getText().toString()) 
                && NullUtils.isNotEmpty(etContent.getText().toString())) {
            
            Topic topic = new Topic();
            topic.setContentTitle(etTitle.getText().toString());
            topic.setContent(etContent.getText().toString());
            // A checked toggle maps to 1 and an unchecked one to 0.
            topic.setIsComment(tbIsComment.isChecked() ? 1 : 0);

            // The BaseTask subclass is built anonymously, so it can call doClear on this activity.
            new BaseTask<Topic, String, JSONResult>(this) {

                private ProgressDialog loadMask;

                @Override
                protected void onPreExecute() {
                    loadMask = ProgressDialog.show(context, null, context
                            .getText(R.string.msg_topic_publishing));
                }

                @Override
                protected void onPostExecute(JSONResult result) {
                    Toast.makeText(context, result.getMsg(),
                            Toast.LENGTH_LONG).show();
                    // The toast is shown before the superclass handling, and the dialog is
                    // dismissed after it, so it stays up until that handling has returned.
                    super.onPostExecute(result);
                    loadMask.dismiss();
                }

                @Override
                protected void onSuccess(JSONResult result) {
                    // When getSuccess is false the form keeps its text, so the user can change it
                    // and publish again.
                    if (result.getSuccess()) {
                        doClear(null);
                        BbsActivity.setCurrentTab(0);
                    }
                }

                @Override
                protected JSONResult doInBack(Topic... params)
                        throws HttpException, IOException, TaskResultException {
                    // Runs off the UI thread, publishing the single Topic passed to execute
                    // through the application-wide MmsPortal.
                    return MmsPortalApplication.getApp().publicshTopic(
                            params[0]);
                }

            }.execute(new Topic[] { topic });

        } else {
            Toast.makeText(this, R.string.msg_topic_null, Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * Empties both text fields and resets the toggle to checked, so the next topic defaults to an
     * isComment value of 1; onSuccess calls it with a null View.
     */
    public void doClear(View v) {

        etTitle.setText("");
        etContent.setText("");
        tbIsComment.setChecked(true);

    }

}
