/*
 * Lists the command words as enum constants, each holding a string that toString returns; for
 * every constant here that string is identical to its identifier.
 */
package com.calronix.vizzini.controlroombasic.enums;

public enum Commands {

    toggleBW("toggleBW"),
    forward("forward"),
    backward("backward"),
    flagSave("flagSave"),
    flagDelete("flagDelete"),
    unflag("unflag"),
    addToRapid("addToRapid"),
    library("library"),
    develop("develop"),
    sendAllSettings("sendAllSettings"),
    requestPresets("requestPresets"),
    undo("undo"),
    redo("redo"),
    reset("reset"),
    requestVersion("requestVersion");

    private final String name;

    Commands(String display) {
        name = display;
    }

    /**
     * Returns the string passed to the constructor instead of relying on Enum's default.
     */
    public String toString() {
        return name;
    }
}
