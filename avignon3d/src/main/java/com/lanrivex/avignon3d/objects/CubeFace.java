/*
 * Row object for the cubefaces table, holding a uid, a file name and five int id columns, mapped
 * through BaseObject's reflection. loadById reads a single row by uid, and the Parcel constructor
 * restores the underscore fields in the order writeToParcel wrote them.
 */
package com.lanrivex.avignon3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.avignon3d.engine.CoreData;

public class CubeFace extends BaseObject{
	public static final String TABLENAME = "cubefaces";

	public static final Parcelable.Creator<CubeFace> CREATOR = new Parcelable.Creator<CubeFace>(){
		public CubeFace createFromParcel(Parcel source){
			return new CubeFace(source);
		}

		public CubeFace[] newArray(int size){
			return new CubeFace[size];
		}

	};

	/**
	 * Each name minus its underscore must equal a column in cubefaces, since both parseRow and
	 * reflectToDb derive the column from it.
	 */
	protected int _uid;
	protected String _filename;
	protected int _subEleId;
	protected int _medId;
	protected int _poiId;
	protected int _mapId;
	protected int _cirId;

	public CubeFace(){
	}

	public CubeFace(Parcel source){
		super(source);
	}

	public int getUid(){
		return _uid;
	}

	public void setUid(int uid){
		_uid = uid;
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

	public int getPoiId(){
		return _poiId;
	}

	public void setPoiId(int id){
		_poiId = id;
	}

	public int getMapId(){
		return _mapId;
	}

	public void setMapId(int id){
		_mapId = id;
	}

	public int getCirId(){
		return _cirId;
	}

	public void setCirId(int id){
		_cirId = id;
	}

	/**
	 * Returns null if the database is missing or no row has this uid; otherwise the first matching
	 * row is parsed and the cursor closed.
	 */
	public static CubeFace loadById(int uid){
		CubeFace entity = null;
		SQLiteDatabase db = CoreData.shared(null).getDb();
		if(db != null){
			Cursor res = db.rawQuery("SELECT * from " + TABLENAME + " WHERE uid=\"" + uid + "\"", null);
			if(res != null && res.getCount() > 0){
				res.moveToFirst();
				entity = new CubeFace();
				entity.parseRow(res);
			}
			if(res != null) res.close();
		}
		return entity;
	}
}
