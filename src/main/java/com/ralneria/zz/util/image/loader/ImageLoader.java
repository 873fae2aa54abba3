/*
 * Loads images by url for views and shows each one as an ImageView drawable or as a view
 * background, with an optional clip rect and round or corner clipping. doLoadImage records the key
 * each view wants in viewToUrls and serves a memory LruCache hit at once. Otherwise it adds the
 * view and its listener to per-key waiting lists and queues one LoadRunnable per key on a thread
 * pool. LoadRunnable reads a local file, or else downloads, scales, stores and clips the image,
 * then caches it and posts DisplayWaitingViews to the main thread. DisplayWaitingViews sets the
 * drawable on each waiting view that still wants that key, calls its listener, and drops the key's
 * lists.
 */
package com.ralneria.zz.util.image.loader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.ralneria.zz.ZZApplication;
import com.ralneria.zz.ZZConf;
import com.ralneria.zz.util.Tool;
import com.ralneria.zz.util.ZZTool;
import com.ralneria.zz.util.image.ImageUtil;
import com.ralneria.zz.util.image.loader.deque.LIFOLinkedBlockingDeque;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ImageLoader
 * load images with style from cache or url
 */
@SuppressLint("NewApi")
public final class ImageLoader {

    /**
     * Listeners receive CACHE_TYPE_MEMORY for a synchronous cache hit and CACHE_TYPE_LOCAL for any
     * image delivered after a background load, even one that came from the network.
     */
    public static final int CACHE_TYPE_MEMORY = 0;
    public static final int CACHE_TYPE_LOCAL = 1;

    public interface OnImageDisplayedListener {
        void onImageDisplayed(final View view, final int cacheType);
    }

    /**
     * This is the maximum heap in KB.
     */
    private static final long MEMORY_SIZE = Runtime.getRuntime().maxMemory() / 1024;

    /**
     * The capacity is one eighth of the heap in KB, and sizeOf also returns KB so the units match;
     * e.g. a 256 MB heap gives 262144 KB and a 32768 KB cache. The cast holds because only
     * BitmapDrawables are put.
     */
    private static LruCache<ImgKey, Drawable> cache = new LruCache<ImgKey, Drawable>((int) MEMORY_SIZE / 8) {
        protected int sizeOf(ImgKey key, Drawable value) {
            BitmapDrawable bd = (BitmapDrawable) value;
            Bitmap bm = bd.getBitmap();
            // getByteCount exists from API 12; older devices use rowBytes * height, e.g. 100x100
            // ARGB_8888 gives 400 * 100 = 40000 bytes, 39 KB after integer division.
            if (android.os.Build.VERSION.SDK_INT >= 12) {
                return bm.getByteCount() / 1024;
            } else {
                return bm.getRowBytes() * bm.getHeight() / 1024;
            }
        }
    };

    /**
     * This holds keys whose load has been queued, so a second request only waits. A key is removed
     * when its load ends, whether or not it yields a bitmap. Access is synchronized on the set.
     */
    private static HashSet<ImgKey> imageAdded = new HashSet<ImgKey>();
    /**
     * These are the views waiting for each key, held weakly so a waiting view can still be
     * collected; a key's list is removed once it has been delivered.
     */
    private static HashMap<ImgKey, ArrayList<WeakReference<View>>> urlMapViews = new HashMap<ImgKey, ArrayList<WeakReference<View>>>();
    /**
     * These are the listeners for each key, kept at the same index as their view in urlMapViews.
     */
    private static HashMap<ImgKey, ArrayList<OnImageDisplayedListener>> urlMapListeners = new HashMap<ImgKey, ArrayList<OnImageDisplayedListener>>();
    /**
     * This holds the newest key requested for each view, with weak view keys; DisplayWaitingViews
     * uses it to skip views that were rebound to another url while the load ran.
     */
    private static Map<View, ImgKey> viewToUrls = Collections
            .synchronizedMap(new WeakHashMap<View, ImgKey>());

    /**
     * Display work is posted here so that views are touched only on the main thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The pool keeps 3 core threads and allows up to 8, and extra threads end after 15 seconds
     * idle; DiscardPolicy drops rejected tasks without an error.
     */
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3, 8, 15, TimeUnit.SECONDS, new LIFOLinkedBlockingDeque<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Suppresses default constructor, ensuring non-instantiability.
     */
    private ImageLoader() {
    }

    /**
     * Each overload builds an ImgKey and delegates to doLoadImage; overloads without isAutoDelete
     * pass true. That flag picks the local file: url2FilePath when true, url2FileTreePath when
     * false.
     */
    public static void loadImage(String url, View view, boolean isAutoDelete) {
        final ImgKey urlKey = new ImgKey(url, null, false, false);
        doLoadImage(urlKey, view, null, isAutoDelete);
    }

    public static void loadImage(String url, View view, boolean isAutoDelete, OnImageDisplayedListener listener) {
        final ImgKey urlKey = new ImgKey(url, null, false, false);
        doLoadImage(urlKey, view, listener, isAutoDelete);
    }
    /**
     * set image resource to IMAGEVIEW or set background resource if other view
     *
     * @param url
     * @param view
     */
    public static void loadImage(String url, View view) {
        final ImgKey urlKey = new ImgKey(url, null, false, false);
        doLoadImage(urlKey, view, null, true);
    }

    /**
     * The clip rect is part of the key, so one url with different clip sizes is cached and loaded
     * separately.
     */
    public static void loadImage(String url, View view, ImageUtil.ClipRect cr) {
        final ImgKey urlKey = new ImgKey(url, cr, false, false);
        doLoadImage(urlKey, view, null, true);
    }

    public static void loadImage(String url, View view, ImageUtil.ClipRect cr, boolean clipToRound) {
        final ImgKey urlKey = new ImgKey(url, cr, clipToRound, false);
        doLoadImage(urlKey, view, null, true);
    }

    /**
     * Only this overload can set corner clipping; the others pass false.
     */
    public static void loadImage(String url, View view, ImageUtil.ClipRect cr, boolean clipToRound, boolean clipCorner) {
        final ImgKey urlKey = new ImgKey(url, cr, clipToRound, clipCorner);
        doLoadImage(urlKey, view, null, true);
    }

    /**
     * set image resource to IMAGEVIEW or set background resource if other view
     *
     * @param url
     * @param view
     */
    public static void loadImage(String url, View view, ImageUtil.ClipRect cr, boolean clipToRound,
                                 OnImageDisplayedListener listener) {
        final ImgKey urlKey = new ImgKey(url, cr, clipToRound, false);
        doLoadImage(urlKey, view, listener,true);
    }

    public static void loadImage(String url, View view, ImageUtil.ClipRect cr, boolean clipToRound,
                                 OnImageDisplayedListener listener,boolean isAutoDelete) {
        final ImgKey urlKey = new ImgKey(url, cr, clipToRound, false);
        doLoadImage(urlKey, view, listener, isAutoDelete);
    }


    private static void doLoadImage(final ImgKey urlKey, final View view, OnImageDisplayedListener listener, boolean isAutoDelete) {

        // A null or empty url clears the view's recorded key and returns without changing the view.
        if (urlKey == null || urlKey.mString == null || urlKey.mString.equals("")) {
            viewToUrls.remove(view);
            return;
        }

        // The key is recorded before the cache check, so a later delivery for an older key sees
        // this view as rebound and skips it.
        viewToUrls.put(view, urlKey);
        if (cache.get(urlKey) != null) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(cache.get(urlKey));
            } else {
                view.setBackgroundDrawable(cache.get(urlKey));
            }
            if (listener != null) {
                listener.onImageDisplayed(view, CACHE_TYPE_MEMORY);
            }
        } else {
            // A key that already has waiting views gets the new view and its listener appended at
            // matching indexes. Null listeners are stored too, so the indexes stay aligned.
            if (urlMapViews.get(urlKey) != null) {
                urlMapViews.get(urlKey).add(new WeakReference<View>(view));
                urlMapListeners.get(urlKey).add(listener);
            } else {
                ArrayList<WeakReference<View>> newList = new ArrayList<WeakReference<View>>();
                newList.add(new WeakReference<View>(view));
                urlMapViews.put(urlKey, newList);
                ArrayList<OnImageDisplayedListener> newListeners = new ArrayList<OnImageDisplayedListener>();
                newListeners.add(listener);
                urlMapListeners.put(urlKey, newListeners);
            }
            boolean queued;
            synchronized (imageAdded) {
                queued = imageAdded.add(urlKey);
            }
            // Only the first request for a pending key queues a load; later requests just wait in
            // the lists.
            if (queued) {
                LoadRunnable loadRunnable = new LoadRunnable(urlKey, isAutoDelete);
                threadPool.execute(loadRunnable);
            }
        }
    }

    private static class LoadRunnable implements Runnable {
        private ImgKey mUrlKey;
        private boolean autoDelete = true;

        public LoadRunnable(ImgKey urlKey, boolean isAutoDelete) {
            mUrlKey = urlKey;
            autoDelete = isAutoDelete;
        }

        @Override
        public void run() {
            try {
                //local bmp
                Bitmap bitmap = ImageUtil.loadBitmap(autoDelete ? url2FilePath(mUrlKey.mString) : url2FileTreePath(mUrlKey.mString), mUrlKey.mCr);
                //net bmp
                if (bitmap == null) {
                    bitmap = ImageUtil.loadBitmapFromUrl(mUrlKey.mString);
                    if (bitmap != null) {
                        try {
                            // 限制大小
                            if (bitmap.getHeight() >= 4096 || bitmap.getWidth() >= 4096) {
                                float scale = 4086.0F / Math.max(bitmap.getWidth(), bitmap.getHeight());
                                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                            }
                            //app的自定义path
                            ImageUtil.storeBitmap(
                                    autoDelete ? url2FilePath(mUrlKey.mString) : url2FileTreePath(mUrlKey.mString),
                                    bitmap, false);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }

                        // The file is stored before this clip, so it holds the unclipped image;
                        // for a local read the clip rect goes to loadBitmap instead.
                        if (mUrlKey.mCr != null) {
                            bitmap = ImageUtil.clipBmp(bitmap, mUrlKey.mCr);
                        }
                    }
                }

                if (bitmap != null) {
                    //形状裁剪
                    try {
                        // Round clipping wins when both shape flags are set; if clipping runs out
                        // of memory, the unclipped bitmap is shown.
                        if (mUrlKey.mClipToRound){
                            bitmap = ImageUtil.clipToRoundBitmap(bitmap, true);
                        }else if (mUrlKey.mClipToCorner){
                            bitmap = ImageUtil.clipToCornerBitmap(bitmap, true, Tool.px2dip(0));
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    Drawable drawable = new BitmapDrawable(ZZApplication.getContext().getResources(), bitmap);
                    cache.put(mUrlKey, drawable);
                    // The key is cleared before display, so a request that comes after the waiting
                    // views are shown queues a new load when the cache has already dropped the image.
                    synchronized (imageAdded) {
                        imageAdded.remove(mUrlKey);
                    }
                    mHandler.post(new DisplayWaitingViews(mUrlKey, drawable));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // A load that fails clears its key here, so a later request queues a new load.
                synchronized (imageAdded) {
                    imageAdded.remove(mUrlKey);
                }
            }
        }
    }

    private static class DisplayWaitingViews implements Runnable {
        private ImgKey urlKey;
        private Drawable drawable;

        public DisplayWaitingViews(ImgKey urlKey, Drawable drawable) {
            this.urlKey = urlKey;
            this.drawable = drawable;
        }

        @Override
        public void run() {
            try {
                // The lists are null when an earlier delivery for this key already removed them.
                if (urlMapViews.get(urlKey) != null) {
                    ArrayList<OnImageDisplayedListener> listeners = urlMapListeners.get(urlKey);
                    int size = urlMapViews.get(urlKey).size();
                    WeakReference<View> viewRef;
                    View v;
                    // The size is read once, and the listener for each view is taken at the same
                    // index.
                    for (int i = 0; i < size; i++) {
                        viewRef = urlMapViews.get(urlKey).get(i);
                        if (viewRef != null) {
                            v = viewRef.get();
                            // Views that were collected or rebound get nothing here, but they are
                            // still dropped with the list below.
                            if (v != null && !isUrlOld(v, urlKey)) {
                                if (v instanceof ImageView) {
                                    ((ImageView) v).setImageDrawable(drawable);
                                } else {
                                    v.setBackgroundDrawable(drawable);
                                }
                                OnImageDisplayedListener listener = listeners.get(i);
                                if (listener != null) {
                                    listener.onImageDisplayed(v, CACHE_TYPE_LOCAL);
                                }
                            }
                        }
                    }
                    // Once the lists are removed, a request that arrives later starts a fresh
                    // waiting list.
                    urlMapViews.remove(urlKey);
                    urlMapListeners.remove(urlKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check if the view's URL is not the same as the given one.
     *
     * @param view
     * @param urlKey
     * @return boolean
     */
    public static boolean isUrlOld(View view, ImgKey urlKey) {
        ImgKey loadingKey = viewToUrls.get(view);
        // The result is true both when the view has no recorded key, after an empty url, and when
        // it has a different key.
        return !(loadingKey != null && loadingKey.equals(urlKey));
    }

    /**
     * key: 内存cache/队列imageadded ,value: 等待图片的view
     */
    private static final class ImgKey {
        /**
         * Two keys are equal when the url, the clip rect w and h, and both flags match. hashCode
         * uses only the url, so keys that differ only in clipping share a hash but stay distinct
         * entries.
         */
        public String mString;
        public ImageUtil.ClipRect mCr;
        public boolean mClipToRound;    //圆形裁剪
        public boolean mClipToCorner;   //圆角裁剪

        public ImgKey(String string, ImageUtil.ClipRect cr, boolean clipToRound, boolean clipCorner) {
            mString = string;
            mCr = cr;
            mClipToRound = clipToRound;
            mClipToCorner = clipCorner;
        }

        @Override
        public boolean equals(Object o) {
            ImgKey sKey = (ImgKey) o;
            // Two null clip rects match, while a null and a non-null one never do.
            return mString != null && mString.equals(sKey.mString)
                    && ((mCr == null && sKey.mCr == null) || (mCr != null
                    && sKey.mCr != null && mCr.h == sKey.mCr.h && mCr.w == sKey.mCr.w))
                    && (mClipToRound == sKey.mClipToRound)
                    && (mClipToCorner == sKey.mClipToCorner);
        }

        @Override
        public int hashCode() {
            return mString.hashCode();
        }
    }

    /**
     * @param url
     * @return
     * 带路径的文件名
     */
    public static String url2FilePath(String url){
    	// The file name is the md5 of the url plus ".zz" in the image storage folder, so the same
    	// url always maps to the same file.
    	String md5Str = ZZTool.md5(url);
    	String zzFileName = md5Str + ".zz";
    	return ZZConf.STORAGE_PATH_IMAGE + zzFileName;
    }

    /**
     * tree图片路径
     * @param url
     * @return
     */
    public static String url2FileTreePath(String url){
        // This builds the same md5 name with ".png" in the tree storage folder, and it is used
        // when isAutoDelete is false.
        String md5Str = ZZTool.md5(url);
        String zzFileName = md5Str + ".png";
        return ZZConf.STORAGE_PATH_TREE + zzFileName;
    }
}
