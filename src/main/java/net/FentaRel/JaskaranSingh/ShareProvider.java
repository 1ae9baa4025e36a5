/*
 * Hands out read-only file descriptors for files in the app's files directory, named by the single
 * path segment that uriFor encodes. The other provider operations do nothing and return null or
 * zero.
 */
package net.FentaRel.JaskaranSingh;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends a picture that EventActivity or GalleryPlayer wrote, private to this app, for sharing: the
 * app the user shares with is granted reading its content uri, and nothing else.
 */
public class ShareProvider extends ContentProvider {

	public static Uri uriFor(String fileName) {
		// Uri.encode turns the name into one path segment, so a space or slash survives until
		// getLastPathSegment decodes it in openFile.
		return Uri.parse("content://net.FentaRel.JaskaranSingh.share/" + Uri.encode(fileName));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only a file directly in the app's files folder is lent.
		String name = new File(uri.getLastPathSegment()).getName();
		// A name with no such file makes open throw FileNotFoundException, which reaches the
		// reading app.
		return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), name),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every uri is reported as JPEG, whatever the file holds.
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
