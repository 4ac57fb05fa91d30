/*
 * Formats milliseconds as minutes and seconds, and turns a readable file into a Song.
 */
package com.jallevex.djstudio.utils;

import android.content.Context;

import com.jallevex.djstudio.model.Song;

import java.io.File;

public final class TimeUtils {

	/** 83000 ms gives "1:23". */
	public static String formatTime(int ms) {
		int seconds = ms / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	/** A song for a readable file, titled by its name less the extension; null otherwise. */
	public static Song createSong(Context context, File file) {
		if (!file.isFile() || !file.canRead()) {
			return null;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		Song song = new Song();
		// dot > 0 keeps a name such as ".mp3" whole; the song's deck stays 0.
		song.title = dot > 0 ? name.substring(0, dot) : name;
		song.path = file.getAbsolutePath();
		return song;
	}
}
