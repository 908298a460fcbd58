/*
 * Wraps the Twofish block cipher from SBTwofish behind the TElBuiltInSymmetricCrypto interface. It
 * uses a fixed 16-byte block and a 16, 24 or 32-byte key, chosen by a numeric algorithm id or by
 * an OID. The static create overloads look up create__fpcvirtualclassmethod__ on the class passed
 * in, through the nested invoker types, so that class's factory builds the object. Constructors
 * check the id or OID and set FKeySize and FBlockSize. setKeyMaterial checks key and IV lengths
 * before the base stores them, the expandKey methods fill FKey from the key material, and FKey
 * then drives encryptBlock16 and decryptBlock16.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElBuiltInTwofishSymmetricCrypto extends TElBuiltInSymmetricCrypto 
{

    /**
     * Typed wrapper whose invoke passes an OID and a mode to the bound method and casts the
     * returned object; create(Class, byte[], mode) uses it.
     */
    public static final class CreateBytesInvoker extends VirtualClassMethodInvoker
    {
    	/**
    	 * The empty instance is the target that create fills through fpcDeepCopy before calling
    	 * invoke.
    	 */
    	public CreateBytesInvoker()
    	{
    		
    	}
    	
    	
			public CreateBytesInvoker(MethodRecord methodRef ) 
			{
				super(methodRef);
				
			}
		
				
		public CreateBytesInvoker(Object instance, String methodName, Class[] methodSign )
		{
			super(instance,methodName,methodSign);
		}
						
		public final TElBuiltInTwofishSymmetricCrypto invoke(byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
		{
			return (TElBuiltInTwofishSymmetricCrypto)invokeObjectFunc(new Object[]{oid, mode});
					
		}
    }
    
    /**
     * Same pattern as CreateBytesInvoker, for the create overload that takes only a mode.
     */
    public static final class CreateModeInvoker extends VirtualClassMethodInvoker
    {
    	public CreateModeInvoker()
    	{
    		
    	}
    	
    
			public CreateModeInvoker(MethodRecord methodRef ) 
			{
				super(methodRef);
				
			}
		
				
		public CreateModeInvoker(Object instance, String methodName, Class[] methodSign )
		{
			super(instance,methodName,methodSign);
		}
					
		public final TElBuiltInTwofishSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode)
		{
			return (TElBuiltInTwofishSymmetricCrypto)invokeObjectFunc(new Object[]{mode});
					
		}
		
		
    }
    
    /**
     * Same pattern again, for the create overload that takes a numeric algorithm id and a mode.
     */
    public static final class CreateIntInvoker extends VirtualClassMethodInvoker
    {
    	public CreateIntInvoker()
    	{
    		
    	}
    	
    	

			public CreateIntInvoker(MethodRecord methodRef ) 
			{
				super(methodRef);
				
			}
		
				
		public CreateIntInvoker(Object instance, String methodName, Class[] methodSign )
		{
			super(instance,methodName,methodSign);
		}
					
		public final TElBuiltInTwofishSymmetricCrypto invoke(int algorithm,TSBBuiltInSymmetricCryptoMode mode)
		{
			return (TElBuiltInTwofishSymmetricCrypto)invokeObjectFunc(new Object[]{algorithm, mode});
					
		}
		
		
    }
    
  
    /**
     * Expanded key schedule filled by expandKeyForEncryption and expandKeyForDecryption; each
     * constructor shown creates a fresh instance before anything else can use it.
     */
    protected TTwofishExpandedKey FKey;

    public TElBuiltInTwofishSymmetricCrypto()
    {
        FKey = new TTwofishExpandedKey();
    }

    /**
     * Copies the caller's in/out values into fresh one-element arrays, lets the base class method
     * fill them, then writes the results back, so keyLength and blockLength each need at least one
     * element.
     */
    public static void getDefaultKeyAndBlockLengths(
        Class _cls,
        int algorithm,
        final int[] keyLength,
        final int[] blockLength)
    {
    {
        final int[] intVar1Argument1 = new int[] { keyLength[0] };
        final int[] intVar1Argument2 = new int[] { blockLength[0] };
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(_cls, algorithm, intVar1Argument1, intVar1Argument2);
        keyLength[0] = intVar1Argument1[0];
        blockLength[0] = intVar1Argument2[0];
    }
    }    
    
    
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
        Class _cls,
        int algorithm,
        final int[] keyLength,
        final int[] blockLength)
    {
        // Maps the id to byte lengths: 28694 gives key 16, 28695 gives 24, 28696 gives 32, each
        // with block 16. 28689 gives key 0 with block 16, and any other id gives 0 for both.
        // Example: 28695 sets keyLength[0]=24 and blockLength[0]=16.
        if (algorithm != 28694)
        {
            if (algorithm != 28695)
            {
                if (algorithm != 28696)
                {
                    keyLength[0] = 0;
                    if (algorithm != 28689)
                        blockLength[0] = 0;
                    else
                        blockLength[0] = 16;
                }
                else
                {
                    keyLength[0] = 32;
                    blockLength[0] = 16;
                }
            }
            else
            {
                keyLength[0] = 24;
                blockLength[0] = 16;
            }
        }
        else
        {
            keyLength[0] = 16;
            blockLength[0] = 16;
        }
    }
    
    
    

    public static boolean isAlgorithmSupported(Class _cls, int algorithm)
    {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(_cls, algorithm);
    }
    

    

    /**
     * Binds an invoker to the create__fpcvirtualclassmethod__(Class, int, mode) method looked up
     * on _cls, copies that binding into fn and calls it, so the class passed as _cls decides which
     * factory runs.
     */
    public static TElBuiltInTwofishSymmetricCrypto create(Class _cls, int algorithm, TSBBuiltInSymmetricCryptoMode mode)
    {
        		CreateIntInvoker fn = new CreateIntInvoker();
        		CreateIntInvoker vm = new CreateIntInvoker(_cls, "create__fpcvirtualclassmethod__",
                                                               new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class});
		 
				vm.fpcDeepCopy(fn);
		 
				return fn.invoke(algorithm, mode);
    }
    
    
    
    public static TElBuiltInTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class _cls, int algorithm, TSBBuiltInSymmetricCryptoMode mode)
    {
        return new TElBuiltInTwofishSymmetricCrypto(algorithm, mode); 
    }
    
    
    

    public TElBuiltInTwofishSymmetricCrypto(int algorithm, TSBBuiltInSymmetricCryptoMode mode)
    {
        // an unsupported algorithm initialises the base with the default mode before failing
        super(isAlgorithmSupported__fpcvirtualclassmethod__(TElBuiltInTwofishSymmetricCrypto.class, algorithm)
                ? mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
        FKey = new TTwofishExpandedKey();
        // Ids 28694, 28695 and 28696 fix FKeySize at 16, 24 and 32 bytes. 28689 is accepted but
        // leaves FKeySize as super(...) left it. Any other id throws error 88081.
        switch (algorithm)
        {
            case 28694:
                FKeySize = 16;
                break;
            case 28695:
                FKeySize = 24;
                break;
            case 28696:
                FKeySize = 32;
                break;
            case 28689:
                break;
            default:
                throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", algorithm);
        }
        // The block size is 16 for every id that gets past the switch.
        FBlockSize = 16;

    }
    
    public static TElBuiltInTwofishSymmetricCrypto create(Class _cls, TSBBuiltInSymmetricCryptoMode mode)
    {
        		CreateModeInvoker fn = new CreateModeInvoker();
        		CreateModeInvoker vm = new CreateModeInvoker(_cls, "create__fpcvirtualclassmethod__",
                                                               new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class});
		 
				vm.fpcDeepCopy(fn);
		 
				return fn.invoke(mode);
    }
    
    public static TElBuiltInTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class _cls, TSBBuiltInSymmetricCryptoMode mode)
    {
        return new TElBuiltInTwofishSymmetricCrypto(mode); 
    }
    
    /**
     * Sets the block size but no key size, so FKeySize keeps whatever super(mode) left.
     */
    public TElBuiltInTwofishSymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode)
    {
        super(mode);
        FKey = new TTwofishExpandedKey();
        FBlockSize = 16;
    }
    



    /**
     * The operation argument is passed through to the base unchanged.
     */
    public static boolean isAlgorithmSupported(Class _cls,int algorithm, int operation)
    
    {
    	return TElBuiltInSymmetricCrypto.isAlgorithmSupported(_cls, algorithm, operation);
    	
    }
    
    /**
     * Accepts exactly the four ids the constructor's switch handles, including 28689, for which
     * the default-length method reports a key length of 0.
     */
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class _cls,int algorithm)
    {
	    return algorithm == 28689 || algorithm == 28694
	            || algorithm == 28695 || algorithm == 28696;
    }
    
    /**
     * The operation argument is ignored, so every operation gets the same answer as the
     * two-argument form.
     */
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class _cls,int algorithm, int operation)
    {
	    return algorithm == 28689 || algorithm == 28694
	            || algorithm == 28695 || algorithm == 28696;
    }
    
  
    
    
    
    /**
     * Same invoker binding as the numeric overload, looking up the (Class, byte[], mode) factory
     * on _cls.
     */
    public static TElBuiltInTwofishSymmetricCrypto create(Class _cls, byte[]oid, TSBBuiltInSymmetricCryptoMode mode)
    {
    	 CreateBytesInvoker fn = new CreateBytesInvoker();
 		 CreateBytesInvoker vm = new CreateBytesInvoker(_cls, "create__fpcvirtualclassmethod__",
                                                        new Class[]{Class.class,byte[].class, TSBBuiltInSymmetricCryptoMode.class});
		 
		vm.fpcDeepCopy(fn);
		 
		return fn.invoke(oid, mode);
    }
        
    
    public static TElBuiltInTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class _cls, byte[]oid,TSBBuiltInSymmetricCryptoMode mode)
    {
        return new TElBuiltInTwofishSymmetricCrypto(oid, mode); 
    }
    
    
    
/**
 * Same copy-in, copy-out wrapping as the numeric overload, here handing the OID to the base class
 * method.
 */
public static void getDefaultKeyAndBlockLengths(Class _cls, byte[] oid,   final int[] keyLength, 
                                                                                   final int[] blockLength) throws ClassNotFoundException
    {
    	
         final int[] intVar1Argument1 = new int[] { keyLength[0] };
        final int[] intVar1Argument2 = new int[] { blockLength[0] };
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(_cls, oid, intVar1Argument1, intVar1Argument2);
        keyLength[0] = intVar1Argument1[0];
        blockLength[0] = intVar1Argument2[0];
    }

    
    /**
     * The three known OIDs give key lengths of 16, 24 and 32. Any other OID falls back to a
     * 16-byte key rather than 0, unlike the numeric overload. The block length is 16 in all cases.
     */
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class _cls, byte[] oid,   final int[] keyLength, 
                                                                                   final int[] blockLength)
    {
        if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH128_ELDOS))
            keyLength[0] = 16;
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH192_ELDOS))
            keyLength[0] = 24;
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH256_ELDOS))
            keyLength[0] = 32;
        else
            keyLength[0] = 16;
        blockLength[0] = 16;
    }
    
    
    
    
    
    

    public static boolean isAlgorithmSupported(Class _cls, byte[] oid) 
    {
       
        
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(_cls, oid);

    }
    
    
    
   
    /**
     * True only for the three known OIDs, which are compared by content rather than by reference.
     */
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class _cls, byte[] oid)
    {
        
        return
         SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH128_ELDOS) ||
         SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH192_ELDOS) ||
         SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH256_ELDOS);
    }

    
    
    
    


   


public TElBuiltInTwofishSymmetricCrypto(final byte[] oid, final TSBBuiltInSymmetricCryptoMode mode) 
    {
        // baseModeFor runs first because the base constructor needs a mode before any check in
        // this body can run.
        super(baseModeFor(oid, mode));

        FKey = new TTwofishExpandedKey();
        boolean result = SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH128_ELDOS) ||
                         SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH192_ELDOS) ||
                         SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH256_ELDOS);

        if (!(result))
        {
            // Reached for any OID outside the three known ones; the message shows the OID
            // converted to its string form.
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
        }


        // The caller's array is stored by reference after validation.
        FOID = oid;
        
        FBlockSize = 16;

        // Validation above leaves only the three known OIDs, so reaching the final else means
        // SB_OID_TWOFISH256_ELDOS and a 32-byte key.
        if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH128_ELDOS))
        {
            FKeySize = 16;
        }
        else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH192_ELDOS))
        {
            FKeySize = 24;
        }
        else
        {
            FKeySize = 32;
        }
    }

    // Validates the mode of operation before the base constructor runs; known OIDs always use CBC,
    // unknown ones get the default mode and are rejected afterwards
    private static TSBBuiltInSymmetricCryptoMode baseModeFor(final byte[] oid, final TSBBuiltInSymmetricCryptoMode mode)
    {
        if (!(SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH128_ELDOS) ||
              SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH192_ELDOS) ||
              SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH256_ELDOS)))
        {
            return TSBBuiltInSymmetricCryptoMode.cmDefault;
        }

        // Only mode ordinals 0 and 2 pass, and any other ordinal throws error 88076. An unknown
        // OID returns early and skips this check, so its failure surfaces as 88081 from the
        // constructor instead.
        int ordinal = mode.fpcOrdinal();
        if (ordinal != 0 && ordinal != 2)
        {
            throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
        }
        return TSBBuiltInSymmetricCryptoMode.cmCBC;
    }
    
   static {
           fpc_init_typed_consts_helper();	  
    	    }
    
    	
	
	    /**
	     * Empty hook run by the static initializer; it sets no constants.
	     */
	    public static void fpc_init_typed_consts_helper()
	    {
    	}
    	
    
	/**
	 * Delegates unchanged to the base class; nothing here marks this cipher as a stream cipher.
	 */
	public static boolean streamCipher__fpcvirtualclassmethod__(Class _cls)
    {
	        return  TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(_cls);
	}
	
	
	

    public static boolean streamCipher(Class _cls)
    {
        return TElBuiltInSymmetricCrypto.streamCipher(_cls);
    }
    
    
   
	
	
	
	
	
	/**
	 * Copies the four 32-bit words of the 16-byte block into fresh one-element arrays, encrypts
	 * them with FKey and writes them back into the caller's arrays. FKey must already hold an
	 * expanded key.
	 */
	@Override
	public void encryptBlock16(final int[] i0,final int[] i1,final int[] i2,final int[] i3)
    {
		TTwofishExpandedKey tempField1 = FKey;
		final int[]i00 = new int[]{i0[0]};
		final int[]i11 = new int[]{i1[0]};
		final int[]i22 = new int[]{i2[0]};
		final int[]i33 = new int[]{i3[0]};
        SBTwofish.encryptBlock(tempField1,i00, i11, i22, i33);
        i0[0] = i00[0];
        i1[0] = i11[0];
        i2[0] = i22[0];
        i3[0] = i33[0];
        
    }
	
	


    /**
     * Mirror of encryptBlock16, calling SBTwofish.decryptBlock with the same FKey.
     */
    @Override
    public void decryptBlock16(final int[] i0,final int[] i1,final int[] i2,final int[] i3)
    {
    	TTwofishExpandedKey tempField1 = FKey;
		final int[]i00 = new int[]{i0[0]};
		final int[]i11 = new int[]{i1[0]};
		final int[]i22 = new int[]{i2[0]};
		final int[]i33 = new int[]{i3[0]};
		SBTwofish.decryptBlock(tempField1,i00, i11, i22, i33);		
        i0[0] = i00[0];
        i1[0] = i11[0];
        i2[0] = i22[0];
        i3[0] = i33[0];

    }


    /**
     * Expands the current key material into FKey. decryptBlock takes the same expanded key, so
     * expandKeyForDecryption repeats this exact work.
     */
    @Override
    public void expandKeyForEncryption()
    {
    	byte[]mat = FKeyMaterial.getValue();
        SBTwofish.expandKey(mat, FKey);
    }


    @Override
    public void expandKeyForDecryption()
    {
    	byte[]mat = FKeyMaterial.getValue();
        SBTwofish.expandKey(mat, FKey);
    }
    
    
    
    
    
    

    /**
     * Rejects bad lengths before the base stores the key. An IV must be null, empty or 16 bytes,
     * and the key must be 16, 24 or 32 bytes; a null key counts as length 0 and fails. Example: a
     * 20-byte key or an 8-byte IV throws error 88070.
     */
    @Override
    public void setKeyMaterial(final TElCustomCryptoKey value)
    {
    	
        int ivLen;
        byte[] iv = value.getIV();
	    if(iv!=null)
	    	ivLen = iv.length;
	    else
	    	ivLen =0;

        if ((ivLen != 0) && (ivLen != 16))
        {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }

        int keyLen ;
        byte[] key = value.getValue();
	    if(key!=null)
	    	keyLen = key.length;
	    else
	    	keyLen=0;

        if ((keyLen != 16) && (keyLen != 24) && (keyLen != 32))
        {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }

        // Reached only once both length checks pass.
        super.setKeyMaterial(value);
    }


}
