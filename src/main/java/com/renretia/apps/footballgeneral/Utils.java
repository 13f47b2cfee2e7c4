/*
 * Small static helpers. One checks whether a package is installed by asking the package manager
 * for its info. One takes the text after "id=" in a store link. One tests whether a string parses
 * as an int.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Utils {

	public static boolean isPackageInstalled(Context context, String packagename) {
	    try {

			// From API 33 (TIRAMISU), getPackageInfo takes a PackageInfoFlags object instead of an
			// int flag. Either call throws if the package is absent, and the catch turns that into
			// false.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				context.getPackageManager().getPackageInfo(packagename, 0);
			} else {
				context.getPackageManager().getPackageInfo(packagename,
						PackageManager.PackageInfoFlags.of(PackageManager.GET_ACTIVITIES));
			}
	        return true;
	    } catch (Exception e) {
	    	Globals.log(e);
	        return false;
	    }
	}

	public static String getPackageNameFromUrl(String playStoreUrl) {
		try {
			int i = playStoreUrl.indexOf("id=");

			return playStoreUrl.substring(i + 3);
		} catch (Exception e) {
			Globals.log(e);
			return "";
		}
	}
	
	public static boolean isInt(String s){
	    if(s == null) return false;

	    try {
	        Integer.parseInt(s);
	    } catch(NumberFormatException e) {
	        return false;
	    }
	    return true;
	}
}
