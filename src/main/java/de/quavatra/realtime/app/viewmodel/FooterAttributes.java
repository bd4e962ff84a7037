/*
 * Immutable footer state for a list view model: a status text and two visibility flags. Equality
 * and hashing use only these three fields, not the id or the type.
 */
package de.quavatra.realtime.app.viewmodel;

import de.quavatra.realtime.app.R;

/**
 * The attributes of a footer item of a list view model.
 */
public class FooterAttributes extends BaseAttributes {

    /**
     * Item type handed to the base class, taken from a resource id.
     */
    public final static int FOOTER_TYPE = R.id.footer_type;

    public final String statusText;
    public final boolean isProgressBarVisible;
    public final boolean isRetryButtonVisible;

    public FooterAttributes(long id, String statusText, boolean isProgressBarVisible, boolean isRetryButtonVisible) {

        super(FOOTER_TYPE, id);

        this.statusText = statusText;
        this.isProgressBarVisible = isProgressBarVisible;
        this.isRetryButtonVisible = isRetryButtonVisible;
    }

    public FooterAttributes(String statusText, boolean isProgressBarVisible, boolean isRetryButtonVisible) {
        // Callers that have no id get -1.
        this(-1L, statusText, isProgressBarVisible, isRetryButtonVisible);
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        // A footer with a null statusText is equal only to itself, through the identity check
        // above.
        if (statusText == null || o == null || getClass() != o.getClass()) {
            return false;
        }

        FooterAttributes that = (FooterAttributes) o;

        if (isProgressBarVisible != that.isProgressBarVisible) {
            return false;
        }
        if (isRetryButtonVisible != that.isRetryButtonVisible) {
            return false;
        }

        return statusText.equals(that.statusText);
    }

    @Override
    public int hashCode() {

        // A null text hashes as -1. For example, null text with retry true and progress false
        // gives (-1*31+1)*31+0 = -930.
        int result = (statusText != null) ? statusText.hashCode() : -1;

        result = 31 * result + (isRetryButtonVisible ? 1 : 0);
        result = 31 * result + (isProgressBarVisible ? 1 : 0);

        return result;
    }

    @Override
    public String toString() {
        return "FooterAttributes{ " + statusText + ",\t" + isRetryButtonVisible + ",\t" + isProgressBarVisible + "}";
    }
}
