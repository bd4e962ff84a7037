package de.quavatra.realtime.app.ura.response.data;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Links two trip elements of a Journey: source and target are the uuids of the trip elements it
 * leads from and to.
 */
public class JourneyLinkElement extends JourneyElement {

    private String source;
    private String target;

    public JourneyLinkElement() {
        setType(getClass().getSimpleName());
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        JourneyLinkElement that = (JourneyLinkElement) obj;
        return new EqualsBuilder()
                .append(this.source, that.source)
                .append(this.target, that.target)
                .isEquals();
    }
}
