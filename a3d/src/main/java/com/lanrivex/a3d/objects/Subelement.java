/*
 * Holds one subelement row with its own uid, an eve id and media id, a name, filename and type
 * string, and the poi, map and cir ids it belongs to. eltType maps _type to an enum, and dataPath
 * combines that enum with the base path ContentManager gives for the cir to pick the subfolder the
 * file lives in. getFilename hands back the stored name with audio extensions removed, and
 * loadById fills a new instance from the subelements table through the inherited parseRow.
 */
package com.lanrivex.a3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.CoreData;

import java.io.File;

public class Subelement extends BaseObject {

    protected int _uid, _eveId, _medId;
    protected String _name, _filename, _type;
    protected int _poiId, _mapId, _cirId;

    public static final Parcelable.Creator<Subelement> CREATOR = new Parcelable.Creator<Subelement>()
    {
        public Subelement createFromParcel(Parcel in) { return new Subelement(in); }
        public Subelement[] newArray(int size) { return new Subelement[size]; }
    };

    public final static String TABLENAME = "subelements";

    public Subelement() {
        super();
    }

    public Subelement(Parcel in) {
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

    public String getFilename() {
        // String.replace removes every occurrence, not just a trailing one: "intro.mp3" gives
        // "intro", and null stays null.
        return _filename != null ? _filename.replace(".mp3", "").replace(".wav", "") : null;
    }

    public void setFilename(String filename) {
        _filename = filename;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public int getEveId() {
        return _eveId;
    }

    public void setEveId(int eveId) {
        _eveId = eveId;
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

    // --- Enum ---
    public enum ELTTYPE {GUIDE, ELTAUDIO, ELTVIDEO, ELTDIAP, IMAGE, ELTPANO, ELTTEXT, ELTBONUS, ELTWEBVIEW, MAP, UNDEF}

    // --- Custom getters ---
    public ELTTYPE eltType() {

        // Exact, case-sensitive matching; "diapo" maps to ELTDIAP, and any unlisted string or null
        // gives UNDEF.
        if (_type != null) {
            if (_type.equals("guide")) {
                return ELTTYPE.GUIDE;
            } else if (_type.equals("audio")) {
                return ELTTYPE.ELTAUDIO;
            } else if (_type.equals("video")) {
                return ELTTYPE.ELTVIDEO;
            } else if (_type.equals("image")) {
                return ELTTYPE.IMAGE;
            } else if (_type.equals("pano")) {
                return ELTTYPE.ELTPANO;
            } else if (_type.equals("text")) {
                return ELTTYPE.ELTTEXT;
            } else if (_type.equals("map")) {
                return ELTTYPE.MAP;
            } else if (_type.equals("diapo")) {
                return ELTTYPE.ELTDIAP;
            } else if (_type.equals("bonus")) {
                return ELTTYPE.ELTBONUS;
            } else if (_type.equals("webview")) {
                return  ELTTYPE.ELTWEBVIEW;
            }
        }

        return ELTTYPE.UNDEF;
    }

    // --- Get data ---
    public String dataPath() {
        // The base path is keyed on the cir id alone; eltType then decides which subfolder, if
        // any, is appended.
        String result = ContentManager.pathPathFor(_cirId);

        switch (eltType()) {
            case GUIDE:
            case IMAGE:
            case ELTPANO:
            case ELTBONUS:
                // Guide, image, pano and bonus files share one folder, giving base + "img" +
                // separator.
                result += "img" + File.separator;
                break;

            case ELTAUDIO:
                result += "audios" + File.separator;
                break;

            case ELTVIDEO:
                result += "videos" + File.separator;
                break;

            case ELTTEXT:
            case ELTWEBVIEW:
                result += "webviews" + File.separator;
                break;
            // ELTDIAP, MAP and UNDEF add no subfolder, so the bare base path is returned.
            default:
                break;
        }

        return result;
    }

    // --- Data getter
    public static Subelement loadById(int uid) {
        Subelement result = null;

        // A missing database skips the query and returns null.
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db != null) {
            String query = "SELECT * from " + TABLENAME + " WHERE uid=\"" + uid + "\"";
            Cursor reqResult = db.rawQuery(query, null);
            // result stays null for an unknown uid; otherwise the cursor goes to its first row so
            // parseRow reads that row, and extra rows are ignored.
            if (reqResult != null && reqResult.getCount() > 0) {
                reqResult.moveToFirst();
                result = new Subelement();
                result.parseRow(reqResult);
            }
            // The cursor is closed on both paths, after parsing.
            if (reqResult != null) reqResult.close();
        }
        return result;
    }
}
