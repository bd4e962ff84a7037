package de.quavatra.realtime.app.ura.response;

/**
 * The version of the server's base data, its stops among them (type 3).
 */
public class UraBaseVersionResponse extends UraResponse {

    private static final long serialVersionUID = 1L;

    private String baseVersion;

    public UraBaseVersionResponse() {
        this.responseType = BASE_VERSION;
    }

    public String getBaseVersion() {
        return baseVersion;
    }

    public void setBaseVersion(String baseVersion) {
        this.baseVersion = baseVersion;
    }
}
