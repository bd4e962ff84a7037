/*
 * One step of route guidance: instruction text, length and its caption, position, time, compass
 * direction, azimuth, and turn type and angle, with value equality over all of them.
 */
package de.quavatra.realtime.app.ura.response.data;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class RouteInstruction extends UraResponseEntity{
    private String instruction;
    /**
     * Numeric fields start at Double.MAX_VALUE or Integer.MAX_VALUE while never set, so two
     * instructions built without them still compare equal on those fields.
     */
    private double length = Double.MAX_VALUE;
    private int position = Integer.MAX_VALUE;
    private int time = Integer.MAX_VALUE;
    private String lengthCaption;
    private String earthDirection;
    private double azimuth = Double.MAX_VALUE;
    private String turnType;
    private double turnAngle = Double.MAX_VALUE;

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getLengthCaption() {
        return lengthCaption;
    }

    public void setLengthCaption(String lengthCaption) {
        this.lengthCaption = lengthCaption;
    }

    public String getEarthDirection() {
        return earthDirection;
    }

    public void setEarthDirection(String earthDirection) {
        this.earthDirection = earthDirection;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(double azimuth) {
        this.azimuth = azimuth;
    }

    public String getTurnType() {
        return turnType;
    }

    public void setTurnType(String turnType) {
        this.turnType = turnType;
    }

    public double getTurnAngle() {
        return turnAngle;
    }

    public void setTurnAngle(double turnAngle) {
        this.turnAngle = turnAngle;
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

        RouteInstruction that = (RouteInstruction) obj;
        // Folds in the parent result, then compares the four strings, where null on both sides
        // counts as a match, and then the five numbers. Doubles such as azimuth and turnAngle are
        // compared by bit pattern, so 0.0 and -0.0 differ while two NaN values match.
        return new EqualsBuilder()
            .appendSuper(super.equals(obj))
            .append(this.getInstruction(), that.getInstruction())
            .append(this.getLengthCaption(), that.getLengthCaption())
            .append(this.getEarthDirection(), that.getEarthDirection())
            .append(this.getTurnType(), that.getTurnType())
            .append(this.getLength(), that.getLength())
            .append(this.getPosition(), that.getPosition())
            .append(this.getTime(), that.getTime())
            .append(this.getAzimuth(), that.getAzimuth())
            .append(this.getTurnAngle(), that.getTurnAngle())
        .isEquals();
    }
}
