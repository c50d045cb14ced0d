/*
 * Robolectric serves the class under the authority "media" through register(), which first empties
 * scanned. call() appends each arg and answers with a Bundle whose EXTRA_STREAM is a file Uri of
 * that path. ProgramStart reads scanned by index. The other provider operations return null or 0.
 */
package com.taldedor.quantro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's media scanner, which Robolectric doesn't serve: the "media"
 * provider whose scan_file call MediaScannerConnection makes. It records the paths it is asked
 * to scan.
 */
public class MediaScannerHost extends ContentProvider {

	/**
	 * The list is synchronized so that adds from a provider call and reads from the test do not
	 * race.
	 */
	public static final List<String> scanned = Collections.synchronizedList(new ArrayList<String>());

	public static void register() {
		scanned.clear();
		Robolectric.setupContentProvider(MediaScannerHost.class, "media");
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// The method name is not checked, so every call is recorded with arg as the path.
		scanned.add(arg);
		Bundle result = new Bundle();
		result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return result;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports that the provider was created successfully.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
