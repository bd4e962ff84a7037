/*
 * Defines the fixed status strings a prediction can carry, such as "at stop", "departing" or
 * "jammed", as public string constants. The class holds no state and has no methods. All values
 * are lower case, and several contain spaces, such as "waiting for connection".
 */
package de.quavatra.realtime.app.ura.response;

/**
 * Holds values for prediction status.
 */
public class PredictionStatus
{
  public static final String PREDICTION_STATUS_AT_STOP = "at stop";

  public static final String PREDICTION_STATUS_DEPARTING = "departing";

  public static final String PREDICTION_STATUS_NO_STOP = "no stop";

  public static final String PREDICTION_STATUS_NO_BOARDING = "no boarding";

  public static final String PREDICTION_STATUS_NO_ALIGHTING = "no alighting";

  public static final String PREDICTION_STATUS_JAMMED = "jammed";

  public static final String PREDICTION_STATUS_DELETED = "deleted";

  public static final String PREDICTION_STATUS_DEPARTED = "departed";

  public static final String PREDICTION_STATUS_PASSING = "passing";

  public static final String PREDICTION_STATUS_WAITING_FOR_CONNECTION = "waiting for connection";
}
