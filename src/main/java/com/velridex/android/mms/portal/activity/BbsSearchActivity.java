/*
 * Searches board topics by the text in an autocomplete field and keeps a bounded search history in
 * shared preferences. The history is read in onCreate, split on "||", and feeds the field's
 * dropdown. doSearch adds a new query, saves the joined history and refreshes the dropdown, then
 * loads page 1. Result rows follow the same paging scheme as the topic list, with a trailing
 * "more" row while pages remain. A clicked topic is fetched in full before TopicDetailActivity
 * opens.
 */
package com.velridex.android.mms.portal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.base.util.Page;
import com.velridex.android.mms.portal.MmsPortalApplication;
import com.velridex.android.mms.portal.R;
import com.velridex.android.mms.portal.business.Topic;
import com.velridex.android.mms.portal.util.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BbsSearchActivity extends Activity {
    
    private AutoCompleteTextView atvSearch;
    private ListView lvTopics;
    
    private SimpleAdapter recordDs;
    /**
     * Backs the SimpleAdapter; row positions match indexes here, and every change needs
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> recordList = new ArrayList<Map<String,Object>>();
    
    private Integer pageNo = 1;
    
    private SharedPreferences preference;
    /**
     * Oldest query first; this order decides which entry is evicted and how the stored string is
     * joined.
     */
    private List<String> searchHistory = new ArrayList<String>();

    /** (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_search_activity);
        
        lvTopics = (ListView) this.findViewById(R.id.lv_topics);
        atvSearch = (AutoCompleteTextView) this.findViewById(R.id.atv_search);

        recordDs = new SimpleAdapter(this, recordList, R.layout.topics_list_item, 
                new String[]{"item_record_title", "item_record_subtitle", 
                    "item_record_counts", "item_record_icon"}, 
                new int[]{R.id.item_view_title, R.id.item_view_subtitle, 
                    R.id.item_view_counts, R.id.item_view_icon});
        lvTopics.setAdapter(recordDs);
        
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        // Empty pieces from the split, such as when nothing is stored yet, are skipped by the
        // length check.
        String data = preference.getString("preference_search_history", "");
        // 历史记录以 "||" 分隔保存。
        for (String item : data.split("\\|\\|")) {
            if (item.length() > 0) {
                searchHistory.add(item);
            }
        }
        // The dropdown gets the history as a new array, so it must be rebuilt whenever the history
        // changes, as doSearch does.
        atvSearch.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, searchHistory.toArray(new String[] {})));
        
        init();
    }

    private void init() {
        
        bindEvents();
        
    }

    private void bindEvents() {
        
        lvTopics.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            /**
             * 
             * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                
                Map<String, Object> record = recordList.get(position);
                
                // Any row that is not a topic is the trailing "more" row, so the else branch
                // appends the next page of the same search.
                if (Integer.valueOf(record.get("item_record_type").toString()) == 1) {
                    
                    Topic topic = (Topic) record.get("item_record_data");
                    MmsPortalApplication.setTopic(topic);
                    loadTopic();
                    
                } else {
                    
                    pageNo++;
                    loadData(true);
                }
            }
            
        });
        
    }

    /**
     * With keep false the list restarts at page 1 and is emptied. With keep true the last row, the
     * "more" row, is removed before the next page is appended.
     */
    private void loadData(Boolean keep) {

        if (!keep) {
            
            pageNo = 1;
            recordList.clear();
            
        } else {
            // 删除更多项。
            recordList.remove(recordList.size() - 1);
        }

        new BaseTask<String, String, Page<Topic>>(this) {

            private ProgressDialog loadMask;

            @Override
            protected void onPreExecute() {
                // The progress dialog shown here is dismissed in onPostExecute, after the base
                // task's handling.
                loadMask = ProgressDialog.show(context, null,
                        context.getText(R.string.msg_topic_list_loading));
            }

            @Override
            protected void onPostExecute(Page<Topic> result) {
                super.onPostExecute(result);
                loadMask.dismiss();
            }

            @Override
            protected Page<Topic> doInBack(String... params)
                    throws HttpException, IOException, TaskResultException {
                // The query is read from the field at each fetch, so a "more" page uses whatever
                // text the field holds when tapped.
                return MmsPortalApplication.getApp().getTopicPage(
                        atvSearch.getText().toString(), pageNo);
            }

            @Override
            protected void onSuccess(Page<Topic> result) {
                parseRecord(result);
            }

        }.execute(new String[] { "" });

    }
    
    private void parseRecord(Page<Topic> result) {

        for (Topic topic : result.getResult()) {

            Map<String, Object> record = new HashMap<String, Object>();
            record.put("item_record_title", topic.getContentTitle());
            record.put("item_record_subtitle",
                    Constant.DATE_FORMAT_WITH_SECOND.format(topic
                            .getCreateTime()));
            record.put("item_record_counts", topic.getCommentNum() + " 条评论");
            record.put("item_record_data", topic);
            record.put("item_record_type", 1);
            record.put("item_record_icon", 0);
            recordList.add(record);
        }

        // Example: lastPageNo 2 after loading page 1 adds the "more" row; after page 2 it is left
        // out.
        if (result.getLastPageNo() > pageNo) {
            // 添加更多项。
            Map<String, Object> record = new HashMap<String, Object>();
            record.put("item_record_title", this.getText(R.string.label_item_more));
            record.put("item_record_type", 2);
            record.put("item_record_icon", 0);
            recordList.add(record);
        }

        recordDs.notifyDataSetChanged();
    }
    
    private void loadTopic() {

        new BaseTask<String, String, Topic>(this) {

            private ProgressDialog loadMask;

            @Override
            protected void onPreExecute() {
                loadMask = ProgressDialog.show(context, null,
                        context.getText(R.string.msg_topic_loading));
            }

            @Override
            protected void onPostExecute(Topic result) {
                super.onPostExecute(result);
                loadMask.dismiss();
            }

            @Override
            protected Topic doInBack(String... params)
                    throws HttpException, IOException, TaskResultException {
                // Uses the topic stored by the click handler just before loadTopic, fetched again
                // by its host content id.
                return MmsPortalApplication.getApp().getTopic(
                        MmsPortalApplication.getTopic().getHostContentId());
            }

            @Override
            protected void onSuccess(Topic result) {
                // The freshly fetched topic replaces the stored one before the detail screen is
                // started.
                MmsPortalApplication.setTopic(result);
                Intent intent = new Intent(BbsSearchActivity.this,
                        TopicDetailActivity.class);
                startActivity(intent);
            }

        }.execute(new String[] { "" });

    }

    /**
     * Saves a new query to history before searching; a repeated query keeps its old position and
     * only triggers a fresh load.
     */
    public void doSearch(View v) {
        String search = atvSearch.getText().toString();
        if(!searchHistory.contains(search)) {
            // Eviction happens only when the list is exactly full. Example: with a limit of 2 and
            // history [a, b], searching c removes a and stores "b||c".
            if(searchHistory.size() == Constant.MAX_SEARCH_HISTORY) {
                searchHistory.remove(0);
            }
            searchHistory.add(search);
            StringBuffer sb = new StringBuffer();
            for (String item : searchHistory) {
                sb.append(item).append("||");
            }
            // Every item is followed by "||", so the last separator is cut to match the format
            // parsed in onCreate.
            if(sb.toString().endsWith("||")) {
                sb.setLength(sb.length() - 2);
            }
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("preference_search_history", sb.toString());
            // commit writes synchronously, so the history is stored before the results are
            // fetched.
            editor.commit();
            
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, searchHistory.toArray(new String[] {}));
            atvSearch.setAdapter(adapter);
        }
        // Always restarts from page 1 with the current field text, whether or not the history
        // changed.
        loadData(false);
    }
}
