/*
 * Row object for the circuits table: its underscore fields map one-to-one to columns through
 * BaseObject's reflection, CREATOR rebuilds it from a Parcel, and loadById reads one row by uid.
 * Besides plain accessors it derives a download flag and a per-circuit data folder.
 */
package com.lanrivex.avignon3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.engine.CoreData;

public class Circuit extends BaseObject{
	/**
	 * reflectToDb finds this by name through reflection; without it no write reaches the database.
	 */
	public static final String TABLENAME = "circuits";

	public static final Parcelable.Creator<Circuit> CREATOR = new Parcelable.Creator<Circuit>(){
		public Circuit createFromParcel(Parcel source){
			return new Circuit(source);
		}

		public Circuit[] newArray(int size){
			return new Circuit[size];
		}

	};

	protected int _uid;
	protected String _name;
	protected int _version;
	protected String _filename;
	protected String _lang;
	protected String _langCode;
	protected String _preview;
	/**
	 * Stored as an int; isDownloaded treats only 1 as true and any other value as false.
	 */
	protected int _isDownloaded;

	public Circuit(){
	}

	public Circuit(Parcel source){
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

	public int getVersion(){
		return _version;
	}

	public void setVersion(int version){
		_version = version;
	}

	public String getFilename(){
		return _filename;
	}

	public void setFilename(String filename){
		_filename = filename;
	}

	public String getLang(){
		return _lang;
	}

	public void setLang(String lang){
		_lang = lang;
	}

	public String getLangCode(){
		return _langCode;
	}

	public void setLangCode(String langCode){
		_langCode = langCode;
	}

	public String getPreview(){
		return _preview;
	}

	public void setPreview(String preview){
		_preview = preview;
	}

	public int getIsDownloaded(){
		return _isDownloaded;
	}

	public boolean isDownloaded(){
		return _isDownloaded == 1;
	}

	public void setIsDownloaded(int isDownloaded){
		_isDownloaded = isDownloaded;
	}

	/**
	 * Example: uid 12 gives ContentManager.dataPath() followed by c12/.
	 */
	public String dataPath(){
		return ContentManager.dataPath() + "c" + String.valueOf(_uid) + "/";
	}

	/**
	 * Returns null when the database is unavailable or no row matches; with several matches only
	 * the first is parsed, and the cursor is closed either way.
	 */
	public static Circuit loadById(int uid){
		Circuit entity = null;
		SQLiteDatabase db = CoreData.shared(null).getDb();
		if(db != null){
			Cursor res = db.rawQuery("SELECT * from " + TABLENAME + " WHERE uid=\"" + uid + "\"", null);
			if(res != null && res.getCount() > 0){
				res.moveToFirst();
				entity = new Circuit();
				entity.parseRow(res);
			}
			if(res != null) res.close();
		}
		return entity;
	}
}
