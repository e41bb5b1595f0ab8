/*
 * Keeps a subclass's skin in step with the CurrentSkinName entry of the default shared
 * preferences. onSkinChanged runs on every resume, which picks up a change made while paused, and
 * runs again on each change to that key heard while resumed.
 */
package com.velridex.android.mms.portal.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * BaseTabActivity2 的 Activity 版本：当前皮肤名保存在共享配置 CurrentSkinName 中，
 * 皮肤改变时调用 onSkinChanged()。
 */
public abstract class BaseActivity2 extends Activity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPreferences is set in onCreate, which the lifecycle runs before onResume. The listener
        // is held only between onResume and onPause, so a paused activity hears no changes.
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        onSkinChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public abstract void onSkinChanged();

    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if ("CurrentSkinName".equals(key)) {
            onSkinChanged();
        }
    }

    public void setCurrentSkin(String skin) {
        SharedPreferences.Editor et = mPreferences.edit();
        et.putString("CurrentSkinName", skin);
        et.commit();
    }
}
