/*
 * Holds one row of the circuits table and relies on BaseObject's reflection for loading, saving
 * and parceling. Each underscored field name without its underscore is the column name, so
 * _langCode reads the column langCode. loadById looks a row up by uid, and dataPath derives the
 * circuit's directory from that uid. CREATOR lets instances travel in a Parcel.
 */
package com.lanrivex.a3d.objects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.a3d.engine.ContentManager;
import com.lanrivex.a3d.engine.CoreData;

public class Circuit extends BaseObject {
    /**
     * BaseObject.reflectToDb reads this through reflection to choose the table it writes to.
     */
    public static final String TABLENAME = "circuits";
    protected int _uid;
    protected String _name;
    protected int _version;
    protected String _filename;
    protected String _lang;
    protected String _langCode;
    protected String _preview;
    protected int _isDownloaded;

    public int getUid() {
        return _uid;
    }

    public void setUid(int uid) {
        this._uid = uid;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        this._version = version;
    }

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String filename) {
        this._filename = filename;
    }

    public String getLang() {
        return _lang;
    }

    public void setLang(String lang) {
        this._lang = lang;
    }

    public String getLangCode() {
        return _langCode;
    }

    public void setLangCode(String langCode) {
        this._langCode = langCode;
    }

    public String getPreview() {
        return _preview;
    }

    public void setPreview(String preview) {
        this._preview = preview;
    }

    public int getIsDownloaded() {
        return _isDownloaded;
    }

    /**
     * Only the stored value 1 counts as downloaded; 0 or any other number gives false.
     */
    public boolean isDownloaded() {
        return (_isDownloaded == 1);
    }

    public void setIsDownloaded(int isDownloaded) {
        this._isDownloaded = isDownloaded;
    }

    /**
     * we compute the path to lauch a circuit
     *
     * @return path of circuit
     */
    public String dataPath() {
        // For example, a uid of 12 gives ContentManager.dataPath() followed by "c12/".
        return (ContentManager.dataPath() + "c" + String.valueOf(_uid) + "/");
    }

    /**
     * Returns null when the database is unavailable or no row has that uid. If several rows share
     * the uid, only the first is parsed, and the cursor is closed before returning.
     */
    public static Circuit loadById(int anId) {
        Circuit result = null;
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db != null) {
            Cursor rawReq = db.rawQuery("SELECT * from " + Circuit.TABLENAME + " WHERE uid=\"" + anId + "\"", null);
            if ((rawReq != null) && (rawReq.getCount() > 0)) {
                rawReq.moveToFirst();
                result = new Circuit();
                result.parseRow(rawReq);
            }
            if (rawReq != null) rawReq.close();
        }
        return result;
    }

    public Circuit(Parcel in) {
        super(in);
    }

    public Circuit() {
    }

    /**
     * Android calls this to rebuild a Circuit from a Parcel, with the fields filled by the
     * BaseObject Parcel constructor.
     */
    public static final Parcelable.Creator<Circuit> CREATOR = new Parcelable.Creator<Circuit>() {
        public Circuit createFromParcel(Parcel in) {
            return new Circuit(in);
        }

        public Circuit[] newArray(int size) {
            return new Circuit[size];
        }
    };
}
