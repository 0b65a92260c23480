/*
 * Collects stateless Android helpers used across the app: screen measurement and dip/pixel
 * conversion, rounded-rectangle drawables, big-endian int/byte packing, MD5, SHA-1 and CRC32
 * digests, manifest meta-data reads, storage locations for rom, update and video files, and
 * version and signature checks on APK archives. Color and string names are turned into resource
 * ids through XuResUtil, and XuDebug writes the log output. Each get...Dir method picks where a
 * file of a given size should be written and tries external storage first. Each matching find...
 * method looks for an existing file in internal storage first and external storage second. The
 * version-code and signature readers for archives return a value only when the archive declares
 * this app's package name.
 */
package com.gallero.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class Util{
    /**
     * Looks up FLAG_NEEDS_MENU_KEY by reflection so the code still runs where the platform lacks
     * that constant; getInt(null) reads it as a static field. A missing field is ignored silently
     * and an access failure is only logged; in both cases the window flags stay unchanged.
     */
    public static void addMenuKeyFlag(Activity act){
        try {
            act.getWindow().addFlags(WindowManager.LayoutParams.class.getField(
                            "FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
            // Field not available on this platform, nothing to add
        } catch (IllegalAccessException e) {
            XuDebug.logInfo("MainActivity",
                            "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()");
        }
    }

    /**
     * Decides whether a system bar takes screen height by comparing the display's full height with
     * the height left to the app. For example, a real height of 1920 and a window height of 1794
     * give true, and equal heights give false. Before API 17 getRealMetrics is unavailable, so the
     * method does not measure and answers true.
     */
    @SuppressLint("NewApi")
    public static boolean hasNavigationBar(Context context)
    {
        DisplayMetrics realH = new DisplayMetrics();
        DisplayMetrics windowH = new DisplayMetrics();
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(android.os.Build.VERSION.SDK_INT > 16){
            display.getRealMetrics(realH);
            display.getMetrics(windowH);
            XuDebug.logInfo("Util", "realH: "+realH+" windowH: "+windowH);
            return !(windowH.heightPixels == realH.heightPixels);
        }else{
            return true;
        }
    }

    /**
     * Returns the default display's metrics as getMetrics reports them, which is the area the app
     * may draw in and can be smaller than the physical screen, the difference hasNavigationBar
     * relies on.
     */
    public static DisplayMetrics getScreenMetrics(Context context){
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics;
    }
    
    /**
     * Scales by densityDpi over the 160 dpi baseline and rounds to the nearest pixel, the same
     * formula createRoundRectDrawable applies inline. For example, 10 dip at 480 dpi gives 10 * 3
     * = 30 px, and 5 dip at 213 dpi gives 6.66, rounded to 7.
     */
    public static int dipToPx(Context context, int dip){
        DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
        int dpi = dm.densityDpi;        
        return Math.round((float)dip * (dpi /160f) );
    }

    /**
     * Converts the other way using the float density factor instead of densityDpi and rounds to
     * the nearest whole dp. With density 3.0, 45 px gives 15 and 44 px gives 14.67, which also
     * rounds to 15, so a round trip through dipToPx does not return every pixel count exactly.
     */
    public static int pxToDp(Context context, float px){
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	return Math.round(px / dm.density);
    }
    
    /**
     * Builds a filled rounded rectangle whose radius and border width are given in dip and scaled
     * by densityDpi / 160 before use. Colors are passed as resource names and resolved through
     * XuResUtil.getColorId, so an unknown name gives id 0 and getColor throws
     * Resources.NotFoundException. For example, roundRadius 8 and borderWidth 1 at 320 dpi give a
     * 16 px radius and a 2 px stroke.
     */
    public static GradientDrawable createRoundRectDrawable(Context context, int roundRadius, int borderWidth, String backgroundColor, String borderColor){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int dpi = dm.densityDpi;
        int strokeColor = 0;

        // A border width of 0 means no stroke, and then borderColor is never resolved, so it need
        // not name an existing color.
        if(borderWidth != 0){
            strokeColor = context.getResources().getColor(XuResUtil.getColorId(context, borderColor));
        }

        int bgColor = context.getResources().getColor(XuResUtil.getColorId(context, backgroundColor));
        
        GradientDrawable rectShapeDrawable = new GradientDrawable();
        rectShapeDrawable.setColor(bgColor);
        rectShapeDrawable.setCornerRadius(Math.round((float)roundRadius * (dpi /160f)));
        if(borderWidth != 0){
            rectShapeDrawable.setStroke(Math.round((float)borderWidth * (dpi /160f)), strokeColor); 
        }
        
        return rectShapeDrawable;
    }

    /**
     * Builds the same shape as createRoundRectDrawable, but roundRadius and borderWidth are raw
     * pixels applied without scaling. A borderWidth of 0 again skips both the stroke and the
     * borderColor lookup.
     */
    public static GradientDrawable createRoundRectDrawablePx(Context context, int roundRadius, int borderWidth, String backgroundColor, String borderColor){
        int strokeColor = 0;
        if(borderWidth != 0){
            strokeColor = context.getResources().getColor(XuResUtil.getColorId(context, borderColor));
        }

        int bgColor = context.getResources().getColor(XuResUtil.getColorId(context, backgroundColor));

        GradientDrawable rectShapeDrawable = new GradientDrawable();
        rectShapeDrawable.setColor(bgColor);
        rectShapeDrawable.setCornerRadius(roundRadius);
        if(borderWidth != 0){
            rectShapeDrawable.setStroke(borderWidth, strokeColor);
        }

        return rectShapeDrawable;
    }
    
    /**
     * Packs the int big-endian, most significant byte first: 0x01020304 becomes {1, 2, 3, 4} and
     * -1 becomes four 0xff bytes. bytesToInt and bytesToIntAt read this layout back.
     */
    public static byte[] intToBytes(int origin) {
        byte[] result = new byte[4];
        result[0] = (byte)((origin >> 24) & 0xff);
        result[1] = (byte)((origin >> 16) & 0xff);
        result[2] = (byte)((origin >> 8) & 0xff);
        result[3] = (byte)(origin & 0xff);

        return result;
    }

    /**
     * Rebuilds a big-endian int from bytes[0] to bytes[3]; the array must hold at least four
     * bytes, and later bytes are ignored. Masking with 0xff stops a negative byte from
     * sign-extending, so 0x80 adds 128 rather than -128. Each byte lands in its own eight-bit
     * slot, so the additions never carry. For example, {0, 0, 1, 0x80} gives 256 + 128 = 384.
     */
    public static int bytesToInt(byte [] bytes){
        int result = 0;
        for(int i = 0; i < 4; ++i){
            result = result + ((bytes[i] & 0xff) << ((3 - i) * 8));
        }
        return result;
    }

    /**
     * Reads the same big-endian layout from the four bytes starting at startAt, with count giving
     * each byte's position inside that window. startAt + 4 must not exceed the array length. For
     * example, {9, 0, 0, 1, 2} with startAt 1 gives 0x00000102 = 258.
     */
    public static int bytesToIntAt(byte[] bytes, int startAt){
        int result = 0;
        int count = 0;
        for(int i = startAt; i < startAt + 4; ++i){
            result = result + ((bytes[i] & 0xff) << ((3 - count) * 8));
            ++count;
        }

        return result;
    }

    /**
     * Hashes the UTF-8 bytes of src with MD5 and returns the 16-byte digest as 32 lowercase hex
     * characters. If the MD5 algorithm or the UTF-8 charset cannot be obtained, src itself is
     * returned instead.
     */
    public static String md5(String src) {
        StringBuilder sb = new StringBuilder();
        byte[] digest;
        MessageDigest md;

        try {
            md = MessageDigest.getInstance("MD5");
            byte[] packet = src.getBytes("UTF-8");
            digest = md.digest(packet);
        } catch (NoSuchAlgorithmException e) {
            return src;
        } catch (UnsupportedEncodingException e) {
            return src;
        }

        for(int d : digest) {
            // The loop variable is an int widened from a signed byte, so masking maps it back to
            // 0..255; without it, 0xf0 would be -16 and print as fffffff0.
            int b = d & 0x000000FF;

            // Pads single-digit values so that each byte yields exactly two characters; for
            // example, 0x0a becomes 0a rather than a.
            if(b < 0x10) sb.append("0");
            sb.append(Integer.toHexString(b));
        }

        return sb.toString();
    }

    /**
     * Reads the XU_PRODUCT_ID meta-data entry from this app's manifest and falls back to the fixed
     * default string when the key is absent. A failed package lookup keeps the initial default. So
     * does a missing meta-data bundle, whose null metaData is caught as NullPointerException. Only
     * a null ApplicationInfo yields null. isApkSameChannel compares archives against this value.
     */
    @SuppressLint("NewApi")
    public static String getProductId(Context pContext){
        String productId = "MDAwMDAwMDM=";
        try{
             ApplicationInfo ai= pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
             if(ai == null){
                 productId = null;
             }else{
                 productId = ai.metaData.getString("XU_PRODUCT_ID", "MDAwMDAwMDM=");
             }
        }catch (PackageManager.NameNotFoundException e){
             //do nothing
        }catch(NullPointerException e){
                // no thing
        }
        return productId;
    }

    /**
     * Follows the getProductId pattern for the XU_CHANNEL entry with Common as the default. A
     * failed package lookup explicitly resets the result to Common, and a missing meta-data bundle
     * keeps the initial Common.
     */
    public static String getChannel(Context pContext){
        String channel = "Common";
        try{
             ApplicationInfo ai= pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
             if(ai == null){
                 channel = null;
             }else{
                 channel = ai.metaData.getString("XU_CHANNEL", "Common");
             }
        }catch (PackageManager.NameNotFoundException e){
             channel = "Common";
        }catch(NullPointerException e){
             //do nothing
        }
        return channel;
    }

    /**
     * Does the same lookup for XU_DEV_TYPE and returns tv when the key, the meta-data bundle or
     * the package is missing. It returns null only for a null ApplicationInfo.
     */
    public static String getDevType(Context pContext){
        String devType = "tv";
        try{
             ApplicationInfo ai= pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
             if(ai == null){
                 devType = null;
             }else{
                 devType = ai.metaData.getString("XU_DEV_TYPE", "tv");
             }
        }catch (PackageManager.NameNotFoundException e){
            //do nothing
        }catch(NullPointerException e){
            //do nothing
        }
        return devType;
    }

    /**
     * Decodes an image from the app's assets into a BitmapDrawable, and try-with-resources closes
     * the asset stream after decoding. A missing asset (IOException) or a bitmap too large for
     * memory (OutOfMemoryError) is printed and reported as null, so callers must handle a null
     * drawable.
     */
    public static BitmapDrawable loadAssetBitmap(
            Context context,
            String pathToResource)
    {
        Resources res = context.getResources();
        AssetManager am = res.getAssets();
        try (InputStream fin = am.open(pathToResource))
        {
            return new BitmapDrawable(fin);
        }
        catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true only when there is an active network and it reports itself available; a null
     * context or no active network both give false.
     */
    public static boolean isNetworkAvailable(Context context){
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }

        return false;
    }

    /**
     * Copies an asset to an absolute file path, creating missing parent directories first because
     * FileOutputStream does not create them. An existing target file is overwritten. Data moves in
     * 1 KB chunks until read returns -1. True is returned only after the whole asset has been
     * written and flushed; a missing asset or any write failure gives false.
     */
    public static boolean copyAssetToFile(Context context, String assetFile, String targetFile){
        File targetFileObj = new File(targetFile);
        File targetFileParent = targetFileObj.getParentFile();
        if(!targetFileParent.exists()){
            targetFileParent.mkdirs();
        }


        try (OutputStream outputStream = new FileOutputStream(targetFile);
             InputStream inputStream=context.getAssets().open(assetFile)) {
            byte buf[]=new byte[1024];
            int len;
            while((len = inputStream.read(buf)) > 0)
            {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    //HONEYCOMB support vibrate
    public static void vibrate(Context context, int time){
        // Vibrator.hasVibrator exists only from API 11, so older devices skip vibration entirely.
        // time is the duration in milliseconds, and devices without a vibrator are ignored.
        if(android.os.Build.VERSION.SDK_INT > 10){
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if(v != null && v.hasVibrator()){
                v.vibrate(time);
            }
        }
    }

    /**
     * Reads the boolean XU_USE_LOCAL_CONFIG meta-data entry. A missing key, a missing meta-data
     * bundle, a null ApplicationInfo or a failed package lookup all leave the answer false.
     */
    public static boolean useLocalConfig(Context context){
        boolean flag = false;
        try{
            ApplicationInfo ai= context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(ai == null){
                //do nothing
            }else{
                flag = ai.metaData.getBoolean("XU_USE_LOCAL_CONFIG", false);
            }
        }catch (PackageManager.NameNotFoundException e){
            //do nothing
        }catch(NullPointerException e){
            //do nothing

        }
        return flag;
    }

    /**
     * Computes the CRC32 of the whole file: CheckedInputStream updates its checksum with every
     * byte read, and the value is copied after each 1 KB chunk. When read returns -1, the value
     * therefore holds the checksum of the full content. An empty file yields 0, and so does a file
     * that cannot be opened or read, since both exceptions are only printed.
     */
    public static long getFileCrc32(String path)
    {
        File f = new File(path);
        long value = 0;
        try{
            FileInputStream in = new FileInputStream(f);
            CheckedInputStream cis = new CheckedInputStream(in, new CRC32());

            byte[] buf = new byte[1024];

            while(cis.read(buf) >= 0)
            {
                value = cis.getChecksum().getValue();
            }
            cis.close();
        }catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }catch(IOException e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns the string resource named xu_vs_encrypt_key, resolved by name through XuResUtil; if
     * no such resource exists, getString throws Resources.NotFoundException.
     */
    public static String getVsEncryptKey(Context context){
        return context.getResources().getString(XuResUtil.getStringId(context, "xu_vs_encrypt_key"));
    }

    /**
     * Returns the SHA-1 digest of plainText as 40 lowercase hex characters, or null if the
     * algorithm is unavailable. Unlike md5, the text is encoded with the platform default charset
     * instead of explicitly as UTF-8.
     */
    public static String sha1(String plainText)
    {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digestArray = md.digest(plainText.getBytes());
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i<digestArray.length; i++) {

                // Adding 0x100 forces a three-digit hex number whose leading 1 is then dropped,
                // leaving two digits per byte: 0x0a becomes 0x10a, printed as 10a and cut to 0a.
                sb.append(Integer.toString((digestArray[i]&0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the bytes free for the app on the filesystem that holds pathStr, as available blocks
     * times block size. From API 18 the long getters are used. Earlier, the int results are cast
     * to long before multiplying; for example, 3,000,000 blocks of 4096 bytes is about 12.3
     * billion, far beyond the int range.
     */
    @SuppressLint("NewApi")
    private static long getAvailableBytes(String pathStr){
        StatFs stat = new StatFs(pathStr);
        long bytesAvailable = 0;

        if (android.os.Build.VERSION.SDK_INT >= 18) {
            bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } else {
            bytesAvailable = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
        }

        return bytesAvailable;
    }

    //If return null means no dir available. Or return dir for write rom
    public static String getRomsDir(Context context, long goal){
        XuDebug.logInfo("Util",Environment.getExternalStorageState());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //External storage is mounted and read write is available
            if(goal < getAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath())){
                return Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"xuvs"+File.separator+"roms";
            }else if(goal < getAvailableBytes(context.getFilesDir().getAbsolutePath())){
                return context.getFilesDir().getAbsolutePath()+File.separator+"roms";
            }else{
                return null;
            }
        } else {
            //External storage is not mounted for writing
            if(goal < getAvailableBytes(context.getFilesDir().getAbsolutePath())){
                return context.getFilesDir().getAbsolutePath()+File.separator+"roms";
            }else{
                return null;
            }
        }
    }

    /**
     * Looks for a rom saved under its id plus the extension of romPath, checking the internal roms
     * directory before external xuvs/roms, the reverse of the order getRomsDir tries for writing.
     * For example, romId 12 and romPath x/y.bin give the name 12.bin. romPath must contain a dot,
     * because lastIndexOf otherwise returns -1 and substring(-1) throws
     * StringIndexOutOfBoundsException.
     */
    public static String findRomFile(Context context, int romId, String romPath){
        String localPath = context.getFilesDir().getAbsolutePath()+File.separator+"roms"+File.separator+romId+romPath.substring(romPath.lastIndexOf("."));
        File localFile = new File(localPath);
        if(localFile.exists()) {
            return localPath;
        }

        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"xuvs"+File.separator+"roms"+File.separator+romId+romPath.substring(romPath.lastIndexOf("."));
        File sdCardFile = new File(sdCardPath);
        if(sdCardFile.exists()) {
            return sdCardPath;
        }

        XuDebug.logInfo("Util", "no file");
        return null;
    }

    //If return null means no dir available. Or return dir for write update
    public static String getUpdateDir(Context context, long goal){
        XuDebug.logInfo("Util",Environment.getExternalStorageState());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //External storage is mounted and read write is available
            if(goal < getAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath())){
                return Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"xuvs"+File.separator+"update";
            }else if(goal < getAvailableBytes(context.getFilesDir().getAbsolutePath())){
                return context.getFilesDir().getAbsolutePath()+File.separator+"update";
            }else{
                return null;
            }
        } else {
            //External storage is not mounted for writing
            if(goal < getAvailableBytes(context.getFilesDir().getAbsolutePath())){
                return context.getFilesDir().getAbsolutePath()+File.separator+"update";
            }else{
                return null;
            }
        }
    }

    /**
     * Looks for updatePath, appended unchanged, first in the internal update directory and then in
     * external xuvs/update, and returns the first existing path or null.
     */
    public static String findUpdateFile(Context context, String updatePath){
        String localPath = context.getFilesDir().getAbsolutePath()+File.separator+"update"+File.separator+updatePath;
        File localFile = new File(localPath);
        if(localFile.exists()) {
            return localPath;
        }

        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"xuvs"+File.separator+"update"+File.separator+updatePath;
        File sdCardFile = new File(sdCardPath);
        if(sdCardFile.exists()) {
            return sdCardPath;
        }

        XuDebug.logInfo("Util", "no file");
        return null;
    }

    //If return null means no dir available. Or return dir for write video
    public static String getVideoDir(Context context, long goal){
        XuDebug.logInfo("Util",Environment.getExternalStorageState());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //External storage is mounted and read write is available
            if(goal < getAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath())){
                return Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"xuvs"+File.separator+"video";
            }else if(goal < getAvailableBytes(context.getFilesDir().getAbsolutePath())){
                return context.getFilesDir().getAbsolutePath()+File.separator+"video";
            }else{
                return null;
            }
        } else {
            //External storage is not mounted for writing
            if(goal < getAvailableBytes(context.getFilesDir().getAbsolutePath())){
                return context.getFilesDir().getAbsolutePath()+File.separator+"video";
            }else{
                return null;
            }
        }
    }

    /**
     * Looks for a video archive named videoId_from_to.zip in the internal video directory first
     * and external xuvs/video second. For example, videoId 7, from 0 and to 30 give 7_0_30.zip.
     */
    public static String findVideoFile(Context context, int videoId, int from, int to){
        String localPath = context.getFilesDir().getAbsolutePath()+File.separator+"video"+File.separator+videoId+"_"+from+"_"+to+".zip";
        XuDebug.logInfo("getVideoPath", "Path1: "+localPath);
        File localFile = new File(localPath);
        if(localFile.exists()) {
            return localPath;
        }

        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"xuvs"+File.separator+"video"+File.separator+videoId+"_"+from+"_"+to+".zip";
        XuDebug.logInfo("getVideoPath", "Path2: "+sdCardPath);
        File sdCardFile = new File(sdCardPath);
        if(sdCardFile.exists()) {
            return sdCardPath;
        }

        XuDebug.logInfo("Util", "no file");
        return null;
    }

    /**
     * Returns the installed app's versionCode, or 0 when its own package cannot be found.
     */
    public static int getVersionCode(Context context){
        PackageManager manager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Returns the installed app's versionName, or Unknown when the package lookup fails; a package
     * that declares no versionName yields null.
     */
    public static String getVersionName(Context context){
        PackageManager manager = context.getPackageManager();
        String versionName = "Unknown";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Parses the APK archive at filePath without installing it and returns its versionCode only
     * when it declares this app's package name. An unreadable archive or a different package gives
     * -1.
     */
    public static int getApkVersionCode(Context context, String filePath){
        PackageManager pm = context.getPackageManager();
        PackageInfo packInfo = pm.getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES);
        if (packInfo != null){
            if(packInfo.applicationInfo.packageName.equals(context.getPackageName())){
                return packInfo.versionCode;
            }
        }

        return -1;
    }

    /**
     * The result depends only on the archive's XU_PRODUCT_ID being equal to getProductId for the
     * installed app; XU_CHANNEL is read just for logging. An unreadable archive, one without
     * meta-data, or one without a product id all give false.
     */
    public static boolean isApkSameChannel(Context context, String filePath){
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        PackageInfo packInfo = pm.getPackageArchiveInfo(filePath,
                PackageManager.GET_META_DATA);
        if (packInfo != null && packInfo.applicationInfo.metaData != null){
            ApplicationInfo appInfo = packInfo.applicationInfo;
            String apkProductId = appInfo.metaData.getString(
                    "XU_PRODUCT_ID");
            XuDebug.logInfo("isApkSameChannel", "productID: "+apkProductId);
            String apkChannel = appInfo.metaData.getString(
                    "XU_CHANNEL");
            XuDebug.logInfo("isApkSameChannel", "Channle: "+apkChannel);
            if(apkProductId != null){
                result = apkProductId.equals(Util.getProductId(context));
            }
        }

        if(result){
            return true;
        }

        XuDebug.logInfo("isApkSameChannel", "No");
        return false;
    }

    /**
     * Compares the first signature of the installed app with that of the archive at filePath, both
     * as hex strings. getApkSignature returns null for an archive with another package name or one
     * it cannot parse, so such files compare unequal and give false.
     */
    public static boolean isApkSameSign(Context context, String filePath){
        String currentSignature = getAppSignature(context);
        String apkSignature = getApkSignature(context, filePath);
        if(currentSignature.equals(apkSignature)){
            XuDebug.logInfo("isApkSameSign", "true");
            return true;
        }

        XuDebug.logInfo("isApkSameSign", "false");
        return false;
    }

    /**
     * Returns the archive's versionName, or null if it cannot be parsed; unlike getApkVersionCode,
     * this method does not compare package names.
     */
    public static String getApkVersionName(Context context, String filePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packInfo = pm.getPackageArchiveInfo(filePath,
                PackageManager.GET_ACTIVITIES);
        if (packInfo != null){
            return packInfo.versionName;
        }

        return null;
    }

    /**
     * Returns the installed app's first signature as a hex string via toCharsString, or null when
     * the package lookup fails. Any further signatures are not considered.
     */
    public static String getAppSignature(Context context){
        PackageManager pm = context.getPackageManager();
        String signature = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            Signature sign = signs[0];
            signature=sign.toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
             e.printStackTrace();
        }

        return signature;
    }

    /**
     * Returns the first signature of the archive at filePath as a hex string, but only when the
     * archive declares this app's package name; otherwise, or when parsing fails, it returns null.
     */
    public static String getApkSignature(Context context, String filePath){
        PackageManager pm = context.getPackageManager();
        PackageInfo packInfo = pm.getPackageArchiveInfo(filePath,
                        PackageManager.GET_SIGNATURES);
        if (packInfo != null){
            if(packInfo.applicationInfo.packageName.equals(context.getPackageName())){
                Signature[] sigs = packInfo.signatures;
                Signature sig = sigs[0];
                return sig.toCharsString();
            }
        }

        return null;
    }

    /**
     * Maps a carrier display name to its icon by comparing it with seven string resources in a
     * fixed order. The first exact, case-sensitive match selects the matching drawable, and
     * anything else gets the unknown icon. carrier must not be null.
     */
    public static int getCarrierIconRes(Context context, String carrier){
        if(carrier.equals(context.getString(XuResUtil.getStringId(context, "xu_vs_net_dianxin")))){
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_dianxin");
        }else if(carrier.equals(context.getString(XuResUtil.getStringId(context, "xu_vs_net_wangtong")))){
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_wangtong");
        }else if(carrier.equals(context.getString(XuResUtil.getStringId(context, "xu_vs_net_topway")))){
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_topway");
        }else if(carrier.equals(context.getString(XuResUtil.getStringId(context, "xu_vs_net_greatwall")))){
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_greatwall");
        }else if(carrier.equals(context.getString(XuResUtil.getStringId(context, "xu_vs_net_mobile")))){
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_mobile");
        }else if(carrier.equals(context.getString(XuResUtil.getStringId(context, "xu_vs_net_edu")))){
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_edu");
        }else if(carrier.equals(context.getString(XuResUtil.getStringId(context, "xu_vs_net_tietong")))){
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_tietong");
        }else{
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_unknow");
        }
    }

    /**
     * Uses the same carrier matching as getCarrierIconRes but returns the _2 variant of each icon,
     * including the unknown one.
     */
    public static int getCarrierIconResAlt(Context context, String carrier){
        if(carrier.equals(context.getString(XuResUtil.getStringId(context, "xu_vs_net_dianxin")))){
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_dianxin_2");
        }else if(carrier.equals(context.getString(XuResUtil.getStringId(context, "xu_vs_net_wangtong")))){
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_wangtong_2");
        }else if(carrier.equals(context.getString(XuResUtil.getStringId(context, "xu_vs_net_topway")))){
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_topway_2");
        }else if(carrier.equals(context.getString(XuResUtil.getStringId(context, "xu_vs_net_greatwall")))){
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_greatwall_2");
        }else if(carrier.equals(context.getString(XuResUtil.getStringId(context, "xu_vs_net_mobile")))){
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_mobile_2");
        }else if(carrier.equals(context.getString(XuResUtil.getStringId(context, "xu_vs_net_edu")))){
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_edu_2");
        }else if(carrier.equals(context.getString(XuResUtil.getStringId(context, "xu_vs_net_tietong")))){
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_tietong_2");
        }else{
            return XuResUtil.getDrawableId(context, "xu_vs_net_icon_unknow_2");
        }
    }
}
