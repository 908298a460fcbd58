/*
 * Implements elliptic-curve Diffie–Hellman behind the built-in public-key crypto interface. The
 * encrypt path emits the key's own public point Q. The decrypt path collects a peer's encoded
 * point and turns it into the shared secret. Each path needs its init call first, which checks the
 * key material and empties the byte spool, then any number of update calls that append to the
 * spool, then the final call. The spool is the only state those calls share; reset and Destroy
 * empty or release it, and the static create overloads reach create__fpcvirtualclassmethod__ on a
 * given class through the nested invoker types.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElBuiltInECDHPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	/**
	 * Holds the bytes appended by encryptUpdate or decryptUpdate since the last init or reset.
	 * decryptFinal parses these bytes as the peer's encoded curve point.
	 */
	protected byte[] FSpool;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * The four static queries forward Self unchanged to the base class; the answers specific to
	 * this class sit in the __fpcvirtualclassmethod__ variants further down.
	 */
	public static String getDescription(Class Self)
	{
		return TElBuiltInPublicKeyCrypto.getDescription(Self);
	}

	public static String getName(Class Self)
	{
		return TElBuiltInPublicKeyCrypto.getName(Self);
	}

	public static boolean isAlgorithmSupported(Class Self, int algorithm)
	{
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(Self, algorithm);
	}

	public static boolean isAlgorithmSupported(Class Self, byte[] oid)
	{
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(Self, oid);
	}

	/**
	 * None of the constructors stores its algorithm or oid argument. FSpool stays null until an
	 * init or reset call, and the update methods treat a null spool as length 0.
	 */
	public TElBuiltInECDHPublicKeyCrypto()
	{
	}

	public TElBuiltInECDHPublicKeyCrypto(int algorithm)
	{
	}

	public TElBuiltInECDHPublicKeyCrypto(byte[] oid)
	{
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
	public static TElBuiltInECDHPublicKeyCrypto create(Class __fpcvirtualclassmethod__)
	{
		// An empty invoker is created, and the one bound to Self's
		// create__fpcvirtualclassmethod__(Class) is copied into it with fpcDeepCopy before it is
		// invoked.
		NoArgInvoker invoker = new NoArgInvoker();
		new NoArgInvoker(__fpcvirtualclassmethod__, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	/**
	 * This is the default target of the reflective create: it builds a plain instance whatever
	 * class is passed.
	 */
	public static TElBuiltInECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcvirtualclassmethod__)
	{
		return new TElBuiltInECDHPublicKeyCrypto();
	}

	public static TElBuiltInECDHPublicKeyCrypto create(Class __fpcvirtualclassmethod__,int algorithm)
	{
		IntInvoker invoker = new IntInvoker();
		// The parameter list must match create__fpcvirtualclassmethod__(Class, int) exactly,
		// leading Class parameter included, or the lookup finds a different overload.
		new IntInvoker(__fpcvirtualclassmethod__, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}).fpcDeepCopy(invoker);
		return invoker.invoke(algorithm);
	}

	public static TElBuiltInECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcvirtualclassmethod__,int algorithm)
	{
		return new TElBuiltInECDHPublicKeyCrypto(algorithm);
	}

	public static TElBuiltInECDHPublicKeyCrypto create(Class __fpcvirtualclassmethod__,byte[] oid)
	{
		ByteArrayInvoker invoker = new ByteArrayInvoker();
		Class byteArrayClass = byte[].class;
		// The parameter types are built from byte[].class so that the lookup resolves the (Class,
		// byte[]) overload.
		Class[] paramTypes = {Class.class, byteArrayClass};
		new ByteArrayInvoker(__fpcvirtualclassmethod__, "create__fpcvirtualclassmethod__", paramTypes).fpcDeepCopy(invoker);
		return invoker.invoke(oid);
	}

	public static TElBuiltInECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class __fpcvirtualclassmethod__,byte[] oid)
	{
		return new TElBuiltInECDHPublicKeyCrypto(oid);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public static String getDescription__fpcvirtualclassmethod__(Class __fpcvirtualclassmethod__)
	{
		return "Implements ECDH key exchange algorithm";
	}

	public static String getName__fpcvirtualclassmethod__(Class __fpcvirtualclassmethod__)
	{
		return "ECDH";
	}

	/**
	 * Only the algorithm constant 29705 is reported as supported, and the OID overload below
	 * rejects every OID.
	 */
	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class __fpcvirtualclassmethod__,int algorithm)
	{
		return algorithm == 29705;
	}

	public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class __fpcvirtualclassmethod__,byte[] oid)
	{
		return false;
	}

	@Override
	public void Destroy()
	{
		// The spool goes through a one-element holder so that releaseArray can replace the
		// reference, and the result is stored back before the base class is destroyed.
		byte[][] __tmp_2 = new byte[1][];
		ArrayHelper.initArray(__tmp_2,0);
		__tmp_2[0] = FSpool;
		SBUtils.releaseArray(__tmp_2);
		FSpool = __tmp_2[0];
		super.Destroy();
	}

	// Computes the shared secret as the x coordinate of d * Q, where Q is the peer point in the spool
	@Override
	public void decryptFinal()
	{
		byte[] result = {};
		byte[] px = {};
		byte[] py = {};
		byte[] a = {};
		byte[] b = {};
		byte[] d = {};
		byte[] p = {};
		byte[] n = {};

		// A null or empty spool means no peer point was supplied, so no coordinates can be parsed.
		if ((FSpool == null) || (FSpool != null ? FSpool.length : 0) < 1)
			throw new EElBuiltInCryptoProviderError("Invalid input block size");

		try
		{
			// The first bufferToPoint call reports the x and y lengths through the int holders,
			// and px and py are then resized to those lengths.
			byte[][] __tmp_3 = new byte[1][];
			ArrayHelper.initArray(__tmp_3,0);
			__tmp_3[0] = px;
			int[] __tmp_4 = {0};
			byte[][] __tmp_5 = new byte[1][];
			ArrayHelper.initArray(__tmp_5,0);
			__tmp_5[0] = py;
			int[] __tmp_6 = {0};
			SBECCommon.bufferToPoint(FSpool,((TElBuiltInECCryptoKey)(FKeyMaterial)).FDomainParameters,__tmp_3,__tmp_4,__tmp_5,__tmp_6);
			px = __tmp_3[0];
			int __px_len = __tmp_4[0];
			py = __tmp_5[0];
			int __py_len = __tmp_6[0];
			px = (byte[])ArrayHelper.resizeArray(px,new byte[__px_len],false,true);
			py = (byte[])ArrayHelper.resizeArray(py,new byte[__py_len],false,true);

			// The second call fills the sized coordinate buffers. A false return stops with an
			// error before any key property is read.
			byte[][] __tmp_7 = new byte[1][];
			ArrayHelper.initArray(__tmp_7,0);
			__tmp_7[0] = px;
			int[] __tmp_8 = { __px_len };
			byte[][] __tmp_9 = new byte[1][];
			ArrayHelper.initArray(__tmp_9,0);
			__tmp_9[0] = py;
			int[] __tmp_10 = { __py_len };
			boolean __tmp_11 = SBECCommon.bufferToPoint(FSpool,((TElBuiltInECCryptoKey)(FKeyMaterial)).FDomainParameters,__tmp_7,__tmp_8,__tmp_9,__tmp_10);
			px = __tmp_7[0];
			py = __tmp_9[0];
			if (!__tmp_11)
				throw new EElBuiltInCryptoProviderError("Decryption failed");

			// The curve order, private scalar, field modulus and coefficients come from the key. A
			// property that comes back null is converted below with length 0.
			n = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N),null);
			d = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D),null);
			p = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P),null);
			a = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A),null);
			b = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B),null);

			// The field size and the field type are read as integers starting at offset 0 of their
			// property buffers; fieldType selects the arithmetic below.
			int fieldInt = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT),null),0);
			int fieldType = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT),null),0);
			// All nine big integers are created before the inner try, so its finally block can
			// destroy each of them on every path.
			TLInt[] __tmp_12 = new TLInt[1];
			SBMath.lCreate(__tmp_12);
			TLInt qx = __tmp_12[0];
			TLInt[] __tmp_13 = new TLInt[1];
			SBMath.lCreate(__tmp_13);
			TLInt qy = __tmp_13[0];
			TLInt[] __tmp_14 = new TLInt[1];
			SBMath.lCreate(__tmp_14);
			TLInt lp = __tmp_14[0];
			TLInt[] __tmp_15 = new TLInt[1];
			SBMath.lCreate(__tmp_15);
			TLInt la = __tmp_15[0];
			TLInt[] __tmp_16 = new TLInt[1];
			SBMath.lCreate(__tmp_16);
			TLInt lb = __tmp_16[0];
			TLInt[] __tmp_17 = new TLInt[1];
			SBMath.lCreate(__tmp_17);
			TLInt ld = __tmp_17[0];
			TLInt[] __tmp_18 = new TLInt[1];
			SBMath.lCreate(__tmp_18);
			TLInt ln = __tmp_18[0];
			TLInt[] __tmp_19 = new TLInt[1];
			SBMath.lCreate(__tmp_19);
			TLInt rx = __tmp_19[0];
			TLInt[] __tmp_20 = new TLInt[1];
			SBMath.lCreate(__tmp_20);
			TLInt ry = __tmp_20[0];

			try
			{
				TLInt[] __tmp_21 = {qx};
				SBMath.pointerToLInt(__tmp_21,px,(px != null ? px.length : 0));
				qx = __tmp_21[0];
				TLInt[] __tmp_22 = {qy};
				SBMath.pointerToLInt(__tmp_22,py,(py != null ? py.length : 0));
				qy = __tmp_22[0];
				TLInt[] __tmp_23 = {ln};
				SBMath.pointerToLInt(__tmp_23,n,(n != null ? n.length : 0));
				ln = __tmp_23[0];
				TLInt[] __tmp_24 = {ld};
				SBMath.pointerToLInt(__tmp_24,d,(d != null ? d.length : 0));
				ld = __tmp_24[0];
				TLInt[] __tmp_25 = {lp};
				SBMath.pointerToLInt(__tmp_25,p,(p != null ? p.length : 0));
				lp = __tmp_25[0];
				TLInt[] __tmp_26 = {la};
				SBMath.pointerToLInt(__tmp_26,a,(a != null ? a.length : 0));
				la = __tmp_26[0];
				TLInt[] __tmp_27 = {lb};
				SBMath.pointerToLInt(__tmp_27,b,(b != null ? b.length : 0));
				lb = __tmp_27[0];

				// One field-type constant selects the prime-field routine, which takes no b; the
				// other selects the binary-field routine, which also takes lb. Any other field
				// type raises an error. Both routines receive fieldInt and fill rx and ry, and
				// only rx feeds the output.
				if (fieldType == 24577) {
					TLInt[] __tmp_28 = {rx};
					TLInt[] __tmp_29 = {ry};
					SBECMath.ecpFpExpJA(qx,qy,lp,la,ld,__tmp_28,__tmp_29,fieldInt);
					rx = __tmp_28[0];
					ry = __tmp_29[0];
				}
				else if (fieldType == 24578) {
					TLInt[] __tmp_30 = {rx};
					TLInt[] __tmp_31 = {ry};
					SBECMath.ecpf2mPExpLDA(qx,qy,la,lb,lp,ld,__tmp_30,__tmp_31,fieldInt);
					rx = __tmp_30[0];
					ry = __tmp_31[0];
				}
				else throw new EElECError("Decryption failed");

				// The buffer is sized at four bytes per unit of lLength(rx); for example, a length
				// of 8 gives 32 bytes. lIntToPointer reports the length it actually used through
				// the holder.
				byte[] __tmp_32 = new byte[(SBMath.lLength(rx) << 2)];
				result = (byte[])(ArrayHelper.resizeArray(result,__tmp_32,false,true));
				int __result_len = (SBMath.lLength(rx) << 2);
				byte[][] __tmp_33 = new byte[1][];
				ArrayHelper.initArray(__tmp_33,0);
				__tmp_33[0] = result;
				int[] __tmp_34 = { __result_len };
				SBMath.lIntToPointer(rx,__tmp_33,__tmp_34);
				result = __tmp_33[0];
				__result_len = __tmp_34[0];

				// This is the field length in bytes, rounded up: a 521-bit field gives (521+7)>>>3
				// = 66.
				int maxLeadingZeros = (((TElBuiltInECCryptoKey)(FKeyMaterial)).FDomainParameters.getFieldBits()+7)>>>3;
				// A converted buffer shorter than the field length is left-padded with zeros.
				if (__result_len < maxLeadingZeros)
				{
					byte[] __padded = new byte[maxLeadingZeros];
					SBBufferUtils.sbMove(result,0,__padded,maxLeadingZeros - __result_len,__result_len);
					SBUtils.releaseArray(new byte[][]{result});
					result = __padded;
					__result_len = maxLeadingZeros;
				}
				// Exactly maxLeadingZeros bytes are written, taken from the end of result. An
				// export of 68 bytes against 66 starts at offset 2, and after padding the offset
				// is 0.
				writeToOutput(result, (int)(__result_len - maxLeadingZeros), (int)maxLeadingZeros);
			}
			finally
			{
				// The big integers are destroyed here even when the field type is rejected or the
				// arithmetic throws.
				SBMath.lDestroy(new TLInt[]{qx});
				SBMath.lDestroy(new TLInt[]{qy});
				SBMath.lDestroy(new TLInt[]{la});
				SBMath.lDestroy(new TLInt[]{lb});
				SBMath.lDestroy(new TLInt[]{lp});
				SBMath.lDestroy(new TLInt[]{ld});
				SBMath.lDestroy(new TLInt[]{ln});
				SBMath.lDestroy(new TLInt[]{rx});
				SBMath.lDestroy(new TLInt[]{ry});
			}
		}
		finally
		{
			// Every byte buffer, including the private scalar d and the exported result, is
			// released here, whether the output was written or an exception escaped.
			byte[][] __tmp_35 = new byte[1][];
			ArrayHelper.initArray(__tmp_35,0);
			__tmp_35[0] = result;
			SBUtils.releaseArray(__tmp_35);
			byte[][] __tmp_36 = new byte[1][];
			ArrayHelper.initArray(__tmp_36,0);
			__tmp_36[0] = px;
			SBUtils.releaseArray(__tmp_36);
			byte[][] __tmp_37 = new byte[1][];
			ArrayHelper.initArray(__tmp_37,0);
			__tmp_37[0] = py;
			SBUtils.releaseArray(__tmp_37);
			byte[][] __tmp_38 = new byte[1][];
			ArrayHelper.initArray(__tmp_38,0);
			__tmp_38[0] = a;
			SBUtils.releaseArray(__tmp_38);
			byte[][] __tmp_39 = new byte[1][];
			ArrayHelper.initArray(__tmp_39,0);
			__tmp_39[0] = b;
			SBUtils.releaseArray(__tmp_39);
			byte[][] __tmp_40 = new byte[1][];
			ArrayHelper.initArray(__tmp_40,0);
			__tmp_40[0] = d;
			SBUtils.releaseArray(__tmp_40);
			byte[][] __tmp_41 = new byte[1][];
			ArrayHelper.initArray(__tmp_41,0);
			__tmp_41[0] = p;
			SBUtils.releaseArray(__tmp_41);
			byte[][] __tmp_42 = new byte[1][];
			ArrayHelper.initArray(__tmp_42,0);
			__tmp_42[0] = n;
			SBUtils.releaseArray(__tmp_42);
		}
	}

	@Override
	public void decryptInit()
	{
		// Decryption requires the secret part of the key because decryptFinal reads the private
		// scalar. Emptying the spool keeps data from an earlier operation out of the new peer
		// point.
		if (FKeyMaterial == null)
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

		if (!FKeyMaterial.getIsSecret())
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

		FSpool = new byte[0];
	}

	@Override
	public void decryptUpdate(byte[] buffer,int offset,int size)
	{
		int l = 0;

		// The spool grows by size and the new chunk is copied at its old end, so chunks stay in
		// call order. A 10-byte spool plus a 23-byte update gives 33 bytes, with the new data at
		// offset 10.
		l = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[])ArrayHelper.resizeArray(FSpool,new byte[l+size],false,true);
		SBBufferUtils.sbMove(buffer,offset,FSpool,l,size);
	}

	@Override
	public void encryptFinal()
	{
		byte[] Q = {};

		// The output is the key's stored public point, whatever encryptUpdate collected. A missing
		// or empty Q raises an error before anything is written.
		Q = FKeyMaterial.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q),null);

		if ((Q == null) || 
			(Q.length == (0)))
			throw new EElBuiltInCryptoProviderError(88070, "Invalid public key");

		writeToOutput(Q,0,(Q != null ? Q.length : 0));
		// The local reference to Q is released only after writeToOutput has consumed it.
		byte[][] __tmp_43 = new byte[1][];
		ArrayHelper.initArray(__tmp_43,0);
		__tmp_43[0] = Q;
		SBUtils.releaseArray(__tmp_43);
	}

	@Override
	public void encryptInit()
	{
		// Encryption needs only the public part of the key; init also empties the spool.
		if (FKeyMaterial == null)
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

		if (!FKeyMaterial.getIsPublic())
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

		FSpool = new byte[0];
	}

	@Override
	public void encryptUpdate(byte[] buffer,int offset,int size)
	{
		int l = 0;

		// This uses the same append rule as decryptUpdate, and a null spool counts as length 0.
		l = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[])ArrayHelper.resizeArray(FSpool,new byte[l+size],false,true);
		SBBufferUtils.sbMove(buffer,offset,FSpool,l,size);
	}

	@Override
	public long estimateOutputSize(byte[] buffer,long offset,long size,TSBBuiltInPublicKeyOperation oper)
	{
		int xlen = 0;
		// Ordinals 2 and 4 are rejected outright. For the others the size comes from the field
		// byte length xlen: ordinal 0 yields 2·xlen+1, ordinal 1 yields xlen, and any other
		// ordinal yields 0. For a 256-bit field xlen is 32, so ordinal 0 gives 65 and ordinal 1
		// gives 32.
		int ordinal = oper.fpcOrdinal();

		if ((ordinal == 2) || 
			(ordinal == 4))
			throw new EElBuiltInCryptoProviderError("Not a signing algorithm");

		// This is the same algorithm constant that setKeyMaterial requires, checked before
		// FKeyMaterial is cast to read its domain parameters.
		if (getKeyMaterial().getAlgorithm() != 29701)
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

		xlen = (((TElBuiltInECCryptoKey)(FKeyMaterial)).FDomainParameters.getFieldBits()+7) >>> 3;
		switch (oper.fpcOrdinal())
		{
			case 0:
				xlen = xlen << (1);
				xlen++;
				break;
			case 1:
				break;
			default:
				xlen = 0;
		}

		return xlen;
	}

	@Override
	public boolean getSupportsEncryption()
	{
		return true;
	}

	@Override
	public boolean getSupportsSigning()
	{
		return false;
	}

	@Override
	public void reset()
	{
		super.reset();
		// The spool is replaced only after the base reset, leaving an empty array ready for new
		// update calls.
		FSpool = new byte[0];
	}

	@Override
	public void setKeyMaterial(TElCustomCryptoKey key)
	{
		// A key is stored only when its algorithm equals this single constant; any other key
		// leaves FKeyMaterial unchanged and raises an error.
		if (key.getAlgorithm() == 29701)
			FKeyMaterial = key;
		else
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
	}

	@Override
	public void writeToOutput(byte[] buffer,int offset,int size)
	{
		super.writeToOutput(buffer,offset,size);
	}

	/**
	 * This wrapper passes one int argument to the resolved method and casts the returned object to
	 * this class, so a target returning another type fails with ClassCastException.
	 */
	public static final class IntInvoker extends VirtualClassMethodInvoker
	{
		public IntInvoker(MethodRecord p)
		{
			super(p);
		}

		public IntInvoker(Object p1,String p2,Class[] p3)
		{
			super(p1,p2,p3);
		}

		public IntInvoker()
		{
		}

		public final TElBuiltInECDHPublicKeyCrypto invoke(int arg0)
		{
			return (TElBuiltInECDHPublicKeyCrypto)invokeObjectFunc(
				new Object[]{arg0});
		}
	}

	/**
	 * This wrapper invokes the resolved method with an empty argument array and applies the same
	 * cast to this class.
	 */
	public static final class NoArgInvoker extends VirtualClassMethodInvoker
	{
		public NoArgInvoker(MethodRecord p)
		{
			super(p);
		}

		public NoArgInvoker(Object p1,String p2,Class[] p3)
		{
			super(p1,p2,p3);
		}

		public NoArgInvoker()
		{
		}

		public final TElBuiltInECDHPublicKeyCrypto invoke()
		{
			return (TElBuiltInECDHPublicKeyCrypto)invokeObjectFunc(
				new Object[0]);
		}
	}

	/**
	 * This wrapper passes the byte array to the resolved method as a single argument and casts the
	 * returned object to this class.
	 */
	public static final class ByteArrayInvoker extends VirtualClassMethodInvoker
	{
		public ByteArrayInvoker(MethodRecord p)
		{
			super(p);
		}

		public ByteArrayInvoker(Object p1,String p2,Class[] p3)
		{
			super(p1,p2,p3);
		}

		public ByteArrayInvoker()
		{
		}

		public final TElBuiltInECDHPublicKeyCrypto invoke(byte[] arg0)
		{
			return (TElBuiltInECDHPublicKeyCrypto)invokeObjectFunc(
				new Object[]{arg0});
		}
	}

}
