/*
 * Describes one app in one of two forms: a package name with a login code from the user's
 * available systems, or the name, version and APK URL from a download-list JSON record. It is
 * Serializable so it can travel in Intent extras. compareTo orders apps by their position in
 * Constant.CUSTOMAPPSORT.
 */
package com.velridex.android.mms.portal.business;

import android.graphics.drawable.Drawable;

import com.velridex.android.mms.portal.util.Constant;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 应用（用户可用系统、下载列表中的应用、投票项目）
 */
public class AuthApp implements Serializable, Comparable<AuthApp> {
	private static final long serialVersionUID = 4810563419238270127L;

	private String pkgName;
	private String loginCode;
	private String appName;
	private String appDesc;
	private String apkUrl;
	private int versionCode;
	private String versionName;
	/**
	 * rank and personNum start at 0, not null, so getRank() gives a number even when the value was
	 * never set.
	 */
	private Integer rank = 0;
	private Integer personNum = 0;
	private int selected;
	/**
	 * Transient, so the icon is not serialized and is null in a copy received through an Intent.
	 */
	private transient Drawable iconDrawable;

	public AuthApp() {
	}

	public AuthApp(String pkgName, String loginCode) {
		this.pkgName = pkgName;
		this.loginCode = loginCode;
	}

	/**
	 * 应用下载列表中的一条记录
	 */
	public AuthApp(JSONObject dataObj) {
		// The download record's sysCode fills pkgName, so getPkgName and the sort order apply to
		// both forms of record.
		pkgName = dataObj.optString("sysCode");
		appName = dataObj.optString("sysName");
		versionCode = dataObj.optInt("versionCode");
		versionName = dataObj.optString("versionName");
		apkUrl = dataObj.optString("apkUrl");
	}

	/**
	 * 按 Constant.CUSTOMAPPSORT 中的顺序排列，其余应用排在后面
	 */
	@Override
	public int compareTo(AuthApp another) {
		// Both indexes lie between 0 and CUSTOMAPPSORT.length, so the subtraction cannot overflow.
		// Example with a three-entry list: an app at index 1 against an unlisted app gives 1 - 3 =
		// -2, so the listed app sorts first. Two unlisted apps compare as equal.
		return sortIndex(pkgName) - sortIndex(another.pkgName);
	}

	private static int sortIndex(String pkgName) {
		int index = Arrays.asList(Constant.CUSTOMAPPSORT).indexOf(pkgName);
		// Names absent from the list all share the index just past its end.
		return index < 0 ? Constant.CUSTOMAPPSORT.length : index;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public void setPersonNum(Integer personNum) {
		this.personNum = personNum;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public Drawable getIconDrawable() {
		return iconDrawable;
	}

	public void setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
	}

}
