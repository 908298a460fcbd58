/*
 * Holds a signature subpacket of fixed type 31, made of a public-key algorithm octet, a hash
 * algorithm octet and a hash. loadFromBuffer parses these three parts from a raw body,
 * saveToBuffer writes them back using a two-call size query, and assign copies them between
 * instances.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPTargetSignatureSubpacket extends TElPGPSignatureSubpacket
{
	byte[] FHash;
	byte FHashAlgorithm;
	byte FPublicKeyAlgorithm;

	public TElPGPTargetSignatureSubpacket()
	{
		super();
	}

	/**
	 * Resolves create__fpcvirtualclassmethod__ on c by name and invokes a deep copy of that
	 * invoker, returning the new subpacket.
	 */
	public static TElPGPTargetSignatureSubpacket create(Class c)
	{
		CreateInvoker invoker = new CreateInvoker();
		(new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static TElPGPTargetSignatureSubpacket create__fpcvirtualclassmethod__(Class c)
	{
		return new TElPGPTargetSignatureSubpacket();
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		public CreateInvoker(Object selfItem, String methodName, Class<?>[] argumentTypes)
		{
			super((Object)selfItem, methodName, argumentTypes);
		}
		public CreateInvoker(){
		}
		public final TElPGPTargetSignatureSubpacket invoke()
		{
			return (TElPGPTargetSignatureSubpacket)this.invokeObjectFunc(new Object[0]);
		}
	}



	static {
		fpc_init_typed_consts_helper();
	};

	public static void fpc_init_typed_consts_helper(){};

	@Override
	public void assign(DestructibleObject Source)
	{
		super.assign(Source);
		if (!(Source instanceof TElPGPTargetSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		TElPGPTargetSignatureSubpacket _source = (TElPGPTargetSignatureSubpacket)Source;
		FPublicKeyAlgorithm = (byte)(_source.FPublicKeyAlgorithm & 0xFF);
		FHashAlgorithm = (byte)(_source.FHashAlgorithm & 0xFF);
		FHash = SBStrUtils.copy(_source.FHash);
	}

	@Override
	public void assignTo(DestructibleObject Dest)
	{
		if (!(Dest instanceof TElPGPTargetSignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");

		((TElPGPTargetSignatureSubpacket)Dest).assign(this);
	}

	/**
	 * Passes the hash through a one-slot array so SBUtils.releaseArray can act on it, then stores
	 * back whatever the slot holds afterwards.
	 */
	@Override
	public void Destroy()
	{
		byte[][] _arr;
		_arr = new byte[1][];
		ArrayHelper.initElements(_arr, 0);
		_arr[0] = FHash;
		SBUtils.releaseArray(_arr);
		FHash = _arr[0];
		super.Destroy();
	}

	public byte[] getHash(){return FHash;}

	public byte getHashAlgorithm(){return (byte)(FHashAlgorithm & 0xFF);}

	@Override
	public byte getPacketType(){return (byte)31;}

	public byte getPublicKeyAlgorithm(){return (byte)(FPublicKeyAlgorithm & 0xFF);}

	/**
	 * offset serves as the body length: it must be at least 2, and the offset - 2 bytes from index
	 * 2 become the hash, so 34 gives a 32-byte hash.
	 */
	@Override
	public void loadFromBuffer(byte[] buffer, int offset)
	{
		if (offset < 2)
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");

		FPublicKeyAlgorithm = (byte)(buffer[0] & 0xFF);
		FHashAlgorithm = (byte)(buffer[1] & 0xFF);
		FHash = (byte[])ArrayHelper.resizeArray(FHash, new byte[offset - 2], false, true);
		// the hash follows the two algorithm octets
		SBBufferUtils.sbMove(buffer, 2, FHash, 0, offset - 2);
	}

	/**
	 * If pBuffer[0] is null or empty, or pPos[0] is below the needed size (2 plus hash length),
	 * only pPos[0] is set to that size and nothing is written, so a first call can size the buffer
	 * and a second one fill it.
	 */
	@Override
	public void saveToBuffer(byte[][] pBuffer, int[] pPos)
	{
		byte[] rentingVar = FHash;
		int numArray = 2 + (rentingVar != null ? rentingVar.length : 0);
		if (pBuffer[0] == null || pBuffer[0].length == 0 || pPos[0] < numArray){
			pPos[0] = numArray;
			return;
		}
		pBuffer[0][0] = (byte)(FPublicKeyAlgorithm & 0xFF);
		pBuffer[0][1] = (byte)(FHashAlgorithm & 0xFF);
		SBBufferUtils.sbMove(rentingVar, 0, pBuffer[0], 2, rentingVar != null ? rentingVar.length : 0);
		// On success pPos[0] holds the number of bytes written, for example 34 for a 32-byte hash.
		pPos[0] = numArray;
	}

	public final void setHash(byte[] Value){FHash = SBBufferUtils.cloneArray(Value);}

	public void setHashAlgorithm(byte Value){FHashAlgorithm = (byte)(Value & 0xFF);}

	public void setPublicKeyAlgorithm(byte Value){FPublicKeyAlgorithm = (byte)(Value & 0xFF);}

}
