/*
 * Decodes local image files into downscaled bitmaps on background pools and shows them in
 * ImageViews, keeping results in a byte-bounded LruCache keyed by file path. displayBmp picks
 * thumbPath if that file exists, else sourcePath. On a cache hit it shows the bitmap at once;
 * otherwise it clears the view, records the path for that view in threadsCache, and queues a
 * DisplayBmpRunnable for a thumb or a ResizerBmpRunnable for a source. Each task first checks
 * threadsCache so only the latest request per view runs, then decodes, caches the result and posts
 * it to myHandler. freeCache shuts both pools and empties both maps.
 */
package com.calnovo.baselibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class BitmapCache {

    /**
     * Target bounds in pixels for both decode paths: DisplayBmpRunnable passes the width as its
     * limit, and revitionImageSize uses both sides in its stopping test.
     */
    private static final int BITMAP_CACHE_THUMB_WIDTH = 128;
    private static final int BITMAP_CACHE_THUMB_HEIGHT = 128;

    //限定bitmap大小
    public static int LIMIT_SIZE_SMALLER = 64;
    public static int LIMIT_SIZE_SMALL = 128;
    public static int LIMIT_SIZE_NORMAL = 512;
    public static int LIMIT_SIZE_LARGE = 1024;

    public final String TAG = getClass().getSimpleName();

    private LruCache<String, Bitmap> mLruCache = null;
    /**
     * Maps each ImageView to the path most recently requested for it; UI and pool threads share
     * it, so every access synchronizes on the map itself, and canContinue removes an entry when a
     * task claims it.
     */
    private HashMap<ImageView, String> threadsCache = new HashMap<>();
    /**
     * Thumb decodes go to displayExecutor and source resizes to resizerExecutor, each with one
     * thread per core as counted by getNumCores.
     */
    private ExecutorService displayExecutor = Executors.newFixedThreadPool(getNumCores());
    private ExecutorService resizerExecutor = Executors.newFixedThreadPool(getNumCores());
    /**
     * Bound to the Looper of the thread that constructs this object, so the instance must be built
     * on a Looper thread, and every posted result runs on that thread.
     */
    private Handler myHandler = new Handler();

    public BitmapCache() {
        super();

        // Heap that can still be allocated (max minus total plus free), divided by four.
        final long availableQuarter = (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime
                .getRuntime().freeMemory()) / 4;

        long minMemory = Runtime.getRuntime().maxMemory() / 8;

        long defMemory = 1024 * 1024 * 2;

        // The cache limit in bytes is the smaller of that quarter and an eighth of the max heap,
        // but at least 2 MiB; with a 256 MiB max heap, 64 MiB total and 16 MiB free, the quarter
        // is 52 MiB and the eighth 32 MiB, so the limit is 32 MiB.
        long mem = Math.max(Math.min(availableQuarter, minMemory), defMemory);

        mLruCache = new LruCache<String, Bitmap>((int) mem) {
            // Weighs each entry by its pixel bytes (row bytes times height), so the limit above is
            // counted in bytes.
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * Finds the smallest shift i at which both sides, shifted right by i, are at most 128. It then
     * decodes with inSampleSize = 2^i, but never below 2. For 1000x800: 1000>>3 = 125 and 800>>3 =
     * 100, so inSampleSize is 8. Returns null on OutOfMemoryError or a failed decode.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        Bitmap compressBitmap = null;
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));

        // 获取这个图片的宽和高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and consumes the stream, so it is closed here
        // and a new stream is opened for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        // 设置默认的压缩
        int i = 0;
        Bitmap bitmap = null;
        while (true) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            if ((options.outWidth >> i <= BITMAP_CACHE_THUMB_WIDTH) && (options.outHeight >> i <= BITMAP_CACHE_THUMB_HEIGHT)) {
                in = new BufferedInputStream(new FileInputStream(new File(path)));

                // The floor of 2 means even an image already within 128x128 is halved: 100x80
                // matches at i = 0 and decodes to about 50x40.
                options.inSampleSize = (int) Math.max(2d, 1 << i);
                options.inJustDecodeBounds = false;
                try {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (Exception e) {
                    LogUtil.e("", e.toString());
                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError compressBitmap is still null, so null is returned; the
                    // finally block still closes the stream.
                    return compressBitmap;
                } finally {
                    in.close();
                }
                compressBitmap = bitmap;
                break;
            }
            i += 1;
        }
        return compressBitmap;
    }

    /**
     * Counts entries under /sys/devices/system/cpu whose whole name is cpu plus one digit, so
     * names such as cpufreq or cpuidle are not counted; any exception, including a null listing,
     * gives 1.
     */
    private static int getNumCores() {
        int i = 0;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File[] files = dir.listFiles(new CpuFilter());
            i = files.length;
        } catch (Exception e) {
            e.printStackTrace();
            i = 1;
        }
        return i;
    }

    /**
     * Halves the bounds until both fit within limitSize, doubling scale per halving. For
     * 1000x600 with a limit of 128 there are three halvings, to 125x75, so scale is 8. Returns
     * null on failure.
     */
    public Bitmap loadLimitSizeImageFromLocal(String path, int limitSize) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only decode; if it fails the bounds are -1, the loop stops at once with scale
            // 1 and the final decode returns null.
            BitmapFactory.decodeFile(path, options);

            int scale = 1;
            while (true) {
                if ((options.outWidth > limitSize)
                        || (options.outHeight > limitSize)) {
                    // The out fields serve only as scratch values here; the real decode at the end
                    // overwrites them.
                    options.outWidth /= 2;
                    options.outHeight /= 2;
                    scale *= 2;
                } else {
                    break;
                }
            }

            options.inSampleSize = scale;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Runs when the garbage collector reclaims this object, shutting the pools and emptying the
     * caches.
     */
    @Override
    protected void finalize() throws Throwable {
        freeCache();
        super.finalize();
    }

    /**
     * Ignores an empty path or a null bitmap; an existing entry for the same path is replaced, and
     * going over the byte limit evicts the least recently used entries.
     */
    public void put(String path, Bitmap bmp) {
        if (!TextUtils.isEmpty(path) && bmp != null) {
            mLruCache.put(path, bmp);
        }
    }

    public Bitmap get(String path) {
        return !TextUtils.isEmpty(path) ? mLruCache.get(path) : null;
    }

    public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath, final ImageCallback callback) {
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
            LogUtil.e(TAG, "no paths pass in");
            return;
        }

        String path = null;
        boolean isThumbPath = false;
        // The thumb is used only if its file exists; otherwise the source is tried, and if neither
        // file exists the view is left unchanged.
        if (!TextUtils.isEmpty(thumbPath) && (new File(thumbPath).exists())) {
            isThumbPath = true;
            path = thumbPath;
        } else if (!TextUtils.isEmpty(sourcePath) && (new File(sourcePath).exists())) {
            isThumbPath = false;
            path = sourcePath;
        } else {
            return;
        }

        // The cache key is the chosen path, so a thumb and its source are cached as separate
        // entries.
        Bitmap bmp = mLruCache.get(path);
        if (bmp != null) {
            if (callback != null) {
                // The callback gets sourcePath as its single extra parameter even when the bitmap
                // came from the thumb path.
                callback.imageLoad(iv, bmp, sourcePath);
            } else {
                iv.setImageBitmap(bmp);
            }
            LogUtil.d(TAG, "hit cache " + sourcePath);
        } else {
            // Clears the view before the async load so a reused view does not keep showing its
            // previous image.
            iv.setImageBitmap(null);

            // threadsCache holds only the latest path per view. A repeat request for the same
            // pending path (case-insensitive) queues no second task.
            if (!inThreadCache(path, iv)) {
                synchronized (threadsCache) {
                    // Overwriting the entry for this view makes any earlier queued task for
                    // another path fail canContinue and do nothing.
                    threadsCache.put(iv, path);
                }
                if (isThumbPath) {
                    displayExecutor.execute(new DisplayBmpRunnable(iv, path, sourcePath, callback));
                } else {
                    resizerExecutor.execute(new ResizerBmpRunnable(iv, path, callback));
                }
            }
        }
    }

    public void freeCache() {
        // After shutdown the pools reject new work, so later displayBmp calls that miss the cache
        // throw RejectedExecutionException; tasks already queued still run.
        if (displayExecutor != null) {
            displayExecutor.shutdown();
        }
        if (resizerExecutor != null) {
            resizerExecutor.shutdown();
        }
        if (mLruCache != null) {
            mLruCache.evictAll();
        }
        if (threadsCache != null) {
            threadsCache.clear();
        }
    }

    private boolean inThreadCache(String path, ImageView iv) {
        boolean flag = false;
        synchronized (threadsCache) {
            String value = threadsCache.get(iv);
            if (path.equalsIgnoreCase(value)) {
                flag = true;
            }
        }
        return flag;
    }

    public interface ImageCallback {
        /**
         * For cache hits in displayBmp this runs on the caller's thread; for loads by the
         * runnables it runs on myHandler's thread.
         */
        public void imageLoad(ImageView iv, Bitmap bmp, Object... params);
    }

    /**
     * Loads one path for one view. It runs on a pool thread and posts the result to myHandler.
     * The callback receives sourcePath, as on a cache hit in displayBmp.
     */
    public class DisplayBmpRunnable implements Runnable {
        protected String path;
        protected String sourcePath;
        protected ImageView iv;
        protected ImageCallback callback;

        public DisplayBmpRunnable(ImageView iv, String path, String sourcePath, ImageCallback callback) {
            this.iv = iv;
            this.callback = callback;
            this.path = path;
            this.sourcePath = sourcePath;
        }

        /**
         * Another task may have cached this path after displayBmp missed, so the cache is checked
         * again before decoding.
         */
        public boolean loadFromCache() {
            boolean hit = false;
            final Bitmap bmp = mLruCache.get(path);
            if (bmp != null) {
                hit = true;
                myHandler.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.imageLoad(iv, bmp, sourcePath);
                        } else {
                            iv.setImageBitmap(bmp);
                        }
                    }
                });
                LogUtil.d(TAG, "hit cache");
            }
            return hit;
        }

        @Override
        public void run() {
            // canContinue both checks and removes the view's entry, so a stale task skips all work
            // and a later request for the same path can be queued again.
            if (canContinue()) {
                if (!loadFromCache()) {
                    loadFromFile();
                }
            }
        }

        //判断该线程是否还继续运行
        private boolean canContinue() {
            boolean flag = false;
            synchronized (threadsCache) {
                String value = threadsCache.get(iv);
                if (path.equalsIgnoreCase(value)) {
                    threadsCache.remove(iv);
                    flag = true;
                }
            }
            return flag;
        }

        protected void loadFromFile() {
            // On a failed decode only a log is written and the view stays cleared.
            final Bitmap thumb = loadLimitSizeImageFromLocal(path, BITMAP_CACHE_THUMB_WIDTH);
            if (thumb == null) {
                LogUtil.e(TAG, "-------thumb------" + thumb);
            } else {
                // Cached before posting, so requests that arrive in the meantime hit the cache.
                put(path, thumb);
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.imageLoad(iv, thumb, sourcePath);
                        } else {
                            iv.setImageBitmap(thumb);
                        }
                    }
                });
            }
        }
    }

    public class ResizerBmpRunnable extends DisplayBmpRunnable {
        public ResizerBmpRunnable(ImageView iv, String path, final ImageCallback callback) {
            // The source path is also passed as sourcePath, so the callback receives the file that
            // was decoded.
            super(iv, path, path, callback);
        }

        @Override
        protected void loadFromFile() {
            Bitmap thumb = null;
            try {
                // An IOException, such as a missing file, leaves thumb null and ends in the log
                // branch below.
                thumb = BitmapCache.revitionImageSize(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (thumb == null) {
                LogUtil.e(TAG, "-------thumb------" + thumb);
            } else {
                put(path, thumb);
                final Bitmap thumbBmp = thumb;
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.imageLoad(iv, thumbBmp, path);
                        } else {
                            iv.setImageBitmap(thumbBmp);
                        }
                    }
                });
            }
        }
    }

}
