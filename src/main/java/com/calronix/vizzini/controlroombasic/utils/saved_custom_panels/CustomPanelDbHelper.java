package com.calronix.vizzini.controlroombasic.utils.saved_custom_panels;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database file of saved custom panels, creating its one table on first use.
 */
public class CustomPanelDbHelper extends SQLiteOpenHelper
{
    // Increment the version when the schema changes; onUpgrade then starts the table afresh.
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "CustomPanels.db";

    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + CustomPanelContract.CustomPanel.TABLE_NAME + " (" +
                    CustomPanelContract.CustomPanel._ID + " INTEGER PRIMARY KEY," +
                    CustomPanelContract.CustomPanel.COLUMN_NAME_PANEL_NAME + " TEXT," +
                    CustomPanelContract.CustomPanel.COLUMN_NAME_CHOSEN_VALUE_TYPES + " TEXT)";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + CustomPanelContract.CustomPanel.TABLE_NAME;

    public CustomPanelDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The saved panels are dropped, not migrated.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
}
