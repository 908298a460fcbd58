/*
 * Holds the path of a space-available extended request. saveToBuffer sets the extension type and
 * writes the encoded path as the extension data. loadFromBuffer checks the type, then reads and
 * decodes the path back. assign copies the path after the base class has copied its own part.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSH.SBSSHCommon;
import obnorix.SSH.SBSSHUtils;

public class TElSftpSpaceAvailableExtension extends TSBSftpExtendedAttribute 
{
    String FPath;
    
    @Override
    public void Destroy()
    {
        // The path passes through a one-element holder so releaseString can replace it before the
        // base class is destroyed.
        String[] s = new String[1];
        ArrayHelper.initStrings(s, 0);
        s[0] = FPath;
        SBUtils.releaseString(s);
        FPath = s[0];
        super.Destroy();
    }

    @Override
    public void assign(TSBSftpExtendedAttribute source)
    {
        // The base copy runs before the type check, so a source of the wrong type throws only
        // after the base state has been overwritten.
        super.assign(source);;
        if (!(source instanceof TElSftpSpaceAvailableExtension))
            throw new EElSFTPError("Invalid parameter");
        FPath = ((TElSftpSpaceAvailableExtension)source).FPath;
    }

    public String getPath()
    {
        return FPath;
    }
    
    @Override
    public boolean loadFromBuffer() 
    {
        int l = 0;
        boolean result = false;
        // A different extension type returns false and leaves FPath untouched.
        if (!SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_SPACE_AVAILABLE))
            return result;
    	// Null data gives a length of 0 as the read limit.
    	if ((FExtData != null))
    		l = FExtData.length;

        try
        {
            // Reads the field that saveToBuffer writes with writeString, then decodes it using the
            // UTF-8 flag and the remote-to-local encoding.
            byte[] b = SBSSHUtils.readBuffer(FExtData, 0, l);
                FPath = SBSSHCommon.sshDecodeString(b, FUseUTF8, FRemoteEncodingToLocal);
                byte[][] v = new byte[1][];
                ArrayHelper.initByteArrays(v, 0);
                v[0] = b;
                // The raw bytes are released once the string has been decoded.
                SBUtils.releaseArray(v);
                result = true;
        }
        catch (Exception e)
        {
        	// The handler decides whether the exception is rethrown; otherwise the method returns
        	// false.
        	if (SBBaseClasses.defaultExceptionHandler(e, ""))
        		throw e;
        }
        
        return result;
    }
    
    @Override
    public void saveToBuffer()
    {
        FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE);
        // Encodes with the local-to-remote direction, the mirror of loadFromBuffer.
        byte[] b = SBSSHCommon.sshEncodeString(FPath, FUseUTF8, FRemoteEncodingFromLocal);
        FExtData = SBSSHUtils.writeString(b, false);
    }

    public void setPath(String value)
    {
        FPath = value;
    }
    
	static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    	
    }
}
