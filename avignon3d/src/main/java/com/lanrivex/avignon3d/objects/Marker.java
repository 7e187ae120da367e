/*
 * Holds one row of the markers table as a parcelable entity: each column lives in a protected
 * field with a plain getter and setter, and loadById builds an instance from the database. Reading
 * a row and restoring from a Parcel are both handed to BaseObject, through parseRow and the Parcel
 * constructor, so this class only declares the storage.
 */
package com.lanrivex.avignon3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.avignon3d.engine.CoreData;

public class Marker extends BaseObject {

    public static final String TABLENAME = "markers";
    /**
     * Lets Android rebuild Marker objects from a Parcel; createFromParcel goes through the Parcel
     * constructor, so restoring the fields depends entirely on BaseObject.
     */
    public static final Parcelable.Creator<Marker> CREATOR =  new Parcelable.Creator<Marker>() {
        public Marker createFromParcel(Parcel in) { return new Marker(in); }
        public Marker[] newArray(int size) { return new Marker[size]; }
    };









    // Internal core data
    protected int _uid;
    protected String _filename;
    protected String _text;
    protected int _poiId;
    protected int _mapId;
    protected int _cirId;


    public Marker() { }

    public Marker(Parcel in) { super(in); }

    // Getters / Setters
    public int getUid() { return _uid; }
    public void setUid(int uid) { this._uid = uid; }
    public String getFilename() { return _filename; }
    public void setFilename(String filename) { this._filename = filename; }
    public String getText() { return _text; }
    public void setText(String text) { this._text = text; }
    public int getPoiId() { return _poiId; }
    public void setPoiId(int poiId) { this._poiId = poiId; }
    public int getMapId() { return _mapId; }
    public void setMapId(int mapId) { this._mapId = mapId; }
    public int getCirId() { return _cirId; }
    public void setCirId(int cirId) { this._cirId = cirId; }

    // Static loader
    /**
     * loadById
     *
     * Recherche une entité par son identifiant unique
     *
     * @param uid l'identifiant à rechercher
     * @return une entité Marker trouvée ou null
     */
    public static Marker loadById(int uid) {
        Marker entity = null;
        SQLiteDatabase db = CoreData.shared(null).getDb();
        // Without a database there is nothing to query, and the caller gets null, the same as for
        // an unknown uid.
        if (db == null) return null;
        String sql = "SELECT * from "+TABLENAME+" WHERE "+"uid=" + "\""+String.valueOf(uid)+"\"";
        Cursor reqResult = db.rawQuery(sql,null);
        // Only the first row is read; for uid 7 the query is SELECT * from markers WHERE uid="7",
        // and an empty result or a null cursor leaves entity null.
        if (reqResult!=null&&reqResult.getCount()>0) {
            reqResult.moveToFirst();
            entity = new Marker();
            entity.parseRow(reqResult);
        }
        // The cursor is closed on both paths before returning, so parseRow must have copied what
        // it needs into the entity by then.
        if (reqResult!=null) reqResult.close();
        return entity;
    }








} // End of Class
