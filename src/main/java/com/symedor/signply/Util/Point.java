/*
 * Immutable value with no logic: all four values are set once in the constructor and only read
 * afterwards.
 */
package com.symedor.signply.Util;

/** Muestra de la captura de firma: posición, presión e instante. */
public class Point {

    private final float x, y, pressure;
    private final long timestamp;

    public Point(float x, float y, float pressure, long timestamp) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.timestamp = timestamp;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getPressure() { return pressure; }
    public long getTimestamp() { return timestamp; }
}
