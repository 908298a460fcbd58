/*
 * Signature subpacket of type 32 that carries a whole signature entity inside its body. Loading
 * copies the raw subpacket body into the entity's buffer and calls bodyLoaded so the entity can
 * read it. Saving calls beforeSave on the entity, then copies its internal buffer out, or only
 * reports the needed size when the caller's buffer is too small or missing. create goes through a
 * virtual class-method invoker built for the given class, calling its
 * create__fpcvirtualclassmethod__.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElPGPEmbeddedSignatureSignatureSubpacket extends TElPGPSignatureSubpacket
{
	
	TElPGPSignatureEntity FSignature = new TElPGPSignatureEntity();
	
	public void assign(DestructibleObject Source)
	{
		super.assign(Source);

		// The type check runs after the base class has already copied its own fields.
		if (!(Source instanceof TElPGPEmbeddedSignatureSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		TElPGPEmbeddedSignatureSignatureSubpacket src = (TElPGPEmbeddedSignatureSignatureSubpacket)Source;
		// Copies the source signature into this subpacket's own entity instead of sharing the
		// reference.
		FSignature.assign(src.FSignature);
	}

	
	public void assignTo(DestructibleObject Dest)
	{
		if (!(Dest instanceof TElPGPEmbeddedSignatureSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		TElPGPEmbeddedSignatureSignatureSubpacket dst = (TElPGPEmbeddedSignatureSignatureSubpacket)Dest;
		// Copying in this direction is delegated to the destination's assign.
		dst.assign(this);
	}
	
	public static TElPGPEmbeddedSignatureSignatureSubpacket create(Class cls)
    {
    	CreateInvoker invoker = new CreateInvoker();
    	CreateInvoker _r = 
        		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {
	    		Class.class
			});
		_r.fpcDeepCopy(invoker);
		return invoker.invoke();
    }
	

	public static TElPGPEmbeddedSignatureSignatureSubpacket create__fpcvirtualclassmethod__(Class cls)
	{
    	return new TElPGPEmbeddedSignatureSignatureSubpacket();
	}
	
	public static void fpc_init_typed_consts_helper()
	{}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}

	public void Destroy()
	{
        Object[] signatureRef = {FSignature};
        SBUtils.freeAndNil(signatureRef);
        FSignature = (TElPGPSignatureEntity) signatureRef[0];
		super.Destroy();
	}

	public byte getPacketType()
	{
		return (byte) 32;
	}


	public TElPGPSignatureEntity getSignature()
	{
		return FSignature;
	}

	public void loadFromBuffer(byte[] SourceBuf, int Length)
	{
		super.loadFromBuffer(SourceBuf, Length);
        // FSignature.FBuffer is resized to Length bytes and filled from the start of SourceBuf, so
        // SourceBuf must hold at least Length bytes.
        FSignature.FBuffer = (byte[]) ArrayHelper.resize(FSignature.FBuffer, new byte[Length], false, true);
        SBBufferUtils.sbMove(SourceBuf, 0, FSignature.FBuffer, 0, Length);
        FSignature.bodyLoaded();
	}


	public void saveToBuffer(byte[][] Buffer, int[] Size)
	{
        // Runs first because both the length and the bytes copied below come from FInternalBuffer.
        FSignature.beforeSave();
        int SigLength = FSignature.FInternalBuffer != null ? FSignature.FInternalBuffer.length : 0;
        // Size query: with Size[0] = 0 and a 100-byte signature, nothing is copied and Size[0]
        // becomes 100, so the caller can retry with a 100-byte buffer.
        if ((Size[0] < SigLength) || (Buffer[0] == null) || (Buffer[0].length == 0))
        {
            Size[0] = SigLength;
            return;	
        }
        SBBufferUtils.sbMove(FSignature.FInternalBuffer, 0, Buffer[0], 0, SigLength);
        Size[0] = SigLength;
	}

	
	public void setSignature(final TElPGPSignatureEntity Value)
	{
		// Stores the given reference as is, unlike assign, which copies into the existing entity.
		FSignature = Value;
	}

	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
	
	
		public CreateInvoker(Object obj, String methodName, Class<?>[] argTypes)
		{
			super(obj, methodName, argTypes);
		}
	
		public CreateInvoker()
		{
			super();
		}
		
		public final TElPGPEmbeddedSignatureSignatureSubpacket invoke()
	    {
	    	return (TElPGPEmbeddedSignatureSignatureSubpacket)super.invokeObjectFunc(new Object[0]);
	    }
	}
}
