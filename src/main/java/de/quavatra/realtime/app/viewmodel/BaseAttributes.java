package de.quavatra.realtime.app.viewmodel;

/**
 * The attributes every item of a {@link ListViewModel} has: its type and its id.
 */
public class BaseAttributes {

    public final int  itemType;
    public final long id;

    public BaseAttributes(int itemType) {
        this(itemType, -1L);
    }

    public BaseAttributes(int itemType, long id) {
        this.itemType = itemType;
        this.id = id;
    }
}
