package de.quavatra.realtime.app.ura.response.data;

import java.util.List;

/**
 * A list of results the server found: locations or journeys.
 */
public class SearchResults<T extends UraResponseEntity> extends UraResponseEntity {

    private List<T> resultList;

    public List<T> getResultList() {
        return resultList;
    }

    public void setResultList(List<T> resultList) {
        this.resultList = resultList;
    }
}
