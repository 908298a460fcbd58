/*
 * Holds the eleven figures of a statvfs reply and converts them to and from the raw reply bytes.
 * Each figure is a 64-bit big-endian value, stored one after another in field order, for 88 bytes
 * in all. loadFromBuffer walks the buffer with a position cursor that readNextUInt64 advances.
 * assign copies by making the source serialize itself and then parsing a clone of its bytes here.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.SSH.SBSSHUtils;

public class TElSftpStatVFSReply extends TElSftpExtendedReply
{
	
	/**
	 * The fields are listed in the order they sit in the reply: this one at offset 0, each next
	 * one 8 bytes later, up to FNamemax at 80.
	 */
	protected long FBSize;
    protected long FFRSize;
    protected long FBlocks;
    protected long FBFree;
    protected long FBAvail;
    protected long FFiles;
    protected long FFFree;
    protected long FFAvail;
    protected long FFSid;
    protected long FFlag;
    protected long FNamemax;
    
    /**
     * pos is a one-element array so the caller's cursor moves forward: each call reads at pos[0]
     * and adds 8, so after three calls pos[0] is 24. A null buffer passes a limit of 0.
     */
    public final long readNextUInt64(int[] pos)
    {
    	long result = SBSSHUtils.readUINT64(FReplyData, pos[0], (FReplyData != null) ? FReplyData.length : 0);
        pos[0] = pos[0] + 8;
        
        return result;
    }
	
    @Override
    public void assign(TElSftpExtendedReply replyData)
    {
        if (!(replyData instanceof TElSftpStatVFSReply))
        {
            throw new EElSFTPError("Invalid parameter");
        }
        
        ((TElSftpStatVFSReply)replyData).saveToBuffer();
        // The clone keeps the two replies from sharing one array, and loadFromBuffer then fills
        // this object's fields from it.
        FReplyData = SBBufferUtils.cloneArray(((TElSftpStatVFSReply)replyData).getReplyData());
        loadFromBuffer();
    }

    @Override
    public void assignTo(TElSftpExtendedReply replyData)
    {
        if (!(replyData instanceof TElSftpStatVFSReply))
        {
            throw new EElSFTPError("Invalid parameter");
        }
        ((TElSftpStatVFSReply)replyData).assign(this);
    }

    public long getBAvail()
    {
        return FBAvail;
    }

    public long getBFree()
    {
        return FBFree;
    }

    public long getBSize()
    {
        return FBSize;
    }

    public long getBlocks()
    {
        return FBlocks;
    }

    public long getFAvail()
    {
        return FFAvail;
    }

    public long getFFree()
    {
        return FFFree;
    }

    public long getFRSize()
    {
        return FFRSize;
    }

    public long getFSid()
    {
        return FFSid;
    }

    public long getFiles()
    {
        return FFiles;
    }

    public long getFlag()
    {
        return FFlag;
    }

    public long getNamemax()
    {
        return FNamemax;
    }
    
    @Override
    public boolean loadFromBuffer()
    {
        boolean result = false;
        // 11 values of 8 bytes each need 88 bytes; a shorter or null buffer leaves the fields as
        // they were and returns false, and extra bytes are ignored.
        if ((FReplyData != null && FReplyData.length >= 88))
        {
        	int[] pos = new int[1];
            try
            {
            	// The assignments below must stay in the same order as saveToBuffer; swapping two
            	// of them would put the values into the wrong fields.
            	pos[0] = 0;
                FBSize = readNextUInt64(pos);
                FFRSize = readNextUInt64(pos);
                FBlocks = readNextUInt64(pos);
                FBFree = readNextUInt64(pos);
                FBAvail = readNextUInt64(pos);
                FFiles = readNextUInt64(pos);
                FFFree = readNextUInt64(pos);
                FFAvail = readNextUInt64(pos);
                FFSid = readNextUInt64(pos);
                FFlag = readNextUInt64(pos);
                FNamemax = readNextUInt64(pos);
                result = true;
            }
            catch (Exception ee)
            {
            	// The handler decides whether the exception is rethrown; otherwise false is
            	// returned.
            	if (SBBaseClasses.defaultExceptionHandler(ee, ""))
            		throw ee;
            }
        }
        
        return result;
    }
    
    @Override
    public void saveToBuffer()
    {
        byte[][] arr = new byte[11][];
        ArrayHelper.initByteArrays(arr, 0);
        // The values are read through the getters, so the bytes follow any override of them.
        arr[0] = SBBufferUtils.getByteArrayFromInt64BE(getBSize());
        arr[1] = SBBufferUtils.getByteArrayFromInt64BE(getFRSize());
        arr[2] = SBBufferUtils.getByteArrayFromInt64BE(getBlocks());
        arr[3] = SBBufferUtils.getByteArrayFromInt64BE(getBFree());
        arr[4] = SBBufferUtils.getByteArrayFromInt64BE(getBAvail());
        arr[5] = SBBufferUtils.getByteArrayFromInt64BE(getFiles());
        arr[6] = SBBufferUtils.getByteArrayFromInt64BE(getFFree());
        arr[7] = SBBufferUtils.getByteArrayFromInt64BE(getFAvail());
        arr[8] = SBBufferUtils.getByteArrayFromInt64BE(getFSid());
        arr[9] = SBBufferUtils.getByteArrayFromInt64BE(getFlag());
        arr[10] = SBBufferUtils.getByteArrayFromInt64BE(getNamemax());
        // A second array carries the same references into sbConcatMultipleArrays, while arr keeps
        // them for the release loop below.
        byte[][] tmp = new byte[11][];
        ArrayHelper.initByteArrays(tmp, 0);
        tmp[0] = arr[0];
        tmp[1] = arr[1];
        tmp[2] = arr[2];
        tmp[3] = arr[3];
        tmp[4] = arr[4];
        tmp[5] = arr[5];
        tmp[6] = arr[6];
        tmp[7] = arr[7];
        tmp[8] = arr[8];
        tmp[9] = arr[9];
        tmp[10] = arr[10];
        FReplyData = SBBufferUtils.sbConcatMultipleArrays(tmp);
        // Each piece is released only after the concatenation has been done.
        for(int tmpFor2 = 0;tmpFor2 < 11; tmpFor2++)
        {
        	byte[][] v = new byte[1][];
        	ArrayHelper.initByteArrays(v, 0);
        	v[0] = arr[tmpFor2];
        	SBUtils.releaseArray(v);
        	arr[tmpFor2] = v[0];
        }
    }

    /**
     * Setters change fields only; FReplyData reflects them only after saveToBuffer.
     */
    public void setBAvail(long value)
    {
        FBAvail = value;
    }

    public void setBFree(long value)
    {
        FBFree = value;
    }

    public void setBSize(long value)
    {
        FBSize = value;
    }

    public void setBlocks(long value)
    {
        FBlocks = value;
    }

    public void setFAvail(long value)
    {
        FFAvail = value;
    }

    public void setFFree(long value)
    {
        FFFree = value;
    }

    public void setFRSize(long value)
    {
        FFRSize = value;
    }

    public void setFSid(long value)
    {
        FFSid = value;
    }

    public void setFiles(long value)
    {
        FFiles = value;
    }

    public void setFlag(long value)
    {
        FFlag = value;
    }

    public void setNamemax(long value)
    {
        FNamemax = value;
    }
	
	static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    	
    }
}
