/*
 * Holds the figures of a space-available reply and converts them to and from the raw reply bytes.
 * The layout is four 64-bit big-endian counts at offsets 0, 8, 16 and 24, then a 32-bit
 * allocation-unit size at 32, for 36 bytes in all. assign copies by making the source serialize
 * itself and then parsing a clone of those bytes here. assignTo runs the same path in the other
 * direction.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.SSH.SBSSHUtils;

public class TElSftpSpaceAvailableReply extends TElSftpExtendedReply
{
    /**
     * Occupies 4 bytes at offset 32; the four long fields occupy 8 bytes each.
     */
    int FBytesPerAllocationUnit;
    long FBytesAvailableToUser;
    long FBytesOnDevice;
    long FUnusedBytesAvailableToUser;
    long FUnusedBytesOnDevice;
    
    @Override
    public void assign(TElSftpExtendedReply source)
    {
        if (!(source instanceof TElSftpSpaceAvailableReply))
            throw new EElSFTPError("Invalid parameter");
        
        ((TElSftpSpaceAvailableReply)source).saveToBuffer();
        // Cloning keeps the two objects from sharing one byte array.
        FReplyData = SBBufferUtils.cloneArray(((TElSftpSpaceAvailableReply)source).getReplyData());
        // The parse result is not checked here.
        loadFromBuffer();
    }

    @Override
    public void assignTo(TElSftpExtendedReply source)
    {
        if (!(source instanceof TElSftpSpaceAvailableReply))
            throw new EElSFTPError("Invalid parameter");
        
        ((TElSftpSpaceAvailableReply)source).assign(this);
    }

    public long getBytesAvailableToUser()
    {
        return FBytesAvailableToUser;
    }

    public long getBytesOnDevice()
    {
        return FBytesOnDevice;
    }

    public int getBytesPerAllocationUnit()
    {
        return FBytesPerAllocationUnit;
    }

    public long getUnusedBytesAvailableToUser()
    {
        return FUnusedBytesAvailableToUser;
    }

    public long getUnusedBytesOnDevice()
    {
        return FUnusedBytesOnDevice;
    }
    
    @Override
    public boolean loadFromBuffer() 
    {
        boolean result = false;
        int l = 0;
    	if ((FReplyData != null))
        	l = FReplyData.length;

        // A null buffer or one shorter than 36 bytes leaves every field unchanged and returns
        // false; bytes beyond 36 are ignored.
        if ((FReplyData != null && FReplyData.length >= 36))
        {
            try
            {
                FBytesOnDevice = SBSSHUtils.readUINT64(FReplyData, 0, l);
                FUnusedBytesOnDevice = SBSSHUtils.readUINT64(FReplyData, 8, l);
                FBytesAvailableToUser = SBSSHUtils.readUINT64(FReplyData, 16, l);
                FUnusedBytesAvailableToUser = SBSSHUtils.readUINT64(FReplyData, 24, l);
                // Reads the 4-byte word that saveToBuffer writes with getByteArrayFromDWordBE.
                FBytesPerAllocationUnit = SBSSHUtils.readLength(FReplyData, 32, l);
                result = true;
            }
            catch (Exception e)
            {
            	if (SBBaseClasses.defaultExceptionHandler(e, ""))
            		throw e;
            }
        }
        
        return result;
    }
    
    @Override
    public void saveToBuffer()
    {
        // The pieces are concatenated in the same order the offsets in loadFromBuffer expect.
        byte[][] arr = new byte[5][];
        ArrayHelper.initByteArrays(arr, 0);
        arr[0] = SBBufferUtils.getByteArrayFromInt64BE(FBytesOnDevice);
        arr[1] = SBBufferUtils.getByteArrayFromInt64BE(FUnusedBytesOnDevice);
        arr[2] = SBBufferUtils.getByteArrayFromInt64BE(FBytesAvailableToUser);
        arr[3] = SBBufferUtils.getByteArrayFromInt64BE(FUnusedBytesAvailableToUser);
        arr[4] = SBBufferUtils.getByteArrayFromDWordBE(FBytesPerAllocationUnit);
        FReplyData = SBBufferUtils.sbConcatArrays(arr[0], arr[1], arr[2], arr[3], arr[4]);
        // Each piece is released through a one-element holder, only after the concatenation has
        // been done.
        for(int tmpFor2 = 0;tmpFor2 < 5; tmpFor2++)
        {
        	byte[][] v = new byte[1][];
        	ArrayHelper.initByteArrays(v, 0);
        	v[0] = arr[tmpFor2];
        	SBUtils.releaseArray(v);
        	arr[tmpFor2] = v[0];
        }
    }

    /**
     * Setters change fields only; FReplyData follows them only after saveToBuffer runs.
     */
    public void setBytesAvailableToUser(long value)
    {
        FBytesAvailableToUser = value;
    }

    public void setBytesOnDevice(long value)
    {
        FBytesOnDevice = value;
    }

    public void setBytesPerAllocationUnit(int value)
    {
        FBytesPerAllocationUnit = value;
    }

    public void setUnusedBytesAvailableToUser(long value)
    {
        FUnusedBytesAvailableToUser = value;
    }

    public void setUnusedBytesOnDevice(long value)
    {
        FUnusedBytesOnDevice = value;
    }
    
	static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    	
    }
}
