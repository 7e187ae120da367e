/*
 * Models one row of the pois table: a point of interest with text fields, a type string, map
 * position x/y and a latitude/longitude kept as strings. poiType turns the type string into
 * POITYPE, and isUserAround parses the stored coordinates to test whether a given device Location
 * is within 100 metres. Instances come from loadById via BaseObject.parseRow, or from a Parcel
 * through CREATOR.
 */
package com.lanrivex.avignon3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.avignon3d.engine.CoreData;

public class Poi extends BaseObject {

    public static final String TABLENAME = "pois";
    public static final Parcelable.Creator<Poi> CREATOR =  new Parcelable.Creator<Poi>() {
        public Poi createFromParcel(Parcel in) { return new Poi(in); }
        public Poi[] newArray(int size) { return new Poi[size]; }
    };



    /**
     * POIUNK covers a null type and any string other than the three exact matches in poiType.
     */
    public enum POITYPE
    {
        POI3D,
        POIAUDIO,
        POIVIDEO,
        POIUNK;
    }



























    // Internal core data
    protected int _uid;
    protected String _code;
    protected String _name;
    protected String _desc;
    protected String _preview;
    protected String _type;
    protected String _marker;
    protected int _x;
    protected int _y;
    protected int _mapId;
    protected int _cirId;
    /**
     * Coordinates are kept as text and only converted with Double.parseDouble when isUserAround
     * runs, so a non-numeric value throws NumberFormatException there.
     */
    protected String _latitude;
    protected String _longitude;

    // Settings
    public final float ONPOIRADIUSMETERS = 50.0f;

    public Poi() { }

    public Poi(Parcel in) { super(in); }

    // Getters / Setters
    public int getUid() { return _uid; }
    public void setUid(int uid) { this._uid = uid; }
    public String getName() { return _name; }
    public void setName(String name) { this._name = name; }
    public String getCode() { return _code; }
    public void setCode(String code) { this._code = code; }
    public String getDesc() { return _desc; }
    public void setDesc(String desc) { this._desc = desc; }
    public String getPreview() { return _preview; }
    public void setPreview(String preview) { this._preview = preview; }
    public String getType() { return _type; }
    public void setType(String type) { this._type = type; }
    public String getMarker() { return _marker; }
    public void setMarker(String marker) { this._marker = marker; }
    public int getX() { return _x; }
    public void setX(int x) { this._x = x; }
    public int getY() { return _y; }
    public void setY(int y) { this._y = y; }
    public int getMapId() { return _mapId; }
    public void setMapId(int mapId) { this._mapId = mapId; }
    public int getCirId() { return _cirId; }
    public void setCirId(int cirId) { this._cirId = cirId; }
    public String getLatitude() { return _latitude; }
    public void setLatitude(String latitude) { this._latitude = latitude; }
    public String getLongitude() { return _longitude; }
    public void setLongitude(String longitude) { this._longitude = longitude; }

    // Accessors
    public POITYPE poiType() {
        if(this._type!=null) {
            // Matching is case sensitive: "3D" must be upper case while "audio" and "video" are
            // lower case.
            if (this._type.equals("3D")) return POITYPE.POI3D;
            else if (this._type.equals("audio")) return POITYPE.POIAUDIO;
            else if (this._type.equals("video")) return POITYPE.POIVIDEO;
        }
        return POITYPE.POIUNK;
    }
    public boolean isUserAround(Location usrLoc) {
        // A missing latitude, longitude or user location counts as not around rather than failing.
        if((this._longitude==null)||(this._latitude==null)||(usrLoc==null)) return false;
        // The provider name given to Location is only a label; distanceTo uses just the
        // coordinates.
        Location poiLoc = new Location("poi");
        poiLoc.setLatitude(Double.parseDouble(this._latitude));
        poiLoc.setLongitude(Double.parseDouble(this._longitude));
        // distanceTo gives the distance in metres, and the test below is inclusive, so exactly
        // 100.0 m counts as around while 100.1 m does not.
        float distance = poiLoc.distanceTo(usrLoc);
        if (distance <= 100.0f) return true;
        else return false;
    }

    // Static loader
    /**
     * loadById
     *
     * Recherche une entité par son identifiant unique
     *
     * @param uid l'identifiant à rechercher
     * @return une entité Poi trouvée ou null
     */
    public static Poi loadById(int uid) {
        Poi entity = null;
        SQLiteDatabase db = CoreData.shared(null).getDb();
        // Without a database the caller gets null, the same as for an unknown uid.
        if (db == null) return null;
        String sql = "SELECT * from "+TABLENAME+" WHERE "+"uid=" + "\""+String.valueOf(uid)+"\"";
        Cursor reqResult = db.rawQuery(sql,null);
        if (reqResult!=null&&reqResult.getCount()>0) {
            reqResult.moveToFirst();
            entity = new Poi();
            entity.parseRow(reqResult);
        }
        // The cursor is released whether or not a row was found.
        if (reqResult!=null) reqResult.close();
        return entity;
    }








} // End of Class
