package com.lanrivex.avignon3d.engine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrivex.avignon3d.objects.BaseObject;

import java.util.ArrayList;

/**
 * Process-wide singleton over the app's SQLite database. Rows are mapped to BaseObject subclasses
 * by reflection.
 */
public class CoreData
{
	/*
	 * Singleton definition
	 */
	private static CoreData _instance = null;

	/*
	 * Members
	 */
	private Context _context = null;
	private SQLiteDatabase _db = null;

	/*
	 * Static methods
	 */
	public static CoreData shared(Context context)
	{
		// The first caller's context is kept for the whole process, and later contexts are
		// ignored. There is no locking, so first use must come from one thread.
		if (_instance == null) _instance = new CoreData(context);
		return _instance;
	}

	/*
	 * Constructor
	 */
	@SuppressWarnings("deprecation")
	private CoreData(Context context)
	{
		_context = context;

		// Open DB with SQLiteOpenHelper
		if (_context != null)
		{
			// Instantiate dbHelper
			DbHelper wrapper = new DbHelper(context);
			// Create or open Sqlite database
			_db = wrapper.getWritableDatabase();
		}
	}

	/*
	 * Custom methods
	 */
	public SQLiteDatabase getDb()
	{
		return _db;
	}

	public ArrayList<BaseObject> searchFor(String entityName, String tableName, String predicates, String sortDescriptors)
	{
		ArrayList<BaseObject> entitiesList = new ArrayList<BaseObject>();

		Cursor reqResult = null;
		try
		{
			String req = "SELECT * FROM " + tableName;
			// Predicates and sort text are pasted into the SQL as they are. Callers must pass
			// valid SQL and quote any text values themselves.
			if (predicates != null) req += " WHERE " + predicates;
			if (sortDescriptors != null) req += " ORDER BY " + sortDescriptors;

			// Open DB
			if (_db != null && _db.isOpen() && req != null)
			{
				// Execute request
				reqResult = _db.rawQuery(req, null);

				// Parse result (use reflection for dynamic instantiation of class)
				while (reqResult.moveToNext())
				{
					// entityName must be a simple class name in com.lanrivex.avignon3d.objects with a
					// public no-argument constructor. Each row gets a new instance.
					BaseObject entity = (BaseObject) Class.forName("com.lanrivex.avignon3d.objects." + entityName).newInstance();
					entity.parseRow(reqResult);
					entitiesList.add(entity);
				}
			}
			else
			{
				Log.write("ERROR : CoreData.searchFor, db not available (" + _db.getPath() + ") not opened");
			}
			reqResult.close();
		}
		catch (Exception e)
		{
			if (reqResult != null) reqResult.close();
			Log.write("WARNING : CoreData.searchFor, " + e.getLocalizedMessage());
		}

		// Never null. The list is empty when the query fails, and the error is only logged.
		return entitiesList;
	}
}
