/*
 * Reads and writes the data of the copy-data extension: a read handle, its offset, a write handle,
 * its offset and a byte count, in that order. saveToBuffer sets FExtType and packs the fields into
 * FExtData. loadFromBuffer unpacks FExtData only when FExtType already names this extension. Both
 * methods must keep the field order in step.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpCopyDataExtension extends TSBSftpExtendedAttribute  {
	long FDataLength;
	byte[] FReadHandle;
	long FReadOffset;
	byte[] FWriteHandle;
	long FWriteOffset;

	static {
		TElSftpCopyDataExtension.fpc_init_typed_consts_helper();
	}

	public static  void fpc_init_typed_consts_helper() {
	}


	@Override
	public void assign(TSBSftpExtendedAttribute Source) {
		// The base state is copied before the type check, so a source of another class still has
		// its base fields applied before the error is raised.
		super.assign(Source);
		if (!(Source instanceof TElSftpCopyDataExtension)) {
			throw new EElSFTPError("Invalid parameter");
		}
		// Handles pass through cloneArray, while the offsets and length are plain value copies.
		FReadHandle = SBUtils.cloneArray(((TElSftpCopyDataExtension)Source).FReadHandle);
		FReadOffset = ((TElSftpCopyDataExtension)Source).FReadOffset;
		FWriteHandle = SBUtils.cloneArray(((TElSftpCopyDataExtension)Source).FWriteHandle);
		FWriteOffset = ((TElSftpCopyDataExtension)Source).FWriteOffset;
		FDataLength = ((TElSftpCopyDataExtension)Source).FDataLength;
	}

	public long getDataLength() {
		long Result = 0;
		Result = FDataLength;
		return Result;
	}

	public byte[] getReadHandle() {
		byte[] Result = null;
		Result = FReadHandle;
		return Result;
	}

	public long getReadOffset() {
		long Result = 0;
		Result = FReadOffset;
		return Result;
	}

	public byte[] getWriteHandle() {
		byte[] Result = null;
		Result = FWriteHandle;
		return Result;
	}

	public long getWriteOffset() {
		long Result = 0;
		Result = FWriteOffset;
		return Result;
	}

	@Override
	public boolean loadFromBuffer() {
		boolean Result = false;
		int Offset = 0;
		int Remaining = 0;
		Result = false;
		// Returns false without reading when the stored extension type is not the copy-data name,
		// leaving the fields as they were.
		if (!SBUtils.compareContent(FExtType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_COPY_DATA))) {
			return Result;
		}
		try {
			Offset = 0;
			Remaining = (FExtData != null ? FExtData.length : 0);
			FReadHandle = SBSSHUtils.readBuffer(FExtData, Offset, Remaining);
			// Each handle is a 4-byte length followed by its bytes; e.g. a 6-byte handle moves
			// Offset from 0 to 10, and the 8-byte read offset then sits at 10 to 17.
			Offset = Offset + 4 + SBSSHUtils.readLength(FExtData, Offset, Remaining);
			FReadOffset = SBSSHUtils.readUINT64(FExtData, Offset, Remaining);
			Offset += 8;
			FWriteHandle = SBSSHUtils.readBuffer(FExtData, Offset, Remaining);
			Offset = Offset + 4 + SBSSHUtils.readLength(FExtData, Offset, Remaining);
			FWriteOffset = SBSSHUtils.readUINT64(FExtData, Offset, Remaining);
			Offset += 8;
			FDataLength = SBSSHUtils.readUINT64(FExtData, Offset, Remaining);
			// Reached only if every read succeeded; a read failure goes to defaultExceptionHandler
			// and yields false unless it rethrows.
			Result = true;
		}
		catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e)) {
				throw (RuntimeException)e;
			}
		}
		return Result;
	}

	@Override
	public void saveToBuffer() {
		byte[][] Arr = new byte[5][];
		int I = 0;
		ArrayHelper.initByteArrays(Arr, 0);
		// FExtType is set from the same constant that loadFromBuffer compares against.
		FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_COPY_DATA);
		Arr[0] = SBSSHUtils.writeString(FReadHandle, false);
		// The three numbers are written by getBytes64 and read back by readUINT64 with an 8-byte
		// step each.
		Arr[1] = SBUtils.getBytes64(FReadOffset);
		Arr[2] = SBSSHUtils.writeString(FWriteHandle, false);
		Arr[3] = SBUtils.getBytes64(FWriteOffset);
		Arr[4] = SBUtils.getBytes64(FDataLength);
		byte[][] parts = new byte[5][];
		ArrayHelper.initByteArrays(parts, 0);
		parts[0] = Arr[0];
		parts[1] = Arr[1];
		parts[2] = Arr[2];
		parts[3] = Arr[3];
		parts[4] = Arr[4];
		FExtData = SBUtils.sbConcatMultipleArrays(parts);
		// Each part is released through a one-element holder after the concatenation has used it.
		for(I = 0; I <= 4; I++) {
			byte[][] released = new byte[1][];
			ArrayHelper.initByteArrays(released, 0);
			released[0] = Arr[I];
			SBUtils.releaseArray(released);
			Arr[I] = released[0];
		}
	}

	public void setDataLength(long Value) {
		FDataLength = Value;
	}

	/**
	 * Stores the array reference as given.
	 */
	public void setReadHandle(byte[] Value) {
		FReadHandle = Value;
	}

	public void setReadOffset(long Value) {
		FReadOffset = Value;
	}

	public void setWriteHandle(byte[] Value) {
		FWriteHandle = Value;
	}

	public void setWriteOffset(long Value) {
		FWriteOffset = Value;
	}
}
