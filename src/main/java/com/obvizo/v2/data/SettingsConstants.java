/*
 * Module types of app sections, parsed by name from a section's type setting.
 */
package com.obvizo.v2.data;

public class SettingsConstants
{
	public enum ModuleType
	{
		MUSIC, LIVE, ARTICLES
	}
}
