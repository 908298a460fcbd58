/*
 * Implements the Serpent block cipher as a TElBuiltInSymmetricCrypto with 16-byte blocks and 16-,
 * 24- or 32-byte keys, chosen by a numeric algorithm code or an OID. Each static class-level query
 * (create, getDefaultKeyAndBlockLengths, isAlgorithmSupported, streamCipher) comes in two forms: a
 * plain form that routes through the base class or a typed invoker, and a
 * __fpcvirtualclassmethod__ form that holds the Serpent answer. Constructors allocate the
 * round-key table and fix FKeySize and FBlockSize. setKeyMaterial checks lengths before passing
 * the key to the base class. The expandKey overrides fill FKey from the stored key, and the block
 * methods read FKey, so a key must be expanded before any block is processed.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.lang.reflect.Array;

class TElBuiltInSerpentSymmetricCrypto extends TElBuiltInSymmetricCrypto 
{
  
  /**
   * Serpent key schedule: 33 rows of four 32-bit words, one 128-bit subkey per row, written by
   * SBSerpent.expandKey and read by both block routines.
   */
  protected int[][] FKey;
  /**
   * Only allocates the key table; unlike the other constructors it does not set FKeySize or
   * FBlockSize.
   */
  public TElBuiltInSerpentSymmetricCrypto()
  {
      int[] dimensions = {33,4};
      FKey = (int[][]) Array.newInstance(int.class,dimensions);
  }
  
  /**
   * Builds an invoker from cls, the name create__fpcvirtualclassmethod__ and that method's three
   * parameter types, copies it into a blank invoker with fpcDeepCopy, then calls it with the code
   * and mode and returns the result cast to this class.
   */
  public static TElBuiltInSerpentSymmetricCrypto create(Class cls,
		  int algorithm, TSBBuiltInSymmetricCryptoMode mode) 
  {
	  CreateByKeyCodeInvoker invoker = new CreateByKeyCodeInvoker();
	  new CreateByKeyCodeInvoker(cls,"create__fpcvirtualclassmethod__",
			  new Class<?>[]{Class.class,int.class,TSBBuiltInSymmetricCryptoMode.class}).
	  			fpcDeepCopy(invoker);
	  return invoker.invoke(algorithm, mode);
  }
  
  public static TElBuiltInSerpentSymmetricCrypto create__fpcvirtualclassmethod__(
		  Class cls, int algorithm, 
		  TSBBuiltInSymmetricCryptoMode mode) 
  {
	  return new TElBuiltInSerpentSymmetricCrypto(algorithm, mode);
  }

  /**
   * Copies the caller's values into fresh one-element holders, lets the base class's static method
   * fill them, and writes them back, so the caller's arrays change only after that call returns
   * normally.
   */
  public static void getDefaultKeyAndBlockLengths(Class cls,
		  int algorithm, int[] keySize, int[] blockSize) 
  { 
	  int[] keySizeRef = new int[1];
      keySizeRef[0] = keySize[0];
      int[] blockSizeRef = new int[1];
      blockSizeRef[0] = blockSize[0]; 
	  TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls,algorithm, keySizeRef, blockSizeRef);
      keySize[0] = keySizeRef[0];
      blockSize[0] = blockSizeRef[0];  
  }
  
  /**
   * Maps a code to byte lengths. 28700 gives 16/16. For 28701, i is 1, so the second test gives
   * 24/16. For 28702, j is 1, so the third gives 32/16. Every other code, including any above
   * 28702, falls through to the tail below.
   */
  public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
		  Class cls, int algorithm, 
		  int[] keySize, int[] blockSize) 
  {
	  if (algorithm >= 28700) 
      {
		  int i = algorithm - 28700;
		  if (algorithm == 28700) 
	      {
	          keySize[0] = 16;
	          blockSize[0] = 16;
	          return;
	      }
		
		  int j = algorithm - 28701;
		  if (i == 1) 
	      {
	          keySize[0] = 24;
	          blockSize[0] = 16;
	          return;
	      }
		
		  if (j == 1) 
	      {
	          keySize[0] = 32;
	          blockSize[0] = 16;
	          return;
	      }
	  }
	
      // 28693 reports key size 0 with a 16-byte block, matching the constructor, which sets
      // FKeySize to 0 for that code; any other unmatched code reports 0/0.
      keySize[0] = 0;
      if (algorithm != 28693) 
        blockSize[0] = 0;
      else
        blockSize[0] = 16;
  }

  public static boolean isAlgorithmSupported(Class cls, int algorithm) 
  {
	  return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls,algorithm);
  }

  /**
   * These four codes must stay in step with the constructor's chain and the lengths table above,
   * because the factory picks this class by this test and then constructs it.
   */
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
		  Class cls, int algorithm) 
  {
	  return ((algorithm == 28693) || 
			  (algorithm == 28700) || 
			  (algorithm == 28701) || 
			  (algorithm == 28702));
  }

  /**
   * algorithmVariant is not consulted; the answer is the same as in the two-argument form.
   */
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
		  Class cls, int algorithm, int algorithmVariant) 
  {
	  return ((algorithm == 28693) || 
			  (algorithm == 28700) || 
			  (algorithm == 28701) || 
			  (algorithm == 28702));
  }

  /**
   * Java requires the super call first, so the supported-code test is inlined into its argument.
   */
  public TElBuiltInSerpentSymmetricCrypto(int algorithm, TSBBuiltInSymmetricCryptoMode mode) 
  {
	// an unsupported algorithm is set up with the default mode before the error is raised
	super(((algorithm == 28693) || (algorithm == 28700) || (algorithm == 28701) || (algorithm == 28702))
			? mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
    int[] dimensions = {33,4};
    FKey = (int[][]) Array.newInstance(int.class,dimensions);
 
    int i;
    // Key length in bytes per code: 28693 is 0, 28700 is 16, 28701 is 24 and 28702 is 32. Any
    // other code throws 88081 with the code in the message, after the base class has already been
    // constructed.
    if (algorithm == 28693) 
      i = 0;
    else 
    if (algorithm == 28700) 
      i = 16;
    else 
    if (algorithm == 28701) 
      i = 24;
    else 
    if (algorithm == 28702) 
      i = 32;
    else 
      throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", algorithm);
    FKeySize = i; 
    FBlockSize = 16; 
    return;
 
  }

  /**
   * Same invoker pattern as the code-based create, with the mode as the only argument.
   */
  public static TElBuiltInSerpentSymmetricCrypto create(Class cls,
		  TSBBuiltInSymmetricCryptoMode mode)  
  {
	  CreateByModeInvoker invoker = new CreateByModeInvoker();
	  new CreateByModeInvoker(cls,"create__fpcvirtualclassmethod__",
			  new Class<?>[]{Class.class,TSBBuiltInSymmetricCryptoMode.class}).
	  			fpcDeepCopy(invoker);
	  return invoker.invoke(mode);
  }

  /**
   * With no code or OID, construction yields a 16-byte key and a 16-byte block.
   */
  public static TElBuiltInSerpentSymmetricCrypto create__fpcvirtualclassmethod__(
		  Class cls, TSBBuiltInSymmetricCryptoMode mode) 
  {
	  return new TElBuiltInSerpentSymmetricCrypto(mode);
  }

  /**
   * Same holder copy-in/copy-out as the code-based version; ClassNotFoundException propagates from
   * the base call.
   */
  public static void getDefaultKeyAndBlockLengths(Class cls,
		  byte[] oid, int[] keySize, int[] blockSize) throws ClassNotFoundException
  { 
	  int[] keySizeRef = new int[1];
      keySizeRef[0] = keySize[0];
      int[] blockSizeRef = new int[1];
      blockSizeRef[0] = blockSize[0]; 
      TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls,oid, keySizeRef, blockSizeRef);
      keySize[0] = keySizeRef[0];
      blockSize[0] = blockSizeRef[0]; 
  }

  /**
   * Compares the OID's bytes with each Serpent CBC OID in turn: 128 gives 16 key bytes, 192 gives
   * 24 and 256 gives 32, each with a 16-byte block; no match sets both to 0.
   */
  public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
		  Class cls,byte[] oid, int[] keySize, int[] blockSize) 
  {
	  if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SERPENT128_CBC))
      {
		  keySize[0] = 16;
		  blockSize[0] = 16;
	  }
      else 
      {
    	  if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SERPENT192_CBC)) 
          {
    		  keySize[0] = 24;
    		  blockSize[0] = 16;
    		  return;    
          }
          else 
          {
        	  if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SERPENT256_CBC)) 
              {
            	  keySize[0] = 32;
            	  blockSize[0] = 16;
        		  
              }
              else
              {
            	  keySize[0] = 0;
                  blockSize[0] = 0;
              }
              return;
          }
      }
  }

  public static boolean isAlgorithmSupported(Class cls, int algorithm, int algorithmVariant) 
  {
	  return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls,algorithm, algorithmVariant);
  }
  
  /**
   * OID-based creation through the same invoker pattern, with the OID bytes and mode as arguments.
   */
  public static TElBuiltInSerpentSymmetricCrypto create(Class cls,
		  byte[] oid, TSBBuiltInSymmetricCryptoMode mode)  
  {
	  CreateByOidInvoker invoker = new CreateByOidInvoker();
	  new CreateByOidInvoker(cls,"create__fpcvirtualclassmethod__",
			  new Class<?>[]{Class.class,byte[].class,TSBBuiltInSymmetricCryptoMode.class}).
	  			fpcDeepCopy(invoker);
	  return invoker.invoke(oid,mode);
  }
  
  public static TElBuiltInSerpentSymmetricCrypto create__fpcvirtualclassmethod__(
		  Class cls,
		  byte[] oid, TSBBuiltInSymmetricCryptoMode mode) 
  {
	  return new TElBuiltInSerpentSymmetricCrypto(oid,mode);
  }

  public static boolean isAlgorithmSupported( Class cls, byte[] oid) 
  {
	  return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls,oid);
  }

  /**
   * Only the three Serpent CBC OIDs are recognised, so any other byte content, including a
   * different OID for Serpent, returns false.
   */
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
		  Class cls, byte[] oid) 
  {
	  return ((SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SERPENT128_CBC)) ||
			  (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SERPENT192_CBC)) ||
			  (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SERPENT256_CBC))); 
  }

  public TElBuiltInSerpentSymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode) 
  {
	super(mode);
    int[] dimensions = {33,4};
    FKey = (int[][]) Array.newInstance(int.class,dimensions);
 
    FKeySize = 16; 
    FBlockSize = 16; 
    return;
 
  }

  /**
   * The base class is set up for CBC whatever mode is passed; mode only decides whether
   * construction succeeds. An unknown OID fails first with 88081, its text produced by
   * SBStrUtils.oidToStr, before the mode is looked at.
   */
  public TElBuiltInSerpentSymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) 
  {
	super(TSBBuiltInSymmetricCryptoMode.cmCBC);
    int[] dimensions = {33,4};
    FKey = (int[][]) Array.newInstance(int.class,dimensions);
 
    int i;
    if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SERPENT128_CBC)) 
      i = 16;
    else 
    if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SERPENT192_CBC)) 
      i = 24;
    else 
    if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SERPENT256_CBC)) 
      i = 32;
    else 
      throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid)); 
    // only the modes with ordinals 0 and 2 are accepted for OID-based creation
    switch (mode.fpcOrdinal()) 
    {
      case 0:
      case 2:
    	  break;
  	default:
          throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
    }
    FKeySize = i; 
    FBlockSize = 16; 
    return;
  }
  
  
  public static boolean streamCipher(Class cls) 
  {
	  return TElBuiltInSymmetricCrypto.streamCipher(cls);
  }
  
  /**
   * Returns the base class's answer unchanged, so Serpent reports the same stream-cipher flag as
   * its parent.
   */
  public static boolean streamCipher__fpcvirtualclassmethod__(
		  Class cls) 
  {
	  return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(cls);
  }
  
  
  /**
   * Each of the block's four words is copied into a private holder, transformed by
   * SBSerpent.decryptBlock using FKey, then copied back, so FKey must already hold an expanded
   * key.
   */
  @Override
  public void decryptBlock16(int[] b0, int[] b1, int[] b2, int[] b3) 
  {
	  int[] ref0 = new int[1]; 
	  ref0[0] = b0[0];
	  int[] ref1 = new int[1]; 
	  ref1[0] = b1[0];
	  int[] ref2 = new int[1]; 
	  ref2[0] = b2[0];
	  int[] ref3 = new int[1]; 
	  ref3[0] = b3[0];
	  SBSerpent.decryptBlock(ref0, ref1, ref2, ref3, this.FKey);
	  b0[0] = ref0[0];
	  b1[0] = ref1[0];
	  b2[0] = ref2[0];
	  b3[0] = ref3[0];
  }

  /**
   * Mirror of decryptBlock16, calling SBSerpent.encryptBlock on the same copied words.
   */
  @Override
  public void encryptBlock16(int[] b0, int[] b1, int[] b2, int[] b3) 
  {
	  int[] ref0 = new int[1]; 
	  ref0[0] = b0[0];
	  int[] ref1 = new int[1]; 
	  ref1[0] = b1[0];
	  int[] ref2 = new int[1]; 
	  ref2[0] = b2[0];
	  int[] ref3 = new int[1]; 
	  ref3[0] = b3[0];
	  SBSerpent.encryptBlock(ref0, ref1, ref2, ref3, this.FKey);
	  b0[0] = ref0[0];
	  b1[0] = ref1[0];
	  b2[0] = ref2[0];
	  b3[0] = ref3[0];
  }
  
  /**
   * Decryption expands the key exactly as encryption does; both overwrite FKey from the raw key
   * bytes in FKeyMaterial.
   */
  @Override
  public void expandKeyForDecryption() 
  {
	  SBSerpent.expandKey(FKeyMaterial.getValue(), this.FKey);
  }

  @Override
  public void expandKeyForEncryption() 
  {
	  SBSerpent.expandKey(FKeyMaterial.getValue(), this.FKey);
  }
  
  /**
   * Validation happens before the base class stores anything. The IV may be null or empty, or else
   * exactly 16 bytes (one block), and the key must be 16, 24 or 32 bytes. A 20-byte key or an
   * 8-byte IV raises 88070, and super.setKeyMaterial is never reached.
   */
  @Override
  public void setKeyMaterial(TElCustomCryptoKey  Value) 
  {
	byte[] iv = Value.getIV();
    int i;
    if (iv == null) 
      i = 0;
    else
      i = iv.length; 
    if ((i != 0) && (i != 16)) 
      throw new EElSymmetricCryptoError(88070, "Invalid key material");
    byte[] data = Value.getValue(); 
    if (data == null) 
      i = 0;
    else 
      i = data.length;
    if ( !((i == 16) || (i == 24) || (i == 32))) 
      throw new EElSymmetricCryptoError(88070, "Invalid key material");
    super.setKeyMaterial(Value);
  }

  
  /**
   * Runs the helper when the class loads; the helper body is empty.
   */
  static 
  {
	fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() 
  {
  }
  
  /**
   * Typed wrapper that boxes an int code and a mode into the argument array and casts the returned
   * object; it is used by the code-based create.
   */
  public static final class CreateByKeyCodeInvoker extends VirtualClassMethodInvoker 
  {
	  public CreateByKeyCodeInvoker(MethodRecord methodRecord)
	  {
		  super(methodRecord);
	  }
	
	  public CreateByKeyCodeInvoker(Object object, String methodName,Class[] fpcArgClasses)
	  {
		  super(object,methodName,fpcArgClasses);
	  } 
      public CreateByKeyCodeInvoker() 
	  {
		  super();
	  }
      public final TElBuiltInSerpentSymmetricCrypto invoke(int a0,TSBBuiltInSymmetricCryptoMode a1) 
	  {
		  return (TElBuiltInSerpentSymmetricCrypto)(invokeObjectFunc(new Object[] {a0,a1}));
	  }
  }

  /**
   * Typed wrapper for the mode-only create: boxes one mode argument and casts the result.
   */
  public static final class CreateByModeInvoker extends VirtualClassMethodInvoker 
  {
	  public CreateByModeInvoker(MethodRecord methodRecord)
	  {
		  super(methodRecord);
	  }
	
	  public CreateByModeInvoker(Object object, String methodName,Class[] fpcArgClasses)
	  {
		  super(object,methodName,fpcArgClasses);
	  } 
	  
	  public CreateByModeInvoker() 
	  {
		  super();
	  }
	  
	  public final TElBuiltInSerpentSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode a0) 
	  {
		  return (TElBuiltInSerpentSymmetricCrypto)(invokeObjectFunc(new Object[] {a0}));
	  }
  }

  /**
   * Typed wrapper for the OID create: passes the OID bytes and mode and casts the result.
   */
  public static final class CreateByOidInvoker extends VirtualClassMethodInvoker 
  {
	  public CreateByOidInvoker(MethodRecord methodRecord)
	  {
		  super(methodRecord);
	  }
	
	  public CreateByOidInvoker(Object object, String methodName,Class[] fpcArgClasses)
	  {
		  super(object,methodName,fpcArgClasses);
	  } 
	  
	  public CreateByOidInvoker() 
	  {
		  super();
	  }
	  
	  public final TElBuiltInSerpentSymmetricCrypto invoke(byte[] a0,TSBBuiltInSymmetricCryptoMode a1) 
	  {
		  return (TElBuiltInSerpentSymmetricCrypto)(invokeObjectFunc(new Object[] {a0,a1}));
	  }
  }

}
