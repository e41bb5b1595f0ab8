/*
 * Robolectric tests of FlowInfoActivity, opened from the home screen after signing in. It shows
 * the signed-in number's customer, phone, plan and last bill, plus one row per usage item, each
 * with folded sub-rows. A search field reloads the same views for another number. The second test
 * covers a blank number, refused before sending, and an unknown one, which hides the content.
 */
package com.velridex.android.mms.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velridex.android.mms.portal.activity.FlowInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FlowInfoTest extends PortalTestBase {

    private Activity openFromHome() throws Exception {
        // Signing in as 13300000001 first means the screen opens on that number's own data.
        return openFromHome(home("13300000001", "123456"), FlowInfoActivity.class);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void search(Activity flow, String number) {
        type(flow, R.id.et_flow_info_no, number);
        flow.findViewById(R.id.btn_search).performClick();
        idle();
    }

    @Test
    public void ownNumberShowsCustomerOffersAndFoldedBrandRows() throws Exception {
        Activity flow = openFromHome();
        assertEquals(View.VISIBLE, flow.findViewById(R.id.content).getVisibility());
        assertEquals("张三", text(flow.getWindow().getDecorView(), R.id.txt_username));
        assertEquals("华为 C8650", text(flow.getWindow().getDecorView(), R.id.txt_phonetype));
        assertEquals("天翼畅聊套餐89元", text(flow.getWindow().getDecorView(), R.id.txt_packagename));
        assertEquals("92.00 元", text(flow.getWindow().getDecorView(), R.id.txt_lastbill));

        // There are three rows. In row 1, 180.5 of 300MB used leaves 119.5MB, and 180.5 / 300 is
        // 60.17%, which the bar shows as 60. Row 2 reports 20 minutes over.
        LinearLayout rows = flow.findViewById(R.id.detail_content);
        assertEquals(3, rows.getChildCount());
        View data = rows.getChildAt(1);
        assertEquals("国内流量", text(data, R.id.txt_gblx));
        assertEquals("300MB", text(data, R.id.txt_total));
        assertEquals("180.5MB", text(data, R.id.txt_used));
        assertEquals("119.5MB", text(data, R.id.txt_unused));
        assertEquals("0MB", text(data, R.id.txt_exceeded));
        assertEquals(60, ((ProgressBar) data.findViewById(R.id.progress)).getProgress());
        assertEquals("20分钟", text(rows.getChildAt(2), R.id.txt_exceeded));

        // Each row has its own detail_content of sub-rows, two here, hidden until the row is
        // clicked; each click toggles them.
        LinearLayout brands = data.findViewById(R.id.detail_content);
        assertEquals(2, brands.getChildCount());
        assertEquals("WiFi", text(brands.getChildAt(1), R.id.txt_gblx));
        assertEquals("70", text(brands.getChildAt(1), R.id.txt_unused));
        assertEquals(View.GONE, brands.getVisibility());
        data.performClick();
        assertEquals(View.VISIBLE, brands.getVisibility());
        data.performClick();
        assertEquals(View.GONE, brands.getVisibility());

        // Searching another number refills the same rows container, which now has two rows for 李四.
        search(flow, "13300000002");
        assertEquals("李四", text(flow.getWindow().getDecorView(), R.id.txt_username));
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void emptyNumberSendsNothingAndUnknownOneHidesTheContent() throws Exception {
        Activity flow = openFromHome();
        // A blank number is refused with a toast and leaves the current content visible. An
        // unknown number makes the content INVISIBLE rather than GONE and leaves the search button
        // enabled for another try.
        search(flow, " ");
        assertEquals(app.getString(R.string.msg_flow_info_null), ShadowToast.getTextOfLatestToast());
        assertEquals("nothing was sent", View.VISIBLE, flow.findViewById(R.id.content).getVisibility());

        search(flow, "13399999999");
        assertEquals("未查询到该号码的信息", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, flow.findViewById(R.id.content).getVisibility());
        assertTrue(flow.findViewById(R.id.btn_search).isEnabled());
    }
}
