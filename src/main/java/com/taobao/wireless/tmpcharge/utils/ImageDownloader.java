package com.taobao.wireless.tmpcharge.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.taobao.wireless.tmpcharge.cache.ICache;
import com.taobao.wireless.tmpcharge.net.AsyncDownloader;
import com.taobao.wireless.tmpcharge.net.DownloadListener;
import com.taobao.wireless.tmpcharge.net.IConnector;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads images into ImageView instances through a local file cache, an optional in-memory cache
 * and a shared AsyncDownloader, applying results on the thread owning mImageHandler.
 */
public class ImageDownloader {
	private static final String TAG = "ImageDownloader";

	/**
	 * 内存缓存，以弱引用保存较小的已解码图片
	 * */
	private ConcurrentHashMap<String, WeakReference<Bitmap>> mBitMapSoftCache = null;
	/**
	 * Pixel-count limit for the memory cache, compared strictly: 149x150 = 22350 is cached,
	 * 150x150 = 22500 is not.
	 */
	private static final int CACHE_SIZE = 22500;
	/**
	 * Created with no explicit Looper, so it binds to the thread that first loads this class;
	 * every view update below is posted here.
	 */
	private static final Handler mImageHandler = new Handler();
	/**
	 * Static, so every constructor call replaces the file cache for all instances and for the
	 * static setBitmapToFileCache.
	 */
	private static ICache mCache = null;
	/**
	 * At most one pending task per view; a newer request for the same view replaces the older
	 * task, so a slower earlier download cannot overwrite it.
	 */
	private ConcurrentHashMap<ImageView, ImageDownloadTask> mTaskWaitingHashMap = new ConcurrentHashMap<ImageView, ImageDownloadTask>();

	private IConnector mConnector;

	private DownloadListener listener = new DownloadListener() {

		@Override
		public void handle(String url, InputStream inputStream) {
			// write stream into cache
			try {
				// The raw stream goes into the file cache first; onEvent later decodes the bitmap
				// back out of that cache.
				ImageDownloader
						.setBitmapToFileCache(url, inputStream);
			} catch (Exception e) {
				// Logged and swallowed, so a failed cache write never reaches the downloader.
				Log.e(TAG, "Exception", e);
			}
		}

		@Override
		public void onEvent(final String url, Status status) {
			// Other statuses are ignored; only a terminal status resolves waiting views.
			if (status == Status.finished || status == Status.error) {

				// Scans every waiting task, so all views waiting on the same url are served by one
				// download.
				synchronized (mTaskWaitingHashMap) {
					Enumeration<ImageDownloadTask> e = mTaskWaitingHashMap
							.elements();
					while (e.hasMoreElements()) {
						final ImageDownloadTask task = e.nextElement();
						// notify the task if the key equals the task url
						if (url != null && url.equals(task.url)) {
							// Removing while enumerating is allowed by ConcurrentHashMap; it also
							// stops a later event for this url from touching the view.
							mTaskWaitingHashMap.remove(task.imageView);
							if (status == Status.finished) {
								// Decoded here on the calling thread; if the cache write failed
								// this is null and setViewBitmap leaves the view as it is.
								final Bitmap bitmap = ImageDownloader.this
										.getBitmapFromFileCache(url);
								mImageHandler.post(new Runnable() {
									@Override
									public void run() {
										setViewBitmap(task.imageView, bitmap, task.type);
									}
								});
							} else if (status == Status.error) {
								mImageHandler.post(new Runnable() {
									@Override
									public void run() {
										setViewResource(task.imageView,
												task.errorImageResourceId, task.type);
									}
								});
							}
						}
					}
				}
			}
		}

	};

	public ImageDownloader(ICache cache, IConnector connector,
			boolean enableMemCache) {
		mCache = cache;
		mConnector = connector;
		if (enableMemCache) {
			mBitMapSoftCache = new ConcurrentHashMap<String, WeakReference<Bitmap>>();
		}

	}
	
	public ImageDownloader(ICache cache, IConnector connector){
		this(cache,connector,false);
	}

	/**
	 * An id of -1 means "no image" and leaves the view untouched; RESOURCE_IMG sets the image, any
	 * other type sets the background.
	 */
	private void setViewResource(ImageView imageView,
			int errorImageResourceId, ImageType type) {
		if (-1 != errorImageResourceId)
			if (ImageType.RESOURCE_IMG.equals(type))
				imageView.setImageResource(errorImageResourceId);
			else
				imageView.setBackgroundResource(errorImageResourceId);
	}

	static class ImageDownloadTask {

		protected int errorImageResourceId = -1;
		protected String url;
		protected ImageView imageView;
		protected Bitmap bitmap;
		protected ImageDownloader mImageDownloader;
		protected ImageType type;

		public ImageDownloadTask(ImageDownloader imageDownloader, String url,
				ImageView imageView, int errorImageResourceId, ImageType type) {
			this.mImageDownloader = imageDownloader;
			this.url = url;
			this.imageView = imageView;
			this.type = type;
			this.errorImageResourceId = errorImageResourceId;
		}

	}

	/**
	 * load the image at url into the imageview.
	 * 
	 * @param url
	 *            image url
	 * @param imageView
	 *            image be set to
	 */
	public void downloadImage(final String url,
			final ImageView imageView) {
		downloadImage(url, imageView, -1);
	}

	/**
	 * load the image at url into the imageview.
	 * 
	 * @param url
	 *            image url
	 * @param imageView
	 *            image be set to
	 * @param errorImageResourceId
	 *            , image shown on error, ignored if -1.
	 */
	public void downloadImage(final String url,
			final ImageView imageView, int errorImageResourceId) {

		downloadImage(url, imageView, -1, errorImageResourceId);

	}

	/**
	 * load the image at url into the imageview.
	 * 
	 * @param url
	 *            image url
	 * @param imageView
	 *            image be set to
	 * @param loadingImageResoruceId
	 *            , image shown while loading, ignored if -1.
	 * @param errorImageResourceId
	 *            , image shown on error, ignored if -1.
	 */
	public void downloadImage(String url, final ImageView imageView,
			int loadingImageResoruceId, int errorImageResourceId) {
		if (null == imageView) {
			return;
		}
		// A blank url shows the error image and drops any pending task, so an earlier download
		// cannot later replace it.
		if (url == null || url.trim().length() == 0) {
			setViewResource(imageView, errorImageResourceId, ImageType.RESOURCE_IMG);
			synchronized (mTaskWaitingHashMap) {
				mTaskWaitingHashMap.remove(imageView);
			}
			return;

		}
		if (mBitMapSoftCache != null) {
			// try to get bitmap from cache
			Bitmap bitmap = getBitmapFromSoftCache(url);
			// A memory hit is applied at once and also cancels the view's pending task.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				synchronized (mTaskWaitingHashMap) {
					mTaskWaitingHashMap.remove(imageView);
				}
				return;
			}
		}
		setViewResource(imageView, loadingImageResoruceId, ImageType.RESOURCE_IMG);

		final ImageDownloadTask task = new ImageDownloadTask(this, url,
				imageView, errorImageResourceId, ImageType.RESOURCE_IMG);
		// Registered before the worker thread starts, so its url check in handleTask finds this
		// task.
		synchronized (mTaskWaitingHashMap) {
			mTaskWaitingHashMap.put(imageView, task);
		}
		handleTask(task);
	}

	/**
	 * Runs on a new minimum-priority thread so file-cache decoding stays off the caller's thread.
	 */
	private void handleTask(final ImageDownloadTask task) {
		Thread t = new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageDownloader.this
						.getBitmapFromFileCache(task.url);
				// A file-cache miss (or undecodable entry) starts a network download; the result
				// comes back through listener.
				if (bitmap == null) {
					// have no cache file
					AsyncDownloader downloader = AsyncDownloader.getInstance();
					downloader.setHttpConnector(mConnector);
					downloader.download(task.url, listener);
				} else {
					boolean needProcessBitMap = false;
					synchronized (mTaskWaitingHashMap) {
						ImageDownloadTask tmpTask = ImageDownloader.this.mTaskWaitingHashMap
								.get(task.imageView);
						// Applies the bitmap only if the view still waits on this url; a newer
						// request for the view makes this result stale.
						if (tmpTask != null && tmpTask.url != null
								&& tmpTask.url.equals(task.url)) {
							ImageDownloader.this.mTaskWaitingHashMap
									.remove(task.imageView);
							needProcessBitMap = true;
						}
					}
					if (needProcessBitMap) {
						mImageHandler.post(new Runnable() {
							@Override
							public void run() {
								setViewBitmap(task.imageView, bitmap, ImageType.RESOURCE_IMG);

							}
						});
					}
				}
			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	enum ImageType {
		RESOURCE_IMG, BACKGROUND_IMG
	};

	private Bitmap getBitmapFromSoftCache(String url) {
		Bitmap result = null;
		WeakReference<Bitmap> wd = mBitMapSoftCache.get(url);
		if (wd != null) {
			result = wd.get();
			// A recycled bitmap counts as a miss.
			if (result != null && result.isRecycled())
				result = null;
		}
		return result;
	}

	private void setBitmapToSoftCache(String url, Bitmap bitmap) {
		mBitMapSoftCache.put(url, new WeakReference<Bitmap>(bitmap));
	}

	/**
	 * Returns null when there is no cache, no entry or the data does not decode.
	 */
	private Bitmap getBitmapFromFileCache(String url) {
		if (mCache == null)
			return null;
		InputStream is = mCache.getInputStream(url);
		Bitmap bitmap = null;
		if (is != null) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(is, null, option);

			// Closed after decoding; only bitmaps under CACHE_SIZE pixels enter the memory cache.
			closeInputStream(is);
			// cache the file bitmap into soft cache
			// if bitmap is too big,just
			// not put into cache
			if (bitmap != null)
				if (mBitMapSoftCache != null
						&& bitmap.getWidth() * bitmap.getHeight() < CACHE_SIZE)
					setBitmapToSoftCache(url, bitmap);
		}
		return bitmap;
	}

	/**
	 * Computes the unrounded sample size from the decoded bounds in options.
	 * A value of -1 for minSideLength or maxNumOfPixels means no constraint.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {

		double w = options.outWidth;
		double h = options.outHeight;
		// Example: 1000x800 bounds with maxNumOfPixels 50000 gives ceil(sqrt(800000 / 50000)) = 4;
		// minSideLength 100 gives min(10, 8) = 8, and 8 is returned.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// With no constraints the bounds are 1 and 128, so the size is 1.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Compute the sample size as a function of minSideLength and
	 * maxNumOfPixels. minSideLength is used to specify that minimal width or
	 * height of a bitmap. maxNumOfPixels is used to specify the maximal size in
	 * pixels that is tolerable in terms of memory usage.
	 * 
	 * The function returns a sample size based on the constraints. Both size
	 * and minSideLength can be passed in as -1 which indicates no care of the
	 * corresponding constraint. The functions prefers returning a sample size
	 * that generates a smaller bitmap, unless minSideLength = -1.
	 * 
	 * Also, the function rounds up the sample size to a power of 2 or multiple
	 * of 8.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {

		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Up to 8 rounds up to a power of two (3 -> 4, 5 -> 8); above 8 rounds up to a multiple of
		// 8 (9 -> 16, 17 -> 24).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private static void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private static void setBitmapToFileCache(String url, InputStream in) {
		if (mCache != null && url != null && in != null)
			mCache.setInputStream(url, in);
	}

	private static Bitmap cutBitMap(Bitmap bm, int x, int y, int width,
			int height) {
		// Any negative offset, non-positive size or null bitmap returns bm unchanged.
		if (x >= 0 && y >= 0 && width > 0 && height > 0 && bm != null) {
			int b_w = bm.getWidth();
			int b_h = bm.getHeight();
			bm = Bitmap.createBitmap(bm, x, y, ((width - x) > b_w ? b_w
					: width), ((height - y) > b_h ? b_h : height));
		}
		return bm;
	}

	/**
	 * clear soft bitmap cache
	 * */
	public void recyle() {
		// Drops the references only; the bitmaps themselves are not recycled.
		if (mBitMapSoftCache != null) {
			mBitMapSoftCache.clear();

		}
	}

	public static void shutdown() {
	}

	private static void setViewBitmap(ImageView imageView, Bitmap bm,ImageType type
		   ) {
		// A null bitmap leaves the view unchanged.
		if (bm != null)
			if (ImageType.RESOURCE_IMG.equals(type))
				imageView.setImageBitmap(bm);
			else
				imageView.setBackgroundDrawable(new BitmapDrawable(bm));
	}
}
