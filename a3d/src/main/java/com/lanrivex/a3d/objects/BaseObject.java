/*
 * Gives each model subclass persistence driven by reflection over its fields. A field is included
 * when the concrete class declares it, its name starts with an underscore and its type is int or
 * String. Each such field maps to a database column named without the underscore and to one Parcel
 * slot. reflectToDb writes these fields through the database that CoreData shares, and parseRow
 * fills them from a cursor row. writeToParcel and the Parcel constructor copy them in the order
 * the fields are visited. A subclass needs only the underscored fields, a static TABLENAME and a
 * CREATOR that calls the Parcel constructor.
 */
package com.lanrivex.a3d.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivex.a3d.engine.CoreData;
import com.lanrivex.a3d.engine.Log;

import java.lang.reflect.Field;

public class BaseObject implements Parcelable{
    public BaseObject() {
    }

    /**
     * Reads values in the same field order that writeToParcel writes them, so a parcel can only be
     * read by the class that wrote it. With a null parcel the fields keep their defaults, and
     * after an exception the error is logged and the remaining fields stay unset.
     */
    public BaseObject(Parcel in) {
        if (in != null) {
            try {
                // getDeclaredFields returns only the fields of the runtime subclass, so fields
                // declared in BaseObject or in an intermediate class are never visited.
                Field[] fields = this.getClass().getDeclaredFields();
                for (Field f : fields) {
                    if (f.getName().startsWith("_")) {
                        if (f.getType() == int.class) {
                            f.setInt(this, in.readInt());
                        }
                        if (f.getType() == String.class) {
                            f.set(this, in.readString());
                        }
                    }
                }
            } catch (Exception e) {
                Log.write("WARNING : " + this.getClass().getName() + ".writeToParcel, " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * When isCreation is true, every underscored field, _uid included, goes into an insert.
     * Otherwise _uid is held back and used as the key of an update. Exceptions are logged and
     * swallowed, so the caller gets no sign that the write failed.
     */
    public void reflectToDb(boolean isCreation) {
        SQLiteDatabase db = CoreData.shared(null).getDb();
        if (db != null) {
            try {
                Field[] fields = this.getClass().getDeclaredFields();
                ContentValues entry = new ContentValues();
                String tableName = null;
                int oid = -1;
                for (Field f : fields) {
                    if (f.getName().startsWith("_")) {
                        // For example, for a Circuit with _uid 3 and isCreation false, _uid is
                        // skipped here and captured as oid, and the other columns then update the
                        // row where uid is "3".
                        if ((f.getName().equals("_uid") && isCreation) || (!f.getName().equals("_uid"))) {
                            if (f.getType() == int.class) {
                                entry.put(f.getName().substring(1), f.getInt(this));
                            }
                            if (f.getType() == String.class) {
                                entry.put(f.getName().substring(1), (String) f.get(this));
                            }
                        } else if (f.getName().equals("_uid")) {
                            oid = f.getInt(this);
                        }
                    } else if (f.getName().equals("TABLENAME")) {
                        tableName = (String) f.get(this);
                    }
                }
                if (tableName != null) {
                    // If the class has no _uid field, oid stays -1, so even a call with isCreation
                    // false ends in an insert.
                    if (!isCreation && oid != -1) {
                        db.update(tableName, entry, "uid=\"" + String.valueOf(oid) + "\"", null);
                    } else {
                        db.insert(tableName, "", entry);
                    }
                }
            } catch (Exception e) {
                Log.write("WARNING : " + this.getClass().getName() + ".reflectToDb, " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Reads from whatever row the cursor is positioned on, so the caller must move it to a row
     * first. A field whose column is absent from the result keeps its current value.
     */
    public void parseRow(Cursor rawReq) {
        if (rawReq != null) {
            try {
                Field[] fields = this.getClass().getDeclaredFields();
                for (Field f : fields) {
                    if (f.getName().startsWith("_")) {
                        int index = rawReq.getColumnIndex(f.getName().substring(1));
                        if (index != -1) {
                            if (f.getType() == int.class) {
                                f.setInt(this, rawReq.getInt(index));
                            }
                            if (f.getType() == String.class) {
                                f.set(this, rawReq.getString(index));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.write("WARNING : " + this.getClass().getName() + ".parseRow, " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the int and String fields in the order the Parcel constructor reads them; fields of
     * any other type are not carried.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (out != null) {
            try {
                Field[] fields = this.getClass().getDeclaredFields();
                for (Field f : fields) {
                    if (f.getName().startsWith("_")) {
                        if (f.getType() == int.class) {
                            out.writeInt(f.getInt(this));
                        }
                        if (f.getType() == String.class) {
                            out.writeString((String) f.get(this));
                        }
                    }
                }
            } catch (Exception e) {
                Log.write("WARNING : " + this.getClass().getName() + ".writeToParcel, " + e.getLocalizedMessage());
            }
        }
    }
}
