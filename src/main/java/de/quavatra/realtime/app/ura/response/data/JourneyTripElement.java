/*
 * Base data for one trip inside a journey: uuid, modal type, length, accessibility flags, start
 * and end Prediction, and messages. IndividualTrip and PublicTransportTrip extend it, and
 * Journey.hasTimeConflicts reads its start and end times.
 */
package de.quavatra.realtime.app.ura.response.data;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class JourneyTripElement extends JourneyElement {

    private String uuid;
    private String modalType;
    /**
     * Starts at Double.MAX_VALUE while never set.
     */
    private double lengthInM = Double.MAX_VALUE;

    /**
     * Boxed Booleans allow null besides true and false; unboxing what isAccessible or
     * isLowFloorVehicle returns throws NullPointerException when it is null.
     */
    private Boolean isAccessible;
    private Boolean isLowFloorVehicle;

    private Prediction start;
    private Prediction end;

    private List<Message> messageList;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getModalType() {
        return modalType;
    }

    public void setModalType(String modalType) {
        this.modalType = modalType;
    }

    public double getLengthInM() {
        return lengthInM;
    }

    public void setLengthInM(double lengthInM) {
        this.lengthInM = lengthInM;
    }

    public Boolean isAccessible() {
        return isAccessible;
    }

    public void setAccessible(Boolean accessible) {
        isAccessible = accessible;
    }

    public Boolean isLowFloorVehicle() {
        return isLowFloorVehicle;
    }

    public void setLowFloorVehicle(Boolean lowFloorVehicle) {
        isLowFloorVehicle = lowFloorVehicle;
    }

    public Prediction getStart() {
        return start;
    }

    public void setStart(Prediction start) {
        this.start = start;
    }

    public Prediction getEnd() {
        return end;
    }

    public void setEnd(Prediction end) {
        this.end = end;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        JourneyTripElement that = (JourneyTripElement) obj;
        // Equal when the parent comparison holds and every field here matches. lengthInM is
        // compared by EqualsBuilder through its bit pattern, so 0.0 and -0.0 differ. Start, end
        // and the message list defer to their own equals, with lists compared element by element
        // in order.
        return new EqualsBuilder()
            .appendSuper(super.equals(obj))
            .append(this.getUuid(), that.getUuid())
            .append(this.getModalType(), that.getModalType())
            .append(this.getLengthInM(), that.getLengthInM())
            .append(this.isAccessible(), that.isAccessible())
            .append(this.isLowFloorVehicle(), that.isLowFloorVehicle())
            .append(this.getStart(), that.getStart())
            .append(this.getEnd(), that.getEnd())
            .append(this.getMessageList(), that.getMessageList())
            .append(this.getStart(), that.getStart())
        .isEquals();
    }
}
