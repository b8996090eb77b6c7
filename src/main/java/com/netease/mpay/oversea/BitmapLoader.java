/*
 * Loads images from URLs through one shared loader that keeps a disk cache and a small in-memory
 * cache. init picks the cache folder and builds the download queue, so it must run before
 * loadAsync. loadAsync hands a URL to the queue, which runs one download at a time on a background
 * thread. Each finished download saves the image to disk when disk caching is on, keeps bitmaps
 * under 20480 bytes in memory, records failed URLs so they are refused later, and delivers the
 * caller's callback on the main thread. getBitmap reads synchronously, first from memory and then
 * from the disk file, both keyed by the hex MD5 of the URL.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载, 包含内存缓存与磁盘缓存. 尺寸小于阈值的图片会额外放入内存缓存.
 */
public class BitmapLoader {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static BitmapLoader instance;
    private String cacheDir = null;
    /**
     * Set once init completes; later init calls return at once, so the first folder given is the
     * one used.
     */
    private boolean initialized = false;
    /**
     * Turned off by init when no cache folder could be made, and passed to the queue to decide
     * whether downloads are saved.
     */
    private boolean diskCacheEnabled = true;
    /**
     * Keyed by the hex MD5 of the URL, the same name used for the disk file. The third constructor
     * argument makes the map access-ordered, so even get reorders entries, which is why reads are
     * synchronized too. Values are weak references, so a bitmap can be reclaimed while its entry
     * stays; getBitmap treats a cleared reference as a miss.
     */
    private LinkedHashMap<String, WeakReference<Bitmap>> memoryCache = new LinkedHashMap<String, WeakReference<Bitmap>>(15, 1.5f, true);
    /**
     * Null until init runs; loadAsync calls it without a check.
     */
    private DownloadQueue loader;
    /**
     * URLs whose download reported failure; nothing in this class removes them, so loadAsync keeps
     * refusing them.
     */
    private ArrayList<String> failedUrls = new ArrayList<String>();

    /**
     * Private so the only instance comes from getInstance.
     */
    private BitmapLoader() {
    }

    /**
     * 异步资源下载回调接口
     */
    public static interface ImageCallback {
        /**
         *  异步下载结果回调方法. 
         * 
         * @param name 图片键值(非URL)
         * @param bitmap 图片
         */
        void onResult(boolean success, String name, Bitmap bitmap);
    }

    public synchronized void init(Context context, String folder) {
        if (initialized)
            return;

        // getCacheDir already falls back to internal cache storage; null here means the folder
        // could not be created.
        cacheDir = getCacheDir(context, folder);
        if (TextUtils.isEmpty(cacheDir)) {
            diskCacheEnabled = false;
        }

        // The queue copies the folder and the flag now, so they stay fixed for every later
        // download.
        loader = new DownloadQueue(cacheDir, diskCacheEnabled);

        initialized = true;
    }

    /**
     * 获取图片加载实例
     * 
     * @return 实例
     */
    public static BitmapLoader getInstance() {
        // Locking on the class makes the null check and the creation one step, so concurrent first
        // calls share one instance.
        synchronized (BitmapLoader.class) {
            if (null == instance) {
                instance = new BitmapLoader();
            }
        }

        return instance;
    }

    /**
     * 根据网络位置从磁盘读取图片, 并进行适当缩放.
     * 读取结果同步放入内存缓存 (如果缓存要求条件允许)
     */
    private Bitmap decodeAndCache(String urlPath, int requestedWidth, int requestedHeight) {
        if (TextUtils.isEmpty(urlPath)) {
            return null;
        }

        // Same key the download task uses, so a file saved by a download is found here.
        String name = CryptoUtils.bytesToHex(CryptoUtils.md5(urlPath.getBytes()));
        File file = new File(cacheDir, name);
        Bitmap bitmap = null;
        // Sampled decoding needs both sizes; a zero or negative value on either side decodes at
        // full size.
        if (requestedHeight > 0 && requestedWidth > 0) {
            bitmap = decodeSampledFile(file, requestedWidth, requestedHeight);
        } else {
            bitmap = decodeFile(file);
        }
        if (null != bitmap) {
            int byteCount = byteSize(bitmap);
            System.out.println("bitmap size :" + byteCount);
            // Only small bitmaps go to memory; for example a 50x50 ARGB_8888 bitmap takes 50*50*4
            // = 10000 bytes and is cached, while 100x100 takes 40000 and is not.
            if (byteCount < 20480) {
                synchronized (memoryCache) {
                    memoryCache.put(name, new WeakReference<Bitmap>(bitmap));
                }
            }
        }

        return bitmap;
    }

    /**
     * 根据网络位置异步下载图片 (并进行磁盘缓存), 尺寸小于阈值的结果同时缓存到内存.
     * 
     * @param urlPath 图片地址
     * @param callback 下载结果回调
     */
    public boolean loadAsync(final String urlPath, final ImageCallback callback) {
        if (TextUtils.isEmpty(urlPath)) {
            return false;
        }
        // A URL that failed once is not queued again; false tells the caller nothing was started.
        synchronized (failedUrls) {
            if (failedUrls.contains(urlPath)) {
                return false;
            }
        }

        // False also comes back when the same URL is still waiting in the queue.
        return loader.enqueue(urlPath, new ImageCallback() {
            @Override
            public void onResult(final boolean success, final String name, final Bitmap bitmap) {
                // Runs on the download thread before the main-thread post, so the memory cache is
                // filled before the caller hears of the result.
                if (success) {
                    int byteCount = byteSize(bitmap);
                    System.out.println("bitmap size :" + byteCount);
                    if (byteCount < 20480) {
                        synchronized (memoryCache) {
                            memoryCache.put(name, new WeakReference<Bitmap>(bitmap));
                        }
                    }
                } else {
                    synchronized (failedUrls) {
                        failedUrls.add(urlPath);
                    }
                }

                if (callback != null) {
                    // The result is posted to the main looper, so the caller's callback runs on
                    // the UI thread, after this block returns.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        
                        @Override
                        public void run() {
                            callback.onResult(success, name, bitmap);
                        }
                    });
                }
            }
        });
    }

    /**
     * 根据网络位置异步下载图片 (并进行磁盘缓存). 本方法没有下载完成回调.
     * 
     * @param urlPath 图片地址
     */
    public boolean loadAsync(final String urlPath) {
        return loadAsync(urlPath, null);
    }

    /**
     * 同步读取图片. 
     * 首先在内存中查找图片, 如果读取失败, 尝试在磁盘缓存路径下查找. 
     *
     * @param urlPath 网络地址
     * @param requestedWidth 需要图片宽度, 用于适度调整
     * @param requestedHeight 需要图片高度, 用于适度调整
     */
    public Bitmap getBitmap(String urlPath, int requestedWidth, int requestedHeight) {
        // A cached bitmap is returned as is, whatever size is requested now; a missing or
        // collected entry falls through to decoding the disk file, which refills the cache for
        // small images.
        String name = CryptoUtils.bytesToHex(CryptoUtils.md5(urlPath.getBytes()));
        WeakReference<Bitmap> ref;
        synchronized (memoryCache) {
            ref = memoryCache.get(name);
        }
        if (null != ref && null != ref.get()) {
            return ref.get();
        } else {
            return decodeAndCache(urlPath, requestedWidth, requestedHeight);
        }
    }

    /**
     * 根据文件路径读取图像
     * 
     * @param file 图像文件
     * @return 位图
     */
    private Bitmap decodeFile(File file) {
        FileInputStream fis = null;
        if (null != file && file.exists()) {
            try {
                fis = new FileInputStream(file);
                // The whole file is read into memory so the rotation angle and the bitmap come
                // from the same bytes.
                byte[] data = CryptoUtils.readStream(fis);
                if(data == null) return null;

                int deg = ImageRotation.readDegree(data);
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                // No rotation needed, or decoding failed: return what BitmapFactory gave.
                if(deg == 0 || bm == null) {
                    return bm;
                }
                Matrix m = new Matrix();
                m.setRotate(deg);
                // Creates a rotated, filtered copy; the unrotated bitmap is not returned.
                return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) { 
                        e.printStackTrace();
                    }
                }

            }
        }
        return null;
    }

    /**
     * 根据文件路径读取图像, 并缩放到期望尺寸
     * 
     * @param file 图像文件
     * @param reqWidth 期望宽度
     * @param reqHeight 期望高度
     *
     * @return 位图
     */
    private Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {
        if (null != file && file.exists()) {
            FileInputStream fis = null;
            FileInputStream fis2 = null;
            try {
                int deg = ImageRotation.readDegreeFromFile(file);
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                // First pass reads only the dimensions, without allocating pixels.
                options2.inJustDecodeBounds = true;
                fis2 = new FileInputStream(file);
                BitmapFactory.decodeStream(fis2, null, options2);
                // Closed early because a second stream is opened for the real decode; the finally
                // block closes it again, which a closed FileInputStream allows.
                fis2.close();
                int outWidth = options2.outWidth;
                int outHeight = options2.outHeight;
                int inSampleSize = 1;
                // Halves while both halved sides stay above the request. Example: 1000x800 with a
                // 200x200 request gives 500x400 at sample size 2, then 250x200 stops the loop
                // because 200 is not above 200, so inSampleSize stays 2.
                while (outWidth / 2 > reqWidth && outHeight / 2 > reqHeight) {
                    outWidth /= 2;
                    outHeight /= 2;
                    inSampleSize *= 2;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                fis = new FileInputStream(file);
                Bitmap bm = BitmapFactory.decodeStream(fis, null, options);
                // As in decodeFile, a rotated copy is made only for a non-zero angle.
                if(null != bm) {
                    Matrix m = new Matrix();
                    m.setRotate(deg);
                    if(deg != 0) {
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                    }
                }
                return bm;
            } catch (Exception e) {
            } finally {
                try {
                    if (null != fis2)
                        fis2.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (null != fis)
                        fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 获取缓存路径
     * 
     * @param context 上下文环境
     * @param module 缓存业务标识
     */
    private String getCacheDir(Context context, String module) {
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache dir is the fallback.
        File externalDir = context.getExternalCacheDir();
        if (null == externalDir) {
            externalDir = context.getCacheDir();
        }

        // The result has the form <cache>/mpay/<folder>.
        File dir = new File(externalDir, "mpay" + File.separator + module);
        // Returning null makes init turn disk caching off.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /**
     * 获取bitmap 数据尺寸
     * 
     * @param bitmap 图片对象
     * @return 返回占用空间大小, 单位字节
     */
    private int byteSize(Bitmap bitmap) {
        // getAllocationByteCount counts the whole allocated buffer, which can exceed the pixel
        // size for a reused bitmap; older levels fall back to getByteCount, then to row bytes
        // times height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    /**
     * 图片异步下载任务
     */
    private static class DownloadTask implements java.lang.Runnable {
        private String cacheDir;
        private String url;
        /**
         * False skips writing the decoded image to the cache folder.
         */
        private boolean saveToDisk;
        /**
         * run calls it without a null check.
         */
        private ImageCallback callback;

        public DownloadTask(String cacheDir, String url, boolean saveToDisk, ImageCallback callback) {
            this.cacheDir = cacheDir;
            this.url = url;
            this.saveToDisk = saveToDisk;
            this.callback = callback;
        }

        /**
         * 解析并获取图片格式, 目前支持JPEG, PNG, WEBP
         * 
         * @param contentType 服务下发的 content type
         * @return 对象的压缩格式, 如果是不支持的格式则返回null
         */
        Bitmap.CompressFormat compressFormatFor(String contentType) {
            // Matching uses contains, so extra parameters after the type still match; any other
            // type returns null and download gives up.
            if (contentType.contains("image/jpeg")) {
                return Bitmap.CompressFormat.JPEG;
            } else if (contentType.contains("image/png")) {
                return Bitmap.CompressFormat.PNG;
            } else if (contentType.contains("image/webp")) {
                return Bitmap.CompressFormat.WEBP;
            } else {
                return null;
            }
        }

        @Override
        public void run() {
            // The file name and the memory key are the hex MD5 of the URL, matching BitmapLoader.
            String name = CryptoUtils.bytesToHex(CryptoUtils.md5(url.getBytes()));
            Bitmap result = download(url, name);
            // A null from download, for any reason, is reported as success false.
            if (result != null) {
                callback.onResult(true, name, result);
            } else {
                callback.onResult(false, name, null);
            }
        }

        /**
         *  下载文件并解码. 
         * 下载前察看缓存. 如果文件已缓存, 则不再下载并返回null.
         * 否则下载文件并解码,然后判断是否需要磁盘缓存.
         * 
         * @param src 下载地址
         * @param name 图片键值
         * @return 图片
         */
        public Bitmap download(String src, String name) {
            HttpURLConnection imageConn = null;
            InputStream inStream = null;
            OutputStream outStream = null;
            if (TextUtils.isEmpty(src)) {
                return null;
            }

            File cachedImage = new File(cacheDir, name);
            // An existing file means nothing is fetched and null is returned.
            if (cachedImage.exists()) {
                return null;
            }

            try {
                imageConn = (HttpURLConnection) new URL(src).openConnection();
                imageConn.setRequestMethod("GET");
                // Only the connect step gets a limit here, 2000 ms.
                imageConn.setConnectTimeout(2000);
                inStream = imageConn.getInputStream();
                // The type is checked before decoding, so an unsupported response is dropped
                // without decoding its body.
                Bitmap.CompressFormat format = compressFormatFor(imageConn.getContentType());
                if (null == format) {
                    return null;
                }
                Bitmap bitmap = BitmapFactory.decodeStream(inStream);
                inStream.close();
                if (null == bitmap) {
                    return null;
                }

                if (saveToDisk) { // disk caching
                    outStream = new FileOutputStream(cachedImage);
                    // Saved re-encoded in the format the server declared, at quality 100, under
                    // the URL hash name that getBitmap reads.
                    bitmap.compress(format, 100, outStream);
                    outStream.flush();
                }
                return bitmap;
            } catch (Exception e) {
                // Network, decode and write errors all end in the null return below.
                Logger3.logException(e);
            } finally {
                if (null != inStream) {
                    try {
                        inStream.close();
                    } catch (Exception e) {
                    }
                }

                if (null != outStream) {
                    try {
                        outStream.close();
                    } catch (Exception e) {
                    }
                }
            }

            return null;
        }
    }

    private static class DownloadQueue {
        /**
         * One worker thread; together with currentTask this runs downloads one after another.
         */
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * Tasks waiting to run; the running task has already been polled out.
         */
        final ArrayDeque<DownloadTask> queue = new ArrayDeque<DownloadTask>();
        /**
         * Null means idle; enqueue starts work only then, and each finished task starts the next.
         */
        private DownloadTask currentTask;
        private boolean diskCacheEnabled;
        private String cacheDir;

        public DownloadQueue(String dir, boolean diskCache) {
            this.cacheDir = dir;
            this.diskCacheEnabled = diskCache;
        }

        /**
         * The method and the completion block both lock this queue, so the deque and currentTask
         * change together.
         */
        public synchronized boolean enqueue(String urlPath, final ImageCallback callback) {
            // skip urls that are already waiting in the queue
            for (DownloadTask queued : queue) {
                // Only waiting tasks are compared; the running task is no longer in the deque, so
                // its URL can be added again.
                if (queued.url.equals(urlPath)) {
                    return false;
                }
            }

            DownloadTask task = new DownloadTask(cacheDir, urlPath, diskCacheEnabled, new ImageCallback() {
                @Override
                public void onResult(boolean success, String name, Bitmap bitmap) {
                    // The outer callback runs first, on the worker thread, before the next task is
                    // handed to the executor.
                    if (null != callback) {
                        callback.onResult(success, name, bitmap);
                    }

                    synchronized (DownloadQueue.this) {
                        // poll returns null on an empty deque, which marks the queue idle again.
                        currentTask = queue.poll();
                        if (null != currentTask) {
                            executor.submit(currentTask);
                        }
                    }
                }
            });

            queue.offer(task);
            // When a task is already running the new one just waits; the running task's completion
            // submits it.
            if (null == currentTask) {
                currentTask = queue.poll();
                if (null != currentTask) {
                    executor.submit(currentTask);
                }
            }

            return true;
        }
    }
}
