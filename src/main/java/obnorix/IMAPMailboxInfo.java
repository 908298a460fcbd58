package obnorix;

import app.signing.MailboxState;

/**
 * Wraps one MailboxState record, and every getter reads that record directly, so values change
 * whenever the record does.
 */
public class IMAPMailboxInfo implements Cloneable {

    private MailboxState mailboxInfo;

    @Override
    public Object clone() {
    	// The clone holds the record produced by newInstance and filled by copyFrom, not the
    	// original record.
    	MailboxState original = mailboxInfo;
        MailboxState copy = (MailboxState) original.newInstance();
        copy.copyFrom(original);
        return new IMAPMailboxInfo(copy);
    }

	/**
	 * Message flags recorded in the folder.
	 *
	 * @return value of the property
	 */
	public int getMessageFlags() {
		return mailboxInfo.flags; 
	}

	/**
	 * Name of this folder as known to the server.
	 *
	 * @return value of the property
	 */
	public String getName() {
		return mailboxInfo.name; 
	}

	/**
	 * UID predicted to be assigned to the next message.
	 *
	 * @return value of the property
	 */
	public int getNextUID() {
		return mailboxInfo.nextUID; 
	}

	/**
	 * Message flags permanently available for messages in this folder.
	 *
	 * @return value of the property
	 */
	public int getPermanentFlags() {
		return mailboxInfo.permanentFlags; 
	}

	/**
	 * Indicates whether this folder is selected for read-only or read-write.
	 *
	 * @return value of the property
	 */
	public boolean getReadOnly() {
		return mailboxInfo.readOnly; 
	}

	/**
	 * Number of messages recently entered into this folder.
	 *
	 * @return value of the property
	 */
	public int getRecentMessages() {
		return mailboxInfo.recentMessages; 
	}

	/**
	 * Total number of messages in this mailbox.
	 *
	 * @return value of the property
	 */
	public int getTotalMessages() {
		return mailboxInfo.totalMessages; 
	}

	/**
	 * UID validity value assigned to this folder by the server.
	 *
	 * @return value of the property
	 */
	public int getUIDValidity() {
		return mailboxInfo.uidValidity; 
	}

	/**
	 * Number of unseen messages in this folder.
	 *
	 * @return value of the property
	 */
	public int getUnseenMessages() {
		return mailboxInfo.extra; 
	}

	/**
	 * Initializes the IMAPMailboxInfo instance
	 *
	 */
	public IMAPMailboxInfo(MailboxState aMailboxInfo) {
        // The record is stored without copying, so getMailboxInfo() hands out the same object that
        // was passed in.
        mailboxInfo = aMailboxInfo;
	}

	public MailboxState getMailboxInfo() { return mailboxInfo; }
}
