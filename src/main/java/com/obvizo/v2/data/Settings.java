/*
 * Loads settings.json from the app assets into one static JSONObject on the first getGroup call
 * and answers grouped lookups from it. getGroup is synchronized, so racing first calls parse the
 * file once, and a read or parse failure is rethrown unchecked. getEntry returns an empty object
 * for an unknown id, so the section getters then read false or an empty string.
 */
package com.obvizo.v2.data;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.Utils;

import org.json.JSONObject;

public class Settings
{
	private static JSONObject sSettings;

	public static synchronized JSONObject getGroup(String group)
	{
		if (sSettings == null)
		{
			try
			{
				sSettings = new JSONObject(new String(Utils.readAll(GBApplication.getAppContext().getAssets().open("settings.json"))));
			}
			catch (Exception ex)
			{
				throw new IllegalStateException(ex);
			}
		}
		return sSettings.optJSONObject(group);
	}

	public static JSONObject getEntry(String group, String id)
	{
		JSONObject entry = getGroup(group).optJSONObject(String.valueOf(id));
		return entry != null ? entry : new JSONObject();
	}

	public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId)
	{
		return getEntry("sections", sectionId).optBoolean("disablenotificationplayer");
	}

	public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId)
	{
		return getEntry("sections", sectionId).optBoolean("livenobufferwhenstopped");
	}

	public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId)
	{
		String type = getEntry("sections", sectionId).optString("type", null);
		// A missing type gives null, while a string that names no ModuleType makes valueOf throw.
		return type == null ? null : SettingsConstants.ModuleType.valueOf(type);
	}

	public static boolean getGbsettingsSectionsDisqusenabled(String sectionId)
	{
		return getEntry("sections", sectionId).optBoolean("disqusenabled");
	}

	public static String getGbsettingsSectionsDisqusshortname(String sectionId)
	{
		return getEntry("sections", sectionId).optString("disqusshortname");
	}
}
