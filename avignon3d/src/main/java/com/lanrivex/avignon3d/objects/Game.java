/*
 * Row object for the games table, mapped through BaseObject's reflection, with a stored type
 * string that gameType turns into the GAMETYPE enum. Only the string is stored and parcelled; the
 * enum is recomputed on every call.
 */
package com.lanrivex.avignon3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.avignon3d.engine.CoreData;

public class Game extends BaseObject{
	/**
	 * GAMEUNK is the fallback for any type string gameType does not recognise.
	 */
	public enum GAMETYPE{
		SIZEGUESS, PAIR, AIM, GAMEUNK
	}
	
	public static final String TABLENAME = "games";
	
	public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>(){
		public Game createFromParcel(Parcel source){
			return new Game(source);
		}
		
		public Game[] newArray(int size){
			return new Game[size];
		}
		
	};
	
	protected int _uid;
	/**
	 * Kept as the raw column text; gameType compares it against lowercase literals.
	 */
	protected String _type;
	protected String _name;
	protected String _rule;
	protected int _medId;
	protected int _poiId;
	protected int _mapId;
	protected int _cirId;
	
	public Game(){
	}
	
	public Game(Parcel source){
		super(source);
	}
	
	public int getUid(){
		return _uid;
	}
	
	public void setUid(int uid){
		_uid = uid;
	}
	
	public String getType(){
		return _type;
	}
	
	public void setType(String type){
		_type = type;
	}
	
	public String getName(){
		return _name;
	}
	
	public void setName(String name){
		_name = name;
	}
	
	public String getRule(){
		return _rule;
	}
	
	public void setRule(String rule){
		_rule = rule;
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
	 * Matching is exact and case sensitive: sizeguess gives SIZEGUESS, while Pair, an empty string
	 * or null each give GAMEUNK.
	 */
	public GAMETYPE gameType(){
		if(_type != null){
			if(_type.equals("sizeguess"))		return GAMETYPE.SIZEGUESS;
			else if(_type.equals("pair"))		return GAMETYPE.PAIR;
			else if(_type.equals("aim"))		return GAMETYPE.AIM;
		}
		return GAMETYPE.GAMEUNK;
	}
	
	/**
	 * Null when no database is available or no row matches; the cursor is closed whether or not a
	 * row was found.
	 */
	public static Game loadById(int uid){
		Game entity = null;
		SQLiteDatabase db = CoreData.shared(null).getDb();
		if(db != null){
			Cursor res = db.rawQuery("SELECT * from " + TABLENAME + " WHERE uid=\"" + uid + "\"", null);
			if(res != null && res.getCount() > 0){
				res.moveToFirst();
				entity = new Game();
				entity.parseRow(res);
			}
			if(res != null) res.close();
		}
		return entity;
	}
}
