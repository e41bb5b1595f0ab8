/*
 * Robolectric tests for the home grid, the app-management grid, the app download list, the SMS
 * share screen and skin switching. Most tests first sign in through the base class's home helper
 * against the test portal server. The helpers install, appsByName and position register fake
 * installed packages with the shadow package manager and find list rows by their
 * "item_record_title" entry. The skin tests subclass activities so that their onSkinChanged hooks
 * record each call in fields the assertions read.
 */
package com.velridex.android.mms.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;

import com.velridex.android.base.activity.BaseActivity;
import com.velridex.android.base.activity.BaseTabActivity;
import com.velridex.android.mms.portal.activity.CommunityActivity;
import com.velridex.android.mms.portal.activity.ConfigActivity;
import com.velridex.android.mms.portal.activity.ShareActivity;
import com.velridex.android.mms.portal.activity.SkinActivity;
import com.velridex.android.mms.portal.business.CommonActivityEntity;
import com.velridex.android.mms.portal.util.Constant;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeAndAppsTest extends PortalTestBase {

    @Test
    public void homeGridRecordsAndOpensEveryScreen() throws Exception {
        // The helper signs in with these credentials and returns the activity that sign-in
        // started, which is the home screen.
        Activity home = home("13300000001", "123456");
        GridView grid = home.findViewById(R.id.gv_home);
        // Each tap idles the main looper, so the click's startActivity is recorded.
        // getNextStartedActivity then consumes one intent per tap, so grid position i is matched
        // against list entry i.
        for (int i = 0; i < Constant.COMMON_ACTIVITY_LIST.size(); i++) {
            tap(grid, i);
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(Constant.COMMON_ACTIVITY_LIST.get(i).getIntent().getName(),
                    opened.getComponent().getClassName());
        }
        // Pins the list at nine entries, so adding or removing a home screen also breaks this
        // count, not just the loop above.
        assertEquals(9, Constant.COMMON_ACTIVITY_LIST.size());
    }

    @Test
    public void appManagementOpensDownloadAndShare() throws Exception {
        home("13300000001", "123456");
        // Started directly with a null intent, not from the home grid, after the sign-in above.
        Activity community = start(CommunityActivity.class, null);
        GridView grid = community.findViewById(R.id.gv_news);
        String[] titles = app.getResources().getStringArray(R.array.menu_title_string_array);
        // Only the first two community entries are checked, in order: position 0 must open
        // ConfigActivity and position 1 ShareActivity.
        Class<?>[] screens = { ConfigActivity.class, ShareActivity.class };
        for (int i = 0; i < screens.length; i++) {
            CommonActivityEntity entity = Constant.COMMUNITY_ACTIVITY_LIST.get(i);
            // Each adapter item is a map whose "item_record_title" must equal the string-array
            // entry at the entity's title index.
            assertEquals(titles[entity.getTitleIndex()],
                    ((Map<?, ?>) grid.getAdapter().getItem(i)).get("item_record_title"));
            tap(grid, i);
            assertEquals(screens[i].getName(),
                    shadowOf(community).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Makes the app see the package as installed; versionName is derived from the code, so
     * versionCode 7 gives "0.7".
     */
    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = "0." + versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Keys rows by title; rows with duplicate titles would keep only the last one, and the size
     * check in the download test would then count fewer.
     */
    private Map<String, Map<?, ?>> appsByName(ListView list) {
        Map<String, Map<?, ?>> apps = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> record = (Map<?, ?>) list.getAdapter().getItem(i);
            apps.put((String) record.get("item_record_title"), record);
        }
        return apps;
    }

    /**
     * A linear search that returns the first matching row. An absent title throws an
     * AssertionError carrying that title, so the failure names the missing row.
     */
    private int position(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("item_record_title"))) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void appDownloadListsDownloadsInstallsAndDeletes() throws Exception {
        // Both packages are installed before the screen opens so the list can mark them. Version
        // code 1 surfaces as the subtitle "V0.1" below.
        install("com.ztesoft.mobile.trunk", 1);
        install("com.sdy.mk.cq.cqzy", 7);
        home("13300000001", "123456");
        Activity config = start(ConfigActivity.class, null);
        ListView list = config.findViewById(R.id.lv_apps);

        Map<String, Map<?, ?>> apps = appsByName(list);
        // The key set is the failure message, so a wrong count shows which titles were listed.
        assertEquals(apps.keySet().toString(), 4, apps.size());
        // Each row's arrow drawable tells its action. 营维掌中宝 shows download with the served latest
        // version, i运维 shows update with its installed versionName, and 助营系统 shows delete.
        assertEquals(R.drawable.icon_download, apps.get("营维掌中宝").get("item_record_arrow"));
        assertEquals("最新版本：2.1.0", apps.get("营维掌中宝").get("item_record_counts"));
        assertEquals(R.drawable.icon_update, apps.get("i运维").get("item_record_arrow"));
        assertEquals("V0.1", apps.get("i运维").get("item_record_subtitle"));
        assertEquals(R.drawable.icon_delete, apps.get("助营系统").get("item_record_arrow"));

        // The download runs inline in the AsyncTask and ends by starting the package installer.
        // The installer is an ACTION_VIEW intent with the Android package-archive MIME type.
        tap(list, position(list, "营维掌中宝"));
        Intent installer = shadowOf(config).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The path comes from the intent's data URI. The file must be saved under DOWNLOAD_PATH as
        // the row title plus ".apk", and its body must begin with the served package name and
        // version.
        File apk = new File(installer.getData().getPath());
        assertEquals(Constant.PATH.DOWNLOAD_PATH + "营维掌中宝.apk", apk.getPath());
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("com.velridex.android.mms 2.1.0"));

        // Tapping this row asks the system to uninstall through ACTION_DELETE with a package: URI
        // naming the version-7 install.
        tap(list, position(list, "助营系统"));
        Intent delete = shadowOf(config).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.sdy.mk.cq.cqzy"), delete.getData());
    }

    @Test
    public void missingApkEndsTheDownloadWithItsMessage() throws Exception {
        home("13300000001", "123456");
        Activity config = start(ConfigActivity.class, null);
        ListView list = config.findViewById(R.id.lv_apps);
        // For this row the download fails: the toast text starts with the "404:" status prefix,
        // and no installer intent is left to consume.
        tap(list, position(list, "快销品"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("404:"));
        assertNull(shadowOf(config).getNextStartedActivity());
    }

    @Test
    public void shareOpensTheSmsComposerAndCloses() {
        // create() alone is enough here: the assertions show that the SMS intent is started and
        // finish() is called by the end of onCreate.
        Activity share = Robolectric.buildActivity(ShareActivity.class).create().get();
        Intent sms = shadowOf(share).getNextStartedActivity();
        assertEquals(app.getString(R.string.text_sms_body), sms.getStringExtra("sms_body"));
        assertTrue(share.isFinishing());
    }

    /**
     * Counts calls to the no-argument hook, so the test can tell that one confirmed choice
     * announces the change exactly once.
     */
    public static class WatchedSkinActivity extends SkinActivity {
        int skinChanges;

        @Override
        public void onSkinChanged() {
            skinChanges++;
        }
    }

    @Test
    public void confirmedSkinIsStoredAndAnnounced() {
        // Setup may itself call the hook, so the count is read before the tap and compared
        // relative to it.
        WatchedSkinActivity skins = Robolectric.buildActivity(WatchedSkinActivity.class).setup().get();
        GridView grid = skins.findViewById(R.id.gv_news);
        assertEquals(Constant.SKIN_LIST.size(), grid.getAdapter().getCount());
        int before = skins.skinChanges;
        // The tap only opens a confirmation dialog. Clicking its positive button and then idling
        // lets the posted work store the choice; item 1 must be stored as "green".
        tap(grid, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("green", PreferenceManager.getDefaultSharedPreferences(app).getString("CurrentSkinName", null));
        assertEquals(before + 1, skins.skinChanges);
    }

    /**
     * This class and the tab variant below record the Resources passed to the one-argument hook,
     * covering both the plain and the tab base class.
     */
    public static class PackageSkinActivity extends BaseActivity {
        Resources skin;

        @Override
        public void onSkinChanged(Resources resources) {
            skin = resources;
        }
    }

    public static class PackageSkinTabActivity extends BaseTabActivity {
        Resources skin;

        @Override
        public void onSkinChanged(Resources resources) {
            skin = resources;
        }
    }

    @Test
    public void skinPackagesReachOnSkinChangedAndUnknownOnesAreCaught() {
        // Right after setup, both hooks have already received Resources whose menu strings equal
        // the app's own.
        PackageSkinActivity plain = Robolectric.buildActivity(PackageSkinActivity.class).setup().get();
        PackageSkinTabActivity tabs = Robolectric.buildActivity(PackageSkinTabActivity.class).setup().get();
        assertArrayEquals(app.getResources().getStringArray(R.array.menu_title_string_array),
                plain.skin.getStringArray(R.array.menu_title_string_array));
        assertArrayEquals(app.getResources().getStringArray(R.array.menu_title_string_array),
                tabs.skin.getStringArray(R.array.menu_title_string_array));

        // Clearing the fields before each change proves the hook ran again instead of keeping its
        // earlier value.
        plain.skin = null;
        tabs.skin = null;
        // Set on one activity and read back from the other, so the current skin package is shared.
        // For an unknown package, each hook receives that activity's own Resources.
        plain.setCurrentSkinPackage("com.example.no.such.skin");
        assertEquals("com.example.no.such.skin", tabs.getCurrentSkinPackage());
        assertSame(plain.getResources(), plain.skin);
        assertSame(tabs.getResources(), tabs.skin);

        plain.skin = null;
        tabs.skin = null;
        // Switching back to the app's own package delivers Resources to both hooks again.
        plain.setCurrentSkinPackage(app.getPackageName());
        assertEquals(app.getPackageName(), plain.getCurrentSkinPackage());
        assertTrue(plain.skin != null && tabs.skin != null);
    }
}
