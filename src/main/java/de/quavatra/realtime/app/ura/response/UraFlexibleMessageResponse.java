package de.quavatra.realtime.app.ura.response;

import de.quavatra.realtime.app.util.HashUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Represents a message that is bound to a stop point.
 */
public class UraFlexibleMessageResponse extends UraStopInformationResponse
{
  /**
   * Denotes the minimum valid message priority
   */
  public static final short MIN_MESSAGE_PRIORITY = 1;

  /**
   * Denotes the maximum valid message priority
   */
  public static final short MAX_MESSAGE_PRIORITY = 10;

  /**
   * Indicates that the message priority is not set
   */
  public static final short MESSAGE_PRIORITY_NOT_SET = 0;

  /**
   * Keep this fixed so serialized instances stay compatible. Change it only when the serialized
   * form changes incompatibly.
   */
  private static final long serialVersionUID = -946795776056733272L;

  /**
   * Unique Message ID
   */
  private String messageUuid = null;

  /**
   * Message Type
   */
  private int messageType = Integer.MAX_VALUE;

  /**
   * Message Priority
   */
  private short messagePriority = MESSAGE_PRIORITY_NOT_SET;

  /**
   * Message Text
   */
  private String messageText = null;

  /**
   * Message start date
   */
  private long startTime = Long.MAX_VALUE;

  /**
   * Message end date
   */
  private long expireTime = Long.MAX_VALUE;

  public UraFlexibleMessageResponse()
  {
    super();
    // Assigned after super() so FLEXIBLE_MESSAGE is the value that remains, whatever the parent
    // constructor sets.
    this.responseType = FLEXIBLE_MESSAGE;
  }

  /**
   * Copy constructor
   *
   * @param other the other response to copy
   */
  public UraFlexibleMessageResponse(UraFlexibleMessageResponse other)
  {
    super(other);
    // Set explicitly so the copy carries FLEXIBLE_MESSAGE regardless of what super(other) copies.
    this.responseType = FLEXIBLE_MESSAGE;
    this.setMessageUuid(other.getMessageUuid());
    this.setMessageType(other.getMessageType());
    // Copying through the setter re-validates the priority against [1..10] or
    // MESSAGE_PRIORITY_NOT_SET.
    this.setMessagePriority(other.getMessagePriority());
    this.setMessageText(other.getMessageText());
    this.setStartTime(other.getStartTime());
    this.setExpireTime(other.getExpireTime());
  }

  @SuppressWarnings("nls")
  @Override
  public int hashCode()
  {
    // Starts from the parent's hash and uses exactly the fields compared in equals, so equal
    // objects hash alike.
    int hash = super.hashCode();
    hash = HashUtils.calcHashCode(hash, this.getMessageUuid());
    hash = HashUtils.calcHashCode(hash, this.getMessageType());
    hash = HashUtils.calcHashCode(hash, this.getMessagePriority());
    hash = HashUtils.calcHashCode(hash, this.getMessageText());
    hash = HashUtils.calcHashCode(hash, this.getStartTime());
    hash = HashUtils.calcHashCode(hash, this.getExpireTime());

    return hash;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    // Uses getClass rather than instanceof, so a subclass instance never equals an instance of
    // this class and equals stays symmetric.
    if (obj == null || this.getClass() != obj.getClass())
      return false;

    UraFlexibleMessageResponse other = (UraFlexibleMessageResponse) obj;

    EqualsBuilder builder = new EqualsBuilder();
    // Parent fields must match as well as the fields added here.
    builder.appendSuper(super.equals(obj));
    builder.append(this.getMessageUuid(), other.getMessageUuid());
    builder.append(this.getMessageType(), other.getMessageType());
    builder.append(this.getMessagePriority(), other.getMessagePriority());
    builder.append(this.getMessageText(), other.getMessageText());
    builder.append(this.getStartTime(), other.getStartTime());
    builder.append(this.getExpireTime(), other.getExpireTime());

    return builder.isEquals();
  }

  @SuppressWarnings("nls")
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    // Each field is omitted while it holds its unset value. That value is null for references,
    // Integer.MAX_VALUE for ints, COORDINATE_NOT_SET for coordinates, Long.MAX_VALUE for times and
    // MESSAGE_PRIORITY_NOT_SET for priority.
    builder.append("UraFlexibleMessageResponse [").append("responseType=").append(this.getResponseType());
    builder.append(this.getStopPointName() != null ? ", stopPointName=" + this.getStopPointName() : "");
    builder.append(this.getStopId() != null ? ", stopId=" + this.getStopId() : "");
    builder.append(this.getStopCode1() != null ? ", stopCode1=" + this.getStopCode1() : "");
    builder.append(this.getStopCode2() != null ? ", stopCode2=" + this.getStopCode2() : "");
    builder.append(this.getStopPointType() != null ? ", stopPointType=" + this.getStopPointType() : "");
    builder.append(this.getTowards() != null ? ", towards=" + this.getTowards() : "");
    builder.append(this.getBearing() != Integer.MAX_VALUE ? ", bearing=" + this.getBearing() : "");
    builder.append(this.getStopPointIndicator() != null ? ", stopPointIndicator=" + this.getStopPointIndicator()
        : "");
    builder.append(this.getStopPointState() != Integer.MAX_VALUE ? ", stopPointState="
        + this.getStopPointState() : "");
    builder.append(this.getLatitude() != COORDINATE_NOT_SET ? ", latitude=" + this.getLatitude() : "");
    builder.append(this.getLongitude() != COORDINATE_NOT_SET ? ", longitude=" + this.getLongitude() : "");
    builder.append(this.getMessageUuid() != null ? ", messgaeUuid=" + this.getMessageUuid() : "");
    builder.append(this.getMessageType() != Integer.MAX_VALUE ? ", messageType=" + this.getMessageType() : "");
    builder.append(this.getMessagePriority() != MESSAGE_PRIORITY_NOT_SET ? ", messgaePriority=" + this.getMessagePriority() : "");
    builder.append(this.getMessageText() != null ? ", messageText=" + this.getMessageText() : "");
    builder.append(this.getStartTime() != Long.MAX_VALUE ? ", startTime=" + this.getStartTime() : "");
    builder.append(this.getExpireTime() != Long.MAX_VALUE ? ", expireTime=" + this.getExpireTime() : "");
    builder.append("]");

    return builder.toString();
  }

  /**
   * @return the messageUuid
   */
  public String getMessageUuid()
  {
    return this.messageUuid;
  }

  /**
   * Sets the message UUID.
   *
   * @param messageUuid the message UUID.
   */
  public void setMessageUuid(String messageUuid)
  {
    this.messageUuid = messageUuid;
  }

  /**
   *
   * @see #setMessageType(int)
   * @return the message type
   */
  public int getMessageType()
  {
    return this.messageType;
  }

  /**
   * Sets the message type.
   *
   * @param messageType the message type
   */
  public void setMessageType(int messageType)
  {
    // There is no range check, so any int is stored. Integer.MAX_VALUE is the default and toString
    // treats it as unset.
    this.messageType = messageType;
  }

  /**
   *
   * @see  #setMessagePriority(short)
   * @return the message's priority
   */
  public short getMessagePriority()
  {
    return this.messagePriority;
  }

  /**
   * Sets the message priority.
   *
   * @param messagePriority the message priority, SHALL be set within [1..10], or {@link #MESSAGE_PRIORITY_NOT_SET} to
   * indicate the value is not set.
   * @throws IllegalArgumentException if messagePriority is not within the bounds of [1..10] or not
   * {@link #MESSAGE_PRIORITY_NOT_SET}
   */
  public void setMessagePriority(short messagePriority)
  {
    // Accepts 0 for not set or a value from 1 to 10. For example 5 is stored, while 11 or -1
    // throws and leaves the current priority unchanged.
    if ((messagePriority < MIN_MESSAGE_PRIORITY || messagePriority > MAX_MESSAGE_PRIORITY)
        && messagePriority != MESSAGE_PRIORITY_NOT_SET)
    {
      throw new IllegalArgumentException("Illegal value of " + messagePriority + " for parameter messagePriority. "
          + "messagePriority must be set in the range [1..10] or " + "MESSAGE_PRIORITY_NOT_SET to indicate the value"
          + "is not set.");

    }
    this.messagePriority = messagePriority;
  }

  /**
   * @return the message text
   */
  public String getMessageText()
  {
    return this.messageText;
  }

  /**
   * Sets the message text.
   *
   * @param messageText the text of this message
   */
  public void setMessageText(String messageText)
  {
    this.messageText = messageText;
  }

  /**
   * @see #setStartTime(long)
   * @return the start time
   */
  public long getStartTime()
  {
    return this.startTime;
  }

  /**
   * Sets the start time.
   *
   * @param startTime the start time
   */
  public void setStartTime(long startTime)
  {
    // Any long is accepted, with no check that it precedes the expire time. Long.MAX_VALUE is the
    // default and toString treats it as unset, and the same holds for the expire time.
    this.startTime = startTime;
  }

  /**
   * @see #setExpireTime(long)
   * @return the expire time
   */
  public long getExpireTime()
  {
    return this.expireTime;
  }

  /**
   * Sets the expire time.
   *
   * @param expireTime the time where the message expires
   */
  public void setExpireTime(long expireTime)
  {
    this.expireTime = expireTime;
  }

}
