package com.calronix.vizzini.controlroombasic.utils;

/**
 * A float range. The fields are public because the range tables fill them in after construction.
 */
public class MinMax {
    public float min;
    public float max;

    public MinMax(float min, float max) {
        this.min = min;
        this.max = max;
    }
}
