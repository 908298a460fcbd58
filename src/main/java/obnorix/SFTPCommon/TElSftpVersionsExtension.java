/*
 * Models an extended attribute that lists several versions as comma-separated text, read and
 * written with stringOfBytes and bytesOfString rather than the SSH string helpers. loadFromBuffer
 * accepts it only when FExtType equals SSH_EXT_VERSIONS, splits the text on commas and ORs one
 * flag per entry into FVersions, from "1" giving 2 up to "6" giving 64. saveToBuffer rebuilds the
 * text from the set bits.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElSftpVersionsExtension extends TSBSftpExtendedAttribute
{
	short FVersions;
	String FVersionsStr;
	
	public TElSftpVersionsExtension()
	{
		super();
		
	}
	
	public void assign(TSBSftpExtendedAttribute Src)
	{
		super.assign(Src);
		
		TElSftpVersionsExtension SrcExt;
		if (!(Src instanceof TElSftpVersionsExtension))
			throw new EElSFTPError("Invalid parameter");
		
		SrcExt = (TElSftpVersionsExtension) Src;
		
		FVersions = SrcExt.FVersions;
		FVersionsStr = SrcExt.FVersionsStr;
	}
	
	public short getVersions()
	{
		return FVersions;
	}
	
	public String getVersionsStr()
	{
		return FVersionsStr;
	}
	
	public boolean loadFromBuffer()
	{
		boolean Result = false;
		String[] Vers = new String[0];
		
		if (SBUtils.compareContent(FExtType, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_VERSIONS)))
		{
			Result = true;
			FVersionsStr = SBUtils.stringOfBytes(FExtData);
			// The mask restarts from zero on every load, so bits from an earlier load do not
			// survive.
			FVersions = 0;
			
			Vers = SBStrUtils.stringSplit(FVersionsStr, ',');
			int I = 0;
			int stop = Vers != null?Vers.length:0;
			if (I < stop)
			{
				do
				{
					// Entries that match none of the six are skipped and the load still returns
					// true; for "2,3,6" the mask becomes 4 | 8 | 64 = 76.
					if (ArrayHelper.a(Vers[I], "1") == 0)
						FVersions |= 2;
					else if (ArrayHelper.a(Vers[I], "2") == 0)
						FVersions |= 4;
					else if (ArrayHelper.a(Vers[I], "3") == 0)
						FVersions |= 8;
					else if (ArrayHelper.a(Vers[I], "4") == 0)
						FVersions |= 16;
					else if (ArrayHelper.a(Vers[I], "5") == 0)
						FVersions |= 32;
					else if (ArrayHelper.a(Vers[I], "6") == 0)
						FVersions |= 64;
					I++;
				}
				while (I < stop);
			}
		}
		
		return Result;
	}
	
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_VERSIONS);
		
		// The text is rebuilt from empty on every save. Each block below routes FVersionsStr
		// through the one-element holder StrRef and takes the text back from StrRef[0]. The blocks
		// run from bit 2 to bit 64, which fixes the ascending order, so a mask of 76 builds
		// "2,3,6,".
		FVersionsStr = "";
		//comma separated list of integer-values
		
		if ((FVersions & 2) != 0)
		{
			String[] StrRef = new String[1];
			ArrayHelper.c(StrRef, 0);
			ArrayHelper.a(StrRef, StrRef[0] = FVersionsStr, "1,");
			FVersionsStr = StrRef[0];
		}

		if ((FVersions & 4) != 0)
		{
			String[] StrRef = new String[1];
			ArrayHelper.c(StrRef, 0);
			ArrayHelper.a(StrRef, StrRef[0] = FVersionsStr, "2,");
			FVersionsStr = StrRef[0];
		}

		if ((FVersions & 8) != 0)
		{
			String[] StrRef = new String[1];
			ArrayHelper.c(StrRef, 0);
			ArrayHelper.a(StrRef, StrRef[0] = FVersionsStr, "3,");
			FVersionsStr = StrRef[0];
		}

		if ((FVersions & 16) != 0)
		{
			String[] StrRef = new String[1];
			ArrayHelper.c(StrRef, 0);
			ArrayHelper.a(StrRef, StrRef[0] = FVersionsStr, "4,");
			FVersionsStr = StrRef[0];
		}

		if ((FVersions & 32) != 0)
		{
			String[] StrRef = new String[1];
			ArrayHelper.c(StrRef, 0);
			ArrayHelper.a(StrRef, StrRef[0] = FVersionsStr, "5,");
			FVersionsStr = StrRef[0];
		}

		if ((FVersions & 64) != 0)
		{
			String[] StrRef = new String[1];
			ArrayHelper.c(StrRef, 0);
			ArrayHelper.a(StrRef, StrRef[0] = FVersionsStr, "6,");
			FVersionsStr = StrRef[0];
		}

		// Cut trailing comma
		if ((FVersionsStr == null ? 0 : FVersionsStr.length()) > 0)
			FVersionsStr = SBStrUtils.stringSubstring(FVersionsStr, 1, (FVersionsStr != null ? FVersionsStr.length() : 0) - 1);
		
		// For "2,3,6," (length 6) the trim above passes 1 and 5; a zero mask leaves the text
		// empty, so FExtData is built from an empty string.
		FExtData = SBUtils.bytesOfString(FVersionsStr);
	}
	
	public void setVersions(short Value)
	{
		FVersions = Value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
}
