/*
 * Holds the five figures of a space-available extended reply and converts them to and from the raw
 * reply bytes in FReplyData. saveToBuffer packs four 64-bit counts and a 32-bit allocation unit
 * size one after another. loadFromBuffer reads them back from offsets 0, 8, 16, 24 and 32. assign
 * copies another reply in three steps: the source rebuilds its buffer from its fields, that buffer
 * is cloned, and the clone is parsed here. assignTo runs the same copy in the other direction.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpSpaceAvailableReply extends TElSftpExtendedReply
{
	long FBytesAvailableToUser;
	long FBytesOnDevice;
	int FBytesPerAllocationUnit;
	long FUnusedBytesAvailableToUser;
	long FUnusedBytesOnDevice;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Saving the source first puts any values set through its setters since its last load into its
	 * buffer; without it a stale or empty buffer would be copied. Any argument that is not this
	 * reply type, null included, raises EElSFTPError.
	 */
	public void assign(TElSftpExtendedReply Reply)
	{
		TElSftpSpaceAvailableReply _Reply;
		if (Reply instanceof TElSftpSpaceAvailableReply)
		{
			_Reply = (TElSftpSpaceAvailableReply)Reply;
			_Reply.saveToBuffer();
			FReplyData = SBUtils.cloneArray((_Reply.getReplyData()));
			this.loadFromBuffer();
		}
		else
			throw new EElSFTPError("Invalid parameter");
	}
    
	public void assignTo(TElSftpExtendedReply Reply)
	{
		if (Reply instanceof TElSftpSpaceAvailableReply)
			((TElSftpSpaceAvailableReply)Reply).assign(this);
		else
			throw new EElSFTPError("Invalid parameter");
	}
    
	@Override
	public boolean loadFromBuffer()
	{
		boolean result = false;

		int DataLen = 0;
		if (FReplyData != null)
		{
			DataLen = FReplyData.length;
		}
		else
		{
			DataLen = 0;
		}
		try
		{
			// Needs at least 36 bytes: four 64-bit values at offsets 0, 8, 16 and 24, plus the
			// 32-bit unit size at 32. A shorter or null buffer returns false and leaves every
			// field unchanged.
			if ((FReplyData != null ? FReplyData.length : 0) >= 36)
			{
				FBytesOnDevice = SBSSHUtils.readUINT64(FReplyData, 0, DataLen);
				FUnusedBytesOnDevice = SBSSHUtils.readUINT64(FReplyData, 8, DataLen);
				FBytesAvailableToUser = SBSSHUtils.readUINT64(FReplyData, 16, DataLen);
				FUnusedBytesAvailableToUser = SBSSHUtils.readUINT64(FReplyData, 24, DataLen);
				FBytesPerAllocationUnit = SBSSHUtils.readLength(FReplyData, 32, DataLen);
				result = true;
			}
			else
				result = false;
		}
		catch (Exception E)
		{
			// If the handler lets the exception pass, false is returned, and fields read before
			// the failure keep their new values.
			if (SBBaseClasses.defaultExceptionHandler(E))
				throw E;
		}
		return result;
	}
	
	@Override
	public void saveToBuffer()
	{
		byte[][] Parts = new byte[5][];
		ArrayHelper.init(Parts, 0);

		// This order must match the offsets loadFromBuffer reads, or a save followed by a load
		// would swap values.
		Parts[0] = SBUtils.getBytes64(FBytesOnDevice);
		Parts[1] = SBUtils.getBytes64(FUnusedBytesOnDevice);
		Parts[2] = SBUtils.getBytes64(FBytesAvailableToUser);
		Parts[3] = SBUtils.getBytes64(FUnusedBytesAvailableToUser);
		Parts[4] = SBUtils.getBytes32(FBytesPerAllocationUnit);

		byte[][] ConcatParts = new byte[5][];
		ArrayHelper.init(ConcatParts, 0);

		ConcatParts[0] = Parts[0];
		ConcatParts[1] = Parts[1];
		ConcatParts[2] = Parts[2];
		ConcatParts[3] = Parts[3];
		ConcatParts[4] = Parts[4];

		FReplyData = SBUtils.sbConcatMultipleArrays(ConcatParts);

		// release the temporary buffers one by one
		int iter = -1;
		byte[][] ReleaseBuf = new byte[1][];
		ArrayHelper.init(ReleaseBuf, 0);

		// iter starts at -1 and is incremented first, so the loop visits indexes 0 to 4, once per
		// part. The holder array lets releaseArray leave a replacement, which is stored back into
		// Parts.
		do
		{
			iter ++;
			ReleaseBuf[0] = Parts[iter];
			SBUtils.releaseArray(ReleaseBuf);
			Parts[iter] = ReleaseBuf[0];
		}
		while (!(iter >= 4));
	}
    
	public long getBytesAvailableToUser()
	{
		return FBytesAvailableToUser;
	}
	public void setBytesAvailableToUser(long Value)
	{
		  FBytesAvailableToUser = Value;
	}
	
    public long getBytesOnDevice()
	{
		return FBytesOnDevice;
	}
	public void setBytesOnDevice(long Value)
	{
		FBytesOnDevice = Value;
	}
    
    public int getBytesPerAllocationUnit()
	{
    	return FBytesPerAllocationUnit;
    }
    
    public void setBytesPerAllocationUnit(int Value)
	{
		FBytesPerAllocationUnit = Value;
	}
    
	public long getUnusedBytesAvailableToUser()
	{
		return FUnusedBytesAvailableToUser;
	}
	public void setUnusedBytesAvailableToUser(long Value)
	{
		FUnusedBytesAvailableToUser = Value;
	}
	
	public long getUnusedBytesOnDevice()
	{
   		return FUnusedBytesOnDevice;
    }
	public void setUnusedBytesOnDevice(long Value)
	{
		FUnusedBytesOnDevice = Value;
	}

}
