/*
 * Mutable data holder for one widget row. The row type is fixed at construction; the texts, tag
 * and flags are set afterwards by whoever builds the row.
 */
package de.quavatra.realtime.app.model;

/**
 * One row of the bookmark widget: a stop's header, one of its departures, or a footer text. The
 * tag of a header or departure row is its stop (a UraStopInformationResponse).
 */
public class WidgetRow {

    public enum RowType {
        HEADER, BODY, FOOTER
    }

    /**
     * Fixed for the row's lifetime; only the other fields have setters.
     */
    private final RowType type;
    /**
     * Untyped, so readers cast it to the type they expect.
     */
    private Object tag;
    private String primaryInfo;
    private String secondaryInfo;
    private String iconText;
    /**
     * Read through getIsFiltered; like isInfoIconVisible it starts as false until set.
     */
    private boolean isFiltered;
    private boolean isInfoIconVisible;

    public WidgetRow(RowType type) {
        this.type = type;
    }

    public RowType getType() {
        return type;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getPrimaryInfo() {
        return primaryInfo;
    }

    public void setPrimaryInfo(String primaryInfo) {
        this.primaryInfo = primaryInfo;
    }

    public String getSecondaryInfo() {
        return secondaryInfo;
    }

    public void setSecondaryInfo(String secondaryInfo) {
        this.secondaryInfo = secondaryInfo;
    }

    public String getIconText() {
        return iconText;
    }

    public void setIconText(String iconText) {
        this.iconText = iconText;
    }

    public boolean getIsFiltered() {
        return isFiltered;
    }

    public void setIsFiltered(boolean isFiltered) {
        this.isFiltered = isFiltered;
    }

    public boolean isInfoIconVisible() {
        return isInfoIconVisible;
    }

    public void setInfoIconVisible(boolean isInfoIconVisible) {
        this.isInfoIconVisible = isInfoIconVisible;
    }
}
