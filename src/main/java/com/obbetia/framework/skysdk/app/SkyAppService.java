/*
 * Wraps Android's package manager, activity manager and the pm shell command into one service for
 * apps. It lists launchable apps, starts them by package, action or class, installs and uninstalls
 * APKs, reads sizes, signatures and install locations, and clears or moves package data. Most
 * listing methods query activities with the MAIN action and LAUNCHER category and copy label,
 * package, activity and version into SkyAppInfo objects. Hidden framework calls for size, cache
 * and data clearing, moving and manifest parsing are reached by reflection, and their results come
 * back through the nested listener interfaces. getSkyAppService caches one instance, but every
 * constructor call also replaces the static context that several launch methods use.
 */
package com.obbetia.framework.skysdk.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageMoveObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageParser;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.obbetia.framework.skysdk.android.SdCardChecker;
import com.obbetia.framework.skysdk.android.SkySystemUtil;
import com.obbetia.framework.skysdk.logger.Logger;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyData;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 应用管理接口，用于获取设备所有安装app，针对app进行启动和卸载，判断应用是否存在、正在运行
 */
public class SkyAppService {
    /**
     * The installLocation attribute has not been specified.
     */
    public static final int INSTALL_LOCATION_UNSPECIFIED = -1;

    /**
     * Use the default install location.
     */
    public static final int INSTALL_LOCATION_AUTO = 0;

    /**
     * Install on internal device storage only.
     */
    public static final int INSTALL_LOCATION_INTERNAL_ONLY = 1;

    /**
     * Install on external media.
     */
    public static final int INSTALL_LOCATION_PREFER_EXTERNAL = 2;

    /**
     * Context used for package manager queries and most activity launches; it is set once, in the
     * constructor.
     */
    private Context attachedContext;
    /**
     * Cached instance returned by getSkyAppService. It is created only on the first call, so a
     * context passed on later calls is ignored.
     */
    static SkyAppService _appService = null;
    /**
     * Static context shared by all instances and replaced by each constructor call.
     * startPackageWithAction, startPackageWithClassName, installAppFromPath and isAppRunning use
     * it instead of attachedContext.
     */
    static Context _context;

    public SkyAppService(Context context) {
        attachedContext = context;
        _context = context;
    }

    /**
     * Receives the outcome of a silent install. The field is read only when the background install
     * thread finishes, so the listener set at that moment gets the callback.
     */
    private AppInstallListener appInstallListener = null;

    public void setInstallListener(AppInstallListener lsn) {
        appInstallListener = lsn;
    }

    /**
     * Result of getNetAppStatus: not installed, installed at a versionCode not below the remote
     * one, or installed at a lower versionCode than the remote one.
     */
    public static enum NetAppStatus {
        NOINSTALLED, INSTALLED, NEEEDUPDATED
    }

    /**
     * Storage location reported by getPackageInstalledLocation and requested in movePackage.
     */
    public static enum PackageMoveLocation {
        EXTERNAL_MEDIA, INTERNAL_MEMORY
    }

    /**
     * app相关接口获取入口
     *
     * @param context
     * @return
     */
    public static SkyAppService getSkyAppService(Context context) {
        // Lazy creation without locking. The context from the first call is the one shared by
        // every later caller.
        if (_appService == null) {
            _appService = new SkyAppService(context);
        }
        return _appService;
    }

    /**
     * Turns a flat JSON object into a Bundle of strings. Each key and value is converted with
     * toString, and entries whose key or value is null are skipped. For example, a parsed number 1
     * under key "a" becomes the string "1", and a nested object is stored as its string form.
     */
    private Bundle getSkyActionBundle(String json) {
        Bundle bundle = new Bundle();
        HashMap<Object, Object> map = SkyJSONUtil.getInstance().parseObject(
                json, HashMap.class);
        Set<Entry<Object, Object>> rs = map.entrySet();
        Iterator<Entry<Object, Object>> it = rs.iterator();
        while (it.hasNext()) {
            Entry<Object, Object> entry = it.next();
            Object k = entry.getKey();
            Object v = entry.getValue();
            if (k != null && v != null) {
                bundle.putString(k.toString(), v.toString());
            }
        }
        return bundle;
    }

    /**
     * 安装APP
     *
     * @param apkPath
     *            表示电视设备U盘路径的完整包路径
     * @param silent
     *            true为静默安装，false为非静默安装
     * @return 1 == OK
     */
    public int installApp(String apkPath, boolean silent) {
        int ret = 0;
        // A non-silent install hands the APK to the system installer screen and reports 1 as soon
        // as that screen is started, whatever the user then does there.
        if (!silent) {
            installAppFromPath(apkPath);
            ret = 1;
        } else {
            // installAppFromPathSlient only starts a thread and returns true, so this branch
            // reports 1. The real result arrives later through AppInstallListener.
            if (installAppFromPathSlient(apkPath)) {
                ret = 1;
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * 获取设备安装的所有APP的信息,包括app的名称、包名、启动类名、版本号、版本名称,filter是APP的分类，null表示全部
     *
     * @param filter
     *            如 "android.intent.category.DEFAULT"、"android.intent.category.LAUNCHER"
     */
    public List<SkyAppInfo> getInstalledApp(String filter) {
        List<SkyAppInfo> skyList = new ArrayList<SkyAppInfo>();
        // With a null filter no category is added, so the query is not limited to launcher
        // entries.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        if (filter != null) {
            mainIntent.addCategory(filter);
        }
        List<ResolveInfo> infos = attachedContext.getPackageManager()
                .queryIntentActivities(mainIntent, 0);
        // Results keep the package manager's order. Unlike the other listing methods, this one
        // neither sorts by label nor loads icons. A package appears once for each matching
        // activity it declares.
        for (ResolveInfo info : infos) {
            SkyAppInfo skyAppInfo = new SkyAppInfo();
            skyAppInfo.appName = info.loadLabel(
                    attachedContext.getPackageManager()).toString();
            skyAppInfo.pname = info.activityInfo.packageName;
            skyAppInfo.mainActivity = info.activityInfo.name;
            PackageInfo packageInfo;
            try {
                packageInfo = attachedContext.getPackageManager()
                        .getPackageInfo(info.activityInfo.packageName, 0);
                skyAppInfo.versionName = packageInfo.versionName;
                skyAppInfo.versionCode = packageInfo.versionCode;
            } catch (NameNotFoundException e) {
                // If the package cannot be looked up, the entry is still added with only its
                // label, package and activity set; the version fields keep their defaults.
                e.printStackTrace();
            }
            skyList.add(skyAppInfo);
        }
        return skyList;
    }

    /**
     * 获取所有可启动APP的信息
     */
    public List<SkyAppInfo> getObbeTiaApp() {
        // Gives the same launcher-activity list as getLocalAllApps, sorted by display label, but
        // without icons.
        List<SkyAppInfo> skyList = new ArrayList<SkyAppInfo>();
        final PackageManager packageManager = attachedContext.getPackageManager();
        // get a list of installed apps.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> infos = packageManager.queryIntentActivities(
                mainIntent, 0);
        // Sorting compares labels loaded through the package manager. The loop below then loads
        // each label again to store it.
        Collections.sort(infos, new ResolveInfo.DisplayNameComparator(
                packageManager));
        for (int i = 0; i < infos.size(); i++) {
            SkyAppInfo skyAppInfo = new SkyAppInfo();
            skyAppInfo.appName = infos.get(i).loadLabel(
                    attachedContext.getPackageManager()).toString();
            skyAppInfo.pname = infos.get(i).activityInfo.packageName;
            skyAppInfo.mainActivity = infos.get(i).activityInfo.name;
            PackageInfo packageInfo;
            try {
                packageInfo = attachedContext.getPackageManager()
                        .getPackageInfo(infos.get(i).activityInfo.packageName,
                                0);
                skyAppInfo.versionName = packageInfo.versionName;
                skyAppInfo.versionCode = packageInfo.versionCode;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            skyList.add(skyAppInfo);
        }
        return skyList;

    }

    /**
     * 获取已安装的系统App
     */
    public List<SkyAppInfo> getLocalSystemApps() {
        List<SkyAppInfo> skyList = new ArrayList<SkyAppInfo>();
        final PackageManager packageManager = attachedContext.getPackageManager();

        // get a list of installed apps.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = packageManager.queryIntentActivities(
                mainIntent, 0);
        Collections.sort(infos, new ResolveInfo.DisplayNameComparator(
                packageManager));
        for (int i = 0; i < infos.size(); i++) {

            // FLAG_SYSTEM marks packages that come with the system image, including ones that were
            // later updated. Only those packages are kept here.
            int flags = infos.get(i).activityInfo.applicationInfo.flags;
            boolean isSysApp = ((flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            if (!isSysApp) {
                continue;
            }
            SkyAppInfo skyAppInfo = new SkyAppInfo();
            skyAppInfo.appName = infos.get(i).loadLabel(
                    attachedContext.getPackageManager()).toString();
            skyAppInfo.pname = infos.get(i).activityInfo.packageName;
            skyAppInfo.mainActivity = infos.get(i).activityInfo.name;
            PackageInfo packageInfo;
            try {
                packageInfo = attachedContext.getPackageManager()
                        .getPackageInfo(infos.get(i).activityInfo.packageName,
                                0);
                skyAppInfo.versionName = packageInfo.versionName;
                skyAppInfo.versionCode = packageInfo.versionCode;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            skyList.add(skyAppInfo);
        }
        return skyList;
    }

/**
 * 获取已安装的非系统App
 */
public List<SkyAppInfo> getLocalApps() {
	List<SkyAppInfo> skyList = new ArrayList<SkyAppInfo>();
	final PackageManager packageManager = attachedContext.getPackageManager();

	// get a list of installed apps.
	Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	List<ResolveInfo> infos = packageManager.queryIntentActivities(
			mainIntent, 0);
	Collections.sort(infos, new ResolveInfo.DisplayNameComparator(
			packageManager));
	for (int i = 0; i < infos.size(); i++) {

		int flags = infos.get(i).activityInfo.applicationInfo.flags;
		boolean isSysApp = ((flags & ApplicationInfo.FLAG_SYSTEM) != 0);
		// Mirror of getLocalSystemApps: system packages are skipped, and each kept entry also gets
		// its icon.
		if (isSysApp) {
			continue;
		}
		SkyAppInfo skyAppInfo = new SkyAppInfo();
		skyAppInfo.appName = infos.get(i).loadLabel(
				attachedContext.getPackageManager()).toString();
		skyAppInfo.pname = infos.get(i).activityInfo.packageName;
		skyAppInfo.mainActivity = infos.get(i).activityInfo.name;
		PackageInfo packageInfo;
		try {
			packageInfo = attachedContext.getPackageManager()
					.getPackageInfo(infos.get(i).activityInfo.packageName,
							0);
			skyAppInfo.versionName = packageInfo.versionName;
			skyAppInfo.versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Icons are loaded eagerly for every entry, which makes this list heavier than
		// getObbeTiaApp's.
		skyAppInfo.icon = infos.get(i).loadIcon(
				attachedContext.getPackageManager());
		skyList.add(skyAppInfo);
	}
	return skyList;

}

    /**
     * 按规则过滤已安装的所有App
     *
     * @param rule
     *            过滤规则
     */
    public List<SkyAppInfo> getAppByRule(AppFilterRule rule) {
        // The rule receives a fresh, label-sorted list with icons. Which entries it keeps, and in
        // what order, is decided by AppFilterRule.
        return rule.filter(getLocalAllApps());
    }

    /**
     * Same as getAppByRule, but the rule only sees system launcher apps.
     */
    public List<SkyAppInfo> getsysAppByRule(AppFilterRule rule) {
        return rule.filter(getLocalSystemApps());
    }

    /**
     * Same as getAppByRule, but the rule only sees non-system launcher apps.
     */
    public List<SkyAppInfo> getdataAppByRule(AppFilterRule rule) {
        return rule.filter(getLocalApps());
    }

    /**
     * Lists every launcher activity with label, package, activity, version and icon, sorted by
     * label. This list is the snapshot used by isAppInstalled, isAppInstalledOrUpdated and the
     * silent install thread.
     */
    public List<SkyAppInfo> getLocalAllApps() {
        List<SkyAppInfo> skyList = new ArrayList<SkyAppInfo>();
        final PackageManager packageManager = attachedContext.getPackageManager();

        // get a list of installed apps.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> infos = packageManager.queryIntentActivities(
                mainIntent, 0);
        Collections.sort(infos, new ResolveInfo.DisplayNameComparator(
                packageManager));
        for (int i = 0; i < infos.size(); i++) {
            SkyAppInfo skyAppInfo = new SkyAppInfo();
            skyAppInfo.appName = infos.get(i).loadLabel(
                    attachedContext.getPackageManager()).toString();
            skyAppInfo.pname = infos.get(i).activityInfo.packageName;
            skyAppInfo.mainActivity = infos.get(i).activityInfo.name;
            PackageInfo packageInfo;
            try {
                packageInfo = attachedContext.getPackageManager()
                        .getPackageInfo(infos.get(i).activityInfo.packageName,
                                0);
                skyAppInfo.versionName = packageInfo.versionName;
                skyAppInfo.versionCode = packageInfo.versionCode;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            skyAppInfo.icon = infos.get(i).loadIcon(
                    attachedContext.getPackageManager());
            skyList.add(skyAppInfo);

        }
        return skyList;

    }

    /**
     * 获取已安装的app是否存在
     *
     * @param pname
     *            包名
     * @return true为存在false为不存在
     */
    public boolean getAppExist(String pname) {
        // An app counts as present only if it has a launch intent. An installed package without a
        // launcher activity therefore reports false here.
        return attachedContext.getPackageManager().getLaunchIntentForPackage(
                pname) != null;

    }

    /**
     * 启动包名为pname的app
     *
     * @param pname:包名
     */
    @Deprecated
    public void lauchApp(String pname) {
        Intent intent = attachedContext.getPackageManager()
                .getLaunchIntentForPackage(pname);
        if (intent != null) {
            // NEW_TASK is needed because the context may not be an Activity. setFlags replaces any
            // flags the launch intent already carried.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            attachedContext.startActivity(intent);
        } else {
            Logger.i("APP packageName is not exist");
        }
    }

    /**
     * 启动包名为pname的app,并传递参数
     *
     * @param pname:包名
     * @param json:传递的数据，以"SkyData"为key写入启动参数
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public void lauchApp(final String pname, final SkyData json) {
        Intent intent = attachedContext.getPackageManager()
                .getLaunchIntentForPackage(pname);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            // The whole SkyData object travels as one string extra, produced by its toString.
            bundle.putString("SkyData", json.toString());
            intent.putExtras(bundle);
            attachedContext.startActivity(intent);
        } else {
            Logger.i("APP packageName is not exist");
        }

    }

    /**
     * 通过action启动app
     *
     * @param action:要启动的action
     */
    @Deprecated
    public void startPackageWithAction(final String action) {
        // Uses the static context. Any failure, such as no activity handling the action, is caught
        // and only printed.
        Logger.i("action = " + action);
        try {
            Intent i = new Intent();
            i.setAction(action);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过包名和类名启动app
     *
     * @param pname:包名
     * @param clsname:类名,为null时只按包名启动
     */
    @Deprecated
    public void startPackageWithClassName(final String pname,
                                          final String clsname) {
        Logger.i("packageName = " + pname + " clsname=" + clsname);
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            // With a class name the intent targets that exact activity. With only a package, the
            // MAIN intent is restricted to that package and the system resolves the activity.
            if (clsname != null) {
                i.setClassName(pname, clsname);
            } else {
                i.setPackage(pname);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 启动包名为pname的app,并传递参数
     *
     * @param pname:包名
     * @param json:传递的数据，写入启动参数,都是String
     */
    @Deprecated
    public void lauchApp(final String pname, final Map<String, String> json) {
        Intent intent = attachedContext.getPackageManager()
                .getLaunchIntentForPackage(pname);
        if (intent != null) {
            // Extras are attached only when the map has entries. Each value is stored as given,
            // including null.
            if (json != null && json.size() > 0) {
                Bundle bundle = new Bundle();
                for (Entry<String, String> entry : json.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                intent.putExtras(bundle);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            attachedContext.startActivity(intent);
        } else {
            Logger.i("APP packageName is not exist");
        }

    }

    /**
     * 卸载APP
     *
     * @param pname
     *            :包名
     * @param isSilent
     *            :true为静默卸载，false为非静默卸载
     *
     * @return error code 0=error,1 == OK
     *
     */
    public int uninstallApp(String pname, boolean isSilent) {
        int ret = 0;
        if (!isSilent) {
            ret = 1;
            final Intent intent = new Intent();
            // Opens the platform package installer's uninstall screen by explicit component, with
            // a package: URI naming the app. The method reports 1 as soon as the screen is
            // started.
            intent.setComponent(new ComponentName("com.android.packageinstaller",
                    "com.android.packageinstaller.UninstallerActivity"));
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", pname, null));
            attachedContext.startActivity(intent);

        } else if (isSilent) {
            // The silent path runs pm uninstall as a child process and blocks until it exits. Exit
            // code 0 maps to 1. Any other exit code, an interruption, or a failure to start the
            // process maps to 0.
            String[] command = new String[]{"pm", "uninstall", pname};
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(command);
                try {
                    ret = process.waitFor() == 0 ? 1 : 0;
                } catch (final InterruptedException localInterruptedException) {
                    ret = 0;
                }

            } catch (final IOException e) {
                ret = 0;
            }

        }
        return ret;

    }

    /**
     * 根据包名获取APP信息
     *
     * @param pname
     *            包名
     * @return SkyAppInfo.如果安装，则返回，否则返回null
     *
     */

    @SuppressWarnings("deprecation")
    public SkyAppInfo getAppInfo(String pname) {
        // Works for any installed package, launcher or not. Unlike the listing methods, it leaves
        // mainActivity unset.
        SkyAppInfo appBean = new SkyAppInfo();
        PackageInfo packageInfo;
        try {
            packageInfo = attachedContext.getPackageManager().getPackageInfo(
                    pname, 0);
        } catch (NameNotFoundException e) {
            Logger.e("No package found:" + pname);
            return null;
        }

        // Covers a null result from the package manager, in addition to the not-found exception
        // above.
        if (packageInfo == null) {
            return null;
        }
        appBean.appName = packageInfo.applicationInfo.loadLabel(
                attachedContext.getPackageManager()).toString();
        appBean.pname = pname;
        appBean.icon = packageInfo.applicationInfo
                .loadIcon(attachedContext.getPackageManager());
        appBean.versionCode = packageInfo.versionCode;
        appBean.versionName = packageInfo.versionName;
        return appBean;
    }

    /**
     * pname 包名
     *
     */
    public void getAppSize(final String pname, final PackageSizeListener listener) {

        // getPackageSizeInfo is a hidden method reached by reflection. Sizes arrive later through
        // the observer, which reports code, data and cache sizes in that order. If the reflective
        // lookup or call throws, all three callbacks fire at once with 0.
        final PackageManager pManager = attachedContext.getPackageManager();
        try {
            Method getPackageSizeInfo = pManager.getClass().getMethod(
                    "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(pManager, pname,
                    new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats pStats,
                                                        boolean succeeded) throws RemoteException {
                            // The sizes are forwarded without checking the succeeded flag, and
                            // each callback receives the requested package name.
                            if (listener != null) {
                                listener.onPackageSize(pname, pStats.codeSize);
                                listener.onPackageDataSize(pname, pStats.dataSize);
                                listener.onPackageCachedSize(pname, pStats.cacheSize);
                            }

                        }
                    });
        } catch (Exception e) {
            if (listener != null) {
                listener.onPackageSize(pname, 0L);
                listener.onPackageDataSize(pname, 0L);
                listener.onPackageCachedSize(pname, 0L);
            }
            e.printStackTrace();
        }

    }

    /**
     * Receives the three sizes of one request in three separate calls. The values are byte counts
     * taken from PackageStats.
     */
    public static interface PackageSizeListener {
        public void onPackageSize(String pname, long size);

        public void onPackageDataSize(String pname, long size);

        public void onPackageCachedSize(String pname, long size);
    }

    /**
     * Calls the hidden deleteApplicationCacheFiles method by reflection. The observer's result is
     * forwarded with a null message. A reflection failure is reported at once as false, with the
     * exception text as the message.
     */
    public void deleteApplicationCacheFile(final String pname,
                                           final PackageDataClearListener listener) {
        PackageManager packageManager = attachedContext.getPackageManager();
        try {
            @SuppressWarnings("rawtypes")
            Class[] argtypes = new Class[]{String.class,
                    IPackageDataObserver.class};
            Method deleteCacheMethod = packageManager.getClass().getMethod(
                    "deleteApplicationCacheFiles", argtypes);
            deleteCacheMethod.invoke(packageManager, pname,
                    new IPackageDataObserver.Stub() {
                        @Override
                        public void onRemoveCompleted(String packageName, boolean succeeded)
                                throws RemoteException {
                            if (listener != null) {
                                // Forwards the package name reported by the observer rather than
                                // pname.
                                listener.onDeleteCacheComplete(packageName, succeeded, null);
                            }

                        }
                    });
        } catch (Exception e) {

            if (listener != null) {
                listener.onDeleteCacheComplete(pname, false, e.toString());
            }
            e.printStackTrace();
        }

    }

    /*
     * 删除应用程序userData
     */
    public void deleteApplicationUserData(final String pname,
                                          final PackageDataClearListener listener) {
        // Same pattern as deleteApplicationCacheFile, but aimed at clearApplicationUserData. It
        // reports through the same onDeleteCacheComplete callback.
        PackageManager packageManager = attachedContext.getPackageManager();
        try {
            @SuppressWarnings("rawtypes")
            Class[] argtypes = new Class[]{String.class,
                    IPackageDataObserver.class};
            Method deleteCacheMethod = packageManager.getClass().getMethod(
                    "clearApplicationUserData", argtypes);
            deleteCacheMethod.invoke(packageManager, pname,
                    new IPackageDataObserver.Stub() {
                        @Override
                        public void onRemoveCompleted(String packageName, boolean succeeded)
                                throws RemoteException {
                            if (listener != null) {
                                listener.onDeleteCacheComplete(packageName,
                                        succeeded, null);
                            }

                        }
                    });
        } catch (Exception e) {
            if (listener != null) {
                listener.onDeleteCacheComplete(pname, false, e.toString());
            }
            e.printStackTrace();
        }

    }

    /**
     * Shared by cache and user-data clearing. msg is null for an observer result and holds the
     * exception text when the reflective call fails.
     */
    public static interface PackageDataClearListener {
        public void onDeleteCacheComplete(String pname, boolean suc, String msg);
    }

    public PackageMoveLocation getPackageInstalledLocation(String pname) {
        // INTERNAL_MEMORY is also what an unknown package gets, because the not-found exception is
        // only printed.
        PackageMoveLocation location = PackageMoveLocation.INTERNAL_MEMORY;
        PackageManager pm = attachedContext.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pname, 0);

            // Only FLAG_EXTERNAL_STORAGE decides the external case.
            if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                location = PackageMoveLocation.EXTERNAL_MEDIA;
            } else {
                location = PackageMoveLocation.INTERNAL_MEMORY;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return location;
    }

    public boolean canMovePackageToExternal(String pname) {
        boolean canmove = false;
        // Returns false at once when no SD card is reported, without looking up the package.
        if (SdCardChecker.isSDCardAvaiable()) {
            PackageManager pm = attachedContext.getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(pname, 0);
                // installLocation is read by reflection. A missing field or an access error falls
                // into the catch blocks below and yields false.
                Field field = appInfo.getClass().getField("installLocation");
                int installLocation = field.getInt(appInfo);
                // AUTO, PREFER_EXTERNAL and UNSPECIFIED allow a move. INTERNAL_ONLY, or any other
                // value, does not.
                switch (installLocation) {
                    case PackageInfo.INSTALL_LOCATION_AUTO:
                    case PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL:
                    case PackageInfo.INSTALL_LOCATION_UNSPECIFIED:
                        canmove = true;
                        break;
                    default:
                        canmove = false;
                }
            } catch (NameNotFoundException e) {
                canmove = false;
                e.printStackTrace();
            } catch (SecurityException e) {
                canmove = false;
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                canmove = false;
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                canmove = false;
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                canmove = false;
                e.printStackTrace();
            }

        } else {
            canmove = false;
        }
        return canmove;
    }

    /**
     * Moves an Application to a new location
     *
     * @param pname  Package name of the application that needs to be moved
     * @param gotoLoc destination location to move the application to
     * @param listener to get move callback information
     */
    public void movePackage(final String pname, PackageMoveLocation gotoLoc,
                            final PageMoveListener listener) {
        PackageManager pm = attachedContext.getPackageManager();

        // Parameter types of the hidden movePackage(String, IPackageMoveObserver, int) method. The
        // lookup fails, and the catch block runs, if no public method with this exact signature
        // exists.
        Class<?>[] argtypes = new Class[]{String.class,
                IPackageMoveObserver.class, int.class};
        try {
            Method movePackageMethod = pm.getClass().getMethod("movePackage",
                    argtypes);

            // The two branches differ only in the final integer argument.
            switch (gotoLoc) {
                case INTERNAL_MEMORY:
                    // Call the method using the supplied arguments; 1 = move to internal storage
                    movePackageMethod.invoke(pm, pname,
                            new IPackageMoveObserver.Stub() {

                                public void packageMoved(String packageName,
                                                         int returnCode) throws RemoteException {
                                    if (listener != null) {
                                        // The location passed on is read again from the package's
                                        // flags after the move; returnCode is not forwarded.
                                        listener.onPackageMoved(packageName, getPackageInstalledLocation(packageName));
                                    }

                                }
                                // These bodies are empty; only packageMoved reaches the listener.
                                public void onCreated(int moveId, Bundle extras) {}
                                public void onStatusChanged(int moveId, int status, long estMillis) {}

                            }, 1);
                    break;
                case EXTERNAL_MEDIA:
                    // Call the method using the supplied arguments; 2 = move to external media
                    movePackageMethod.invoke(pm, pname,
                            new IPackageMoveObserver.Stub() {

                                public void packageMoved(String packageName,
                                                         int returnCode) throws RemoteException {
                                    if (listener != null) {
                                        listener.onPackageMoved(packageName, getPackageInstalledLocation(packageName));
                                    }

                                }
                                public void onCreated(int moveId, Bundle extras) {}
                                public void onStatusChanged(int moveId, int status, long estMillis) {}

                            }, 2);
                    break;

            }

        } catch (Exception e) {
            // On a reflection failure the listener receives the unchanged current location. A
            // failed move therefore shows up as a location that differs from gotoLoc.
            if (listener != null) {
                Logger.e("move package error " + e.toString());
                listener.onPackageMoved(pname, getPackageInstalledLocation(pname));
            }
            e.printStackTrace();
        }
    }

    public static interface PageMoveListener {
        public void onPackageMoved(String pname, PackageMoveLocation loc);
    }

    /**
     * Parses an APK file that does not have to be installed. It returns null when the archive
     * cannot be parsed.
     */
    public SkyAppInfo getAPKInfo(String archiveFilePath) {
        SkyAppInfo skyAppInfo = null;
        PackageManager pm = attachedContext.getPackageManager();
        PackageInfo pInfo = pm.getPackageArchiveInfo(archiveFilePath,
                PackageManager.GET_ACTIVITIES);
        if (pInfo != null) {
            skyAppInfo = new SkyAppInfo();
            ApplicationInfo appInfo = pInfo.applicationInfo;
            skyAppInfo.apkPath = archiveFilePath;
            // Points the source paths at the archive so the package manager can load the label
            // from the APK's own resources. If loading the label throws, appName stays null.
            appInfo.sourceDir = archiveFilePath;
            appInfo.publicSourceDir = archiveFilePath;
            SkyLogger.d("appinfo", "sourcedir=" + appInfo.sourceDir + " apppublicdir=" + appInfo.publicSourceDir);
            try {
                skyAppInfo.appName = attachedContext
                        .getPackageManager().getApplicationLabel(appInfo)
                        .toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            skyAppInfo.pname = appInfo.packageName;
            skyAppInfo.versionName = pInfo.versionName;
            skyAppInfo.versionCode = pInfo.versionCode;
        }
        return skyAppInfo;
    }

    // ###############install section
    private void installAppFromPath(String apkPath) {
        // Builds an APK view intent for the system installer with a file URI. It adds two extras:
        // this app's package name and a location hint taken from the APK's manifest.
        Uri packageUri = Uri.fromFile(new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(packageUri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("OBBETIA_HIDE_FLAG_PACKAGENAME", attachedContext.getPackageName());
        // Example: an APK declaring preferExternal (2) gets hint 2 when an SD card is present and
        // 0 otherwise; internalOnly (1) always gets 1. A parse failure returns 0 and follows the
        // AUTO path.
        int preferInstallLocation = getApkPreferInstallLocation(apkPath);
        // A value outside -1 to 2 matches no case, and the intent is sent without a location hint.
        switch (preferInstallLocation) {
            case INSTALL_LOCATION_UNSPECIFIED:
            case INSTALL_LOCATION_AUTO:
            case INSTALL_LOCATION_PREFER_EXTERNAL:
                if (SdCardChecker.isSDCardAvaiable()) {
                    intent.putExtra("APP_INSTALL_LOCATION", INSTALL_LOCATION_PREFER_EXTERNAL);
                } else {
                    intent.putExtra("APP_INSTALL_LOCATION", INSTALL_LOCATION_AUTO);
                }
                break;
            case INSTALL_LOCATION_INTERNAL_ONLY:
                intent.putExtra("APP_INSTALL_LOCATION", INSTALL_LOCATION_INTERNAL_ONLY);
                break;
        }
        _context.startActivity(intent);
    }

    /**
     * Runs pm install -r on a new thread and returns true immediately. An execCmd result of -1 is
     * passed on as the error code. An APK that cannot be parsed, or a package not found after
     * installing, is reported as -2.
     */
    private boolean installAppFromPathSlient(final String apkPath) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // This snapshot must be taken before the install command; taken afterwards, it
                // would already contain the new version, and an upgrade could not be recognised by
                // its higher versionCode.
                List<SkyAppInfo> appinfoList = getLocalAllApps();
                int result = SkySystemUtil.execCmd(
                        SkySystemUtil.LINUX_CMD.LINUX_CMD_PM_INSTALL,
                        " -r " + apkPath);
                // Any result other than -1 is treated as "command ran". Success is then confirmed
                // by looking for the package rather than by the command's result.
                if (result != -1) {
                    SkyAppInfo apkInfo = getAPKInfo(apkPath);
                    if (apkInfo == null) {
                        Logger.i("getApkInfo=null");
                        if (appInstallListener != null) {
                            appInstallListener.OnInstallFailed(apkPath, -2);
                        }
                        return;
                    }
                    boolean hasinstalled = isAppInstalled(appinfoList, apkInfo);
                    if (hasinstalled) {
                        if (appInstallListener != null) {
                            appInstallListener.OnInstallFinished(apkPath, apkInfo.pname);
                        }
                    } else {
                        Logger.i("App not Installed");
                        if (appInstallListener != null) {
                            appInstallListener.OnInstallFailed(apkPath, -2);
                        }
                    }
                } else {
                    Logger.i("Installed failed sucess=" + result);
                    if (appInstallListener != null) {
                        appInstallListener.OnInstallFailed(apkPath, result);
                    }
                }

            }
        });
        thread.start();
        return true;

    }

    /**
     * Both callbacks run on the silent-install thread, not on the thread that called installApp.
     */
    public static interface AppInstallListener {

        public void OnInstallFailed(String apkPath, int errorcode);

        public void OnInstallFinished(String apkPath, String packagename);

    }

    /**
     * Determine if the apk was installed: it is an upgrade of an app in localapps,
     * or its package is now present on the device.
     *
     * @param localapps apps installed before the install attempt
     * @param apkInfo info of the installed apk
     */

    private boolean isAppInstalled(List<SkyAppInfo> localapps, SkyAppInfo apkInfo) {
        // Works in two steps. First, if the package is in the pre-install snapshot, a snapshot
        // versionCode below the APK's counts as installed. Otherwise a fresh launcher list is
        // scanned, and any entry with that package name counts.
        boolean ret = false;
        for (SkyAppInfo appinfo : localapps) {
            if (apkInfo.pname.equals(appinfo.pname)) {
                if (appinfo.versionCode >= apkInfo.versionCode) {
                    ret = false;
                } else {
                    ret = true;
                }
                break;
            }
        }
        // Example: the snapshot holds version 5 and the APK is also 5. The first step gives false,
        // but the second finds the package present, so the result is true.
        if (!ret) {
            List<SkyAppInfo> appInfos = getLocalAllApps();
            for (SkyAppInfo appinfo : appInfos) {
                if (apkInfo.pname.equals(appinfo.pname)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;

    }

    /**
     * Determine if an installed app has the same package name and versionCode
     *
     * @param appinfo net app info with packagename and versionCode
     */
    public boolean isAppInstalledOrUpdated(SkyNetAppInfo appinfo) {
        // Looks only at the first launcher entry with the package name. Only an exact versionCode
        // match returns true; a lower or a higher local version gives false.
        boolean ret = false;
        List<SkyAppInfo> localList = getLocalAllApps();
        for (SkyAppInfo localInfo : localList) {
            if (appinfo.pname.equals(localInfo.pname)) {
                if (localInfo.versionCode == appinfo.versionCode) {
                    ret = true;
                }
                break;
            }
        }
        return ret;
    }

    public boolean isAppRunning(final String processName) {
        // Matches process names, not package names. An app that declares custom processes may run
        // under names that differ from its package.
        ActivityManager manager = (ActivityManager) _context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processlist = manager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processlist) {
            String name = process.processName;
            if (name.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    public Signature[] getSignInfobyPname(final String pname) {
        PackageInfo pinfo = null;
        Signature[] signs = null;
        try {
            // GET_SIGNATURES is needed for pinfo.signatures to be filled. An unknown package is
            // caught and gives null.
            pinfo = attachedContext.getPackageManager().getPackageInfo(pname,
                    PackageManager.GET_SIGNATURES);
            signs = pinfo.signatures;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return signs;
    }

    public Signature[] getSignInfobyApkname(final String apkPath) {
        // Delegates to getApkSignatureByFilePath, which returns null for an unparseable or
        // unsigned archive.
        SkyLogger.v("LWL", "apkpath == " + apkPath);
        return getApkSignatureByFilePath(apkPath);
    }

    /**
     * Compares the arrays as sets, so order and duplicates do not matter: [A,B] equals [B,A,A]. A
     * null on either side gives false, while two empty arrays are equal.
     */
    public boolean IsSignaturesSame(Signature[] s1, Signature[] s2) {
        if (s1 == null) {
            return false;
        }

        if (s2 == null) {
            return false;
        }
        HashSet<Signature> set1 = new HashSet<Signature>();
        for (Signature sig : s1) {
            set1.add(sig);
        }
        HashSet<Signature> set2 = new HashSet<Signature>();
        for (Signature sig : s2) {
            set2.add(sig);
        }
        if (set1.equals(set2)) {
            return true;
        }
        return false;
    }

    private Signature[] getApkSignatureByFilePath(String apkfilepath) {
        Signature[] signs = null;
        PackageManager pm = attachedContext.getPackageManager();
        // GET_SIGNATURES makes the archive parser fill the signatures. Null is returned both for
        // an unparseable file and for a file with no signatures.
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkfilepath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
        if (pkgInfo != null && pkgInfo.signatures != null) {
            signs = pkgInfo.signatures;
            return signs;
        } else {
            // get signature of apk file is null
            return null;
        }

    }

    public NetAppStatus getNetAppStatus(SkyNetAppInfo netApp) {
        NetAppStatus status = NetAppStatus.NOINSTALLED;
        // Presence is judged by getAppExist, so only packages with a launch intent count as
        // installed.
        boolean installed = getAppExist(netApp.pname);
        if (installed) {
            SkyAppInfo localapp = getAppInfo(netApp.pname);
            // A remote versionCode of 0 or less never marks an update. Example: local 3 and remote
            // 5 gives NEEEDUPDATED, local 5 and remote 5 gives INSTALLED, and remote 0 gives
            // INSTALLED.
            if (netApp.versionCode > 0 && localapp.versionCode < netApp.versionCode) {
                status = NetAppStatus.NEEEDUPDATED;
            } else {
                status = NetAppStatus.INSTALLED;
            }
        } else {
            status = NetAppStatus.NOINSTALLED;
        }
        return status;
    }

    /**
     * Reads the APK's manifest installLocation through the hidden PackageParser, by reflection.
     * Any reflection failure is printed and leaves 0, which installAppFromPath treats like
     * INSTALL_LOCATION_AUTO.
     */
    public int getApkPreferInstallLocation(String apkPath) {
        int ret = 0;
        int apiLevel = AndroidVersion.getSDKVersionNumber();
        // From API 21 the parser has a no-argument constructor and parsePackageLite(File, int).
        if (apiLevel >= 21) {
            try {
                Class<?> clazz = Class.forName("android.content.pm.PackageParser");
                Constructor constructor = clazz.getConstructor(new Class[]{});
                PackageParser packageParser = (PackageParser) constructor.newInstance();
                Method parsePackageLite = clazz.getDeclaredMethod("parsePackageLite", new Class[]{File.class, int.class});
                PackageParser.PackageLite pkg = (PackageParser.PackageLite) parsePackageLite.invoke(packageParser, new Object[]{new File(apkPath), 0});
                if (pkg != null) {
                    ret = pkg.installLocation;
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            // Below API 21 the parser is built with the archive path, and parsePackageLite takes
            // that path as a String.
            try {
                Class<?> clazz = Class.forName("android.content.pm.PackageParser");
                Constructor constructor = clazz.getConstructor(new Class[]{String.class});
                PackageParser packageParser = (PackageParser) constructor.newInstance(apkPath);
                Method parsePackageLite = clazz.getDeclaredMethod("parsePackageLite", new Class[]{String.class, int.class});
                PackageParser.PackageLite pkg = (PackageParser.PackageLite) parsePackageLite.invoke(packageParser, new Object[]{apkPath, 0});
                if (pkg != null) {
                    ret = pkg.installLocation;
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
