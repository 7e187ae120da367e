/*
 * Models one row of the subelements table: a named file of some type, linked to several ids.
 * eltType maps the type string to ELTTYPE, and dataPath combines that type with
 * ContentManager.pathPathFor(_cirId) to build the folder the file sits in, while getFilename
 * returns the stored name with audio extensions removed. Rows come from loadById through
 * BaseObject.parseRow, or from a Parcel through CREATOR.
 */
package com.lanrivex.avignon3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.avignon3d.engine.ContentManager;
import com.lanrivex.avignon3d.engine.CoreData;

import java.io.File;

public class Subelement extends BaseObject {

    public static final String TABLENAME = "subelements";
    public static final Parcelable.Creator<Subelement> CREATOR =  new Parcelable.Creator<Subelement>() {
        public Subelement createFromParcel(Parcel in) { return new Subelement(in); }
        public Subelement[] newArray(int size) { return new Subelement[size]; }
    };



    /**
     * UNDEF is the fallback of eltType for a null or unmatched type string.
     */
    public static enum ELTTYPE
    {
        GUIDE,
        ELTAUDIO,
        ELTVIDEO,
        ELTDIAP,
        IMAGE,
        ELTPANO,
        ELTTEXT,
        ELTBONUS,
        ELTWEBVIEW,
        MAP,
        UNDEF;
    }



























    // Internal core data
    protected int _uid;
    protected String _name;
    /**
     * Held as stored; only the getter strips extensions, so code that reads this field directly
     * sees the full name.
     */
    protected String _filename;
    protected String _type;
    protected int _eveId;
    protected int _medId;
    protected int _poiId;
    protected int _mapId;
    protected int _cirId;


    public Subelement() { }

    public Subelement(Parcel in) { super(in); }

    // Getters / Setters
    public int getUid() { return _uid; }
    public void setUid(int uid) { this._uid = uid; }
    public String getName() { return _name; }
    public void setName(String name) { this._name = name; }
    public String getFilename() {
        // null is returned when no filename was set.
        String ret = null;
        if(_filename!=null) {
            // String.replace removes every occurrence, not just a suffix: "intro.mp3" becomes
            // "intro" and "a.mp3.wav" becomes "a", while other extensions such as .mp4 are kept.
            ret = this._filename.replace(".mp3", "");
            ret = ret.replace(".wav", "");
        }
        return ret; }
    public void setFilename(String filename) { this._filename = filename; }
    public String getType() { return _type; }
    public void setType(String type) { this._type = type; }
    public int getEveId() { return _eveId; }
    public void setEveId(int eveId) { this._eveId = eveId; }
    public int getMedId() { return _medId; }
    public void setMedId(int medId) { this._medId = medId; }
    public int getPoiId() { return _poiId; }
    public void setPoiId(int poiId) { this._poiId = poiId; }
    public int getMapId() { return _mapId; }
    public void setMapId(int mapId) { this._mapId = mapId; }
    public int getCirId() { return _cirId; }
    public void setCirId(int cirId) { this._cirId = cirId; }

    // Accessors
    public ELTTYPE eltType() {
        if(this._type!=null) {
            // Matches are exact and case sensitive, and "diapo" is the string that maps to
            // ELTDIAP.
            if (this._type.equals("guide")) return ELTTYPE.GUIDE;
            else if (this._type.equals("audio")) return ELTTYPE.ELTAUDIO;
            else if (this._type.equals("video")) return ELTTYPE.ELTVIDEO;
            else if (this._type.equals("image")) return ELTTYPE.IMAGE;
            else if (this._type.equals("pano")) return ELTTYPE.ELTPANO;
            else if (this._type.equals("text")) return ELTTYPE.ELTTEXT;
            else if (this._type.equals("map")) return ELTTYPE.MAP;
            else if (this._type.equals("diapo")) return ELTTYPE.ELTDIAP;
            else if (this._type.equals("bonus")) return ELTTYPE.ELTBONUS;
            else if (this._type.equals("webview")) return ELTTYPE.ELTWEBVIEW;
        }
        return ELTTYPE.UNDEF;
    }
    public String dataPath() {
        // The base path depends only on cirId; the type then picks a subfolder ending in
        // File.separator, so a file name can be appended directly.
        String ret = ContentManager.pathPathFor(this._cirId);
        switch (this.eltType()) {
            // These four types share the img folder; an image subelement yields the base plus
            // "img/" on Android, where File.separator is "/".
            case GUIDE:
            case ELTPANO:
            case ELTBONUS:
            case IMAGE:
                ret += "img" + File.separator;
                break;
            case ELTAUDIO: ret += "audios"+ File.separator; break;
            case ELTVIDEO: ret += "videos"+ File.separator; break;
            // Text and webview subelements both resolve to the webviews folder.
            case ELTTEXT: ret += "webviews"+ File.separator; break;
            case ELTWEBVIEW: ret += "webviews"+ File.separator; break;
            // ELTDIAP, MAP and UNDEF return the bare base path.
            default:
                break;
        }
        return ret;
    }

    // Static loader
    /**
     * loadById
     *
     * Recherche une entité par son identifiant unique
     *
     * @param uid l'identifiant à rechercher
     * @return une entité Subelement trouvée ou null
     */
    public static Subelement loadById(int uid) {
        Subelement entity = null;
        SQLiteDatabase db = CoreData.shared(null).getDb();
        // Returns null without a database, with a null cursor or when no row matches; the cursor
        // is closed before the parsed entity is returned.
        if (db == null) return null;
        String sql = "SELECT * from "+TABLENAME+" WHERE "+"uid=" + "\""+String.valueOf(uid)+"\"";
        Cursor reqResult = db.rawQuery(sql,null);
        if (reqResult!=null&&reqResult.getCount()>0) {
            reqResult.moveToFirst();
            entity = new Subelement();
            entity.parseRow(reqResult);
        }
        if (reqResult!=null) reqResult.close();
        return entity;
    }








} // End of Class
