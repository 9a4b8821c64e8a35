package org.apache.poi.external.and.awt;

/**
 * Stand-in for the "android-awt" port's java.awt.Shape (relocated under org.apache.poi.external),
 * which is not on a registry: a geometric outline.
 */
public interface Shape {
}
