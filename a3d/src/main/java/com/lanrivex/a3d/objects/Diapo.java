/*
 * Holds one diapos row: a name, a filename and five integer ids, which BaseObject fills either
 * from a database cursor or from a Parcel. loadById fetches a row through the shared CoreData
 * database, and CREATOR rebuilds instances when Android unparcels them.
 */
package com.lanrivex.a3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.a3d.engine.CoreData;

/**
 * Row of the diapos table, mapped to columns by BaseObject's underscore-field reflection.
 */
public class Diapo  extends BaseObject{
    /**
     * loadById splices this name straight into its SELECT, so it must match the table name in the
     * database.
     */
    public static final String TABLENAME = "diapos";
    protected int _uid;
    protected String _name;
    protected String _filename;
    protected int _subEleId;
    protected int _medId;
    protected int _mapId;
    protected int _poiId;
    protected int _cirId;

    public int getUid() {
        return _uid;
    }

    public void setUid(int uid) {
        this._uid = uid;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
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

    public int getMapId() {
        return _mapId;
    }

    public void setMapId(int mapId) {
        this._mapId = mapId;
    }

    public int getPoiId() {
        return _poiId;
    }

    public void setPoiId(int poiId) {
        this._poiId = poiId;
    }

    public int getCirId() {
        return _cirId;
    }

    public void setCirId(int cirId) {
        this._cirId = cirId;
    }

    /**
     * Returns null when there is no database or no row has this uid. Otherwise the first matching
     * row is parsed into a new Diapo.
     */
    public static Diapo loadById(int anId) {
        Diapo result = null;
        // The database comes from the shared CoreData instance; when getDb() returns null the
        // query is skipped and null is returned.
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db != null) {
            // The id is concatenated into the SQL as a quoted literal, so uid 7 gives SELECT *
            // from diapos WHERE uid="7".
            Cursor rawReq = db.rawQuery("SELECT * from " + Diapo.TABLENAME + " WHERE uid=\"" + anId + "\"", null);
            if ((rawReq != null) && (rawReq.getCount() > 0)) {
                // A fresh cursor sits before the first row, and parseRow reads the row the cursor
                // is on, so this move must come first.
                rawReq.moveToFirst();
                result = new Diapo();
                result.parseRow(rawReq);
            }
            // The cursor is closed whether or not a row was found, so parseRow has to finish
            // reading before this point.
            if (rawReq != null) rawReq.close();
        }
        return result;
    }

    public Diapo(Parcel in) {
        super(in);
    }

    /**
     * loadById uses this constructor and then lets parseRow fill every field.
     */
    public Diapo() {
    }

    /**
     * Decoding relies on BaseObject reading fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Diapo> CREATOR = new Parcelable.Creator<Diapo>() {
        public Diapo createFromParcel(Parcel in) {
            return new Diapo(in);
        }

        public Diapo[] newArray(int size) {
            return new Diapo[size];
        }
    };
}
