package com.mitevia.polypass.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：AsyncImageLoader
 *
 * 功能说明：加载网络图片工具类 
 *      	
 *
 */
public class AsyncImageLoader {

	// SoftReference是软引用，是为了更好的为了系统回收变量

	// 创建缓存变量
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	// 缓存文件内存，每个下载线程一份
	private ThreadLocal<Bitmap> fileBitmap = new ThreadLocal<Bitmap>();

	/**
	 * Returns the cached drawable at once if its soft reference still holds it. Otherwise returns
	 * null and later delivers the image through callback.
	 */
	public Drawable loadDrawable(final String imageUrl, final boolean isRound,
			final ImageCallback callback) {

		if (imageCache.containsKey(imageUrl)) {
			// 从缓存中获取
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// The garbage collector may have reclaimed the drawable; in that case the image is
			// downloaded again.
			if (softReference.get() != null) {
				return softReference.get();
			}
		}

		// This Handler binds to the calling thread's looper, so the callback runs on that thread,
		// normally the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// The drawable is null when the download or the decode failed.
				callback.ImageLoaded((Drawable) message.obj);
			}
		};

		// 建立新一个新的线程下载图片
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl, isRound);
				// A null result is cached as well. Its reference yields null, so the next call
				// downloads again.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
				// 异步缓存图片
				savePicture(imageUrl);
			}
		}.start();
		return null;
	}

	/**
	 * 
	 * 方法说明：异步图片缓存，因为异步较慢，需要数秒进行图片缓存，得放在子线程中才行
	 *
	 * @param imageUrl
	 *
	 */
	private synchronized void savePicture(final String imageUrl) {
		try {
			// Writes the bitmap this thread downloaded once and then drops it, so the next save
			// waits for a new download.
			if (fileBitmap.get() != null) {
				CommonUtils.saveBitmap2File(fileBitmap.get(),
						CommonUtils.formatImageName(imageUrl));
				fileBitmap.remove();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 方法说明：由url，加载图片，并同步缓存 
	 *
	 * @param imageUrl
	 * @return
	 *
	 */
	protected Drawable loadImageFromUrl(String imageUrl, boolean isRound) {
		URL url;
		Drawable drawable = null;

		try {
			url = new URL(imageUrl);
			InputStream is = url.openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// The full-size bitmap is kept here for this thread's save to file, and only the
			// displayed copy is scaled to 80x80.
			fileBitmap.set(bitmap);
			if (bitmap != null) {
				bitmap = CommonUtils.zoomBitmap(bitmap, 80, 80);
				if (isRound) {
					bitmap = CommonUtils.getRoundedCornerBitmap(bitmap, 100.0F);

				}
				drawable = new BitmapDrawable(bitmap);
			}

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null for a malformed URL, a stream error or data that cannot be decoded.
		return drawable;
	}

	public interface ImageCallback {
		public void ImageLoaded(Drawable imageDrawable);
	}
}
