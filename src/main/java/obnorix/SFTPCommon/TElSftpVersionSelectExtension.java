/*
 * Models an extended attribute that carries one chosen version. loadFromBuffer accepts it only
 * when FExtType equals SSH_EXT_VERSION_SELECT, and it maps the text "1" to "6" onto the flags 2,
 * 4, 8, 16, 32 and 64 in FVersion. saveToBuffer maps the flag back to text and writes it into
 * FExtData. The setters change FVersion or FVersionStr alone, so the two agree only after a load
 * or a save.
 */
package obnorix.SFTPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpVersionSelectExtension extends TSBSftpExtendedAttribute
{
	short FVersion;
	String FVersionStr;
	
	public TElSftpVersionSelectExtension()
	{
		super();
		
	}
	
	public void assign(TSBSftpExtendedAttribute Src)
	{
		// The base fields are copied before the type check, so a Src of another attribute class
		// has already changed this object's type and data when the exception is thrown.
		super.assign(Src);
		
		TElSftpVersionSelectExtension SrcExt;
		if (!(Src instanceof TElSftpVersionSelectExtension))
			throw new EElSFTPError("Invalid parameter");
		
		SrcExt = (TElSftpVersionSelectExtension) Src;
		
		FVersion = SrcExt.FVersion;
		FVersionStr = SrcExt.FVersionStr;
	}
	
	public short getVersion()
	{
		return FVersion;
	}
	
	public final int getVersionInt()
	{
		// Converts the flag to a number, e.g. 16 gives 4; 0, 1 or any value other than the six
		// flags gives 0.
		switch (FVersion)
		{
			case 2:
				return 1;
			case 4:
				return 2;
			case 8:
				return 3;
			case 16:
				return 4;
			case 32:
				return 5;
			case 64:
				return 6;
			default:
				return 0;
		}
	}
	
	public String getVersionStr()
	{
		return FVersionStr;
	}
	
	public boolean loadFromBuffer()
	{
		boolean Result = SBUtils.compareContent(FExtType, TByteArrayConst.assign(SBSftpCommon
			.SSH_EXT_VERSION_SELECT));
		if (Result)
		{
			// A null FExtData is read with length 0. FVersionStr is replaced before matching, so
			// text that matches nothing still overwrites it, FVersion keeps its old value and
			// false is returned.
			FVersionStr = SBSSHUtils.readString(FExtData, 0, FExtData != null?FExtData.length:0);
			if (ArrayHelper.a(FVersionStr, "1") == 0)
				FVersion = 2;
			else if (ArrayHelper.a(FVersionStr, "2") == 0)
				FVersion = 4;
			else if (ArrayHelper.a(FVersionStr, "3") == 0)
				FVersion = 8;
			else if (ArrayHelper.a(FVersionStr, "4") == 0)
				FVersion = 16;
			else if (ArrayHelper.a(FVersionStr, "5") == 0)
				FVersion = 32;
			else if (ArrayHelper.a(FVersionStr, "6") == 0)
				FVersion = 64;
			else
				Result = false;
		}
		
		return Result;
	}
	
	public void saveToBuffer()
	{
		FExtType = TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_VERSION_SELECT);
		// A flag outside the six cases, such as 0 or the 1 stored by setVersionInt(0), leaves
		// FVersionStr as it was, so the old text is written.
		switch (FVersion)
		{
			case 2:
				FVersionStr = "1";
				break;
			case 4:
				FVersionStr = "2";
				break;
			case 8:
				FVersionStr = "3";
				break;
			case 16:
				FVersionStr = "4";
				break;
			case 32:
				FVersionStr = "5";
				break;
			case 64:
				FVersionStr = "6";
				break;
		}
		
		byte[] StrBuf = SBUtils.bytesOfString(FVersionStr);
		FExtData = SBSSHUtils.writeString(StrBuf, false);
		
		byte[][] StrBufRef = new byte[1][];
		ArrayHelper.b(StrBufRef, 0);
		StrBufRef[0] = StrBuf;
		SBUtils.releaseArray(StrBufRef);
	}
	
	public void setVersion(short Value)
	{
		FVersion = Value;
	}
	
	public final void setVersionInt(int Value)
	{
		// Values outside 0 to 6 leave FVersion unchanged; 0 stores 1, which getVersionInt reports
		// as 0 again.
		switch (Value)
		{
			case 0:
				FVersion = 1;
				break;
			case 1:
				FVersion = 2;
				break;
			case 2:
				FVersion = 4;
				break;
			case 3:
				FVersion = 8;
				break;
			case 4:
				FVersion = 16;
				break;
			case 5:
				FVersion = 32;
				break;
			case 6:
				FVersion = 64;
				break;
		}
	}
	
	public void setVersionStr(String Value)
	{
		FVersionStr = Value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
}
