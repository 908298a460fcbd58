/*
 * Record of one mailbox's status: read/write mode, message counts, flag sets and UID values, each
 * with a getter and setter. clear sets the defaults and is run by the constructor, so a new state
 * starts read-write with every count, flag and UID field at zero. copyFrom overwrites every field
 * from another state; TElIMAPIdleUpdate relies on clear and copyFrom to reset and refresh its
 * snapshot.
 */
package obnorix.Mail;

import app.crypto.support.DestructibleObject;

public class TElIMAPMailBoxState extends DestructibleObject 
{
	protected boolean FReadWrite;
	protected int FTotalMessages;
	protected int FRecentMessages;
	protected int FUnseenMessages;
	protected short FFlags;
	protected short FPermanentFlags;
	protected int FNextUID;
	protected boolean FUIDNotSticky;
	protected int FUIDValidity;

	public TElIMAPMailBoxState()
	{
		super();
		// Running clear here is what makes ReadWrite start true; the Java default alone would
		// leave it false.
		this.clear();
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public final void clear() 
	{
		// ReadWrite resets to true, while every other field resets to zero or false.
		this.FReadWrite = true;
		this.FTotalMessages = 0;
		this.FRecentMessages = 0;
		this.FUnseenMessages = 0;
		this.FFlags = (short) 0;
		this.FPermanentFlags = (short) 0;
		this.FNextUID = 0;
		this.FUIDNotSticky = false;
		this.FUIDValidity = 0;
	}

	public final void copyFrom(TElIMAPMailBoxState mailBoxState) 
	{
		this.FReadWrite = mailBoxState.getReadWrite();
		this.FTotalMessages = mailBoxState.getTotalMessages();
		this.FRecentMessages = mailBoxState.getRecentMessages();
		this.FUnseenMessages = mailBoxState.getUnseenMessages();
		this.FFlags = mailBoxState.getFlags();
		this.FPermanentFlags = mailBoxState.getPermanentFlags();
		this.FNextUID = mailBoxState.getNextUID();
		// FUIDNotSticky is read straight from the field while the other values go through their
		// getters, so an override of getUIDNotSticky is not consulted here.
		this.FUIDNotSticky = mailBoxState.FUIDNotSticky;
		this.FUIDValidity = mailBoxState.getUIDValidity();
	}

	public short getFlags() 
	{
		return this.FFlags;
	}

	public int getNextUID() 
	{
		return this.FNextUID;
	}

	public short getPermanentFlags() 
	{
		return this.FPermanentFlags;
	}

	public boolean getReadWrite() 
	{
		return this.FReadWrite;
	}

	public int getRecentMessages() 
	{
		return this.FRecentMessages;
	}

	public int getTotalMessages() 
	{
		return this.FTotalMessages;
	}

	public boolean getUIDNotSticky() 
	{
		return this.FUIDNotSticky;
	}

	public int getUIDValidity() 
	{
		return this.FUIDValidity;
	}

	public int getUnseenMessages() 
	{
		return this.FUnseenMessages;
	}

	public void setFlags(short value) 
	{
		this.FFlags = value;
	}

	public void setNextUID(int value) 
	{
		this.FNextUID = value;
	}

	public void setPermanentFlags(short value) 
	{
		this.FPermanentFlags = value;
	}

	public void setReadWrite(boolean value) 
	{
		this.FReadWrite = value;
	}

	public void setRecentMessages(int value) 
	{
		this.FRecentMessages = value;
	}

	public void setTotalMessages(int value) 
	{
		this.FTotalMessages = value;
	}

	public void setUIDNotSticky(boolean value) 
	{
		this.FUIDNotSticky = value;
	}

	public void setUIDValidity(int value) 
	{
		this.FUIDValidity = value;
	}

	public void setUnseenMessages(int value) 
	{
		this.FUnseenMessages = value;
	}

}
