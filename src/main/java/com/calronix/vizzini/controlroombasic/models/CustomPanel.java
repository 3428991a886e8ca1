/*
 * Holds a panel's numeric id, its name and a list of ValueTypes as a Serializable bean, with plain
 * getters and setters.
 */
package com.calronix.vizzini.controlroombasic.models;

import com.calronix.vizzini.controlroombasic.enums.ValueTypes;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomPanel implements Serializable {

    private long id;
    private String name;
    /**
     * Null until setValueTypes is called. The getter returns this same list object, so changes
     * made through it change the panel.
     */
    private ArrayList<ValueTypes> valueTypes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ValueTypes> getValueTypes() {
        return valueTypes;
    }

    public void setValueTypes(ArrayList<ValueTypes> valueTypes) {
        this.valueTypes = valueTypes;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
