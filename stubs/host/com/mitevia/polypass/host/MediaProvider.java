/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric lacks. When an app that targets
 * SDK 22 starts the camera with a file:// EXTRA_OUTPUT, Android turns that file into a media-store entry through
 * this provider's "scan_file" call. The stand-in answers with a content:// address for the file, and opening that
 * address opens the file, so the picture the camera writes there lands where the app looks for it.
 * AppDriver registers it with the host.
 */
package com.mitevia.polypass.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
	private final List<String> files = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		files.add(arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(files.get((int) ContentUris.parseId(uri) - 1)),
				ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
