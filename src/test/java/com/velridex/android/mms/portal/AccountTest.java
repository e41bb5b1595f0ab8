/*
 * Robolectric tests of the account screens: changing a password, recovering one through the
 * device's IMSI, and binding that IMSI at sign-in. Each test drives the real activities with the
 * PortalTestBase helpers, clicking buttons and then calling idle so requests finish. It reads the
 * outcome from the latest toast or alert dialog, from view visibility, or from whether the screen
 * is finishing. The binding test ends by calling MmsPortal's bind and lookup methods directly.
 */
package com.velridex.android.mms.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.mms.portal.activity.ChangePwdActivity;
import com.velridex.android.mms.portal.activity.FindPwdActivity;
import com.velridex.android.mms.portal.activity.HomeActivity;
import com.velridex.android.mms.portal.business.MmsPortal;
import com.velridex.android.mms.portal.business.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends PortalTestBase {

    /**
     * Starts from the logon screen, fills all four fields, submits, and idles so any reply has
     * arrived before the caller checks toasts. The screen is returned whatever happened, so
     * callers can test isFinishing after a refusal as well as after a success.
     */
    private Activity changePwd(String phone, String oldPwd, String newPwd, String rePwd) throws Exception {
        Activity logon = launch();
        logon.findViewById(R.id.btn_change_pwd).performClick();
        Activity screen = next(logon);
        assertTrue(screen instanceof ChangePwdActivity);
        type(screen, R.id.et_username, phone);
        type(screen, R.id.et_old_pwd, oldPwd);
        type(screen, R.id.et_new_pwd, newPwd);
        type(screen, R.id.et_re_pwd, rePwd);
        screen.findViewById(R.id.btn_change_pwd).performClick();
        idle();
        return screen;
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatSignsIn() throws Exception {
        // A successful change toasts and closes the screen; for this number 222222 becomes
        // abc1234.
        Activity screen = changePwd("13300000004", "222222", "abc1234", "abc1234");
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // Afterwards the old password fails with a dialog message, and only abc1234 reaches
        // HomeActivity.
        signIn("13300000004", "222222");
        assertEquals("登录失败:密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(home("13300000004", "abc1234") instanceof HomeActivity);
    }

    @Test
    public void badPasswordInputIsCheckedBeforeSendingAndAWrongOldOneIsRefused() throws Exception {
        // Each of the first three calls breaks one local check in turn: an empty old password, a
        // confirmation abcdeg that differs from abcdef, and a new password of only three
        // characters. Each gets its own toast.
        changePwd("13300000003", "", "abcdef", "abcdef");
        assertEquals(app.getString(R.string.msg_change_pwd_null), ShadowToast.getTextOfLatestToast());
        changePwd("13300000003", "111111", "abcdef", "abcdeg");
        assertEquals(app.getString(R.string.msg_change_pwd_not_confirm), ShadowToast.getTextOfLatestToast());
        Activity screen = changePwd("13300000003", "111111", "abc", "abc");
        assertEquals(app.getString(R.string.msg_change_pwd_not_long_enough), ShadowToast.getTextOfLatestToast());
        // None of the three attempts has shown a dialog, which the test takes to mean no request
        // went out, and the screen stays open.
        assertNull("nothing was sent", ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());

        // Input that passes the local checks reaches the portal, which refuses the wrong old
        // password 999999 with its own message; the screen still stays open.
        screen = changePwd("13300000003", "999999", "abcdef", "abcdef");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /**
     * Opens the find-password screen from the logon screen, submits the number, and idles so the
     * lookup finishes.
     */
    private Activity findPwd(String phone) throws Exception {
        Activity logon = launch();
        logon.findViewById(R.id.btn_find_pwd).performClick();
        Activity screen = next(logon);
        assertTrue(screen instanceof FindPwdActivity);
        type(screen, R.id.et_login_phone, phone);
        screen.findViewById(R.id.btn_find_pwd).performClick();
        idle();
        return screen;
    }

    @Test
    public void phoneBoundToTheNumberFindsItsPassword() throws Exception {
        // 13300000001 is the number bound to this device, so the result area appears with its
        // password, the same 123456 that other tests sign in with.
        Activity screen = findPwd("13300000001");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.result).getVisibility());
        assertEquals("123456", ((TextView) screen.findViewById(R.id.result_pass_find)).getText().toString());
    }

    @Test
    public void findPasswordNeedsTheImsiANumberAndTheBinding() throws Exception {
        // Three refusals follow. First, a number other than the bound one. Second, a blank number
        // caught before sending, which leaves the result area GONE. Third, no subscriber id at
        // all, which fails even for 13300000001.
        findPwd("13300000002");
        assertEquals("本机已绑定其他号码，不能找回该号码的密码", ShadowToast.getTextOfLatestToast());
        Activity screen = findPwd("  ");
        assertEquals(app.getString(R.string.find_pass_input_number_err), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.result).getVisibility());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(null);
        findPwd("13300000001");
        assertEquals(app.getString(R.string.find_pass_imsi_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInBindsTheImsiWhichCanBeUnboundAndBoundAgain() throws Exception {
        String imsi = "460030000000003";
        // With the check box ticked, sign-in binds the subscriber id set just before. Afterwards
        // the portal finds this user, with its password, by that IMSI.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
        Activity logon = launch();
        ((CheckBox) logon.findViewById(R.id.cb_bind_imsi)).setChecked(true);
        type(logon, R.id.et_logon_code, "13300000003");
        type(logon, R.id.et_password, "111111");
        logon.findViewById(R.id.btn_logon).performClick();
        idle();
        assertTrue(next(logon) instanceof HomeActivity);

        MmsPortal portal = MmsPortalApplication.getApp();
        User bound = portal.getUserByImsi(imsi);
        assertEquals("13300000003", bound.getLoginCode());
        assertEquals("111111", bound.getPassword());

        // After unbinding, the lookup throws TaskResultException. A bind with the base class's
        // IMSI as first argument is refused with the bound-to-another-number message. Passing imsi
        // as both arguments succeeds and again resolves to 13300000003.
        portal.unbindImsi(imsi);
        try {
            portal.getUserByImsi(imsi);
            fail("an unbound IMSI finds no user");
        } catch (TaskResultException e) {
            assertEquals("本机未绑定用户", e.getMessage());
        }
        try {
            portal.bindImsi(IMSI, imsi);
            fail("an IMSI bound to another user cannot be bound");
        } catch (TaskResultException e) {
            assertEquals("该手机已绑定其他号码", e.getMessage());
        }
        portal.bindImsi(imsi, imsi);
        assertEquals("13300000003", portal.getUserByImsi(imsi).getLoginCode());
        portal.unbindImsi(imsi);
    }
}
