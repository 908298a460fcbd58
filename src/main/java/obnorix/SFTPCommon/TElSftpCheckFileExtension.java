/*
 * Holds the fields of a check-file extended request and converts them to and from the inherited
 * FExtType/FExtData pair. The fields are a file name or an open handle, an algorithm list (by
 * default seven comma-separated names), a start offset, a data length and a block size.
 * saveToBuffer picks the name or handle type depending on whether FHandle is empty, then writes
 * the fields in a fixed order. loadFromBuffer checks the type and size and reads the fields back
 * in that same order.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpCheckFileExtension extends TSBSftpExtendedAttribute
{
	String FHashAlgorithms;

	int FBlockSize;
	/**
	 * When this is null or empty, saveToBuffer encodes FName under the name type instead.
	 * loadFromBuffer empties it in name mode and sets FName to "" in handle mode.
	 */
	byte[] FHandle;
	long FLength;
	String FName;
	long FStartOffset;

	// static

	static
	{
		fpc_init_typed_consts_helper();
	}


	/**
	 * Resolves create__fpcvirtualclassmethod__ by name on class1 into a CreatePointer, copies that
	 * into ptr0 and invokes it. The method's result is returned cast to this type.
	 */
	static public TElSftpCheckFileExtension create (Class class1)
	{
		CreatePointer ptr0 = new CreatePointer ();
		new CreatePointer(class1, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy (ptr0);
		return ptr0.invoke ();	
	}


	static public TElSftpCheckFileExtension create__fpcvirtualclassmethod__ (Class class1)
	{
		return new TElSftpCheckFileExtension ();	
	}

	// .ctor


	public TElSftpCheckFileExtension ()
	{
		FHashAlgorithms = "md5,sha1,sha224,sha256,sha384,sha512,crc32";
	}

	// init typed constants

	static public void fpc_init_typed_consts_helper ()
	{
	}



	@Override
	public void Destroy()
	{
		// Each field passes through a one-element array so SBUtils can replace the reference. The
		// value left in the slot is written back to the field before super.Destroy runs.
		String[] lString0 = new String[1];
		ArrayHelper.initStrings(lString0, 0);
		lString0[0] = FName;
		SBUtils.releaseString(lString0);
		FName = lString0[0];
		byte[][] lByteArray1 = new byte[1][];
		ArrayHelper.initByteArrays(lByteArray1, 0);
		lByteArray1[0] = FHandle;
		SBUtils.releaseArray(lByteArray1);
		FHandle = lByteArray1[0];
		String[] lString2 = new String[1];
		ArrayHelper.initStrings(lString2, 0);
		lString2[0] = FHashAlgorithms;
		SBUtils.releaseString(lString2);
		FHashAlgorithms = lString2[0];
		super.Destroy();

	}

	@Override
	public void assign (TSBSftpExtendedAttribute source)
	{
		// super.assign runs before the type check, so a source of another type has already
		// overwritten the base fields when EElSFTPError is thrown.
		super.assign (source);
		if (!(source instanceof TElSftpCheckFileExtension))
			throw new EElSFTPError ("Invalid parameter");

		TElSftpCheckFileExtension vSource = ((TElSftpCheckFileExtension) source);

		FName = vSource.FName;
		FHandle = SBUtils.cloneArray(vSource.FHandle);
		FHashAlgorithms = vSource.FHashAlgorithms;
		FStartOffset = vSource.FStartOffset;
		FLength = vSource.FLength;
		FBlockSize = vSource.FBlockSize;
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
	public boolean loadFromBuffer ()
	{
		boolean nameMode;

		// FExtType selects the mode. The handle type means the first field is raw handle bytes,
		// the name type means it is an encoded name, and any other type returns false.
		if (!SBUtils.compareContent(FExtType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE)))
		{
			if (!SBUtils.compareContent(FExtType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME)))
			{
				return false;
			}
			else
			{
				nameMode = true;
			}

		}
		else
		{
			nameMode = false;
		}

		int remainingBytes = (FExtData != null) ? FExtData.length : 0;
		// 28 bytes is the smallest payload that can pass: two 4-byte length prefixes with empty
		// bodies, two 8-byte values and a 4-byte block size, that is 4+4+8+8+4.
		if (remainingBytes < 28)
			return false;

		boolean result = true;
		try
		{

			// offset is passed by value, so the reads never move it, and each step adds the size
			// of the field just read. For example, a 6-byte handle puts offset at 10 and a 3-byte
			// algorithm list at 17. The two 8-byte values bring it to 25 and then 33, and the
			// block size ends at 37.
			int offset = 0;
			if (nameMode)
			{
				byte[] extDetailsBuf = SBSSHUtils.readBuffer(FExtData, offset, remainingBytes);
				FName = SBSSHCommon.sshDecodeString(extDetailsBuf, FUseUTF8, FRemoteEncodingToLocal);
				byte[][] refVar0 = new byte[1][];
				ArrayHelper.initByteArrays(refVar0, 0);
				refVar0[0] = extDetailsBuf;
				SBUtils.releaseArray(refVar0);
				FHandle = SBUtils.emptyArray();
			}
			else
			{
				FHandle = SBSSHUtils.readBuffer(FExtData, offset, remainingBytes);
				FName = "";
			}
			offset += 4 + SBSSHUtils.readLength(FExtData, offset, remainingBytes);
			FHashAlgorithms = SBSSHUtils.readString(FExtData, offset, remainingBytes);
			offset += 4 + SBSSHUtils.readLength(FExtData, offset, remainingBytes);
			FStartOffset = SBSSHUtils.readUINT64(FExtData, offset, remainingBytes);
			offset += 8;
			FLength = SBSSHUtils.readUINT64(FExtData, offset, remainingBytes);
			offset += 8;
			FBlockSize = SBSSHUtils.readLength(FExtData, offset, remainingBytes);
		}
		catch (Exception ex)
		{
			// If defaultExceptionHandler returns true, the exception is rethrown; otherwise the
			// parse failure ends as a false result.
			if (SBBaseClasses.defaultExceptionHandler(ex))
				throw ex;		
			result = false;
		}
		return result;
	}

	@Override
	public void saveToBuffer ()
	{
		// The five parts are kept in the order loadFromBuffer reads them: name or handle,
		// algorithm list, start offset, length, block size. Both methods must change together.
		byte[][] fields = new byte[5][];

		ArrayHelper.initByteArrays(fields, 0);

		byte[] lHandle = FHandle;
		if (((lHandle != null) ? lHandle.length : 0) <= 0)
		{
			FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME);
			byte[] extData = SBSSHCommon.sshEncodeString(FName, FUseUTF8, FRemoteEncodingFromLocal);
			FExtData = SBSSHUtils.writeString(extData, false);
			byte[][] refVar1 = new byte[1][];
			ArrayHelper.initByteArrays(refVar1, 0);
			refVar1[0] = extData;
			SBUtils.releaseArray(refVar1);
		}
		else
		{
			FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE);
			FExtData = SBSSHUtils.writeString(lHandle, false);
		}
		fields[0] = FExtData;
		byte[] algData = SBUtils.bytesOfString(FHashAlgorithms);
		fields[1] = SBSSHUtils.writeString(algData, false);
		byte[][] refVar2 = new byte[1][];
		ArrayHelper.initByteArrays(refVar2, 0);
		refVar2[0] = algData;
		SBUtils.releaseArray(refVar2);
		fields[2] = SBUtils.getBytes64(FStartOffset);
		fields[3] = SBUtils.getBytes64(FLength);
		fields[4] = SBUtils.getBytes32(FBlockSize);
		byte[][] refVar3 = new byte[5][];
		ArrayHelper.initByteArrays(refVar3, 0);
		refVar3[0] = fields[0];
		refVar3[1] = fields[1];
		refVar3[2] = fields[2];
		refVar3[3] = fields[3];
		refVar3[4] = fields[4];
		FExtData = SBUtils.sbConcatMultipleArrays(refVar3);
		int i = -1;

		// The do-while runs i from 0 to 4, releasing each of the five temporary parts after the
		// concatenation is built.
		do
		{
			i++;
			byte[][] refVar4 = new byte[1][];
			ArrayHelper.initByteArrays(refVar4, 0);
			refVar4[0] = fields[i];
			SBUtils.releaseArray(refVar4);
			fields[i] = refVar4[0];
		}
		while (i < (5 - 1));
	}

	public void setBlockSize(int value)
	{
		FBlockSize = value;
	}

	public void setDataLength(long value)
	{
		FLength = value;
	}

	/**
	 * Stores the caller's array itself, and unlike assign it makes no clone.
	 */
	public void setHandle(byte[] value)
	{
		FHandle = value;
	}

	public void setHashAlgorithms(String value)
	{
		FHashAlgorithms = value;
	}

	public void setName(String value)
	{
		FName = value;
	}

	public void setStartOffset(long value)
	{
		FStartOffset = value;
	}

	static public final class CreatePointer extends MethodPointer
	{

		public CreatePointer()
		{
			super( );
		}

		public CreatePointer(Object caller, String methodName, Class[] argsTypes)
		{
			super(caller, methodName, argsTypes);
		}

		public CreatePointer(ClassTypeDescriptor callerClassType)
		{
			super(callerClassType);
		}

		public final TElSftpCheckFileExtension invoke ()
		{
			return (TElSftpCheckFileExtension) invokeObjectFunc (new Object[] {  });
		}
	}
}
