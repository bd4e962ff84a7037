/*
 * Adds a text to Message and counts it in equality.
 */
package de.quavatra.realtime.app.ura.response.data;

import java.util.Objects;

/**
 * A message that is shown as text.
 */
public class TextMessage extends Message {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean equals(Object obj) {
        // super.equals first rules out null and other classes, so the cast cannot fail.
        return super.equals(obj) && Objects.equals(text, ((TextMessage) obj).text);
    }
}
