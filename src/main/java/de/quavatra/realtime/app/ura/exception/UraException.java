package de.quavatra.realtime.app.ura.exception;

/**
 * A failure talking to a URA server. Its message names the kind of failure (code) and holds what
 * the server sent.
 */
public class UraException extends RuntimeException {

    private UraException(String message) {
        super(message);
    }

    /**
     * @return an exception for a server response that cannot be read
     */
    public static UraException newResponseException(String message, int code, String response) {
        return new UraException("[" + code + "] " + message);
    }
}
