/*
 * Adds FLAG_IMMUTABLE to whatever PendingIntent flags the caller passes.
 */
package com.obvizo.v2.core.common.utils;

import android.app.PendingIntent;

public class IntentUtils
{
	public static int getPendingIntentFlags(int flags)
	{
		return flags | PendingIntent.FLAG_IMMUTABLE;
	}
}
