/*
 * Holds a signature subpacket made of a one-byte revocation reason followed by an optional UTF-8
 * comment. loadFromBuffer parses a received body into FReason and FComment. saveToBuffer turns
 * them back into bytes, using a two-call size query. The internal reason numbering differs from
 * the wire byte for one value, so the switches in loadFromBuffer and saveToBuffer must change
 * together.
 */
package obnorix.PGP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPReasonForRevocationSignatureSubpacket extends TElPGPSignatureSubpacket
{
	
	/**
	 * Internal reason code, 0 to 4. The value 4 stands for wire byte 32, and saveToBuffer writes
	 * any value outside 0 to 4 as 0.
	 */
	int FReason;
	String FComment;
	
	/**
	 * The base class copy runs before the type check, so a Source of another type throws only
	 * after the inherited fields have been overwritten.
	 */
	public void assign(DestructibleObject Source)
	{
		super.assign(Source);
		if (Source instanceof TElPGPReasonForRevocationSignatureSubpacket)
		{
			TElPGPReasonForRevocationSignatureSubpacket o = (TElPGPReasonForRevocationSignatureSubpacket)Source;
			FReason = o.FReason;
			FComment = SBStrUtils.copy(o.FComment);
		}
		else
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
	
	public void assignTo(DestructibleObject Target)
	{
		if (Target instanceof TElPGPReasonForRevocationSignatureSubpacket)
			((TElPGPReasonForRevocationSignatureSubpacket)Target).assign(this);
		else
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
	
	public final static class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		
		public CreateInvoker(Object obj, String name, Class[] args)
		{
			super(obj, name, args);
		}
		
		public CreateInvoker()
		{}
		
		public final TElPGPReasonForRevocationSignatureSubpacket invoke()
		{
			return (TElPGPReasonForRevocationSignatureSubpacket)invokeObjectFunc(new Object[0]);
		}
	}
	
	/**
	 * Looks up the static factory by name on the given class and calls it through the invoker, so
	 * the class passed in decides what gets built.
	 */
	public static TElPGPReasonForRevocationSignatureSubpacket create(Class clazz)
	{
		CreateInvoker tmp = new CreateInvoker();
		new CreateInvoker(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(tmp);
		return tmp.invoke();
	}
	
	public static TElPGPReasonForRevocationSignatureSubpacket create__fpcvirtualclassmethod__(Class clazz)
	{
		return new TElPGPReasonForRevocationSignatureSubpacket();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElPGPReasonForRevocationSignatureSubpacket()
	{
		super();
		FComment = "";
	}
	
	/**
	 * The comment goes through a one-element array so the release helper can replace the
	 * reference. The result is written back into FComment before the base class is destroyed.
	 */
	public void Destroy()
	{
		String[] tmp = new String[1];
		ArrayHelper.resetStringElement(tmp, 0);
		tmp[0] = FComment;
		SBUtils.releaseString(tmp);
		FComment = tmp[0];
		super.Destroy();
	}
	
	public String getComment()
	{
		return FComment;
	}
	
	public byte getPacketType()
	{
		return ((byte)29);
	}
	
	public int getReason()
	{
		return FReason;
	}
	
	public void loadFromBuffer(byte[] Buffer, int BufferSize)
	{
		if (BufferSize < 1)
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");

		// Wire byte 32 becomes internal 4. Unknown bytes such as 7 fall back to 0, so loading and
		// then saving such a packet yields reason 0.
		switch ((int) ((byte) Buffer[0]))
		{
			case 0:
				FReason = 0;
				break;
			case 1:
				FReason = 1;
				break;
			case 2:
				FReason = 2;
				break;
			case 3:
				FReason = 3;
				break;
			case 32:
				FReason = 4;
				break;
			default:
				FReason = 0;
				break;
		}
		// A body of exactly one byte leaves FComment as it was, for example empty from the
		// constructor.
		if (BufferSize > 1)
			FComment = SBStrUtils.utf8ToStr(SBStrUtils.copy(Buffer, 1, BufferSize - 1));
	}
	
	public void saveToBuffer(byte[][] Buffer, int[] BufferSize)
	{
		byte[] CommentString = new byte[0];
		try
		{
			CommentString = SBStrUtils.strToUTF8(FComment);
			int CommentLen = (CommentString != null) ? (int) CommentString.length : 0;
			// A missing or empty array, or a size below the need, turns the call into a size
			// query. BufferSize receives 1 plus the UTF-8 comment length, so 3 for a two-byte
			// comment, and nothing is written.
			if (Buffer[0] == null || ((byte[]) Buffer[0]).length == 0 || BufferSize[0] < 1 + CommentLen)
			{
				BufferSize[0] = 1 + CommentLen;
				return;
			}

			switch (FReason)
			{
				case 0:
					Buffer[0][0] = 0;
					break;
				case 1:
					Buffer[0][0] = 1;
					break;
				case 2:
					Buffer[0][0] = 2;
					break;
				case 3:
					Buffer[0][0] = 3;
					break;
				case 4:
					Buffer[0][0] = 32;
					break;
				default:
					Buffer[0][0] = 0;
					break;
			}
			if (FComment != null && FComment.length() > 0)
				SBBufferUtils.sbMove(CommentString, 0, Buffer[0], 1, CommentLen);
			BufferSize[0] = 1 + CommentLen;
		}
		finally
		{
			// Runs after both the size-query return and the full write, releasing the temporary
			// UTF-8 encoding.
			byte[][] tmp = new byte[1][];
			ArrayHelper.resetArrayElement(tmp, 0);
			tmp[0] = CommentString;
			SBUtils.releaseArray(tmp);
		}
	}


	public void setComment(String value)
	{
		FComment = value;
	}


	public void setReason(int value)
	{
		FReason = value;
	}

}
