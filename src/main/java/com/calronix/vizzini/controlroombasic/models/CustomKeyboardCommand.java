package com.calronix.vizzini.controlroombasic.models;

import java.io.Serializable;

/**
 * A key combination for the plugin to press, with the name it is listed under.
 */
public class CustomKeyboardCommand implements Serializable {

    private final String descriptiveName;
    private final String keyCombination;

    public CustomKeyboardCommand(String descriptiveName, String keyCombination) {
        this.descriptiveName = descriptiveName;
        this.keyCombination = keyCombination;
    }

    public String getDescriptiveName() {
        return descriptiveName;
    }

    /**
     * The name, a comma, then the key combination, e.g. "Crop,ctrl+r".
     */
    public String getCSVString() {
        return descriptiveName + "," + keyCombination;
    }
}
