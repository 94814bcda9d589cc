/*
 * Process-wide cache of decoded large images keyed by URL; callers look images up with getBigImage
 * and fill misses with fetch.
 */
package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.obvizo.v2.core.common.utils.Utils;

import java.util.function.Consumer;

public class AlbumArtCache
{
	private static final AlbumArtCache sInstance = new AlbumArtCache();

	/**
	 * LruCache counts entries by default, so at most 32 bitmaps stay cached whatever their byte
	 * size.
	 */
	private final LruCache<String, Bitmap> mBigImages = new LruCache<>(32);

	public static AlbumArtCache getInstance()
	{
		return sInstance;
	}

	public Bitmap getBigImage(String url)
	{
		return mBigImages.get(url);
	}

	/** Downloads the image; once decoded it is cached and handed to onFetched on the main thread. */
	public void fetch(String url, Consumer<Bitmap> onFetched)
	{
		Utils.load(url, data -> BitmapFactory.decodeByteArray(data, 0, data.length), bitmap -> {
			if (bitmap != null)
			{
				mBigImages.put(url, bitmap);
				onFetched.accept(bitmap);
			}
		});
	}
}
