/*
 * Keeps download state in three SQLite tables: downloads, their per-bitrate media infos, and the
 * segments of each track. The database opens on first use through db() and reopens if it was
 * closed. Every public method is synchronized on the instance, so calls from different threads run
 * one at a time. A download and its media infos are written in one transaction, and the media
 * infos are always rewritten in full. Reads rebuild Download objects from the downloads rows, then
 * attach their media infos in a second pass keyed by the row id stored in the asset's
 * mIDInDBTable.
 */
package dorsafen.nmp.sdk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import dorsafen.nmp.sdk.NMPLog;

/**
 * Keeps the state of the downloads in an SQLite database: one row per download (with its asset),
 * its media infos (one per bitrate) and the segments still to fetch for each track. The row id of a
 * download is its asset's mIDInDBTable, the key of its segment rows.
 */
public class DownloadDBHandler {
    private static final String TAG = "DownloadDBHandler";

    /**
     * SQLiteOpenHelper creates this file in the app's database directory on the first
     * getWritableDatabase call; renaming it leaves rows already stored in the old file unread.
     */
    static final String DATABASE_NAME = "nmp_downloads.db";
    /**
     * Raising this makes the helper call onUpgrade with the old and new numbers, and onUpgrade as
     * written changes no table.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_DOWNLOADS = "downloads";
    private static final String TABLE_MEDIA_INFOS = "media_infos";
    private static final String TABLE_SEGMENTS = "segments";

    private static final String COL_ID = "_id";
    private static final String COL_UUID = "uuid";
    private static final String COL_URI = "uri";
    private static final String COL_LOCAL_URI = "local_uri";
    private static final String COL_STATE = "state";
    private static final String COL_REASON = "reason";
    private static final String COL_START_TIME = "start_time";
    private static final String COL_TIME_ELAPSED = "time_elapsed";
    private static final String COL_TIME_REMAINING = "time_remaining";
    private static final String COL_BITRATE_ESTIMATE = "bitrate_estimate";
    private static final String COL_PRIVATE_METADATA = "private_metadata";
    private static final String COL_CONTENT_ID = "content_id";
    private static final String COL_PRM_SYNTAX = "prm_syntax";
    private static final String COL_DURATION = "duration";
    private static final String COL_SEGMENTS_COUNT = "segments_count";

    /**
     * Columns of media_infos and segments; COL_URI, COL_DURATION and COL_INDEX are shared with the
     * downloads table where they appear.
     */
    private static final String COL_DOWNLOAD_ID = "download_id";
    /**
     * A column called index would need quoting, because INDEX is an SQL keyword.
     */
    private static final String COL_INDEX = "idx";
    private static final String COL_BITRATE = "bitrate";
    private static final String COL_RESOLUTION = "resolution";
    private static final String COL_SIZE_ESTIMATE = "size_estimate";
    private static final String COL_SIZE_DOWNLOADED = "size_downloaded";
    private static final String COL_SEGMENTS_DOWNLOADED = "segments_downloaded";
    private static final String COL_SELECTED = "selected";

    private static final String COL_ASSET_ID = "asset_id";
    private static final String COL_MEDIA_NAME = "media_name";
    private static final String COL_FILE_NAME = "file_name";
    private static final String COL_IS_BYTERANGE = "is_byterange";
    private static final String COL_OFFSET = "byte_offset";
    private static final String COL_LENGTH = "byte_length";

    /**
     * readDownload reads these columns by position 0 to 14, so any change to this order must be
     * mirrored there.
     */
    private static final String[] DOWNLOAD_COLUMNS = {
            COL_ID, COL_UUID, COL_URI, COL_LOCAL_URI, COL_STATE, COL_REASON, COL_START_TIME,
            COL_TIME_ELAPSED, COL_TIME_REMAINING, COL_BITRATE_ESTIMATE, COL_PRIVATE_METADATA,
            COL_CONTENT_ID, COL_PRM_SYNTAX, COL_DURATION, COL_SEGMENTS_COUNT};

    private final Helper mHelper;
    /**
     * Null until the first open; db() also reopens it after close() or after it is found closed.
     */
    private SQLiteDatabase mDb = null;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE uuid makes a second insert with the same uuid fail; insert then returns
            // -1 and insertDownload returns false.
            db.execSQL("CREATE TABLE " + TABLE_DOWNLOADS + " ("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_UUID + " TEXT NOT NULL UNIQUE, "
                    + COL_URI + " TEXT, "
                    + COL_LOCAL_URI + " TEXT, "
                    + COL_STATE + " INTEGER NOT NULL, "
                    + COL_REASON + " INTEGER NOT NULL, "
                    + COL_START_TIME + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_TIME_ELAPSED + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_TIME_REMAINING + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_BITRATE_ESTIMATE + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_PRIVATE_METADATA + " TEXT, "
                    + COL_CONTENT_ID + " TEXT, "
                    + COL_PRM_SYNTAX + " TEXT, "
                    + COL_DURATION + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_SEGMENTS_COUNT + " INTEGER NOT NULL DEFAULT 0)");
            // The key (download_id, idx) allows only one row per position; writeMediaInfos deletes
            // a download's rows before inserting, so rewriting never clashes on this key.
            db.execSQL("CREATE TABLE " + TABLE_MEDIA_INFOS + " ("
                    + COL_DOWNLOAD_ID + " INTEGER NOT NULL, "
                    + COL_INDEX + " INTEGER NOT NULL, "
                    + COL_BITRATE + " INTEGER NOT NULL, "
                    + COL_RESOLUTION + " TEXT, "
                    + COL_URI + " TEXT, "
                    + COL_SIZE_ESTIMATE + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_SIZE_DOWNLOADED + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_SEGMENTS_DOWNLOADED + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_SELECTED + " INTEGER NOT NULL DEFAULT 0, "
                    + "PRIMARY KEY (" + COL_DOWNLOAD_ID + ", " + COL_INDEX + "))");
            // The key (asset_id, media_name, idx) lets insertSegmentsInfoOfMedia overwrite a
            // segment at the same index with CONFLICT_REPLACE.
            db.execSQL("CREATE TABLE " + TABLE_SEGMENTS + " ("
                    + COL_ASSET_ID + " INTEGER NOT NULL, "
                    + COL_MEDIA_NAME + " TEXT NOT NULL, "
                    + COL_INDEX + " INTEGER NOT NULL, "
                    + COL_URI + " TEXT NOT NULL, "
                    + COL_FILE_NAME + " TEXT NOT NULL, "
                    + COL_DURATION + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_IS_BYTERANGE + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_OFFSET + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_LENGTH + " INTEGER NOT NULL DEFAULT 0, "
                    + "PRIMARY KEY (" + COL_ASSET_ID + ", " + COL_MEDIA_NAME + ", " + COL_INDEX + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }

    public DownloadDBHandler(Context context) {
        mHelper = new Helper(context);
    }

    public synchronized void open() {
        // The first getWritableDatabase call may create the file and run onCreate; it throws
        // SQLiteException when the database cannot be opened.
        if (mDb == null || !mDb.isOpen()) {
            mDb = mHelper.getWritableDatabase();
        }
    }

    public synchronized void close() {
        // Use can continue after this: the next call through db() opens the database again.
        mHelper.close();
        mDb = null;
    }

    /**
     * Not synchronized itself, but it is only called from synchronized methods, and open()
     * reenters the same lock.
     */
    private SQLiteDatabase db() {
        if (mDb == null || !mDb.isOpen()) {
            open();
        }
        return mDb;
    }

    /**
     * After a restart nothing is running any more: running downloads become paused, and downloads
     * whose preparation was cut off become failed.
     */
    public synchronized void scanAndUpdateDownloadState() {
        ContentValues paused = new ContentValues();
        paused.put(COL_STATE, DownloadState.STATE_PAUSED.getValue());
        // A download left in RUNNING, for example after the process was killed mid-download,
        // becomes PAUSED and keeps its reason; n is the number of rows changed.
        int n = db().update(TABLE_DOWNLOADS, paused, COL_STATE + " = ?",
                new String[]{String.valueOf(DownloadState.STATE_RUNNING.getValue())});

        ContentValues failed = new ContentValues();
        failed.put(COL_STATE, DownloadState.STATE_FAILED.getValue());
        failed.put(COL_REASON, DownloadError.ERROR_UNKNOWN.getValue());
        // This update matches PREPARING rows only, while the first update matched RUNNING rows, so
        // no row is touched twice. These rows also get their reason overwritten with
        // ERROR_UNKNOWN.
        int m = db().update(TABLE_DOWNLOADS, failed, COL_STATE + " = ?",
                new String[]{String.valueOf(DownloadState.STATE_PREPARING.getValue())});
        NMPLog.i(TAG, "scan: " + n + " running download(s) paused, " + m + " unfinished preparation(s) failed");
    }

    /** True when no download has this uuid yet. */
    public synchronized boolean isUUIDUsable(String uuid) {
        if (uuid == null) {
            return false;
        }
        // The uuid is bound as a selection argument; an empty cursor means the uuid is free.
        try (Cursor c = db().query(TABLE_DOWNLOADS, new String[]{COL_ID}, COL_UUID + " = ?",
                new String[]{uuid}, null, null, null)) {
            return !c.moveToFirst();
        }
    }

    /**
     * Stores a new download with its media infos and gives its asset the row id.
     *
     * @return false when it could not be stored (for example its uuid is taken)
     */
    public synchronized boolean insertDownload(Download download) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // downloadValues leaves out uuid and private metadata, so only insertion sets them;
            // updateDownload never overwrites them.
            ContentValues values = downloadValues(download);
            values.put(COL_UUID, download.mUUID);
            values.put(COL_PRIVATE_METADATA, download.mPrivateMetadata);
            // insert reports a failure such as a uuid conflict by returning -1 rather than
            // throwing. Returning from inside try still runs finally, which ends the transaction
            // without success, so nothing is kept.
            long id = db.insert(TABLE_DOWNLOADS, null, values);
            if (id == -1) {
                NMPLog.e(TAG, "insert failed for " + download.mUUID);
                return false;
            }
            // The row id is narrowed to int and set on the asset before the transaction commits.
            download.mAsset.mIDInDBTable = (int) id;
            // The media infos are keyed by the new row id, inside the same transaction as the
            // download row.
            writeMediaInfos(db, id, download.mAsset.mMediasInfo);
            db.setTransactionSuccessful();
            return true;
        } catch (SQLiteException e) {
            NMPLog.e(TAG, "insert failed for " + download.mUUID + ": " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Stores what the preparation found out: asset, media infos, state and reason. */
    public synchronized boolean updatePreparingDownload(Download download) {
        // Does the same work as updateProgressingDownload; both store every column downloadValues
        // covers plus the media infos.
        return updateDownload(download);
    }

    /** Stores the progress of a running download: state, timings and per-bitrate counters. */
    public synchronized boolean updateProgressingDownload(Download download) {
        return updateDownload(download);
    }

    private boolean updateDownload(Download download) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The row is found by uuid; the mIDInDBTable held in the asset is not used for this
            // lookup.
            long id = findId(db, download.mUUID);
            if (id == -1) {
                NMPLog.w(TAG, "no stored download " + download.mUUID);
                return false;
            }
            db.update(TABLE_DOWNLOADS, downloadValues(download), COL_ID + " = ?",
                    new String[]{String.valueOf(id)});
            writeMediaInfos(db, id, download.mAsset.mMediasInfo);
            db.setTransactionSuccessful();
            return true;
        } catch (SQLiteException e) {
            NMPLog.e(TAG, "update failed for " + download.mUUID + ": " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Removes the download and its media infos (its segment rows go with removeSegmentsInfoOfMedia). */
    public synchronized boolean deleteDownload(String uuid) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Segment rows are not removed here; callers do that separately with
            // removeSegmentsInfoOfMedia and the asset id.
            long id = findId(db, uuid);
            if (id == -1) {
                // There is no catch here, so an SQLiteException reaches the caller, and finally
                // still ends the transaction, undoing any part already deleted.
                return false;
            }
            // Media infos are deleted first, then the download row, in one transaction, so both go
            // or neither does.
            db.delete(TABLE_MEDIA_INFOS, COL_DOWNLOAD_ID + " = ?", new String[]{String.valueOf(id)});
            db.delete(TABLE_DOWNLOADS, COL_ID + " = ?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** All downloads, oldest first. */
    public synchronized Download[] getDownloads() {
        return queryDownloads(null, null);
    }

    /** The download with this uuid, or null. */
    public synchronized Download getDownloadByUUID(String uuid) {
        // Because uuid is UNIQUE, at most one row matches.
        Download[] downloads = queryDownloads(COL_UUID + " = ?", new String[]{uuid});
        return downloads.length > 0 ? downloads[0] : null;
    }

    /** The downloads of this DRM content id, oldest first. */
    public synchronized Download[] getDownloadByContentId(String contentId) {
        return queryDownloads(COL_CONTENT_ID + " = ?", new String[]{contentId});
    }

    /** The application's metadata of a download, or null when there is no such download. */
    public synchronized String getPrivateMetadata(String uuid) {
        try (Cursor c = db().query(TABLE_DOWNLOADS, new String[]{COL_PRIVATE_METADATA}, COL_UUID + " = ?",
                new String[]{uuid}, null, null, null)) {
            // Gives null both when the uuid has no row and when the stored metadata is NULL,
            // whereas readDownload turns a NULL into an empty string.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public synchronized boolean updatePrivateMetadata(String uuid, String privateMetadata) {
        ContentValues values = new ContentValues();
        values.put(COL_PRIVATE_METADATA, privateMetadata);
        // Returns true when at least one row changed; an unknown uuid updates 0 rows and gives
        // false.
        return db().update(TABLE_DOWNLOADS, values, COL_UUID + " = ?", new String[]{uuid}) > 0;
    }

    /**
     * Stores the segments of one track (named by its folder, type_name) of an asset, replacing rows
     * of the same index.
     */
    public synchronized boolean insertSegmentsInfoOfMedia(int assetId, String mediaName, Segment[] segments) {
        // A null array gives false. An empty array commits nothing and gives true.
        if (segments == null) {
            NMPLog.w(TAG, "no segments for " + mediaName);
            return false;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (int i = 0; i < segments.length; i++) {
                Segment segment = segments[i];
                ContentValues values = new ContentValues();
                values.put(COL_ASSET_ID, assetId);
                values.put(COL_MEDIA_NAME, mediaName);
                // The index is the position in the array. For example, storing 5 segments and
                // later 3 replaces rows 0 to 2 and leaves rows 3 and 4 from the first call.
                values.put(COL_INDEX, i);
                values.put(COL_URI, segment.mAbsoluteURI);
                values.put(COL_FILE_NAME, segment.mFileName);
                values.put(COL_DURATION, segment.mDuration);
                values.put(COL_IS_BYTERANGE, segment.mIsByterange ? 1 : 0);
                values.put(COL_OFFSET, segment.mOffset);
                values.put(COL_LENGTH, segment.mLength);
                // CONFLICT_REPLACE deletes any row with the same asset, track and index before
                // inserting this one.
                db.insertWithOnConflict(TABLE_SEGMENTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (SQLiteException e) {
            NMPLog.e(TAG, "segment insert failed for " + mediaName + ": " + e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** The stored segments of one track of an asset, in playlist order; empty when none. */
    public synchronized Segment[] getSegmentsInfoOfMedia(int assetId, String mediaName) {
        ArrayList<Segment> segments = new ArrayList<>();
        try (Cursor c = db().query(TABLE_SEGMENTS,
                new String[]{COL_URI, COL_FILE_NAME, COL_DURATION, COL_IS_BYTERANGE, COL_OFFSET, COL_LENGTH},
                COL_ASSET_ID + " = ? AND " + COL_MEDIA_NAME + " = ?",
                new String[]{String.valueOf(assetId), mediaName}, null, null, COL_INDEX + " ASC")) {
            while (c.moveToNext()) {
                // The arguments follow the projection order: URI, file name, duration, byte-range
                // flag (stored as 0 or 1), offset, length.
                segments.add(new Segment(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3) != 0,
                        c.getLong(4), c.getLong(5)));
            }
        }
        return segments.toArray(new Segment[segments.size()]);
    }

    /** Removes every segment row of an asset. */
    public synchronized void removeSegmentsInfoOfMedia(int assetId) {
        // Removes the rows of every track of the asset at once, whatever their media name.
        db().delete(TABLE_SEGMENTS, COL_ASSET_ID + " = ?", new String[]{String.valueOf(assetId)});
    }

    /**
     * Holds only the columns that change after creation; the asset fields go into the same
     * downloads row.
     */
    private static ContentValues downloadValues(Download download) {
        ContentValues values = new ContentValues();
        values.put(COL_URI, download.mURI);
        values.put(COL_LOCAL_URI, download.mLocalURI);
        values.put(COL_STATE, download.mState.getValue());
        values.put(COL_REASON, download.mReason.getValue());
        values.put(COL_START_TIME, download.mStartTime);
        values.put(COL_TIME_ELAPSED, download.mTimeElapsed);
        values.put(COL_TIME_REMAINING, download.mTimeRemaining);
        values.put(COL_BITRATE_ESTIMATE, download.mBitrateEstimate);
        values.put(COL_CONTENT_ID, download.mAsset.mContentID);
        values.put(COL_PRM_SYNTAX, download.mAsset.mPRMSynatx);
        values.put(COL_DURATION, download.mAsset.mDuration);
        values.put(COL_SEGMENTS_COUNT, download.mAsset.mNumbersOfSegments);
        return values;
    }

    private static void writeMediaInfos(SQLiteDatabase db, long downloadId, MediaInfo[] infos) {
        // Deleting first makes the stored list match the given one exactly: storing 2 infos after
        // 3 leaves rows 0 and 1 only, and a null array leaves none.
        db.delete(TABLE_MEDIA_INFOS, COL_DOWNLOAD_ID + " = ?", new String[]{String.valueOf(downloadId)});
        if (infos == null) {
            return;
        }
        for (int i = 0; i < infos.length; i++) {
            MediaInfo info = infos[i];
            ContentValues values = new ContentValues();
            values.put(COL_DOWNLOAD_ID, downloadId);
            values.put(COL_INDEX, i);
            values.put(COL_BITRATE, info.mBitrate);
            values.put(COL_RESOLUTION, info.mResolution);
            values.put(COL_URI, info.mURI);
            values.put(COL_SIZE_ESTIMATE, info.mTotalSizeInBytesEstimate);
            values.put(COL_SIZE_DOWNLOADED, info.mTotalSizeInBytesDownloaded);
            values.put(COL_SEGMENTS_DOWNLOADED, info.mNumberOfSegmentsDownloaded);
            values.put(COL_SELECTED, info.mSelected ? 1 : 0);
            // A plain insert is enough here, because the delete above has cleared every key this
            // loop can use.
            db.insert(TABLE_MEDIA_INFOS, null, values);
        }
    }

    private static long findId(SQLiteDatabase db, String uuid) {
        // A null uuid gives -1, the same answer as an unknown one, without running a query.
        if (uuid == null) {
            return -1;
        }
        try (Cursor c = db.query(TABLE_DOWNLOADS, new String[]{COL_ID}, COL_UUID + " = ?",
                new String[]{uuid}, null, null, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    private Download[] queryDownloads(String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        ArrayList<Download> downloads = new ArrayList<>();
        // Ascending row id gives the oldest-first order, since AUTOINCREMENT ids only grow.
        try (Cursor c = db.query(TABLE_DOWNLOADS, DOWNLOAD_COLUMNS, selection, selectionArgs,
                null, null, COL_ID + " ASC")) {
            while (c.moveToNext()) {
                downloads.add(readDownload(c));
            }
        }
        // Media infos are read after the downloads cursor is closed, with one query per download.
        for (Download download : downloads) {
            download.mAsset.mMediasInfo = readMediaInfos(db, download.mAsset.mIDInDBTable);
        }
        return downloads.toArray(new Download[downloads.size()]);
    }

    private static Download readDownload(Cursor c) {
        // The positions used here follow DOWNLOAD_COLUMNS: 0 is the row id, 1 the uuid, 2 the uri,
        // and so on up to 14.
        Download download = new Download(c.getString(1), c.getString(2));
        download.mAsset.mIDInDBTable = c.getInt(0);
        download.mLocalURI = c.getString(3);
        DownloadState state = DownloadState.fromValue(c.getInt(4));
        // A stored state or reason with no matching enum value is read as FAILED or UNKNOWN rather
        // than null.
        download.mState = state != null ? state : DownloadState.STATE_FAILED;
        DownloadError reason = DownloadError.fromValue(c.getInt(5));
        download.mReason = reason != null ? reason : DownloadError.ERROR_UNKNOWN;
        download.mStartTime = c.getInt(6);
        download.mTimeElapsed = c.getInt(7);
        download.mTimeRemaining = c.getInt(8);
        download.mBitrateEstimate = c.getInt(9);
        String metadata = c.getString(10);
        // A NULL metadata column is read as an empty string, so callers of the returned Download
        // get a non-null value.
        download.mPrivateMetadata = metadata != null ? metadata : "";
        download.mAsset.mContentID = c.getString(11);
        download.mAsset.mPRMSynatx = c.getString(12);
        download.mAsset.mDuration = c.getInt(13);
        download.mAsset.mNumbersOfSegments = c.getInt(14);
        return download;
    }

    private static MediaInfo[] readMediaInfos(SQLiteDatabase db, int downloadId) {
        ArrayList<MediaInfo> infos = new ArrayList<>();
        try (Cursor c = db.query(TABLE_MEDIA_INFOS,
                new String[]{COL_BITRATE, COL_RESOLUTION, COL_URI, COL_SIZE_ESTIMATE, COL_SIZE_DOWNLOADED,
                        COL_SEGMENTS_DOWNLOADED, COL_SELECTED},
                COL_DOWNLOAD_ID + " = ?", new String[]{String.valueOf(downloadId)}, null, null, COL_INDEX + " ASC")) {
            while (c.moveToNext()) {
                String resolution = c.getString(1);
                // A NULL resolution is read as an empty string; the URI is passed as stored and
                // may be null.
                MediaInfo info = new MediaInfo(c.getInt(0), resolution != null ? resolution : "", c.getString(2));
                info.mTotalSizeInBytesEstimate = c.getLong(3);
                info.mTotalSizeInBytesDownloaded = c.getLong(4);
                info.mNumberOfSegmentsDownloaded = c.getInt(5);
                info.mSelected = c.getInt(6) != 0;
                infos.add(info);
            }
        }
        return infos.toArray(new MediaInfo[infos.size()]);
    }
}
