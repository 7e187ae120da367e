/*
 * Models one row of the medias table: a media item placed on a cube face at integer x/y, with a
 * type string that decides how it is shown. mediaType and cubeFace turn the raw type and face
 * strings into the MEDIATYPE and FACES enums, which then drive iconName and computeCoords3D. Rows
 * come in through loadById and BaseObject.parseRow, and equality treats two instances with the
 * same uid and cirId as the same media.
 */
package com.lanrivex.avignon3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.avignon3d.engine.Coords3D;
import com.lanrivex.avignon3d.engine.CoreData;

public class Media extends BaseObject {

    public static final String TABLENAME = "medias";
    public static final Parcelable.Creator<Media> CREATOR =  new Parcelable.Creator<Media>() {
        public Media createFromParcel(Parcel in) { return new Media(in); }
        public Media[] newArray(int size) { return new Media[size]; }
    };



    /**
     * Cube faces a media can sit on; FACEUNK is what cubeFace returns for a null or unrecognised
     * face string, and Setting reuses this enum.
     */
    public static enum FACES
    {
        FACEFRONT,
        FACERIGHT,
        FACEBACK,
        FACELEFT,
        FACEUP,
        FACEDOWN,
        FACEUNK;
    }


    /**
     * UNKNOW is the fallback of mediaType, and like WEBVIEW it gets no icon suffix in iconName.
     */
    public static enum MEDIATYPE
    {
        AUDIO,
        VIDEO,
        MUSIC,
        GAMESIZEGUESS,
        GAMEPAIR,
        GAMEAIM,
        WEBVIEW,
        UNKNOW;
    }









    
    // Internal core data
    protected int _uid;
    protected String _name;
    protected String _type;
    protected String _face;
    protected int _x;
    protected int _y;
    protected int _layer;
    protected int _poiId;
    protected int _mapId;
    protected int _cirId;







    public Media() { }

    public Media(Parcel in) { super(in); }

    // A game hands its bonus back as a new copy: the same media is the same row.
    @Override
    public boolean equals(Object o) { return o instanceof Media && ((Media) o)._uid == _uid && ((Media) o)._cirId == _cirId; }
    /**
     * Hashing on uid alone keeps the contract with equals, since equal instances always share a
     * uid; instances that differ only in cirId land in the same bucket.
     */
    @Override
    public int hashCode() { return _uid; }

    // Getters / Setters
    public int getUid() { return _uid; }
    public void setUid(int uid) { this._uid = uid; }
    public String getName() { return _name; }
    public void setName(String name) { this._name = name; }
    public String getType() { return _type; }
    public void setType(String type) { this._type = type; }
    public String getFace() { return _face; }
    public void setFace(String face) { this._face = face; }
    public int getX() { return _x; }
    public void setX(int x) { this._x = x; }
    public int getY() { return _y; }
    public void setY(int y) { this._y = y; }
    public int getLayer() { return _layer; }
    public void setLayer(int layer) { this._layer = layer; }
    public int getPoiId() { return _poiId; }
    public void setPoiId(int poiId) { this._poiId = poiId; }
    public int getMapId() { return _mapId; }
    public void setMapId(int mapId) { this._mapId = mapId; }
    public int getCirId() { return _cirId; }
    public void setCirId(int cirId) { this._cirId = cirId; }

    // Accessors
    public MEDIATYPE mediaType() {
        // Matching is exact and case sensitive, so "Audio" or a null type both give UNKNOW.
        if(this._type!=null) {
            if (this._type.equals("audio")) return MEDIATYPE.AUDIO;
            else if (this._type.equals("music")) return MEDIATYPE.MUSIC;
            else if (this._type.equals("video")) return MEDIATYPE.VIDEO;
            else if (this._type.equals("sizeguess")) return MEDIATYPE.GAMESIZEGUESS;
            else if (this._type.equals("pair")) return MEDIATYPE.GAMEPAIR;
            else if (this._type.equals("aim")) return MEDIATYPE.GAMEAIM;
            else if (this._type.equals("webview")) return MEDIATYPE.WEBVIEW;
        }
        return MEDIATYPE.UNKNOW;
    }
    public Coords3D computeCoords3D() {
        // Coordinates come from the stored x, y and the resolved face; a face string that is not
        // recognised is passed on as FACEUNK.
        return Coords3D.computeCoords3D(this._x, this._y, this.cubeFace());
    }
    public FACES cubeFace() {
        if(this._face!=null) {
            if (this._face.equals("front")) return FACES.FACEFRONT;
            else if (this._face.equals("right")) return FACES.FACERIGHT;
            else if (this._face.equals("back")) return FACES.FACEBACK;
            else if (this._face.equals("left")) return FACES.FACELEFT;
            else if (this._face.equals("up")) return FACES.FACEUP;
            else if (this._face.equals("down")) return FACES.FACEDOWN;
        }
        return FACES.FACEUNK;
    }
    public String iconName(boolean onStatus) {
        String baseName = "ico_";
        // WEBVIEW and UNKNOW have no case, so they keep the bare prefix: a webview with onStatus
        // true yields "ico__on", while a pair game yields "ico_game_card_on".
        switch (this.mediaType()) {
            case GAMESIZEGUESS: baseName += "game_reflexion"; break;
            case GAMEPAIR: baseName += "game_card"; break;
            case GAMEAIM: baseName += "game_timetravel"; break;
            case VIDEO: baseName += "media_video"; break;
            case AUDIO: baseName += "media_audio"; break;
            case MUSIC: baseName += "media_music"; break;
        }
        if(onStatus) baseName += "_on";
        return baseName;
    }

    // Static loader
    /**
     * loadById
     *
     * Recherche une entité par son identifiant unique
     *
     * @param uid l'identifiant à rechercher
     * @return une entité Media trouvée ou null
     */
    public static Media loadById(int uid) {
        // Same lookup as the other entities: null when there is no database, a null cursor or no
        // row, else the first row parsed by BaseObject, with the cursor closed before returning.
        Media entity = null;
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db == null) return null;
        String sql = "SELECT * from "+TABLENAME+" WHERE "+"uid=" + "\""+String.valueOf(uid)+"\"";
        Cursor reqResult = db.rawQuery(sql,null);
        if (reqResult!=null&&reqResult.getCount()>0) {
            reqResult.moveToFirst();
            entity = new Media();
            entity.parseRow(reqResult);
        }
        if (reqResult!=null) reqResult.close();
        return entity;
    }








} // End of Class
