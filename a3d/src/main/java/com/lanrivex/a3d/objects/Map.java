/*
 * Holds one row of the maps table, persisted through BaseObject's reflection. It stores a title, a
 * file name, a preview and a cirId, plus two reference points. Each reference point has integer
 * Bmp X and Y values and Gps X and Y values kept as strings. getFilename strips image extensions,
 * and dataPath places the maps folder under the path ContentManager gives for cirId. loadById
 * handles database lookup and CREATOR handles Parcel transfer.
 */
package com.lanrivex.a3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.CoreData;

import java.io.File;

public class Map extends BaseObject{
    public static final String TABLENAME = "maps";
    protected int _uid;
    protected String _title;
    protected String _filename;
    protected String _preview;
    protected int _ref1BmpX;
    protected int _ref1BmpY;
    protected int _ref2BmpX;
    protected int _ref2BmpY;
    /**
     * The Gps values are Strings, so they are stored, parsed and parceled as text, and any numeric
     * conversion is left to the caller.
     */
    protected String _ref1GpsX;
    protected String _ref1GpsY;
    protected String _ref2GpsX;
    protected String _ref2GpsY;
    /**
     * dataPath is derived from this value, so changing it changes the folder where the map is
     * looked up.
     */
    protected int _cirId;

    public int getUid() {
        return _uid;
    }

    public void setUid(int uid) {
        this._uid = uid;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public String getFilename() {
        // Removes every ".png" and ".jpg" anywhere in the name, not only at the end. For example,
        // "plan.png" gives "plan", "a.jpg.png" gives "a", and a null name gives an empty string.
        // Only this getter strips the extensions; the field and the database keep the full name.
        return ((_filename != null) ? _filename.replace(".png", "").replace(".jpg", "") : "");
    }

    public void setFilename(String filename) {
        this._filename = filename;
    }

    public String getPreview() {
        return _preview;
    }

    public void setPreview(String preview) {
        this._preview = preview;
    }

    public int getRef1BmpX() {
        return _ref1BmpX;
    }

    public void setRef1BmpX(int ref1BmpX) {
        this._ref1BmpX = ref1BmpX;
    }

    public int getRef1BmpY() {
        return _ref1BmpY;
    }

    public void setRef1BmpY(int ref1BmpY) {
        this._ref1BmpY = ref1BmpY;
    }

    public int getRef2BmpX() {
        return _ref2BmpX;
    }

    public void setRef2BmpX(int ref2BmpX) {
        this._ref2BmpX = ref2BmpX;
    }

    public int getRef2BmpY() {
        return _ref2BmpY;
    }

    public void setRef2BmpY(int ref2BmpY) {
        this._ref2BmpY = ref2BmpY;
    }

    public String getRef1GpsX() {
        return _ref1GpsX;
    }

    public void setRef1GpsX(String ref1GpsX) {
        this._ref1GpsX = ref1GpsX;
    }

    public String getRef1GpsY() {
        return _ref1GpsY;
    }

    public void setRef1GpsY(String ref1GpsY) {
        this._ref1GpsY = ref1GpsY;
    }

    public String getRef2GpsX() {
        return _ref2GpsX;
    }

    public void setRef2GpsX(String ref2GpsX) {
        this._ref2GpsX = ref2GpsX;
    }

    public String getRef2GpsY() {
        return _ref2GpsY;
    }

    public void setRef2GpsY(String ref2GpsY) {
        this._ref2GpsY = ref2GpsY;
    }

    public int getCirId() {
        return _cirId;
    }

    public void setCirId(int cirId) {
        this._cirId = cirId;
    }

    /**
     * we compute the map's data path
     *
     * @return map's data path
     */
    public String dataPath() {
        // For example, with _cirId 4 the result is ContentManager.pathPathFor(4) followed by
        // "maps" and the platform separator, so it ends in a separator and a file name can be
        // appended directly.
        return (ContentManager.pathPathFor(_cirId) + "maps" + File.separator);
    }

    /**
     * Returns null when the database is missing or no row has that uid; otherwise it parses the
     * first matching row into a new Map and closes the cursor.
     */
    public static Map loadById(int anId) {
        Map result = null;
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db != null) {
            Cursor rawReq = db.rawQuery("SELECT * from " + Map.TABLENAME + " WHERE uid=\"" + anId + "\"", null);
            if ((rawReq != null) && (rawReq.getCount() > 0)) {
                rawReq.moveToFirst();
                result = new Map();
                result.parseRow(rawReq);
            }
            if (rawReq != null) rawReq.close();
        }
        return result;
    }

    public Map(Parcel in) {
        super(in);
    }

    public Map() {
    }

    /**
     * Android uses this creator when it reads a Map back from a Parcel.
     */
    public static final Parcelable.Creator<Map> CREATOR = new Parcelable.Creator<Map>() {
        public Map createFromParcel(Parcel in) {
            return new Map(in);
        }

        public Map[] newArray(int size) {
            return new Map[size];
        }
    };
}
