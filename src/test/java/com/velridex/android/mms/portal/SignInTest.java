/*
 * Tests sign-in from the launcher: a successful sign-in that remembers the credentials and posts
 * the unread notice, a wrong password, a server error, and no server listening. Each failure path
 * asserts the exact text the user sees in an alert dialog or a toast.
 */
package com.velridex.android.mms.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.task.BaseTask;
import com.velridex.android.mms.portal.activity.HomeActivity;
import com.velridex.android.mms.portal.util.Constant;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends PortalTestBase {

    @Test
    public void seededUserReachesHomeAndIsRemembered() throws Exception {
        Activity logon = launch();
        ((CheckBox) logon.findViewById(R.id.cb_save_pass)).setChecked(true);
        type(logon, R.id.et_logon_code, "13300000001");
        type(logon, R.id.et_password, "123456");
        logon.findViewById(R.id.btn_logon).performClick();
        idle();

        // Builds the activity that sign-in started, which must be HomeActivity greeting the seeded
        // user.
        Activity home = next(logon);
        assertTrue(home instanceof HomeActivity);
        assertEquals("欢迎您，张三", ((TextView) home.findViewById(R.id.tv_welcome_msg)).getText().toString());
        GridView grid = home.findViewById(R.id.gv_home);
        String[] titles = app.getResources().getStringArray(R.array.menu_title_string_array);
        assertEquals(Constant.COMMON_ACTIVITY_LIST.size(), grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertEquals(titles[Constant.COMMON_ACTIVITY_LIST.get(i).getTitleIndex()],
                    ((Map<?, ?>) grid.getAdapter().getItem(i)).get("item_record_title"));
        }
        // the seeded announcement has not been read yet
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 holds the unread count; one seeded announcement gives "1".
        ShadowNotification unread = shadowOf(shadowOf(nm).getNotification(1));
        assertEquals("您有 1 条未读公告", unread.getContentText().toString());

        // A fresh launcher activity must read back the saved code and password.
        Activity again = launch();
        assertEquals("13300000001", ((EditText) again.findViewById(R.id.et_logon_code)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefusedAndFieldsComeBack() throws Exception {
        // The server's refusal reaches the dialog after the "登录失败:" prefix. The code field and
        // button end up enabled and the logon screen stays open, so the user can retry.
        Activity logon = signIn("13300000001", "wrong!");
        assertEquals("登录失败:密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(logon.findViewById(R.id.et_logon_code).isEnabled());
        assertTrue(logon.findViewById(R.id.btn_logon).isEnabled());
        assertFalse(logon.isFinishing());
    }

    @Test
    public void serverErrorShowsTheStatusCode() throws Exception {
        // the server cannot read "abc" as a phone number: HTTP 500
        signIn("abc", "123456");
        // The status code returned by the server is appended to the error message shown in the
        // dialog.
        assertEquals("登录失败:系统调用异常， 服务器返回代码：500",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void noServerListeningIsANetworkError() throws Exception {
        // Binding port 0 and then closing the socket gives a free local port, so the post below
        // finds nothing listening there.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final String url = "http://127.0.0.1:" + port + "/mms/LoginServlet";
        // A bare BaseTask posts straight to that URL with an empty onSuccess. The test expects
        // BaseTask itself to turn the connection failure into the network toast.
        new BaseTask<String, Void, Void>(app) {
            @Override
            protected Void doInBack(String... params) throws HttpException, IOException, TaskResultException {
                MmsPortalApplication.getApp().getHttpClient().post(url);
                return null;
            }

            @Override
            protected void onSuccess(Void result) {
            }
        }.execute();
        // The background work already ran inline because of the base setup; idling delivers the
        // result on the main looper, where the toast appears.
        idle();
        assertEquals("网络错误，请稍后再试。", ShadowToast.getTextOfLatestToast());
    }
}
