/*
 * Holds one row of the cubefaces table: a face image filename plus the ids of the circuit, map,
 * poi, media and subelement it was nested in. The circuit parser fills these through the setters
 * and writes the row. loadById reads a row back through CoreData's shared database, and the Parcel
 * constructor with CREATOR rebuilds an instance from a Parcel.
 */
package com.lanrivex.a3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.a3d.engine.CoreData;

/**
 * Row of the cubefaces table, mapped to columns by BaseObject's underscore-field reflection.
 */
public class CubeFace extends BaseObject{
    public static final String TABLENAME = "cubefaces";
    protected int _uid;
    protected String _filename;
    /**
     * Context ids that are never set stay at Java's int default of 0, so a face outside any poi
     * reads poiId 0.
     */
    protected int _subEleId;
    protected int _medId;
    protected int _poiId;
    protected int _mapId;
    protected int _cirId;

    public int getUid() {
        return _uid;
    }

    public void setUid(int uid) {
        this._uid = uid;
    }

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String filename) {
        this._filename = filename;
    }

    public int getSubEleId() {
        return _subEleId;
    }

    public void setSubEleId(int subEleId) {
        this._subEleId = subEleId;
    }

    public int getMedId() {
        return _medId;
    }

    public void setMedId(int medId) {
        this._medId = medId;
    }

    public int getPoiId() {
        return _poiId;
    }

    public void setPoiId(int poiId) {
        this._poiId = poiId;
    }

    public int getMapId() {
        return _mapId;
    }

    public void setMapId(int mapId) {
        this._mapId = mapId;
    }

    public int getCirId() {
        return _cirId;
    }

    public void setCirId(int cirId) {
        this._cirId = cirId;
    }

    /**
     * Returns null when there is no database or no row has this uid. Otherwise the first matching
     * row is parsed.
     */
    public static CubeFace loadById(int anId) {
        CubeFace result = null;
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db != null) {
            // With anId 5 the query ends in WHERE uid="5", and only the first returned row is
            // used.
            Cursor rawReq = db.rawQuery("SELECT * from " + CubeFace.TABLENAME + " WHERE uid=\"" + anId + "\"", null);
            if ((rawReq != null) && (rawReq.getCount() > 0)) {
                rawReq.moveToFirst();
                result = new CubeFace();
                result.parseRow(rawReq);
            }
            // The cursor is closed whether or not a row matched, so the no-match path leaks no
            // cursor.
            if (rawReq != null) rawReq.close();
        }
        return result;
    }

    /**
     * All field values come from BaseObject's Parcel constructor; this class adds none of its own.
     */
    public CubeFace(Parcel in) {
        super(in);
    }

    public CubeFace() {
    }

    /**
     * Decoding relies on BaseObject reading fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<CubeFace> CREATOR = new Parcelable.Creator<CubeFace>() {
        public CubeFace createFromParcel(Parcel in) {
            return new CubeFace(in);
        }

        public CubeFace[] newArray(int size) {
            return new CubeFace[size];
        }
    };
}
