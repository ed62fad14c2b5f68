/*
 * Loads bitmaps for ImageViews off the calling thread, from a URL or a local path. Downloads are
 * kept as files in a cache directory, named after the URL, and the raw bytes of small files are
 * kept in a memory LruCache keyed by file path. Each public load sets the view's tag to the URL
 * and calls loadDrawable, which either returns a cached bitmap at once or registers the view in
 * the static imageViews map under that URL. Only the first request for a URL starts a worker
 * thread, which runs a Loader and posts a ThreadLoadJob to this instance's handler. The handler
 * takes the URL's whole job list, gives the bitmap to each view whose tag still matches, and calls
 * the callbacks. Decoding downsamples by powers of two, to 1024 pixels a side by default or to a
 * SizeType limit.
 */
package com.calnovo.baselibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class AsynImageLoader {

    private static final String TAG = "AsynImageLoader";

    /**
     * Heap limit in bytes as reported by the runtime; one eighth of it is the byte budget of
     * streamCache.
     */
    private static final int MAX_MEMORY = (int) Runtime.getRuntime().maxMemory();
    /**
     * Holds encoded file bytes, not decoded bitmaps, keyed by the file path given to
     * loadImageFromLocal; in this file only files under F1M are stored here.
     */
    public static LruCache<String, byte[]> streamCache = null;

    /**
     * Directory for cached files, always ending in "/" once set through setCacheDir; while it is
     * null, loadDrawable and loadImageFromNet fall back to imageCache under external storage.
     */
    private static String cacheDir = null;

    /* 图片文件的最小值 */
    private static final int MIN_THUMB_SIZE = 50;
    /* 默认缩放位数 */
    private static final int DEFAULT_SAMPLE_SIZE_SCALE = 8;

    /** 压缩的图片对象 */
    private static BitmapFactory.Options imgReadOpts = null;
    /**
     * Decode options shared by decodeBytes and decodeFile; its inSampleSize is rewritten on every
     * call, so it is only touched while its own monitor is held.
     */
    private static BitmapFactory.Options netOpts = null;
    /**
     * 1,048,576 bytes; files of this size or larger are decoded straight from disk and never enter
     * streamCache.
     */
    private static int F1M = 1 * 1024 * 1024;

    static {
        // sizeOf counts bytes, so least recently used entries are evicted once their combined
        // length passes MAX_MEMORY / 8; with a 256 MB heap that is 32 MB of file data.
        streamCache = new LruCache<String, byte[]>(MAX_MEMORY / 8) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };
        imgReadOpts = new BitmapFactory.Options();
        imgReadOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        imgReadOpts.inPurgeable = true;
        imgReadOpts.inInputShareable = true;
        imgReadOpts.inSampleSize = DEFAULT_SAMPLE_SIZE_SCALE;

        netOpts = new BitmapFactory.Options();
        netOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        netOpts.inPurgeable = true;
        netOpts.inInputShareable = true;

        imageViews = new HashMap<String, ArrayList<ImageLoadJob>>();
    }

    /**
     * Maps each URL with a load in flight to the jobs waiting on it. Because the map is static,
     * every AsynImageLoader shares it, so the handler of the instance that started the worker also
     * delivers to jobs added through other instances. All access holds its monitor.
     */
    private static HashMap<String, ArrayList<ImageLoadJob>> imageViews;

    /**
     * Receives the ThreadLoadJob posted by each worker thread this instance starts.
     */
    private WeakHandler handler = null;

    public AsynImageLoader() {
        if (imageViews == null) {
            imageViews = new HashMap<String, ArrayList<ImageLoadJob>>();
        }
        // Handles one finished URL. The job list is taken out of the map under the lock before
        // delivery, so a request made after this point starts a new load instead of joining a list
        // that is already being served.
        handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (null == msg.obj || !(msg.obj instanceof ThreadLoadJob))
                    return false;

                ThreadLoadJob thrJob = (ThreadLoadJob) msg.obj;
                if (TextUtils.isEmpty(thrJob.url))
                    return false;

                ArrayList<ImageLoadJob> aImageViews = null;

                synchronized (imageViews) {
                    aImageViews = imageViews.get(thrJob.url);
                    imageViews.remove(thrJob.url);
                }
                if (aImageViews == null) {
                    return false;
                }
                for (int i = 0; i < aImageViews.size(); i++) {
                    ImageLoadJob imgJob = aImageViews.get(i);
                    if (imgJob != null && imgJob.imageView != null) {
                        try {
                            Object tag = imgJob.imageView.getTag();
                            // The tag was set to the URL when the load was requested; if the view
                            // has since been given another URL, its newer image is left alone and
                            // its callback gets null.
                            if (tag != null && tag.equals(thrJob.url)) {
                                Bitmap b = thrJob.bmp;
                                // Only bitmaps from 1 to 4096 pixels per side are shown, the same
                                // range used by the direct path in loadDrawable.
                                if (b != null && b.getWidth() > 0 && b.getWidth() <= 4096 && b.getHeight() > 0 && b.getHeight() <= 4096) {
                                    imgJob.imageView.setImageBitmap(b);

                                    if (imgJob.callback != null) {
                                        imgJob.callback.imageLoaded(imgJob.imageView, thrJob.url, b);
                                    }
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                        }
                        // A tag mismatch, a failed load, a size outside the range or an exception
                        // all report null.
                        if (imgJob != null && imgJob.callback != null) {
                            imgJob.callback.imageLoaded(imgJob.imageView, thrJob.url, null);
                        }
                    } else if (imgJob != null && imgJob.callback != null) {
                        // A job with no view only has its callback, which gets the result as is.
                        imgJob.callback.imageLoaded(null, thrJob.url, thrJob.bmp);
                    }
                }
                return false;
            }
        });
    }

    public static String getCacheDir() {
        return cacheDir;
    }

    /**
     * An empty or null dir is ignored. Otherwise a trailing "/" is added so file names can be
     * appended directly, any plain file already at that path is deleted, and the directories are
     * created.
     */
    public static void setCacheDir(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            cacheDir = dir;
            if (!cacheDir.endsWith("/")) {
                cacheDir += "/";
            }
            File file = new File(cacheDir);
            if (file.isFile()) {
                file.delete();
            }
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    public static void clean(String url) {
        clean(url, SizeType.SIZE_TYPE_SCALE_DEFAULT);
    }

    public static void clean(String url, SizeType type) {
        // streamCache keys are file paths, so this drops an entry only when url is the exact path
        // that loadImageFromLocal was given.
        streamCache.remove(url);
    }

    public void cleanAll() {
    }

    /**
     * Maximum side length in pixels for a limited decode. The loaders in this file treat
     * SIZE_TYPE_SCALE_DEFAULT as no explicit limit and take the 1024-capped path, so they never
     * read its value of 1.
     */
    public enum SizeType {
        SIZE_TYPE_SCALE_DEFAULT(1),
        SIZE_TYPE_SMALLER(128),
        SIZE_TYPE_SMALL(512),
        SIZE_TYPE_NORMAL(1024);

        private int size = 1;

        SizeType(int size) {
            this.size = size;
        }

        public int getLimitSize() {
            return size;
        }
    }

    public Bitmap loadDrawableFromNet(ImageView imageView, String imageUrl) {
        return loadDrawableFromNet(imageView, imageUrl, SizeType.SIZE_TYPE_SCALE_DEFAULT);
    }

    public Bitmap loadDrawableFromNet(ImageView imageView, String imageUrl, ImageCallback callback) {
        return loadDrawableFromNet(imageView, imageUrl, SizeType.SIZE_TYPE_SCALE_DEFAULT, callback);
    }

    public Bitmap loadDrawableFromNet(ImageView imageView, String imageUrl, SizeType sizeType) {
        return loadDrawableFromNet(imageView, imageUrl, sizeType, null);
    }

    /**
     * Returns a bitmap only when the cache file already decodes and no load for the URL is
     * pending. Otherwise it returns null, and the result reaches the view and callback later
     * through the handler. An empty URL returns null without touching the view.
     */
    public Bitmap loadDrawableFromNet(ImageView imageView, final String imageUrl, SizeType sizeType, ImageCallback callback) {
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageView != null && imageUrl != null) {
                // The handler compares this tag with the finished URL, so a view reused for
                // another URL before its load ends is not overwritten.
                imageView.setTag(imageUrl);
            }
            final SizeType type = sizeType;
            bmp = loadDrawable(imageView, imageUrl, null, sizeType, callback, new Loader() {
                @Override
                public Bitmap load(String url) {
                    // A null or default type downloads through loadImageFromNet, capped at 1024
                    // pixels a side; any other type decodes with that type's side limit.
                    if (type != null && type != SizeType.SIZE_TYPE_SCALE_DEFAULT) {
                        return loadLimitSizeImageFromNet(url, type.getLimitSize());
                    } else {
                        return loadImageFromNet(url);
                    }
                }
            });
        }
        return bmp;
    }

    /**
     * The cache file named after imageUrl is tried first; on a miss, the worker reads imageUrl
     * itself as a file path.
     */
    public Bitmap loadDrawableFromLocal(ImageView imageView, String imageUrl) {
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageView != null && imageUrl != null) {
                imageView.setTag(imageUrl);
            }
            bmp = loadDrawable(imageView, imageUrl, null, SizeType.SIZE_TYPE_SCALE_DEFAULT, null, new Loader() {
                @Override
                public Bitmap load(String url) {
                    return loadImageFromLocal(url);
                }
            });
        }
        return bmp;
    }

    public Bitmap loadDrawableFromLocal(ImageView imageView, String imageUrl, SizeType sizeType) {
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageView != null && imageUrl != null) {
                imageView.setTag(imageUrl);
            }
            final SizeType type = sizeType;
            bmp = loadDrawable(imageView, imageUrl, null, sizeType, null, new Loader() {
                @Override
                public Bitmap load(String url) {
                    if (type != null && type != SizeType.SIZE_TYPE_SCALE_DEFAULT) {
                        return loadLimitSizeImageFromLocal(url, type.getLimitSize());
                    } else {
                        return loadImageFromLocal(url);
                    }
                }
            });
        }
        return bmp;
    }

    public Bitmap loadDrawableFromLocal(ImageView imageView, String imageUrl, final String imageThumb) {
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageView != null && imageUrl != null) {
                imageView.setTag(imageUrl);
            }
            bmp = loadDrawable(imageView, imageUrl, imageThumb, SizeType.SIZE_TYPE_SCALE_DEFAULT, null, new Loader() {
                @Override
                public Bitmap load(String url) {
                    return loadImageFromLocal(url);
                }
            });
        }
        return bmp;
    }

    /**
     * sizeType reaches only the Loader, which picks loadLimitSizeImageFromLocal for any
     * non-default type.
     */
    public Bitmap loadDrawableFromLocal(ImageView imageView, String imageUrl, final String imageThumb, SizeType sizeType) {
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageView != null && imageUrl != null) {
                imageView.setTag(imageUrl);
            }
            final SizeType type = sizeType;
            bmp = loadDrawable(imageView, imageUrl, imageThumb, SizeType.SIZE_TYPE_SCALE_DEFAULT, null, new Loader() {
                @Override
                public Bitmap load(String url) {
                    if (type != null && type != SizeType.SIZE_TYPE_SCALE_DEFAULT) {
                        return loadLimitSizeImageFromLocal(url, type.getLimitSize());
                    } else {
                        return loadImageFromLocal(url);
                    }
                }
            });
        }
        return bmp;
    }

    private Bitmap loadDrawable(ImageView imageView, final String imageUrl, String imageThumb, SizeType sizeType, ImageCallback callback,
            final Loader loader) {
        Bitmap bmp = null;
        // Lazy default, so that a cache path exists before the first lookup.
        if (cacheDir == null) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            setCacheDir(sdCardDir.getPath() + "/imageCache/");
        }

        try {
            // Slashes and colons become underscores, so the whole URL becomes one file name;
            // "a:b/c" becomes "a_b_c". loadImageFromNet, loadLimitSizeImageFromNet and
            // getURLCacheFileName use the same mapping.
            String cacheFileName = imageUrl.replace("/", "_").replace(":", "_");
            String filepath = cacheDir + cacheFileName;
            // This lookup reads and decodes on the calling thread; a missing file just yields
            // null.
            bmp = loadImageFromLocal(filepath);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        synchronized (imageViews) {
            ArrayList<ImageLoadJob> aImageViews = imageViews.get(imageUrl);
            // ArrayList.contains calls equals on the new job, which matches any pending job for
            // the same view whatever its callback. Asking twice for one view and URL therefore
            // adds no second job and returns null.
            if (aImageViews != null && imageView != null && aImageViews.contains(new ImageLoadJob(imageView, callback))) {// 避免重复为同一个控件设置
                return null;
            } else if ((aImageViews != null && aImageViews.size() > 0) || bmp == null) {
                // A pending load takes priority over a cached hit, so every job for the URL is
                // served by the same handler delivery.
                bmp = null;
                if (aImageViews == null) {
                    aImageViews = new ArrayList<ImageLoadJob>();
                    imageViews.put(imageUrl, aImageViews);
                }
                aImageViews.add(new ImageLoadJob(imageView, callback));
                if (aImageViews.size() > 1) {
                    return null;
                }
            }
        }

        if (bmp != null) {
            try {
                if (imageView != null && bmp.getWidth() > 0 && bmp.getWidth() <= 4096 && bmp.getHeight() > 0 && bmp.getHeight() <= 4096) {
                    imageView.setImageBitmap(bmp);
                }

                if (callback != null) {
                    callback.imageLoaded(imageView, imageUrl, bmp);
                }
                return bmp;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each started load gets its own new thread; the Loader blocks on disk or network here,
        // away from the caller.
        new Thread() {
            public void run() {
                Bitmap bmp = loader.load(imageUrl);
                // A null or recycled bitmap is posted as a null result, so waiting jobs are still
                // removed from the map and their callbacks still run.
                if (bmp != null && !bmp.isRecycled()) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = new ThreadLoadJob(imageUrl, bmp);
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = new ThreadLoadJob(imageUrl, null);
                    handler.sendMessage(msg);
                }
            }
        }.start();
        return null;
    }

    /**
     * True from the moment a job for the URL is registered until the handler takes its list; a
     * cache hit served directly never registers one.
     */
    public boolean isImageUrlInLoading(String imageUrl) {
        synchronized (imageViews) {
            ArrayList<ImageLoadJob> aImageViews = imageViews.get(imageUrl);
            return aImageViews != null && aImageViews.size() > 0;
        }
    }

    /**
     * Blocks on disk and network I/O in the calling thread. It returns the cached file's bitmap if
     * that decodes; otherwise it downloads into the cache file and decodes the result. Any failure
     * returns null.
     */
    public Bitmap loadImageFromNet(String imageUrl) {
        Bitmap bmp = null;
        if (cacheDir == null) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            setCacheDir(sdCardDir.getPath() + "/imageCache/");
        }

        try {
            String cacheFileName = imageUrl.replace("/", "_").replace(":", "_");
            String filepath = cacheDir + cacheFileName;

            bmp = loadImageFromLocal(filepath);

            if (bmp == null) {
                /** 本地缓存不存在时，从网络下载一份写入缓存文件 */
                FileOutputStream fileOut = new FileOutputStream(filepath);
                InputStream inputStream = null;
                try {
                    URL url = new URL(imageUrl);
                    inputStream = (InputStream) url.getContent();
                    byte[] buffer = new byte[2048];
                    int i;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((i = inputStream.read(buffer)) > 0) {
                        fileOut.write(buffer, 0, i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed download leaves no partial file to be decoded now or later.
                    new File(filepath).delete();
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOut != null) {
                        fileOut.flush();
                        fileOut.close();
                    }
                }
                // loadImageFromLocal caches bytes even when they fail to decode, so any old entry
                // for this path is dropped first and the next read uses the newly written file.
                clean(filepath);
                bmp = loadImageFromLocal(filepath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            LogUtil.e(TAG, "OOM loadImageFromNet");
        }
        return bmp;
    }

    public Bitmap loadImageFromLocal(final String filepath) {
        Bitmap bmp = null;
        // decodeBytes returns null for a null array, so a cache miss and undecodable cached bytes
        // both fall through to reading the file.
        byte[] buff = streamCache.get(filepath);
        bmp = decodeBytes(buff);
        if (bmp == null) {
            LogUtil.e("----", "not in streamCache");
            FileInputStream fis = null;
            ByteArrayOutputStream baos = null;
            boolean isSmall = true;
            try {
                fis = new FileInputStream(filepath);
                /** 文件极大时，直接做压缩处理 */
                if (fis.available() >= F1M) {
                    LogUtil.e("----", "size bigger than 1M");
                    isSmall = false;
                    bmp = decodeFile(filepath);
                }

                if (isSmall) {
                    LogUtil.e("----", "read to streamCache");
                    baos = new ByteArrayOutputStream(1024);
                    byte[] mem = new byte[2048];
                    int len = 0;
                    while ((len = fis.read(mem)) > 0) {
                        baos.write(mem, 0, len);
                    }
                    byte[] bb = baos.toByteArray();
                    // The bytes are stored before decoding, so bytes that fail to decode stay
                    // cached until clean removes them.
                    streamCache.put(filepath, bb);
                    bmp = decodeBytes(bb);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                LogUtil.e(TAG, "OOM loadImageFromLocal");
            } finally {
                if (baos != null)
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (fis != null)
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

        } else {
            LogUtil.e("----", "in streamCache");
        }

        return bmp;
    }

    /** 使用适中的方式进行压缩解码 */
    private Bitmap decodeBytes(byte[] buff) {
        // Decodes encoded bytes in RGB_565 at a power-of-two sample size that brings both sides to
        // 1024 or less. Returns null for null input, a failed decode or an out-of-memory error.
        Bitmap bmp = null;
        if (buff != null) {
            try {
                BitmapFactory.Options optWH = new BitmapFactory.Options();
                optWH.inJustDecodeBounds = true;
                /** 获取图片的尺寸信息 */
                BitmapFactory.decodeByteArray(buff, 0, buff.length, optWH);
                // netOpts is shared by all loader threads, so it is held while set and used.
                synchronized (netOpts) {
                    netOpts.inSampleSize = 1;

                    // The sample size doubles for each halving. For example, 3000x2000 takes two
                    // halvings, giving 4, so the result is 750x500.
                    while (optWH.outWidth > 1024 || optWH.outHeight > 1024) {
                        // Halving the bounds only drives the loop; the decoder applies
                        // inSampleSize itself.
                        optWH.outWidth = optWH.outWidth / 2;
                        optWH.outHeight = optWH.outHeight / 2;
                        netOpts.inSampleSize *= 2;
                    }
                    bmp = BitmapFactory.decodeByteArray(buff, 0, buff.length, netOpts);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                LogUtil.e(TAG, "OOM decodeBytes");
            }
        }
        return bmp;
    }

    /** 使用适中的方式进行压缩解码 */
    private Bitmap decodeFile(String url) {
        // Works like decodeBytes but reads bounds and pixels from the file at the given path, so a
        // large file is never held in memory as bytes.
        Bitmap bmp = null;
        if (url != null) {
            try {
                BitmapFactory.Options optWH = new BitmapFactory.Options();
                optWH.inJustDecodeBounds = true;
                /** 获取图片的尺寸信息 */
                BitmapFactory.decodeFile(url, optWH);
                // Uses the same lock as decodeBytes, since both rewrite netOpts.inSampleSize
                // before decoding.
                synchronized (netOpts) {
                    netOpts.inSampleSize = 1;

                    while (optWH.outWidth > 1024 || optWH.outHeight > 1024) {
                        optWH.outWidth = optWH.outWidth / 2;
                        optWH.outHeight = optWH.outHeight / 2;
                        netOpts.inSampleSize *= 2;
                    }
                    bmp = BitmapFactory.decodeFile(url, netOpts);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                LogUtil.e(TAG, "OOM decodeFile");
            }
        }
        return bmp;
    }

    /**
     * Decodes a file at the power-of-two sample size found by halving until both sides are max or
     * less. Returns null when the file is missing, undecodable or runs out of memory.
     */
    public Bitmap loadLimitSizeImageFromLocal(String filepath, int max) {
        Bitmap bmp = null;
        try {
            // 获取文件图片的宽和高
            BitmapFactory.Options optWH = new BitmapFactory.Options();
            optWH.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, optWH);
            optWH.inSampleSize = 1;

            // For example, max 128 with a 1000x800 image takes three halvings, giving 8, so the
            // decoded bitmap is 125x100.
            while (optWH.outWidth > max || optWH.outHeight > max) {
                optWH.outWidth = optWH.outWidth / 2;
                optWH.outHeight = optWH.outHeight / 2;
                optWH.inSampleSize *= 2;
            }

            optWH.inPreferredConfig = Bitmap.Config.RGB_565;
            optWH.inPurgeable = true;
            optWH.inInputShareable = true;
            // Without this, the second decodeFile would again fill in only the bounds and return
            // no bitmap.
            optWH.inJustDecodeBounds = false;

            bmp = BitmapFactory.decodeFile(filepath, optWH);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            LogUtil.e(TAG, "OOM loadLimitSizeImageFromLocal");
        }
        return bmp;
    }

    /**
     * Serves the cache file when it exists, without going through streamCache. Otherwise it
     * downloads the whole body into memory, writes it to the cache file when cacheDir is set, and
     * decodes the bytes with the same halving as loadLimitSizeImageFromLocal. When reached through
     * loadDrawableFromNet, loadDrawable has already given cacheDir a default.
     */
    public Bitmap loadLimitSizeImageFromNet(String imageUrl, int max) {
        Bitmap bmp = null;
        try {
            String cacheFileName = imageUrl.replace("/", "_").replace(":", "_");
            File cachefile = new File(cacheDir + cacheFileName);
            if (!TextUtils.isEmpty(cacheDir) && cachefile.exists()) {
                bmp = loadLimitSizeImageFromLocal(cacheDir + cacheFileName, max);
            } else {
                byte[] buff = null;
                InputStream is = null;
                try {
                    // The body is buffered in memory so that it can be written to disk and decoded
                    // without a second download.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    URL url = new URL(imageUrl);
                    is = (InputStream) url.getContent();
                    byte[] b = new byte[2048];
                    int i = 0;
                    while ((i = is.read(b)) > 0) {
                        baos.write(b, 0, i);
                    }
                    buff = baos.toByteArray();
                    baos.close();
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    // A malformed URL or a failed read returns null before anything is written to
                    // disk.
                    return bmp;
                } catch (Exception e) {
                    e.printStackTrace();
                    return bmp;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "OOM loadLimitSizeImageFromNet");
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
                // The file is written before decoding, so the next call for this URL finds it at
                // the existence check even if this decode fails.
                if (!TextUtils.isEmpty(cacheDir)) {
                    if (!cachefile.exists()) {
                        cachefile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(cachefile);
                    fos.write(buff);
                    fos.flush();
                    fos.close();
                }

                // 获取文件图片的宽和高
                BitmapFactory.Options optWH = new BitmapFactory.Options();
                optWH.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(buff, 0, buff.length, optWH);

                optWH.inSampleSize = 1;

                while (optWH.outWidth > max || optWH.outHeight > max) {
                    optWH.outWidth = optWH.outWidth / 2;
                    optWH.outHeight = optWH.outHeight / 2;
                    optWH.inSampleSize = optWH.inSampleSize * 2;
                }
                // Cleared so that the second decode returns pixels instead of bounds only.
                optWH.inJustDecodeBounds = false;
                optWH.inPreferredConfig = Bitmap.Config.RGB_565;
                optWH.inPurgeable = true;
                optWH.inInputShareable = true;

                bmp = BitmapFactory.decodeByteArray(buff, 0, buff.length, optWH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            LogUtil.e(TAG, "OOM loadLimitSizeImageFromNet");
        }
        return bmp;
    }

    /**
     * Uses the same mapping as the cache paths, so callers can locate the file for a URL: "a:b/c"
     * maps to "a_b_c".
     */
    public String getURLCacheFileName(String imageUrl) {
        return imageUrl.replace("/", "_").replace(":", "_");
    }

    public interface ImageCallback {
        /**
         * Receives the view (null for a job without one), the URL and the bitmap. In handler
         * deliveries the bitmap is null when the load failed, the view's tag moved on, or the size
         * fell outside 1 to 4096. It runs on the calling thread for a direct cache hit and from
         * the handler otherwise.
         */
        public abstract void imageLoaded(ImageView imageView, String imageUrl, Bitmap bmp);
    }

    /**
     * Holds one view waiting on a URL. It compares equal to an ImageView, or to another job, only
     * when it wraps that exact view instance; otherwise it uses identity.
     */
    private class ImageLoadJob {
        public ImageView imageView;
        public ImageCallback callback;

        public ImageLoadJob(ImageView iv, ImageCallback cb) {
            imageView = iv;
            callback = cb;
        }

        @Override
        public boolean equals(Object o) {
            // A job whose view is null stays a job and falls to identity, so requests without a
            // view never count as duplicates.
            if (o instanceof ImageLoadJob && ((ImageLoadJob) o).imageView != null) {
                o = ((ImageLoadJob) o).imageView;
            }
            if (o != null && o instanceof ImageView) {
                ImageView imgView = (ImageView) o;
                if (imgView == imageView) {
                    return true;
                }
            }
            return super.equals(o);
        }
    }

    /**
     * Carries a finished URL and its bitmap, null on failure, from a worker thread to the handler
     * in Message.obj.
     */
    private class ThreadLoadJob {
        public String url;
        public Bitmap bmp;

        public ThreadLoadJob(String u, Bitmap b) {
            url = u;
            bmp = b;
        }
    }

    /**
     * The read step chosen by each public method; it runs on the worker thread and returns null on
     * failure.
     */
    private interface Loader {
        public Bitmap load(String url);
    }

}
