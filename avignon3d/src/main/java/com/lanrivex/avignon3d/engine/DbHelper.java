/*
 * SQLiteOpenHelper for the local "a3d.db" database at version 1. The first time the database is
 * created, onCreate builds eleven tables and an index on circuits.uid. CoreData.searchFor later
 * reads these tables by name. onOpen and onUpgrade do nothing, so a schema change between versions
 * gets no migration here.
 */
package com.lanrivex.avignon3d.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper
{
	/*
	 * Constants
	 */
	public static final String DATABASE_NAME = "a3d.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases instead of
	 * onCreate. onUpgrade is empty, so the existing tables would stay unchanged.
	 */
	public static final int DATABASE_VERSION = 1;

	/*
	 * Constructor
	 */
	public DbHelper(Context context)
	{
		// A null cursor factory selects SQLite's default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/*
	 * Override methods
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The first failing statement skips all the ones after it. The error is only logged, not
		// rethrown, so the helper still treats the database as created and will not run onCreate
		// again.
		try
		{
			// Create all tables
			db.execSQL("CREATE TABLE IF NOT EXISTS circuits(uid INTEGER PRIMARY KEY, name TEXT, version INTEGER, filename TEXT, lang TEXT, langCode TEXT, preview TEXT, isDownloaded INTEGER);");
			db.execSQL("CREATE INDEX IF NOT EXISTS circuits_pk ON circuits(uid);");
			// Child tables repeat every ancestor id (cirId, mapId, poiId, medId and so on). A
			// lookup such as the subelement query in WebviewActivity can therefore filter one
			// table by columns alone, without joins.
			db.execSQL("CREATE TABLE IF NOT EXISTS diapos(uid INTEGER, name TEXT, filename TEXT, subEleId INTEGER, medId INTEGER, mapId INTEGER, poiId INTEGER, cirId INTEGER);");
			// latitude and longitude are declared STRING, which SQLite gives NUMERIC affinity, so
			// numeric-looking text is stored as a number.
			db.execSQL("CREATE TABLE IF NOT EXISTS pois(uid INTEGER, name TEXT, code TEXT, desc TEXT, preview TEXT, type TEXT, marker TEXT, x INTEGER, y INTEGER, mapId INTEGER, cirId INTEGER, latitude STRING, longitude STRING);");
			db.execSQL("CREATE TABLE IF NOT EXISTS maps(uid INTEGER, title TEXT, filename TEXT, preview TEXT, ref1BmpX INTEGER, ref1BmpY INTEGER, ref2BmpX INTEGER, ref2BmpY INTEGER, ref1GpsX TEXT, ref1GpsY TEXT, ref2GpsX TEXT, ref2GpsY TEXT, cirId INTEGER);");
			db.execSQL("CREATE TABLE IF NOT EXISTS subelements(uid INTEGER, name TEXT, filename TEXT, type TEXT, eveId INTEGER, medId INTEGER, poiId INTEGER, mapId INTEGER, cirId INTEGER);");
			db.execSQL("CREATE TABLE IF NOT EXISTS cubefaces(uid INTEGER, filename TEXT, subEleId INTEGER, medId INTEGER, poiId INTEGER, mapId INTEGER, cirId INTEGER);");
			db.execSQL("CREATE TABLE IF NOT EXISTS medias(uid INTEGER, name TEXT, type TEXT, face TEXT, x INTEGER, y INTEGER, layer INTEGER, poiId INTEGER, mapId INTEGER, cirId INTEGER);");
			db.execSQL("CREATE TABLE IF NOT EXISTS markers(uid INTEGER, filename TEXT, text TEXT, poiId INTEGER, mapId INTEGER, cirId INTEGER);");
			db.execSQL("CREATE TABLE IF NOT EXISTS games(uid INTEGER, type TEXT, name TEXT, rule TEXT, medId INTEGER, poiId INTEGER, mapId INTEGER, cirId INTEGER);");
			db.execSQL("CREATE TABLE IF NOT EXISTS pairs(uid INTEGER, filename TEXT, gamId INTEGER, medId INTEGER, poiId INTEGER, mapId INTEGER, cirId INTEGER);");
			// settings has no uid column; its rows are identified only by their game, media,
			// point, map and circuit ids.
			db.execSQL("CREATE TABLE IF NOT EXISTS settings(targetX INTEGER, targetY INTEGER, radius INTEGER, min INTEGER, max INTEGER, tolerance INTEGER, lifes INTEGER, answer INTEGER, face TEXT, gamId INTEGER, medId INTEGER, poiId INTEGER, mapId INTEGER, cirId INTEGER);");
		}
		catch (SQLiteException e)
		{
			// Creation failed
			Log.write("ERROR : DbHelper.onCreate, " + e.toString());
		}
	}

	/**
	 * Runs each time the database is opened; no extra configuration is applied.
	 */
	@Override
	public void onOpen(SQLiteDatabase db)
	{

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}
}
