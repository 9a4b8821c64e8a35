package a.f.sheet;

/**
 * A laid-out row of a sheet.
 */
public interface RowItem {

    float getTop();

    float getBottom();
}
