/*
 * Resolves the icon to show for an app package: a fixed set of known package names map to
 * drawables bundled in this app's resources, and any other name falls back to the installed
 * package's own icon loaded through the PackageManager. The PackageInfo overload forwards its
 * package name, so the bundled mapping wins even for installed packages.
 */
package com.velridex.android.mms.portal.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.velridex.android.mms.portal.R;

public class IconFilter {
	public static Drawable getIcon(Context context,String pkg){
		Drawable icon=null;
		// The name is compared by calling equals on pkg itself, so a null name throws
		// NullPointerException instead of returning null.
		if(pkg.equals("com.velridex.android.mms")){
			icon=context.getResources().getDrawable(R.drawable.app_icon_7);
		}else if(pkg.equals("com.ztesoft.mobile") || pkg.equals("com.ztesoft.mobile.trunk")){
			icon=context.getResources().getDrawable(R.drawable.app_icon_2);
		}else if(pkg.equals("cq.chinatelecom.Kuai")){
			icon=context.getResources().getDrawable(R.drawable.app_icon_3);
		}else if(pkg.equals("com.sdf.app")){
			icon=context.getResources().getDrawable(R.drawable.app_icon_4);
		}else if(pkg.equals("com.ztesoft.mobile.data")){
			// Shares app_icon_4 with the branch above, so both packages show the same icon.
			icon=context.getResources().getDrawable(R.drawable.app_icon_4);
		}else if(pkg.equals("com.sdy.mk.cq.cqzy")){
			icon=context.getResources().getDrawable(R.drawable.app_icon_5);
		}else if(pkg.equals("com.asiainfo.boss")){
			icon=context.getResources().getDrawable(R.drawable.app_icon_6);
		}else if(pkg.equals("com.ailk.cq.chn")){
			icon=context.getResources().getDrawable(R.drawable.ico_0_jingysj);
		}else if(pkg.equals("com.asiainfo.cqi")){
			icon=context.getResources().getDrawable(R.drawable.ico_1_hudjl);
		}else if(pkg.equals("com.velridex.android.mms.itvphone")){
			icon=context.getResources().getDrawable(R.drawable.app_icon_1);
		}else if (pkg.equals("com.velridex.android.mms.handbook")){
			icon=context.getResources().getDrawable(R.drawable.app_icon_8);
		}
		else if (pkg.equals("com.velridex.android.iwo")){
			icon=context.getResources().getDrawable(R.drawable.app_icon_9);
		}
		else if (pkg.equals("com.velridex.android.ddd")){
			icon=context.getResources().getDrawable(R.drawable.app_icon_10);
		}else{
			try {
				// Flags of 0 are enough because only applicationInfo is read.
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
				icon=packageInfo.applicationInfo.loadIcon(context.getPackageManager());
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// Stays null when the package is neither mapped nor installed, because the lookup
		// exception is swallowed.
		return icon;
	}
	public static Drawable getIcon(Context context,PackageInfo pkg){
		return getIcon(context,pkg.packageName);
	}
}
