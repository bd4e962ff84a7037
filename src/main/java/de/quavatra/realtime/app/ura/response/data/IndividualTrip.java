/*
 * A trip element that adds a path-data source string and a PathData object to the fields inherited
 * from JourneyTripElement, and widens equality to cover both.
 */
package de.quavatra.realtime.app.ura.response.data;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class IndividualTrip extends JourneyTripElement {
    private String pathDataSource;
    private PathData pathData;

    public String getPathDataSource() {
        return pathDataSource;
    }

    public void setPathDataSource(String pathDataSource) {
        this.pathDataSource = pathDataSource;
    }

    public PathData getPathData() {
        return pathData;
    }

    public void setPathData(PathData pathData) {
        this.pathData = pathData;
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

        IndividualTrip that = (IndividualTrip) obj;
        // Two instances match when the parent comparison holds and both the source string and the
        // path data are equal; a null on both sides counts as a match, a null on one side does
        // not.
        return new EqualsBuilder()
                    .appendSuper(super.equals(obj))
                    .append(this.getPathDataSource(), that.getPathDataSource())
                    .append(this.getPathData(), that.getPathData())
                .isEquals();
    }
}
