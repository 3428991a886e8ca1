package com.calronix.vizzini.controlroombasic.utils.saved_custom_panels;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calronix.vizzini.controlroombasic.enums.ValueTypes;
import com.calronix.vizzini.controlroombasic.models.CustomPanel;

import java.util.ArrayList;

/**
 * Static helpers. Each call opens its own database helper and closes it before returning, so no
 * connection is shared between calls.
 */
public class CustomPanelManager
{
    //Save a CustomPanel to database for persistence
    public static void saveCustomPanel(Context context, CustomPanel customPanel)
    {
        //Initialize database
        CustomPanelDbHelper mDbHelper = new CustomPanelDbHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        //Create ContentValues object and load with params
        ContentValues values = new ContentValues();

        //Put panel name as a string
        values.put(CustomPanelContract.CustomPanel.COLUMN_NAME_PANEL_NAME, customPanel.getName());

        //Put valueTypes as a single string for database storage in a single record
        values.put(CustomPanelContract.CustomPanel.COLUMN_NAME_CHOSEN_VALUE_TYPES, ValueTypes.getCSVStringFromValueTypes(customPanel.getValueTypes()));

        //Insert record
        long rowId = db.insert(CustomPanelContract.CustomPanel.TABLE_NAME, null, values);
        // insert returns -1 when the row cannot be written, so the panel then carries -1 as its
        // id.
        customPanel.setId(rowId);
        mDbHelper.close();
    }

    //Update a CustomPanel in database for persistence
    public static void updateCustomPanel(Context context, CustomPanel customPanel)
    {
        //Initialize database
        CustomPanelDbHelper mDbHelper = new CustomPanelDbHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // New value for one row
        ContentValues values = new ContentValues();
        values.put(CustomPanelContract.CustomPanel.COLUMN_NAME_PANEL_NAME, customPanel.getName());
        values.put(CustomPanelContract.CustomPanel.COLUMN_NAME_CHOSEN_VALUE_TYPES, ValueTypes.getCSVStringFromValueTypes(customPanel.getValueTypes()));

        // Which rows to update, based on the ID
        String where = CustomPanelContract.CustomPanel._ID + " LIKE ?";
        // The id is passed as text. With no wildcard characters in it, LIKE matches only the row
        // whose _ID equals that number; for example "15" does not match id 5.
        String[] whereArgs = { "" + customPanel.getId() };

        // If no row has this id, nothing is changed and no row is created. The count of updated
        // rows is ignored.
        db.update(
                CustomPanelContract.CustomPanel.TABLE_NAME,
                values,
                where,
                whereArgs);

        mDbHelper.close();
    }

    //Fetch an array of custom panels, if any
    public static ArrayList<CustomPanel> loadCustomPanels(Context context)
    {
        //Create empty customPanel array
        ArrayList<CustomPanel> customPanels = new ArrayList<CustomPanel>();

        //Initialize db
        CustomPanelDbHelper mDbHelper = new CustomPanelDbHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                CustomPanelContract.CustomPanel._ID,
                CustomPanelContract.CustomPanel.COLUMN_NAME_PANEL_NAME,
                CustomPanelContract.CustomPanel.COLUMN_NAME_CHOSEN_VALUE_TYPES
        };

        // How you want the results sorted in the resulting Cursor
        String sortOrder =
                CustomPanelContract.CustomPanel.COLUMN_NAME_PANEL_NAME + " ASC";

        // No selection is given, so every saved panel is returned, sorted by name A to Z. An empty
        // table yields an empty list, never null.
        Cursor c = db.query(
                CustomPanelContract.CustomPanel.TABLE_NAME,  // The table to query
                projection,                               // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                sortOrder                                 // The sort order
        );

        while(c.moveToNext()){
            long customPanelId = c.getLong(c.getColumnIndexOrThrow(CustomPanelContract.CustomPanel._ID));
            String panelName = c.getString(c.getColumnIndexOrThrow(CustomPanelContract.CustomPanel.COLUMN_NAME_PANEL_NAME));
            String valueTypes = c.getString(c.getColumnIndexOrThrow(CustomPanelContract.CustomPanel.COLUMN_NAME_CHOSEN_VALUE_TYPES));

            CustomPanel customPanel = new CustomPanel();
            customPanel.setId(customPanelId);
            customPanel.setName(panelName);
            // Rebuilds the value types from the CSV string written by saveCustomPanel or
            // updateCustomPanel.
            customPanel.setValueTypes(ValueTypes.getValueTypesFromCSVString(valueTypes));

            customPanels.add(customPanel);
        }

        // The cursor is closed before its database helper.
        c.close();
        mDbHelper.close();

        return customPanels;
    }

    //Remove a CustomPanel from persistent DB
    public static void deleteCustomPanel(Context context, CustomPanel customPanel)
    {
        // Deletes by id using the same LIKE matching as the update.
        CustomPanelDbHelper mDbHelper = new CustomPanelDbHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Define 'where' part of query.
        String selection = CustomPanelContract.CustomPanel._ID + " LIKE ?";

        // Specify arguments in placeholder order.
        String[] selectionArgs = { "" + customPanel.getId() };

        // Issue SQL statement.
        db.delete(CustomPanelContract.CustomPanel.TABLE_NAME, selection, selectionArgs);

        //close db
        mDbHelper.close();
    }
}
