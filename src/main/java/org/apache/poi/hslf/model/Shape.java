package org.apache.poi.hslf.model;

/**
 * The base of the escher shapes (AutoShape and its text shapes); the sheets' drawings only name
 * the type.
 */
public abstract class Shape {
}
