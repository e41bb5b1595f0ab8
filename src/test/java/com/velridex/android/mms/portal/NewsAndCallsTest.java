/*
 * Tests for the announcement and statistics web screens, the MmsPortal data calls answered by the
 * portal server, failures when signed out, and two UI utilities. page fetches a URL through the
 * app's own HTTP client, so a test can check what the server serves as well as the URL the WebView
 * loaded. Most tests sign in first. The signed-out test relies on the base setup clearing
 * MmsPortal.user.
 */
package com.velridex.android.mms.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;

import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.mms.portal.activity.AnnouncementListActivity;
import com.velridex.android.mms.portal.activity.StatisticsActivity;
import com.velridex.android.mms.portal.business.MmsPortal;
import com.velridex.android.mms.portal.business.PlanPhone;
import com.velridex.android.mms.portal.business.PlanTableRow;
import com.velridex.android.mms.portal.util.Constant;
import com.velridex.android.mms.portal.util.ProgressWebView;
import com.velridex.android.mms.portal.util.TextColorTool;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NewsAndCallsTest extends PortalTestBase {

    /**
     * A synchronous GET through the application's client that returns the body as a string.
     */
    private String page(String url) throws Exception {
        return MmsPortalApplication.getApp().getHttpClient().get(url).asString();
    }

    @Test
    public void readingTheAnnouncementsEndsTheUnreadNotice() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opened by tapping the home grid, so the same path a user takes is exercised.
        Activity news = openFromHome(home("13300000001", "123456"), AnnouncementListActivity.class);
        assertEquals(Constant.URL.ANNOUNCEMENT, shadowOf((WebView) news.findViewById(R.id.wv_content)).getLastLoadedUrl());
        assertTrue(page(Constant.URL.ANNOUNCEMENT).contains("营维掌中宝新版本发布"));
        // Notification id 1 carries the unread notice. Viewing the list removes it and stores a
        // positive read time under "preference_read_time".
        assertNull(shadowOf(nm).getNotification(1));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("preference_read_time", 0) > 0);

        // Signing in again after reading must not post the notice again, so the stored read time
        // has to survive a new sign-in.
        home("13300000001", "123456");
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void statisticsPageCountsTheMenusOpened() throws Exception {
        Activity statistics = openFromHome(home("13300000001", "123456"), StatisticsActivity.class);
        assertEquals(Constant.URL.STATISTICS, shadowOf((WebView) statistics.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(page(Constant.URL.STATISTICS).contains("<td>业务统计</td>"));
    }

    @Test
    public void callsThatNoScreenMakesAnswerFromTheServer() throws Exception {
        home("13300000001", "123456");
        MmsPortal portal = MmsPortalApplication.getApp();
        assertEquals("营维掌中宝新版本发布", portal.getAnnouncementList().get(0).getNewsTitle());

        List<PlanPhone> phones = portal.getPlanPhone(app, "华为");
        // The first phone's terminal id feeds the detail call and the table call below.
        assertEquals(2, phones.size());
        assertEquals("¥999", phones.get(0).getContractPrice());
        assertEquals("存话费送手机", portal.getPlanDetail(app, phones.get(0).getTerminalId()).get(0).getPlanName());
        List<PlanTableRow> table = portal.getPlanTable(app, phones.get(0).getTerminalId(), "table");
        assertEquals(3, table.size());
        // The table has three rows; the third row's cells are plan name, amount and term, in that
        // order.
        assertEquals(Arrays.asList("购机入网送话费", "129元", "12个月"), table.get(2).getPlanTableCellList());
        assertEquals("畅聊套餐", portal.getProductListArray(app, "1").get(1).get("item_record_title"));

        // The second argument selects a business group. Groups 0 and 2 are checked through their
        // second entry's title and drawable, and group 1 must hold exactly three entries.
        List<Map<String, Object>> business = portal.getBusinessArray(app, 0);
        assertEquals("当期营销", business.get(1).get("item_record_title"));
        assertEquals(R.drawable.business2, business.get(1).get("item_record_icon"));
        business = portal.getBusinessArray(app, 2);
        assertEquals("固网业务", business.get(1).get("item_record_title"));
        assertEquals(R.drawable.business7, business.get(1).get("item_record_icon"));
        business = portal.getBusinessArray(app, 1);
        assertEquals(3, business.size());
        assertEquals("宽带业务", business.get(1).get("item_record_title"));
        assertEquals(R.drawable.business4, business.get(1).get("item_record_icon"));

        assertTrue(portal.getReleaseNote().startsWith("营维掌中宝门户 4.0"));
    }

    @Test
    public void withNoSignInThereIsNoUserAndPackageCallsFailWithTheServersMessage() {
        MmsPortal portal = MmsPortalApplication.getApp();
        // With no one signed in, getUser returns null. The package calls throw TaskResultException
        // carrying the server's "请先登录" message.
        assertNull(portal.getUser(app));
        assertEquals("请先登录", assertThrows(TaskResultException.class, () -> portal.getProductListArray(app, "1")).getMessage());
        assertEquals("请先登录", assertThrows(TaskResultException.class, () -> portal.getBusinessArray(app, 1)).getMessage());
    }

    @Test
    public void progressWebViewMasksUntilLoadedAndTextColorToolColoursItsSpan() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Constructing the view shows a dialog at once, so the latest dialog is its mask.
        ProgressWebView web = new ProgressWebView(activity, null);
        Dialog mask = ShadowDialog.getLatestDialog();
        // Progress 50 leaves the mask showing; only 100 dismisses it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        assertTrue(mask.isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(mask.isShowing());

        // Only the first argument is coloured #469cc3. "张三" has length 2, so the span runs from 0
        // to 2.
        SpannableString text = TextColorTool.getTextColorSpannable("张三", "：你好");
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#469cc3"), span.getForegroundColor());
        assertEquals(0, text.getSpanStart(span));
        assertEquals(2, text.getSpanEnd(span));
        // The explicit bounds are used as the span's start and end: 1 and 3.
        text = TextColorTool.getTextColorSpannableByIndex("共12条评论", 1, 3);
        span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(1, text.getSpanStart(span));
        assertEquals(3, text.getSpanEnd(span));
    }
}
