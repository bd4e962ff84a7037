/*
 * Holds the view state of an item: an avatar drawable and a title. Equality and hashing depend on
 * the title alone, so two items with the same title but different avatars compare equal.
 */
package de.quavatra.realtime.app.viewmodel;

import android.graphics.drawable.Drawable;

import de.quavatra.realtime.app.util.Log;

/**
 * The attributes of an item with an avatar and a title.
 */
public class ItemAttributes extends BaseAttributes {

    private static final String TAG = ItemAttributes.class.getName();

    public final Drawable avatar;
    public final String   title;

    public ItemAttributes(int itemType, Drawable avatar, String title) {

        super(itemType);

        if (Log.V) {
            Log.v(TAG, "new ItemAttributes()");
        }

        this.avatar = avatar;
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ItemAttributes that = (ItemAttributes) o;

        // title.equals is called directly, so title must be non-null. The avatar, type and id are
        // not compared.
        return title.equals(that.title);

    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }
}
