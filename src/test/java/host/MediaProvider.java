/*
 * Keeps inserted images as files in the app's cache directory: insert only hands out the next id
 * on the given URI, and the caller then writes the image through openFile, which opens the file
 * media-<id> in the mode given; delete removes that file.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** The device's media store, as the host gives it: each inserted image is a file. */
public class MediaProvider extends ContentProvider {
    private int next;

    @Override
    public boolean onCreate() {
        return true;
    }

    private File file(Uri uri) {
        return new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids start at 1 because next is pre-incremented from 0, and no file exists until a caller
        // opens the returned URI.
        return ContentUris.withAppendedId(uri, ++next);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Gives 0 when no file exists for the id, for example for a URI that was inserted but
        // never opened.
        return file(uri).delete() ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
