/*
 * Carries the raw bytes of an SFTP extended reply together with string-encoding settings: a UTF-8
 * flag and an optional remote charset backed by a pair of converters. write asks saveToBuffer to
 * refill FReplyData and returns that array. In this class saveToBuffer produces an empty array and
 * loadFromBuffer always returns false.
 */
package obnorix.SFTP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TPlConverter;

public class TElSftpExtendedReply extends DestructibleObject
{
	byte[] FReplyData;
	boolean FUseUTF8;
	TPlConverter FRemoteEncodingToLocal;
	TPlConverter FRemoteEncodingFromLocal;
	String FRemoteCharset;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSftpExtendedReply()
	{
		FUseUTF8 = false;
		FRemoteEncodingToLocal = null;
		FRemoteEncodingFromLocal = null;
		FRemoteCharset = "";
	}

	@Override
	public void Destroy()
	{
		// setRemoteCharset creates and frees the two converters together, so checking one is
		// enough to know both exist.
		if (FRemoteEncodingToLocal != null)
		{
			Object[] os = {FRemoteEncodingToLocal};
			SBUtils.freeAndNil(os);
			FRemoteEncodingToLocal = (TPlConverter) os[0];
			Object[] os1 = {FRemoteEncodingFromLocal};
			SBUtils.freeAndNil(os1);
			FRemoteEncodingFromLocal = (TPlConverter) os1[0];
		}
		byte[][] bs = new byte[1][];
		ArrayHelper.initByteArrays(bs, 0);
		bs[0] = FReplyData;
		SBUtils.releaseArray(bs);
		FReplyData = bs[0];
		String[] ss = new String[1];
		ArrayHelper.initStrings(ss, 0);
		ss[0] = FRemoteCharset;
		SBUtils.releaseString(ss);
		FRemoteCharset = ss[0];
		super.Destroy();
	}

	public void assign(obnorix.SFTP.TElSftpExtendedReply source)
	{
		if (!(source instanceof TElSftpExtendedReply))
		{
			throw new EElSFTPError("Invalid parameter");
		}
		// The reply bytes are cloned, not shared. The charset goes through setRemoteCharset, so
		// this object builds or frees its own converter pair instead of sharing the source's.
		FReplyData = SBBufferUtils.cloneArray(source.FReplyData);
		FUseUTF8 = source.FUseUTF8;
		this.setRemoteCharset(source.getRemoteCharset());
	}

	public void assignTo(obnorix.SFTP.TElSftpExtendedReply dest)
	{
	}

	public String getRemoteCharset()
	{
		return FRemoteCharset;
	}

	public byte[] getReplyData()
	{
		return FReplyData;
	}

	public boolean getUseUTF8()
	{
		return FUseUTF8;
	}

	public boolean loadFromBuffer()
	{
		boolean result = false;
		return result;
	}

	public void saveToBuffer()
	{
		FReplyData = new byte[0];
	}

	public final void setRemoteCharset(String Value)
	{
		// A null or empty charset frees both converters and stores an empty string, the same state
		// the constructor starts in.
		if ((Value == null) || (Value.length() == 0))
		{
			if (FRemoteEncodingToLocal != null)
			{
				Object[] os = {FRemoteEncodingToLocal};
				SBUtils.freeAndNil(os);
				FRemoteEncodingToLocal = (TPlConverter) os[0];
				Object[] os1 = {FRemoteEncodingFromLocal};
				SBUtils.freeAndNil(os1);
				FRemoteEncodingFromLocal = (TPlConverter) os1[0];
			}
			FRemoteCharset = "";
		}
		else
		{
			// The pair is built once with "unicode" as the local side, and later calls change only
			// the remote side. For example, setting "koi8-r" makes the to-local converter read
			// that charset and the from-local converter write it.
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
	}

	public void setReplyData(byte[] Value)
	{
		FReplyData = Value;
	}

	public void setUseUTF8(boolean Value)
	{
		FUseUTF8 = Value;
	}

	public final byte[] write()
	{
		byte[] result = null;
		try
		{
			this.saveToBuffer();
			result = FReplyData;
		}
		catch (Exception ee)
		{
			// When defaultExceptionHandler returns true the exception is rethrown; otherwise the
			// failure is swallowed and an empty array is returned.
			if (SBBaseClasses.defaultExceptionHandler(ee, ""))
			{
				throw ee;
			}
			result = new byte[0];
		}
		return result;
	}
}
