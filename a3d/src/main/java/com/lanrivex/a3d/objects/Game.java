/*
 * Holds one row of the games table, loaded and saved through BaseObject's reflection over its
 * underscored fields. It keeps the strings type, name and rule, and the integer columns medId,
 * poiId, mapId and cirId. gameType turns the stored type string into a GAMETYPE value. loadById
 * fetches a row by uid, and CREATOR supports Parcel transfer.
 */
package com.lanrivex.a3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.a3d.engine.CoreData;

public class Game  extends BaseObject{
    /**
     * Both reflectToDb and loadById use this as the table name.
     */
    public static final String TABLENAME = "games";
    protected int _uid;
    protected String _type;
    protected String _name;
    protected String _rule;
    protected int _medId;
    protected int _poiId;
    protected int _mapId;
    protected int _cirId;

    public int getUid() {
        return _uid;
    }

    public void setUid(int uid) {
        this._uid = uid;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getRule() {
        return _rule;
    }

    public void setRule(String rule) {
        this._rule = rule;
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

    /**
     * GAMEUNK is the fallback for a null type or any type string that matches none of the three
     * known ones.
     */
    public enum GAMETYPE {SIZEGUESS, PAIR, AIM, GAMEUNK};
    /**
     * we convert the type to a game type
     *
     * @return game type
     */
    public GAMETYPE gameType() {
        // Matching is exact and case-sensitive, so "Pair" or " aim" gives GAMEUNK, as does a null
        // _type.
        if (_type != null) {
            if (_type.equals("sizeguess")) {
                return GAMETYPE.SIZEGUESS;
            }
            if (_type.equals("pair")) {
                return GAMETYPE.PAIR;
            }
            if (_type.equals("aim")) {
                return GAMETYPE.AIM;
            }
        }
        return GAMETYPE.GAMEUNK;
    }

    /**
     * Works like Circuit.loadById: it returns null when the database is missing or no row matches,
     * and otherwise parses the first matching row into a new Game and closes the cursor.
     */
    public static Game loadById(int anId) {
        Game result = null;
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db != null) {
            Cursor rawReq = db.rawQuery("SELECT * from " + Game.TABLENAME + " WHERE uid=\"" + anId + "\"", null);
            if ((rawReq != null) && (rawReq.getCount() > 0)) {
                rawReq.moveToFirst();
                result = new Game();
                result.parseRow(rawReq);
            }
            if (rawReq != null) rawReq.close();
        }
        return result;
    }

    public Game(Parcel in) {
        super(in);
    }

    public Game() {
    }

    /**
     * Android uses this creator to rebuild a Game from a Parcel through the BaseObject Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        public Game[] newArray(int size) {
            return new Game[size];
        }
    };
}
