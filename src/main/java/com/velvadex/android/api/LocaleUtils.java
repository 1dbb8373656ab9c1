package com.velvadex.android.api;

import java.util.Locale;

public class LocaleUtils
{
	/** The handset's locale as an IETF language tag, such as "en-US". */
	public static String getDefaultLocaleToIsoLanguageCode()
	{
		return Locale.getDefault().toLanguageTag();
	}
}
