/*
 * Wraps an elliptic-curve crypto key object (FCryptoKey) and exposes its domain parameters, public
 * point and private value as typed properties. Each property goes through getKeyProp/setKeyProp
 * using a property-name constant, and setters do nothing while FBusy is set. Curve-mode flags,
 * PEM/ASN flags and the passphrase live on this object, not in the key. Keys enter through the
 * loadPublic/loadSecret byte or PEM paths, importPublicKey, or generate, and leave through
 * savePublic/saveSecret or exportPublicKey. loadParameters and saveParameters copy the curve
 * description to and from algorithm-identifier objects.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;


public class TElECKeyMaterial extends TElPublicKeyMaterial 
{
	/**
	 * Marks that the curve was given by explicit parameters. loadParameters and setSpecifiedCurve
	 * set it, saveParameters reads it and assign copies it. It is never stored in FCryptoKey.
	 */
	protected boolean FSpecifiedCurve;

	/**
	 * Marks an implicitly defined curve. saveParameters checks it before FSpecifiedCurve, so when
	 * both are true the identifier is written as implicit.
	 */
	protected boolean FImplicitCurve;

	/**
	 * Records whether the last loadPublic/loadSecret input was PEM. The setter can also change it.
	 */
	protected boolean FPEMEncode;


	/**
	 * Kept only as a flag here: the shown code reads it, sets it and copies it in assign, but does
	 * not act on it.
	 */
	protected boolean FASNEncode;

	/**
	 * Passphrase that loadPublic/loadSecret pass to both SBPEM.decode calls. It starts as an empty
	 * string.
	 */
	protected String FPassphrase;

	/**
	 * Passes a null provider to the base constructor, then asks whatever FProvider holds
	 * afterwards for a new key of kind 29701. Every flag starts false and the passphrase starts
	 * empty.
	 */
	public TElECKeyMaterial()
	{
		super(null);
		FCryptoKey = FProvider.createKey(29701, 0, null);
		FSpecifiedCurve = false;
		FImplicitCurve = false;
		FPEMEncode = false;
		FASNEncode = false;
		FPassphrase = "";	
	}

	
	/**
	 * One-element wrapper that runs a looked-up no-argument factory and casts its result to
	 * TElECKeyMaterial.
	 */
	public static  final class CreateNoArgCall  extends VirtualClassMethodInvoker 
	{ 
		public TElECKeyMaterial invoke() {return (TElECKeyMaterial)invokeObjectFunc(new Object[0]);};
		public  CreateNoArgCall(MethodRecord mi) {	super(mi);}
		public  CreateNoArgCall(Object obj, String methodName, Class<?>[] params) {	super(obj, methodName,params);}
		public  CreateNoArgCall() {super();}
	} 
	 ;
	 /**
	  * Builds an invoker bound to the method named create__fpcvirtualclassmethod__ with a single
	  * Class parameter on cl, copies it into met through fpcDeepCopy, and then invokes met. The
	  * factory is resolved on cl rather than fixed to this class.
	  */
	 static public TElECKeyMaterial create(Class cl)
	 {
   	  	CreateNoArgCall met =new CreateNoArgCall();
   	  	CreateNoArgCall metOrig= 
   	  	new CreateNoArgCall(cl,"create__fpcvirtualclassmethod__",new Class[] {Class.class});
   	  	metOrig.fpcDeepCopy(met);
   	   return met.invoke();
  	 }	
	 /**
	  * Factory reached by create(Class) by name. It ignores cl and runs the null-provider
	  * constructor.
	  */
	 static public TElECKeyMaterial create__fpcvirtualclassmethod__(Class cl)
	 {
    		 return new TElECKeyMaterial();
	 }
	
	
	/**
	 * Wraps an existing key without calling createKey. When provider is null the key's own
	 * provider is used, so key must not be null in that case. Only the reference is stored; the
	 * key is not cloned.
	 */
	public TElECKeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProvider provider)
	{
		TElCustomCryptoProvider LProvider;
		if (provider == null)
			LProvider = key.getCryptoProvider();
		else
			LProvider = provider;
		FCryptoKey = key;
		FProvider = LProvider;
		FSpecifiedCurve = false;
		FImplicitCurve = false;
		FPEMEncode = false;
		FASNEncode = false;
		FPassphrase = "";
	}

	public static final class CreateProviderCall extends VirtualClassMethodInvoker 
	 {
	   	 public TElECKeyMaterial invoke(TElCustomCryptoProvider p0) 
	   	 {
	   	 return (TElECKeyMaterial)this.invokeObjectFunc(new Object[] {p0});
		 };	 
		 public  CreateProviderCall(MethodRecord mi) {	super(mi);}
		 public  CreateProviderCall(Object obj, String methodName, Class<?>[] params) {	super(obj, methodName,params);}
		 public  CreateProviderCall() {super();}
	 }; 
	 
	 
	 
	 /**
	  * Same lookup-then-invoke pattern as create(Class), but with the parameter list (Class,
	  * TElCustomCryptoProvider), so the provider reaches the matching factory below.
	  */
	 static public TElECKeyMaterial create(Class cl,TElCustomCryptoProvider p0)
	 {
   	  CreateProviderCall met =new CreateProviderCall();
   	  CreateProviderCall metOrig= new CreateProviderCall(cl,"create__fpcvirtualclassmethod__",new Class[] {Class.class,TElCustomCryptoProvider.class});
   	  metOrig.fpcDeepCopy(met);
   	   return met.invoke(p0);
  	 }	 
	 
	 /**
	  * Runs the provider constructor, which creates a new key from that provider.
	  */
	 static public TElECKeyMaterial create__fpcvirtualclassmethod__(Class cl,TElCustomCryptoProvider p0)
	 {
   		 return new TElECKeyMaterial (p0);
	 }
	 
	/**
	 * The base constructor receives aProvider, and the new key is created through FProvider
	 * afterwards.
	 */
	public TElECKeyMaterial(TElCustomCryptoProvider aProvider)
	{
		super(aProvider);
		FCryptoKey = FProvider.createKey(29701, 0, null);
		FSpecifiedCurve = false;
		FImplicitCurve = false;
		FPEMEncode = false;
		FASNEncode = false;
		FPassphrase = "";
	}
	
	/**
	 * Like the provider constructor, but the base class also receives the provider manager.
	 */
	public TElECKeyMaterial(TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
	{
		super(aProviderManager,aProvider);
		FCryptoKey = FProvider.createKey(29701, 0, null);
		FSpecifiedCurve = false;
		FImplicitCurve = false;
		FPEMEncode = false;
		FASNEncode = false;
		FPassphrase = "";
	}
	
	public static final class CreateManagerProviderCall extends VirtualClassMethodInvoker
	{ 
			public TElECKeyMaterial invoke(TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
			{
				return (TElECKeyMaterial)invokeObjectFunc(new Object[] {aProviderManager,aProvider});
			}
			public CreateManagerProviderCall(MethodRecord mi) {	super(mi);}
			public  CreateManagerProviderCall(Object obj, String methodName, Class<?>[] params) {	super(obj, methodName,params);}
			public  CreateManagerProviderCall() {super();}
	};	
	/**
	 * Resolves the three-parameter factory on cl and forwards the manager and provider to it.
	 */
	static public TElECKeyMaterial create(Class cl,TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
	 {
   	  CreateManagerProviderCall met =new CreateManagerProviderCall();
   	  CreateManagerProviderCall metOrig= new CreateManagerProviderCall(cl,"create__fpcvirtualclassmethod__",
   			  
   			  new Class[] {Class.class,TElCustomCryptoProviderManager.class,TElCustomCryptoProvider.class});
   	  metOrig.fpcDeepCopy(met);
   	   return met.invoke(aProviderManager,aProvider);
  	 }	
	
	 static public TElECKeyMaterial create__fpcvirtualclassmethod__(Class cl,
			 TElCustomCryptoProviderManager aProviderManager, 
			 TElCustomCryptoProvider aProvider)
	 {
    		return new TElECKeyMaterial(aProviderManager,aProvider);
	 }	
	
	/**
	 * Empty hook that the static initializer at the end of the class calls.
	 */
	static public void fpc_init_typed_consts_helper()
	{
	}
	public  void Destroy() 
	{
		super.Destroy();
	}

	

	/**
	 * Turns this object into a copy of source. Any non-EC material throws. The current key is
	 * released first and replaced by a clone made by the source key's own provider. The provider,
	 * manager, curve flags, encoding flags and passphrase are then taken from source.
	 */
	public  void assign(TElKeyMaterial source) 
	{
		if (!(source instanceof TElECKeyMaterial)) 
			throw new EElPublicKeyCryptoError("Invalid key material type");
		// releaseKey gets a one-element holder so it can replace the reference, and the result is
		// read back into FCryptoKey.
		TElCustomCryptoKey[] wkey = new TElCustomCryptoKey[] {FCryptoKey};
		FProvider.releaseKey(wkey);
		FCryptoKey = wkey[0];
		TElECKeyMaterial LSourceMaterial =(TElECKeyMaterial)source;
		// The source key's provider does the cloning, and it can differ from FProvider until
		// FProvider is overwritten a few lines below.
		FCryptoKey = LSourceMaterial.FCryptoKey.getCryptoProvider().cloneKey(LSourceMaterial.FCryptoKey);
		FSpecifiedCurve = LSourceMaterial.getSpecifiedCurve();
		FImplicitCurve = LSourceMaterial.getImplicitCurve();
		FProvider = LSourceMaterial.FProvider;
		FProviderManager = LSourceMaterial.FProviderManager;
		
		FPEMEncode = LSourceMaterial.FPEMEncode;
		FASNEncode = LSourceMaterial.FASNEncode;
		FPassphrase = LSourceMaterial.FPassphrase;
	}
	

	public  void clearPublic() 
	{
		FCryptoKey.clearPublic();
	}

	
	public  void clearSecret() 
	{
		FCryptoKey.clearSecret();
	}

	
	/**
	 * Builds a material on the same provider, which creates a throwaway key, and then assign
	 * releases that key and clones this one. The result carries the same flags and passphrase.
	 */
	public Object clone() 
	{
		TElECKeyMaterial Result;
		Result = new TElECKeyMaterial(FProvider);
		Result.assign(this);
		
		return Result;
	}

	/**
	 * Takes the slice Data[DataOffset..DataOffset+DataSize), copies it, and lets
	 * SBECDSA.decodePrivateKey split it into A, B and Priv. On entry ASize, BSize and PrivSize
	 * give the caller's buffer sizes. The sizes and D are always written back from the decoder's
	 * output, but the bytes are copied into A[0], B[0] and Priv[0] at the given offsets only when
	 * decoding succeeds. Scratch copies are released before returning.
	 */
	public final boolean decodePrivateKey(byte [] Data,int DataOffset, int DataSize,
		byte [][] A, int AOffset,
		int [] ASize,
		byte [][] B, int BOffset,
		int []  BSize,
		byte [][] Priv,int PrivOffset,
		int [] PrivSize , 
	    int [] D)
	{
		  byte[] LData;
		  byte[] LA=new byte[0];
		  byte[] LB=new byte[0];
		  byte[] LPriv=new byte[0];

		LData=SBBufferUtils.cloneArray(Data,DataOffset,DataSize);
		// Scratch buffers are sized from the caller's stated capacities, so the decoder sees the
		// same limits the caller's arrays have.
		LA = (byte[])ArrayHelper.resizeArray(LA, new byte[ASize[0]],false,true);
		LB = (byte[])ArrayHelper.resizeArray(LB, new byte[BSize[0]],false,true);
		LPriv = (byte[])ArrayHelper.resizeArray(LPriv, new byte[PrivSize[0]],false,true);
		
		boolean Result;
		byte[][] LA_a=new byte[1][];
		ArrayHelper.initArrayElement(LA_a, 0);
		LA_a[0]=LA;
		int[] ASize_=new int[]{ASize[0]};
		byte[][] LB_a=new byte[1][];
		ArrayHelper.initArrayElement(LB_a, 0);
		LB_a[0]=LB;
		int[] BSize_=new int[]{BSize[0]};
		byte[][] LPriv_a=new byte[1][];
		ArrayHelper.initArrayElement(LPriv_a, 0);
		LPriv_a[0]=LPriv;
		int[] PrivSize_=new int[]{PrivSize[0]};
		int[] D_=new int[]{D[0]};
        // The decoder takes one-element holders, so it can swap in new arrays and change the
        // sizes. Both are read back from the holders on the following lines.
        Result = SBECDSA.decodePrivateKey(LData,LA_a,ASize_,LB_a,BSize_,LPriv_a,PrivSize_ ,D_);
        LA=LA_a[0];
        ASize[0]=ASize_[0];
        LB=LB_a[0];
        BSize[0]=BSize_[0];
        LPriv=LPriv_a[0];
        PrivSize[0]=PrivSize_[0];
        D[0]=D_[0];
        // Copy lengths are the sizes the decoder reported, which the caller's arrays at the given
        // offsets must be able to hold.
        if (Result) 
        {
          SBBufferUtils.sbMove(LA,0,A[0],AOffset,ASize[0]);
          SBBufferUtils.sbMove(LB,0,B[0],BOffset,BSize[0]);
          SBBufferUtils.sbMove(LPriv,0,Priv[0],PrivOffset,PrivSize[0]);
        }
        byte[][] LA_res=new byte[1][];
		ArrayHelper.initArrayElement(LA_res, 0);
		LA_res[0]=LA;
		
		
		byte[][] LPriv_res=new byte[1][];
		ArrayHelper.initArrayElement(LPriv_res, 0);
		LPriv_res[0]=LPriv;
		
		byte[][] LB_res=new byte[1][];
		ArrayHelper.initArrayElement(LB_res, 0);
		LB_res[0]=LB;
		
        SBUtils.releaseArrays(LA_res,LPriv_res,LB_res,true);
        return Result;
	}

	/**
	 * Copies the three input slices, has SBECDSA.encodePrivateKey build the encoding into a
	 * scratch buffer sized from DataSize[0], and writes the reported size back into DataSize[0]
	 * whatever the outcome. The encoded bytes are copied into Data[0] at DataOffset only on
	 * success. The local copies of A, B and Priv are released at the end.
	 */
	public final boolean encodePrivateKey(byte [] A,int AOffset, int ASize,
		byte [] B,int BOffset, int BSize,
		byte [] Priv,int PrivOffset, int PrivSize,
		int D, byte [][] Data,int DataOffset, int [] DataSize)
	{
		 boolean Result;
		 byte[] LA,LB,LPriv,LData;
		 LData=new byte[0]; 
		 LA=SBBufferUtils.cloneArray(A, AOffset, ASize);
		 LB=SBBufferUtils.cloneArray(B, BOffset, BSize);
		 LPriv=SBBufferUtils.cloneArray(Priv, PrivOffset, PrivSize);
        // The scratch output matches the caller's capacity, so the encoder applies the same size
        // limit the caller's buffer has.
        LData = (byte[])ArrayHelper.resizeArray(LData, new byte[DataSize[0]],false,true);
		byte[][] LData_=new byte[1][];
        ArrayHelper.initArrayElement(LData_, 0);
		LData_[0]=LData;
		int[] DataSize_=new int[]{DataSize[0]};
        Result = SBECDSA.encodePrivateKey(LA,LB,LPriv,D,LData_,DataSize_);
      	LData=LData_[0];
        DataSize[0]=DataSize_[0];
        if (Result) 
        {
          SBBufferUtils.sbMove(LData,0,Data[0],DataOffset,DataSize[0]);
        }

        byte[][] LA_=new byte[1][];
        ArrayHelper.initArrayElement(LA_, 0);
		LA_[0]=LA;
		byte[][] LB_=new byte[1][];
        ArrayHelper.initArrayElement(LB_, 0);
		LB_[0]=LB;
		byte[][] LPriv_=new byte[1][];
        ArrayHelper.initArrayElement(LPriv_, 0);
		LPriv_[0]=LPriv;
        SBUtils.releaseArrays(LA_,LB_,LPriv_,true);
        return Result;
	}

	// Compares two buffers by length and content; a null buffer counts as empty
	private static boolean equalBuffers(byte[] first, byte[] second)
	{
		// Examples: null against a zero-length array gives firstLength 0 and secondLength 0, so
		// the lengths match. Lengths 32 and 31 give false without comparing content.
		int firstLength = first != null ? first.length : 0;
		int secondLength = second != null ? second.length : 0;
		return firstLength == secondLength && SBBufferUtils.compareMem(first, 0, second, 0, firstLength);
	}

	/**
	 * Returns false for non-EC material or when only one side is public. When both keys are secret
	 * and IgnorePrivate is false, it defers to the key's own comparison. Otherwise it compares
	 * domain parameters and then the public X and Y coordinates.
	 */
	public boolean equals(TElKeyMaterial anObject, boolean IgnorePrivate) 
	{
		 boolean Result;
		Result = false;
		if (!(anObject instanceof TElECKeyMaterial) ) 
		return Result;
		
		

		// A public-only key never equals a key whose public flag differs.
		if (anObject.getCryptoKey().getIsPublic() != getCryptoKey().getIsPublic())
			return Result; // key privacy mismatch, not equal
		// Only this path can compare private values. Setting IgnorePrivate, or having either side
		// lack a secret, falls through to the parameter and public-point check.
		if (getCryptoKey().getIsSecret() && anObject.getCryptoKey().getIsSecret() && !IgnorePrivate)
			return getCryptoKey().equals(anObject.getCryptoKey(), true, null);// slow way
		// fast way

		TElECKeyMaterial LMaterial = (TElECKeyMaterial)anObject;
		boolean LParamsEqual;
		byte[] LCurveOID = getCurveOID();
		// Only this object's curve OID picks the branch. If it is set, two materials match on
		// parameters exactly when their OIDs match, and explicit parameters are not compared.
		if ((LCurveOID != null)&&(LCurveOID.length>0))
		{
			LParamsEqual = SBBufferUtils.compareContent(getCurveOID(), LMaterial.getCurveOID());
		}
		else
		{
			LParamsEqual = LMaterial.getFieldType() == getFieldType();
			// For any field type other than the one setP records (24577), M and K1 are compared.
			// K2, K3 and K4 are compared only when this key's K2 is above 0, so with K2 = 0 the
			// other side's K2..K4 are ignored.
			if (getFieldType() != 24577)
			{
				LParamsEqual = LParamsEqual && LMaterial.getM() == getM() && LMaterial.getK1() == getK1();
				if (getK2() > 0)
					LParamsEqual = LParamsEqual && LMaterial.getK2() == getK2() && LMaterial.getK3() == getK3()
						&& LMaterial.getK4() == getK4();
			}
			else
				LParamsEqual = LParamsEqual && equalBuffers(getP(), LMaterial.getP()); // field's modulus
			// checking other field parameters
			LParamsEqual = LParamsEqual && equalBuffers(getA(), LMaterial.getA())
				&& equalBuffers(getB(), LMaterial.getB())
				&& equalBuffers(getN(), LMaterial.getN())
				&& equalBuffers(getX(), LMaterial.getX())
				&& equalBuffers(getY(), LMaterial.getY())
				&& LMaterial.getH() == getH();
		}

		// Both QY values are held so they can be released after the comparison. QX is compared
		// directly from the getters.
		byte[] LOtherQY = LMaterial.getQY();
		byte[] LQY = getQY();
		// public component values
		Result = LParamsEqual && equalBuffers(getQX(), LMaterial.getQX()) && equalBuffers(LQY, LOtherQY);

		byte[][] LOtherQY_=new byte[1][];
		ArrayHelper.initArrayElement(LOtherQY_, 0);
		LOtherQY_[0]=LOtherQY;
		byte[][] LQY_=new byte[1][];
		ArrayHelper.initArrayElement(LQY_, 0);
		LQY_[0]=LQY;
		SBUtils.releaseArrays(LOtherQY_, LQY_);
		return Result;
	}
	
	/**
	 * Reads QX and QY from the key. If both fit the caller's stated sizes, it copies them to
	 * Qx[0]/Qy[0] at the offsets and sets the sizes to the actual lengths. Otherwise it copies
	 * nothing and only reports the needed lengths. Example: a caller passing QxSize 0 with a
	 * 32-byte X gets QxSize set to 32 and can retry with a buffer of that size.
	 */
	public final void exportPublicKey(byte [][] Qx,int QxOffset, int [] QxSize, byte [][] Qy,int QyOffset, int [] QySize)
	{
		byte[] LQx,LQy;

		LQx = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX), null);
		LQy = FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY), null);
		// A missing coordinate counts as length 0, so it always fits and ends with a size of 0.
		if (((LQx != null ? LQx.length : 0) <= QxSize[0]) && ((LQy != null ? LQy.length : 0) <= QySize[0]))
		{
			QxSize[0] = LQx != null ? LQx.length : 0;
			QySize[0] = LQy != null ? LQy.length : 0;
			SBBufferUtils.sbMove(LQx,0,Qx[0],QxOffset,QxSize[0]);
			SBBufferUtils.sbMove(LQy,0,Qy[0],QyOffset,QySize[0]);

			byte[][] LQx_=new byte[1][];
			ArrayHelper.initArrayElement(LQx_, 0);
			LQx_[0]=LQx;
			byte[][] LQy_=new byte[1][];
			ArrayHelper.initArrayElement(LQy_, 0);
			LQy_[0]=LQy;
			SBUtils.releaseArrays(LQx_, LQy_);
		}
		else
		{
			// This is the size-query outcome: both sizes are overwritten with the needed lengths,
			// even for a coordinate that would have fit.
			QxSize[0] = LQx != null ? LQx.length : 0;
			QySize[0] = LQy != null ? LQy.length : 0;
		}
	}
	
	/**
	 * Does nothing while FBusy is set. Otherwise internalGenerate runs with length 0, and the
	 * key's current curve properties drive generation.
	 */
	public  void generate() 
	{
		if (!FBusy) 
			internalGenerate(0);
	}
	
	/** Curve parameter A.*/
	public final byte[] getA()
	{
		// Returns whatever the key stores for this property. Byte-array getters like this one hand
		// back the provider's result directly, which can be null when the property is unset.
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A),null);
		
	}


	public  boolean getASNEncode() 
	{
		return FASNEncode;
	}

	/** Curve parameter B.*/
	public final byte[]  getB()
	{
		
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B),null);
	}

		/** Curve base point.*/
	public final byte [] getBase()
	{
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_BP), null);
		
	}

	  
	public  int getBits() 
	{
		return FCryptoKey.getBits();
	}

		/** indicates whether public component should be compressed.*/
	public final boolean getCompressPoints()
	{
		
		return SBCryptoProvUtils.getBoolFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS),null),false);
		
	}

	/** Predefined curve identifier.*/
	public final int getCurve()
	{
		
			// Integer properties are stored in the key as buffers and decoded here, with 0 passed
			// as the fallback argument.
			return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT),null),0);
		
	}

	/** Curve OID.*/
	public final byte[] getCurveOID()
	{
		
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE),null);
	}

	/** Private component of the key.*/
	public final byte[] getD()
	{
		
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D),null);
	}

    /** ECC field.*/
	public final int getField()
	{
		return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
	}

	/** Size of the EC field, in bits.*/
	public final int getFieldBits()
	{
		
		return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS), null),0);
		
	}

	/** Field type.*/
	public final int getFieldType()
	{
		
		return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), null), 0);
		
	}
	
	/** Curve parameter H.*/
	public final int getH()
	{
		
		return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_H), null),0);
		
	}

	/** Hash algorithm stored in the key.*/
	public final int getHashAlgorithm()
	{
		
		// The key stores the hash as an OID buffer, which SBConstants maps back to an algorithm
		// constant. setHashAlgorithm does the reverse mapping.
		return SBConstants.getAlgorithmByOID(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), null), false);
		
	}

	/**
	 * Boolean properties are stored as buffers, and false is passed as the fallback when decoding.
	 */
	public final boolean getHybridPoints()
	{
		
		return SBCryptoProvUtils.getBoolFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS), null),false);
		
	}

	/** Indicates whether the curve is implicitly defined.*/
	public  boolean getImplicitCurve() 
	{
		return FImplicitCurve;
	}

	/** Curve parameter K1.*/
	public final int getK1()
	{
		
		return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K1), null),0);
		
	}

	/** Curve parameter K2.*/
	public final int getK2()
	{
		
		return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K2), null),0);
		
	}

	/** Curve parameter K3.*/
	public final int getK3()
	{
		
		return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K3), null), 0);
		
	}

		/** Curve parameter K4.*/
	public final int getK4()
	{
		
		return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K4), null), 0);
		
	}

	/** Curve parameter M.*/
	public final int getM()
	{
		
		return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_M), null), 0);
		
	}

	/** Curve parameter N.*/
	public final byte[] getN()
	{
		
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N), null);
	}

	/** Field prime modulus.*/
	public final byte[] getP()
	{
		
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P), null);
	}

	/** indicates that key should be encoded in PEM block.*/
	public  boolean getPEMEncode()
	{
		return FPEMEncode;
	}

	/** Passphrase used for PEM-encoded keys.*/
	public  String getPassphrase()
	{
		return FPassphrase;
	}

	/** Public component of the key.*/
	public final byte[] getQ()
	{
		
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
	}

	/** X component of the public key.*/
	public final byte[] getQX()
	{
		
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX), null);
	}

	/** Y component of the public key.*/
	public final byte[]  getQY()
	{
		
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY), null);
	}

	/** Indicates whether points use the raw format.*/
	public final boolean getRawPoints()
	{
		
		return SBCryptoProvUtils.getBoolFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_RAW_POINT_FORMAT), null), false);
		
	}

		/** Returns the recommended hash algorithm for the bit size of the curve order.*/
	public final int getRecommendedHashAlgorithm()
	{
	
		// Picks a hash constant from the bit length of the curve order N.
		final byte [] order;
		int bitCnt;
		int Result = 0;
		order = getN();
		if ((order != null) && order.length > 0)
		{
			bitCnt = SBBufferUtils.bufferBitCount(order,0,order.length);
			// Ranges: below 224 bits gives 28929; 224 to 255 gives 28935; 256 to 383 gives 28932;
			// 384 to 511 gives 28933; 512 or more gives 28934. A missing or empty order gives
			// 32767. Example: a 256-bit order fails the 384 test and returns 28932.
			if (bitCnt >= 224)
				if (bitCnt >= 256)
					if (bitCnt >= 384)
						if (bitCnt >= 512)
							Result = 28934;
						else
							Result = 28933;
					else
						Result = 28932;
				else
					Result = 28935;
			else
				Result = 28929;
		}
		else
			Result = 32767;
		return Result;
	}

	/** Seed used for curve parameters generation.*/
	public final byte[] getSeed()
	{
		
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_SEED), null);
	}

	/** Indicates whether the curve parameters are explicitly specified.*/
	public  boolean getSpecifiedCurve() 
	{
		return FSpecifiedCurve;
	}

	/** Checks if the key material is valid.*/
	public  boolean getValid() 
	{
		// Validity is decided by the key itself, with no extra check here.
		return FCryptoKey.getIsValid();
	}

	/** Curve parameter X.*/
	public final byte[] getX()
	{
		
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X), null);
	}

	/** Curve parameter Y.*/
	public final byte[] getY()
	{
		
		return FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y), null);
	}

	/**
	 * Copies the two slices into new arrays sized qxSize and qySize and stores them as the key's
	 * QX and QY. Unlike setQX/setQY, it ignores FBusy. The local copies are released once they are
	 * stored.
	 */
	public final void importPublicKey(byte [] qx,int qxOffset, int qxSize, byte [] qy,int qyOffset, int qySize)
	{
		 byte[] LQx,LQy;
		LQx =new byte[0];LQy =new byte[0];

        LQx = (byte[])ArrayHelper.resizeArray(LQx, new byte[qxSize],false,true);
        LQy = (byte[])ArrayHelper.resizeArray(LQy, new byte[qySize],false,true);
		SBBufferUtils.sbMove(qx, qxOffset, LQx, 0, qxSize);
		SBBufferUtils.sbMove(qy, qyOffset, LQy, 0, qySize);
		// X is stored before Y. Each is a separate property write, and no combined Q value is
		// built here.
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX), LQx);
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY), LQy);

		byte[][]LQx_=new byte[1][];ArrayHelper.initArrayElement(LQx_,0);LQx_[0]=LQx;
		byte[][]LQy_=new byte[1][];ArrayHelper.initArrayElement(LQy_,0);LQy_[0]=LQy;
		SBUtils.releaseArrays(LQx_,LQy_);
	}
	
	/**
	 * The key generates from its stored properties. The Length argument is not forwarded.
	 */
	public void internalGenerate(int Length) 
	{
		FCryptoKey.generate(0, null, new TSBProgressFunc(), null);
	}
	 

	/**
	 * Copies a curve description from an identifier into the key. An ECDSA identifier supplies
	 * only the hash algorithm. A GOST identifier (algorithm 24) supplies its public-key parameter
	 * set as the curve OID. An EC identifier resets the curve flags and then supplies an implicit
	 * curve, a named curve OID, or full explicit parameters. Anything else throws. The property
	 * setters are skipped while FBusy is set, but the two flag setters still run.
	 */
	public  void loadParameters(TElAlgorithmIdentifier Identifier) 
	{
		if (!( Identifier instanceof  TElECDSAAlgorithmIdentifier))
			if (!( Identifier instanceof  TElECAlgorithmIdentifier))
				if ((Identifier.getAlgorithm()) == 24)
					setCurveOID(((TElGOST3410AlgorithmIdentifier)Identifier).getPublicKeyParamSet());
				else
					throw new EElPublicKeyCryptoError("Invalid key parameters");
			else
			{
				// Both flags are cleared first, so a material reused for a second identifier does
				// not keep the previous curve mode.
				setImplicitCurve(false);
				setSpecifiedCurve(false);
				setHashAlgorithm(((TElECAlgorithmIdentifier)(Identifier)).getHashAlgorithm());
				// The order is implicit, then named, then explicit. An implicit curve stores no
				// OID or parameters, and a named curve stores only the OID.
				if (((TElECAlgorithmIdentifier)Identifier).getImplicitCurve())
					setImplicitCurve(true);
				else if (!((TElECAlgorithmIdentifier)(Identifier)).getSpecifiedCurve())
					setCurveOID(((TElECAlgorithmIdentifier)(Identifier)).getCurve());
				else
				{
					setSpecifiedCurve(true);
					setCompressPoints(((TElECAlgorithmIdentifier)Identifier).getCompressPoints());
					setHybridPoints(((TElECAlgorithmIdentifier)(Identifier)).getHybridPoints());
					setFieldType(((TElECAlgorithmIdentifier)(Identifier)).getFieldType());
					// Field type 24577 carries only P, while 24578 carries M and K1..K4. Any other
					// type throws after the point flags and field type have already been written
					// to the key.
					if (((TElECAlgorithmIdentifier)(Identifier)).getFieldType() == 24577)
						setP(((TElECAlgorithmIdentifier)(Identifier)).getP());
					else if (((TElECAlgorithmIdentifier)(Identifier)).getFieldType() == 24578)
					{
						setM(((TElECAlgorithmIdentifier)(Identifier)).getM());
						setK1(((TElECAlgorithmIdentifier)(Identifier)).getK1());
						setK2(((TElECAlgorithmIdentifier)(Identifier)).getK2());
						setK3(((TElECAlgorithmIdentifier)(Identifier)).getK3());
						setK4(((TElECAlgorithmIdentifier)(Identifier)).getK4());
					}
					else 
						throw new EElPublicKeyCryptoError("Invalid key parameters");
        
					setN(((TElECAlgorithmIdentifier)(Identifier)).getN());
					setH(((TElECAlgorithmIdentifier)(Identifier)).getH());
					setA(((TElECAlgorithmIdentifier)(Identifier)).getA());
					setB(((TElECAlgorithmIdentifier)(Identifier)).getB());
					setBase(((TElECAlgorithmIdentifier)(Identifier)).getBase());
					setSeed(((TElECAlgorithmIdentifier)(Identifier)).getSeed());
				}
			}
		else
			setHashAlgorithm(((TElECDSAAlgorithmIdentifier)(Identifier)).getHashAlgorithm());
	}
     
	
	/**
	 * Accepts raw bytes or PEM text and imports them as the public key. Raw input is copied
	 * unchanged. PEM input is decoded with FPassphrase, and FPEMEncode records which form came in.
	 * The import uses BufferSize, which after PEM decoding is the decoded length.
	 */
	public  void loadPublic(byte [] Buffer,int BufferOffset, int BufferSize) 
	{
		byte[] LBuffer = new byte[0];

		// isPEM decides the path, so raw input is never sent through the PEM decoder.
		if (!isPEM(Buffer,BufferOffset,BufferSize))
		{
			LBuffer = (byte[])ArrayHelper.resizeArray(LBuffer, new byte[BufferSize],false,true);
			SBBufferUtils.sbMove(Buffer,BufferOffset,LBuffer,0,BufferSize);
			FPEMEncode = false;
		}
		else
		{
			// The PEM text is copied into a work buffer so the caller's array is only read. The
			// work buffer is released after decoding.
			byte[] wBuffer=new byte[0];
			wBuffer=(byte[])ArrayHelper.resizeArray(wBuffer, new byte[BufferSize],false,true);;
			SBBufferUtils.sbMove(Buffer,BufferOffset,wBuffer,0,BufferSize);
			// the first pass reports the decoded size and the header type
			byte[][] LBuffer_=new byte[1][];
			ArrayHelper.initArrayElement(LBuffer_, 0);
			LBuffer_[0]=LBuffer;
			String Passphrase = FPassphrase;
			int[] BufferSize_ =new int[]{0};
			String[] dType = new String[1];
			ArrayHelper.initStringElement(dType, 0);
			dType[0] = "";
			SBPEM.decode(wBuffer, LBuffer_, Passphrase, BufferSize_, dType);
			LBuffer=LBuffer_[0];
			BufferSize=BufferSize_[0];
			// The output buffer is sized from the length reported by the first pass. The second
			// pass gets that size and the header type found in the first pass.
			LBuffer = (byte[])ArrayHelper.resizeArray(LBuffer, new byte[BufferSize],false,true);
			LBuffer_=new byte[1][];
			ArrayHelper.initArrayElement(LBuffer_, 0);
			LBuffer_[0]=LBuffer;
			Passphrase = FPassphrase;
			BufferSize_ =new int[]{BufferSize};
			String[] dType_ = new String[1];
			ArrayHelper.initStringElement(dType_, 0);
			dType_[0] = dType[0];
    		// Only this second decode's result is checked.
    		int r = SBPEM.decode(wBuffer, LBuffer_, Passphrase, BufferSize_, dType_);
			LBuffer=LBuffer_[0];
			BufferSize=BufferSize_[0];
    		byte[][] wBuffer_=new byte[1][];
			ArrayHelper.initArrayElement(wBuffer_, 0);
			wBuffer_[0]=wBuffer;
			SBUtils.releaseArray(wBuffer_, true);
    		// Result 7426 raises the passphrase error, and any other non-zero result raises the
    		// generic PEM error. No key data is imported in either case.
    		if (r != 0) 
    		{
    			if (r == 7426)
    				throw new EElPublicKeyCryptoError("Invalid passphrase");
    			throw new EElPublicKeyCryptoError("Invalid PEM data");
    		}
			FPEMEncode = true;
		}
		FCryptoKey.importPublic(LBuffer, 0, BufferSize, null);
	}

	 
	/**
	 * Works like loadPublic but imports through importSecret. PEM input goes through the same
	 * two-pass decode with FPassphrase and the same error mapping, and FPEMEncode records the
	 * input form.
	 */
	public  void loadSecret(byte [] Buffer,int  BufferOffset,int BufferSize) 
	{
		
		byte[] LBuffer;
		
		LBuffer=new byte[0];
		if (!isPEM(Buffer,BufferOffset, BufferSize))
		{
			LBuffer = (byte[])ArrayHelper.resizeArray(LBuffer, new byte[BufferSize],false,true);
			SBBufferUtils.sbMove(Buffer,BufferOffset,LBuffer,0,BufferSize);
			FPEMEncode = false;
		}
		else
		{
			byte[] wBuffer=new byte[0];
			wBuffer=(byte[])ArrayHelper.resizeArray(wBuffer, new byte[BufferSize],false,true);;
			SBBufferUtils.sbMove(Buffer, BufferOffset, wBuffer,0, BufferSize);

			// the first pass reports the decoded size and the header type
			byte[][] LBuffer_=new byte[1][];
			ArrayHelper.initArrayElement(LBuffer_, 0);
			LBuffer_[0]=LBuffer;
			String Passphrase = FPassphrase;
			int[] BufferSize_ =new int[]{0};
			String[] dType = new String[1];
			ArrayHelper.initStringElement(dType, 0);
			dType[0] = "";
			SBPEM.decode(wBuffer, LBuffer_, Passphrase, BufferSize_, dType);
			LBuffer=LBuffer_[0];
			BufferSize=BufferSize_[0];
			LBuffer = (byte[])ArrayHelper.resizeArray(LBuffer, new byte[BufferSize],false,true);

			LBuffer_=new byte[1][];
			ArrayHelper.initArrayElement(LBuffer_, 0);
			LBuffer_[0]=LBuffer;
			Passphrase = FPassphrase;
			BufferSize_ =new int[]{BufferSize};
			String[] dType_ = new String[1];
			ArrayHelper.initStringElement(dType_, 0);
			dType_[0] = dType[0];
    		int r = SBPEM.decode(wBuffer, LBuffer_, Passphrase, BufferSize_, dType_);
			LBuffer=LBuffer_[0];
			BufferSize=BufferSize_[0];
    		byte[][] wBuffer_=new byte[1][];
    		ArrayHelper.initArrayElement(wBuffer_, 0);
			wBuffer_[0]=wBuffer;
    		SBUtils.releaseArray(wBuffer_, true);
    		if (r != 0) 
    		{
    			if (r == 7426)
    				throw new EElPublicKeyCryptoError("Invalid passphrase");
    			throw new EElPublicKeyCryptoError("Invalid PEM data");
    		}
			FPEMEncode = true;
		}
		// BufferSize here is either the caller's size for raw input or the decoded length for PEM
		// input.
		FCryptoKey.importSecret(LBuffer, 0, BufferSize, null);
	}

	 
	/**
	 * Non-EC material never matches. Otherwise the two crypto keys decide whether they belong
	 * together.
	 */
	public  boolean matches(TElKeyMaterial otherMaterial) 
	{
		boolean Result;
		Result = false;
			if (!(otherMaterial instanceof TElECKeyMaterial))
				return Result;
			Result = getCryptoKey().matches(otherMaterial.getCryptoKey(), null);
		return Result;
	}

	 
	/**
	 * Writes this key's curve description into an identifier. An EC identifier receives point
	 * flags, field parameters, the curve OID, base point, X, Y, A, B, N, H, seed, the curve-mode
	 * flags and the stored hash. An ECDSA identifier of algorithm 16 receives only the recommended
	 * hash for the order size, and other ECDSA identifiers are left unchanged. Other identifier
	 * kinds throw.
	 */
	public  void saveParameters(TElAlgorithmIdentifier Identifier) 
	{
		if (!( Identifier instanceof  TElECDSAAlgorithmIdentifier))
			if (!( Identifier instanceof  TElECAlgorithmIdentifier))
				 
				throw new EElPublicKeyCryptoError("Invalid key parameters");
			else
			{
				((TElECAlgorithmIdentifier)(Identifier)).setCompressPoints(getCompressPoints());
				((TElECAlgorithmIdentifier)(Identifier)).setHybridPoints(getHybridPoints());
				((TElECAlgorithmIdentifier)(Identifier)).setFieldType(getFieldType());
				// An unknown field type throws after compress, hybrid and field type have already
				// been written to the identifier.
				if (getFieldType() == 24577)
					((TElECAlgorithmIdentifier)(Identifier)).setP(getP());
				else if (getFieldType() == 24578)
				{
					((TElECAlgorithmIdentifier)(Identifier)).setM(getM());
					((TElECAlgorithmIdentifier)(Identifier)).setK1(getK1());
					((TElECAlgorithmIdentifier)(Identifier)).setK2(getK2());
					((TElECAlgorithmIdentifier)(Identifier)).setK3(getK3());
					((TElECAlgorithmIdentifier)(Identifier)).setK4(getK4());
				}
				else 
					throw new EElPublicKeyCryptoError("Invalid key parameters");
				((TElECAlgorithmIdentifier)(Identifier)).setCurve(getCurveOID());
				((TElECAlgorithmIdentifier)(Identifier)).setBase(getBase());
				((TElECAlgorithmIdentifier)(Identifier)).setX(getX());
				((TElECAlgorithmIdentifier)(Identifier)).setY(getY());
				((TElECAlgorithmIdentifier)(Identifier)).setA(getA());
				((TElECAlgorithmIdentifier)(Identifier)).setB(getB());
				((TElECAlgorithmIdentifier)(Identifier)).setN(getN());
				((TElECAlgorithmIdentifier)(Identifier)).setH(getH());
				((TElECAlgorithmIdentifier)(Identifier)).setSeed(getSeed());
				// Implicit takes precedence over specified, and the two output flags are always
				// set as a pair so they never both end true.
				if (getImplicitCurve())
				{
					((TElECAlgorithmIdentifier)(Identifier)).setImplicitCurve(true);
					((TElECAlgorithmIdentifier)(Identifier)).setSpecifiedCurve (false);
				}
				else if (getSpecifiedCurve())
				{
					((TElECAlgorithmIdentifier)(Identifier)).setSpecifiedCurve(true);
					((TElECAlgorithmIdentifier)(Identifier)).setImplicitCurve(false);
        		}
				else
				{
					((TElECAlgorithmIdentifier)(Identifier)).setImplicitCurve(false);
					((TElECAlgorithmIdentifier)(Identifier)).setSpecifiedCurve (false);
				}
				((TElECAlgorithmIdentifier)(Identifier)).setHashAlgorithm(getHashAlgorithm());
			}
		else if (Identifier.getAlgorithm() == 16)
			((TElECDSAAlgorithmIdentifier)Identifier).setHashAlgorithm(getRecommendedHashAlgorithm());
	}

	
	/**
	 * Lets the key export its public part into Buffer at BufferOffset. BufferSize.value goes in as
	 * the available space and comes back as whatever size the key reports.
	 */
	public  void savePublic(byte [] Buffer,int BufferOffset, TSBInteger BufferSize) 
	{
		byte[][] Buffer_=new byte[1][];
		ArrayHelper.initArrayElement(Buffer_, 0);
		Buffer_[0]=Buffer;
		int[] BufferSize_=new int[]{BufferSize.value};
		FCryptoKey.exportPublic(Buffer_, BufferOffset, BufferSize_, null);
		BufferSize.value=BufferSize_[0];
	}

	 
	/**
	 * Same in/out size handling as savePublic, but for the secret part.
	 */
	public  void saveSecret(byte [] Buffer,int BufferOffset, TSBInteger BufferSize) 
	{
		byte[][] Buffer_=new byte[1][];
		ArrayHelper.initArrayElement(Buffer_, 0);
		Buffer_[0]=Buffer;
		int[] BufferSize_=new int[]{BufferSize.value};
		FCryptoKey.exportSecret(Buffer_, BufferOffset, BufferSize_, null);
		BufferSize.value=BufferSize_[0];
	}

	/**
	 * Like every key-property setter here, the write is skipped without an error while FBusy is
	 * set.
	 */
	public final void setA(byte [] value)
	{
		if (!FBusy)
		FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A),value);
		}

	public final void setASNEncode(boolean value)
	{
		if (!FBusy)
		{
			FASNEncode = value;
		}
	}

	public final void setB(byte [] value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B),value);
		}
	}

	public final void setBase(byte [] value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_BP),value);
		}
	}

	public final void setCompressPoints(boolean value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS),SBCryptoProvUtils.getBufferFromBool(value));
		}
	}

	public final void setCurve(int value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT),SBCryptoProvUtils.getBufferFromInteger(value));
		}
	}

	public final void setCurveOID(byte [] value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE),value);
		}
	}

	public final void setD(byte [] value)
	{
		
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D),value);
			
		}
	}

	public final void setFieldType(int value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT),SBCryptoProvUtils.getBufferFromInteger(value));
		}
	}

	public final void setH(int value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_H),SBCryptoProvUtils.getBufferFromInteger(value));
		}
	}

	public final void setHashAlgorithm(int value)
	{
		
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM),SBConstants.getOIDByHashAlgorithm(value));
		}
	}

	public final void setHybridPoints(boolean value)
	{
		
	
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS),SBCryptoProvUtils.getBufferFromBool(value));
		}
	}

	 
	/**
	 * Unlike most setters, this one is not guarded by FBusy, which is how loadParameters can still
	 * change it while the key properties stay untouched.
	 */
	public  void setImplicitCurve(boolean value) 
	{
		FImplicitCurve = value;
	}

	public final void setK1(int value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K1),SBCryptoProvUtils.getBufferFromInteger(value));
		}
	}

	public final void setK2(int value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K2),SBCryptoProvUtils.getBufferFromInteger(value));
		}
	}

	public final void setK3(int value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K3),SBCryptoProvUtils.getBufferFromInteger(value));
		}
	}
	
	public final void setK4(int value)
	{
    
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K4),SBCryptoProvUtils.getBufferFromInteger(value));
		}
	}
	  
    public final void setM(int value)
	{
    
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_M),SBCryptoProvUtils.getBufferFromInteger(value));
		}
	}
  
    public final void setN(byte [] value)
	{
    
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N),value);
		}
	}
    
    public final void setP(byte [] value)
	{
    
		if (!FBusy)
		{
			// Setting P also records field type 24577, the value equals, loadParameters and
			// saveParameters check before they treat P as the field parameter.
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT),SBCryptoProvUtils.getBufferFromInteger(24577));
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P),value);
		}
	}

	public final void setPEMEncode(boolean value)
	{
		if (!FBusy)
		{
			FPEMEncode = value;
		}
	}

	/**
	 * The new passphrase is used by the next PEM load; a value already decoded is unaffected.
	 */
	public final void setPassphrase(String value)
	{
		if (!FBusy)
		{
			FPassphrase = value;
		}
	}

	public final void setQ(byte [] value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q),value);
		}
	}

	public final void setQX(byte [] value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX),value);
		}
	}

	public final void setQY(byte [] value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY),value);
		}
	}

	public final void setRawPoints(boolean value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_RAW_POINT_FORMAT),SBCryptoProvUtils.getBufferFromBool(value));
		}
	}

	public final void setSeed(byte [] value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_SEED),value);
		}
	}

	 
	/**
	 * Not guarded by FBusy, so the flag can change during a busy period.
	 */
	public  void setSpecifiedCurve(boolean value) 
	{
		FSpecifiedCurve = value;
	}

	public final void setX(byte [] value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X),value);
		}
	}

	public final void setY(byte [] value)
	{
		if (!FBusy)
		{
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y),value);
		}
	}

	/**
	 * Runs the empty helper once when the class is initialised.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

}
