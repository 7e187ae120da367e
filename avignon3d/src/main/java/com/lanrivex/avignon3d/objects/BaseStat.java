/*
 * Describes one recorded event as a kind key, a payload map and a base map, and turns them into a
 * single JSON string. Events come from the static factories or are rebuilt from a JSON object
 * carrying the same three fields. setBaseData must be called before isValid or generateJson can
 * succeed. trying and hasTriesLeft count down a fixed number of sending attempts.
 */
package com.lanrivex.avignon3d.objects;

import com.lanrivex.avignon3d.engine.Log;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class BaseStat implements Serializable{
	/**
	 * trying decrements from this value, so hasTriesLeft turns false after three calls: 3, 2, 1,
	 * 0.
	 */
	protected final int MAXSENDINGTRIES = 3;

	protected String	_key;
	/**
	 * _data is the event payload; _baseData holds the values that generateJson places at the top
	 * level.
	 */
	protected HashMap<String, Object>	_data;
	protected HashMap<String, Object>	_baseData;
	protected int _triesLeft;

	public BaseStat(String key, String name, int start, int end){
		_key = null;
		_data = new HashMap<String, Object>();
		_baseData = null;
		_triesLeft = MAXSENDINGTRIES;

		_key = key;
		_data.put("name", name);
		_data.put("startDate", start);
		_data.put("endDate", end);
	}

	/**
	 * Expects _key, _data and _baseData entries matching this class's fields; if any is absent
	 * everything stays at the defaults set above. A JSONException from get, such as a base lacking
	 * one of its six keys, is only logged, leaving _data empty so isValid returns false.
	 */
	public BaseStat(JSONObject json){
		_key = null;
		_data = new HashMap<String, Object>();
		_baseData = null;
		_triesLeft = MAXSENDINGTRIES;

		if(json != null && json.has("_data") && json.has("_baseData") && json.has("_key")){
			try{
				_key = json.getString("_key");

				JSONObject jsonBase = json.getJSONObject("_baseData");
				// The base is copied only when idSession is present; otherwise _baseData stays
				// null and isValid fails.
				if(jsonBase != null && jsonBase.has("idSession") && _key != null){
					_baseData = new HashMap<String, Object>();
					_baseData.put("idSession", jsonBase.get("idSession"));
					_baseData.put("startDate", jsonBase.get("startDate"));
					_baseData.put("language", jsonBase.get("language"));
					_baseData.put("device", jsonBase.get("device"));
					_baseData.put("idApp", jsonBase.get("idApp"));
					_baseData.put("idDevice", jsonBase.get("idDevice"));
				}

				JSONObject arrayData = json.getJSONObject("_data");
				if(arrayData != null && _key != null){
					_data = new HashMap<String, Object>();
					_data.put("name", arrayData.get("name"));
					_data.put("startDate", arrayData.get("startDate"));
					_data.put("endDate", arrayData.get("endDate"));

					// The extra payload keys depend on the kind and mirror the factories below.
					// Screen and download events carry only the name and the dates.
					// A key left out for a null value reads back as null, as opt gives.
					if(_key.equalsIgnoreCase("poi"))
						_data.put("id", arrayData.opt("id"));
					else if(_key.equalsIgnoreCase("media")){
						_data.put("id", arrayData.opt("id"));
						_data.put("idPoi", arrayData.opt("idPoi"));
						_data.put("type", arrayData.opt("type"));
					}
					else if(_key.equalsIgnoreCase("location")){
						// Unlike the other kinds, a missing coordinate throws here and is logged.
						_data.put("latitude", arrayData.get("latitude"));
						_data.put("longitude", arrayData.get("longitude"));
					}
					else if(_key.equalsIgnoreCase("custom")){
						_data.put("id", arrayData.opt("id"));
						_data.put("code", arrayData.opt("code"));
					}
				}
			} catch(Exception e){ Log.write("WARNING : BaseStat, " + e.toString()); }
		}
	}

	public void setBaseData(HashMap<String, Object> base){
		_baseData = base;
	}

	/**
	 * Ignores a null key or value, so a factory given a null id leaves that key out.
	 */
	public void add(String key, Object addObject){
		if(key != null && addObject != null)
			_data.put(key, addObject);
	}

	public void trying(){
		_triesLeft--;
	}

	public boolean hasTriesLeft(){
		return (_triesLeft > 0);
	}

	public boolean isValid(){
		return (_data.containsKey("name") && _baseData != null);
	}

	/**
	 * postData is the _baseData map itself, so each call also adds type and the event under its
	 * key into the base map. Example: a poi event gives the base keys plus type poi and poi
	 * holding name, startDate, endDate and id. Returns null while the base is unset.
	 */
	public String generateJson(){
		String jsonString = null;
		if(_baseData != null && _data != null && _key != null){
			HashMap<String, Object> postData = _baseData;
			postData.put("type", _key);
			postData.put(_key, _data);

			Gson engine = new Gson();
			jsonString = engine.toJson(postData);
		}
		return jsonString;
	}

	// INITIALIZER METHODS
	public static BaseStat screen(String name, int start, int end){
		return new BaseStat("screen", name, start, end);
	}

	public static BaseStat poi(String poiId, String name, int start, int end){
		BaseStat stat = new BaseStat("poi", name, start, end);
		stat.add("id", poiId);
		return stat;
	}

	public static BaseStat media(String mediaId, String mediaName, String mediaType, String poiId, int start, int end){
		BaseStat stat = new BaseStat("media", mediaName, start, end);
		stat.add("id", mediaId);
		stat.add("idPoi", poiId);
		stat.add("type", mediaType);
		return stat;
	}

	/**
	 * Location events use the name location and zero dates; the doubles are boxed, so add keeps
	 * them.
	 */
	public static BaseStat location(double lat, double lng){
		BaseStat stat = new BaseStat("location", "location", 0, 0);
		stat.add("latitude", lat);
		stat.add("longitude", lng);
		return stat;
	}

	/**
	 * tag is stored as code and key as id, the reverse of the parameter order.
	 */
	public static BaseStat custom(String tag, String key, String name, int start, int end){
		BaseStat stat = new BaseStat("custom", name, start, end);
		stat.add("id", key);
		stat.add("code", tag);
		return stat;
	}

	public static BaseStat contentDownload(String name, int start, int end){
		return new BaseStat("download", name, start, end);
	}
}
