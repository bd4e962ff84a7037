package de.quavatra.realtime.app.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.model.journeywrapper.JourneyWrapper;
import de.quavatra.realtime.app.util.Log;

/**
 * Handler for communicating with a <code>JourneyUpdateService</code>. New
 * incoming <code>Message</code>s are handled on the <code>Looper</code> this
 * handler was constructed with.
 * </p>
 * A <code>Message</code> of type <code>MESSAGE_REGISTER_CLIENT</code> causes
 * the <code>clientMessenger</code> of the <code>clients</code> with which this
 * handler was instantiated to be set. It is up to the <code>clients</code>
 * implementation what will be done with this client.
 * </p>
 * A <code>Message</code> of type <code>MESSAGE_UNREGISTER_CLIENT</code> causes
 * the <code>clientMessenger</code> of the <code>clients</code> with which this
 * handler was instantiated to be set to <code>null</code>.
 * </p>
 * A <code>Message</code> of type <code>MESSAGE_ON_JOURNEY_ADDED</code> must
 * have its <code>Bundle</code> set. The <code>Bundle</code> needs to contain
 * identifier <code>JourneyUpdateServiceIncomingMessageHandler.JOURNEY_WRAPPER_KEY</code>
 * referring to a <code>Serializable</code> JourneyWrapper. The JourneyWrapper
 * identifies the added journey.
 * </p>
 * A <code>Message</code> of type <code>MESSAGE_ON_JOURNEY_REMOVED</code> must
 * have its <code>Bundle</code> set. The <code>Bundle</code> needs to contain
 * identifier <code>JourneyUpdateServiceIncomingMessageHandler.JOURNEY_UUID_KEY</code>
 * referring to a <code>String</code>. The String identifies the removed
 * journey.
 * </p>
 * A <code>Message</code> of type <code>MESSAGE_STOP_SERVICE</code> causes the
 * <code>stopService()</code> method to be called on the <code>delegate</code>.
 */
public class JourneyUpdateServiceIncomingMessageHandler extends Handler {

	/*
	 * DEFINITIONS
	 */
	
	private final static String TAG = JourneyUpdateServiceIncomingMessageHandler.class.getName();

	
	/**
	 * Delegate which is used for abstracting the functionality of this
	 * <code>Handler</code> from any specific code of a <code>Service</code>
	 * this <code>Handler</code> is encapsulated in. By calling this delegate
	 * the specific code of a <code>Service</code> can be called and therefore
	 * the functionality encapsulated in this <code>Service</code>.
	 * </p>
	 * Methods declared here are invoked on the thread of this
	 * <code>Handler</code>'s <code>Looper</code>.
	 */
	public interface JourneyUpdateServiceIncomingMessageDelegate {
		
		/**
		 * Called when a new journey is added.
		 * 
		 * @param journeyWrapper
		 *            The added journey.
		 */
		public void onJourneyAdded(final JourneyWrapper journeyWrapper);
		
		
		/**
		 * Called when a view journey is removed.
		 * 
		 * @param viewJourneyUuid
		 *            UUID of the viewJourney which was removed.
		 */
		public void onJourneyRemoved(final String viewJourneyUuid);
		
		
		/**
		 * Called when the <code>Service</code> encapsulating this
		 * <code>JourneyUpdateServiceIncomingMessageHandler</code> should stop.
		 */
		public void stopService();
		
	}
	
	
	// Incoming (client to service)
	// Register client
	private static final int
			MESSAGE_REGISTER_CLIENT = R.id.msg_register_client;
	
	// Unregister client
	private static final int
			MESSAGE_UNREGISTER_CLIENT = R.id.msg_unregister_client;
	
	// JourneyWrapper was added
	private static final int
			MESSAGE_ON_JOURNEY_ADDED = R.id.msg_on_journey_added;
	
	// JourneyWrapper was removed
	private static final int
			MESSAGE_ON_JOURNEY_REMOVED = R.id.msg_on_journey_removed;
	
	// Service should stop itself
	private static final int
			MESSAGE_STOP_SERVICE = R.id.msg_stop_service;
	
	/**
	 * For a <code>Bundle</code> <code>Message.getData()</code> which is
	 * returned for a <code>MESSAGE_ON_JOURNEY_ADDED</code> message. It refers
	 * to a <code>Serializable</code> <code>JourneyWrapper</code> which
	 * identifies the journey that was added.
	 */
	final private static String
			JOURNEY_WRAPPER_KEY = TAG + ".JOURNEY_WRAPPER_KEY";
	
	/**
	 * For a <code>Bundle</code> <code>Message.getData()</code> which is
	 * returned for a <code>MESSAGE_ON_JOURNEY_REMOVED</code> message. It refers
	 * to a <code>String</code> which identifies the journey that was removed.
	 */
	final private static String
		JOURNEY_UUID_KEY = TAG + ".JOURNEY_UUID_KEY";
	
	
	/*
	 * VARIABLES
	 */
	
	/**
	 * The delegate which is notified of this <code>Handler</code>s 'handled
	 * Messages'.
	 */
	final private JourneyUpdateServiceIncomingMessageDelegate delegate;

	
	/**
	 * Proxy for the clients of the service. Client <code>Messenger</code>s
	 * are registered and unregistered with it.
	 */
	final private JourneyUpdateServiceClient clients;
    
	
	/*
	 * METHODS -- initialization
	 */
	
	/**
	 * Returns a <code>Message</code> to register a client to this
	 * <code>Handler</code> for receiving incoming <code>Messages</code> from
	 * clients.
	 * 
	 * @param clientMessenger
	 *            The <code>Messenger</code> with which clients are receiving
	 *            <code>Messages</code> sent from this <code>Handler</code>.
	 * @return An initialized <code>Message</code> of type
	 *         <code>MESSAGE_REGISTER_CLIENT</code>.
	 */
	public static Message newRegisterClientMessage(
			final Messenger clientMessenger) {
		
		if (Log.D) {
			Log.d(TAG, "newRegisterClientMessage()");
		}
		
		// Message.obtain takes the message from the global pool. With a null Handler the target
		// stays unset, so the message must be sent through a Messenger or Handler.sendMessage, not
		// sendToTarget.
		final Message msg = Message.obtain(null, MESSAGE_REGISTER_CLIENT);
		// A null result is passed on unchanged, so callers of every factory here must check for
		// null before sending.
		if (msg == null) {
			return null;
		}
		
		// replyTo is the only payload of this message. registerClient reads it on the receiving
		// side and hands it to clients.
		msg.replyTo = clientMessenger;
		return msg;
		
	}
	
	
	/**
	 * Returns a <code>Message</code> to unregister a client from this
	 * <code>Handler</code> so that the corresponding client will no longer
	 * receive <code>Message</code>s.
	 * 
	 * @param clientMessenger
	 *            The <code>Messenger</code> which has been registered to this
	 *            <code>Handler</code>.
	 * @return An initialized <code>Message</code> of type
	 *         <code>MESSAGE_UNREGISTER_CLIENT</code>.
	 */
	public static Message newUnregisterClientMessage(
			final Messenger clientMessenger) {
		
		if (Log.D) {
			Log.d(TAG, "newUnregisterClientMessage()");
		}
		
		final Message msg = Message.obtain(null, MESSAGE_UNREGISTER_CLIENT);
		if (msg == null) {
			return null;
		}
		
		// unregisterClient uses this value only for logging. It clears whichever client is set,
		// whatever Messenger is given here.
		msg.replyTo = clientMessenger;
		return msg;
		
	}
	
	
	/**
	 * Returns a <code>Message</code> which can be sent to this
	 * <code>Handler</code> when a <code>Journey</code> was added.
	 * 
	 * @param journeyWrapper
	 *            <code>JourneyWrapper</code> identifying the journey to be
	 *            added.
	 * @return An initialized <code>Message</code> of type
	 *         <code>MESSAGE_ON_JOURNEY_ADDED</code>.
	 */
	public static Message newOnJourneyAddedMessage(JourneyWrapper journeyWrapper) {
		
		if (Log.D) {
			Log.d(TAG, "newOnJourneyAddedMessage()");
		}
		
		// The argument is checked before obtaining, so a rejected argument never takes a message
		// from the pool.
		if (journeyWrapper == null) {
			throw new IllegalArgumentException("journeyWrapper argument must not be null.");
		}
		
		final Message msg = Message.obtain(null, MESSAGE_ON_JOURNEY_ADDED);
		if (msg == null) {
			return null;
		}
		
		// A capacity of 1 fits the single entry this bundle holds.
		final Bundle bundle = new Bundle(1);
		// The JourneyWrapper must be Serializable. When the message crosses a process boundary,
		// the receiver gets a deserialized instance, not the sender's object.
		bundle.putSerializable(JOURNEY_WRAPPER_KEY, journeyWrapper);
		msg.setData(bundle);
		
		return msg;
		
	}
	
	/**
	 * Returns a <code>Message</code> which can be sent to this
	 * <code>Handler</code> when a <code>Journey</code> was removed.
	 * 
	 * @param journeyUuid
	 *            UUID of the journey to be removed.
	 * @return An initialized <code>Message</code> of type
	 *         <code>MESSAGE_ON_JOURNEY_REMOVED</code>.
	 */
	public static Message newOnJourneyRemovedMessage(String journeyUuid) {
		
		if (Log.D) {
			Log.d(TAG, "newOnJourneyRemovedMessage()");
		}
		
		if (journeyUuid == null) {
			throw new IllegalArgumentException("journeyUuid argument must not be null.");
		}
		
		final Message msg = Message.obtain(null, MESSAGE_ON_JOURNEY_REMOVED);
		if (msg == null) {
			return null;
		}
		
		final Bundle bundle = new Bundle(1);
		// The key is prefixed with the class name, for example
		// "de.quavatra.realtime.app.service.JourneyUpdateServiceIncomingMessageHandler.JOURNEY_UUID_KEY",
		// so it cannot clash with other keys in a shared Bundle.
		bundle.putString(JOURNEY_UUID_KEY, journeyUuid);
		msg.setData(bundle);
		
		return msg;
		
	}

	
	/**
	 * Returns a <code>Message</code> which can be sent to this
	 * <code>Handler</code> when the corresponding <code>Service</code> should
	 * stop.
	 * 
	 * @return An initialized <code>Message</code> of type
	 *         <code>MESSAGE_STOP_SERVICE</code>.
	 */
	public static Message newStopServiceMessage() {
		
		if (Log.V) {
			Log.v(TAG, "newStopServiceMessage()");
		}
		
		final Message msg = Message.obtain(null, MESSAGE_STOP_SERVICE);
		if (msg == null) {
			return null;
		}
		
		return msg;
		
	}
	
	
	/**
	 * Constructs a new <code>JourneyUpdateServiceIncomingMessageHandler</code>
	 * and binds it to the provided looper, delegate and <code>clients</code>.
	 * 
	 * @param looper
	 *            Looper associated with this handler.
	 * @param delegate
	 *            The delegate which is usually
	 *            <code>JourneyUpdateService</code>.
	 * @param clients
	 *            A <code>JourneyUpdateServiceClient</code> which basically is a
	 *            proxy for the corresponding clients of the
	 *            <code>JourneyUpdateService</code>.
	 * @see Handler#Handler(Looper)
	 */
	public JourneyUpdateServiceIncomingMessageHandler(
			final Looper looper,
			final JourneyUpdateServiceIncomingMessageDelegate delegate,
			final JourneyUpdateServiceClient clients) {
		
		// The given Looper decides the thread on which handleMessage and all delegate callbacks
		// run.
		super(looper);
		
		if (Log.D) {
			Log.d(TAG, "new JourneyUpdateServiceIncomingMessageHandler");
		}
		
		// delegate may be null, in which case journey and stop messages are dropped. clients must
		// not be null, because register and unregister call it without a check.
		this.delegate = delegate;
		this.clients = clients;
		
	}
	
	
	/*
	 * METHODS -- incoming messages
	 */
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleMessage(final Message msg) {
		
		if (Log.D) {
			Log.d(TAG, "handleMessage()");
		}
		
		// The case labels are R.id values, so this switch compiles only while those fields are
		// final constants, as in an application module's R class.
		switch (msg.what) {
		
		case MESSAGE_ON_JOURNEY_ADDED:
			
			// The Looper recycles msg once handleMessage returns. The handlers below keep only
			// values taken out of it, never msg itself.
			onJourneyAdded(msg);
			break;
			
		case MESSAGE_ON_JOURNEY_REMOVED:
			
			onJourneyRemoved(msg);
			break;
			
		case MESSAGE_REGISTER_CLIENT:
			
			registerClient(msg);
			break;
			
		case MESSAGE_STOP_SERVICE:
			
			stopService();
			break;
			
		case MESSAGE_UNREGISTER_CLIENT:
			
			unregisterClient(msg);
			break;
			
		default:
			// Unknown what codes go to Handler's default implementation, which ignores them.
			super.handleMessage(msg);
			break;
			
		}
		
	}

    
    /*
	 * METHODS -- handling specific messages
	 */
	
	/**
	 * Registers the <code>msg.replyTo</code> as client of this
	 * <code>Handler</code>.
	 * 
	 * @param msg
	 *            Needs to have its <code>msg.replyTo</code> value set.
	 */
	private void registerClient(
			final Message msg) {
		
		if (Log.D) {
			Log.d(TAG, "registerClient()");
		}
		
		final Messenger client = msg.replyTo;
		
		// This handler keeps no list of clients. Whether an earlier client is replaced is decided
		// by clients, and a false result is only logged.
		if (!clients.setClientMessenger(client)) {
			Log.d(TAG, "registerClient() - Client " + client + " could not be registered.");
		}
		
	}
	
	
	/**
	 * Removes the registered client of this <code>Handler</code>.
	 * 
	 * @param msg
	 *            Its <code>msg.replyTo</code> value is only used for logging.
	 */
	private void unregisterClient(
			final Message msg) {
		
		if (Log.D) {
			Log.d(TAG, "unregisterClient()");
		}
		
		final Messenger client = msg.replyTo;
		
		// This clears the single client slot even when replyTo differs from the registered
		// Messenger.
		if (!clients.setClientMessenger(null)) {
			Log.d(TAG, "registerClient() - Client " + client + " could not be unregistered.");
		}
		
	}
	
	
	/**
	 * Handles the corresponding <code>MESSAGE_</code> for this
	 * <code>Handler</code>.
	 * 
	 * @param msg
	 *            Needs to have its data bundle set.
	 * @see #hasDataBundle(Message)
	 */
	private void onJourneyAdded(final Message msg) {
		
		if (Log.D) {
			Log.d(TAG, "onJourneyAdded()");
		}
		
		final Bundle data = msg.getData();
		
		if (!hasDataBundle(msg)) {
			return;
		}
		// A missing key yields null, and that null is passed to the delegate. A value of another
		// type throws ClassCastException here.
		final JourneyWrapper journeyWrapper = (JourneyWrapper) data.getSerializable(JOURNEY_WRAPPER_KEY);
		
		if (delegate != null) {
			delegate.onJourneyAdded(journeyWrapper);
		}
		
	}
	
	
	/**
	 * Handles the corresponding <code>MESSAGE_</code> for this
	 * <code>Handler</code>.
	 * 
	 * @param msg
	 *            Needs to have its data bundle set.
	 * @see #hasDataBundle(Message)
	 */
	private void onJourneyRemoved(final Message msg) {
		
		if (Log.D) {
			Log.d(TAG, "onJourneyRemoved()");
		}
		
		final Bundle data = msg.getData();
		
		if (!hasDataBundle(msg)) {
			return;
		}
		// A missing key yields null, and that null reaches onJourneyRemoved unchanged.
		final String journeyUuid = data.getString(JOURNEY_UUID_KEY);
		
		if (delegate != null) {
			delegate.onJourneyRemoved(journeyUuid);
		}
		
	}
	
	
	/**
	 * Handles the corresponding <code>MESSAGE_</code> for this
	 * <code>Handler</code>.
	 */
	private void stopService() {
		
		if (Log.V) {
			Log.v(TAG, "stopService()");
		}
		
		if (delegate != null) {
			delegate.stopService();
		}
	
	}
	
	
	/**
	 * Checks if <code>msg</code> has a corresponding data
	 * <code>Bundle</code>.
	 * 
	 * @param msg
	 *            Message to be checked.
	 * @return <code>true</code> if the corresponding data <code>Bundle</code>
	 *         is set, <code>false</code> otherwise.
	 */
	private boolean hasDataBundle(final Message msg) {
		
		if (msg.getData() == null) {
			if (Log.W) {
				Log.w(TAG, "hasDataBundle() - message " + msg + " has no data Bundle.");
			}
			return false;
		}
		
		if (Log.V) {
			Log.v(TAG, "hasDataBundle(): true");
		}
		return true;
		
	}
		
}
