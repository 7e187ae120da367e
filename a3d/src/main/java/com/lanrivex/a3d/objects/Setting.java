/*
 * Holds one settings row: target x/y, radius, min and max, tolerance, lifes, answer and a face
 * string, linked by id to a game, media, poi, map and cir. cubeFace reads _face into Media's FACES
 * enum, so settings and medias share one face vocabulary, and loadById fills a new instance from
 * the settings table through the inherited parseRow. CREATOR lets Android rebuild instances from a
 * Parcel.
 */
package com.lanrivex.a3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.a3d.engine.CoreData;

public class Setting extends BaseObject {

    protected int _targetX, _targetY;
    protected int _radius;
    protected int _min, _max;
    protected int _tolerance;
    protected int _lifes, _answer;
    protected String _face;
    /**
     * Ids of the game and media rows this setting is linked to.
     */
    protected int _gamId, _medId;
    /**
     * Ids of the poi, map and cir the setting belongs to, the same trio the other object classes
     * carry.
     */
    protected int _poiId, _mapId, _cirId;

    /**
     * Android rebuilds Setting objects, or arrays of them, from a Parcel through this CREATOR.
     */
    public static final Parcelable.Creator<Setting> CREATOR = new Parcelable.Creator<Setting>()
    {
        public Setting createFromParcel(Parcel in) { return new Setting(in); }
        public Setting[] newArray(int size) { return new Setting[size]; }
    };

    /**
     * Table name used to build the loadById query.
     */
    public final static String TABLENAME = "settings";

    public Setting() {
        super();
    }

    public Setting(Parcel in) {
        super(in);
    }

    // --- Getters & Setters
    public int getTargetX() {
        return _targetX;
    }

    public void setTargetX(int targetX) {
        _targetX = targetX;
    }

    public int getTargetY() {
        return _targetY;
    }

    public void setTargetY(int targetY) {
        _targetY = targetY;
    }

    public int getRadius() {
        return _radius;
    }

    public void setRadius(int radius) {
        _radius = radius;
    }

    public int getMin() {
        return _min;
    }

    public void setMin(int min) {
        _min = min;
    }

    public int getMax() {
        return _max;
    }

    public void setMax(int max) {
        _max = max;
    }

    public int getTolerance() {
        return _tolerance;
    }

    public void setTolerance(int tolerance) {
        _tolerance = tolerance;
    }

    public int getLifes() {
        return _lifes;
    }

    public void setLifes(int lifes) {
        _lifes = lifes;
    }

    public int getAnswer() {
        return _answer;
    }

    public void setAnswer(int answer) {
        _answer = answer;
    }

    public String getFace() {
        return _face;
    }

    public void setFace(String face) {
        _face = face;
    }

    public int getGamId() {
        return _gamId;
    }

    public void setGamId(int gamId) {
        _gamId = gamId;
    }

    public int getMedId() {
        return _medId;
    }

    public void setMedId(int medId) {
        _medId = medId;
    }

    public int getPoiId() {
        return _poiId;
    }

    public void setPoiId(int poiId) {
        _poiId = poiId;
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

    // --- Custom getters ---
    public Media.FACES cubeFace() {

        // Same exact, case-sensitive mapping as Media.cubeFace: "left" gives FACELEFT, while null,
        // "Left" or any other string gives FACEUNK.
        if (_face != null) {
            if (_face.equals("front")) {
                return Media.FACES.FACEFRONT;
            } else if (_face.equals("right")) {
                return Media.FACES.FACERIGHT;
            } else if (_face.equals("back")) {
                return Media.FACES.FACEBACK;
            } else if (_face.equals("left")) {
                return Media.FACES.FACELEFT;
            } else if (_face.equals("up")) {
                return Media.FACES.FACEUP;
            } else if (_face.equals("down")) {
                return Media.FACES.FACEDOWN;
            }
        }

        return Media.FACES.FACEUNK;
    }

    // --- Data getter
    public static Setting loadById(int uid) {
        Setting result = null;

        // Returns null straight away when getDb gives no database.
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db != null) {
            String query = "SELECT * from " + TABLENAME + " WHERE uid=\"" + uid + "\"";
            Cursor reqResult = db.rawQuery(query, null);
            // With no matching row result stays null; otherwise the cursor is moved to the first
            // row so parseRow can read the fields from it, and any further rows are ignored.
            if (reqResult != null && reqResult.getCount() > 0) {
                reqResult.moveToFirst();
                result = new Setting();
                result.parseRow(reqResult);
            }
            // Closed on both paths, after parseRow is done with it.
            if (reqResult != null) reqResult.close();
        }
        return result;
    }
}
