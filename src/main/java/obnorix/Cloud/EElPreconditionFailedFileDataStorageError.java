/*
 * Signals that a file storage precondition did not hold, recording which check failed and the
 * value it was compared against. Three constructors take a modification time, an entity tag or
 * both. They set FFailedConditions to the matching SBFileDataStorage flag, or to the OR of both
 * flags. getFailedConditions, getETag and getModTime return these values. The other constructors
 * forward to EElFileDataStorageError and leave the fields at their Java defaults of null and 0.
 */
package obnorix.Cloud;

import java.util.Date;

public class EElPreconditionFailedFileDataStorageError extends obnorix.Cloud.EElFileDataStorageError
{

    /**
     * These fields are package-private, so classes in obnorix.Cloud can read or set them
     * directly.
     */
    Date FModTime;
    /**
     * Mask of the failed checks; 0 when none of the three precondition constructors was used.
     */
    int FFailedConditions;
    /**
     * Holds the caller's array reference, not a copy, so later changes to that array are visible
     * through getETag.
     */
    byte[] FETag;

    static {
		fpc_init_typed_consts_helper();
	}
	
    public EElPreconditionFailedFileDataStorageError(int aCode, int aEventID, String aMessage)
    {
        super(aCode, aEventID, aMessage);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, int aEventID, String aMessage, int Arg1)
    {
        super(aCode, aEventID, aMessage, Arg1);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, int aEventID, String aMessage, int Arg1, int Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, int aEventID, String aMessage, int Arg1, String Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, int aEventID, String aMessage, String Arg1)
    {
        super(aCode, aEventID, aMessage, Arg1);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, int aEventID, String aMessage, String Arg1, String Arg2)
    {
        super(aCode, aEventID, aMessage, Arg1, Arg2);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, String aMessage)
    {
        super(aCode, aMessage);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, String aMessage, int aEventID)
    {
        super(aCode, aMessage, aEventID);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, String aMessage, int aEventID, int Arg1)
    {
        super(aCode, aMessage, aEventID, Arg1);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, String aMessage, int aEventID, int Arg1, int Arg2)
    {
        super(aCode, aMessage, aEventID, Arg1, Arg2);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, String aMessage, int aEventID, int Arg1, int Arg2, int Arg3)
    {
        super(aCode, aMessage, aEventID, Arg1, Arg2, Arg3);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, String aMessage, int aEventID, String Arg1)
    {
        super(aCode, aMessage, aEventID, Arg1);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, String aMessage, Exception InnerException)
    {
        super(aCode, aMessage, InnerException);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, String aMessage, String Arg1)
    {
        super(aCode, aMessage, Arg1);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, String aMessage, String Arg1, int Arg2)
    {
        super(aCode, aMessage, Arg1, Arg2);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, String aMessage, String Arg1, int Arg2, int Arg3)
    {
        super(aCode, aMessage, Arg1, Arg2, Arg3);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, String aMessage, String Arg1, String Arg2)
    {
        super(aCode, aMessage, Arg1, Arg2);
    }

    public EElPreconditionFailedFileDataStorageError(int aCode, String aMessage, boolean isRuntimeException)
    {
        super(aCode, aMessage, isRuntimeException);
    }

    public EElPreconditionFailedFileDataStorageError(String aMessage)
    {
        super(aMessage);
    }

    public EElPreconditionFailedFileDataStorageError(String message, Throwable t)
    {
        super(message,  t);
    }

    /**
     * Marks only the time check; FETag stays null.
     */
    public EElPreconditionFailedFileDataStorageError(String Message, Date modTime)
    {
        super(Message);
        FModTime = modTime;
        FFailedConditions = SBFileDataStorage.fdscModTime;
    }

    /**
     * Marks only the tag check; FModTime stays null.
     */
    public EElPreconditionFailedFileDataStorageError(String Message, byte [] eTag)
    {
        super(Message);
        FETag = eTag;
        FFailedConditions = SBFileDataStorage.fdscETag;
    }

    public EElPreconditionFailedFileDataStorageError(String Message, byte [] eTag, Date modTime)
    {
        super(Message);
        FETag = eTag;
        FModTime = modTime;
        // Both flags are joined with bitwise OR into one int, so each can be tested against the
        // returned mask.
        FFailedConditions = SBFileDataStorage.fdscModTime | SBFileDataStorage.fdscETag;
    }

    public EElPreconditionFailedFileDataStorageError(String msg, Object[] args)
    {
        super(msg, args);
    }

    public EElPreconditionFailedFileDataStorageError(Throwable t)
    {
        super(t);
    }

    public EElPreconditionFailedFileDataStorageError()
    {
        super();
    }

	static public void fpc_init_typed_consts_helper() {
		// no-op
	}

    /**
     * Returns the stored array itself, so the caller shares it with this error.
     */
    public byte[] getETag()
    {
        return FETag;
    }

    /**
     * Check this first: the getter for a check whose flag is not set returns null.
     */
    public int getFailedConditions()
    {
        return FFailedConditions;
    }

    public Date getModTime()
    {
        return FModTime;
    }
}
