/*
 * Stands in for the MediaStore provider in tests. install writes a small PNG for each relative
 * path under a new temp folder and keeps one row per file, with id equal to its position plus one.
 * It then registers this class under MediaStore.AUTHORITY so content-resolver calls reach it. Rows
 * are static and kept with the highest id first. A query on the external images URI returns every
 * row, and a query on an id URI returns that row. insert puts a new Pictures path at the front,
 * openFile creates the file's folder and opens it, and update can replace a row's path.
 */
package com.yy.androidlib.widget.photo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Test fixture: the MediaStore's images provider, listing real image files, newest (highest _id) first; an insert adds a file. */
public class MediaStoreFixture extends ContentProvider {

    /**
     * These are static because Robolectric builds the provider instance itself, so install's data
     * reaches that instance only through the class.
     */
    private static File root;
    private static List<Object[]> rows;

    /** writes one small PNG per path (dir/name under a temp folder) and serves them, the last one first */
    static String[] install(String... names) throws Exception {
        // Creating and then deleting a temp file reserves a unique name, which mkdirs below turns
        // into a folder.
        root = File.createTempFile("media", "");
        root.delete();
        String[] paths = new String[names.length];
        rows = new ArrayList<Object[]>();
        // The loop walks the names backwards so rows are highest id first: for a, b, c the rows
        // become [3 c], [2 b], [1 a], while paths stays in argument order.
        for (int i = names.length - 1; i >= 0; i--) {
            File file = new File(root, names[i]);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            paths[i] = file.getPath();
            rows.add(new Object[]{i + 1L, paths[i]});
        }
        // Each call registers a fresh provider instance over the rows just written.
        Robolectric.buildContentProvider(MediaStoreFixture.class).create(MediaStore.AUTHORITY);
        return paths;
    }

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor copy = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (Object[] row : rows) {
            // The || short-circuits, so row(uri) is never called on the bare collection URI, which
            // has no id. An id URI keeps only the identical row.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || row == row(uri)) {
                copy.addRow(row);
            }
        }
        return copy;
    }

    private static Object[] row(Uri uri) {
        // The index is size minus id, which holds while ids run from size down to 1. For example,
        // with 3 rows, id 2 gives index 1 (b). An id outside that range throws.
        return rows.get(rows.size() - (int) ContentUris.parseId(uri));
    }

    @Override public String getType(Uri uri) { return null; }

    @Override public Uri insert(Uri uri, ContentValues values) {
        // The new id is one above the current count and is put at index 0, which keeps the
        // size-minus-id lookup valid.
        long id = rows.size() + 1;
        rows.add(0, new Object[]{id, new File(root, "Pictures/" + id + ".jpg").getPath()});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File((String) row(uri)[1]);
        // install never creates the Pictures folder, so it is made here before opening.
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (values.containsKey(MediaStore.Images.Media.DATA)) {
            row(uri)[1] = values.getAsString(MediaStore.Images.Media.DATA);
        }
        // One updated row is reported whether or not DATA was given.
        return 1;
    }
}
