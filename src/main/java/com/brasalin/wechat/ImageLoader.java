/*
 * Process-wide singleton that fetches bitmaps by URL on a 20-thread pool. It looks first in an
 * in-memory LRU cache, then in an on-disk LRU cache keyed by the URL's MD5, and finally downloads
 * by HTTP GET. Each request gets an id. The worker stores its bitmap and URL under that id and
 * posts an empty message with the id as what; the handler then passes them to the listener
 * registered for that id. A per-URL reference count rises on each load and falls on releaseBitmap;
 * at zero the bitmap leaves the memory cache and is recycled.
 */
package com.brasalin.wechat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.internal.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.Buffer;

public class ImageLoader {
    private Context context;
    private LruCache<String, Bitmap> memoryCache;
    private DiskLruCache diskCache;
    private final String TAG = "ImageLoader";
    private Handler resultHandler;
    /**
     * These maps are keyed by request id. They are filled from worker threads and read and emptied
     * on the handler thread, so they are synchronized maps.
     */
    Map<Integer, Bitmap> pendingBitmaps;
    Map<Integer, String> pendingUrls;
    Map<Integer, ImageLoaderListener> listeners;
    /**
     * Counts outstanding loads per URL. It is a plain HashMap, so every access holds its lock.
     */
    Map<String, Integer> refCounts;
    private int requestCounter;
    private boolean debugEnabled = true;
    /**
     * 104,857,600 bytes.
     */
    private final int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024; //100M
    private final int THREAD_COUNT = 20;
    private ExecutorService executor = null;
    private static ImageLoader instance;

    /**
     * Stores the application context, so the singleton never holds an Activity. Only the first
     * caller's context is used.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    private ImageLoader(Context context) {
        this.context = context;
        initCaches();
    }

    private void initCaches() {
        // A tenth of the heap limit, counted in bytes because sizeOf returns the bitmap's byte
        // count. With a 268,435,456-byte limit the cache holds 26,843,545 bytes, about five 1080
        // by 1080 ARGB_8888 bitmaps of 4,665,600 bytes each.
        int cacheSize = (int) Runtime.getRuntime().maxMemory() / 10;
        this.memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        File dir = getThumbDir();
        if (!dir.exists()) dir.mkdirs();
        // One value per entry, written and read at index 0. The app's version code serves as the
        // cache version, so a new version code makes DiskLruCache discard entries written under
        // the old one.
        diskCache = DiskLruCache.create(FileSystem.SYSTEM, dir, getAppVersionCode(), 1, MAX_DISK_CACHE_SIZE);
        executor = Executors.newFixedThreadPool(THREAD_COUNT);
        listeners = Collections.synchronizedMap(new HashMap());
        pendingBitmaps = Collections.synchronizedMap(new HashMap());
        pendingUrls = Collections.synchronizedMap(new HashMap());
        refCounts = new HashMap();
        requestCounter = 0;
        initResultHandler();
    }

    private void initResultHandler() {
        // The no-arg Handler binds to the Looper of the thread that built the singleton, so
        // listeners run there. A missing listener, as after shutdown, means the message is
        // ignored. Pending entries are removed before the listener is called.
        this.resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int msgId = msg.what;
                if (!listeners.containsKey(msgId)) return;

                Bitmap bitmap = pendingBitmaps.get(msgId);
                String url = pendingUrls.get(msgId);

                pendingBitmaps.remove(msgId);
                pendingUrls.remove(msgId);
                listeners.get(msgId).onImageLoaded(bitmap, url);
                listeners.remove(msgId);
                return;
            }
        };
    }

    private void logDebug(String message) {
        if (debugEnabled) Log.i(TAG, "-++++++- " + message + " -++++++-");
    }

    private File getThumbDir() {
        return new File(this.context.getCacheDir().getPath() + File.separator + "thumbImg");
    }

    public void flushDiskCache() {
        if (diskCache != null) try {
            diskCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private int getAppVersionCode() {
        try {
            PackageInfo pi = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * The & 0xff stops sign extension, so byte -1 becomes "ff" rather than "ffffffff". A value
     * such as 0x0a gives "a", which is padded to "0a", so each byte takes exactly two characters.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() == 1) sb.append('0');
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Gives a 32-character lowercase hex string used as the disk cache key; if MD5 is unavailable
     * it falls back to the decimal hash code. getBytes uses the platform default charset.
     */
    public String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            return bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(s.hashCode());
        }
    }

    private void putMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept, so a second decode of the same URL does not replace the
        // bitmap that callers already hold.
        if (getMemoryCache(key) == null) memoryCache.put(key, bitmap);
    }

    private Bitmap getMemoryCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: 200 by 100 scaled to 100 by
     * 100 uses factors 0.5 and 1.0. Returns null for a null or recycled source.
     */
    public static Bitmap scaleBitmap(Bitmap src, int targetWidth, int targetHeight) {
        if (src != null && !src.isRecycled()) {
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale((float) targetWidth / srcWidth, (float) targetHeight / srcHeight);
            return Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
        }
        return null;
    }

    /**
     * Ids run from 0 to 100000 inclusive. When 100000 is handed out, the counter passes the limit
     * and restarts at 0, so an id is reused only after 100001 requests.
     */
    public int nextRequestId() {
        synchronized (this) {
            int curId = this.requestCounter;
            this.requestCounter = this.requestCounter + 1;
            if (this.requestCounter > 100000) this.requestCounter = 0;
            return curId;
        }
    }

    /**
     * shutdownNow interrupts running loads, and clearing listeners makes the handler drop any
     * result still queued. The next loadImage builds a new pool.
     */
    public void shutdown() {
        if (!executor.isShutdown()) {
            executor.shutdownNow();
            listeners.clear();
        }
    }

    public void releaseBitmap(String key, Bitmap bitmap) {
        releaseCachedBitmap(key, bitmap);
    }

    /**
     * Unknown keys are ignored. Example: two loads of one URL raise the count to 2. The first
     * release lowers it to 1 and keeps the bitmap; the second removes it from the memory cache and
     * recycles the bitmap passed in.
     */
    private void releaseCachedBitmap(String key, Bitmap bitmap) {
        synchronized (refCounts) {
            if (!refCounts.containsKey(key)) return;
            int refCount = refCounts.get(key) - 1;
            if (refCount > 0) {
                refCounts.put(key, refCount);
            } else {
                refCounts.remove(key);
                if (getMemoryCache(key) != null) {
                    memoryCache.remove(key);
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * The listener is registered before the task is queued, so it is already in the map when the
     * result message arrives.
     */
    public void loadImage(final String url, final int width, final int height, final ImageLoaderListener listener) {
        if (this.executor.isShutdown()) {
            this.executor = Executors.newFixedThreadPool(THREAD_COUNT);
        }
        final int requestId = nextRequestId();
        this.listeners.put(requestId, listener);
        this.executor.execute(new Runnable() {
             public void run() {
                ImageLoader.this.loadInBackground(url, width, height, requestId);
            }
        });
    }

    private void loadInBackground(String url, int width, int height, int requestId) {
        try {
            // The count is raised for every request, including ones served from memory, so each
            // delivered bitmap needs one releaseBitmap.
            synchronized (refCounts) {
                if (refCounts.containsKey(url)) {
                    refCounts.put(url, refCounts.get(url) + 1);
                } else {
                    refCounts.put(url, 1);
                }
            }
            Bitmap bitmap = getMemoryCache(url);
            // A recycled cached bitmap is evicted and reloaded from disk or the network.
            if (bitmap == null || bitmap.isRecycled()) {
                memoryCache.remove(url);
                bitmap = loadFromDiskOrNetwork(url);
            }
            if (bitmap == null) {
                logDebug(" bitmap null !!!!!!!!!!");
                // Nothing is delivered to release, so the load's reference is dropped here.
                releaseCachedBitmap(url, null);
            }
            if (bitmap != null && bitmap.isRecycled()) logDebug(" bitmap isRecycled !!!!!!!!!!");
            // A null bitmap is still posted, so the listener is called with null when loading
            // fails.
            pendingBitmaps.put(requestId, bitmap);
            pendingUrls.put(requestId, url);
            resultHandler.sendEmptyMessage(requestId);
        } catch (Exception e) {
            // An exception thrown before the message is posted means the listener is never called
            // for this request.
            e.printStackTrace();
        }
    }

    /**
     * Cache misses are handled under the diskCache lock, so only one thread downloads and writes
     * at a time. edit returns null while another editor for the key is open, and either way the
     * snapshot is looked up again.
     */
    private Bitmap loadFromDiskOrNetwork(String url) {
        DiskLruCache.Snapshot snapshot;
        Bitmap bitmap = null;
        String key = md5(url);
        try {
            snapshot = diskCache.get(key);
            if (snapshot == null) {
                synchronized (diskCache) {
                    DiskLruCache.Editor editor = diskCache.edit(key);
                    if (editor != null) {
                        Buffer buffer = new Buffer();
                        // The whole body is downloaded into an in-memory buffer first, so a failed
                        // download aborts the edit and no partial entry is written.
                        if (downloadToStream(url, buffer.outputStream())) {
                            okio.Sink sink = editor.newSink(0);
                            sink.write(buffer, buffer.size());
                            sink.close();
                            editor.commit();
                        } else {
                            editor.abort();
                        }
                    }
                    snapshot = diskCache.get(key);
                }
            }
            if (snapshot != null) {
                okio.Buffer buf = new okio.Buffer();
                okio.Source source = snapshot.getSource(0);
                // Reads the full entry into memory, 1024 bytes per call, before closing the
                // snapshot, then decodes from that buffer; data that is not an image decodes to
                // null.
                while (source.read(buf, 1024) != -1) {
                }
                snapshot.close();
                InputStream input = buf.inputStream();
                bitmap = BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The memory cache is keyed by the URL, while the disk cache is keyed by its MD5.
        if (bitmap != null) putMemoryCache(url, bitmap);
        if (bitmap == null) logDebug("download bitmap null");
        return bitmap;
    }

    /**
     * Copies the body only for status 200. Other codes, timeouts (15 s to connect, 30 s per read)
     * and IOExceptions return false, which makes the caller abort the edit.
     */
    private boolean downloadToStream(String urlString, OutputStream outputStream) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setRequestMethod("GET");
            if (urlConnection.getResponseCode() == 200) {
                InputStream is = urlConnection.getInputStream();
                byte[] temp = new byte[1024];
                int len;
                while ((len = is.read(temp)) != -1) {
                    outputStream.write(temp, 0, len);
                }
                is.close();
                urlConnection.disconnect();
                return true;
            }
            urlConnection.disconnect();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
