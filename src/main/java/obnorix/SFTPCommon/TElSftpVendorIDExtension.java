/*
 * Builds and parses the SFTP vendor-id extension: vendor name, product name and product version as
 * SSH length-prefixed strings, followed by a 64-bit build number. The no-argument constructor
 * takes the version and build number from a fixed dotted version string by calling readNextIntLex
 * four times. It then calls saveToBuffer, so FExtType and FExtData are already encoded.
 * loadFromBuffer reads the four fields back in the order saveToBuffer writes them. The setters
 * change only the fields, so saveToBuffer must run again to refresh FExtData.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpVendorIDExtension extends TSBSftpExtendedAttribute
{
	
	
    String FVendorName = "Example Vendor Ltd.";
    String FProductName = "ObnoRix";
    String FProductVersion;
    long FBuildNumber;

    /**
     * Takes the leading dotted part of lex[0] as a number and shortens lex[0] in place, so
     * repeated calls read successive parts. An empty string yields 0; when stringIndexOf returns
     * less than 1 the whole remainder is taken and lex emptied; text that does not parse gives 0
     * through strToIntDef.
     */
    public static final int readNextIntLex($SBSftpCommon$$_fpc_nestedvars$237 nestedVars, String[] lex)
    {
        String num;

        if ((lex[0] == null ? 0 : lex[0].length()) <= 0)
        {
            return 0;
        }
        else
        {
            int index = SBStrUtils.stringIndexOf(lex[0],'.');
            if (index < 1)
            {
                num = lex[0];
                lex[0] = "";
            }
            else
            {
                num = SBStrUtils.stringSubstring(lex[0],1, index - 1);
                lex[0] = SBStrUtils.stringSubstring(lex[0], index + 1, lex[0] == null ? 0 : lex[0].length());
            }		
        }	
        return SBStrUtils.strToIntDef(num, 0);
    }
    
	@Override
    public void saveToBuffer()
    {
		// Slots hold each encoded string and its length-prefixed form, plus the 8-byte build
		// number; only slots 1, 3, 5 and 6 go into FExtData.
		byte[][] buf = new byte[7][];
		ArrayHelper.b(buf, 0);

        this.FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_VENDOR_ID);

        buf[0] = SBSSHCommon.sshEncodeString(this.FVendorName, this.FUseUTF8, this.FRemoteEncodingFromLocal);
        buf[1] = SBSSHUtils.writeString(buf[0], false);

        buf[2] = SBSSHCommon.sshEncodeString(this.FProductName, this.FUseUTF8, this.FRemoteEncodingFromLocal);
        buf[3] = SBSSHUtils.writeString(buf[2], false);
        
        buf[4] = SBSSHCommon.sshEncodeString(this.FProductVersion, this.FUseUTF8, this.FRemoteEncodingFromLocal);
        buf[5] = SBSSHUtils.writeString(buf[4], false);

        buf[6] = SBUtils.getBytes64(this.FBuildNumber);
        
        byte[][] repl = new byte[4][];
        ArrayHelper.b(repl, 0);
        repl[0] = buf[1];
        repl[1] = buf[3];
        repl[2] = buf[5];
        repl[3] = buf[6];
        // The order vendor, product, version, build is the order loadFromBuffer reads.
        this.FExtData = SBUtils.sbConcatMultipleArrays(repl);
        
        // The do-while runs with i from 0 to 6, releasing all seven temporaries after FExtData has
        // been built.
        int i = -1;
        do
        {
        	i++;
        	byte[][] releaseBuf =  {buf[i]};
        	SBUtils.releaseArray(releaseBuf);
        	buf[i] = releaseBuf[0];
        }
        while (i < 6);
        
    }
    
	@Override
    public boolean loadFromBuffer()
    {
		// 20 bytes is the smallest accepted payload: three empty strings with 4-byte length
		// prefixes make 12 bytes, plus 8 for the build number.
		if (SBUtils.compareContent(this.FExtType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_VENDOR_ID)) && (this.FExtData == null ? 0 : this.FExtData.length) >= 20)
        {
            try
            {
            	int dataLen = this.FExtData == null ? 0 : this.FExtData.length;
            	int pos = 0;
            	byte[] buf1 = SBSSHUtils.readBuffer(this.FExtData, pos, dataLen);
            	
                this.FVendorName = SBSSHCommon.sshDecodeString(buf1, this.FUseUTF8, this.FRemoteEncodingToLocal);

                // Each string takes 4 length bytes plus its declared length, so pos moves past the
                // field just read; a 5-byte name moves pos from 0 to 9.
                pos = pos + 4 + SBSSHUtils.readLength(this.FExtData, pos, dataLen);
                buf1 = SBSSHUtils.readBuffer(this.FExtData, pos, dataLen);
                
                this.FProductName = SBSSHCommon.sshDecodeString(buf1, this.FUseUTF8, this.FRemoteEncodingToLocal);
                
                pos = pos + 4 + SBSSHUtils.readLength(this.FExtData, pos, dataLen);
                buf1 = SBSSHUtils.readBuffer(this.FExtData, pos, dataLen);
                
                this.FProductVersion = SBSSHCommon.sshDecodeString(buf1, this.FUseUTF8, this.FRemoteEncodingToLocal);
                
                pos = pos + 4 + SBSSHUtils.readLength(this.FExtData, pos, dataLen);
                this.FBuildNumber = SBSSHUtils.readUINT64(this.FExtData, pos, dataLen);
            }
            catch (Exception E)
            {
                // Read errors are rethrown when the default handler says so; otherwise the load
                // returns false, and fields already read keep their new values.
                if (SBBaseClasses.defaultExceptionHandler(E))
					throw E;
                else
                {
                	return false;
                }
            }
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public long getBuildNumber()
    {
        return this.FBuildNumber;
    }

    public String getProductName()
    {
        return this.FProductName;
    }

    public String getProductVersion()
    {
        return this.FProductVersion;
    }

    public String getVendorName()
    {
        return this.FVendorName;
    }
    
    public void setBuildNumber(long value)
    {
    	this.FBuildNumber = value; 
    }

    public void setProductName(String value)
    {
    	this.FProductName = value; 
    }

    public void setProductVersion(String value)
    {
    	this.FProductVersion = value; 
    }

    public void setVendorName(String value)
    {
    	this.FVendorName = value; 
    }

    @Override
    public void assign(TSBSftpExtendedAttribute src)
    {
        super.assign(src);

        // super.assign has already run before a source of another class is rejected.
        if (!(src instanceof TElSftpVendorIDExtension))
        {
            throw new EElSFTPError("Invalid parameter");
        }

        TElSftpVendorIDExtension s = (TElSftpVendorIDExtension) src;
        this.FVendorName = s.FVendorName;
        this.FProductName = s.FProductName;
        this.FProductVersion = s.FProductVersion;
        this.FBuildNumber = s.FBuildNumber;
    }
    public TElSftpVendorIDExtension()
    {
        super();
        
        $SBSftpCommon$$_fpc_nestedvars$237 nestedVars = new $SBSftpCommon$$_fpc_nestedvars$237();
        int major, minor, rel, build;
        String[] str = new String[1];
        ArrayHelper.c(str, 0);
        str[0] = "20.0.7919.0";
        
        // Four calls consume the version string part by part into major, minor, release and build.
        major = readNextIntLex(nestedVars, str);
        minor = readNextIntLex(nestedVars, str);
        rel = readNextIntLex(nestedVars, str);
        build = readNextIntLex(nestedVars, str);
        String[] version = new String[1];
        ArrayHelper.c(version, 0);
        version[0] = this.FProductVersion;
        String[] proec = new String[3];
        ArrayHelper.c(proec, 0);
        proec[0] = SBStrUtils.intToStr(major);
        proec[1] = ".";
        proec[2] = SBStrUtils.intToStr(minor);
        // proec holds major, a dot and minor; ArrayHelper.a combines them with version, and the
        // result becomes FProductVersion, so release and build are not part of it.
        ArrayHelper.a(version, proec);
        this.FProductVersion = version[0];
        
        // Packs the parts into 16-bit slots: major at bit 48, minor at 32, release at 16 and build
        // at the bottom; 1, 2, 3, 4 give 0x0001000200030004.
        this.FBuildNumber = build | ((long) minor << 32 | (long) major << 48 | (long) rel << 16);
        
        // Encodes at once so a newly built extension already carries FExtType and FExtData.
        this.saveToBuffer();
    }
    
    /**
     * Looks up create__fpcvirtualclassmethod__ on aclass by name through VirtualClassMethod and
     * returns what that call yields.
     */
    public static TElSftpVendorIDExtension create(Class aclass)
    {
        VirtualClassMethod cm = new VirtualClassMethod();
        (new VirtualClassMethod(aclass, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(cm);
        return cm.invoke();
    }
    
    public static TElSftpVendorIDExtension create__fpcvirtualclassmethod__(Class aclass)
    {
        return new TElSftpVendorIDExtension();
    }

    /**
     * Method pointer whose invoke calls the bound method with no arguments and casts the result.
     */
    public final static class VirtualClassMethod extends MethodPointer
    {
        public VirtualClassMethod()
        {
            super();
        }
        
		public VirtualClassMethod(Object b, String a, Class[] pt) 
		{
		   super(b, a, pt);
		} 
        
		public VirtualClassMethod(ClassTypeDescriptor type) 
		{
		   super(type);
		} 
		
		public TElSftpVendorIDExtension invoke()
		{
		   return (TElSftpVendorIDExtension) invokeObjectFunc(new Object []{});
		}
    }
    
    @Override
    public void Destroy()
    {
        super.Destroy();
        String rep = this.FVendorName;
        String[] rep2 = new String[]{rep};
		SBUtils.releaseString(rep2);
		this.FVendorName = rep2[0];
		
		rep = this.FProductName;
        rep2 = new String[]{rep};
		SBUtils.releaseString(rep2);
		this.FProductName = rep2[0];
		
		rep = this.FProductVersion;
        rep2 = new String[]{rep};
		SBUtils.releaseString(rep2);
		this.FProductVersion = rep2[0];
    }
	
	static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {

    }

}
