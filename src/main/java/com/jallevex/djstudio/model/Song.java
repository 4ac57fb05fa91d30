/*
 * A song's title, its file path and the deck it loads into.
 */
package com.jallevex.djstudio.model;

public class Song {
	public String title;
	public String path;
	public int deck;
}
