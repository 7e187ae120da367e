/*
 * Row object for the maps table, mapped through BaseObject's reflection, carrying a title, an
 * image file name, a preview, two reference points and the id of its circuit. Each reference point
 * has int Bmp coordinates and String Gps coordinates. getFilename strips image extensions on read,
 * and dataPath places the maps folder under the circuit's path.
 */
package com.lanrivex.avignon3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.engine.CoreData;

import java.io.File;

public class Map extends BaseObject{
	public static final String TABLENAME = "maps";
	
	public static final Parcelable.Creator<Map> CREATOR = new Parcelable.Creator<Map>(){
		public Map createFromParcel(Parcel source){
			return new Map(source);
		}
		
		public Map[] newArray(int size){
			return new Map[size];
		}
		
	};
	
	protected int _uid;
	protected String _title;
	protected String _filename;
	protected String _preview;
	/**
	 * The Bmp coordinates are int columns, while the matching Gps values below are kept as text.
	 */
	protected int _ref1BmpX;
	protected int _ref1BmpY;
	protected int _ref2BmpX;
	protected int _ref2BmpY;
	protected String _ref1GpsX;
	protected String _ref1GpsY;
	protected String _ref2GpsX;
	protected String _ref2GpsY;
	/**
	 * dataPath reads this id, so it must be set before the folder path is built.
	 */
	protected int _cirId;
	
	public Map(){
	}
	
	public Map(Parcel source){
		super(source);
	}
	
	public int getUid(){
		return _uid;
	}
	
	public void setUid(int uid){
		_uid = uid;
	}
	
	public String getTitle(){
		return _title;
	}
	
	public void setTitle(String title){
		_title = title;
	}
	
	/**
	 * Removes every .png and .jpg occurrence, not only a trailing one, so old.png gives old and
	 * a.jpg.png gives a; a null name gives an empty string. The field keeps its extension, and
	 * reflectToDb writes that raw value.
	 */
	public String getFilename(){
		if(_filename != null) return _filename.replace(".png", "").replace(".jpg", "");
		return "";
	}
	
	public void setFilename(String filename){
		_filename = filename;
	}
	
	public String getPreview(){
		return _preview;
	}
	
	public void setPreview(String preview){
		_preview = preview;
	}
	
	public int getRef1BmpX(){
		return _ref1BmpX;
	}
	
	public void setRef1BmpX(int x){
		_ref1BmpX = x;
	}
	
	public int getRef1BmpY(){
		return _ref1BmpY;
	}
	
	public void setRef1BmpY(int y){
		_ref1BmpY = y;
	}
	
	public int getRef2BmpX(){
		return _ref2BmpX;
	}
	
	public void setRef2BmpX(int x){
		_ref2BmpX = x;
	}
	
	public int getRef2BmpY(){
		return _ref2BmpY;
	}
	
	public void setRef2BmpY(int y){
		_ref2BmpY = y;
	}
	
	public String getRef1GpsX(){
		return _ref1GpsX;
	}
	
	public void setRef1GpsX(String x){
		_ref1GpsX = x;
	}
	
	public String getRef1GpsY(){
		return _ref1GpsY;
	}
	
	public void setRef1GpsY(String y){
		_ref1GpsY = y;
	}
	
	public String getRef2GpsX(){
		return _ref2GpsX;
	}
	
	public void setRef2GpsX(String x){
		_ref2GpsX = x;
	}
	
	public String getRef2GpsY(){
		return _ref2GpsY;
	}
	
	public void setRef2GpsY(String y){
		_ref2GpsY = y;
	}
	
	public int getCirId(){
		return _cirId;
	}

	public void setCirId(int id){
		_cirId = id;
	}
	
	/**
	 * Example: with _cirId 3 this is ContentManager.pathPathFor(3) followed by maps and the
	 * platform separator, which is / on Android.
	 */
	public String dataPath(){
		return ContentManager.pathPathFor(_cirId) + "maps" + File.separator;
	}
	
	/**
	 * Returns null with no database or no row for this uid; only the first row is parsed and the
	 * cursor is closed in both cases.
	 */
	public static Map loadById(int uid){
		Map entity = null;
		SQLiteDatabase db = CoreData.shared(null).getDb();
		if(db != null){
			Cursor res = db.rawQuery("SELECT * from " + TABLENAME + " WHERE uid=\"" + uid + "\"", null);
			if(res != null && res.getCount() > 0){
				res.moveToFirst();
				entity = new Map();
				entity.parseRow(res);
			}
			if(res != null) res.close();
		}
		return entity;
	}
}
