/*
 * Keeps one shared writable SQLite database opened through DbHelper and turns query results into
 * model objects. searchFor assembles SQL text from its arguments. It then builds one BaseObject
 * subclass per row by class name and lets that object read the row itself.
 */
package com.lanrivex.a3d.engine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrivex.a3d.objects.BaseObject;

import java.util.ArrayList;

public class CoreData {

	
	private static CoreData _instance = null;
	private Context _context = null;
	private SQLiteDatabase _db = null;
	
	
	private CoreData(Context context) {
		
		_context = context;
		
		if (_context != null) {
			DbHelper dbHelper = new DbHelper(_context);
			_db = dbHelper.getWritableDatabase();
		}
	}
	
	
	public static CoreData shared(Context context) {
		
		// Only the first call's context is used; once the instance exists, later contexts are
		// ignored.
		if (_instance == null)
			_instance = new CoreData(context);
		return _instance;
	}
	
	
	public SQLiteDatabase getDb() {
		
		return _db;
	}
	
	
	// search with request built on the fly
	public ArrayList<BaseObject> searchFor(String entityName, String table, String predicate, String filterSort) {
		ArrayList<BaseObject> result = new ArrayList<BaseObject>();
		
		Cursor c = null;
		try {
			// For example ("Media", "medias", "cirId = 3", "layer") gives SELECT * FROM medias
			// WHERE cirId = 3 ORDER BY layer; the predicate and sort text are inserted as they
			// are.
			String request = "SELECT * FROM " + table;
			
			// predicate and sort filter
			if (predicate != null)
				request += " WHERE " + predicate; 
			if (filterSort != null)
				request += " ORDER BY " + filterSort;
			
			if (_db != null && _db.isOpen() && request != null) {
				
				c = _db.rawQuery(request, null);
				while (c.moveToNext()) {
					
					// instanciate class by name (reflection technic)
					BaseObject entity = (BaseObject) Class.forName("com.lanrivex.a3d.objects." + entityName).newInstance();
					entity.parseRow(c);
					result.add(entity);
				}
			}
			else
				Log.write("ERROR : CoreData.searchFor, db not available (" + _db.getPath() + ") not opened");
			c.close();
		}
	    catch (Exception e) {
			if (c != null) c.close();
			Log.write("WARNING : CoreData.searchFor, " + e.getLocalizedMessage());
		}
		// After an error, the rows parsed before it are still returned, and an empty list when
		// none were; the result is never null.
		return result;
	}
}
