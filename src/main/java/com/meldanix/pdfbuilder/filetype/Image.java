package com.meldanix.pdfbuilder.filetype;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class Image {

	/**
	 * The file path behind a file or content Uri. Throws when a content Uri has no DATA column;
	 * callers then fall back to uri.getPath().
	 */
	public static String getRealPathFromURI(Uri uri, Context context) {
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} finally {
			cursor.close();
		}
	}
}
