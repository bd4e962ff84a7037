/*
 * Holds one navigation instruction for a journey as a mutable bean. It carries an instruction
 * type, text and line details for the current and next journey elements, several epoch-millisecond
 * timestamps and a reference to the journey itself. Callers fill it through setters after the
 * no-argument constructor, and nothing is validated, so unset strings stay null and unset times
 * stay 0. There are two equality notions: equals compares the type and the descriptive content,
 * while equalsIncludingTimeStamps also requires the same current-end, next-start, next-step and
 * expiry times. clone returns a shallow copy that shares the same journey object.
 */
package de.quavatra.realtime.app.delegate;

import de.quavatra.realtime.app.model.journeywrapper.JourneyWrapper;
import de.quavatra.realtime.app.util.Log;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Implementing Cloneable is what lets super.clone in clone succeed; without it Object.clone throws
 * CloneNotSupportedException.
 */
public class JourneyInstruction implements Serializable, Cloneable {
	/**
	 * Fully qualified class name, used as the log tag on the error path in clone.
	 */
	private static final String TAG = JourneyInstruction.class.getCanonicalName();


	/**
	 * Null until setType is called; equals compares it, so two instructions with identical text
	 * but different types are unequal.
	 */
	private JourneyInstructionType type;

	/**
	 * Excluded from equals and hashCode, so toggling the sound flag alone never makes an
	 * instruction compare as changed.
	 */
	private boolean shouldHaveSound;

	/**
	 * Ignored by both equality methods; clone copies this reference, so original and copy point at
	 * the same journey.
	 */
	private JourneyWrapper journey;

	/**
	 * These four next-element fields all take part in both equals and hashCode.
	 */
	private String nextElementModalType;
	private String nextElementLineName;
	private String nextElementLineDestination;
	private String nextElementStartDescription;

	/**
	 * These four current-element fields all take part in both equals and hashCode.
	 */
	private String currentElementModalType;
	private String currentElementLineName;
	private String currentElementLineDestination;
	private String currentElementEndDescription;

	private String nextStepDescription;

	/**
	 * All times are milliseconds since the Unix epoch and default to 0 when never set; all except
	 * lastUpdateTime are compared only by equalsIncludingTimeStamps, and lastUpdateTime is
	 * compared by neither method.
	 */
	private long currentElementEndTimeInUnixEpochMillis;
	private long nextElementStartTimeInUnixEpochMillis;
	private long nextStepTimeInUnixEpochMillis;
	private long lastUpdateTimeInUnixEpochMillis;
	private long expireTimeInUnixEpochMillis;

	/**
	 * Both indicators take part in equals and hashCode.
	 */
	private String currentElementIndicator;
	private String nextElementIndicator;
	/**
	 * Not compared by equals and not hashed, so a change here alone leaves two instructions equal.
	 */
	private String journeyEndDescription;

	/**
	 * Also outside equals and hashCode.
	 */
	private String nextElementEndDescription;

	private String penultimateStepDescription;

	/**
	 * Reachable only through private accessors, and clone is their one caller in this class; not
	 * part of equality.
	 */
	private boolean isActiveJourneyVisible;

	/**
	 * Compared by equals and hashed.
	 */
	private boolean isPredictedTime;

	/**
	 * This flag and the two line-change fields below are outside equals and hashCode and are not
	 * reassigned in clone; super.clone still copies their values.
	 */
	private boolean isTripOrLineChange = false;

	private String lineChangeLineName;
	private String lineChangeLocationDescription;


	/**
	 * Leaves every field at its Java default: null for strings, type and journey, 0 for times and
	 * false for flags.
	 */
	public JourneyInstruction() {
	}


	public boolean isPredictedTime() {
		return isPredictedTime;
	}

	public void setPredictedTime(boolean isPredictedTime) {
		this.isPredictedTime = isPredictedTime;
	}


	public String getNextElementIndicator() {
		return nextElementIndicator;
	}

	public void setNextElementIndicator(String nextElementIndicator) {
		this.nextElementIndicator = nextElementIndicator;
	}


	public String getCurrentElementIndicator() {
		return currentElementIndicator;
	}

	public void setCurrentElementIndicator(String currentElementIndicator) {
		this.currentElementIndicator = currentElementIndicator;
	}


	public String getJourneyEndDescription() {
		return journeyEndDescription;
	}

	public void setJourneyEndDescription(String journeyEndDescription) {
		this.journeyEndDescription = journeyEndDescription;
	}


	public String getPenultimateStepDescription() {
		return penultimateStepDescription;
	}

	public void setPenultimateStepDescription(String penultimateStepDescription) {
		this.penultimateStepDescription = penultimateStepDescription;
	}


	public String getNextElementEndDescription() {
		return nextElementEndDescription;
	}

	public void setNextElementEndDescription(String nextElementEndDescription) {
		this.nextElementEndDescription = nextElementEndDescription;
	}


	public JourneyInstructionType getType() {
		return type;
	}

	public void setType(JourneyInstructionType type) {
		this.type = type;
	}


	public String getCurrentElementModalType() {
		return currentElementModalType;
	}

	public void setCurrentElementModalType(String currentElementModalType) {
		this.currentElementModalType = currentElementModalType;
	}

	public String getNextElementModalType() {
		return nextElementModalType;
	}

	public void setNextElementModalType(String nextElementModalType) {
		this.nextElementModalType = nextElementModalType;
	}


	/**
	 * Private accessors read and written only by clone.
	 */
	private boolean isActiveJourneyVisible() {
		return isActiveJourneyVisible;
	}

	private void setActiveJourneyVisible(boolean isActiveJourneyVisible) {
		this.isActiveJourneyVisible = isActiveJourneyVisible;
	}


	/**
	 * The getter is private, and clone is its only reader, while the setter stays public.
	 */
	private long getLastUpdateTimeInUnixEpochMillis() {
		return lastUpdateTimeInUnixEpochMillis;
	}

	public void setLastUpdateTimeInUnixEpochMillis(long lastUpdateTimeInUnixEpochMillis) {
		this.lastUpdateTimeInUnixEpochMillis = lastUpdateTimeInUnixEpochMillis;
	}


	public String getNextElementLineName() {
		return nextElementLineName;
	}

	public void setNextElementLineName(String nextElementLineName) {
		this.nextElementLineName = nextElementLineName;
	}


	public String getNextElementLineDestination() {
		return nextElementLineDestination;
	}

	public void setNextElementLineDestination(String nextElementLineDestination) {
		this.nextElementLineDestination = nextElementLineDestination;
	}


	public long getNextElementStartTimeInUnixEpochMillis() {
		return nextElementStartTimeInUnixEpochMillis;
	}

	public void setNextElementStartTimeInUnixEpochMillis(long nextElementStartTimeInUnixEpochMillis) {
		this.nextElementStartTimeInUnixEpochMillis = nextElementStartTimeInUnixEpochMillis;
	}


	public String getNextElementStartDescription() {
		return nextElementStartDescription;
	}

	public void setNextElementStartDescription(String nextElementStartDescription) {
		this.nextElementStartDescription = nextElementStartDescription;
	}


	public String getCurrentElementLineName() {
		return currentElementLineName;
	}

	public void setCurrentElementLineName(String currentElementLineName) {
		this.currentElementLineName = currentElementLineName;
	}


	public String getCurrentElementLineDestination() {
		return currentElementLineDestination;
	}

	public void setCurrentElementLineDestination(String currentElementLineDestination) {
		this.currentElementLineDestination = currentElementLineDestination;
	}


	public long getCurrentElementEndTimeInUnixEpochMillis() {
		return currentElementEndTimeInUnixEpochMillis;
	}

	public void setCurrentElementEndTimeInUnixEpochMillis(
			long currentElementEndTimeInUnixEpochMillis) {
		this.currentElementEndTimeInUnixEpochMillis = currentElementEndTimeInUnixEpochMillis;
	}


	public String getCurrentElementEndDescription() {
		return currentElementEndDescription;
	}

	public void setCurrentElementEndDescription(String currentElementEndDescription) {
		this.currentElementEndDescription = currentElementEndDescription;
	}


	public String getNextStepDescription() {
		return nextStepDescription;
	}

	public void setNextStepDescription(String nextStepDescription) {
		this.nextStepDescription = nextStepDescription;
	}


	/**
	 * Private getter read only by clone; the matching setter is public.
	 */
	private long getNextStepTimeInUnixEpochMillis() {
		return nextStepTimeInUnixEpochMillis;
	}

	public void setNextStepTimeInUnixEpochMillis(long nextStepTimeInUnixEpochMillis) {
		this.nextStepTimeInUnixEpochMillis = nextStepTimeInUnixEpochMillis;
	}


	public boolean getShouldHaveSound() {
		return shouldHaveSound;
	}

	public void setShouldHaveSound(boolean shouldHaveSound) {
		this.shouldHaveSound = shouldHaveSound;
	}


	public JourneyWrapper getJourney() {
		return journey;
	}

	public void setJourney(JourneyWrapper journey) {
		this.journey = journey;
	}


	public long getExpireTimeInUnixEpochMillis() {
		return expireTimeInUnixEpochMillis;
	}

	public void setExpireTimeInUnixEpochMillis(long expireTimeInUnixEpochMillis) {
		this.expireTimeInUnixEpochMillis = expireTimeInUnixEpochMillis;
	}


	public boolean isTripOrLineChange() {
		return isTripOrLineChange;
	}


	public void setIsTripOrLineChange(boolean isTripOrLineChange) {
		this.isTripOrLineChange = isTripOrLineChange;
	}


	public String getLineChangeLineName() {
		return lineChangeLineName;
	}


	public void setLineChangeLineName(String lineChangeLineName) {
		this.lineChangeLineName = lineChangeLineName;
	}


	public String getLineChangeLocationDescription() {
		return lineChangeLocationDescription;
	}


	public void setLineChangeLocationDescription(String lineChangeLocationDescription) {
		this.lineChangeLocationDescription = lineChangeLocationDescription;
	}


	/**
	 * Values stored in type; EqualsBuilder compares them with equals, which for enum constants is
	 * identity.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public enum JourneyInstructionType {
		JOURNEY_START, BOARDING, TRANSFER, DISEMBARK, DONE, UPDATE, UNDEFINED
	}


	/**
	 * Uses seed 11 and multiplier 31, and HashCodeBuilder requires both to be odd. Every field
	 * hashed here is also compared in equals, while type and the timestamps are compared but not
	 * hashed, so equal objects always get equal hashes. Keep this subset rule when adding a field
	 * to either method.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder(11, 31).append(currentElementModalType)
				.append(nextElementModalType).append(nextElementLineName)
				.append(nextElementLineDestination).append(nextElementStartDescription)
				.append(currentElementLineName).append(currentElementLineDestination)
				.append(currentElementEndDescription).append(nextStepDescription)
				.append(currentElementIndicator).append(currentElementIndicator)
				.append(nextElementIndicator).append(penultimateStepDescription)
				.append(isPredictedTime).toHashCode();
	}


	/**
	 * Compares type, the descriptive strings and isPredictedTime, and ignores the timestamps,
	 * journey, sound flag and line-change data. For example, two instructions that differ only in
	 * expireTimeInUnixEpochMillis (1000 versus 2000) are equal here but unequal under
	 * equalsIncludingTimeStamps.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The getClass check, rather than instanceof, means a subclass instance never equals a
		// plain JourneyInstruction, which keeps equals symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}

		JourneyInstruction other = (JourneyInstruction) obj;
		// EqualsBuilder compares object fields null-safely and, after the first mismatch, skips
		// the remaining comparisons, so isEquals then returns false.
		return new EqualsBuilder().append(currentElementEndDescription, other
				.currentElementEndDescription).append(currentElementLineDestination,
				other.currentElementLineDestination).append(currentElementLineName,
				other.currentElementLineName).append(currentElementModalType,
				other.currentElementModalType).append(type, other.type).append(
				nextElementLineDestination, other.nextElementLineDestination)
				.append(nextElementLineName, other.nextElementLineName).append(
						nextElementModalType, other.nextElementModalType).append(
						nextElementStartDescription, other.nextElementStartDescription).append(
						currentElementIndicator, other.currentElementIndicator).append(
						nextElementIndicator, other.nextElementIndicator).append(
						penultimateStepDescription, other.penultimateStepDescription).append(
						nextElementStartDescription, other.nextElementStartDescription).append(
						nextStepDescription, other.nextStepDescription).append(isPredictedTime,
						other.isPredictedTime).isEquals();
	}


	/**
	 * Does not override equals, so hash-based collections never use it; callers must invoke it
	 * explicitly to detect timing-only changes.
	 */
	public boolean equalsIncludingTimeStamps(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		JourneyInstruction other = (JourneyInstruction) obj;

		// The four timestamps are checked first as plain long comparisons before the costlier
		// content comparison; lastUpdateTimeInUnixEpochMillis is still not compared.
		if (currentElementEndTimeInUnixEpochMillis != other.currentElementEndTimeInUnixEpochMillis) {
			return false;
		}
		if (nextElementStartTimeInUnixEpochMillis != other.nextElementStartTimeInUnixEpochMillis) {
			return false;
		}
		if (nextStepTimeInUnixEpochMillis != other.nextStepTimeInUnixEpochMillis) {
			return false;
		}
		if (expireTimeInUnixEpochMillis != other.expireTimeInUnixEpochMillis) {
			return false;
		}

		// obj has already passed the class check, so the check repeated inside equals and the cast
		// there both succeed.
		return equals(obj);
	}


	/**
	 * super.clone already makes a field-by-field shallow copy, and each setter below writes back
	 * the value that was copied. Strings and the journey are shared by reference between the
	 * original and the copy.
	 */
	@Override
	public JourneyInstruction clone() {
		JourneyInstruction copy;
		try {
			// Succeeds as long as the class implements Cloneable.
			copy = (JourneyInstruction) super.clone();
			copy.setShouldHaveSound(this.getShouldHaveSound());
			copy.setCurrentElementModalType(this.getCurrentElementModalType());
			copy.setActiveJourneyVisible(this.isActiveJourneyVisible());
			copy.setCurrentElementEndDescription(this.getCurrentElementEndDescription());
			copy.setCurrentElementEndTimeInUnixEpochMillis(this
					.getCurrentElementEndTimeInUnixEpochMillis());
			copy.setCurrentElementLineDestination(this.getCurrentElementLineDestination());
			copy.setCurrentElementLineName(this.getCurrentElementLineName());
			copy.setExpireTimeInUnixEpochMillis(this.getExpireTimeInUnixEpochMillis());
			copy.setJourney(this.getJourney());
			copy.setLastUpdateTimeInUnixEpochMillis(this.getLastUpdateTimeInUnixEpochMillis());
			copy.setNextElementLineDestination(this.getNextElementLineDestination());
			copy.setNextElementLineName(this.getNextElementLineName());
			copy.setNextElementModalType(this.getNextElementModalType());
			copy.setNextElementStartDescription(this.getNextElementStartDescription());
			copy.setNextElementStartTimeInUnixEpochMillis(this
					.getNextElementStartTimeInUnixEpochMillis());
			copy.setNextStepDescription(this.getNextStepDescription());
			copy.setNextStepTimeInUnixEpochMillis(this.getNextStepTimeInUnixEpochMillis());
			copy.setNextElementEndDescription(this.getNextElementEndDescription());
			copy.setType(this.getType());
			copy.setPredictedTime(this.isPredictedTime());
			copy.setNextElementIndicator(this.getNextElementIndicator());
			copy.setCurrentElementIndicator(this.getCurrentElementIndicator());
			copy.setJourneyEndDescription(this.getJourneyEndDescription());
			copy.setPenultimateStepDescription(this.getPenultimateStepDescription());
		} catch (CloneNotSupportedException e) {
			// Reached only if Cloneable support fails; the cause is logged when error logging is
			// enabled, and an unchecked exception is thrown so callers need no try block.
			if (Log.E) {
				Log.e(TAG, "An exception occurred.", e);
			}
			throw new RuntimeException();
		}

		return copy;
	}

}
