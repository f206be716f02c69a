// Stands in for the media store: the ContentProvider of authority "media" (images and downloads); register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps each record's file under root/relative_path/_display_name, where root is the cache dir's
 * "mediastore" folder; volumes share one folder. Inserts into content://media/VOLUME/images/media and
 * content://media/VOLUME/downloads create an empty file and return the collection Uri with the record's
 * id appended. A name already taken in its folder gets " (1)", " (2)" ... before its extension, as the
 * platform does. Queries take a collection with selections of the form "column=? AND column=?", or a
 * single record; a record whose file was removed outside the provider is no longer found.
 */
public class MediaStoreProvider extends ContentProvider {
    /** One row per record, by id. */
    public final Map<Long, ContentValues> rows = new TreeMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Folder that holds the files. */
    public File root() {
        return new File(getContext().getCacheDir(), "mediastore");
    }

    /** File of a record. */
    public File file(ContentValues row) {
        return new File(new File(root(), row.getAsString("relative_path")), row.getAsString("_display_name"));
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static boolean single(Uri uri) {
        return uri.getLastPathSegment().matches("\\d+");
    }

    // The record of uri; none when its file was removed outside the provider.
    private ContentValues row(Uri uri) {
        ContentValues row = single(uri) ? rows.get(Long.parseLong(uri.getLastPathSegment())) : null;
        return row != null && file(row).exists() ? row : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("relative_path");
        row.put("relative_path", path.endsWith("/") ? path : path + "/");
        String name = row.getAsString("_display_name");
        int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
        for (int n = 1; file(row).exists(); n++)
            row.put("_display_name", name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
        file(row).getParentFile().mkdirs();
        try {
            file(row).createNewFile();
        } catch (IOException e) {
            return null;
        }
        long id = nextId++;
        row.put("_id", id);
        row.put("table", table(uri));
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null)
            projection = new String[]{"_id", "relative_path", "_display_name", "_size", "mime_type"};
        List<ContentValues> found = new ArrayList<>();
        if (single(uri)) {
            if (row(uri) != null)
                found.add(row(uri));
        } else {
            String[] terms = selection == null ? new String[0] : selection.split(" AND ");
            for (ContentValues row : rows.values()) {
                boolean match = row.getAsString("table").equals(table(uri)) && file(row).exists();
                for (int i = 0; i < terms.length; i++)
                    match &= selectionArgs[i].equals(row.getAsString(terms[i].replace("=?", "").trim()));
                if (match)
                    found.add(row);
            }
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                values[i] = projection[i].equals("_size") ? (Object) file(row).length() : row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = row(uri);
        if (row == null)
            return 0;
        file(row).delete();
        rows.remove(row.getAsLong("_id"));
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = row(uri);
        return row == null ? null : row.getAsString("mime_type");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = row(uri);
        if (row == null)
            throw new FileNotFoundException("No item at " + uri);
        return ParcelFileDescriptor.open(file(row), ParcelFileDescriptor.parseMode(mode));
    }
}
