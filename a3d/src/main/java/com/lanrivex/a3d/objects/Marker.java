/*
 * Holds one markers row: a filename, a text and ids for a poi, a map and a circuit, which
 * BaseObject fills from a database cursor or a Parcel. loadById looks a row up through the shared
 * CoreData database, and CREATOR rebuilds instances when Android unparcels them.
 */
package com.lanrivex.a3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.a3d.engine.CoreData;

/**
 * Row of the markers table, mapped to columns by BaseObject's underscore-field reflection.
 */
public class Marker  extends BaseObject{
    /**
     * loadById builds its SELECT from this name, so it must equal the real table name.
     */
    public static final String TABLENAME = "markers";
    protected int _uid;
    protected String _filename;
    protected String _text;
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

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        this._text = text;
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
    public static Marker loadById(int anId) {
        Marker result = null;
        // If the shared CoreData instance has no database, the query is skipped and null comes
        // back.
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db != null) {
            // The uid is pasted in as a quoted literal, so uid 3 gives SELECT * from markers WHERE
            // uid="3".
            Cursor rawReq = db.rawQuery("SELECT * from " + Marker.TABLENAME + " WHERE uid=\"" + anId + "\"", null);
            if ((rawReq != null) && (rawReq.getCount() > 0)) {
                // parseRow reads the current row, and a new cursor starts before the first one.
                rawReq.moveToFirst();
                result = new Marker();
                result.parseRow(rawReq);
            }
            // The cursor is closed in both the found and the empty case.
            if (rawReq != null) rawReq.close();
        }
        return result;
    }

    public Marker(Parcel in) {
        super(in);
    }

    public Marker() {
    }

    /**
     * Decoding relies on BaseObject reading fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Marker> CREATOR = new Parcelable.Creator<Marker>() {
        public Marker createFromParcel(Parcel in) {
            return new Marker(in);
        }

        public Marker[] newArray(int size) {
            return new Marker[size];
        }
    };
}
