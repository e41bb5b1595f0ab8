/*
 * Manages a skin name stored under the preference key "CurrentSkinName" and loads images from the
 * asset folder named after it. The name is read in onCreate, then re-read and passed to subclasses
 * through onSkinChanged on each onResume. It is passed again when the preference changes between
 * onResume and onPause, the only window in which the listener is registered.
 */
package com.velridex.android.mms.portal.util;

import android.app.TabActivity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseTabActivity2 extends TabActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Overwritten in onCreate, so this initial value only matters if a getter runs before
     * onCreate.
     */
    private String mCurrentSkinName = "default";
    private SharedPreferences mPreferences;
    private AssetManager mAssetManager;

    public BaseTabActivity2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mAssetManager = getAssets();
        mCurrentSkinName = mPreferences.getString("CurrentSkinName", "default");
    }

    @Override
    public void onResume() {
        super.onResume();
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        // Runs on every resume, the first included, so a subclass reapplies the skin even if the
        // preference changed while paused and no callback reached it.
        skinChanged(mPreferences.getString("CurrentSkinName", "default"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so at most one registration
        // is live at a time.
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public abstract void onSkinChanged();

    /**
     * Other keys in the same default preferences file are ignored, so only a skin change triggers
     * onSkinChanged.
     */
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (key.equals("CurrentSkinName")) {
            skinChanged(sp.getString("CurrentSkinName", "default"));
        }
    }
    /**
     * Calling this while the activity is resumed makes the listener fire and call skinChanged, so
     * subclasses redraw without a restart.
     */
    public void setCurrentSkin(String skin){
    	SharedPreferences.Editor et = mPreferences.edit();
    	et.putString("CurrentSkinName", skin);
    	et.commit();
    }

    private void skinChanged(String skinName) {
        mCurrentSkinName = skinName;
        onSkinChanged();
    }

    /**
     * The asset path is the skin name, a slash, then resid: skin "green" with resid "bg.png" opens
     * "green/bg.png", and a missing file throws IOException.
     */
    public Bitmap getBitmap(String resid) throws IOException {
        InputStream is = new BufferedInputStream(mAssetManager.open(mCurrentSkinName + "/" + resid));

        Bitmap bitmap = BitmapFactory.decodeStream(is);
        is.close();
        return bitmap;
    }

    public Drawable getDrawable(String resid, boolean isTitleBar) throws IOException {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getBitmap(resid));
        // Title-bar images repeat in both directions, so a small image fills a wider or taller
        // bar.
        if (isTitleBar) {
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            bitmapDrawable.setDither(true);
        }
        return bitmapDrawable;
    }

    public String getCurrentSkinName() {
        return mCurrentSkinName;
    }
}
