/*
 * Reads and writes the data of the copy-file extension: source path, destination path and an
 * overwrite flag. The paths go through sshEncodeString or sshDecodeString with FUseUTF8 and the
 * remote-encoding settings. In the data they sit as length-prefixed strings followed by a boolean.
 * loadFromBuffer runs only when FExtType already names this extension; saveToBuffer sets it.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpCopyFileExtension extends TSBSftpExtendedAttribute  {
	String FDestination;
	boolean FOverwrite;
	String FSource;

	static {
		TElSftpCopyFileExtension.fpc_init_typed_consts_helper();
	}

	public static  void fpc_init_typed_consts_helper() {
	}


	@Override
	public void Destroy() {
		// Both path strings are released through one-element holders, and the results are written
		// back before the base teardown.
		String[] sourceHolder = new String[1];
		ArrayHelper.initStrings(sourceHolder, 0);
		sourceHolder[0] = FSource;
		SBUtils.releaseString(sourceHolder);
		FSource = sourceHolder[0];
		String[] destinationHolder = new String[1];
		ArrayHelper.initStrings(destinationHolder, 0);
		destinationHolder[0] = FDestination;
		SBUtils.releaseString(destinationHolder);
		FDestination = destinationHolder[0];
		super.Destroy();
	}

	@Override
	public void assign(TSBSftpExtendedAttribute Source) {
		// The base state is copied before the type check, so a source of another class gets its
		// base fields applied and then the error is raised.
		super.assign(Source);
		if (!(Source instanceof TElSftpCopyFileExtension)) {
			throw new EElSFTPError("Invalid parameter");
		}
		// Paths and flag are copied by plain assignment.
		FSource = ((TElSftpCopyFileExtension)Source).FSource;
		FDestination = ((TElSftpCopyFileExtension)Source).FDestination;
		FOverwrite = ((TElSftpCopyFileExtension)Source).FOverwrite;
	}

	public String getDestination() {
		String Result = "";
		Result = FDestination;
		return Result;
	}

	public boolean getOverwrite() {
		boolean Result = false;
		Result = FOverwrite;
		return Result;
	}

	public String getSource() {
		String Result = "";
		Result = FSource;
		return Result;
	}

	@Override
	public boolean loadFromBuffer() {
		boolean Result = false;
		int Offset = 0;
		int Remaining = 0;
		byte[] temp = null;
		Result = false;
		// Returns false without reading when the extension type does not match, leaving the
		// previous paths in place.
		if (!SBUtils.compareContent(FExtType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_COPY_FILE))) {
			return Result;
		}
		try {
			Offset = 0;
			Remaining = (FExtData != null ? FExtData.length : 0);
			temp = SBSSHUtils.readBuffer(FExtData, Offset, Remaining);
			// Decoded with the current FUseUTF8 and FRemoteEncodingToLocal settings, so the
			// resulting string depends on them at load time.
			FSource = SBSSHCommon.sshDecodeString(temp, FUseUTF8, FRemoteEncodingToLocal);
			byte[][] sourceHolder = new byte[1][];
			ArrayHelper.initByteArrays(sourceHolder, 0);
			sourceHolder[0] = temp;
			// The raw bytes are released once decoded; temp is then reused for the destination.
			SBUtils.releaseArray(sourceHolder);
			// Offset advances past the 4-byte length and the path bytes, e.g. a 12-byte encoded
			// source path moves it from 0 to 16, where the destination starts.
			Offset = Offset + 4 + SBSSHUtils.readLength(FExtData, Offset, Remaining);
			temp = SBSSHUtils.readBuffer(FExtData, Offset, Remaining);
			FDestination = SBSSHCommon.sshDecodeString(temp, FUseUTF8, FRemoteEncodingToLocal);
			byte[][] destinationHolder = new byte[1][];
			ArrayHelper.initByteArrays(destinationHolder, 0);
			destinationHolder[0] = temp;
			SBUtils.releaseArray(destinationHolder);
			Offset = Offset + 4 + SBSSHUtils.readLength(FExtData, Offset, Remaining);
			// The overwrite flag is the last field; any read error in this block sends the call to
			// the catch and a false result unless rethrown.
			FOverwrite = SBSSHUtils.readBoolean(FExtData, Offset, Remaining);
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
		FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_COPY_FILE);
		// Even slots hold the bare encoded paths and odd slots their length-prefixed forms; only
		// slots 1, 3 and 4 go into FExtData.
		Arr[0] = SBSSHCommon.sshEncodeString(FSource, FUseUTF8, FRemoteEncodingFromLocal);
		Arr[1] = SBSSHUtils.writeString(Arr[0], false);
		Arr[2] = SBSSHCommon.sshEncodeString(FDestination, FUseUTF8, FRemoteEncodingFromLocal);
		Arr[3] = SBSSHUtils.writeString(Arr[2], false);
		Arr[4] = SBSSHUtils.writeBoolean(FOverwrite);
		byte[][] parts = new byte[3][];
		ArrayHelper.initByteArrays(parts, 0);
		parts[0] = Arr[1];
		parts[1] = Arr[3];
		parts[2] = Arr[4];
		FExtData = SBUtils.sbConcatMultipleArrays(parts);
		// All five slots are released, including the bare encoded paths that were not
		// concatenated.
		for(I = 0; I <= 4; I++) {
			byte[][] released = new byte[1][];
			ArrayHelper.initByteArrays(released, 0);
			released[0] = Arr[I];
			SBUtils.releaseArray(released);
			Arr[I] = released[0];
		}
	}

	public void setDestination(String Value) {
		FDestination = Value;
	}

	public void setOverwrite(boolean Value) {
		FOverwrite = Value;
	}

	public void setSource(String Value) {
		FSource = Value;
	}
}
