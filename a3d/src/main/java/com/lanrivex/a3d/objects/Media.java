/*
 * Holds one media row with x/y position, layer, a face string and the poi, map and cir ids it
 * belongs to, and turns its stored strings into enums. mediaType and cubeFace map the raw _type
 * and _face strings, and computeCoords3D and iconName build on them. loadById fills a new instance
 * from the medias table through the inherited parseRow, and CREATOR lets Android rebuild instances
 * from a Parcel.
 */
package com.lanrivex.a3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.a3d.engine.Coords3D;
import com.lanrivex.a3d.engine.CoreData;

public class Media extends BaseObject {

    protected int _uid;
    protected String _name, _type, _face;
    protected int _x, _y, _layer;
    protected int _poiId, _mapId, _cirId;

    /**
     * Android's Parcelable mechanism looks up this static CREATOR by name to rebuild a Media, or
     * an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>()
    {
        public Media createFromParcel(Parcel in) { return new Media(in); }
        public Media[] newArray(int size) { return new Media[size]; }
    };

    /**
     * reflectToDb finds this field by its name, and loadById reads the table it names.
     */
    public final static String TABLENAME = "medias";

    public Media() {
        super();
    }

    public Media(Parcel in) {
        super(in);
    }

    // A game hands its bonus back as a new copy: the same media is the same row.
    @Override
    public boolean equals(Object other) {
        // Two medias match only when both uid and cirId are equal, so the same uid under another
        // cir stays distinct.
        return other instanceof Media && ((Media) other)._uid == _uid && ((Media) other)._cirId == _cirId;
    }

    @Override
    public int hashCode() {
        // Hashing on uid alone keeps equal objects on equal hashes, since equality requires a
        // matching uid; medias differing only in cirId share a hash but do not compare equal.
        return _uid;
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
        this._name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getFace() {
        return _face;
    }

    public void setFace(String face) {
        _face = face;
    }

    public int getX() {
        return _x;
    }

    public void setX(int x) {
        _x = x;
    }

    public int getY() {
        return _y;
    }

    public void setY(int y) {
        _y = y;
    }

    public int getLayer() {
        return _layer;
    }

    public void setLayer(int layer) {
        _layer = layer;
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
        _mapId = mapId;
    }

    public int getCirId() {
        return _cirId;
    }

    public void setCirId(int cirId) {
        this._cirId = cirId;
    }

    // --- Enums ---
    public enum MEDIATYPE {AUDIO, VIDEO, MUSIC, GAMESIZEGUESS, GAMEPAIR, GAMEAIM, WEBVIEW, UNKNOW}
    public enum FACES {FACEFRONT, FACERIGHT, FACEBACK, FACELEFT, FACEUP, FACEDOWN, FACEUNK}

    // --- Custom getters ---
    public MEDIATYPE mediaType() {

        // Matching is exact and case-sensitive: a null _type, "Audio" or any unlisted string all
        // fall through to UNKNOW.
        if (_type != null) {
            if (_type.equals("audio")) {
                return MEDIATYPE.AUDIO;
            }
            else if (_type.equals("music")) {
                return MEDIATYPE.MUSIC;
            }
            else if (_type.equals("video")) {
                return MEDIATYPE.VIDEO;
            }
            else if (_type.equals("sizeguess")) {
                return MEDIATYPE.GAMESIZEGUESS;
            }
            else if (_type.equals("pair")) {
                return MEDIATYPE.GAMEPAIR;
            }
            else if (_type.equals("aim")) {
                return MEDIATYPE.GAMEAIM;
            }
            else if (_type.equals("webview")) {
                return MEDIATYPE.WEBVIEW;
            }
        }

        return MEDIATYPE.UNKNOW;
    }

    public Coords3D computeCoords3D() {
        // The face passed along is the parsed enum, so a missing or unrecognised _face reaches
        // Coords3D as FACEUNK.
        return Coords3D.computeCoords3D(_x, _y, cubeFace());
    }

    public FACES cubeFace() {

        if (_face != null) {
            if (_face.equals("front")) {
                return FACES.FACEFRONT;
            }
            else if (_face.equals("right")) {
                return FACES.FACERIGHT;
            }
            else if (_face.equals("back")) {
                return FACES.FACEBACK;
            }
            else if (_face.equals("left")) {
                return FACES.FACELEFT;
            }
            else if (_face.equals("up")) {
                return FACES.FACEUP;
            }
            else if (_face.equals("down")) {
                return FACES.FACEDOWN;
            }
        }

        return FACES.FACEUNK;
    }

    public String iconName(boolean on) {
        // Builds prefix, type part and optional suffix, e.g. a "pair" media with on=true gives
        // "ico_game_card_on"; WEBVIEW and UNKNOW have no case, so only the prefix and any suffix
        // remain.
        String imageName = "ico_";

        switch (mediaType()) {
            case AUDIO:
                imageName += "media_audio";
                break;
            case VIDEO:
                imageName += "media_video";
                break;
            case MUSIC:
                imageName += "media_music";
                break;

            case GAMESIZEGUESS:
                imageName += "game_reflexion";
                break;
            case GAMEPAIR:
                imageName += "game_card";
                break;
            case GAMEAIM:
                imageName += "game_timetravel";
                break;
        }

        if (on) {
            imageName += "_on";
        }

        return imageName;
    }

    // --- Data getter
    public static Media loadById(int uid) {
        Media result = null;

        // Returns null when no database is available, without querying.
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db != null) {
            String query = "SELECT * from " + TABLENAME + " WHERE uid=\"" + uid + "\"";
            Cursor reqResult = db.rawQuery(query, null);
            // Only the first row is read; a uid with no row leaves result null.
            if (reqResult != null && reqResult.getCount() > 0) {
                reqResult.moveToFirst();
                result = new Media();
                // parseRow fills the fields from the cursor's current row, which is why
                // moveToFirst must come before it and the cursor must still be open.
                result.parseRow(reqResult);
            }
            // The cursor is closed whether or not a row was found.
            if (reqResult != null) reqResult.close();
        }
        return result;
    }

}
