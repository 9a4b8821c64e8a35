/*
 * Callback interface that hands a sheet's AdapterState to onSheet.
 */
package a.f.sheet;

public interface SheetCallback {
    public void onSheet(AdapterState adapter);
}
