/*
 * Holds one point-of-interest row: its name, code, description, preview, type and marker strings,
 * x/y position, and the map and cir ids it belongs to. poiType maps the stored _type string to an
 * enum, and loadById reads a row of the pois table into a new instance through the inherited
 * parseRow. CREATOR lets Android rebuild instances from a Parcel.
 */
package com.lanrivex.a3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.a3d.engine.CoreData;

public class Poi extends BaseObject {

    protected int _uid;
    protected String _name, _code, _desc, _preview, _type, _marker;
    protected int _x, _y;
    protected int _mapId, _cirId;

    /**
     * Parcelable lookup point for recreating Poi objects, or arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Poi> CREATOR = new Parcelable.Creator<Poi>()
    {
        public Poi createFromParcel(Parcel in) { return new Poi(in); }
        public Poi[] newArray(int size) { return new Poi[size]; }
    };

    /**
     * Name of the table loadById queries.
     */
    public final static String TABLENAME = "pois";

    public Poi() {
        super();
    }

    public Poi(Parcel in) {
        super(in);
    }

    public int getUid() {
        return _uid;
    }

    public void setUid(int uid) {
        _uid = uid;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getCode() {
        return _code;
    }

    public void setCode(String code) {
        this._code = code;
    }

    public String getDesc() {
        return _desc;
    }

    public void setDesc(String desc) {
        _desc = desc;
    }

    public String getPreview() {
        return _preview;
    }

    public void setPreview(String preview) {
        _preview = preview;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getMarker() {
        return _marker;
    }

    public void setMarker(String marker) {
        _marker = marker;
    }

    public int getX() {
        return _x;
    }

    public void setX(int x) {
        _x = x;
    }

    public int getY() {
        return _y;
    }

    public void setY(int y) {
        _y = y;
    }

    public int getMapId() {
        return _mapId;
    }

    public void setMapId(int mapId) {
        _mapId = mapId;
    }

    public int getCirId() {
        return _cirId;
    }

    public void setCirId(int cirId) {
        this._cirId = cirId;
    }

    // --- Enum ---
    public enum POITYPE {POI3D, POIAUDIO, POIVIDEO, POIUNK}

    // --- Custom getters ---
    public POITYPE poiType() {

        // Comparisons are exact and case-sensitive, so "3D" matches but "3d", null or any other
        // value gives POIUNK.
        if (_type != null) {
            if (_type.equals("3D")) {
                return POITYPE.POI3D;
            } else if (_type.equals("audio")) {
                return POITYPE.POIAUDIO;
            } else if (_type.equals("video")) {
                return POITYPE.POIVIDEO;
            }
        }

        return POITYPE.POIUNK;
    }

    // --- Data getter
    public static Poi loadById(int uid) {
        Poi result = null;

        // No database means no query and a null result.
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db != null) {
            String query = "SELECT * from " + TABLENAME + " WHERE uid=\"" + uid + "\"";
            Cursor reqResult = db.rawQuery(query, null);
            // An unknown uid leaves result null; for a match only the first row is read, so the
            // cursor is moved there before parseRow fills the fields.
            if (reqResult != null && reqResult.getCount() > 0) {
                reqResult.moveToFirst();
                result = new Poi();
                result.parseRow(reqResult);
            }
            // Closed on both paths, and only after parseRow has finished with the row.
            if (reqResult != null) reqResult.close();
        }
        return result;
    }
}
