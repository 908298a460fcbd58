/*
 * Holds the eleven 64-bit figures of a statvfs extended reply and converts them to and from the
 * raw bytes in FReplyData. loadFromBuffer walks the buffer with readNextUInt64, whose one-element
 * int array acts as a cursor that moves 8 bytes after each read. saveToBuffer writes the same
 * eleven values through the getters in the same order. assign copies another reply by making it
 * rebuild its buffer, cloning that buffer and parsing it into this object. assignTo runs that copy
 * the other way.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpStatVFSReply extends TElSftpExtendedReply
{
	protected long FBAvail;
	protected long FBFree;
	protected long FBSize;
	protected long FBlocks;
	protected long FFAvail;
	protected long FFFree;
	protected long FFRSize;
	protected long FFSid;
	protected long FFiles;
	protected long FFlag;
	protected long FNamemax;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Calling saveToBuffer on the source before cloning puts values changed through its setters
	 * into the copied bytes. A null or other reply type raises EElSFTPError.
	 */
	public void assign(TElSftpExtendedReply Reply)
	{
		TElSftpStatVFSReply _Reply;
    	if (Reply instanceof TElSftpStatVFSReply)
    	{
    		_Reply = (TElSftpStatVFSReply)Reply;
			_Reply.saveToBuffer();
			FReplyData = SBUtils.cloneArray(_Reply.getReplyData());
			this.loadFromBuffer();
    	}
    	else
    		throw new EElSFTPError("Invalid parameter");
	}
    
	public void assignTo(TElSftpExtendedReply Reply)
	{
		if (Reply instanceof TElSftpStatVFSReply)
			((TElSftpStatVFSReply)Reply).assign(this);
		else
			throw new EElSFTPError("Invalid parameter");
	}
    
	/**
	 * Start is both input and output: the value is read at Start[0], and the caller then sees
	 * Start[0] moved 8 bytes on, so consecutive calls read consecutive fields. The buffer length
	 * is passed as the read limit, so a null buffer gives a limit of 0.
	 */
	public final long readNextUInt64(int[] Start)
	{
	    long result;
	    result = SBSSHUtils.readUINT64(FReplyData, Start[0], FReplyData != null ? FReplyData.length : 0);
	    Start[0] = Start[0] + 8;
	    return result;
	}
    
	@Override
	public boolean loadFromBuffer()
	{
		boolean result = false;

		try
		{
			// Eleven 8-byte values need 88 bytes; a shorter or null buffer returns false and no
			// field changes.
			if ((FReplyData != null ? FReplyData.length : 0) >= 88)
			{
				// Each Pos holder starts from the previous one's advanced value, so reads land at
				// 0, 8, 16 and so on. FNamemax, the eleventh, is read at 80 and ends at 88, which
				// is the checked minimum.
				int[] Pos10 = new int[1];
				int[] Pos9 = new int[1];
				int[] Pos8 = new int[1];
				int[] Pos7 = new int[1];
				int[] Pos6 = new int[1];
				int[] Pos5 = new int[1];
				int[] Pos4 = new int[1];
				int[] Pos3 = new int[1];
				int[] Pos2 = new int[1];
				int[] Pos1 = new int[1];
				int[] Pos0 = new int[1];
				Pos0[0] = 0;
				FBSize = readNextUInt64(Pos0);
				Pos1[0] = Pos0[0];
				FFRSize = readNextUInt64(Pos1);
				Pos2[0] = Pos1[0];
				FBlocks = readNextUInt64(Pos2);
				Pos3[0] = Pos2[0];
				FBFree = readNextUInt64(Pos3);
				Pos4[0] = Pos3[0];
				FBAvail = readNextUInt64(Pos4);
				Pos5[0] = Pos4[0];
				FFiles = readNextUInt64(Pos5);
				Pos6[0] = Pos5[0];
				FFFree = readNextUInt64(Pos6);
				Pos7[0] = Pos6[0];
				FFAvail = readNextUInt64(Pos7);
				Pos8[0] = Pos7[0];
				FFSid = readNextUInt64(Pos8);
				Pos9[0] = Pos8[0];
				FFlag = readNextUInt64(Pos9);
				Pos10[0] = Pos9[0];
				FNamemax = readNextUInt64(Pos10);
				result = true;
			}
		}
		catch (Exception E)
		{
			// When the handler does not rethrow, false is returned, and fields read before the
			// failure keep their new values.
			if (SBBaseClasses.defaultExceptionHandler(E))
				throw E;
		}
		return result;
	}
    
	@Override
	public void saveToBuffer()
	{
		byte[][] Parts = new byte[11][];
		ArrayHelper.init(Parts, 0);

		// This order must match the read order in loadFromBuffer, so that a save followed by a
		// load gives back the same values.
		Parts[0] = SBUtils.getBytes64(getBSize());
		Parts[1] = SBUtils.getBytes64(getFRSize());
		Parts[2] = SBUtils.getBytes64(getBlocks());
		Parts[3] = SBUtils.getBytes64(getBFree());
		Parts[4] = SBUtils.getBytes64(getBAvail());
		Parts[5] = SBUtils.getBytes64(getFiles());
		Parts[6] = SBUtils.getBytes64(getFFree());
		Parts[7] = SBUtils.getBytes64(getFAvail());
		Parts[8] = SBUtils.getBytes64(getFSid());
		Parts[9] = SBUtils.getBytes64(getFlag());
		Parts[10] = SBUtils.getBytes64(getNamemax());

		byte[][] ConcatParts = new byte[11][];
		ArrayHelper.init(ConcatParts, 0);

		ConcatParts[0] = Parts[0];
		ConcatParts[1] = Parts[1];
		ConcatParts[2] = Parts[2];
		ConcatParts[3] = Parts[3];
		ConcatParts[4] = Parts[4];
		ConcatParts[5] = Parts[5];
		ConcatParts[6] = Parts[6];
		ConcatParts[7] = Parts[7];
		ConcatParts[8] = Parts[8];
		ConcatParts[9] = Parts[9];
		ConcatParts[10] = Parts[10];

		FReplyData = SBUtils.sbConcatMultipleArrays(ConcatParts);

		// release the temporary buffers one by one
		int iter = -1;
		byte[][] ReleaseBuf = new byte[1][];
		ArrayHelper.init(ReleaseBuf, 0);

		// Runs for iter 0 to 10, one release per part, and stores back whatever releaseArray
		// leaves in the holder.
		do
		{
			iter++;
			ReleaseBuf[0] = Parts[iter];
			SBUtils.releaseArray(ReleaseBuf);
			Parts[iter] = ReleaseBuf[0];
		} while (!(iter >= 10));
	}
    
	public long getBAvail()
	{
		return FBAvail;
	}
	
	public void setBAvail(long Value)
	{
		FBAvail = Value;
	}
	
	public long getBFree()
	{
		return FBFree;
	}
	
	public void setBFree(long Value)
	{
		FBFree = Value;
	}
	
	public long getBSize()
	{
		return FBSize;
	}
	
	public void setBSize(long Value)
	{
		FBSize = Value;
	}
	
	public long getBlocks()
	{
		return FBlocks;
	}
	
	public void setBlocks(long Value)
	{
		FBlocks = Value;
	}
	
	public long getFAvail()
	{
		return FFAvail;
	}

	public void setFAvail(long Value)
	{
		FFAvail = Value ;
	}
	
	public long getFFree()
	{
		return FFFree;
	}
	
	public void setFFree(long Value)
	{
		FFFree = Value;
	}
	
	public long getFRSize()
	{
		return FFRSize;
	}
	
	public void setFRSize(long Value)
	{
		FFRSize = Value;
	}
	
	public long getFSid()
	{
		return FFSid;
	}
	
	public void setFSid(long Value)
	{
		FFSid = Value;
	}

	public long getFiles()
	{
		return FFiles;
	}
	
	public void setFiles(long Value)
	{
		FFiles = Value;
	}
	
	public long getFlag()
	{
		return FFlag;
	}
	
	public void setFlag(long Value)
	{
		FFlag = Value;
	}
	
	public long getNamemax()
	{
		return FNamemax;
	}
	
	public void setNamemax(long Value)
	{
		FNamemax = Value;
	}

}
