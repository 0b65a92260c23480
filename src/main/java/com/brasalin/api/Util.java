/*
 * Static helpers for a landscape app that lays out a 1920x1080 design on the real screen, builds
 * ROM, save, cover and update file paths, and stores purchase and cover state in
 * SharedPreferences. initDisplay must run before the scaling helpers, because it sets the shared
 * scale and centring offsets once per process; until then scale stays 1.0 and both offsets stay 0.
 * Other helpers run shell commands, format durations and sizes, list mounted storage through
 * reflection, launch package installs and decide whether an input device counts as a gamepad.
 */
package com.brasalin.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.support.v4.content.FileProvider;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.gallero.util.XuResUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Util {
    private static final String TAG = "Util";

    /**
     * Reference layout size in pixels; initDisplay divides the real landscape resolution by these
     * to get the scale factor.
     */
    private static final float DESIGN_WIDTH = 1920f;
    private static final float DESIGN_HEIGHT = 1080f;
    /**
     * Uniform factor shared by every scale helper, so proportions of the design are kept and the
     * unused axis is filled by offsetX or offsetY instead.
     */
    private static float scale = 1.0f;
    private static int offsetX;
    private static int offsetY;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Guards initDisplay so the metrics and offsets are computed only once; nothing resets it, so
     * a later change in display size is not picked up.
     */
    private static boolean screenInitialized = false;
    /**
     * One reused Toast instance, so a new message replaces the text of the current one instead of
     * queueing behind it.
     */
    private static Toast toast;

    /**
     * Public mutable fixed paths, readable and assignable by any caller.
     */
    public static String gbaApkPath="/mnt/sdcard/gba.apk";
    public static String snesApkPath="/mnt/sdcard/snes.apk";
    public static String megaDriveApkPath="/mnt/sdcard/md.apk";
    public static String nesApkPath="/mnt/sdcard/nes.apk";
    public static String initFilePath="/mnt/sdcard/0.init";

    /**
     * Public mutable value that starts at -1.
     */
    public static int gameId=-1;

    /**
     * Reads the real display size, including system decorations, and turns it into one scale
     * factor plus an offset that centres the 1920x1080 design on the longer leftover axis.
     */
    public static void initDisplay(Context context) {
        if (screenInitialized) { return; }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // Swaps the two sizes so width is always the longer side, which keeps the result the same
        // whether the call comes in portrait or landscape.
        if (widthPixels < heightPixels) {
            int tmp = widthPixels;
            widthPixels = heightPixels;
            heightPixels = tmp;
        }
        screenWidth = widthPixels;
        screenHeight = heightPixels;
        float scaleX = widthPixels / DESIGN_WIDTH;
        float scaleY = heightPixels / DESIGN_HEIGHT;
        // Takes the smaller of the two ratios so the whole design fits. For 2560x1080, scaleX is
        // about 1.333 and scaleY is 1.0, so scale is 1.0.
        scale = (scaleX > scaleY) ? scaleY : scaleX;
        // Only the axis with spare room gets an offset of half its leftover design length. In the
        // 2560x1080 case, offsetX = (1.333 - 1.0) * 1920 / 2 = 320. For 1920x1200, offsetY =
        // (1.111 - 1.0) * 1080 / 2 = 60. With equal ratios, as at 1280x720, neither branch runs
        // and both offsets stay 0.
        if (scale == scaleX && scale != scaleY) {
            offsetY = (int) ((scaleY - scale) * DESIGN_HEIGHT / 2);
        }
        else if (scale == scaleY && scale != scaleX) {
            offsetX = (int) ((scaleX - scale) * DESIGN_WIDTH / 2);
        }
        screenInitialized = true;
    }

    /**
     * Looks up a dimen resource by its string name and multiplies its pixel size by scale without
     * adding an offset, so it suits sizes rather than positions.
     */
    public static int getScaledDimenX(Context context, String key) {
        return (int) (context.getResources().getDimensionPixelSize(XuResUtil.getDimenId(context, key)) * scale);
    }

    /**
     * Truncates toward zero after scaling. With scale 0.6667, 140 becomes 93.
     */
    public static int scaleValue(int value) {
        return (int) (value * scale);
    }

    /**
     * Reads the purchase flag, which defaults to false when it was never written. Both the
     * preferences file name and the key end with API.f, so setUserBought must use the same suffix.
     */
    public static boolean isUserBought(Context c){
        SharedPreferences sp=c.getSharedPreferences("user_state"+ API.f,Context.MODE_PRIVATE);
        return sp.getBoolean("user_buy"+API.f,false);
    }

    public static void setUserBought(Context c, boolean isBought){
        SharedPreferences sp=c.getSharedPreferences("user_state"+ API.f,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("user_buy"+API.f,isBought);
        editor.commit();
    }

    /**
     * Same as getScaledDimenX but adds offsetX, for horizontal positions inside the centred design
     * area.
     */
    public static int getScaledDimenOffsetX(Context context, String key) {
        return (int) (context.getResources().getDimensionPixelSize(XuResUtil.getDimenId(context, key)) * scale) + offsetX;
    }

    public static int scaleWithOffsetX(int value) {
        return (int) (value * scale) + offsetX;
    }

    public static int getScaledDimenOffsetY(Context context, String key) {
        return (int) (context.getResources().getDimensionPixelSize(XuResUtil.getDimenId(context, key)) * scale) + offsetY;
    }

    public static int scaleWithOffsetY(int value) {
        return (int) (value * scale) + offsetY;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Creates the Toast with the application context so the cached instance holds no Activity.
     * Like any Toast, it needs a thread with a Looper.
     */
    public static void showToast(Context ctx, String message) {
        if (toast == null) {
            toast = Toast.makeText(ctx.getApplicationContext(), message, Toast.LENGTH_SHORT);
        }
        else {
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * Builds "<app external files>/roms/<gid><extension of romPath>". For gid 12 and "x/y.zip"
     * this gives ".../roms/12.zip". The directory is not created here.
     */
    public static String getRomFilePath(Context context, int gid, String romPath) {
        String filePath = context.getExternalFilesDir(null).getAbsolutePath() +
                          File.separator + "roms" + File.separator;
        // A romPath with no dot gives lastIndexOf -1, and substring then throws
        // StringIndexOutOfBoundsException.
        return filePath + gid + romPath.substring(romPath.lastIndexOf("."));
    }

    /**
     * Runs the command without a shell and blocks until it exits. The result is the exit code, or
     * -1 when exec fails or the wait is interrupted.
     */
    public static int execCommand(String[] command) {
        int result = -1;
        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(command);
            result = process.waitFor();
            Log.i(TAG,"---------------result"+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counts the shell as usable only when "ls -l" exits with status 0.
     */
    public static boolean isShellAvailable() {
        return execCommand(new String[] {"ls","-l"}) == 0;
    }

    /**
     * Starts "su" with the argument "arcade" and feeds commands through its standard input. The
     * result is true only when that process exits with 0. Any exception gives false, and the
     * finally block always destroys the process.
     */
    public static boolean hasRootAccess() {
        Process process = null;
        DataOutputStream dos = null;
        int result = -1;
        try {
            // to check su available
            String[] command = new String[] {"su", "arcade"};
            process = Runtime.getRuntime().exec(command);
            dos = new DataOutputStream(process.getOutputStream());

            // to check system partition read-write permission from root
            dos.writeBytes("mount -o remount rw, /system\n");
            dos.flush();
            dos.writeBytes("touch /data/123.txt\n");
            dos.flush();
            dos.writeBytes("exit\n");
            dos.flush();

            // The written "exit" line lets the su shell end, which is what allows waitFor to
            // return.
            process.waitFor();
            dos.close();
            result = process.exitValue();
        } catch(Exception e) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
        return result == 0;
    }

    /**
     * Maps a ROM to "<external storage>/arcade/rom/<id><ext>" and creates that directory as a side
     * effect.
     */
    public static String getArcadeRomPath(int romId, String romPath) {
        String extName = romPath.substring(romPath.lastIndexOf("."));
        String dirPath = Environment.getExternalStorageDirectory().getPath() +
                         File.separator + "arcade" +
                         File.separator + "rom"   +
                         File.separator;
        File directory = new File(dirPath);
        if (!directory.exists()) { directory.mkdirs(); }

        // Only the pair of id 3 and ".fba" is remapped to id 0, so the result is ".../rom/0.fba".
        // Id 3 with any other extension keeps 3.
        if (romId == 3 && extName.equals(".fba")) { romId = 0; }
        return dirPath + romId + extName;
    }

    /**
     * Returns the per-id save folder "<external>/arcade/save/<rid>/" and creates it if missing,
     * unlike getSaveDirectory, which only builds the parent path.
     */
    public static String getSaveDir(int rid){
        String dirPath=Environment.getExternalStorageDirectory().getPath() +
                File.separator + "arcade" +
                File.separator + "save"   +
                File.separator +rid+
                File.separator;
        File directory = new File(dirPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return dirPath;
    }

    /**
     * Four listed base names get ".fba" under /system/rom; every other name gets ".zip".
     */
    public static String getSystemRomPath(String basename) {
        String filePath = "/system/rom/" + basename;
        if ("kof97".equals(basename)   ||
            "mslug3".equals(basename)  ||
            "samsho2".equals(basename) ||
            "sengoku3".equals(basename))
            return filePath + ".fba";
        return filePath + ".zip";
    }

    /**
     * Id 3 is written as file 0. Ids below 10 other than 2, and ids 52 and 55, get ".fba". So 3
     * gives "0.fba", 2 gives "2.zip", 7 gives "7.fba" and 12 gives "12.zip".
     */
    public static String getSystemRomFile(int gameId) {
        String filePath = "/system/rom/" + (gameId == 3 ? 0 : gameId);
        if ((gameId != 2 && gameId < 10) ||
            gameId == 52 || gameId == 55) {
            return filePath + ".fba";
        }
        return filePath + ".zip";
    }

    public static String getSystemInitPath(int gameId) {
        return "/system/rom/" + gameId + ".init";
    }

    /**
     * Builds the same string as getDefaultSaveDirectory and creates no directory.
     */
    public static String getSaveDirectory() {
        return Environment.getExternalStorageDirectory().getPath() +
               File.separator + "arcade" +
               File.separator + "save"   +
               File.separator;
    }

    public static String getDefaultSaveDirectory(){
        return Environment.getExternalStorageDirectory().getPath() +
                File.separator + "arcade" +
                File.separator + "save"   +
                File.separator;
    }

    /**
     * Gives "<external>/arcade/update/<versionName>.apk" and creates the update directory first.
     */
    public static String getUpdateApkPath(String versionName) {
        String dirpath = Environment.getExternalStorageDirectory().getPath() +
                       File.separator + "arcade" +
                       File.separator + "update" +
                       File.separator;
        File directory = new File(dirpath);
        if (!directory.exists()) { directory.mkdirs(); }
        return dirpath + versionName + ".apk";
    }

    /**
     * Returns -1 when the package manager cannot find this app's own package.
     */
    public static int getVersionCode(Context ctx) {
        int ver = -1;
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
            ver = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Returns an empty string when this app's own package is not found.
     */
    public static String getVersionName(Context ctx) {
        String ver = "";
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
            ver = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Deletes depth-first, because File.delete only removes an empty directory.
     */
    public static void deleteRecursively(File path) {
        if (!path.exists())
            return;
        if (path.isDirectory()) {
            String[] files = path.list();
            // list() returns null on an I/O error. In that case the method returns without
            // deleting the directory or any of its children.
            if (files == null) return;
            for (int i = 0; i < files.length; ++i)
                deleteRecursively(new File(path, files[i]));
        }
        path.delete();
    }

    public static String getCoverDir(Context context) {
        String filePath = context.getExternalFilesDir(null).getAbsolutePath() +
                       File.separator + "cover" + File.separator;
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return filePath;
    }

    /**
     * Stores a cover path under key "Path<index>" in the "cover" preferences. The count under
     * "Count" is kept separately and is not updated here, so callers must call setCoverCount
     * themselves.
     */
    public static void setCoverPath(Context context, int index, String path) {
        SharedPreferences prefs = context.getSharedPreferences("cover", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Path" + index, path);
        editor.commit();
    }
    /**
     * Returns "" when no path was stored for this index.
     */
    public static String getCoverPath(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences("cover", Context.MODE_PRIVATE);
        return prefs.getString("Path" + index, "");
    }

    public static void setCoverCount(Context context, int count) {
        SharedPreferences prefs = context.getSharedPreferences("cover", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Count", count);
        editor.commit();
    }
    /**
     * Returns 0 when no count has been stored.
     */
    public static int getCoverCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("cover", Context.MODE_PRIVATE);
        return prefs.getInt("Count", 0);
    }

    /**
     * Builds the text "title/description". The title gets an absolute text size of scaleValue(140)
     * pixels. The slash and description are white. For "KOF" and "Arcade", the text has 10
     * characters, the size span covers 0 to 3 and the white span covers 3 to 10.
     */
    public static SpannableStringBuilder buildTitleSpannable(String romTitle, String romDescription) {
        String title = romTitle + "/" + romDescription;
        SpannableStringBuilder spannableString = new SpannableStringBuilder(title);
        ForegroundColorSpan titleSpan1 = new ForegroundColorSpan(0xFF2979FF);
        ForegroundColorSpan titleSpan2 = new ForegroundColorSpan(Color.WHITE);
        spannableString.setSpan(new AbsoluteSizeSpan(Util.scaleValue(140)),
                                0, romTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(titleSpan2,
                                romTitle.length(), romTitle.length() + 1 + romDescription.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise it reports
     * that network's availability.
     */
    public static boolean isNetworkAvailable(Context context) {
        if(context != null) {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                           .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
            if(netInfo != null) {
                return netInfo.isAvailable();
            }
        }
        return false;
    }

    public static boolean installPackage(Context context, String file) {
        File apkFile = new File(file);
        Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE_HIDE");//hide package install ui
        intent.setPackage("com.android.packageinstaller");
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startService(intent);
        return true;
    }

    /**
     * Null or empty names give false without querying the package manager.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            // GET_UNINSTALLED_PACKAGES lets a package that was uninstalled with its data kept
            // still count as found.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    public static boolean openApkInstaller(Context context, String file) {
        File apkFile = new File(file);
        Intent install = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0
            // setFlags replaces every flag, so this branch carries only the read grant, while the
            // older branch carries only FLAG_ACTIVITY_NEW_TASK.
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), apkFile);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        else {
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(install);
        return true;
    }

    /**
     * Formats milliseconds as HH:MM:SS. The output has no day or millisecond field, and hours can
     * grow past two digits. A null argument fails on unboxing.
     */
    public static String formatDuration(Long duration){
        Integer msSecond = 1 * 1000;
        Integer msMinute = msSecond * 60;
        Integer msHour = msMinute * 60;
        Integer msDay = msHour * 24;

        // Peels off days, hours, minutes and seconds in turn. For 3,725,000 ms this gives 0 days,
        // 1 hour, 2 minutes and 5 seconds, which formats as "01:02:05".
        Long day = duration / msDay;
        Long hour = (duration - day*msDay) / msHour;
        Long minute = (duration - day * msDay - hour * msHour) / msMinute;
        Long second = (duration - day * msDay - hour * msHour -minute * msMinute) / msSecond;
        Long millisecond = duration - day * msDay - hour * msHour - minute * msMinute - second * msSecond;
        // Folds whole days back into hours. 90,000,000 ms is 1 day and 1 hour, so it prints
        // "25:00:00".
        hour += day * 24;

        StringBuffer buffer = new StringBuffer();
        // Each field is zero-padded to two digits, and zero or negative values print as "00".
        if (hour >= 10) {
            buffer.append(hour+":");
        }else if( hour > 0 && hour < 10) {
            buffer.append("0" + hour + ":");
        }else if( hour <= 0 ) {
            buffer.append("00" + ":");
        }

        if (minute >= 10) {
            buffer.append(minute+":");
        }else if(minute > 0 && minute < 10) {
            buffer.append("0" + minute + ":");
        }else if(minute <= 0){
            buffer.append("00" + ":");
        }

        if (second >= 10) {
            buffer.append(second);
        }else if(second > 0 && second < 10) {
            buffer.append("0" + second );
        }else if(second <= 0){
            buffer.append("00");
        }
        return buffer.toString();
    }

    /**
     * Collects candidate storage roots, with the primary external storage first when mounted and
     * then every volume from the hidden getVolumePaths method. It keeps each path once, and only
     * if it exists and getVolumeState reports "mounted".
     */
    public static ArrayList<String> getStoragePaths(Context context){
        ArrayList<String> list = new ArrayList<>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            if (Environment.getExternalStorageState().endsWith(Environment.MEDIA_MOUNTED)) {
                list.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            // getVolumePaths and getVolumeState are not public API, so they are reached through
            // reflection. Any failure there ends in the catch blocks.
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            getVolumePaths.setAccessible(true);
            String[] paths = (String[]) getVolumePaths.invoke(sm);
            for (int i = 0; i < paths.length; i++) {// path of sdcard & usb
                list.add(paths[i]);
            }

            ArrayList<String> rc = new ArrayList<>();
            // rc.contains drops the repeat that appears when the primary storage is listed both
            // directly and among the volume paths.
            for(String path : list){
                if(!rc.contains(path)){
                    File storage = new File(path);
                    if(storage.exists() && "mounted".equals(sm.getClass().getMethod("getVolumeState", String.class).invoke(sm, path))){
                        rc.add(path);
                    }
                }
            }
            return rc;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception returns null, not an empty list, so callers must check for null.
        return null;
    }

    // 获取总的存储空间
    public static long getTotalSpace(String path) {
        // StatFs reports the filesystem holding the path. Before API 18 only the int-returning
        // block methods exist, and after that the long versions are used. In both branches,
        // multiplying in long keeps large volumes from overflowing.
        StatFs fs = new StatFs(path);
        long size = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long count = fs.getBlockCount();
            long blockSize = fs.getBlockSize();
            size = count * blockSize;
        } else {
            long count = fs.getBlockCountLong();
            long blockSize = fs.getBlockSizeLong();
            size = count * blockSize;
        }
        return size;
    }

    // 获取可用的存储空间
    public static long getAvailableSpace(String path) {
        // Counts only blocks available to the app, and the result is in bytes.
        StatFs fs = new StatFs(path);
        long size = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long count = fs.getAvailableBlocks();
            long blockSize = fs.getBlockSize();
           size = count * blockSize;
        } else {
            long count = fs.getAvailableBlocksLong();
            long blockSize = fs.getBlockSizeLong();
           size = count * blockSize;
        }
        return size;
    }

    public static final String formatFileSize(Context context, long size) {
        return android.text.format.Formatter.formatFileSize(context, size);
    }

    /**
     * A device whose name contains "qanba", ignoring case, is accepted at once. The named joystick
     * device on Xiaomi hardware is rejected. Any other device must report joystick, gamepad and
     * keyboard sources together, be non-virtual, have both hat axes, and have X and Y axes ranging
     * exactly from -1 to 1.
     */
    public static boolean isGamepad(InputDevice dev) {
        if(dev.getName().toLowerCase().indexOf("qanba")!=-1){
            return true;
        }
        else if(dev.getName().equals("eventserver-Joystick") &&
                Build.MANUFACTURER.equals("Xiaomi"))
            return false;
        // The source mask is compared for equality, so all three source bits must be set. A device
        // with only some of them is rejected.
        if ((InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD)
                == (dev.getSources() & (InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD))) {
            if (dev.isVirtual()) return false;
            if(dev.getMotionRange(MotionEvent.AXIS_HAT_X) == null) return false;
            if(dev.getMotionRange(MotionEvent.AXIS_HAT_Y) == null) return false;
            boolean hasAxisX=false;
            boolean hasAxisY=false;
            // Only X and Y ranges bounded exactly by -1 and 1 count, so a device whose analog
            // ranges have other bounds fails the last two checks.
            for(InputDevice.MotionRange r : dev.getMotionRanges()){
                if(r.getAxis()==MotionEvent.AXIS_X&&r.getMax()==1&&r.getMin()==-1)
                    hasAxisX=true;
                else if(r.getAxis()==MotionEvent.AXIS_Y&&r.getMax()==1&&r.getMin()==-1)
                    hasAxisY=true;
            }
            if(!hasAxisX) return false;
            if(!hasAxisY) return false;
            return true;
        }
        return false;
    }

    /**
     * Maps a player number to an ARGB colour. The values -1, 0 and 1 all give opaque white.
     * Numbers 2 to 5 each get their own colour, and any other value falls to the default.
     */
    public static int getPlayerColor(int num) {
        int color = 0;
        switch (num) {
            case -1:
            case 0:
                return 0xFFFFFFFF;
            case 1:
                color = 0xFFFFFFFF;
                break;
            case 2:
                color = 0xFF0CC66C;
                break;
            case 3:
                color = 0xFF168DFF;
                break;
            case 4:
                color = 0xFFEA60FF;
                break;
            case 5:
                color = 0xFFFFBA00;
                break;
            default:
                color = 0xFFFF2630;
        }
        return color;
    }
}
