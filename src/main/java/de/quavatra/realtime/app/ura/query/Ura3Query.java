package de.quavatra.realtime.app.ura.query;

import java.io.UnsupportedEncodingException;

/**
 * A request to the URA3 JSON server.
 */
public interface Ura3Query {

    /**
     * @param baseUrl the URA3 server's URL
     * @return the request URL
     */
    String toRequestUrl(String baseUrl) throws UnsupportedEncodingException;
}
