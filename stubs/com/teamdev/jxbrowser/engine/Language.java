// Stand-in for JxBrowser 7's Language (com.teamdev.jxbrowser), which no registry serves: the engine's UI language.
package com.teamdev.jxbrowser.engine;

import java.util.Locale;

public final class Language {

	public static final Language ENGLISH_US = new Language(Locale.US);

	private final Locale locale;

	private Language(Locale locale) {
		this.locale = locale;
	}

	@Override
	public String toString() {
		return locale.toLanguageTag();
	}
}
