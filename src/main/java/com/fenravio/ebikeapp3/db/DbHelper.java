/*
 * Opens the app's SQLite database, creating every table the first time and adding columns when it
 * opens a file from an older version. SQLiteOpenHelper decides which path runs by comparing the
 * stored version with DATABASE_VERSION, and it wraps each path in a transaction, so a failed
 * statement leaves the file as it was.
 */
package com.fenravio.ebikeapp3.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenravio.ebikeapp3.db.table.BikeInfoTable;
import com.fenravio.ebikeapp3.db.table.MediaTable;
import com.fenravio.ebikeapp3.db.table.PathTable;
import com.fenravio.ebikeapp3.db.table.PointTable;
import com.fenravio.ebikeapp3.db.table.RHRTable;
import com.fenravio.ebikeapp3.db.table.RideDataTable;
import com.fenravio.ebikeapp3.db.table.SpotTable;
import com.fenravio.ebikeapp3.db.table.TrainingRecordTable;
import com.fenravio.ebikeapp3.db.table.TravelRecordTable;

/**
 * The app's one database. App builds it before its base context is attached, so the constructor
 * only keeps the context; the database opens on first use.
 */
public class DbHelper extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "ebike.db";
    /**
     * Version 2 added the model column of rdata, version 3 its level column.
     */
    public static final int DATABASE_VERSION = 3;

    private static final String SQL_CREATE_HAUNT = "CREATE TABLE haunt (_id INTEGER PRIMARY KEY, name TEXT, lat REAL, lng REAL)";

    public DbHelper(Context context)
    {
        // Passing null uses the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // onCreate runs only for a new file, and onUpgrade is then skipped, so these statements
        // alone must produce the version 3 schema.
        db.execSQL(TravelRecordTable.SQL_CREATE_ENTRIES);
        db.execSQL(PathTable.SQL_CREATE_ENTRIES);
        db.execSQL(PointTable.SQL_CREATE_ENTRIES);
        db.execSQL(RideDataTable.SQL_CREATE_ENTRIES);
        db.execSQL(SpotTable.SQL_CREATE_ENTRIES);
        db.execSQL(MediaTable.SQL_CREATE_ENTRIES);
        db.execSQL(TrainingRecordTable.SQL_CREATE_ENTRIES);
        db.execSQL(RHRTable.SQL_CREATE_ENTRIES);
        db.execSQL(BikeInfoTable.SQL_CREATE_ENTRIES);
        // The haunt table is defined in this class, unlike the tables above.
        db.execSQL(SQL_CREATE_HAUNT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The checks are separate ifs, not else-ifs, so steps accumulate. Version 1 runs both, and
        // version 2 adds only the level column.
        if (oldVersion < 2)
        {
            db.execSQL(RideDataTable.SQL_ALTER_ADD_MODEL_COLUMN);
        }
        if (oldVersion < 3)
        {
            // A file already at version 3 reaches neither step. Opening a newer file goes to
            // onDowngrade instead.
            db.execSQL(RideDataTable.SQL_ALTER_ADD_LEVEL_COLUMN);
        }
    }
}
