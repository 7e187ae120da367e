/*
 * Holds one row of the settings table: numeric parameters such as a target x/y, radius, min, max,
 * tolerance, lifes and answer, a face string and several linking ids. Unlike the other entities it
 * keeps no uid field, though loadById still selects by the uid column and leaves filling the
 * fields to BaseObject.parseRow. cubeFace reads the face string into Media.FACES, the same enum
 * that media use for their placement.
 */
package com.lanrivex.avignon3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.avignon3d.engine.CoreData;

public class Setting extends BaseObject {

    public static final String TABLENAME = "settings";
    /**
     * Parcel restoration goes entirely through BaseObject, since the Parcel constructor only calls
     * super.
     */
    public static final Parcelable.Creator<Setting> CREATOR =  new Parcelable.Creator<Setting>() {
        public Setting createFromParcel(Parcel in) { return new Setting(in); }
        public Setting[] newArray(int size) { return new Setting[size]; }
    };



















    // Internal core data
    protected int _targetX;
    protected int _targetY;
    protected int _radius;
    protected int _min;
    protected int _max;
    protected int _tolerance;
    protected int _lifes;
    protected int _answer;
    /**
     * Stored raw and returned raw by getFace; cubeFace is what interprets it.
     */
    protected String _face;
    protected int _gamId;
    protected int _medId;
    protected int _poiId;
    protected int _mapId;
    protected int _cirId;


    public Setting() { }

    public Setting(Parcel in) { super(in); }

    // Getters / Setters
    public int getTargetX() { return _targetX; }
    public void setTargetX(int targetX) { this._targetX = targetX; }
    public int getTargetY() { return _targetY; }
    public void setTargetY(int targetY) { this._targetY = targetY; }
    public int getRadius() { return _radius; }
    public void setRadius(int radius) { this._radius = radius; }
    public int getMin() { return _min; }
    public void setMin(int min) { this._min = min; }
    public int getMax() { return _max; }
    public void setMax(int max) { this._max = max; }
    public int getTolerance() { return _tolerance; }
    public void setTolerance(int tolerance) { this._tolerance = tolerance; }
    public int getLifes() { return _lifes; }
    public void setLifes(int lifes) { this._lifes = lifes; }
    public int getAnswer() { return _answer; }
    public void setAnswer(int answer) { this._answer = answer; }
    public String getFace() { return _face; }
    public void setFace(String face) { this._face = face; }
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
















    // Accessors
    public Media.FACES cubeFace() {
        // The mapping is identical to Media.cubeFace, so a face string added there has to be added
        // here too for both to agree; null or an unknown string gives FACEUNK.
        if(this._face!=null) {
            if (this._face.equals("front")) return Media.FACES.FACEFRONT;
            else if (this._face.equals("right")) return Media.FACES.FACERIGHT;
            else if (this._face.equals("back")) return Media.FACES.FACEBACK;
            else if (this._face.equals("left")) return Media.FACES.FACELEFT;
            else if (this._face.equals("up")) return Media.FACES.FACEUP;
            else if (this._face.equals("down")) return Media.FACES.FACEDOWN;
        }
        return Media.FACES.FACEUNK;
    }

    // Static loader
    /**
     * loadById
     *
     * Recherche une entité par son identifiant unique
     *
     * @param uid l'identifiant à rechercher
     * @return une entité Setting trouvée ou null
     */
    public static Setting loadById(int uid) {
        Setting entity = null;
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db == null) return null;
        // The uid column is matched against a quoted number, WHERE uid="3" for uid 3, even though
        // this class has no uid field of its own.
        String sql = "SELECT * from "+TABLENAME+" WHERE "+"uid=" + "\""+String.valueOf(uid)+"\"";
        Cursor reqResult = db.rawQuery(sql,null);
        // An empty result or a null cursor returns null; otherwise the first row is parsed, and
        // the cursor is closed in both cases.
        if (reqResult!=null&&reqResult.getCount()>0) {
            reqResult.moveToFirst();
            entity = new Setting();
            entity.parseRow(reqResult);
        }
        if (reqResult!=null) reqResult.close();
        return entity;
    }








} // End of Class
