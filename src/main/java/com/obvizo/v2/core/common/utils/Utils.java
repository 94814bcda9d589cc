/*
 * Shared helpers: a blank-string check, readAll, which drains a stream into a byte array and
 * closes it, and load, which runs download and parse on a new thread for each call.
 */
package com.obvizo.v2.core.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.function.Consumer;

public class Utils
{
	public interface Parser<T>
	{
		T parse(byte[] body) throws Exception;
	}

	public static boolean isStringValid(String value)
	{
		return value != null && !value.trim().isEmpty();
	}

	public static byte[] readAll(InputStream in) throws IOException
	{
		try (InputStream input = in)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read reports the end of the stream.
			for (int n; (n = input.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			return out.toByteArray();
		}
	}

	/** Downloads and parses off the main thread, then hands the result to onLoaded on the main thread. */
	public static <T> void load(String url, Parser<T> parser, Consumer<T> onLoaded)
	{
		new Thread(() -> {
			try
			{
				T result = parser.parse(readAll(new URL(url).openStream()));
				// Network, URL and parse errors are only logged, so onLoaded never runs for a
				// failed load.
				new Handler(Looper.getMainLooper()).post(() -> onLoaded.accept(result));
			}
			catch (Exception ex)
			{
				Log.w("Utils", "Cannot load " + url, ex);
			}
		}).start();
	}
}
