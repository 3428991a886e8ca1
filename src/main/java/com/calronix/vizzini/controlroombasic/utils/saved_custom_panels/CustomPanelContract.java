package com.calronix.vizzini.controlroombasic.utils.saved_custom_panels;

import android.provider.BaseColumns;

/**
 * Holds the table and column names shared by every query in the saved custom panel store.
 */
final class CustomPanelContract
{
    // To prevent someone from accidentally instantiating the contract class,
    // give it an empty constructor.
    private CustomPanelContract() { }

    /* Inner class that defines the table contents */
    public static class CustomPanel implements BaseColumns
    {
        public static final String TABLE_NAME = "CustomPanel";
        public static final String COLUMN_NAME_PANEL_NAME = "PanelName";
        /**
         * Stores the panel's value types joined into one CSV string, so each panel fits in a
         * single row.
         */
        public static final String COLUMN_NAME_CHOSEN_VALUE_TYPES = "ChosenValueTypes";
    }
}
