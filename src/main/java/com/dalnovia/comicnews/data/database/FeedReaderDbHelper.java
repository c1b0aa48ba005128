/*
 * Defines the single FeedItems table that holds feed stories and the column-name constants other
 * classes use to read and write it, and creates that table when the database file is first opened.
 * SQLiteOpenHelper calls onCreate for a new file and calls onUpgrade or onDowngrade when the
 * stored version differs from DATABASE_VERSION. Both of those paths drop and rebuild the table, so
 * any version change discards every stored row, bookmarks included.
 */
package com.dalnovia.comicnews.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FeedReaderDbHelper extends SQLiteOpenHelper {


    // Increment when DB schema changes
    public static final int DATABASE_VERSION = 3;
    /**
     * Every query in the data layer uses this table name. The schema declares no primary key or
     * unique constraint, so the table itself does not stop duplicate stories.
     */
    public static final String TABLE_NAME_FEEDS = "FeedItems";
    public static final String DATABASE_NAME = "comicnewsdatabase.db";



    public static final String COLUMN_NAME_ITEM_ID = "itemid";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_LINK = "link";
    public static final String COLUMN_NAME_SUMMARY_HTML = "summaryhtml";
    public static final String COLUMN_NAME_SOURCE = "source";
    /**
     * The publication date is stored as the text the feed supplied, in a column declared DATETIME,
     * and the list queries sort on it.
     */
    public static final String COLUMN_NAME_PUB_DATE = "publicationdate";
    public static final String COLUMN_NAME_IMAGELINK = "imagelink";
    /**
     * This column and the read and bookmarked columns hold 0 or 1 flags in INT columns.
     */
    public static final String COLUMN_NAME_IMAGECACHED = "imagecached";
    public static final String COLUMN_NAME_GUID = "guid";
    public static final String COLUMN_NAME_BOOKMARKED = "bookmarked";
    public static final String COLUMN_NAME_READ = "read";
    /**
     * Holds the time the row was inserted, in milliseconds, as an INT.
     */
    public static final String COLUMN_NAME_DATETIME = "datetime";
    public static final  String COLUMN_NAME_IMAGENAME = "imagename";

    /**
     * Each type fragment carries its own surrounding spaces, so it can be joined straight after a
     * column name.
     */
    private static final String TEXT_TYPE = " TEXT ";
    private static final String INT_TYPE = " INT ";
    private static final String COMMA_SEP = ",";
    private static final String DATETIME_TYPE = " DATETIME ";
    private static final String BLOB_TYPE = " BLOB ";


    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME_FEEDS + " (" +

                    COLUMN_NAME_ITEM_ID + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_LINK + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_SUMMARY_HTML + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_SOURCE + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_PUB_DATE + DATETIME_TYPE + COMMA_SEP +
                    COLUMN_NAME_IMAGELINK + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_IMAGECACHED + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_GUID + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_READ + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_BOOKMARKED + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_DATETIME + INT_TYPE + COMMA_SEP +
                    COLUMN_NAME_IMAGENAME + TEXT_TYPE  +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME_FEEDS;

    /**
     * Drops ImageItem if the file contains it; onCreate never recreates that table.
     */
    private static final String SQL_DELETE_IMAGES =
            "DROP TABLE IF EXISTS " + "ImageItem";


    /**
     * A null cursor factory selects the default cursors. Opening is lazy, so the file is created
     * or migrated on the first getWritableDatabase call.
     */
    public FeedReaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {


        // Schema changes are handled by dropping and recreating the tables
        sqLiteDatabase.execSQL(SQL_DELETE_ENTRIES);
        sqLiteDatabase.execSQL(SQL_DELETE_IMAGES);
        // Only FeedItems is rebuilt after both drops, which leaves the file at the new version
        // with an empty table.
        onCreate(sqLiteDatabase);

    }

    /**
     * A move to a lower version goes through the same drop-and-recreate path, instead of the base
     * class default, which throws.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
