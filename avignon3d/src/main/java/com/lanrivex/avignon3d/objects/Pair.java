/*
 * Represents one row of the pairs table, carrying a filename plus several integer ids, as a
 * parcelable entity. Fields are filled either by BaseObject.parseRow when loadById reads the
 * database, or by BaseObject's Parcel constructor through CREATOR; the class itself adds only
 * storage, accessors and the lookup.
 */
package com.lanrivex.avignon3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.avignon3d.engine.CoreData;

public class Pair extends BaseObject {

    public static final String TABLENAME = "pairs";
    /**
     * createFromParcel defers to the Parcel constructor, which hands everything to BaseObject.
     */
    public static final Parcelable.Creator<Pair> CREATOR =  new Parcelable.Creator<Pair>() {
        public Pair createFromParcel(Parcel in) { return new Pair(in); }
        public Pair[] newArray(int size) { return new Pair[size]; }
    };









    
    // Internal core data
    protected int _uid;
    protected String _filename;
    protected int _gamId;
    protected int _medId;
    protected int _poiId;
    protected int _mapId;
    protected int _cirId;


    public Pair() { }

    public Pair(Parcel in) { super(in); }

    // Getters / Setters
    public int getUid() { return _uid; }
    public void setUid(int uid) { this._uid = uid; }
    public String getFilename() { return _filename; }
    public void setFilename(String filename) { this._filename = filename; }
    public int getGamId() { return _gamId; }
    public void setGamId(int gamId) { this._gamId = gamId; }
    public int getMedId() { return _medId; }
    public void setMedId(int medId) { this._medId = medId; }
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
     * @return une entité Pair trouvée ou null
     */
    public static Pair loadById(int uid) {
        Pair entity = null;
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db == null) return null;
        // The uid is written into the SQL as a quoted string, so uid 12 gives WHERE uid="12".
        String sql = "SELECT * from "+TABLENAME+" WHERE "+"uid=" + "\""+String.valueOf(uid)+"\"";
        Cursor reqResult = db.rawQuery(sql,null);
        // An empty result or a null cursor leaves entity null; otherwise only the first row is
        // parsed.
        if (reqResult!=null&&reqResult.getCount()>0) {
            reqResult.moveToFirst();
            entity = new Pair();
            entity.parseRow(reqResult);
        }
        // Closing here, after parsing, means parseRow must copy what it needs before the cursor
        // goes away.
        if (reqResult!=null) reqResult.close();
        return entity;
    }








} // End of Class
