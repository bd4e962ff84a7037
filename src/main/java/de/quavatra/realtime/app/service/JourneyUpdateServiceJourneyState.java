package de.quavatra.realtime.app.service;

import de.quavatra.realtime.app.delegate.JourneyInstruction;
import de.quavatra.realtime.app.model.journeywrapper.JourneyWrapper;
import de.quavatra.realtime.app.util.Log;

/**
 * This is used for encapsulating the state of a <code>JourneyWrapper</code>
 * within a <code>JourneyUpdateService</code>.
 * 
 * @see JourneyUpdateService
 * 
 */
public class JourneyUpdateServiceJourneyState {

	/*
	 * DEFINITIONS
	 */
	
	private final static String TAG = JourneyUpdateServiceJourneyState.class.getName();

	
	/*
	 * VARIABLES
	 */
	
	/**
	 * <code>JourneyWrapper</code> which is managed by a
	 * <code>JourneyUpdateService</code>.
	 */
	private JourneyWrapper journeyWrapper;
	
	
	/**
	 * Next instruction of a journey. If this is <code>null</code> it means that
	 * no next instruction has been determined yet.
	 */
	private JourneyInstruction nextInstruction;
	
	
	/**
	 * Runnable which updates {@link #nextInstruction} of
	 * {@link #journeyWrapper}.
	 */
	private Runnable updateNextInstructionRunnable; 
	
	
	/**
	 * Whether this object has been marked as invalid.
	 */
	private boolean isInvalid;
	
	
	/*
	 * METHODS -- initialization
	 */
	
	/**
	 * Constructs a new <code>JourneyUpdateServiceJourneyState</code>.
	 * 
	 * @param journeyWrapper
	 *            Initial journey to begin with.
	 */
	public JourneyUpdateServiceJourneyState(final JourneyWrapper journeyWrapper) {
		
		if (Log.D) {
			Log.d(TAG, "new JourneyUpdateServiceJourneyState()");
		}
		// No field is synchronized or volatile, so callers on several threads must coordinate
		// access themselves. isInvalid starts false by Java default.
		this.journeyWrapper = journeyWrapper;
		this.nextInstruction = null;
		this.updateNextInstructionRunnable = null;
		
	}
	
	
	/*
	 * METHODS
	 */

	/**
	 * Getter for this objects {@link #journeyWrapper}.
	 * 
	 * @return The current journey.
	 */
	public JourneyWrapper getJourneyWrapper() {
	
		if (Log.V) {
			Log.v(TAG, "getJourneyWrapper()");
		}
		return journeyWrapper;
		
	}
	
	
	/**
	 * Setter for this objects {@link #journeyWrapper}.
	 * 
	 * @param journeyWrapper
	 *            The journeyWrapper to set.
	 */
	public void setJourneyWrapper(JourneyWrapper journeyWrapper) {
	
		if (Log.V) {
			Log.v(TAG, "setJourneyWrapper()");
		}
		// Replacing the wrapper leaves nextInstruction, the runnable and isInvalid as they were.
		// They may still describe the previous journey until they are set again.
		this.journeyWrapper = journeyWrapper;
		
	}
	
	
	/**
	 * Getter for the {@link #nextInstruction} variable of this object.
	 * 
	 * @return The next instruction.
	 */
	public JourneyInstruction getNextInstruction() {
		
		if (Log.V) {
			Log.v(TAG, "getNextInstruction()");
		}
		return nextInstruction;
		
	}
	
	
	/**
	 * Setter for the {@link #nextInstruction} variable of this object.
	 * 
	 * @param nextInstruction
	 *            The next instruction to be set.
	 */
	public void setNextInstruction(JourneyInstruction nextInstruction) {
		
		if (Log.V) {
			Log.v(TAG, "setNextInstruction()");
		}
		// Passing null returns the state to "no next instruction determined yet".
		this.nextInstruction = nextInstruction;
		
	}
	
	
	/**
	 * Getter for the {@link #updateNextInstructionRunnable} variable of this
	 * object.
	 * 
	 * @return {@link #updateNextInstructionRunnable}.
	 */
	public Runnable getUpdateNextInstructionRunnable() {
		
		if (Log.V) {
			Log.v(TAG, "getUpdateNextInstructionRunnable()");
		}
		return updateNextInstructionRunnable;
		
	}
	
	
	/**
	 * Setter for the {@link #updateNextInstructionRunnable} variable of this
	 * object.
	 * 
	 * @param updateNextInstructionRunnable
	 *            The runnable to be set.
	 */
	public void setUpdateNextInstructionRunnable(Runnable updateNextInstructionRunnable) {
		
		if (Log.V) {
			Log.v(TAG, "setUpdateNextInstructionRunnable()");
		}
		this.updateNextInstructionRunnable = updateNextInstructionRunnable;
		
	}
	
	/**
	 * Getter for the {@link #isInvalid} variable of this object.
	 * 
	 * @return <code>true</code> if {@link #isInvalid} is set, and
	 *         <code>false</code> otherwise.
	 */
	public boolean isInvalid() {
		
		if (Log.V) {
			Log.v(TAG, "isInvalid()");
		}
		return isInvalid;
		
	}
	
	/**
	 * Setter for the {@link #isInvalid} variable of this object.
	 * 
	 * @param isInvalid
	 *            Value to be set.
	 */
	public void setInvalid(boolean isInvalid) {
		
		if (Log.V) {
			Log.v(TAG, "setInvalid() - isInvalid: " + isInvalid);
		}
		// Only the flag changes here. Nothing in this method clears the runnable or the
		// instruction.
		this.isInvalid = isInvalid;
		
	}
	
}
