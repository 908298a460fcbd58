/*
 * Models the SFTP check-file extended request in its by-handle and by-name forms. It holds the
 * target, a comma-separated list of hash algorithm names, a start offset, a data length and a
 * block size. saveToBuffer chooses the extension type by whether a non-empty handle is set, then
 * serializes the fields into FExtType and FExtData. loadFromBuffer reverses that from the same
 * inherited fields and accepts only the two check-file types. After a successful load one of FName
 * and FHandle carries the target and the other is set to an empty value; assign copies another
 * instance field by field, and Destroy releases the owned string and byte fields before the base
 * teardown.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSH.SBSSHCommon;
import obnorix.SSH.SBSSHUtils;

public class TElSftpCheckFileExtension extends TSBSftpExtendedAttribute 
{
	int FBlockSize;
	byte[] FHandle;
	long FLength;
	String FName;
	long FStartOffset;
	/**
	 * Default list used when no algorithms are set; saveToBuffer sends it unchanged as one string.
	 */
	String FHashAlgorithms = "md5,sha1,sha224,sha256,sha384,sha512,crc32";

	// dispatches to the create method of the given class
	public static TElSftpCheckFileExtension create(Class cls)
	{
	  	__fpc_virtualclassmethod_pv_t302 r = new __fpc_virtualclassmethod_pv_t302();
	  	// Builds an invoker for the method create__fpcvirtualclassmethod__ looked up on the given
	  	// class and copies it into r, so a subclass declaring its own method of that name can be
	  	// constructed in place of this class.
	  	new __fpc_virtualclassmethod_pv_t302(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(r);
	   	return r.invoke();
	}
  	
	public static TElSftpCheckFileExtension create__fpcvirtualclassmethod__(Class cls)
	{ 
	  	return new TElSftpCheckFileExtension();
	}
  
	static public void fpc_init_typed_consts_helper() 
	{
	}

	@Override
	public void Destroy()
	{
		// Each field is passed in a one-element array so the release helper can replace the
		// reference, and the slot is written back to the field afterwards; the handle and the
		// algorithm list follow the same pattern.
		String[] Str = new String[1];
		ArrayHelper.initStrings(Str, 0);
		Str[0] = FName;
		SBUtils.releaseString(Str);
		FName = Str[0];
		byte[][] Buf = new byte[1][];
		ArrayHelper.initByteArrays(Buf, 0);
		Buf[0] = FHandle;
		SBUtils.releaseArray(Buf);
		FHandle = Buf[0];
		String[] Algs = new String[1];
		ArrayHelper.initStrings(Algs, 0);
		Algs[0] = FHashAlgorithms;
		SBUtils.releaseString(Algs);
		FHashAlgorithms = Algs[0];
	  	super.Destroy();
	}

	@Override
    public void assign(TSBSftpExtendedAttribute Source)
	{
		// The base fields are copied before the type check, so a source of another type still
		// overwrites them before the exception is thrown.
		super.assign(Source);
		if (!(Source instanceof TElSftpCheckFileExtension))
		  	throw new EElSFTPError("Invalid parameter");
		TElSftpCheckFileExtension s = ((TElSftpCheckFileExtension) Source);
		FName = s.FName;
		// The handle is cloned so the two objects do not share one byte array; strings are
		// immutable and are shared directly.
		FHandle = SBBufferUtils.cloneArray(s.FHandle);
		FHashAlgorithms = s.FHashAlgorithms;
		FStartOffset = s.FStartOffset;
		FLength = s.FLength;
		FBlockSize = s.FBlockSize;
	}

	public int getBlockSize()
	{
		return FBlockSize;
	}

	public long getDataLength()
	{
		return FLength;
	}

	public byte[] getHandle()
	{
		return FHandle;
	}

	public String getHashAlgorithms()
	{
		return FHashAlgorithms;
	}

	public String getName()
	{
		return FName;
	}

	public long getStartOffset()
	{
		return FStartOffset;
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean result;
		boolean WithHandle;
		int Length;
		int Offset;

		Length = 0;
		result = false;
		// The extension type decides whether the leading string is a raw handle or an encoded
		// path; any other type leaves every field untouched and returns false.
		if (SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE))
		  	WithHandle = true;
		else if (SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_CHECK_FILE_NAME))
			WithHandle = false;
		else
		  	return result;
		if (FExtData != null)
			Length = FExtData.length;
		// 28 bytes is the smallest valid payload: two empty length-prefixed strings (4 + 4), two
		// 64-bit values (8 + 8) and a 32-bit block size (4).
		if (Length < 28)
			return result;
		try 
		{
		  	if (WithHandle) 
			{
				FHandle = SBSSHUtils.readBuffer(FExtData, 0, Length);
				FName = "";
			}
			else 
			{
				byte[] utf = SBSSHUtils.readBuffer(FExtData, 0, Length);
				// The path is decoded with the inherited UTF-8 flag and remote-to-local encoding,
				// and the raw bytes are released once the string exists.
				FName = SBSSHCommon.sshDecodeString(utf, FUseUTF8, FRemoteEncodingToLocal);
				byte[][] Tmp = new byte[1][];
				ArrayHelper.initByteArrays(Tmp, 0);
				Tmp[0] = utf;
				SBUtils.releaseArray(Tmp);
				FHandle = SBUtils.emptyArray();
			}

	  	// The first string takes its 4-byte length prefix plus its body, so a 6-byte handle puts
	  	// the algorithm list at offset 10.
	  	Offset = SBSSHUtils.readLength(FExtData, 0, Length) + 4;
	  	FHashAlgorithms = SBSSHUtils.readString(FExtData, Offset, Length);
	  	// The algorithm string is skipped the same way; the fixed-width fields follow, with the
	  	// start offset at Offset, the length at Offset+8 and the block size at Offset+16.
	  	Offset = Offset + SBSSHUtils.readLength(FExtData, Offset, Length) + 4;
	  	FStartOffset = SBSSHUtils.readUINT64(FExtData, Offset, Length);

	  	FLength = SBSSHUtils.readUINT64(FExtData, Offset + 8, Length);

	  	FBlockSize = SBSSHUtils.readLength(FExtData, Offset + 16, Length);

	  	result = true;
		} 
		catch (Exception __ex) 
		{
			// Read errors go to the shared handler, which decides whether to rethrow; if it does
			// not, false is returned and some fields may already have been updated.
			if (SBBaseClasses.defaultExceptionHandler(__ex, ""))
				throw __ex;
		}
		return result;
	}

	@Override
	public void saveToBuffer()
	{
		byte[][] B = new byte[5][];
		ArrayHelper.initByteArrays(B, 0);

		// A non-empty handle takes precedence; a null or empty handle selects the by-name form
		// even when FName is also empty.
		if ((FHandle != null) && (FHandle.length > 0)) 
		{
			FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE);
			// At this point FExtData holds only the length-prefixed target string; it becomes B[0]
			// and is replaced by the full payload below.
			FExtData = SBSSHUtils.writeString(FHandle, false);
		}
		else 
		{
			FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME);
			byte[] utf = SBSSHCommon.sshEncodeString(FName, FUseUTF8, FRemoteEncodingFromLocal);
			FExtData = SBSSHUtils.writeString(utf,false);
			byte[][] Tmp = new byte[1][];
			ArrayHelper.initByteArrays(Tmp, 0);
			Tmp[0] = utf;
			SBUtils.releaseArray(Tmp);
		}

		B[0] = FExtData;
		byte[] Algs = SBUtils.bytesOfString(FHashAlgorithms);
		B[1] = SBSSHUtils.writeString(Algs, false);
		byte[][] AlgsTmp = new byte[1][];
		ArrayHelper.initByteArrays(AlgsTmp, 0);
		AlgsTmp[0] = Algs;
		SBUtils.releaseArray(AlgsTmp);
		// The fixed-width fields are big-endian and come in the order loadFromBuffer reads them.
		B[2] = SBBufferUtils.getByteArrayFromInt64BE(FStartOffset);
		B[3] = SBBufferUtils.getByteArrayFromInt64BE(FLength);
		B[4] = SBBufferUtils.getByteArrayFromDWordBE(FBlockSize);

		FExtData = SBBufferUtils.sbConcatArrays(B[0], B[1], B[2], B[3], B[4]);

		// The pieces are released only after concatenation has built FExtData from them.
		for (int i = 0; i < 5; i++) 
		{
			byte[][] Tmp = new byte[1][];
			ArrayHelper.initByteArrays(Tmp, 0);
			Tmp[0] = B[i];
			SBUtils.releaseArray(Tmp);
			B[i] = Tmp[0];
		}
	}

	public void setBlockSize(int blockSize)
	{
		FBlockSize = blockSize;
	}

	public void setDataLength(long dataLength)
	{
		FLength = dataLength;
	}

	public void setHandle(byte[] handle)
	{
		FHandle = handle;
	}

	public void setHashAlgorithms(String hashAlgorithms)
	{
		FHashAlgorithms = hashAlgorithms;
	}

	public void setName(String name)
	{
		FName = name;
	}

	public void setStartOffset(long startOffset)
	{
		FStartOffset = startOffset;
	}
  
  
  	static {
	    fpc_init_typed_consts_helper();
	}

public static final class __fpc_virtualclassmethod_pv_t302 extends  VirtualClassMethodInvoker {
        public __fpc_virtualclassmethod_pv_t302(MethodRecord m) {
                super(m);
        }

        public __fpc_virtualclassmethod_pv_t302(Object obj, String method, Class<?>[] ptypes) {
                super(obj, method, ptypes);
        }

        public __fpc_virtualclassmethod_pv_t302() {
        }

        public final TElSftpCheckFileExtension invoke() { return (TElSftpCheckFileExtension)invokeObjectFunc(new Object[] { }); }
	}

}
