/*
 * registerMedia builds a MediaProvider for the "media" authority. Its onCreate makes an in-memory
 * SQLite database with images and video tables. query and insert pick their table from the URI
 * path, while addPhoto writes a JPEG to disk and inserts its images row directly. waitFor
 * alternates idling the main looper and sleeping until a condition holds, failing after two
 * minutes.
 */
package com.selvarex.lyricalVideoMaker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the device's media store, which Robolectric lacks, as a provider for the
 * "media" authority backed by SQLite; photos on disk; waiting for work off the main thread.
 */
public final class TestSupport {

    public static class MediaProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider from registerMedia starts
            // empty and no rows carry over between tests.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT, _data TEXT)");
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT, mime_type TEXT, date_added INTEGER)");
            return true;
        }

        static String table(Uri uri) {
            // A URI whose path contains "/video/" maps to the video table; every other URI,
            // whatever its path, maps to images.
            return uri.getPath().contains("/video/") ? "video" : "images";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, which is appended to the request URI; on a failed
            // insert it returns -1, which is appended as is.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Delete and update change nothing and report zero affected rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        /**
         * Writes a solid-colour JPEG of width x height to file and lists it in the given bucket.
         */
        public void addPhoto(String bucket, File file, int color, int width, int height) throws IOException {
            // Creates bucket folders such as Camera/ before the file is opened for writing.
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 90 JPEG is lossy, so decoded colours are near, not equal to, the input
                // colour.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues values = new ContentValues();
            // bucket_id is the bucket name's hashCode as text, so photos given the same bucket
            // name share one id.
            values.put("bucket_id", bucket.hashCode() + "");
            values.put("bucket_display_name", bucket);
            values.put("_data", file.getAbsolutePath());
            // Inserts straight into the images table, without going through insert(Uri).
            db.insert("images", null, values);
        }
    }

    public static MediaProvider registerMedia() {
        ProviderInfo info = new ProviderInfo();
        // Registered under the "media" authority, so content resolver calls for that authority
        // reach this provider.
        info.authority = "media";
        return Robolectric.buildContentProvider(MediaProvider.class).create(info).get();
    }

    /**
     * Runs the main looper until the condition holds, letting background threads work between.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 120 seconds of wall-clock time; after that waitFor throws AssertionError.
        long end = System.currentTimeMillis() + 120_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs callbacks posted to the main thread; the 20 ms sleep gives background
            // threads real time to make progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Eight distinct colours; tests index this array by photo number.
     */
    public static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.WHITE, Color.GRAY};
}
