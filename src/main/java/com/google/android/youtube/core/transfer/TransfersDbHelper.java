/*
 * Keeps one helper per database name for the current application. It stores each Transfer as a row
 * keyed by file path and reads the rows back in insertion order. Writes run on the caller's
 * thread, while restore reads on a new thread and delivers the list through a Handler. All
 * database access is synchronized on the helper. Extras pass through toBlob and toBundle, which
 * must agree on the bitmap-key list they share.
 */
package com.google.android.youtube.core.transfer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored transfer queue, one row per file path. Extras are kept as marshalled Bundles; a
 * Bitmap extra is stored as PNG bytes, since a parcelled Bitmap may not be marshallable.
 */
public final class TransfersDbHelper extends SQLiteOpenHelper {

  /**
   * Changing VERSION on an existing database makes onUpgrade drop the table, and all stored
   * transfers are lost.
   */
  private static final int VERSION = 1;
  private static final String TABLE = "transfers";
  /**
   * toBlob records under this extra which keys held bitmaps. A caller extra of the same name would
   * be overwritten, then removed on read.
   */
  private static final String BITMAP_KEYS = "__bitmap_keys";

  private static final Map<String, TransfersDbHelper> instances =
      new HashMap<String, TransfersDbHelper>();

  public static synchronized TransfersDbHelper getInstance(Context context, String dbName) {
    TransfersDbHelper instance = instances.get(dbName);
    // A new application object means a new process, so the old helper is not reused.
    if (instance == null || instance.context != context.getApplicationContext()) {
      // Holds the application context, never an activity, so the cached helper does not keep a
      // screen alive.
      instance = new TransfersDbHelper(context.getApplicationContext(), dbName);
      instances.put(dbName, instance);
    }
    return instance;
  }

  private final Context context;

  private TransfersDbHelper(Context context, String dbName) {
    super(context, dbName, null, VERSION);
    this.context = context;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // With file_path as the primary key, insert can replace the row of a transfer that has the
    // same path.
    db.execSQL("CREATE TABLE " + TABLE + " (file_path TEXT PRIMARY KEY, network_uri TEXT, "
        + "status TEXT, bytes_transfered INTEGER, bytes_total INTEGER, input_extras BLOB, "
        + "output_extras BLOB)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // There is no migration: any version change leaves an empty table.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    onCreate(db);
  }

  /**
   * Reads all rows on a new thread, then sends {@code what} with the {@code List<Transfer>} to h.
   */
  public void restore(final Handler h, final int what) {
    new Thread("restore transfers") {
      @Override
      public void run() {
        // The list travels as the message's obj and is handled on the Handler's thread. readAll
        // runs under the helper's lock, so it waits for any write in progress.
        h.sendMessage(Message.obtain(h, what, readAll()));
      }
    }.start();
  }

  private synchronized List<Transfer> readAll() {
    List<Transfer> transfers = new ArrayList<Transfer>();
    Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"file_path", "network_uri",
        "status", "bytes_transfered", "bytes_total", "input_extras", "output_extras"}, null, null,
        null, null, "rowid");
    try {
      while (cursor.moveToNext()) {
        transfers.add(new Transfer(cursor.getString(0), cursor.getString(1),
            Transfer.Status.valueOf(cursor.getString(2)), cursor.getLong(3), cursor.getLong(4),
            toBundle(cursor.getBlob(5)), toBundle(cursor.getBlob(6))));
      }
    } finally {
      cursor.close();
    }
    return transfers;
  }

  public synchronized void insert(Transfer transfer) {
    // CONFLICT_REPLACE overwrites an existing row with the same file path instead of failing.
    getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(transfer),
        SQLiteDatabase.CONFLICT_REPLACE);
  }

  public synchronized void update(Transfer transfer) {
    // Changes nothing when no row has this path, so a transfer must be inserted before it can be
    // updated.
    getWritableDatabase().update(TABLE, toValues(transfer), "file_path = ?",
        new String[] {transfer.filePath});
  }

  public synchronized void remove(Transfer transfer) {
    getWritableDatabase().delete(TABLE, "file_path = ?", new String[] {transfer.filePath});
  }

  @Override
  public synchronized void close() {
    super.close();
  }

  private static ContentValues toValues(Transfer transfer) {
    ContentValues values = new ContentValues();
    values.put("file_path", transfer.filePath);
    values.put("network_uri", transfer.networkUri);
    values.put("status", transfer.status.name());
    values.put("bytes_transfered", transfer.bytesTransfered);
    values.put("bytes_total", transfer.bytesTotal);
    values.put("input_extras", toBlob(transfer.inputExtras));
    values.put("output_extras", toBlob(transfer.outputExtras));
    return values;
  }

  private static byte[] toBlob(Bundle bundle) {
    // Works on a copy so the caller's Bundle keeps its Bitmap values. A null Bundle is stored as
    // an empty one, so toBundle returns a non-null Bundle for every row written here.
    Bundle copy = new Bundle(bundle == null ? new Bundle() : bundle);
    ArrayList<String> bitmapKeys = new ArrayList<String>();
    for (String key : copy.keySet()) {
      Object value = copy.get(key);
      if (value instanceof Bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ((Bitmap) value).compress(Bitmap.CompressFormat.PNG, 100, png);
        copy.putByteArray(key, png.toByteArray());
        bitmapKeys.add(key);
      }
    }
    // Always written, even when empty, so toBundle knows which byte arrays to turn back into
    // bitmaps.
    copy.putStringArrayList(BITMAP_KEYS, bitmapKeys);
    Parcel parcel = Parcel.obtain();
    try {
      copy.writeToParcel(parcel, 0);
      return parcel.marshall();
    } finally {
      parcel.recycle();
    }
  }

  private static Bundle toBundle(byte[] blob) {
    Parcel parcel = Parcel.obtain();
    try {
      parcel.unmarshall(blob, 0, blob.length);
      // unmarshall leaves the read position at the end, so it is reset to 0 before the Bundle is
      // read.
      parcel.setDataPosition(0);
      // This class's loader lets the Bundle rebuild Parcelable extras whose classes belong to the
      // app.
      Bundle bundle = parcel.readBundle(TransfersDbHelper.class.getClassLoader());
      ArrayList<String> bitmapKeys = bundle.getStringArrayList(BITMAP_KEYS);
      // Removed so callers see only the keys they stored.
      bundle.remove(BITMAP_KEYS);
      if (bitmapKeys != null) {
        for (String key : bitmapKeys) {
          byte[] png = bundle.getByteArray(key);
          // Each listed key holds PNG bytes from toBlob, and decoding turns them back into a
          // Bitmap.
          bundle.putParcelable(key, BitmapFactory.decodeByteArray(png, 0, png.length));
        }
      }
      return bundle;
    } finally {
      parcel.recycle();
    }
  }
}
