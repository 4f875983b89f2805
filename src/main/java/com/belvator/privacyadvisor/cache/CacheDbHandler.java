/*
 * Keeps four package-name lists in one SQLite database, handed out as a single shared helper. Each
 * list has a write method that deletes every row and then inserts the given list, and a read
 * method that returns the non-null names; three of those read methods also drop empty names. Every
 * read and write opens the database through getWritableDatabase and closes it before returning.
 * The helper's context comes from getCurrentCacheFilePathContext, which picks from whichever
 * activity or service currently exposes one. Changing the schema means raising DATABASE_VERSION,
 * and onUpgrade then drops and recreates every table, discarding all cached rows.
 */
package com.belvator.privacyadvisor.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvator.privacyadvisor.activities.AppDetailsTemplateActivity;
import com.belvator.privacyadvisor.activities.MainActivity;
import com.belvator.privacyadvisor.activities.RiskTypeTemplateActivity;
import com.belvator.privacyadvisor.activities.SplashActivity;
import com.belvator.privacyadvisor.activities.TvSplashActivity;
import com.belvator.privacyadvisor.communityparser.service.PlaystoreParserService;
import com.belvator.privacyadvisor.model.TrustedAppModel;

import java.sql.SQLException;
import java.util.ArrayList;

public class CacheDbHandler extends SQLiteOpenHelper {

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still build only
     * one helper.
     */
    private static CacheDbHandler sInstance;
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    /**
     * On-device database file name; changing it starts a fresh, empty database.
     */
    private static final String DATABASE_NAME = "privacyCache";

    // Table names
    private static final String TABLE_TRUSTED_APPS_LIST = "trustedapps";
    /**
     * Each table holds one list; only the trusted-apps table has a second column.
     */
    private static final String TABLE_VERIFIED_APPS_LIST = "verifiedapps";
    private static final String TABLE_GOOGLE_TRUSTED_APPS_LIST = "googletrustedapps";
    private static final String TABLE_COMMUNITY_TO_CHECK_LIST = "communitycheck";


    // Table column names
    private static final String KEY_ID = "id";
    /**
     * Created as the first column in every table, which is why the read methods can use column
     * index 0.
     */
    private static final String KEY_NAME = "packagename";
    /**
     * Stores the flag as 0 or 1, with 0 as the default.
     */
    private static final String KEY_APP_TRUSTED = "googletrusted";

    /**
     * Set in onCreate and reset; the read and write methods use their own local database handle
     * instead.
     */
    SQLiteDatabase globalDb;
    
    /**
     * Constructor should be private to prevent direct instantiation.
     * make call to static method "getInstance()" instead.
     */
    public static synchronized CacheDbHandler getInstance() {

        // Use the application context, which will ensure that you 
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            // The first call fixes the context for the life of the process; at least one source
            // must expose a context at that moment, otherwise getApplicationContext is called on
            // null.
            sInstance = new CacheDbHandler(CacheDbHandler.getCurrentCacheFilePathContext().getApplicationContext());
          
        }
        return sInstance;
    }
    
    private CacheDbHandler(Context context) {
        // SQLiteOpenHelper compares this version with the stored one to decide whether onCreate or
        // onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {


        // No table has a key or unique constraint, so CONFLICT_REPLACE in the writes never finds a
        // conflict, and duplicate names in an input list become duplicate rows.
        String CREATE_TRUSTED_APPS_LIST_TABLE = "CREATE TABLE " + TABLE_TRUSTED_APPS_LIST + "("
                + KEY_NAME + " TEXT,"
                + KEY_APP_TRUSTED + " INTEGER DEFAULT 0"
                + ")";
        db.execSQL(CREATE_TRUSTED_APPS_LIST_TABLE);


        String CREATE_COMMUNITY_TO_CHECK_LIST_TABLE = "CREATE TABLE " + TABLE_COMMUNITY_TO_CHECK_LIST + "("
                + KEY_NAME + " TEXT"
                + ")";
        db.execSQL(CREATE_COMMUNITY_TO_CHECK_LIST_TABLE);

        String CREATE_VERIFIED_APPS_LIST_TABLE = "CREATE TABLE " + TABLE_VERIFIED_APPS_LIST + "("
                + KEY_NAME + " TEXT"
                + ")";
        db.execSQL(CREATE_VERIFIED_APPS_LIST_TABLE);

        String CREATE_GOOGLE_TRUSTED_APPS_LIST_TABLE = "CREATE TABLE " + TABLE_GOOGLE_TRUSTED_APPS_LIST + "("
                + KEY_NAME + " TEXT"
                + ")";
        db.execSQL(CREATE_GOOGLE_TRUSTED_APPS_LIST_TABLE);
        this.globalDb = db;
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRUSTED_APPS_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMUNITY_TO_CHECK_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VERIFIED_APPS_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GOOGLE_TRUSTED_APPS_LIST);

        // Create tables again
        onCreate(db);
    }

    /**
     * Clears the rows but keeps the tables, and leaves this handle open, unlike the read and write
     * methods.
     */
    public void reset() throws SQLException {
        this.globalDb = getWritableDatabase();
        String clearTrsutedAppsDBQuery = "DELETE  FROM " + TABLE_TRUSTED_APPS_LIST;
        globalDb.execSQL(clearTrsutedAppsDBQuery);
        String clearCommunityToCheckDBQuery = "DELETE  FROM " + TABLE_COMMUNITY_TO_CHECK_LIST;
        globalDb.execSQL(clearCommunityToCheckDBQuery);
        String clearVerifiedAppsDBQuery = "DELETE  FROM " + TABLE_VERIFIED_APPS_LIST;
        globalDb.execSQL(clearVerifiedAppsDBQuery);
        String clearGoogleTrustedAppsDBQuery = "DELETE  FROM " + TABLE_GOOGLE_TRUSTED_APPS_LIST;
        globalDb.execSQL(clearGoogleTrustedAppsDBQuery);
    }

    public ArrayList<TrustedAppModel> readTrustedAppsListCache(){
        ArrayList<TrustedAppModel> trustedAppsList = new ArrayList<TrustedAppModel>();

        // SELECT  * FROM table
        String selectQuery = "SELECT * FROM "+ TABLE_TRUSTED_APPS_LIST+" WHERE " + KEY_NAME + " IS NOT NULL";

        // Opens a writable handle even though it only reads.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TrustedAppModel appModel = new TrustedAppModel();
                // Column 0 is packagename because it is declared first in the trusted-apps table.
                if(!cursor.isNull(0)) {       
                    appModel.setTrustedPackageName(cursor.getString(0));
                    
                    // A stored 1 becomes true; 0, or any other number, becomes false.
                    Boolean flag = (cursor.getInt(cursor.getColumnIndex(KEY_APP_TRUSTED)) == 1);

                    appModel.setGoogleChecked(flag);
                   
                    // Adding trusted app to list
                    trustedAppsList.add(appModel);
                }
            } while (cursor.moveToNext());
        }

        
        cursor.close();
        // closing connection
        db.close();
        return trustedAppsList;
    }

    /**
     * Replaces the whole table: delete first, then insert one row per model; an empty list leaves
     * the table empty.
     */
    public void writeTrustedAppsListCache(ArrayList<TrustedAppModel> trustedAppsList){
        SQLiteDatabase db = this.getWritableDatabase();
        String clearTrsutedAppsDBQuery = "DELETE  FROM " + TABLE_TRUSTED_APPS_LIST;
        db.execSQL(clearTrsutedAppsDBQuery);
        for (int i = 0; i < trustedAppsList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, trustedAppsList.get(i).getTrustedPackageName());
            int value=0;
            // Maps the boolean onto the 0/1 encoding that readTrustedAppsListCache expects.
            if(trustedAppsList.get(i).isGoogleChecked()){
                value=1;
            }
            values.put(KEY_APP_TRUSTED, value);
            // Inserting Row
            db.insertWithOnConflict(TABLE_TRUSTED_APPS_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        
        db.close(); // Closing database connection
    }

    public ArrayList<String> readCommunityToCheckAppsListCache(){
        ArrayList<String> trustedAppsList = new ArrayList<String>();
        // Always returns an empty list
        return trustedAppsList;
    }

    /**
     * The query filters out null and empty names; these are the rows that the queue-writing method
     * below puts back after each step.
     */
    public ArrayList<String> readCommunityToCheckAppsListCacheFromService(){
        ArrayList<String> trustedAppsList = new ArrayList<String>();

        // SELECT  * FROM table;
        String selectQuery = "SELECT  * FROM " + TABLE_COMMUNITY_TO_CHECK_LIST+" WHERE "+KEY_NAME+" IS NOT NULL AND "+KEY_NAME+" != ''";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                if(!cursor.isNull(0)) {
                    // Adding trusted app to list
                    trustedAppsList.add(cursor.getString(0));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        // closing connection
        db.close();
        return trustedAppsList;
    }
    
    /**
     * Called after each step of the package walk with the remaining queue, so the table always
     * mirrors what is still to be checked.
     */
    public void writeCommunityToCheckAppsListCache(ArrayList<String> trustedAppsList){
        SQLiteDatabase db = this.getWritableDatabase();
        String clearTrsutedAppsDBQuery = "DELETE  FROM " + TABLE_COMMUNITY_TO_CHECK_LIST;
        db.execSQL(clearTrsutedAppsDBQuery);
        for (int i = 0; i < trustedAppsList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, trustedAppsList.get(i));
            // Inserting Row
            db.insertWithOnConflict(TABLE_COMMUNITY_TO_CHECK_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        db.close(); // Closing database connection
    }
    
    /**
     * Drives the skip check used by the package walk: any name returned here is never fetched.
     */
    public ArrayList<String> readVerifiedAppsListCache(){
        ArrayList<String> checkedAppsList = new ArrayList<String>();

        // SELECT  * FROM table;
        String selectQuery = "SELECT  * FROM " + TABLE_VERIFIED_APPS_LIST+" WHERE "+KEY_NAME+" IS NOT NULL AND "+KEY_NAME+" != ''";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                if(!cursor.isNull(0)) {
                    checkedAppsList.add(cursor.getString(0));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        // closing connection
        db.close();
        return checkedAppsList;
    }
    
    /**
     * Replaces the verified list entirely; callers must pass the full list, not just additions.
     */
    public void writeVerifiedAppsListCache(ArrayList<String> checkedAppsList){
        SQLiteDatabase db = this.getWritableDatabase();
        String clearTrsutedAppsDBQuery = "DELETE  FROM " + TABLE_VERIFIED_APPS_LIST;
        db.execSQL(clearTrsutedAppsDBQuery);
        for (int i = 0; i < checkedAppsList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, checkedAppsList.get(i));
            // Inserting Row
            db.insertWithOnConflict(TABLE_VERIFIED_APPS_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // 2nd argument is String containing nullColumnHack
        }

        db.close(); // Closing database connection
    }

    /**
     * Returns an empty list, never null, when the table has no usable rows.
     */
    public ArrayList<String> readGoogleTrustedAppsListCache(){
        ArrayList<String> checkedAppsList = new ArrayList<String>();

        // SELECT  * FROM table;
        String selectQuery = "SELECT  * FROM " + TABLE_GOOGLE_TRUSTED_APPS_LIST+" WHERE "+KEY_NAME+" IS NOT NULL AND "+KEY_NAME+" != ''";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                if(!cursor.isNull(0)) {
                    checkedAppsList.add(cursor.getString(0));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        // closing connection
        db.close();
        return checkedAppsList;
    }

    /**
     * Replaces the whole table, which is why callers read the list, append to it and write it
     * back.
     */
    public void writeGoogleTrustedListCache(ArrayList<String> checkedAppsList){
        SQLiteDatabase db = this.getWritableDatabase();
        String clearTrsutedAppsDBQuery = "DELETE  FROM " + TABLE_GOOGLE_TRUSTED_APPS_LIST;
        db.execSQL(clearTrsutedAppsDBQuery);
        for (int i = 0; i < checkedAppsList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, checkedAppsList.get(i));
            // Inserting Row
            db.insertWithOnConflict(TABLE_GOOGLE_TRUSTED_APPS_LIST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // 2nd argument is String containing nullColumnHack
        }

        db.close(); // Closing database connection
    }

    /**
     * Later checks override earlier ones, so precedence runs from the parser service down to
     * MainActivity, RiskTypeTemplateActivity, AppDetailsTemplateActivity, TvSplashActivity and
     * SplashActivity; the method returns null when none of them exposes a context.
     */
    public static Context getCurrentCacheFilePathContext() {
        Context ctx = null;
        if (SplashActivity.getGlobalActivity() != null) {
            ctx = SplashActivity.getGlobalActivity();

        }
        if (TvSplashActivity.getGlobalActivity() != null) {
            ctx = TvSplashActivity.getGlobalActivity();

        }
        if (AppDetailsTemplateActivity.getGlobalActivity() != null) {
            ctx = AppDetailsTemplateActivity.getGlobalActivity();

        }
        if (RiskTypeTemplateActivity.getGlobalActivity() != null) {
            ctx = RiskTypeTemplateActivity.getGlobalActivity();

        }
        if (MainActivity.getGlobalInstance() != null) {
            ctx = MainActivity.getGlobalInstance();

        }
        if(PlaystoreParserService.getServiceContext()!=null){
            ctx=PlaystoreParserService.getServiceContext();
        }
        return ctx;
    }
}
