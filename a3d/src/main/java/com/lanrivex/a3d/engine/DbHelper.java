/*
 * Creates the app's SQLite schema in the file named by DATABASE_NAME. SQLiteOpenHelper calls
 * onCreate when that file is first created. The tables it makes link records through id columns
 * such as cirId, mapId, poiId, medId, gamId and subEleId rather than declared foreign keys.
 */
package com.lanrivex.a3d.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "a3d.db";

    
    public DbHelper(Context context) {
    	
        // Passing null for the cursor factory makes the database use default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    
    public void onCreate(SQLiteDatabase db) {
    	
    	// All statements share one try block, so an SQLiteException in one of them is logged and
    	// the tables after it are not created.
    	try {
    		
    		// circuit
    		db.execSQL("CREATE TABLE IF NOT EXISTS circuits(uid INTEGER PRIMARY KEY, name TEXT, version INTEGER, filename TEXT, lang TEXT, langCode TEXT, preview TEXT, isDownloaded INTEGER);");
    		// Only circuits declares a primary key; every other table allows duplicate uid values.
    		// settings has no uid at all and is tied to its game, media, poi, map and circuit by
    		// id columns.
    		db.execSQL("CREATE INDEX IF NOT EXISTS circuits_pk ON circuits(uid);");
    	
    		// diapo
    		db.execSQL("CREATE TABLE IF NOT EXISTS diapos(uid INTEGER, name TEXT, filename TEXT, subEleId INTEGER, medId INTEGER, mapId INTEGER, poiId INTEGER, cirId INTEGER);");
        
        	// poi
        	db.execSQL("CREATE TABLE IF NOT EXISTS pois(uid INTEGER, name TEXT, code TEXT, desc TEXT, preview TEXT, type TEXT, marker TEXT, x INTEGER, y INTEGER, mapId INTEGER, cirId INTEGER);");
        	
        	// map
        	db.execSQL("CREATE TABLE IF NOT EXISTS maps(uid INTEGER, title TEXT, filename TEXT, preview TEXT, ref1BmpX INTEGER, ref1BmpY INTEGER, ref2BmpX INTEGER, ref2BmpY INTEGER, ref1GpsX TEXT, ref1GpsY TEXT, ref2GpsX TEXT, ref2GpsY TEXT, cirId INTEGER);");
        	
        	// subelement
        	db.execSQL("CREATE TABLE IF NOT EXISTS subelements(uid INTEGER, name TEXT, filename TEXT, type TEXT, eveId INTEGER, medId INTEGER, poiId INTEGER, mapId INTEGER, cirId INTEGER);");
        	
        	// cubeface
        	db.execSQL("CREATE TABLE IF NOT EXISTS cubefaces(uid INTEGER, filename TEXT, subEleId INTEGER, medId INTEGER, poiId INTEGER, mapId INTEGER, cirId INTEGER);");
        	
        	// media
        	db.execSQL("CREATE TABLE IF NOT EXISTS medias(uid INTEGER, name TEXT, type TEXT, face TEXT, x INTEGER, y INTEGER, layer INTEGER, poiId INTEGER, mapId INTEGER, cirId INTEGER);");
        	
        	// marker
        	db.execSQL("CREATE TABLE IF NOT EXISTS markers(uid INTEGER, filename TEXT, text TEXT, poiId INTEGER, mapId INTEGER, cirId INTEGER);");
        	
    		// game
        	db.execSQL("CREATE TABLE IF NOT EXISTS games(uid INTEGER, type TEXT, name TEXT, rule TEXT, medId INTEGER, poiId INTEGER, mapId INTEGER, cirId INTEGER);");
        	
    		// pair
    		db.execSQL("CREATE TABLE IF NOT EXISTS pairs(uid INTEGER, filename TEXT, gamId INTEGER, medId INTEGER, poiId INTEGER, mapId INTEGER, cirId INTEGER);");
    		
        	// settings
    		db.execSQL("CREATE TABLE IF NOT EXISTS settings(targetX INTEGER, targetY INTEGER, radius INTEGER, min INTEGER, max INTEGER, tolerance INTEGER, lifes INTEGER, answer INTEGER, face TEXT, gamId INTEGER, medId INTEGER, poiId INTEGER, mapId INTEGER, cirId INTEGER);");
    	}
    	catch(SQLiteException e) {
    		
    		Log.write("ERROR : DbHelper.onCreate, " + e.toString());
    	}
    }

    
    /**
     * SQLiteOpenHelper calls this when DATABASE_VERSION is higher than the version stored in an
     * existing file; as written it leaves the existing tables untouched.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
        // here handle db upgrade
    }

    
    // called when the database has been opened
    public void onOpen(SQLiteDatabase db) {
    }
}
