/*
 * Serializes a security handler's settings as a PKCS#7 message tagged with the handler's OID, and
 * reads them back. load resets the handler, parses the buffer, and handles two content types:
 * signed data, whose inner content is used, and custom content. Both paths go through
 * processSecContent, which accepts data only when its content type equals getOID() and then passes
 * it to internalLoad. save does the reverse: it wraps internalSave output with getOID() as the
 * custom content type. The other operations default to doing nothing or to returning null, false,
 * zero or empty values.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElPKCS7SignedData;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBPKCS7ContentType;

public class TElCustomDataStorageSecurityHandler extends TSBBaseObject
{
	public static final class Invoker extends VirtualClassMethodInvoker
	{
		public Invoker(MethodRecord method)
		{
			super(method);
		}
		
		public Invoker(Object instance, String name, Class[] signature)
		{
			super(instance, name, signature);
		}
		
		public Invoker()
		{
			super();
		}
		
		public final TElCustomDataStorageSecurityHandler invoke()
		{
			return (TElCustomDataStorageSecurityHandler)invokeObjectFunc(new Object[0]);
		}
	};
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElCustomDataStorageSecurityHandler()
	{
		super();
	}
	
	/**
	 * Resolves the static create__fpcvirtualclassmethod__ factory on _cls by name, copies that
	 * binding into m, and invokes it, so the class passed in selects the constructor.
	 */
	public static TElCustomDataStorageSecurityHandler create(Class _cls)
	{
		Invoker m = new Invoker();
		Invoker entry = new Invoker(_cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
		entry.fpcDeepCopy(m);
		return m.invoke();
	}
	
	public static TElCustomDataStorageSecurityHandler create__fpcvirtualclassmethod__(Class _cls)
	{
		return new TElCustomDataStorageSecurityHandler();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public void assignAuthSettings(TElCustomDataStorageSecurityHandler secHandler)
	{
	}
	
	/**
	 * By default, copying is allowed to any destination handler.
	 */
	public boolean canCopyWith(TElCustomDataStorageSecurityHandler destHandler)
	{
		boolean Result = false;
		Result = true;
		return Result;
	}
	
	public boolean canDecrypt()
	{
		boolean Result = false;
		Result = false;
		return Result;
	}
	
	public boolean canEncrypt()
	{
		boolean Result = false;
		Result = false;
		return Result;
	}
	
	public void clearCache()
	{
	}
	
	public TElCustomDataStorageObject copyObject(TElCustomDataStorage sourceStorage, TElCustomDataStorageObject sourceObject, DestructibleObject Tag)
	{
		TElCustomDataStorageObject Result = null;
		Result = null;
		return Result;
	}
	
	public TElCustomDataStorageSecurityHandler createInstance()
	{
		// createInstance always throws, so callers that clone handlers through it fail unless the
		// method is overridden.
		throw new EElDataStorageSecurityHandlerError("Failed to create security handler of the needed type");
	}
	
	public byte[] getDataEncryptionKey()
	{
		byte[] Result = null;
		Result = SBUtils.emptyArray();
		return Result;
	}
	
	public String getDescription()
	{
		String Result = null;
		Result = SBStrUtils.EmptyString;
		return Result;
	}
	
	public int getMaxTrailerSize()
	{
		int Result = 0;
		Result = 0;
		return Result;
	}
	
	public byte[] getOID()
	{
		byte[] Result = null;
		Result = SBUtils.emptyArray();
		return Result;
	}
	
	public TElStream getProcessingStream(TElCustomDataStorage storage, TElStream dest, TElCustomDataStorageObject obj, DestructibleObject Tag)
	{
		TElStream Result = null;
		Result = null;
		return Result;
	}
	
	public void internalLoad(byte[] LocalData)
	{
	}
	
	public void internalLoadTrailer(byte[] Data)
	{
	}
	
	public byte[] internalSave()
	{
		byte[] Result = null;
		Result = SBUtils.emptyArray();
		return Result;
	}
	
	public byte[] internalSaveTrailer()
	{
		byte[] Result = null;
		Result = SBUtils.emptyArray();
		return Result;
	}
	
	public final void load(byte[] Data)
	{
		// Tracing happens only when a dumper is installed and its level ordinal is not 0; a null
		// Data is dumped with length 0.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBDataStorage", "TElCustomDataStorageSecurityHandler", "Load", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Cloud", "SBDataStorage", "TElCustomDataStorageSecurityHandler", "Load", Data, 0, (Data != null) ? Data.length : 0);
		}
		// reset runs before parsing, so a reset override can clear any state from an earlier load
		// before internalLoad receives new data.
		reset();
		TElPKCS7Message Message = new TElPKCS7Message();
		try
		{
			int res = Message.loadFromBuffer(Data);
			// A nonzero loadFromBuffer result is treated as an error code; for example, a result
			// of 5 gives the message "Bad security info, error 5".
			if (res != 0)
			{
				throw new EElDataStorageError(SBStrUtils.format("Bad security info, error %d", new Object[] {Integer.valueOf(res)}));
			}
			// Ordinal 1 is read as signed data and ordinal 10 as custom content; any other content
			// type is rejected.
			switch (Message.getContentType().fpcOrdinal())
			{
				case 1:
					processSignedData(Message.getSignedData());
					break;
				case 10:
					processSecContent(Message.getCustomContentType(), Message.getData());
					break;
				default:
					throw new EElDataStorageError("Bad content type");
			}
		}
		finally
		{
			// Runs even when parsing or dispatch throws, so the message is always freed.
			Object[] oo = new Object[1];
			oo[0] = Message;
			SBUtils.freeAndNil(oo);
			Message = (TElPKCS7Message)oo[0];
		}
	}
	
	public final void processSecContent(byte[] SecContentType, byte[] Data)
	{
		// The check runs before internalLoad, so internalLoad only receives data whose content
		// type matches this handler's OID byte for byte.
		if (!SBBufferUtils.compareContent(SecContentType, getOID()))
		{
			throw new EElDataStorageSecurityHandlerError("Bad content type");
		}
		internalLoad(Data);
	}
	
	public final void processSignedData(TElPKCS7SignedData sd)
	{
		// Only the inner content type and content of the signed data are used, and they pass
		// through the same OID check as unsigned content.
		processSecContent(sd.getContentType(), sd.getContent());
	}
	
	public void readBlock(TElCustomDataStorage storage, long offset, long streamPos, TElStream tempStream, long[] pLength, TElCustomDataStorageObject obj, DestructibleObject Tag)
	{
	}
	
	public void readObject(TElCustomDataStorage storage, TElStream dest, TElCustomDataStorageObject obj, DestructibleObject Tag) throws ClassNotFoundException
	{
	}
	
	public void releaseProcessingStream(TElStream stream)
	{
	}
	
	public void reset()
	{
	}
	
	public final byte[] save()
	{
		byte[] Result = null;
		byte[] Plain = null;
		byte[] Buffer = new byte[0];
		TElPKCS7Message Message = new TElPKCS7Message();
		try
		{
			// internalSave runs before the message is configured; the inner finally releases Plain
			// once encoding has finished or failed.
			Plain = internalSave();
			try
			{
				Message.setContentType(TSBPKCS7ContentType.ctUnknown);
				Message.setCustomContentType(getOID());
				Message.setData(Plain);
				byte[][] BufferRef = new byte[][] { Buffer };
				int[] Len = new int[1];
				int[] Size = new int[] {0};
				// The first call starts with an empty buffer and Size set to 0, and reports the
				// required length back into Size.
				Message.saveToBuffer(BufferRef, Size);
				// the buffer is resized to the length reported by the first call
				Len[0] = Size[0];
				Buffer = (byte[])ArrayHelper.resizeArray(BufferRef[0], new byte[Size[0]], false, true);
				BufferRef = new byte[][] { Buffer };
				// The second call writes into the sized buffer and reports the length it used in
				// Len.
				Message.saveToBuffer(BufferRef, Len);
				// Trims the output to the reported length; for example, if the first call asks for
				// 120 bytes and the second writes 118, the result is 118 bytes long.
				Result = (byte[])ArrayHelper.resizeArray(BufferRef[0], new byte[Len[0]], false, true);
			}
			finally
			{
				SBUtils.releaseArray(new byte[][] { Plain });
			}
		}
		finally
		{
			Object[] oo = new Object[1];
			oo[0] = Message;
			SBUtils.freeAndNil(oo);
			Message = (TElPKCS7Message)oo[0];
		}
		return Result;
	}
	
	public void setDataEncryptionKey(byte[] DataEncryptionKey)
	{
	}
	
	public void writeBlock(TElCustomDataStorage storage, TElStream encBlock, long offset, long rawLength, long[] pEncLength, TElCustomDataStorageObject obj, DestructibleObject Tag)
	{
	}
	
	public void writeObject(TElCustomDataStorage storage, TElStream destStream, long pos, TElCustomDataStorageObject obj, DestructibleObject Tag) throws ClassNotFoundException
	{
	}
	
}
