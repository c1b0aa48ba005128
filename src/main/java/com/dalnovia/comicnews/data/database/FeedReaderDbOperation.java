/*
 * Handles every read and write on the FeedItems table: inserting fetched stories, counting them,
 * listing them in pages, toggling the bookmark and read flags, and clearing rows by source. Each
 * public method opens the database through getWritableDb, which enables write-ahead logging and
 * begins a transaction, and ends in closeWritableDb, which commits and closes it, so each call is
 * its own short transaction. Paging is shared state: setCursorFetchPosition stores an offset in
 * positionForCursor, and getAllFeedItems, getFeedItems and getFavourites each read one page from
 * that offset through fetchItemsFromCursor. Updates match rows by link, and the existence checks
 * match by GUID.
 */
package com.dalnovia.comicnews.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalnovia.comicnews.model.Constants;
import com.dalnovia.comicnews.model.FeedItem;
import com.dalnovia.comicnews.model.FeedSource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FeedReaderDbOperation {

    /**
     * Created once per operation object; the database it opens is closed again at the end of every
     * method call.
     */
    private FeedReaderDbHelper mDbHelper;
    private Context context;
    /**
     * Row offset where the next list query starts. It begins at 0, the first page, and keeps its
     * value across calls until setCursorFetchPosition changes it.
     */
    int positionForCursor = 0;


    public FeedReaderDbOperation(Context context){
        this.context =context;
        mDbHelper = new FeedReaderDbHelper(context);
    }
    
    
    /**
     * Returns an open database with a transaction already begun, or null when opening fails, in
     * which case the exception is only printed. Every caller in this class passes true, so the
     * non-exclusive path is the one in use: beginTransactionNonExclusive starts an immediate
     * transaction that still lets other connections read under write-ahead logging, while
     * beginTransaction starts an exclusive one.
     */
    private SQLiteDatabase getWritableDb(boolean fastWrite){
    	
        SQLiteDatabase db =null;
        try{
        	db  = mDbHelper.getWritableDatabase();
        	
        	// Write-ahead logging is switched on before the transaction begins, because Android
        	// throws IllegalStateException when enableWriteAheadLogging is called with a
        	// transaction in progress. The call returns false when the mode cannot be enabled, and
        	// that result is only logged.
        	boolean isWalAvailable = db.enableWriteAheadLogging();
	        if(fastWrite){
	        	db.beginTransactionNonExclusive();
	        }
	        else{
	        	db.beginTransaction();
	        }

	        Log.w("wal", "wal : " + isWalAvailable);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        
      return db;  
    }
    /**
     * Always marks the transaction successful before ending it, so whatever the caller wrote is
     * committed even if that caller caught an exception partway through. A null database, left by
     * a failed open, is skipped.
     */
    private void closeWritableDb(SQLiteDatabase db){
    	if(db != null){
    		db.setTransactionSuccessful();
    	    db.endTransaction();
    	    db.close();
    	}

    }

    /**
     * Inserts each item as a new row inside one transaction and returns the row ID of the last
     * insert. It returns -1 for an empty list or when an exception stops the loop. No duplicate
     * check happens here; code that must avoid repeats needs checkFeedItemExists first. Because
     * closeWritableDb commits regardless, rows inserted before a failure stay in the table even
     * though -1 is returned.
     */
    public long insertFeedItems(List<FeedItem> feedItemList){
        SQLiteDatabase db = null;

        long newRowId  = -1;
        try{
        	db = getWritableDb(true);

            for (FeedItem feedItem : feedItemList){

                // The link doubles as the item ID, which is the key that the favourite and read
                // updates match on.
                String itemId = feedItem.getLink();
                String itemTitle = feedItem.getTitle();
                String itemSummaryHtml = feedItem.getSummaryText();
                String itemLink = feedItem.getLink();
                // Stores the source enum's name. getFeedItems, countOfRecords and deleteAllData
                // compare against this value, and it is passed to setSourceByName when rows are
                // read back.
                String itemSource = feedItem.getSource().name();
                String itemPubDate = feedItem.getPubDate();
                String itemImageLink = feedItem.getImageLink();
                String itemGuid = feedItem.getGuid();

                // Create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();
                values.put(FeedReaderDbHelper.COLUMN_NAME_ITEM_ID, itemId);
                values.put(FeedReaderDbHelper.COLUMN_NAME_TITLE, itemTitle);
                values.put(FeedReaderDbHelper.COLUMN_NAME_SUMMARY_HTML, itemSummaryHtml);
                values.put(FeedReaderDbHelper.COLUMN_NAME_LINK, itemLink);
                values.put(FeedReaderDbHelper.COLUMN_NAME_SOURCE, itemSource);
                values.put(FeedReaderDbHelper.COLUMN_NAME_PUB_DATE, itemPubDate);
                values.put(FeedReaderDbHelper.COLUMN_NAME_IMAGELINK, itemImageLink);
                // New rows start uncached, unread and not bookmarked, and the datetime column
                // records the insertion time in milliseconds.
                values.put(FeedReaderDbHelper.COLUMN_NAME_IMAGECACHED, 0);
                values.put(FeedReaderDbHelper.COLUMN_NAME_GUID, itemGuid);
                values.put(FeedReaderDbHelper.COLUMN_NAME_READ, 0);
                values.put(FeedReaderDbHelper.COLUMN_NAME_BOOKMARKED, 0);
                values.put(FeedReaderDbHelper.COLUMN_NAME_DATETIME, System.currentTimeMillis());
                // A random UUID gives each row a distinct image name, even when two feeds share an
                // image link. The item keeps it too, so a freshly listed story finds its image.
                feedItem.setImageName(UUID.randomUUID().toString());
                values.put(FeedReaderDbHelper.COLUMN_NAME_IMAGENAME, feedItem.getImageName());


                 // insert reports a failed row by returning -1 rather than throwing, so newRowId
                 // can be -1 without reaching the catch, and a later successful row then
                 // overwrites it.
                 newRowId = db.insert(FeedReaderDbHelper.TABLE_NAME_FEEDS,"",values);

            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return -1;
        }
        finally {

            closeWritableDb(db);
        }
        return newRowId;
    }


    /**
     * Returns the number of rows for one source, the size of the whole table for ALL, or -1 after
     * an exception. FAVOURITES always yields 0 here rather than a count of bookmarked rows.
     */
    public int countOfRecords(FeedSource.SourceType source){

        SQLiteDatabase db = null;

        Cursor cursor = null;
        int count =0;
        try{
        	db = getWritableDb(true);
        	if(source == FeedSource.SourceType.ALL){
        		count = (int)DatabaseUtils.queryNumEntries(db, FeedReaderDbHelper.TABLE_NAME_FEEDS);
        	}
        	else if(source == FeedSource.SourceType.FAVOURITES){
        		count = 0;
        	}
        	else{
        		// Compares against the enum name that insertFeedItems stores in the source column.
        		String selection = FeedReaderDbHelper.COLUMN_NAME_SOURCE + "=?";
        		String[] selectionArgs = new String[]{source.name()};
        		count = (int)DatabaseUtils.queryNumEntries(db, FeedReaderDbHelper.TABLE_NAME_FEEDS,selection,selectionArgs);
        		
        	}

        }
        catch (Exception ex){

            return -1;
        }
        finally {
        	if(cursor != null){
        		cursor.close();
        	}
        	closeWritableDb(db);
           
        }
        return count;
    }

    /**
     * Returns true when at least one row has this GUID. False covers both no match and any
     * exception, because the catch leaves isExisting false.
     */
    public boolean checkFeedItemExists(String itemGUID){
        SQLiteDatabase db =  null;
        Cursor c =null;
        boolean isExisting = false;
        try{
            db = getWritableDb(true);
            String Query ="SELECT * FROM " + FeedReaderDbHelper.TABLE_NAME_FEEDS
                    + " WHERE "+ FeedReaderDbHelper.COLUMN_NAME_GUID +"=?";

            c =  db.rawQuery(Query, new String[]{itemGUID});
            if(c!= null){
                int count =c.getCount();
                if (count >0) {
                    isExisting = true;
                } else {
                    isExisting = false;
                }
            }
        }
            catch (Exception ex){

            }
        finally {
                if(c!=null){
                    c.close();
                }
                closeWritableDb(db);
            }
      return isExisting;
    }

    /**
     * Performs the same GUID lookup with an extra bookmarked=1 condition, so a story that is
     * stored but not bookmarked returns false.
     */
    public boolean checkBookmarkItemExists(String itemGUID){
        SQLiteDatabase db =  null;
        Cursor c =null;
        boolean isExisting = false;
        try{
            db = getWritableDb(true);
            String Query ="SELECT * FROM " + FeedReaderDbHelper.TABLE_NAME_FEEDS
                    + " WHERE "+ FeedReaderDbHelper.COLUMN_NAME_GUID +"=?"
                    + " AND "+ FeedReaderDbHelper.COLUMN_NAME_BOOKMARKED + "=1" ;

            c =  db.rawQuery(Query, new String[]{itemGUID});
            if(c!= null){
                int count =c.getCount();
                if (count >0) {
                    isExisting = true;
                } else {
                    isExisting = false;
                }
            }
        }
        catch (Exception ex){

        }
        finally {
            if(c!=null){
                c.close();
            }
            closeWritableDb(db);
        }
        return isExisting;
    }

    /**
     * Turns a page index into a row offset: page 0 starts at row 0 and page n starts at n ×
     * CURSOR_FETCH_LIMIT. The offset applies to whichever list method runs next and is not reset
     * after a fetch, so it must be set before each page is requested.
     */
    public void setCursorFetchPosition(int position){
        positionForCursor = position * Constants.CURSOR_FETCH_LIMIT;
    }

    /**
     * Returns one page of all stories from the current offset. It returns null, not an empty list,
     * when the table is empty, when the offset is at or past the row count, or when the query
     * throws.
     */
    public List<FeedItem> getAllFeedItems(){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<FeedItem> feedItemlist = null;
        try{
            db = getWritableDb(true);

            String[] projection = {
                    FeedReaderDbHelper.COLUMN_NAME_ITEM_ID,
                    FeedReaderDbHelper.COLUMN_NAME_TITLE,
                    FeedReaderDbHelper.COLUMN_NAME_SUMMARY_HTML,
                    FeedReaderDbHelper.COLUMN_NAME_LINK,
                    FeedReaderDbHelper.COLUMN_NAME_SOURCE,
                    FeedReaderDbHelper.COLUMN_NAME_PUB_DATE,
                    FeedReaderDbHelper.COLUMN_NAME_IMAGELINK,
                    FeedReaderDbHelper.COLUMN_NAME_IMAGECACHED,
                    FeedReaderDbHelper.COLUMN_NAME_GUID,
                    FeedReaderDbHelper.COLUMN_NAME_READ,
                    FeedReaderDbHelper.COLUMN_NAME_BOOKMARKED,
                    FeedReaderDbHelper.COLUMN_NAME_DATETIME,
                    FeedReaderDbHelper.COLUMN_NAME_IMAGENAME
            };
            // Newest first by publication date, an order that marking rows read does not change.
            String sortOrder =  FeedReaderDbHelper.COLUMN_NAME_PUB_DATE+" DESC";
            cursor = db.query(
                    FeedReaderDbHelper.TABLE_NAME_FEEDS,   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    null,              // The columns for the WHERE clause
                    null,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    sortOrder    //sort order
            );
            // The offset must be below the row count for moveToPosition in fetchItemsFromCursor to
            // land on a row. For example, with 5 rows, offsets 0 to 4 load a page, while offset 5
            // returns null, which marks the end of the list.
            if(cursor.getCount() != 0 && positionForCursor < cursor.getCount()){
                feedItemlist = fetchItemsFromCursor(cursor);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();

        }
        finally {
            if(cursor!=null){
                cursor.close();
            }
            closeWritableDb(db);
        }
        return feedItemlist;
    }




    /**
     * Pages through the stories of one source, given as the enum name string that insertFeedItems
     * stores. Null results follow the same rules as getAllFeedItems, and exceptions are swallowed
     * without logging.
     */
    public List<FeedItem> getFeedItems(String source){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<FeedItem> feedItemlist = null;
        try{
            db = getWritableDb(true);

            String[] projection = {
                    FeedReaderDbHelper.COLUMN_NAME_ITEM_ID,
                    FeedReaderDbHelper.COLUMN_NAME_TITLE,
                    FeedReaderDbHelper.COLUMN_NAME_SUMMARY_HTML,
                    FeedReaderDbHelper.COLUMN_NAME_LINK,
                    FeedReaderDbHelper.COLUMN_NAME_SOURCE,
                    FeedReaderDbHelper.COLUMN_NAME_PUB_DATE,
                    FeedReaderDbHelper.COLUMN_NAME_IMAGELINK,
                    FeedReaderDbHelper.COLUMN_NAME_IMAGECACHED,
                    FeedReaderDbHelper.COLUMN_NAME_GUID,
                    FeedReaderDbHelper.COLUMN_NAME_READ,
                    FeedReaderDbHelper.COLUMN_NAME_BOOKMARKED,
                    FeedReaderDbHelper.COLUMN_NAME_DATETIME,
                    FeedReaderDbHelper.COLUMN_NAME_IMAGENAME
            };
            String selection = FeedReaderDbHelper.COLUMN_NAME_SOURCE +"=?";
            String selectionArgs[] = {source};
            String sortOrder =  FeedReaderDbHelper.COLUMN_NAME_PUB_DATE+" DESC";
            cursor = db.query(
                    FeedReaderDbHelper.TABLE_NAME_FEEDS,   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    sortOrder    //sort order
            );
            if(cursor.getCount() != 0 && positionForCursor < cursor.getCount()){
                feedItemlist = fetchItemsFromCursor(cursor);
            }
        }
        catch (Exception ex){

        }
        finally {
            if(cursor!=null){
                cursor.close();
            }
            closeWritableDb(db);
        }
        return feedItemlist;
    }

    // Reads up to 16 items starting at positionForCursor
    private List<FeedItem> fetchItemsFromCursor(Cursor cursor){
        // The do-while always adds at least one item, so this method never returns an empty list;
        // a null page only comes from the caller skipping it.
        List<FeedItem> feedItemList = new ArrayList<>();

        FeedItem feedItem;
        // Counts the rows read for this page; the loop stops once the count reaches
        // CURSOR_FETCH_LIMIT.
        int cursorMoveCounter = 0;
        // Callers have already checked that positionForCursor is below the row count, so this move
        // succeeds and the loop can read the current row before any test.
        cursor.moveToPosition(positionForCursor);
        do{

            // The constructor takes the title, summary HTML, link and publication date, and the
            // remaining columns are applied through setters. The item ID and datetime columns are
            // projected by callers but not read here.
            feedItem = new FeedItem(cursor.getString(
                    cursor.getColumnIndexOrThrow(FeedReaderDbHelper.COLUMN_NAME_TITLE)),
                    cursor.getString(cursor
                            .getColumnIndexOrThrow(FeedReaderDbHelper.COLUMN_NAME_SUMMARY_HTML)),
                    cursor.getString(cursor.getColumnIndexOrThrow(FeedReaderDbHelper.COLUMN_NAME_LINK)),
                    cursor.getString(cursor
                            .getColumnIndexOrThrow(FeedReaderDbHelper.COLUMN_NAME_PUB_DATE)));

            feedItem.setImageLink(cursor.getString(
                    cursor.getColumnIndexOrThrow(FeedReaderDbHelper.COLUMN_NAME_IMAGELINK)));
            feedItem.setImageCached(cursor.getInt(
                    cursor.getColumnIndexOrThrow(FeedReaderDbHelper.COLUMN_NAME_IMAGECACHED)));
            feedItem.setGuid(cursor.getString(
                    cursor.getColumnIndexOrThrow(FeedReaderDbHelper.COLUMN_NAME_GUID)));
            feedItem.setSourceByName(cursor.getString(
                    cursor.getColumnIndexOrThrow(FeedReaderDbHelper.COLUMN_NAME_SOURCE)));
            feedItem.setFeedRead(cursor.getInt(
                    cursor.getColumnIndexOrThrow(FeedReaderDbHelper.COLUMN_NAME_READ)));
            feedItem.setFeedBookmarked(cursor.getInt(
                    cursor.getColumnIndexOrThrow(FeedReaderDbHelper.COLUMN_NAME_BOOKMARKED)));
            feedItem.setImageName(cursor.getString(
                    cursor.getColumnIndexOrThrow(FeedReaderDbHelper.COLUMN_NAME_IMAGENAME)));
            feedItemList.add(feedItem);
            // moveToNext is evaluated before the counter test, so the loop ends either at the last
            // row or after CURSOR_FETCH_LIMIT items. For example, offset 0 over 3 rows with a
            // larger limit reads rows 0, 1 and 2, and then moveToNext returns false.
            cursorMoveCounter++;
        }
        while (cursor.moveToNext() && cursorMoveCounter < Constants.CURSOR_FETCH_LIMIT);

        return feedItemList;

    }


    /**
     * Favourites are sorted by publication date, like the other lists, and use the same page
     * offset.
     */
    public List<FeedItem> getFavourites(){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<FeedItem> feedItemlist = null;
        try{
            db = getWritableDb(true);

            String[] projection = {
                    FeedReaderDbHelper.COLUMN_NAME_ITEM_ID,
                    FeedReaderDbHelper.COLUMN_NAME_TITLE,
                    FeedReaderDbHelper.COLUMN_NAME_SUMMARY_HTML,
                    FeedReaderDbHelper.COLUMN_NAME_LINK,
                    FeedReaderDbHelper.COLUMN_NAME_SOURCE,
                    FeedReaderDbHelper.COLUMN_NAME_PUB_DATE,
                    FeedReaderDbHelper.COLUMN_NAME_IMAGELINK,
                    FeedReaderDbHelper.COLUMN_NAME_IMAGECACHED,
                    FeedReaderDbHelper.COLUMN_NAME_GUID,
                    FeedReaderDbHelper.COLUMN_NAME_READ,
                    FeedReaderDbHelper.COLUMN_NAME_BOOKMARKED,
                    FeedReaderDbHelper.COLUMN_NAME_DATETIME,
                    FeedReaderDbHelper.COLUMN_NAME_IMAGENAME
            };
            // bookmarked is an INT column, so SQLite applies its numeric affinity to the bound
            // text "1", and the comparison matches rows stored with the integer 1.
            String selection = FeedReaderDbHelper.COLUMN_NAME_BOOKMARKED +"=?";
            String selectionArgs[] = {"1"};
            String sortOrder =  FeedReaderDbHelper.COLUMN_NAME_PUB_DATE+" DESC";
            cursor = db.query(
                    FeedReaderDbHelper.TABLE_NAME_FEEDS,   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    sortOrder    //sort order
            );
            // Returns null when there are no bookmarks or the offset is past them, as the other
            // list methods do.
            if(cursor.getCount() != 0 && positionForCursor < cursor.getCount()){
                feedItemlist = fetchItemsFromCursor(cursor);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();

        }
        finally {
            if(cursor!=null){
                cursor.close();
            }
            closeWritableDb(db);
        }
        return feedItemlist;


    }





    /**
     * Sets the bookmark flag on rows whose item ID equals the story's link and returns how many
     * rows changed. The result is 0 when the story was never stored and -1 after an exception.
     */
    public long updateFeedAsFavourite(FeedItem feedItem){
        SQLiteDatabase db = null;
        long newRowId = -1;
        try{
            db = getWritableDb(true);

            ContentValues values = new ContentValues();
            values.put(FeedReaderDbHelper.COLUMN_NAME_BOOKMARKED, 1);
            String selection = FeedReaderDbHelper.COLUMN_NAME_ITEM_ID + "=?";
            String selectionArgs[] = {feedItem.getLink()};

            newRowId = db.update(
                    FeedReaderDbHelper.TABLE_NAME_FEEDS,
                    values,
                    selection,
                    selectionArgs);
        }
        catch (Exception ex){

            newRowId = -1;

        }
        finally {
            closeWritableDb(db);

        }
        return newRowId;

    }

    /**
     * Clears the bookmark flag on rows that match the link and returns the number of rows changed,
     * or -1 after an exception. A cleared row can be deleted by deleteAllData again.
     */
    public long removeFeedAsFavourite(FeedItem feedItem){
        long newRowId;
        SQLiteDatabase db = null;
        try{
            db = getWritableDb(true);

            ContentValues values = new ContentValues();
            values.put(FeedReaderDbHelper.COLUMN_NAME_BOOKMARKED, 0);
            String selection = FeedReaderDbHelper.COLUMN_NAME_ITEM_ID + "=?";
            String selectionArgs[] = {feedItem.getLink()};

           newRowId = db.update(
                    FeedReaderDbHelper.TABLE_NAME_FEEDS,
                    values,
                    selection,
                    selectionArgs);
        }
        catch (Exception ex){

            newRowId = -1;

        }
        finally {
            closeWritableDb(db);

        }
        return newRowId;

    }



    /**
     * Sets the read flag on rows that match the link and returns the number of rows changed, or -1
     * after an exception.
     */
    public long markStoryRead(FeedItem feedItem){
        SQLiteDatabase db =null;
        long newRowId = -1;
        try{
            db = getWritableDb(true);

            ContentValues values = new ContentValues();
            values.put(FeedReaderDbHelper.COLUMN_NAME_READ, 1);
            String selection = FeedReaderDbHelper.COLUMN_NAME_ITEM_ID + "=?";
            String selectionArgs[] = {feedItem.getLink()};

            newRowId = db.update(
                    FeedReaderDbHelper.TABLE_NAME_FEEDS,
                    values,
                    selection,
                    selectionArgs);
        }
        catch (Exception ex){

            newRowId = -1;

        }
        finally {
            closeWritableDb(db);

        }

        return newRowId;
    }


    /**
     * Returns false only when an exception was caught; the number of rows affected is not
     * reported.
     */
    public boolean deleteAllData( FeedSource.SourceType source){
        SQLiteDatabase db = null;
        boolean isSuccess = true;
        try{
            // Define 'where' part of query.
            String sourceType = source.name();
            // The source name is read before the database opens, so a null source throws inside
            // the try and yields false while db is still null.
            db = getWritableDb(true);

            // For FAVOURITES nothing is deleted: every row's bookmark flag is reset to 0, so the
            // stories stay in their source lists but leave the favourites list.
            if(source == FeedSource.SourceType.FAVOURITES){
                ContentValues favouriteValues = new ContentValues();
                favouriteValues.put(FeedReaderDbHelper.COLUMN_NAME_BOOKMARKED,0);
                db.update(FeedReaderDbHelper.TABLE_NAME_FEEDS,
                        favouriteValues,
                        null,
                        null);

            }
            else if (source == FeedSource.SourceType.ALL) {
                // Deletes every row that is not bookmarked, so favourites survive a full clear.
                String selection = FeedReaderDbHelper.COLUMN_NAME_BOOKMARKED + "!=?";
                // Specify arguments in placeholder order.
                String[] selectionArgs = {"1"};
                db.delete(FeedReaderDbHelper.TABLE_NAME_FEEDS, selection, selectionArgs);
            }
            else{
                // Deletes only the unbookmarked rows of this source. Clearing one source leaves
                // its bookmarked stories and all rows of other sources in place.
                String selection = FeedReaderDbHelper.COLUMN_NAME_SOURCE + "=?"
                        +" AND "+ FeedReaderDbHelper.COLUMN_NAME_BOOKMARKED +"!=?";
                // Specify arguments in placeholder order.
                String[] selectionArgs = {sourceType,"1"};
                db.delete(FeedReaderDbHelper.TABLE_NAME_FEEDS, selection, selectionArgs);
            }
        }
        catch (Exception ex){
            isSuccess =false;
        }

        finally {
            closeWritableDb(db);
        }
        return isSuccess;

    }

}
