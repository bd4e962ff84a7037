/*
 * Wraps UraVehicleLocationResponseProvider for a caller that only needs the vehicle messages of
 * one stop. startGettingData creates a fresh provider on each call, registers this object as its
 * listener, and starts updates for the stop given at construction. Each finished round forwards
 * the provider's vehicleMessages list, and the four failure kinds are all reduced to
 * onFailedReceivingVehiclesData. stopGettingData needs a prior startGettingData, because the
 * provider is created there.
 */
package de.quavatra.realtime.app.util;

import android.content.Context;

import de.quavatra.realtime.app.ura.response.UraVehicleLocationResponse;
import de.quavatra.realtime.app.ura.response.UraVehicleMessageResponse;

import java.util.List;

public class UraVehicleResponseProviderWrapper implements
		UraVehicleLocationResponseProviderListener {

	private UraVehicleLocationResponseProvider provider;
	private UraVehicleResponseProviderWrapperListener listener;
	private final Context context;
	private final String stopId;
	
	public interface UraVehicleResponseProviderWrapperListener{
		void onReceivedVehiclesData(List<UraVehicleMessageResponse> messages);
		void onFailedReceivingVehiclesData();
	}
	
	public UraVehicleResponseProviderWrapper(Context context, String stopId) {
		this.context = context;
		this.stopId = stopId;
	}
	
	public void setListener(UraVehicleResponseProviderWrapperListener listener){
		this.listener = listener;
	}
	
	public void startGettingData(){
		provider = new UraVehicleLocationResponseProvider(this.context);
		provider.setListener(this);
		provider.startServerUpdates(stopId);
	}
	
	public void stopGettingData(){
		provider.stopServerUpdates();
		provider.setListener(null);
	}
	
	/**
	 * Removed vehicles are ignored here, since only messages are passed on.
	 */
	@Override
	public void removeEntry(UraVehicleLocationResponse removedVehicleLocation) {
	}

	@Override
	public void onUpdateData() {
		// Passes the provider's snapshot list itself, which stopServerUpdates later clears in
		// place.
		listener.onReceivedVehiclesData(provider.vehicleMessages);
	}

	@Override
	public void onFailGettingResponse() {
		listener.onFailedReceivingVehiclesData();
	}

	@Override
	public void onFailWithUnknownException(Exception exception) {
		listener.onFailedReceivingVehiclesData();
	}

	@Override
	public void onFailWithoutUraServer() {
		listener.onFailedReceivingVehiclesData();
	}

	@Override
	public void onFailWithoutInternetConnection() {
		listener.onFailedReceivingVehiclesData();
	}

}
