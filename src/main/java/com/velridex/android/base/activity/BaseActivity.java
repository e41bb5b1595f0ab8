/*
 * Lets an activity follow a skin chosen by package name. The name is kept in the default shared
 * preferences under "SkinPackageName" and falls back to this app's own package. Each time it is
 * read, that package's Resources are handed to the subclass through onSkinChanged. The listener is
 * registered only between onResume and onPause, so a change made while paused is not delivered,
 * but it is picked up when onResume re-reads the preference.
 */
package com.velridex.android.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

public abstract class BaseActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onResume, which uses this field.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        mPreferences.registerOnSharedPreferenceChangeListener(this);

        final String packageName = mPreferences.getString(
                "SkinPackageName",
                getPackageName());
        // Runs on every resume even when the skin is unchanged, so onSkinChanged implementations
        // should tolerate repeated calls.
        skinChanged(packageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public void setCurrentSkinPackage(final String packageName) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("SkinPackageName", packageName);
        // commit writes synchronously, and while resumed the registered listener then calls
        // skinChanged for the new package.
        editor.commit();
    }

    public String getCurrentSkinPackage() {
        return mPreferences.getString(
                "SkinPackageName",
                getPackageName());
    }

    private void skinChanged(String packageName) {
        try {
            final Context context = createPackageContext(packageName,
                    CONTEXT_IGNORE_SECURITY);
            onSkinChanged(context.getResources());
            return;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        onSkinChanged(getResources());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (key.equals("SkinPackageName")) {
            skinChanged(sp.getString(
                    "SkinPackageName",
                    getPackageName()));
        }
    }

    public abstract void onSkinChanged(Resources resources);

}
