/*
 * Drives the vote screen from a logged-in home screen through three cases. It marks grid items,
 * sends a vote with the "投票" button, and checks the answer dialog and the reloaded counts. It
 * checks the warning shown when nothing is marked. It checks the ranking screen's ordered rows and
 * its download intent. Each test opens a fresh vote screen through votes(); app() reads a grid
 * item's record, and clickVote() presses the button and then calls idle() before the assertions.
 */
package com.velridex.android.mms.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velridex.android.mms.portal.activity.VoteActivity;
import com.velridex.android.mms.portal.activity.VoteRankActivity;
import com.velridex.android.mms.portal.business.AuthApp;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VoteTest extends PortalTestBase {

    /**
     * Logs in with the fixed number and password through home() and opens the vote activity from
     * there, so each test starts on its own new screen.
     */
    private Activity votes() throws Exception {
        return openFromHome(home("13300000001", "123456"), VoteActivity.class);
    }

    private static AuthApp app(GridView grid, int position) {
        // Each adapter item is a map whose "item_record_data" entry holds the AuthApp. Both casts
        // throw ClassCastException if the items take another shape.
        return (AuthApp) ((Map<?, ?>) grid.getAdapter().getItem(position)).get("item_record_data");
    }

    private static void clickVote(Activity votes) {
        // Finds the button by its visible label among the touchable views, not by id. Every
        // touchable TextView whose text is exactly that label gets clicked.
        for (View button : votes.getWindow().getDecorView().getTouchables()) {
            if (button instanceof TextView && "投票".equals(((TextView) button).getText().toString())) {
                button.performClick();
            }
        }
        // The callers read the latest dialog right after this returns, so idle() runs here once
        // the click is done.
        idle();
    }

    @Test
    public void markedAppsAreVotedForAndTheCountsReload() throws Exception {
        Activity votes = votes();
        GridView grid = votes.findViewById(R.id.gv_apps);
        assertEquals(16, grid.getAdapter().getCount());
        String before = app(grid, 1).getAppName();
        // Strips every non-digit from the name, so "i运维 (25票)" gives 25. The name carries the vote
        // count, so any other digit in it would be joined into this number.
        int count = Integer.parseInt(before.replaceAll("\\D", ""));
        assertTrue(before, before.startsWith("i运维 ("));

        // A tap toggles the item's selected flag and shows a toast describing the app. Item 2 is
        // tapped twice and ends back at 0, so only item 1 is marked when the vote is sent.
        tap(grid, 1);
        assertEquals(1, app(grid, 1).getSelected());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("将营维部使用的信息支撑系统"));
        tap(grid, 2);
        tap(grid, 2);
        assertEquals(0, app(grid, 2).getSelected());

        clickVote(votes);
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("投票成功！", shadowOf(answer).getMessage().toString());
        // Pressing the positive button on the success dialog leads to the reload. Afterwards item
        // 1's name must show count + 1 and its mark must be cleared.
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("i运维 (" + (count + 1) + "票)", app(grid, 1).getAppName());
        assertEquals(0, app(grid, 1).getSelected());
    }

    @Test
    public void voteWithNothingMarkedSendsNothing() throws Exception {
        Activity votes = votes();
        // Counts the shown dialogs before the click, so the check below can prove that exactly one
        // new dialog, the warning, appeared and no loading mask was shown.
        int dialogs = ShadowDialog.getShownDialogs().size();
        clickVote(votes);
        assertEquals("请选择投票项目！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("nothing was sent, no loading mask", dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rankListsAppsByVotesAndOffersTheDownload() throws Exception {
        Activity votes = votes();
        votes.findViewById(R.id.vote_rank).performClick();
        Activity rank = next(votes);
        assertTrue(rank instanceof VoteRankActivity);
        ListView list = rank.findViewById(R.id.lv_apps);
        assertEquals(16, list.getAdapter().getCount());
        // Starts at Integer.MAX_VALUE so the first row always passes. Each later count must be no
        // greater than the one before: the order is non-increasing, and ties are allowed.
        int previous = Integer.MAX_VALUE;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // getView is called with a null convertView, so each row is built fresh. Its rank
            // label must equal the 1-based position, for example "1" for row 0.
            assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.vote_rank_txt)).getText().toString());
            int count = Integer.parseInt(((TextView) row.findViewById(R.id.app_votes)).getText().toString().replace("票", ""));
            assertTrue(count <= previous);
            previous = count;
        }
        assertEquals("3G宝典+", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.app_name)).getText().toString());

        // Tapping the first row opens a confirmation dialog. Accepting it must start an
        // ACTION_VIEW intent for that app's download address, read back as the rank screen's next
        // started activity.
        tap(list, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(rank).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse("http://www.189store.com/d2225379_13"), download.getData());
    }
}
