/*
 * Reflection-based base for stored entities: each field of the runtime class whose name starts
 * with an underscore is copied to and from a Parcel and a database row, the column name being the
 * field name minus its underscore. Only int and String fields are handled; fields of any other
 * type are skipped. Subclasses declare these fields plus a static TABLENAME, and getDeclaredFields
 * sees only the runtime class's own fields, not inherited ones. Errors raised inside the
 * reflective loops are logged rather than thrown.
 */
package com.lanrivex.avignon3d.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.avignon3d.engine.CoreData;
import com.lanrivex.avignon3d.engine.Log;

import java.lang.reflect.Field;

public class BaseObject implements Parcelable{
	public BaseObject(){

	}

	/**
	 * Reads values in getDeclaredFields order, which must match the order writeToParcel wrote them
	 * in; a null source leaves every field at its default. Subclass fields must not have
	 * initializers, since those run after this constructor and would overwrite the values read
	 * here.
	 */
	public BaseObject(Parcel source){
		if(source != null){
			try{
				Field[] fields = getClass().getDeclaredFields();
				for(Field f : fields){
					if(f.getName().startsWith("_")){
						if(f.getType() == int.class)
							f.setInt(this, source.readInt());
						else if(f.getType() == String.class)
							f.set(this, source.readString());
					}
				}
			} catch(Exception e) {
				Log.write("WARNING : " + getClass().getName() + ".writeToParcel, " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * With creation true a row is inserted, uid included; with creation false uid is left out of
	 * the values and the row with that uid is updated, unless _uid is -1, which inserts instead.
	 * Example: a Circuit with _uid 7 and creation false updates circuits where uid is 7 with its
	 * seven other columns. An int field never set holds 0, so it takes the update path.
	 */
	public void reflectToDb(boolean creation){
		SQLiteDatabase db = CoreData.shared(null).getDb();
		if(db != null){
			try{
				ContentValues cv = new ContentValues();
				Field[] fields = getClass().getDeclaredFields();
				String tablename = null;
				int uid = -1;
				for(Field f : fields){
					if(f.getName().startsWith("_")){
						// True for every underscore field except _uid, and for _uid only when
						// creating.
						if((creation && f.getName().equals("_uid")) || !f.getName().equals("_uid")){
							if(f.getType() == int.class)
								cv.put(f.getName().substring(1), f.getInt(this));
							else if(f.getType() == String.class)
								cv.put(f.getName().substring(1), (String)f.get(this));
						}
						else if(f.getName().equals("_uid")) uid = f.getInt(this);
					}
					else if(f.getName().equals("TABLENAME")) tablename = (String)f.get(this);
				}
				// With no TABLENAME field on the runtime class nothing is written.
				if(tablename != null){
					if(creation || uid == -1) db.insert(tablename, "", cv);
					else db.update(tablename, cv, "uid=\"" + String.valueOf(uid) + "\"", null);
				}
			} catch(Exception e) {
				Log.write("WARNING : " + getClass().getName() + ".reflectToDb, " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Fills fields from the cursor's current row, so the caller must already have moved it onto a
	 * row; a column missing from the cursor leaves the matching field unchanged.
	 */
	public void parseRow(Cursor row){
		if(row != null){
			try{
				Field[] fields = getClass().getDeclaredFields();
				for(Field f : fields){
					if(f.getName().startsWith("_")){
						int index = row.getColumnIndex(f.getName().substring(1));
						if(index != -1){
							if(f.getType() == int.class)
								f.setInt(this, row.getInt(index));
							else if(f.getType() == String.class)
								f.set(this, row.getString(index));
						}
					}
				}
			} catch(Exception e) {
				Log.write("WARNING : " + getClass().getName() + ".parseRow, " + e.getLocalizedMessage());
			}
		}
	}

	@Override
	public int describeContents(){
		return 0;
	}

	/**
	 * Writes in the same field order the Parcel constructor reads; a null String is written as
	 * null and reads back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags){
		if(dest != null){
			try{
				Field[] fields = getClass().getDeclaredFields();
				for(Field f : fields){
					if(f.getName().startsWith("_")){
						if(f.getType() == int.class)
							dest.writeInt(f.getInt(this));
						else if(f.getType() == String.class)
							dest.writeString((String)f.get(this));
					}
				}
			} catch(Exception e) {
				Log.write("WARNING : " + getClass().getName() + ".writeToParcel, " + e.getLocalizedMessage());
			}
		}
	}
}
