/*
 * Sets the process default locale and the locale of the context's resources to the given language,
 * so later string lookups use it.
 */
package com.alsavel.wtwdeveloper.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the language of the app's resources.
 */
public class Locales {

	/**
	 * Makes idioma ("es", "en") the default locale and the locale of the context's resources.
	 */
	public static void changeLocales(Context context, String idioma) {
		Locale locale = new Locale(idioma);
		Locale.setDefault(locale);

		Resources res = context.getResources();
		// A copy is changed and applied in one call, rather than editing the live configuration.
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		// Only text fetched from the resources afterwards changes; views already showing text keep
		// it until they are rebuilt.
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

}
