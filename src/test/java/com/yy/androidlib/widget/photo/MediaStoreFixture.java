package com.yy.androidlib.widget.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** Test fixture: the MediaStore's images provider, listing real image files, newest (highest _id) first. */
public class MediaStoreFixture extends ContentProvider {

    private static MatrixCursor rows;

    /** writes one small PNG per path (dir/name under a temp folder) and serves them, the last one first */
    static String[] install(String... names) throws Exception {
        File root = File.createTempFile("media", "");
        root.delete();
        String[] paths = new String[names.length];
        rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int i = names.length - 1; i >= 0; i--) {
            File file = new File(root, names[i]);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            paths[i] = file.getPath();
            rows.addRow(new Object[]{i + 1, paths[i]});
        }
        Robolectric.buildContentProvider(MediaStoreFixture.class).create(MediaStore.AUTHORITY);
        return paths;
    }

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor copy = new MatrixCursor(rows.getColumnNames());
        for (rows.moveToPosition(-1); rows.moveToNext(); ) {
            copy.addRow(new Object[]{rows.getLong(0), rows.getString(1)});
        }
        return copy;
    }

    @Override public String getType(Uri uri) { return null; }

    @Override public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
