/*
 * Shared names: the skin preference store and key, and each deck's song request code.
 */
package com.jallevex.djstudio.utils;

public final class Prefs {
	public static final String SKIN_PREFS = "skin_prefs";
	public static final String KEY_SKIN = "skin";
	public static final int REQUEST_DECK_1 = 1;
	public static final int REQUEST_DECK_2 = 2;
}
