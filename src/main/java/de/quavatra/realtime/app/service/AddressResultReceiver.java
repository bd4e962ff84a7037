/*
 * Forwards every result sent to this ResultReceiver to the Receiver that is currently set.
 */
package de.quavatra.realtime.app.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives the results of {@link FetchAddressIntentService} and hands them to its Receiver.
 */
public class AddressResultReceiver extends ResultReceiver {

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Receiver receiver;

    public AddressResultReceiver(Handler handler) {
        // The Handler given to ResultReceiver decides the thread onReceiveResult runs on.
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Results that arrive before a receiver is set, or after it is cleared with null, are
        // dropped.
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }
}
