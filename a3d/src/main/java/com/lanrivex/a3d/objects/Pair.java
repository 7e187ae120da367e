/*
 * Holds one pair row linking a game id and a media id to a filename, together with the poi, map
 * and cir ids it belongs to. loadById reads a single row of the pairs table into a new instance
 * through the inherited parseRow.
 */
package com.lanrivex.a3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.a3d.engine.CoreData;

public class Pair extends BaseObject {

    protected int _uid;
    protected String _filename;
    protected int _gamId, _medId;
    protected int _poiId, _mapId, _cirId;

    /**
     * Android's Parcelable mechanism uses this CREATOR to rebuild Pair objects from a Parcel.
     */
    public static final Parcelable.Creator<Pair> CREATOR = new Parcelable.Creator<Pair>()
    {
        public Pair createFromParcel(Parcel in) { return new Pair(in); }
        public Pair[] newArray(int size) { return new Pair[size]; }
    };

    public final static String TABLENAME = "pairs";

    public Pair() {
        super();
    }

    public Pair(Parcel in) {
        super(in);
    }

    // --- Getters & Setters ---
    public int getUid() { return _uid; }

    public void setUid(int uid) { _uid = uid; }

    public String getFilename() { return _filename; }

    public void setFilename(String filename) { _filename = filename; }

    public int getGamId() { return _gamId; }

    public void setGamId(int gamId) { _gamId = gamId; }

    public int getMedId() { return _medId; }

    public void setMedId(int medId) { _medId = medId; }

    public int getPoiId() { return _poiId; }

    public void setPoiId(int poiId) { _poiId = poiId; }

    public int getMapId() { return _mapId; }

    public void setMapId(int mapId) { _mapId = mapId; }

    public int getCirId() { return _cirId; }

    public void setCirId(int cirId) { _cirId = cirId; }

    // --- Data getter
    public static Pair loadById(int uid) {
        Pair result = null;

        // With no database the method returns null without querying.
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db != null) {
            String query = "SELECT * from " + TABLENAME + " WHERE uid=\"" + uid + "\"";
            Cursor reqResult = db.rawQuery(query, null);
            // A missing row leaves result null; otherwise only the first row is parsed, after
            // moveToFirst places the cursor on it.
            if (reqResult != null && reqResult.getCount() > 0) {
                reqResult.moveToFirst();
                result = new Pair();
                result.parseRow(reqResult);
            }
            // The cursor is closed in both cases, after parseRow has read it.
            if (reqResult != null) reqResult.close();
        }
        return result;
    }
}
