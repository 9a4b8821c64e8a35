package com.Zalratec;

/**
 * Where PDFium loads its native libraries from: a directory ending in '/', or "" for the default
 * library path. The host sets it before PDFium is first used.
 */
public class NativeLibConfig {
    /**
     * A static field that the host assigns directly; nothing here checks its form.
     */
    public static String libsPath = "";
}
