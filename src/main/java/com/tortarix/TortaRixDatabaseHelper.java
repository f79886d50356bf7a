/*
 * Stores and removes cached app content in one local SQLite database: course topics, two video
 * lists, editorial articles, audio items, and practice tests with their per-question answers. The
 * schema is built from the column-name constants as CREATE statements; onCreate runs them on a
 * fresh install, and onUpgrade runs part of them when DATABASE_VERSION rises. Each writer does one
 * of three things: it inserts a row, it turns a failed insert into an update keyed on the primary
 * key, or it deletes by one key or by a list of keys bound as ? placeholders. Callers need no call
 * order of their own.
 */
package com.tortarix;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Opens the TortaRix database. Every public method opens a writable handle, stores it in db
 * and closes it before returning.
 */
public class TortaRixDatabaseHelper extends SQLiteOpenHelper{

    // database name
    static final String DATABASE_NAME = "TortaRix";
    //database version
    static final int DATABASE_VERSION = 4;

    /**
     * The null cursor factory selects the default cursors. The file is opened on the first
     * getWritableDatabase call, which is also when onCreate or onUpgrade runs.
     */
    public TortaRixDatabaseHelper(Context context){
        super (context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // table name

    public static final String TOPICS_TABLE_NAME = "topics";
    /**
     * Table names are spliced into the SQL text, so renaming one here changes the table that every
     * statement reaches.
     */
    public static final String VIDEO_TABLE_NAME = "videos";
    public static final String RAJYASABHA_TABLE_NAME = "rajyavideos";
    public static final String EDITORIAL_TABLE_NAME = "editorial";
    public static final String PRACTICE_TEST_TABLE_NAME = "practice_test";
    public static final String PRACTICE_TEST_QUES_TABLE_NAME = "practice_ques_test";
    public static final String AIR_TABLE_NAME = "air_table";
    public static final String AIR_TABLE_NAME_COPY = "air_table_copy";

    // topic column names

    public static final String TOPIC_ID = "_id";
    /**
     * Columns of the topics table; _id is the integer key that deleteTopic and
     * removeAllSelectedTopics match on.
     */
    public static final String TOPIC_NAME = "name";
    public static final String TOPIC_COURSENAME = "coursename";
    public static final String TOPIC_TARGETURL ="targetUrl";
    public static final String TOPIC_THUMBNAIL = "thumbnail";
    public static final String TOPIC_ISVIDEO = "isVideo";
    public static final String TOPIC_ISCONTENT = "isContent";
    public static final String TOPIC_COURSEID = "courseid";

    // editorial column names
    public static final String EDITORIAL_LINK = "link";
    public static final String EDITORIAL_TITLE = "title";
    public static final String EDITORIAL_DATE = "date";
    public static final String EDITORIAL_DESCRIPTION = "description";
    public static final String EDITORIAL_THUMBNAIL = "thumbnail";
    public static final String EDITORIAL_CATEGORY = "category";

    // video column names

    public static final String VIDEO_ID = "_id";
    /**
     * Both video tables name their title column "title" and their thumbnail "thumbnail"; only the
     * key column differs, _id here and rajya_id in the other table.
     */
    public static final String VIDEO_NAME = "title";
    public static final String VIDEO_THUMBNAIL = "thumbnail";

    // rajya sabha video column names
    public static final String RVIDEO_ID = "rajya_id";
    public static final String RVIDEO_NAME = "title";
    public static final String RVIDEO_THUMBNAIL = "thumbnail";

    //practice test
    public static class PracticeTestTable{

        /**
         * Column names for practice_test, which holds one row per test keyed by test_id;
         * insertTest uses that key to update an existing row.
         */
        public static final String PRACTICE_TEST_ID = "test_id";
        public static final String PRACTICE_IS_ATTEMPTED = "is_attempted";
        public static final String PRACTICE_IS_PARTIAL = "is_partial";
        public static final String PRACTICE_TIME_TAKEN = "timetaken";
        public static final String PRACTICE_QUESNO = "quesNO";
        public static final String PRACTICE_TIME_START = "starttime";
        public static final String PRACTICE_HAS_REPORT = "has_report";
    }

    /**
     * Column names for practice_ques_test, which holds one row per question keyed by ques_id.
     * test_id groups the questions of a test, so deleteQues can drop them all at once.
     */
    public static class PracticeQuesTable{
        public static final String PRACTICE_TEST_ID = "test_id";
        public static final String PRACTICE_QUES_ID = "ques_id";
        public static final String PRACTICE_OPTION_SELECTED = "option_selected";
        public static final String PRACTICE_TIME_TAKEN = "time_taken";
        public static final String PRACTICE_ISMARKED = "is_marked";
    }

    // AIR column names
    public static final String AIR_LINK = "air_link";
    public static final String AIR_TITLE = "air_title";
    public static final String AIR_DESCRIPTION = "air_descp";
    public static final String AIR_FILEPATH = "air_filepath";

    ////////  TABLE CREATE STATEMENTS  //////////////////////////////////
    static final String CREATE_TOPIC_TABLE = " CREATE TABLE " + TOPICS_TABLE_NAME + " (" +
            TOPIC_ID + " INTEGER PRIMARY KEY,  " +
            TOPIC_NAME + " TEXT NOT NULL,  " +
            TOPIC_COURSENAME + " TEXT NOT NULL,  " +
            TOPIC_TARGETURL + " TEXT,  " +
            TOPIC_THUMBNAIL + " TEXT,  " +
            TOPIC_ISVIDEO + " INTEGER DEFAULT 0,  " +
            TOPIC_ISCONTENT + " INTERGER DEFAULT 0,  " +
            TOPIC_COURSEID + " INTERGER);";


    /**
     * Video ids are TEXT keys, so removeVideoItem and removeAllSelectedItems bind them as strings.
     */
    static final String CREATE_VIDEO_TABLE = " CREATE TABLE " +
            VIDEO_TABLE_NAME + " ("+
            VIDEO_ID + " TEXT PRIMARY KEY,  " +
            VIDEO_NAME + " TEXT NOT NULL,  " +
            VIDEO_THUMBNAIL + " TEXT);";


    static final String CREATE_RAJYASABHA_TABLE = " CREATE TABLE " +
            RAJYASABHA_TABLE_NAME + " ("+
            RVIDEO_ID + " TEXT PRIMARY KEY,  " +
            RVIDEO_NAME + " TEXT NOT NULL,  " +
            RVIDEO_THUMBNAIL + " TEXT);";

    static final String CREATE_EDITORIAL_TABLE = " CREATE TABLE " +
            EDITORIAL_TABLE_NAME + " ("+
            EDITORIAL_LINK + " TEXT PRIMARY KEY,  " +
            EDITORIAL_TITLE + " TEXT NOT NULL,  " +
            EDITORIAL_DESCRIPTION + " TEXT,  "+
            EDITORIAL_DATE + " TEXT,  " +
            EDITORIAL_THUMBNAIL + " TEXT,  " +
            EDITORIAL_CATEGORY + " TEXT NOT NULL);";

    /**
     * The description column is the primary key, which is why updateAIRItem and deleteAIRITEM
     * match rows by description.
     */
    static final String CREATE_AIR_TABLE = " CREATE TABLE " +
            AIR_TABLE_NAME + " (" +
            AIR_LINK + " TEXT NOT NULL,  " +
            AIR_TITLE + " TEXT NOT NULL,  " +
            AIR_DESCRIPTION + " TEXT PRIMARY KEY,  " +
            AIR_FILEPATH + " TEXT NOT NULL);";


    /**
     * IF NOT EXISTS lets onUpgrade run this on a database that already has the table without
     * failing or losing rows.
     */
    static final String CREATE_PRACTICE_TEST_TABLE= " CREATE TABLE IF NOT EXISTS " +
            PRACTICE_TEST_TABLE_NAME + " ("+
            PracticeTestTable.PRACTICE_TEST_ID +" TEXT PRIMARY KEY,  " +
            PracticeTestTable.PRACTICE_IS_ATTEMPTED + " INTEGER DEFAULT 0,  " +
            PracticeTestTable.PRACTICE_IS_PARTIAL + " INTEGER DEFAULT 0,  " +
            PracticeTestTable.PRACTICE_TIME_TAKEN + " INTEGER DEFAULT 0,  " +
            PracticeTestTable.PRACTICE_QUESNO + " INTEGER DEFAULT 0,  " +
            PracticeTestTable.PRACTICE_TIME_START + " INTEGER DEFAULT 0,  "+
            PracticeTestTable.PRACTICE_HAS_REPORT + " INTEGER DEFAULT 0);";

    /**
     * ques_id is an INTEGER PRIMARY KEY, so inserting a question whose id already exists fails,
     * and insertQues then turns it into an update.
     */
    static final String CREATE_PRACTICE_TEST_QUES_TABLE= " CREATE TABLE IF NOT EXISTS " +
            PRACTICE_TEST_QUES_TABLE_NAME + " ("+
            PracticeQuesTable.PRACTICE_TEST_ID +" INTEGER NOT NULL,  " +
            PracticeQuesTable.PRACTICE_QUES_ID + " INTEGER PRIMARY KEY,  " +
            PracticeQuesTable.PRACTICE_OPTION_SELECTED + " INTEGER,  " +
            PracticeQuesTable.PRACTICE_TIME_TAKEN + " INTEGER,  " +
            PracticeQuesTable.PRACTICE_ISMARKED + " INTEGER DEFAULT 0);";


    /**
     * Same columns in the same order as the audio table, which the INSERT ... SELECT * copy in
     * onUpgrade relies on.
     */
    static final String CREATE_AIR_TABLE_COPY = " CREATE TABLE " +
            AIR_TABLE_NAME_COPY + " (" +
            AIR_LINK + " TEXT NOT NUll,  " +
            AIR_TITLE + " TEXT NOT NULL,  " +
            AIR_DESCRIPTION + " TEXT PRIMARY KEY,  " +
            AIR_FILEPATH + " TEXT NOT NULL);";

    /**
     * Reassigned at the start of each public method; nothing reads it between calls.
     */
    private SQLiteDatabase db;

    /**
     * Creates every table except the copy table, which exists only while onUpgrade runs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TOPIC_TABLE);
        db.execSQL(CREATE_VIDEO_TABLE);
        db.execSQL(CREATE_RAJYASABHA_TABLE);
        db.execSQL(CREATE_EDITORIAL_TABLE);
        db.execSQL(CREATE_AIR_TABLE);
        db.execSQL(CREATE_PRACTICE_TEST_TABLE);
        db.execSQL(CREATE_PRACTICE_TEST_QUES_TABLE);
    }

    /**
     * Runs for any version jump, whatever oldVersion is. It rebuilds the audio table through a
     * copy and creates the two practice tables if they are absent; the topic, video and editorial
     * tables are left as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // This is a plain CREATE TABLE, so it needs air_table_copy to be absent. The rename below
        // removes that name again, so a later upgrade can repeat this step.
        sqLiteDatabase.execSQL(CREATE_AIR_TABLE_COPY);
        // SELECT * maps columns by position, so both audio tables must list link, title,
        // description and file path in the same order.
        sqLiteDatabase.execSQL("INSERT INTO " + AIR_TABLE_NAME_COPY + " SELECT * FROM " + AIR_TABLE_NAME + " ");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + AIR_TABLE_NAME);
        sqLiteDatabase.execSQL("ALTER TABLE " + AIR_TABLE_NAME_COPY + " RENAME TO " + AIR_TABLE_NAME);
        // These come after the audio rebuild and add the practice tables to databases created
        // before they existed.
        sqLiteDatabase.execSQL(CREATE_PRACTICE_TEST_TABLE);
        sqLiteDatabase.execSQL(CREATE_PRACTICE_TEST_QUES_TABLE);
    }

    /**
     * Upserts a batch of question rows in one transaction. When an insert returns -1, for example
     * because its ques_id is already present, it is retried as an update of the row with that
     * ques_id. Example: inserting question 7 while row 7 exists returns -1, and the new values
     * then overwrite row 7.
     */
    public void insertQues(ArrayList<ContentValues> ques_list){

        db = getWritableDatabase();
        // The transaction commits the whole batch together.
        db.beginTransaction();
        for( int i = 0; i< ques_list.size(); i++){
            ContentValues values = ques_list.get(i);
            if(db.insert(PRACTICE_TEST_QUES_TABLE_NAME, null, values) == -1){
                String selection = PracticeQuesTable.PRACTICE_QUES_ID + " = ? ";
                String selectionArgs[] = {String.valueOf(values.getAsInteger(PracticeQuesTable.PRACTICE_QUES_ID))};
                db.update(PRACTICE_TEST_QUES_TABLE_NAME, values, selection, selectionArgs);
            }
        }
        // Without this call, endTransaction would roll back every insert and update made in the
        // loop.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

    }

    /**
     * Overwrites only the columns present in values, on the row whose ques_id matches the one in
     * values. If no row matches, nothing changes and no row is added.
     */
    public void updateQues(ContentValues values){
        db = getWritableDatabase();
        String selection = PracticeQuesTable.PRACTICE_QUES_ID + " = ? ";
        String selectionArgs[] = {String.valueOf(values.getAsInteger(PracticeQuesTable.PRACTICE_QUES_ID))};
        db.update(PRACTICE_TEST_QUES_TABLE_NAME, values, selection, selectionArgs);
        db.close();

    }

    /**
     * Deletes every question row of the given test, matching on test_id rather than on the
     * question key.
     */
    public void deleteQues(int test_id){
        db = getWritableDatabase();
        String where = PracticeQuesTable.PRACTICE_TEST_ID + " = ? ";
        String selectionArgs[] = {String.valueOf(test_id)};
        db.delete(PRACTICE_TEST_QUES_TABLE_NAME, where, selectionArgs);
        db.close();
    }

    /**
     * The log shows the number of rows removed, so 0 means no test had that id.
     */
    public void deleteTest(int test_id){
        db = getWritableDatabase();
        String where = PracticeTestTable.PRACTICE_TEST_ID + " = ? ";
        String selectionArgs[] = {String.valueOf(test_id)};
        int check = db.delete(PRACTICE_TEST_TABLE_NAME, where, selectionArgs);
        Log.i("testlog", "is Test "+test_id+" deleted? "+check);
        db.close();
    }

    /**
     * Saves a test's progress row. A new test_id is inserted; if the insert fails because that id
     * exists, the same values update the existing row.
     */
    public void insertTest(ContentValues values){

        db = getWritableDatabase();
        // The key is read back as an Integer and turned into a string for the ? argument; for
        // example, 12 becomes "12".
        if(db.insert(PRACTICE_TEST_TABLE_NAME , null, values) == -1){

            String selection = PracticeTestTable.PRACTICE_TEST_ID + " = ? ";
            String selectionArgs[] = {String.valueOf(values.getAsInteger(PracticeTestTable.PRACTICE_TEST_ID))};
            db.update(PRACTICE_TEST_TABLE_NAME, values, selection, selectionArgs);
        }

        db.close();
    }

    /**
     * Plain insert with no update fallback, so a test_id that is already present leaves the stored
     * row unchanged.
     */
    public void insertPracticeTest(ContentValues values){

        db = getWritableDatabase();
        db.insert(PRACTICE_TEST_TABLE_NAME, null, values);
        db.close();
    }

    /**
     * Returns the new row id, or -1 when the insert fails, for example on a duplicate _id or a
     * missing name or course name.
     */
    public long insertTopic(ContentValues values){
        db = getWritableDatabase();
        long id = db.insert(TOPICS_TABLE_NAME, null, values);
        db.close();
        return id;
    }

    public long insertVideo(ContentValues values){

        db = getWritableDatabase();
        long id = db.insert(VIDEO_TABLE_NAME, null, values);
        db.close();
        return id;
    }

    public long insertRajyaSabhaVideo(ContentValues values){
        db = getWritableDatabase();
        long id = db.insert(RAJYASABHA_TABLE_NAME, null, values);
        db.close();
        return id;
    }

    /**
     * The insert result is dropped, so a duplicate description has no effect on the stored row.
     */
    public void insertAIRItem(ContentValues values){

        db = getWritableDatabase();
        db.insert(AIR_TABLE_NAME,null, values);
        db.close();
    }

    // UPDATE RECORDS
    public void updateAIRItem(ContentValues values, String id){
        db = getWritableDatabase();
        // Matches on description, the table's primary key, so at most one row is updated.
        String wherePhrase = AIR_DESCRIPTION + " = ? ";
        String whereArgs[] = {id};
        db.update(AIR_TABLE_NAME,values,wherePhrase,whereArgs);
        db.close();
    }

    // Delete RECORDS
    public void deleteAIRITEM(String id){
        db = getWritableDatabase();
        String whereClause = AIR_DESCRIPTION + " = ? ";
        String whereArgs[] = {id};
        db.delete(AIR_TABLE_NAME,whereClause,whereArgs);
        db.close();
    }

    // Remove all
    public void removeAllAIRItems(ArrayList<String> ids){
        db = getWritableDatabase();
        // Builds one ? per id, so three ids give "?,?,?". The ids are bound as arguments rather
        // than pasted into the SQL.
        String placeholders = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        // This bulk removal matches the link column, whereas deleteAIRITEM matches on description.
        String query = String.format("DELETE FROM %s WHERE %s IN (%s);", AIR_TABLE_NAME,AIR_LINK, placeholders);
        db.execSQL(query, ids.toArray());
        db.close();
    }

    /**
     * Returns the new row id, or -1 when the insert fails, such as on a link that is already
     * stored.
     */
    public long insertNewsArticle(ContentValues values){
        db = getWritableDatabase();
        long id = db.insert(EDITORIAL_TABLE_NAME,null, values);
        db.close();
        return id;
    }

    /**
     * Deletes the article whose link, the table's key, equals id.
     */
    public void deleteNewsArticle(String id){
        db = getWritableDatabase();
        String whereClause = EDITORIAL_LINK + " = ? ";
        String[] wargs = {id};
        db.delete(EDITORIAL_TABLE_NAME, whereClause,wargs);
        db.close();
    }

    /**
     * Uses the same placeholder scheme as removeAllAIRItems and matches on link.
     */
    public void removeAllNewsArticle(ArrayList<String> ids){
        db = getWritableDatabase();
        String placeholders = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        String query = String.format("DELETE FROM %s WHERE %s IN (%s);", EDITORIAL_TABLE_NAME,EDITORIAL_LINK, placeholders);
        db.execSQL(query, ids.toArray());
        db.close();
    }

    public void deleteTopic(int id){
        db = getWritableDatabase();
        String whereClause = TOPIC_ID + " = ?";
        String[] wherArgs = {String.valueOf(id)};
        db.delete(TOPICS_TABLE_NAME, whereClause,wherArgs);
        db.close();
    }

    /**
     * The Integer ids are bound as numbers to the placeholders, matching the integer _id column.
     */
    public void removeAllSelectedTopics(ArrayList<Integer> ids){
        db = getWritableDatabase();
        String placeholders = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        String query = String.format("DELETE FROM %s WHERE %s IN (%s);", TOPICS_TABLE_NAME,TOPIC_ID, placeholders);
        db.execSQL(query, ids.toArray());
        db.close();
    }

    /**
     * Removes one video by id from whichever of the two video tables holds it.
     */
    public void removeVideoItem(String id){
        db = getWritableDatabase();
        String whereClause = VIDEO_ID + " = ?";
        String[] wargs = {id};
        // the id may belong to either video table
        if (0==db.delete(VIDEO_TABLE_NAME, whereClause, wargs)){
            // Runs only when the first delete removed no row; the same id is then matched against
            // rajya_id.
            db.delete(RAJYASABHA_TABLE_NAME, RVIDEO_ID+" = ?",wargs);
        }

        db.close();
    }

    /**
     * Removes the listed ids from both video tables. Each id is tried in both tables, and ids
     * found in neither are ignored.
     */
    public void removeAllSelectedItems(ArrayList<String> ids){
        db = getWritableDatabase();
        String placeholders = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        String query = String.format("DELETE FROM %s WHERE %s IN (%s);", VIDEO_TABLE_NAME,VIDEO_ID, placeholders);
        db.execSQL(query, ids.toArray());
        // The placeholder string is reused because both statements bind the same ids, in the same
        // count.
        query = String.format("DELETE FROM %s WHERE %s IN (%s);", RAJYASABHA_TABLE_NAME,RVIDEO_ID, placeholders);
        db.execSQL(query, ids.toArray());
        db.close();
    }
}
