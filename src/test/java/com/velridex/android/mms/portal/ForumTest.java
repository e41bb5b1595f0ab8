/*
 * Robolectric tests of the forum screens. They cover the entry notice, the topic list paged with a
 * trailing more row, search with a bounded history kept in preferences, publishing, and the topic
 * screen. The topic screen is a TabActivity whose content and comments run as embedded activities
 * tab0 and tab1. List rows are read through the adapter as maps, and openTopic finds a topic by
 * title among the loaded rows. Comments are added through the dialog that the comments tab opens.
 */
package com.velridex.android.mms.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.velridex.android.mms.portal.activity.BbsActivity;
import com.velridex.android.mms.portal.activity.BbsListActivity;
import com.velridex.android.mms.portal.activity.BbsPublishActivity;
import com.velridex.android.mms.portal.activity.BbsSearchActivity;
import com.velridex.android.mms.portal.activity.TopicDetailActivity;
import com.velridex.android.mms.portal.business.Topic;
import com.velridex.android.mms.portal.util.Constant;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumTest extends PortalTestBase {

    private static Map<?, ?> row(ListView list, int position) {
        // List rows are maps, with the title under item_record_title; comment rows also have
        // item_record_counts.
        return (Map<?, ?>) list.getAdapter().getItem(position);
    }

    private static int count(ListView list) {
        return list.getAdapter().getCount();
    }

    /** Taps the topic with that title in the list and opens the topic screen that it loads. */
    private TabActivity openTopic(Activity screen, String title) throws Exception {
        // Only rows loaded so far are searched, so a title on a later page is not found and the
        // test fails with an AssertionError naming it.
        ListView list = screen.findViewById(R.id.lv_topics);
        for (int i = 0; i < count(list); i++) {
            if (title.equals(row(list, i).get("item_record_title"))) {
                tap(list, i);
                TabActivity topic = (TabActivity) next(screen);
                idle();
                return topic;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void forumEntryShowsItsNoticeAndCloses() throws Exception {
        Activity bbs = openFromHome(home("13300000001", "123456"), BbsActivity.class);
        assertEquals("default", ((BbsActivity) bbs).getCurrentSkinName()); // no skin chosen yet
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("此模块正在改版中，请过段时间使用……", shadowOf(notice).getMessage().toString());
        // Confirming the notice finishes the forum entry screen.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(bbs.isFinishing());
    }

    @Test
    public void topicsPageWithMoreAndOpenAsTabs() throws Exception {
        home("13300000001", "123456");
        Activity topics = start(BbsListActivity.class, null);
        idle();
        ListView list = topics.findViewById(R.id.lv_topics);
        // A page holds PAGE_SIZE topics plus a more row at index PAGE_SIZE. Tapping that row
        // appends the next page in place. Afterwards the last row is a topic, not the more label,
        // so the second page was the final one.
        assertEquals(Constant.PAGE_SIZE + 1, count(list));
        assertEquals(app.getText(R.string.label_item_more), row(list, Constant.PAGE_SIZE).get("item_record_title"));
        tap(list, Constant.PAGE_SIZE);
        assertFalse(app.getText(R.string.label_item_more).equals(row(list, count(list) - 1).get("item_record_title")));
        assertTrue(count(list) > Constant.PAGE_SIZE);

        TabActivity topic = openTopic(topics, "装维经验分享");
        // The content tab runs as embedded activity tab0, and its author and company are joined by
        // a full-width space.
        Activity inner = topic.getLocalActivityManager().getActivity("tab0");
        assertEquals("装维经验分享", ((TextView) inner.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("张三　重庆", ((TextView) inner.findViewById(R.id.tv_company)).getText().toString());
        assertEquals("光猫安装的几个要点。", ((TextView) inner.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void searchFindsByTitleAndKeepsTheLatestHistory() throws Exception {
        home("13300000001", "123456");
        // The history is filled to MAX_SEARCH_HISTORY entries joined by ||. One search drops the
        // oldest entry with its separator, k1|| (4 characters), and appends 排队. With a limit of 3,
        // k1||k2||k3 would become k2||k3||排队.
        StringBuilder history = new StringBuilder("k1");
        for (int i = 2; i <= Constant.MAX_SEARCH_HISTORY; i++) {
            history.append("||k").append(i);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("preference_search_history", history.toString()).commit();
        Activity search = start(BbsSearchActivity.class, null);
        type(search, R.id.atv_search, "排队");
        search.findViewById(R.id.btn_search).performClick();
        idle();
        ListView list = search.findViewById(R.id.lv_topics);
        // Search results page like the topic list, PAGE_SIZE rows plus the more row, and every
        // shown title contains the search word.
        assertEquals(Constant.PAGE_SIZE + 1, count(list));
        for (int i = 0; i < Constant.PAGE_SIZE; i++) {
            assertTrue(row(list, i).get("item_record_title").toString().contains("排队"));
        }
        String kept = PreferenceManager.getDefaultSharedPreferences(app).getString("preference_search_history", "");
        assertEquals(history.substring(4) + "||排队", kept);
        // A topic opened from the search screen is the same TopicDetailActivity as one opened from
        // the list.
        assertTrue(openTopic(search, "营业厅排队问题讨论11") instanceof TopicDetailActivity);
    }

    @Test
    public void publishNeedsTitleAndContentAndThePublishedTopicIsListed() throws Exception {
        home("13300000001", "123456");
        Activity publish = start(BbsPublishActivity.class, null);
        type(publish, R.id.et_title, "只有标题");
        // A title without content is refused with a toast.
        publish.findViewById(R.id.btn_publish).performClick();
        assertEquals(app.getString(R.string.msg_topic_null), ShadowToast.getTextOfLatestToast());

        // The topic is then published through MmsPortal directly, and a freshly loaded list shows
        // it in the first row.
        Topic topic = new Topic();
        topic.setContentTitle("光猫故障求助");
        topic.setContent("光猫一直闪红灯。");
        topic.setIsComment(1);
        assertEquals("发表成功！", MmsPortalApplication.getApp().publicshTopic(topic).getMsg());
        Activity topics = start(BbsListActivity.class, null);
        idle();
        assertEquals("光猫故障求助", row((ListView) topics.findViewById(R.id.lv_topics), 0).get("item_record_title"));
    }

    private static String tabTitle(TabActivity topic, int index) {
        return ((TextView) topic.getTabWidget().getChildTabViewAt(index).findViewById(R.id.tv_tab_title)).getText().toString();
    }

    /** Writes the comment into the dialog that "comment" opens, and confirms it. */
    private static void comment(Activity comments, String content) {
        // The content field belongs to the dialog's own views, not to the activity's.
        comments.findViewById(R.id.btn_save_comment).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(content);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void commentsPageCountInTheTabAndCanBeAdded() throws Exception {
        home("13300000001", "123456");
        TabActivity topic = openTopic(start(BbsListActivity.class, null), "装维经验分享");
        // Selecting tab 1 creates the comments activity tab1. Once the more row has loaded the
        // rest, the row count equals the number in the tab title, 评论(n).
        topic.getTabHost().setCurrentTab(1);
        idle();
        Activity comments = topic.getLocalActivityManager().getActivity("tab1");
        ListView list = comments.findViewById(R.id.lv_comments);
        assertEquals(Constant.PAGE_SIZE + 1, count(list));
        tap(list, Constant.PAGE_SIZE);
        int total = count(list);
        assertEquals("评论(" + total + ")", tabTitle(topic, 1));
        assertEquals("第1楼的回复", row(list, 0).get("item_record_title"));

        // An empty comment gets a toast. A real one raises the tab count by one and, once the
        // second page is loaded again, appears last at index total, with 张三 under
        // item_record_counts.
        comment(comments, "");
        assertEquals(app.getString(R.string.msg_comment_null), ShadowToast.getTextOfLatestToast());
        comment(comments, "学习了");
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("评论(" + (total + 1) + ")", tabTitle(topic, 1));
        tap(list, Constant.PAGE_SIZE);
        assertEquals("学习了", row(list, total).get("item_record_title"));
        assertEquals("张三", row(list, total).get("item_record_counts"));
    }

    @Test
    public void topicClosedToCommentsDisablesItsTab() throws Exception {
        home("13300000001", "123456");
        // A topic closed to comments has a disabled comments tab titled 关闭评论.
        TabActivity topic = openTopic(start(BbsListActivity.class, null), "系统升级通知");
        TabWidget tabs = topic.getTabWidget();
        assertFalse(tabs.getChildTabViewAt(1).isEnabled());
        assertEquals("关闭评论", tabTitle(topic, 1));
    }
}
