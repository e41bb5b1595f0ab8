package com.velridex.android.mms.portal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.velridex.android.mms.portal.business.MmsPortal;
import com.velridex.android.mms.portal.util.Constant;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.PortalServer;

/**
 * The base of every test: the stand-in portal server started once per run (unless
 * -Dmms.portal.host already names one), the app pointed at it by that setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {
    /**
     * Subscriber id given to the telephony shadow before every test.
     */
    protected static final String IMSI = "460030000000001";

    static {
        if (System.getProperty("mms.portal.host") == null) {
            try {
                PortalServer server = PortalServer.start(0);
                System.setProperty("mms.portal.host", "http://127.0.0.1:" + server.port() + "/");
            } catch (Exception e) {
                // A failed start fails class loading, so every test of the run fails instead of
                // running with no server.
                throw new IllegalStateException(e);
            }
        }
    }

    protected Application app;

    @Before
    public void setUpPortal() {
        app = RuntimeEnvironment.getApplication();
        // The permission and the subscriber id must be in place before any activity reads them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
        // The static user is cleared so that no sign-in carries over from one test to the next.
        MmsPortal.user = null;
        // background work of AsyncTasks runs at once; onPostExecute when the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the manifest's launcher activity, as the device's home screen does. */
    @SuppressWarnings("unchecked")
    protected Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one started last. */
    protected Activity next(Activity from) throws Exception {
        // Removes the intent. If nothing was started it is null, and this line throws
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (for work on threads of its own). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Taps an item of a list or grid, with the view that its adapter makes. */
    protected static void tap(AdapterView<?> list, int position) {
        // The position is passed as the item id too, so listeners that read the id see the
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling lets the click's posted work and its onPostExecute run before the test reads
        // results.
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Signs in from the launcher with the given code and password; returns the launcher. */
    protected Activity signIn(String loginCode, String password) throws Exception {
        Activity logon = launch();
        type(logon, R.id.et_logon_code, loginCode);
        type(logon, R.id.et_password, password);
        logon.findViewById(R.id.btn_logon).performClick();
        idle();
        return logon;
    }

    /** Taps the home grid's item for that screen and opens it. */
    protected Activity openFromHome(Activity home, Class<? extends Activity> screen) throws Exception {
        for (int i = 0; i < Constant.COMMON_ACTIVITY_LIST.size(); i++) {
            // Compared by identity with each entry's class; the first match wins.
            if (Constant.COMMON_ACTIVITY_LIST.get(i).getIntent() == screen) {
                tap((AdapterView<?>) home.findViewById(R.id.gv_home), i);
                return next(home);
            }
        }
        throw new AssertionError(screen + " is not on the home grid");
    }

    /** Signs in and opens the home screen that sign-in leads to. */
    protected Activity home(String loginCode, String password) throws Exception {
        // Sign-in must have started the home screen as its latest activity.
        return next(signIn(loginCode, password));
    }
}
