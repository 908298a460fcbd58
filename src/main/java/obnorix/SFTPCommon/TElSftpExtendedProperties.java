/*
 * Holds per-session SFTP extension settings. These are the filename charset, desired-access and
 * request-attribute choices with auto-adjust switches, rename flags, and four received extension
 * objects, each paired with an availability flag. requestAttributesByVersion turns the
 * request-attribute set into the bit mask for a given protocol version, going through
 * getRequestAttributesUInt32 when auto-adjust is off. assign copies every setting and hands each
 * extension object to that object's own assign.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBUtils;

public class TElSftpExtendedProperties extends EventSender  {
	/**
	 * Both auto-adjust switches start on, so requestAttributesByVersion uses its fixed per-version
	 * values until FAutoAdjustRequestAttributes is turned off.
	 */
	boolean FAutoAdjustDesiredAccess = true;
	boolean FAutoAdjustRequestAttributes = true;
	int FDesiredAccess;
	String FFilenameCharset = "";
	boolean FNewlineAvailable;
	/**
	 * Extension objects are not created here; they arrive only through the setters.
	 */
	TElSftpNewlineExtension FNewlineExtension;
	int FRenameFlags;
	int FRequestAttributes;
	boolean FSupportedAvailable;
	TElSftpSupportedExtension FSupportedExtension;
	boolean FVendorIDAvailable;
	TElSftpVendorIDExtension FVendorIDExtension;
	boolean FVersionsAvailable;
	TElSftpVersionsExtension FVersionsExtension;

	static {
		TElSftpExtendedProperties.fpc_init_typed_consts_helper();
	}

	public static  void fpc_init_typed_consts_helper() {
	}


	@Override
	public void Destroy() {
		String[] charsetHolder = new String[1];
		ArrayHelper.initStrings(charsetHolder, 0);
		charsetHolder[0] = FFilenameCharset;
		SBUtils.releaseString(charsetHolder);
		FFilenameCharset = charsetHolder[0];
		super.Destroy();
	}

	public final void assign(TElSftpExtendedProperties Source) {
		// The instanceof test rejects a null source with EElSFTPError.
		if (!(Source instanceof TElSftpExtendedProperties)) {
			throw new EElSFTPError("Invalid parameter");
		}
		FFilenameCharset = Source.FFilenameCharset;
		FDesiredAccess = Source.FDesiredAccess;
		FAutoAdjustDesiredAccess = Source.FAutoAdjustDesiredAccess;
		FRenameFlags = Source.FRenameFlags;
		FRequestAttributes = Source.FRequestAttributes;
		FAutoAdjustRequestAttributes = Source.FAutoAdjustRequestAttributes;
		FSupportedAvailable = Source.FSupportedAvailable;
		// Each extension is copied into the existing object rather than replacing the reference,
		// so both this and Source need all four extension objects set beforehand.
		FSupportedExtension.assign(Source.FSupportedExtension);
		FNewlineAvailable = Source.FNewlineAvailable;
		FNewlineExtension.assign(Source.FNewlineExtension);
		FVersionsAvailable = Source.FVersionsAvailable;
		FVersionsExtension.assign(Source.FVersionsExtension);
		FVendorIDAvailable = Source.FVendorIDAvailable;
		FVendorIDExtension.assign(Source.FVendorIDExtension);
	}

	public final void assignTo(TElSftpExtendedProperties Dest) {
		if (!(Dest instanceof TElSftpExtendedProperties)) {
			throw new EElSFTPError("Invalid parameter");
		}
		// Delegates to Dest.assign, so the same null and extension preconditions apply.
		Dest.assign(this);
	}

	public boolean getAutoAdjustDesiredAccess() {
		boolean Result = false;
		Result = FAutoAdjustDesiredAccess;
		return Result;
	}

	public boolean getAutoAdjustRequestAttributes() {
		boolean Result = false;
		Result = FAutoAdjustRequestAttributes;
		return Result;
	}

	public int getDesiredAccess() {
		int Result = 0;
		Result = FDesiredAccess;
		return Result;
	}

	public String getFilenameCharset() {
		String Result = "";
		Result = FFilenameCharset;
		return Result;
	}

	public boolean getNewlineAvailable() {
		boolean Result = false;
		Result = FNewlineAvailable;
		return Result;
	}

	public TElSftpNewlineExtension getNewlineExtension() {
		TElSftpNewlineExtension Result = null;
		Result = FNewlineExtension;
		return Result;
	}

	public int getRenameFlags() {
		int Result = 0;
		Result = FRenameFlags;
		return Result;
	}

	public final int getRenameFlagsUInt32() {
		int Result = 0;
		// The conversion is done entirely by SBSftpCommon.renameFlagsToUInt32.
		Result = SBSftpCommon.renameFlagsToUInt32(FRenameFlags);
		return Result;
	}

	public int getRequestAttributes() {
		int Result = 0;
		Result = FRequestAttributes;
		return Result;
	}

	/**
	 * Maps each flag bit of FRequestAttributes to a wire bit through a fixed table. Several flags
	 * share a target: 2 and 4 both give 128, and 8 and 16 both give 2, so the mapping cannot be
	 * reversed. Example: 1 | 8 = 9 gives 1 | 2 = 3.
	 */
	public final int getRequestAttributesUInt32() {
		int Result = 0;
		if ((FRequestAttributes & 1) != 0) {
			Result = 1;
		}
		if ((FRequestAttributes & 2) != 0) {
			Result = Result | 128;
		}
		if ((FRequestAttributes & 4) != 0) {
			Result = Result | 128;
		}
		if ((FRequestAttributes & 8) != 0) {
			Result = Result | 2;
		}
		if ((FRequestAttributes & 16) != 0) {
			Result = Result | 2;
		}
		if ((FRequestAttributes & 32) != 0) {
			Result = Result | 4;
		}
		if ((FRequestAttributes & 64) != 0) {
			Result = Result | 8;
		}
		if ((FRequestAttributes & 128) != 0) {
			Result = Result | 32;
		}
		if ((FRequestAttributes & 256) != 0) {
			Result = Result | 16;
		}
		if ((FRequestAttributes & 8192) != 0) {
			Result = Result | 32768;
		}
		if ((FRequestAttributes & 512) != 0) {
			Result = Result | 256;
		}
		if ((FRequestAttributes & 1024) != 0) {
			Result = Result | 512;
		}
		if ((FRequestAttributes & 2048) != 0) {
			Result = Result | 64;
		}
		if ((FRequestAttributes & 4096) != 0) {
			// Bit 4096 maps to the sign bit, so any result that includes it is negative as a Java
			// int.
			Result = Result | 0x80000000;
		}
		if ((FRequestAttributes & 16384) != 0) {
			Result = Result | 1024;
		}
		// The mask 0xFFFF8000 covers bit 15 and everything above it, including 65536, 131072 and
		// 262144, so any of those also adds 2048; e.g. 65536 alone yields 4096 | 2048 = 6144.
		if ((FRequestAttributes & 0xFFFF8000) != 0) {
			Result = Result | 2048;
		}
		if ((FRequestAttributes & 65536) != 0) {
			Result = Result | 4096;
		}
		if ((FRequestAttributes & 131072) != 0) {
			Result = Result | 8192;
		}
		if ((FRequestAttributes & 262144) != 0) {
			Result = Result | 16384;
		}
		return Result;
	}

	public boolean getSupportedAvailable() {
		boolean Result = false;
		Result = FSupportedAvailable;
		return Result;
	}

	public TElSftpSupportedExtension getSupportedExtension() {
		TElSftpSupportedExtension Result = null;
		Result = FSupportedExtension;
		return Result;
	}

	public boolean getVendorIDAvailable() {
		boolean Result = false;
		Result = FVendorIDAvailable;
		return Result;
	}

	public TElSftpVendorIDExtension getVendorIDExtension() {
		TElSftpVendorIDExtension Result = null;
		Result = FVendorIDExtension;
		return Result;
	}

	public boolean getVersionsAvailable() {
		boolean Result = false;
		Result = FVersionsAvailable;
		return Result;
	}

	public TElSftpVersionsExtension getVersionsExtension() {
		TElSftpVersionsExtension Result = null;
		Result = FVersionsExtension;
		return Result;
	}

	/**
	 * Returns 0 for protocol versions below 4, whatever the settings.
	 */
	public final int requestAttributesByVersion(int SFTPVersion) {
		int Result = 0;
		Result = 0;
		if (SFTPVersion >= 4) {
			if (!FAutoAdjustRequestAttributes) {
				// The masks below are 0x80000000 combined with 509, 1021 and 65533 for versions 4,
				// 5 and 6; e.g. a converted value of 3 at version 4 becomes 1. Versions above 6
				// match no case and keep every converted bit.
				Result = getRequestAttributesUInt32();
				// keep only the attribute bits known to the given protocol version
				switch(SFTPVersion) {case 4: Result = Result & -2147483139; break; case 5: Result = Result & -2147482627; break; case 6: Result = Result & -2147418115; break;}
			}
			else {
				// Auto mode ignores the flag set except for the exact value 1. Version 4 gives 509
				// and version 5 gives 1021. Any later version gives 33789, or just 1 when
				// FRequestAttributes equals 1.
				switch(SFTPVersion) {case 4: Result = 509; break; case 5: Result = 1021; break; default: if (FRequestAttributes != 1) {
					Result = 33789;
				}
				else {
					Result = 1;
				}
				break;}
			}
		}
		return Result;
	}

	public void setAutoAdjustDesiredAccess(boolean Value) {
		FAutoAdjustDesiredAccess = Value;
	}

	public void setAutoAdjustRequestAttributes(boolean Value) {
		FAutoAdjustRequestAttributes = Value;
	}

	public void setDesiredAccess(int Value) {
		FDesiredAccess = Value;
	}

	public void setFilenameCharset(String Value) {
		FFilenameCharset = Value;
	}

	public void setNewlineAvailable(boolean Value) {
		FNewlineAvailable = Value;
	}

	/**
	 * The object set here is the one that assign later copies into.
	 */
	public void setNewlineExtension(TElSftpNewlineExtension Value) {
		FNewlineExtension = Value;
	}

	public void setRenameFlags(int Value) {
		FRenameFlags = Value;
	}

	/**
	 * Raw flag set; getRequestAttributesUInt32 converts it, and requestAttributesByVersion reads
	 * it both in manual mode and for the single-value check in auto mode.
	 */
	public void setRequestAttributes(int Value) {
		FRequestAttributes = Value;
	}

	public void setSupportedAvailable(boolean Value) {
		FSupportedAvailable = Value;
	}

	public void setSupportedExtension(TElSftpSupportedExtension Value) {
		FSupportedExtension = Value;
	}

	public void setVendorIDAvailable(boolean Value) {
		FVendorIDAvailable = Value;
	}

	public void setVendorIDExtension(TElSftpVendorIDExtension Value) {
		FVendorIDExtension = Value;
	}

	public void setVersionsAvailable(boolean Value) {
		FVersionsAvailable = Value;
	}

	public void setVersionsExtension(TElSftpVersionsExtension Value) {
		FVersionsExtension = Value;
	}
}
