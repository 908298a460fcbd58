package obnorix;

import app.signing.MailMessageRecord;
import app.signing.ValueUtils;

/**
 * Wraps one MailMessageRecord, and getters read its fields on each call, so values change whenever
 * the record does.
 */
public class IMAPMessageInfo implements Cloneable {

	/**
	 * Priorities rise with the value, from mpLowest (0) to mpHighest (4).
	 */
	public static final int mpHigh = 3;
	public static final int mpHighest = 4;
	public static final int mpLow = 1;
	public static final int mpLowest = 0;
	public static final int mpNormal = 2;
    private MailMessageRecord messageInfo;

    @Override
    public Object clone() {
    	MailMessageRecord original = messageInfo;
        MailMessageRecord copy = (MailMessageRecord) original.newInstance();
        copy.copyFrom(original);
        return new IMAPMessageInfo(copy);
    }

	/**
	 * Message date.
	 *
	 * @return value of the property
	 */
	public String getDate() {
		// Formatted from the stored value on each call, not cached.
		return ValueUtils.formatDateTime(messageInfo.date); 
	}

	/**
	 * Message flags.
	 *
	 * @return value of the property
	 */
	public int getFlags() {
		return messageInfo.flags; 
	}

	/**
	 * Email address of the message's sender.
	 *
	 * @return value of the property
	 */
	public String getFrom() {
		return messageInfo.from; 
	}

	/**
	 * Internal message date.
	 *
	 * @return value of the property
	 */
	public String getInternalDate() {
		return ValueUtils.formatDateTime(messageInfo.internalDate); 
	}

	/**
	 * Message priority, one of the mp* constants.
	 *
	 * @return value of the property
	 */
	public int getPriority() {
		// Returned as stored, with no check against the mp* range.
		return messageInfo.priority; 
	}

	/**
	 * 'To' field of the message header.
	 *
	 * @return value of the property
	 */
	public String getSentTo() {
		return messageInfo.to; 
	}

	/**
	 * Size of the message, in bytes.
	 *
	 * @return value of the property
	 */
	public long getSize() {
		return messageInfo.size; 
	}

	/**
	 * Message subject.
	 *
	 * @return value of the property
	 */
	public String getSubject() {
		return messageInfo.subject; 
	}

	/**
	 * UID of this message in the folder.
	 *
	 * @return value of the property
	 */
	public int getUID() {
		return messageInfo.uid; 
	}

	/**
	 * Initializes the IMAPMessageInfo instance
	 *
	 */
	public IMAPMessageInfo(MailMessageRecord aMessageInfo) {
        // The record is kept without copying, so getMessageInfo() returns this same object.
        messageInfo = aMessageInfo;
    }

	public MailMessageRecord getMessageInfo() { return messageInfo; }
}
