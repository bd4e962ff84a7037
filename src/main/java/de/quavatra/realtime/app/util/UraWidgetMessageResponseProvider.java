/*
 * Fetches the flexible messages of one stop in a one-time query and hands the messages currently
 * in force to a listener. startFetchingData resets the list and builds a query for the message
 * fields of the stop's id. It then starts a one-time query on a new UraAppClient once that client
 * is ready. As the client's listener, this object collects FLEXIBLE_MESSAGE responses and, when
 * the query finishes, passes the stop and the list to MessageProviderListener. Client callbacks
 * not overridden here are inherited from UraMessageResponseProvider.
 */
package de.quavatra.realtime.app.util;

import android.content.Context;

import de.quavatra.realtime.app.ura.query.UraQuery;
import de.quavatra.realtime.app.ura.response.UraFlexibleMessageResponse;
import de.quavatra.realtime.app.ura.response.UraResponse;
import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Queries URA server with given {@link UraQuery} and returns related {@link UraFlexibleMessageResponse} s.
 */
public class UraWidgetMessageResponseProvider extends UraMessageResponseProvider {
	public interface MessageProviderListener {

		void onUpdateDisplayedMessages(UraStopInformationResponse stop, ArrayList<UraFlexibleMessageResponse> messages);
	}
	
	private final Context context;
	private MessageProviderListener listener;
		
	private ArrayList<UraFlexibleMessageResponse> messages = new ArrayList<UraFlexibleMessageResponse>();
	private UraStopInformationResponse stopPoint = null;

	protected UraWidgetMessageResponseProvider(Context context){
		super(context);
		this.context = context;
	}
	
	public void setListener(MessageProviderListener listener) {
		this.listener = listener;
	}
	
	public void startFetchingData(final UraStopInformationResponse stopPoint) {
		this.stopPoint = stopPoint;
		// A new list is made rather than clearing the old one, so a list already handed to the
		// listener by an earlier fetch keeps its contents.
		messages = new ArrayList<UraFlexibleMessageResponse>();
		
		final UraAppClient client = new UraAppClient(context);
		final UraQuery query = new UraQuery();
		query.setReturnList(Arrays.asList("messageuuid", "messagepriority",
				"messagetext", "starttime", "expiretime", "stopid"));

		query.setStopId(new ArrayList<String>(Collections.singletonList(stopPoint.getStopId())));
		
		client.setListener(this);
		client.setQuery(query, new UraAppClient.OnQueryListener() {
			
			
			@Override
			public void onReadyToStartQuery() {
				client.startOneTimeQuery();
			}
		});
	}

	@Override
	public void onReceiveUraResponse(UraResponse response) {
    	// Only flexible messages are handled. Other types are ignored.
    	if (response.getResponseType() == UraResponse.FLEXIBLE_MESSAGE) {
    		UraFlexibleMessageResponse msg = (UraFlexibleMessageResponse) response;
        	long now = System.currentTimeMillis();
        	// Both bounds are inclusive and compared with System.currentTimeMillis. A message
        	// starting at 1000 and expiring at 2000 is kept for any now from 1000 to 2000.
        	if(msg.getStartTime() <= now && msg.getExpireTime() >= now){
        		messages.add(msg);
        	}
    	}
	}

	@Override
	public void onFinishProcessingUraQuery() {
		// The listener must be set before the query finishes; it gets the live list, which
		// getMessages also returns.
		listener.onUpdateDisplayedMessages(this.stopPoint, messages);
	}
	
	public ArrayList<UraFlexibleMessageResponse> getMessages(){
		return this.messages;
	}
}
