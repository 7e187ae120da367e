/*
 * Row object for the diapos table, holding a uid, a name, a file name and five int id columns.
 * BaseObject's reflection copies the underscore fields to and from Parcels and rows; loadById
 * fetches one row by uid.
 */
package com.lanrivex.avignon3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.avignon3d.engine.CoreData;

public class Diapo extends BaseObject{
	public static final String TABLENAME = "diapos";

	/**
	 * The Parcel round trip relies on BaseObject writing and reading the fields in the same order.
	 */
	public static final Parcelable.Creator<Diapo> CREATOR = new Parcelable.Creator<Diapo>(){
		public Diapo createFromParcel(Parcel source){
			return new Diapo(source);
		}

		public Diapo[] newArray(int size){
			return new Diapo[size];
		}

	};

	/**
	 * Any new underscore field joins every insert and update, so the diapos table needs a matching
	 * column for those writes to succeed.
	 */
	protected int _uid;
	protected String _name;
	protected String _filename;
	protected int _subEleId;
	protected int _medId;
	protected int _mapId;
	protected int _poiId;
	protected int _cirId;

	public Diapo(){
	}

	public Diapo(Parcel source){
		super(source);
	}

	public int getUid(){
		return _uid;
	}

	public void setUid(int uid){
		_uid = uid;
	}

	public String getName(){
		return _name;
	}

	public void setName(String name){
		_name = name;
	}

	public String getFilename(){
		return _filename;
	}

	public void setFilename(String filename){
		_filename = filename;
	}

	public int getSubEleId(){
		return _subEleId;
	}

	public void setSubEleId(int id){
		_subEleId = id;
	}

	public int getMedId(){
		return _medId;
	}

	public void setMedId(int id){
		_medId = id;
	}

	public int getMapId(){
		return _mapId;
	}

	public void setMapId(int id){
		_mapId = id;
	}

	public int getPoiId(){
		return _poiId;
	}

	public void setPoiId(int id){
		_poiId = id;
	}

	public int getCirId(){
		return _cirId;
	}

	public void setCirId(int id){
		_cirId = id;
	}

	/**
	 * Yields null with no database or no matching row; otherwise a new Diapo filled from the first
	 * row, with the cursor closed afterwards.
	 */
	public static Diapo loadById(int uid){
		Diapo entity = null;
		SQLiteDatabase db = CoreData.shared(null).getDb();
		if(db != null){
			Cursor res = db.rawQuery("SELECT * from " + TABLENAME + " WHERE uid=\"" + uid + "\"", null);
			if(res != null && res.getCount() > 0){
				res.moveToFirst();
				entity = new Diapo();
				entity.parseRow(res);
			}
			if(res != null) res.close();
		}
		return entity;
	}
}
