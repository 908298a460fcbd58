/*
 * Base for SFTP extended attributes, holding the raw type and data bytes, a UTF-8 flag and a
 * remote charset name backed by two TPlConverter objects. Subclasses override loadFromBuffer to
 * parse FExtType and FExtData and saveToBuffer to fill them. write calls saveToBuffer, frames the
 * type and the data each with SBSSHUtils.writeString and joins the two. setRemoteCharset creates
 * and frees the two converters together, and Destroy relies on that pairing.
 */
package obnorix.SFTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TPlConverter;
import obnorix.SSHCommon.SBSSHUtils;

public class TSBSftpExtendedAttribute extends EventSender
{
	byte[] FExtType;
	byte[] FExtData;
	boolean FUseUTF8;
	String FRemoteCharset;
	TPlConverter FRemoteEncodingToLocal;
	TPlConverter FRemoteEncodingFromLocal;
	
	public void Destroy()
	{
		// Only FRemoteEncodingToLocal is tested, because every path shown here creates or frees
		// the two converters together.
		if (FRemoteEncodingToLocal != null)
		{
			Object[] ToLocalRef = new Object[1];ToLocalRef[0] = FRemoteEncodingToLocal;SBUtils.freeAndNil(ToLocalRef);
			FRemoteEncodingToLocal = (TPlConverter) ToLocalRef[0];
			Object[] FromLocalRef = new Object[1];FromLocalRef[0] = FRemoteEncodingFromLocal;SBUtils.freeAndNil(FromLocalRef);
			FRemoteEncodingFromLocal = (TPlConverter) FromLocalRef[0];
		}
		byte[][] ExtDataRef = new byte[1][];
		ArrayHelper.b(ExtDataRef, 0);
		ExtDataRef[0] = FExtData;
		SBUtils.releaseArray(ExtDataRef);
		FExtData = ExtDataRef[0];
		String[] CharsetRef = new String[1];
		ArrayHelper.c(CharsetRef, 0);
		CharsetRef[0] = FRemoteCharset;
		SBUtils.releaseString(CharsetRef);
		FRemoteCharset = CharsetRef[0];
		super.Destroy();
	}
	
	public void assign(TSBSftpExtendedAttribute Src)
	{
		// A null Src fails instanceof and throws EElSFTPError; any other Src passes this check.
		if (!(Src instanceof TSBSftpExtendedAttribute))
			throw new EElSFTPError("Invalid parameter");
		
		FExtType = SBUtils.cloneArray(Src.FExtType);
		FExtData = SBUtils.cloneArray(Src.FExtData);
		FUseUTF8 = Src.FUseUTF8;
		// The charset goes through setRemoteCharset, so this object's converters are created,
		// retargeted or freed to match Src.
		setRemoteCharset(Src.getRemoteCharset());
	}
	
	public void assignTo(TSBSftpExtendedAttribute Dest)
	{
		if (!(Dest instanceof TSBSftpExtendedAttribute))
			throw new EElSFTPError("Invalid parameter");
		
		// Dispatches to Dest's own assign, so a subclass Dest applies its stricter type check and
		// throws when this object is of another class.
		Dest.assign(this);
	}
	
	public byte[] getExtData()
	{
		return FExtData;
	}
	
	public byte[] getExtType()
	{
		return FExtType;
	}
	
	public String getRemoteCharset()
	{
		return FRemoteCharset;
	}
	
	public boolean getUseUTF8()
	{
		return FUseUTF8;
	}
	
	public boolean loadFromBuffer()
	{
		// The base class recognises no type, so callers get false unless a subclass overrides this
		// method.
		return false;
	}
	
	public void saveToBuffer()
	{
		FExtType = new byte[0];
		FExtData = new byte[0];
	}
	
	public void setExtData(byte[] Value)
	{
		FExtData = Value;
	}
	
	public void setExtType(byte[] Value)
	{
		FExtType = Value;
	}
	
	public final void setRemoteCharset(String Value)
	{
		// A non-empty name creates the converters on first use, with ToLocal's destination charset
		// and FromLocal's source charset fixed to "unicode"; later calls only retarget the remote
		// side. A null or empty name frees both converters and stores "".
		if ((Value == null ? 0 : Value.length()) != 0)
		{
			if (FRemoteEncodingToLocal == null)
			{
				FRemoteEncodingToLocal = new TPlConverter();
				FRemoteEncodingFromLocal = new TPlConverter();
				FRemoteEncodingToLocal.setDstCharsetName("unicode");
				FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
			}
			FRemoteCharset = Value;
			FRemoteEncodingToLocal.setSrcCharsetName(Value);
			FRemoteEncodingFromLocal.setDstCharsetName(Value);
		}
		else if (FRemoteEncodingToLocal != null)
		{
			Object[] ToLocalRef = new Object[1];ToLocalRef[0] = FRemoteEncodingToLocal;SBUtils.freeAndNil(ToLocalRef);
			FRemoteEncodingToLocal = (TPlConverter) ToLocalRef[0];
			Object[] FromLocalRef = new Object[1];FromLocalRef[0] = FRemoteEncodingFromLocal;SBUtils.freeAndNil(FromLocalRef);
			FRemoteEncodingFromLocal = (TPlConverter) FromLocalRef[0];
			FRemoteCharset = "";
		}
		else
			FRemoteCharset = "";
	}
	
	public void setUseUTF8(boolean Value)
	{
		FUseUTF8 = Value;
	}
	
	public final byte[] write()
	{
		byte[] Result = new byte[0];
		try
		{
			// saveToBuffer runs first so the framed bytes reflect the subclass's current fields;
			// for a base instance both parts are empty.
			saveToBuffer();
			
			byte[] TypeStr = SBSSHUtils.writeString(FExtType, false);
			byte[] DataStr = SBSSHUtils.writeString(FExtData, false);
			
			Result = SBUtils.sbConcatArrays(TypeStr, DataStr);
			
			byte[][] TypeStrRef = new byte[1][];
			ArrayHelper.b(TypeStrRef, 0);
			TypeStrRef[0] = TypeStr;
			SBUtils.releaseArray(TypeStrRef);
			byte[][] DataStrRef = new byte[1][];
			ArrayHelper.b(DataStrRef, 0);
			DataStrRef[0] = DataStr;
			SBUtils.releaseArray(DataStrRef);
		}
		catch (Exception E)
		{
			// defaultExceptionHandler decides whether the failure is rethrown; if it is not, the
			// result is an empty array rather than a partly built one.
			if (SBBaseClasses.defaultExceptionHandler(E))
			throw E;
			Result = new byte[0];
		}
		
		return Result;
	}
	
	public TSBSftpExtendedAttribute()
	{
		super();
		// The converters stay null until a non-empty charset is set.
		FUseUTF8 = false;
		FRemoteCharset = "";
		FRemoteEncodingToLocal = null;
		FRemoteEncodingFromLocal = null;
		
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
}
