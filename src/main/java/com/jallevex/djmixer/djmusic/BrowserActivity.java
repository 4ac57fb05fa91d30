/*
 * Lists the Music folder's files ending in ".mp3", in any letter case, sorted by path, and returns
 * the tapped one's path as the activity result. The names shown and the files array share one
 * order, so a list position indexes straight into files.
 */
package com.jallevex.djmixer.djmusic;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

/** Lists the MP3 files of the Music folder; a tap returns the file's path in extra "data". */
public class BrowserActivity extends ListActivity {
	private File[] files;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
				.listFiles((dir, name) -> name.toLowerCase().endsWith(".mp3"));
		// listFiles gives null when the folder is missing or unreadable; an empty array then shows
		// the empty text instead of failing.
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
		}
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		TextView empty = new TextView(this);
		empty.setText(R.string.browser_empty);
		addContentView(empty, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The empty view is added over the content and shown only while the adapter holds no
		// items.
		getListView().setEmptyView(empty);
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("data", files[position].getPath()));
		finish();
	}
}
