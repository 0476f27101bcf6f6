package com.fenvolia.common.web;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class ContentProviderImageManager extends ContentProvider {
	/**
	 * The authority is the app's package name, so the provider must be registered under that
	 * authority for these URIs to resolve; breakCache does not change the URI.
	 */
	public static Uri GetContentUri(Context context, String fileName, boolean breakCache){
		return Uri.parse("content://" + context.getPackageName() + String.format("/%s", fileName));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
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
	public boolean onCreate() {
		return false;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
		return null;
	}
	@Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor pfd = null;
        // Any mode other than "r" returns null, and so does a cached file that does not exist; for
        // example, mode "rw" never opens anything.
        if ("r".equals(mode)){
			String file = ImageManager.getCachedImage(getContext(), uri.getLastPathSegment());
			File fileToOpen = new File(file);
			if (fileToOpen.exists())
				pfd = ParcelFileDescriptor.open(fileToOpen, ParcelFileDescriptor.MODE_READ_ONLY);
		}
        return pfd;		
	}
	
}
