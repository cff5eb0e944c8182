/*
 * Stores VideoItem records in a local SQLite file with two tables, Inbox and Sent, that have
 * identical columns. Each data method opens the writable database into the shared db field, does
 * its work, then calls close, so every call stands alone and the caller picks the table by name.
 * readVideoList fills a caller's list, saveVideoList replaces a whole table with a list, and
 * addVideo, deleteVideo and updateVideo work on rows matched by fileHashKey. Exceptions are
 * printed and swallowed, so callers get no failure signal.
 */
package com.dalvitia.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvitia.model.VideoItem;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dalvitia.sqlite";
    /**
     * Column definitions shared by both tables. Flags are stored as INT 1 or 0. There is no
     * primary key or unique constraint, so several rows can share a fileHashKey, and update or
     * delete then hits all of them.
     */
    private static final String FIELD_PARAMETERS = "(fileHashKey TEXT," +
            "thumbUrl TEXT," +
            "videoUrl TEXT," +
            "downloadedFilePath TEXT," +
            "name TEXT," +
            "subject TEXT," +
            "address TEXT," +
            "readReciept INT," +
            "deleteAfterView INT," +
            "commTime INT," +
            "cardType INT," +
            "day INT," +
            "time INT," +
            "repeatWeekly INT," +
            "liked INT," +
            "highlighted INT," +
            "selected INT)";

    public static final String TABLE_INBOX = "Inbox";
    private static final String CREATE_TABLE_INBOX = "CREATE TABLE IF NOT EXISTS " + TABLE_INBOX + FIELD_PARAMETERS;
    public static final String TABLE_SENT = "Sent";
    private static final String CREATE_TABLE_SENT = "CREATE TABLE IF NOT EXISTS " + TABLE_SENT + FIELD_PARAMETERS;

    /**
     * Handle from the latest openDataBase. It is valid only between that call and close.
     */
    private SQLiteDatabase db;
    private Context myContext;

    public DBHelper(Context context) {
        // Schema version 1. Raising it makes the platform call onUpgrade on the next open.
        super(context, DATABASE_NAME, null, 1);

        myContext = context;
    }

    /**
     * The first call creates the file and runs onCreate, which builds both tables.
     */
    public void openDataBase() throws SQLException {
        db = this.getWritableDatabase();
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    @Override
    public synchronized void close() {
        // The handle is closed before the helper itself, and the null check covers close being
        // called before any open.
        if(db != null)
            db.close();

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_INBOX);
        db.execSQL(CREATE_TABLE_SENT);
    }

    /**
     * Any version change drops both tables and recreates them empty, so all stored items are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INBOX);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SENT);

        onCreate(db);
    }

    /**
     * The list is cleared first, so if the read fails the caller is left with an empty or partly
     * filled list.
     */
    public void readVideoList(String tableName, ArrayList<VideoItem> lstVideoItems) {
        try {
            lstVideoItems.clear();

            openDataBase();
            // WHERE 1=1 matches every row. Rows arrive with the oldest commTime first, and the
            // add(0, ...) below reverses them. For example, commTime 10, 20, 30 gives a list
            // ordered 30, 20, 10.
            String query = "SELECT fileHashKey,thumbUrl,videoUrl,downloadedFilePath,name,subject,address," +
                    "readReciept,deleteAfterView,commTime,cardType,day,time,repeatWeekly," +
                    "liked,highlighted,selected FROM " + tableName + " WHERE 1=1 ORDER BY commTime ASC";
            // tableName is joined into the SQL text, so it must be a real table name such as
            // TABLE_INBOX or TABLE_SENT.
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    VideoItem videoItem = new VideoItem();
                    // The column indexes follow the order of the SELECT list above, not the table
                    // definition.
                    videoItem.setFileHashKey(cursor.getString(0));
                    videoItem.setThumbnailFilePath(cursor.getString(1));
                    videoItem.setVideoUrl(cursor.getString(2));
                    videoItem.setDownloadedFilePath(cursor.getString(3));
                    videoItem.setName(cursor.getString(4));
                    videoItem.setSubject(cursor.getString(5));
                    videoItem.setAddress(cursor.getString(6));
                    // A flag is true only when the stored value is exactly 1.
                    videoItem.setReadReciept(cursor.getInt(7) == 1);
                    videoItem.setDeleteAfterView(cursor.getInt(8) == 1);
                    videoItem.setCommTime(cursor.getInt(9));
                    videoItem.setCardType(cursor.getInt(10));
                    videoItem.setDay(cursor.getInt(11));
                    videoItem.setTime(cursor.getInt(12));
                    videoItem.setRepeatWeekly(cursor.getInt(13) == 1);
                    videoItem.setLiked(cursor.getInt(14) == 1);
                    videoItem.setHighlighted(cursor.getInt(15) == 1);
                    videoItem.setSelected(cursor.getInt(16) == 1);

                    // Insert at the front so the newest item comes first
                    lstVideoItems.add(0, videoItem);
                } while (cursor.moveToNext());
            }
            cursor.close();

            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the table's contents with the list, in list order. An empty list leaves the table
     * empty. No transaction is used, so an exception partway through keeps the delete and the rows
     * inserted so far.
     */
    public void saveVideoList(String tableName, ArrayList<VideoItem> lstVideoItems) {
        try {
            openDataBase();
            // An empty where clause deletes every row in the table.
            db.delete(tableName, "", null);

            ContentValues contentValues;
            for(VideoItem videoItem:lstVideoItems) {
                contentValues = new ContentValues();
                contentValues.put("fileHashKey", videoItem.getFileHashKey());
                contentValues.put("thumbUrl", videoItem.getThumbnailFilePath());
                contentValues.put("videoUrl", videoItem.getVideoUrl());
                contentValues.put("downloadedFilePath", videoItem.getDownloadedFilePath());

                contentValues.put("name", videoItem.getName());
                contentValues.put("subject", videoItem.getSubject());
                contentValues.put("address", videoItem.getAddress());

                // Booleans are written as 1 or 0, mirroring how readVideoList converts them back.
                contentValues.put("readReciept", videoItem.isReadReciept() ? 1 : 0);
                contentValues.put("deleteAfterView", videoItem.isDeleteAfterView() ? 1 : 0);
                contentValues.put("commTime", videoItem.getCommTime());
                contentValues.put("cardType", videoItem.getCardType());
                contentValues.put("day", videoItem.getDay());
                contentValues.put("time", videoItem.getTime());
                contentValues.put("repeatWeekly", videoItem.isRepeatWeekly() ? 1 : 0);

                contentValues.put("liked", videoItem.isLiked() ? 1 : 0);
                contentValues.put("highlighted", videoItem.isHighlighted() ? 1 : 0);
                contentValues.put("selected", videoItem.isSelected() ? 1 : 0);

                db.insert(tableName, null, contentValues);
            }

            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one row without checking for an existing row with the same fileHashKey.
     */
    public void addVideo(String tableName, VideoItem videoItem) {
        try {
            openDataBase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("fileHashKey", videoItem.getFileHashKey());
            contentValues.put("thumbUrl", videoItem.getThumbnailFilePath());
            contentValues.put("videoUrl", videoItem.getVideoUrl());
            contentValues.put("downloadedFilePath", videoItem.getDownloadedFilePath());

            contentValues.put("name", videoItem.getName());
            contentValues.put("subject", videoItem.getSubject());
            contentValues.put("address", videoItem.getAddress());

            contentValues.put("readReciept", videoItem.isReadReciept() ? 1 : 0);
            contentValues.put("deleteAfterView", videoItem.isDeleteAfterView() ? 1 : 0);
            contentValues.put("commTime", videoItem.getCommTime());
            contentValues.put("cardType", videoItem.getCardType());
            contentValues.put("day", videoItem.getDay());
            contentValues.put("time", videoItem.getTime());
            contentValues.put("repeatWeekly", videoItem.isRepeatWeekly() ? 1 : 0);

            contentValues.put("liked", videoItem.isLiked() ? 1 : 0);
            contentValues.put("highlighted", videoItem.isHighlighted() ? 1 : 0);
            contentValues.put("selected", videoItem.isSelected() ? 1 : 0);

            db.insert(tableName, null, contentValues);

            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteVideo(String tableName, VideoItem videoItem) {
        try {
            openDataBase();
            // String.valueOf turns a null key into the text "null", so a null key matches only
            // rows holding that literal text.
            db.delete(tableName, "fileHashKey=?", new String[] { String.valueOf(videoItem.getFileHashKey()) });
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites every column, the key included, on all rows whose fileHashKey matches. If no row
     * matches, nothing changes and no row is inserted.
     */
    public void updateVideo(String tableName, VideoItem videoItem) {
        try {
            openDataBase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("fileHashKey", videoItem.getFileHashKey());
            contentValues.put("thumbUrl", videoItem.getThumbnailFilePath());
            contentValues.put("videoUrl", videoItem.getVideoUrl());
            contentValues.put("downloadedFilePath", videoItem.getDownloadedFilePath());

            contentValues.put("name", videoItem.getName());
            contentValues.put("subject", videoItem.getSubject());
            contentValues.put("address", videoItem.getAddress());

            contentValues.put("readReciept", videoItem.isReadReciept() ? 1 : 0);
            contentValues.put("deleteAfterView", videoItem.isDeleteAfterView() ? 1 : 0);
            contentValues.put("commTime", videoItem.getCommTime());
            contentValues.put("cardType", videoItem.getCardType());
            contentValues.put("day", videoItem.getDay());
            contentValues.put("time", videoItem.getTime());
            contentValues.put("repeatWeekly", videoItem.isRepeatWeekly() ? 1 : 0);

            contentValues.put("liked", videoItem.isLiked() ? 1 : 0);
            contentValues.put("highlighted", videoItem.isHighlighted() ? 1 : 0);
            contentValues.put("selected", videoItem.isSelected() ? 1 : 0);

            db.update(tableName, contentValues, "fileHashKey=?", new String[] { String.valueOf(videoItem.getFileHashKey()) });
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
