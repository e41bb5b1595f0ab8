package com.velridex.android.mms.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.velridex.android.mms.portal.activity.RankActivity;
import com.velridex.android.mms.portal.activity.RankDetailActivity;
import com.velridex.android.mms.portal.activity.RankSumbitActivtiy;
import com.velridex.android.mms.portal.business.AuthApp;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests of app ratings. The signed-in account decides which apps and ratings the server returns.
 */
public class RankTest extends PortalTestBase {

    private Activity ranks(String loginCode, String password) throws Exception {
        return openFromHome(home(loginCode, password), RankActivity.class);
    }

    private static Map<?, ?> row(ListView list, int position) {
        return (Map<?, ?>) list.getAdapter().getItem(position);
    }

    /** Opens the submit screen of the app at that position of RankActivity's list. */
    private Activity submitScreen(Activity ranks, int position) throws Exception {
        tap((ListView) ranks.findViewById(R.id.lv_apps), position);
        Intent intent = shadowOf(ranks).getNextStartedActivity();
        // The tap must pass the app icon under "icon"; the submit screen is then started with that
        // same intent.
        assertNotNull(intent.getParcelableExtra("icon"));
        Activity submit = start(RankSumbitActivtiy.class, intent);
        return submit;
    }

    @Test
    public void userAppsShowTheirStarsInTheOrderOfTheCustomSort() throws Exception {
        ListView list = ranks("13300000001", "123456").findViewById(R.id.lv_apps);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("i运维", row(list, 0).get("item_record_title"));
        // item_record_rank is not the average itself: averages 3.0, 4.5 and 4.0 give 2, 4 and 3.
        assertEquals(2, row(list, 0).get("item_record_rank")); // average 3.0
        assertEquals("营维掌中宝", row(list, 1).get("item_record_title"));
        assertEquals(4, row(list, 1).get("item_record_rank")); // average 4.5
        assertEquals("快销品", row(list, 2).get("item_record_title"));
    }

    @Test
    public void ratingIsStoredShownInTheDetailsAndCountedOnNextSignIn() throws Exception {
        Activity submit = submitScreen(ranks("13300000001", "123456"), 2);
        // This choice must show as star4 in the details and move this app's average to 4.0.
        submit.findViewById(R.id.rg_rank2).performClick();
        type(submit, R.id.et_content, "很方便");
        submit.findViewById(R.id.rank_submit).performClick();
        idle();
        assertEquals("评分成功！", ShadowToast.getTextOfLatestToast());

        // A successful submit starts the details screen.
        Activity details = next(submit);
        assertTrue(details instanceof RankDetailActivity);
        idle();
        ListView list = details.findViewById(R.id.list_id);
        Map<?, ?> newest = row(list, 0);
        assertEquals("张三", newest.get("item_record_title"));
        assertEquals("很方便", newest.get("item_record_counts"));
        assertEquals(R.drawable.star4, newest.get("item_record_rank"));

        // A new sign-in reloads the list, so the stored rating now counts.
        ListView again = ranks("13300000001", "123456").findViewById(R.id.lv_apps);
        assertEquals(3, row(again, 2).get("item_record_rank")); // average 4.0
    }

    @Test
    public void submitNeedsARatingLookupOpensDetailsThatPage() throws Exception {
        Activity submit = submitScreen(ranks("13300000002", "654321"), 0);
        // With no rating chosen, nothing is sent, so no new dialog may appear and no screen may be
        // started.
        Dialog before = ShadowDialog.getLatestDialog();
        submit.findViewById(R.id.rank_submit).performClick();
        idle();
        assertEquals(app.getString(R.string.msg_rank_save_null), ShadowToast.getTextOfLatestToast());
        assertSame("nothing was sent", before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(submit).getNextStartedActivity());

        submit.findViewById(R.id.rank_lookup).performClick();
        Intent intent = shadowOf(submit).getNextStartedActivity();
        assertEquals("com.sdy.mk.cq.cqzy", ((AuthApp) intent.getSerializableExtra("authApp")).getPkgName());
        Activity details = start(RankDetailActivity.class, intent);
        idle();
        ListView list = details.findViewById(R.id.list_id);
        // The first page holds ten ratings plus a "more" row at position 10. Tapping that row adds
        // one more rating after it.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals(app.getText(R.string.label_item_more), row(list, 10).get("item_record_title"));
        tap(list, 10);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("第1条评价", row(list, 11).get("item_record_counts"));
    }
}
