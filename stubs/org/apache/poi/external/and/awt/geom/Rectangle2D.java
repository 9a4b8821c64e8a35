package org.apache.poi.external.and.awt.geom;

import org.apache.poi.external.and.awt.Shape;

/**
 * Stand-in for the "android-awt" port's java.awt.geom.Rectangle2D (relocated under
 * org.apache.poi.external), which is not on a registry: a rectangle given by its corner and size.
 */
public abstract class Rectangle2D implements Shape {
    public abstract double getX();

    public abstract double getY();

    public abstract double getWidth();

    public abstract double getHeight();

    /** A rectangle in float coordinates. */
    public static class Float extends Rectangle2D {
        public float x;
        public float y;
        public float width;
        public float height;

        public Float() {
        }

        public Float(float x, float y, float w, float h) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getWidth() {
            return width;
        }

        public double getHeight() {
            return height;
        }
    }
}
