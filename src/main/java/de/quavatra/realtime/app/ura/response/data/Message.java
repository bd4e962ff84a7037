/*
 * Represents a message entity whose equality adds uuid and priority to the base check that both
 * objects have the same class.
 */
package de.quavatra.realtime.app.ura.response.data;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * A message the server attaches to a journey or a trip.
 */
public class Message extends UraResponseEntity {

    private String uuid;
    private int priority;

    /**
     * Because it uses getClass(), a subclass such as TextMessage stamps its own simple name as the
     * type.
     */
    public Message() {
        setType(getClass().getSimpleName());
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // The cast holds because super.equals has already returned false for null or a different
        // class.
        Message that = (Message) obj;
        return new EqualsBuilder()
                .append(this.uuid, that.uuid)
                .append(this.priority, that.priority)
                .isEquals();
    }
}
