package de.quavatra.realtime.app.ura.exception;

/**
 * A failure talking to a URA server: the code tells the kind, the response holds what the server
 * sent, if anything.
 */
public class UraException extends RuntimeException {

    private final int code;
    private final String response;

    private UraException(String message, int code, String response) {
        super(message);
        this.code = code;
        this.response = response;
    }

    /**
     * @return an exception for a server response that cannot be read
     */
    public static UraException newResponseException(String message, int code, String response) {
        return new UraException(message, code, response);
    }

    public int getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }
}
