/*
 * Plain data holder for an app's package, version, install and usage details plus its icon;
 * identity rests only on pname, so equals and hashCode agree and hash-based collections keep one
 * entry per package name.
 */
package com.obbetia.framework.skysdk.app;

import android.graphics.drawable.Drawable;


public class SkyAppInfo
{
	public String appName = "";
	public String pname = "";
	public String mainActivity = "";
	public String versionName = "";
	public int versionCode = 0;
	public String apkPath = "";
	public int minSdkVersion = 0;
	public int usedTimes = 0;
	public long firstInstallTime = 0L;
	public long size = 0L;
	public boolean isSystemApp = false;

	public Drawable icon;

	public SkyAppInfo()
	{
	}

	
	public String toString()
	{
		return "SkyAppInfo: " + appName + " pkg:" + pname + " vercode:" + versionCode + " vername:" + versionName;
	}
	
	public boolean equals(Object obj)
	{
		if (pname.equals(((SkyAppInfo)obj).pname))
			return true;
		return false;
	}

	public int hashCode()
	{
		return pname.hashCode();
	}
}
