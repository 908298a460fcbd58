/*
 * Holds per-session SFTP options: desired access, rename flags, requested attribute flags and
 * whether the last two are adjusted automatically. It also holds server extension records, each
 * with an availability flag. Callers fill fields through the setters, and the protocol layer reads
 * them back. getRequestAttributesUInt32 turns local attribute flags into the wire bitmask, and
 * requestAttributesByVersion picks the final bits for a negotiated protocol version. assign copies
 * one instance into another, reusing the target's existing extension objects.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

public class TElSftpExtendedProperties extends DestructibleObject
{
	int FDesiredAccess;
	boolean FAutoAdjustDesiredAccess;
	int FRequestAttributes;
	int FRenameFlags;
	boolean FAutoAdjustRequestAttributes;
	boolean FSupportedAvailable;
	obnorix.SFTP.TElSftpSupportedExtension FSupportedExtension;
	boolean FNewlineAvailable;
	obnorix.SFTP.TElSftpNewlineExtension FNewlineExtension;
	boolean FVersionsAvailable;
	obnorix.SFTP.TElSftpVersionsExtension FVersionsExtension;
	String FFilenameCharset;
	boolean FVendorIDAvailable;
	obnorix.SFTP.TElSftpVendorIDExtension FVendorIDExtension;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Both auto-adjust flags start true, so requestAttributesByVersion ignores FRequestAttributes,
	 * except for one case at version 6 and above, until a caller turns auto-adjust off. The
	 * extension objects start null and stay null until their setters supply them.
	 */
	public TElSftpExtendedProperties()
	{
		FDesiredAccess = 0;
		FAutoAdjustDesiredAccess = true;
		FRequestAttributes = 0;
		FRenameFlags = 0;
		FAutoAdjustRequestAttributes = true;
		FSupportedAvailable = false;
		FSupportedExtension = null;
		FNewlineAvailable = false;
		FNewlineExtension = null;
		FVersionsAvailable = false;
		FVersionsExtension = null;
		FFilenameCharset = "";
		FVendorIDAvailable = false;
		FVendorIDExtension = null;
	}

	@Override
	public void Destroy()
	{
		// The charset string goes through a one-element array so SBUtils.releaseString can replace
		// the reference, and whatever it leaves is stored back before the base class is destroyed.
		String[] ss = new String[1];
		ArrayHelper.initStrings(ss, 0);
		ss[0] = FFilenameCharset;
		SBUtils.releaseString(ss);
		FFilenameCharset = ss[0];
		super.Destroy();
	}

	public final void assign(obnorix.SFTP.TElSftpExtendedProperties source)
	{
		// A null source fails this check and raises EElSFTPError.
		if (!(source instanceof TElSftpExtendedProperties))
		{
			throw new EElSFTPError("Invalid parameter");
		}
		FFilenameCharset = source.FFilenameCharset;
		FDesiredAccess = source.FDesiredAccess;
		FAutoAdjustDesiredAccess = source.FAutoAdjustDesiredAccess;
		FRenameFlags = source.FRenameFlags;
		FRequestAttributes = source.FRequestAttributes;
		FAutoAdjustRequestAttributes = source.FAutoAdjustRequestAttributes;
		FSupportedAvailable = source.FSupportedAvailable;
		// Each extension is copied into the object this instance already holds, so all four
		// extension fields must be non-null here. The availability flags are copied separately
		// from the extension contents.
		FSupportedExtension.assign(source.FSupportedExtension);
		FNewlineAvailable = source.FNewlineAvailable;
		FNewlineExtension.assign(source.FNewlineExtension);
		FVersionsAvailable = source.FVersionsAvailable;
		FVersionsExtension.assign(source.FVersionsExtension);
		FVendorIDAvailable = source.FVendorIDAvailable;
		FVendorIDExtension.assign(source.FVendorIDExtension);
	}

	public final void assignTo(obnorix.SFTP.TElSftpExtendedProperties dest)
	{
		if (!(dest instanceof TElSftpExtendedProperties))
		{
			throw new EElSFTPError("Invalid parameter");
		}
		// The destination does the copying, so dest.assign(this) applies the same rules as assign,
		// with this object as the source.
		dest.assign(this);
	}

	public boolean getAutoAdjustDesiredAccess()
	{
		return FAutoAdjustDesiredAccess;
	}

	public boolean getAutoAdjustRequestAttributes()
	{
		return FAutoAdjustRequestAttributes;
	}

	public int getDesiredAccess()
	{
		return FDesiredAccess;
	}

	public String getFilenameCharset()
	{
		return FFilenameCharset;
	}

	public boolean getNewlineAvailable()
	{
		return FNewlineAvailable;
	}

	public obnorix.SFTP.TElSftpNewlineExtension getNewlineExtension()
	{
		return FNewlineExtension;
	}

	public int getRenameFlags()
	{
		return FRenameFlags;
	}

	public final int getRenameFlagsUInt32()
	{
		// Conversion of the rename flags to the wire value is left to
		// SBSftpCommon.renameFlagsToUInt32.
		return obnorix.SFTP.SBSftpCommon.renameFlagsToUInt32(FRenameFlags);
	}

	public int getRequestAttributes()
	{
		return FRequestAttributes;
	}

	// Maps the local request attribute flags to the SFTP protocol bitmask.
	public final int getRequestAttributesUInt32()
	{
		// Each local bit is tested on its own and ORed into the result, so several local bits can
		// land on one wire bit: 0x0002 and 0x0004 both give 0x0080, and 0x0008 and 0x0010 both
		// give 0x0002. For example, local 0x0021 gives 0x0001 | 0x0004 = 0x0005.
		int uInt32FromLocalFlags = 0;
		if ((FRequestAttributes & 0x0001) != 0)
		{
			uInt32FromLocalFlags |= 0x0001;
		}
		if ((FRequestAttributes & 0x0002) != 0)
		{
			uInt32FromLocalFlags |= 0x0080;
		}
		if ((FRequestAttributes & 0x0004) != 0)
		{
			uInt32FromLocalFlags |= 0x0080;
		}
		if ((FRequestAttributes & 0x0008) != 0)
		{
			uInt32FromLocalFlags |= 0x0002;
		}
		if ((FRequestAttributes & 0x0010) != 0)
		{
			uInt32FromLocalFlags |= 0x0002;
		}
		if ((FRequestAttributes & 0x0020) != 0)
		{
			uInt32FromLocalFlags |= 0x0004;
		}
		if ((FRequestAttributes & 0x0040) != 0)
		{
			uInt32FromLocalFlags |= 0x0008;
		}
		if ((FRequestAttributes & 0x0080) != 0)
		{
			uInt32FromLocalFlags |= 0x0020;
		}
		if ((FRequestAttributes & 0x0100) != 0)
		{
			uInt32FromLocalFlags |= 0x0010;
		}
		if ((FRequestAttributes & 0x2000) != 0)
		{
			uInt32FromLocalFlags |= 0x8000;
		}
		if ((FRequestAttributes & 0x0200) != 0)
		{
			uInt32FromLocalFlags |= 0x0100;
		}
		if ((FRequestAttributes & 0x0400) != 0)
		{
			uInt32FromLocalFlags |= 0x0200;
		}
		if ((FRequestAttributes & 0x0800) != 0)
		{
			uInt32FromLocalFlags |= 0x0040;
		}
		if ((FRequestAttributes & 0x1000) != 0)
		{
			// Local 0x1000 sets the top wire bit, and because the result is a signed int it reads
			// as negative once this bit is set.
			uInt32FromLocalFlags |= 0x80000000;
		}
		if ((FRequestAttributes & 0x4000) != 0)
		{
			uInt32FromLocalFlags |= 0x0400;
		}
		// This test matches any local bit above 0x7FFF, including the three single bits tested
		// after it, so each of those also adds 0x0800.
		if ((FRequestAttributes & ~0x7FFF) != 0)
		{
			uInt32FromLocalFlags |= 0x0800;
		}
		if ((FRequestAttributes & 0x00010000) != 0)
		{
			uInt32FromLocalFlags |= 0x1000;
		}
		if ((FRequestAttributes & 0x00020000) != 0)
		{
			uInt32FromLocalFlags |= 0x2000;
		}
		if ((FRequestAttributes & 0x00040000) != 0)
		{
			uInt32FromLocalFlags |= 0x4000;
		}
		return uInt32FromLocalFlags;
	}

	public boolean getSupportedAvailable()
	{
		return FSupportedAvailable;
	}

	public obnorix.SFTP.TElSftpSupportedExtension getSupportedExtension()
	{
		return FSupportedExtension;
	}

	public boolean getVendorIDAvailable()
	{
		return FVendorIDAvailable;
	}

	public obnorix.SFTP.TElSftpVendorIDExtension getVendorIDExtension()
	{
		return FVendorIDExtension;
	}

	public boolean getVersionsAvailable()
	{
		return FVersionsAvailable;
	}

	public obnorix.SFTP.TElSftpVersionsExtension getVersionsExtension()
	{
		return FVersionsExtension;
	}

	// Attribute bits to request for the given protocol version; none before version 4.
	public final int requestAttributesByVersion(int version)
	{
		int result = 0;
		if (version >= 4)
		{
			// With auto-adjust off, the caller's flags are converted and then masked to the bits
			// the version accepts. Every mask clears wire bit 0x0002, and versions above 6 keep
			// the converted value unmasked. For example, local 0x0003 converts to 0x0081, and
			// 0x0081 & 0x800001FD stays 0x0081 for version 4.
			if (!FAutoAdjustRequestAttributes)
			{
				result = getRequestAttributesUInt32();
				switch (version)
				{
					case 4:
						result &= 0x800001FD;
						break;
					case 5:
						result &= 0x800003FD;
						break;
					case 6:
						result &= 0x8000FFFD;
						break;
				}
			}
			else
			{
				switch (version)
				{
					case 4:
						result = 0x000001FD;
						break;
					case 5:
						result = 0x000003FD;
						break;
					default:
						// For version 6 and above, flags that are exactly 0x0001 give just
						// 0x00000001 even in auto-adjust mode. Any other value, including 0, gives
						// the full 0x000083FD set.
						if (!(FRequestAttributes == 0x0001))
						{
							result = 0x000083FD;
						}
						else
						{
							result = 0x00000001;
						}
				}
			}
		}
		return result;
	}

	public void setAutoAdjustDesiredAccess(boolean Value)
	{
		FAutoAdjustDesiredAccess = Value;
	}

	public void setAutoAdjustRequestAttributes(boolean Value)
	{
		FAutoAdjustRequestAttributes = Value;
	}

	public void setDesiredAccess(int Value)
	{
		FDesiredAccess = Value;
	}

	public void setFilenameCharset(String value)
	{
		FFilenameCharset = value;
	}

	public void setNewlineAvailable(boolean Value)
	{
		FNewlineAvailable = Value;
	}

	public void setNewlineExtension(obnorix.SFTP.TElSftpNewlineExtension Value)
	{
		FNewlineExtension = Value;
	}

	public void setRenameFlags(int Value)
	{
		FRenameFlags = Value;
	}

	public void setRequestAttributes(int Value)
	{
		FRequestAttributes = Value;
	}

	public void setSupportedAvailable(boolean Value)
	{
		FSupportedAvailable = Value;
	}

	public void setSupportedExtension(obnorix.SFTP.TElSftpSupportedExtension Value)
	{
		FSupportedExtension = Value;
	}

	public void setVendorIDAvailable(boolean Value)
	{
		FVendorIDAvailable = Value;
	}

	public void setVendorIDExtension(obnorix.SFTP.TElSftpVendorIDExtension Value)
	{
		FVendorIDExtension = Value;
	}

	public void setVersionsAvailable(boolean Value)
	{
		FVersionsAvailable = Value;
	}

	public void setVersionsExtension(obnorix.SFTP.TElSftpVersionsExtension Value)
	{
		FVersionsExtension = Value;
	}
}
