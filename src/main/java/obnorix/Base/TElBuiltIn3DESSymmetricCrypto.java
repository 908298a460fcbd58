/*
 * Implements Triple DES in EDE form on top of the built-in symmetric crypto base class, with
 * 24-byte keys and 8-byte blocks. Instances come from the constructors or from the static create
 * overloads, and each overload uses its own invoker class to reach the matching
 * create__fpcvirtualclassmethod__ factory. Each constructor checks the requested algorithm code or
 * OID and fixes the block and key sizes. setKeyMaterial checks the key lengths, the expandKey
 * methods build three DES schedules in FKey1..FKey3 from FKeyMaterial, and the block methods run
 * SBDES.encryptEDE with those schedules, so a key must be expanded before any block is processed.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElBuiltIn3DESSymmetricCrypto extends TElBuiltInSymmetricCrypto 
{
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Expanded DES schedule for the first EDE stage, 32 ints. Every constructor allocates it, and
   * the expandKey methods fill it, as they do FKey2 and FKey3.
   */
  protected int[] FKey1;
  protected int[] FKey2;
  protected int[] FKey3;
  
  public TElBuiltIn3DESSymmetricCrypto()
  {
    FKey1 = new int[32];
    FKey2 = new int[32];
    FKey3 = new int[32];
  }
  
  /**
   * Builds an invoker from jclass, the factory name and its parameter types, copies it into a
   * fresh invoker, and calls it with algorithm and mode.
   */
  public static TElBuiltIn3DESSymmetricCrypto create(Class jclass, final int algorithm, final TSBBuiltInSymmetricCryptoMode mode)
  {
    CreateIntModeInvoker fpcVirtualInvoker = new CreateIntModeInvoker();
    new CreateIntModeInvoker(jclass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(fpcVirtualInvoker);
    return fpcVirtualInvoker.invoke(algorithm, mode);
  }
  
  public static TElBuiltIn3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class jclass, final int algorithm, final TSBBuiltInSymmetricCryptoMode mode)
  {
    return new TElBuiltIn3DESSymmetricCrypto(algorithm, mode);
  }
  
  /**
   * Typed wrapper that passes (algorithm, mode) through invokeObjectFunc and casts the result to
   * this class.
   */
  public static final class CreateIntModeInvoker extends VirtualClassMethodInvoker
  {
    public CreateIntModeInvoker(final MethodRecord proc)
    {
      super(proc);
    }
    
    public CreateIntModeInvoker(final Object owner, final String name, final Class[] named)
    {
      super(owner, name, named);
    }
    
    public CreateIntModeInvoker()
    {
    }
    
    public final TElBuiltIn3DESSymmetricCrypto invoke(final int algorithm, final TSBBuiltInSymmetricCryptoMode mode)
    {
      return ((TElBuiltIn3DESSymmetricCrypto)invokeObjectFunc(new Object[]{algorithm, mode}));
    }
  }
  
  /**
   * Copies the callers' first elements into fresh one-element arrays, lets the base class fill
   * them, then writes both values back into the callers' arrays.
   */
  public static void getDefaultKeyAndBlockLengths(Class jclass, final int algorithm, final int[] keyLength, final int[] blockLength)
  {
    final int[] dummy_keyLength = new int[]{keyLength[0]};
    final int[] dummy_blockLength = new int[]{blockLength[0]};
    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(jclass, algorithm, dummy_keyLength, dummy_blockLength);
    keyLength[0] = dummy_keyLength[0];
    blockLength[0] = dummy_blockLength[0];
  }
  
  /**
   * Fixed answer for this cipher whatever the algorithm: key length 24 bytes and block length 8
   * bytes.
   */
  public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class jclass, final int algorithm, final int[] keyLength, final int[] blockLength)
  {
    keyLength[0] = 24;
    blockLength[0] = 8;
  }
  
  public static boolean isAlgorithmSupported(Class jclass, final int algorithm)
  {
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(jclass, algorithm);
  }
  
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class jclass, final int algorithm)
  {
    // Only algorithm code 28675 is accepted, which matches the check made by the (algorithm, mode)
    // constructor.
    return algorithm == 28675;
  }
  
  public TElBuiltIn3DESSymmetricCrypto(final int algorithm, final TSBBuiltInSymmetricCryptoMode mode)
  {
    // Java requires super to be called first, so the mode is chosen before the check: an
    // unsupported code passes cmDefault and the next line then throws.
    super(algorithm == 28675? mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
    if (algorithm != 28675)
    {
      throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", algorithm);
    }
    FKey1 = new int[32];
    FKey2 = new int[32];
    FKey3 = new int[32];
    FBlockSize = 8;
    FKeySize = 24;
  }
  
  /**
   * Same invoker routing as the (algorithm, mode) overload, here with only a mode.
   */
  public static TElBuiltIn3DESSymmetricCrypto create(Class jclass, final TSBBuiltInSymmetricCryptoMode mode)
  {
    CreateModeInvoker fpcVirtualInvoker = new CreateModeInvoker();
    new CreateModeInvoker(jclass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(fpcVirtualInvoker);
    return fpcVirtualInvoker.invoke(mode);
  }
  
  public static TElBuiltIn3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class jclass, final TSBBuiltInSymmetricCryptoMode mode)
  {
    return new TElBuiltIn3DESSymmetricCrypto(mode);
  }
  
  public static final class CreateModeInvoker extends VirtualClassMethodInvoker
  {
    public CreateModeInvoker(final MethodRecord proc)
    {
      super(proc);
    }
    
    public CreateModeInvoker(final Object owner, final String name, final Class[] named)
    {
      super(owner, name, named);
    }
    
    public CreateModeInvoker()
    {
    }
    
    public final TElBuiltIn3DESSymmetricCrypto invoke(final TSBBuiltInSymmetricCryptoMode mode)
    {
      return ((TElBuiltIn3DESSymmetricCrypto)invokeObjectFunc(new Object[]{mode}));
    }
  }
  
  /**
   * Same copy-in and copy-out pattern as the int overload, but this one declares
   * ClassNotFoundException because the base call it makes declares it.
   */
  public static void getDefaultKeyAndBlockLengths(Class jclass, final byte[] OID, final int[] keyLength, final int[] blockLength) throws ClassNotFoundException
  {
    final int[] dummy_keyLength = new int[]{keyLength[0]};
    final int[] dummy_blockLength = new int[]{blockLength[0]};
    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(jclass, OID, dummy_keyLength, dummy_blockLength);
    keyLength[0] = dummy_keyLength[0];
    blockLength[0] = dummy_blockLength[0];
  }
  
  /**
   * The result does not depend on the OID: it always gives 24 and 8.
   */
  public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class jclass, final byte[] OID, final int[] keyLength, final int[] blockLength)
  {
    keyLength[0] = 24;
    blockLength[0] = 8;
  }
  
  public static boolean isAlgorithmSupported(Class jclass, final int algorithm, final int cipherMode)
  {
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(jclass, algorithm, cipherMode);
  }
  
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class jclass, final int algorithm, final int cipherMode)
  {
    return algorithm == 28675;
  }
  
  /**
   * Does no algorithm check and passes the caller's mode to the base class unchanged.
   */
  public TElBuiltIn3DESSymmetricCrypto(final TSBBuiltInSymmetricCryptoMode mode)
  {
    super(mode);
    FKey1 = new int[32];
    FKey2 = new int[32];
    FKey3 = new int[32];
    FBlockSize = 8;
    FKeySize = 24;
  }
  
  /**
   * Invoker routing for the OID form, which calls the (OID, mode) factory.
   */
  public static TElBuiltIn3DESSymmetricCrypto create(Class jclass, final byte[] OID, final TSBBuiltInSymmetricCryptoMode mode)
  {
    CreateBytesModeInvoker fpcVirtualInvoker = new CreateBytesModeInvoker();
    new CreateBytesModeInvoker(jclass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, byte[].class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(fpcVirtualInvoker);
    return fpcVirtualInvoker.invoke(OID, mode);
  }
  
  public static TElBuiltIn3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class jclass, final byte[] OID, final TSBBuiltInSymmetricCryptoMode mode)
  {
    return new TElBuiltIn3DESSymmetricCrypto(OID, mode);
  }
  
  public static final class CreateBytesModeInvoker extends VirtualClassMethodInvoker
  {
    public CreateBytesModeInvoker(final MethodRecord proc)
    {
      super(proc);
    }
    
    public CreateBytesModeInvoker(final Object owner, final String name, final Class[] named)
    {
      super(owner, name, named);
    }
    
    public CreateBytesModeInvoker()
    {
    }
    
    public final TElBuiltIn3DESSymmetricCrypto invoke(final byte[] OID, final TSBBuiltInSymmetricCryptoMode mode)
    {
      return ((TElBuiltIn3DESSymmetricCrypto)invokeObjectFunc(new Object[]{OID, mode}));
    }
  }
  
  public static boolean isAlgorithmSupported(Class jclass, final byte[] OID)
  {
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(jclass, OID);
  }
  
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class jclass, final byte[] OID)
  {
    // Compares the OID content against the DES-EDE3-CBC OID. Any other OID, including a longer one
    // with the same prefix, gives false.
    return SBBufferUtils.compareContent(OID, SBConstants.SB_OID_DES_EDE3_CBC);
  }
  
  public TElBuiltIn3DESSymmetricCrypto(final byte[] OID, final TSBBuiltInSymmetricCryptoMode mode)
  {
    // If the OID matches, the base class always receives cmCBC, whatever mode the caller passed.
    // The caller's mode is only checked later.
    super(SBBufferUtils.compareContent(OID, SBConstants.SB_OID_DES_EDE3_CBC)? TSBBuiltInSymmetricCryptoMode.cmCBC : TSBBuiltInSymmetricCryptoMode.cmDefault);
    if (!SBBufferUtils.compareContent(OID, SBConstants.SB_OID_DES_EDE3_CBC))
    {
      throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(OID));
    }
    // The mode ordinal must be 0 or 2. Any other value throws, even though the base class has
    // already been given cmCBC.
    if ((mode.fpcOrdinal() != 0) && (mode.fpcOrdinal() != 2))
    {
      throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
    }
    FKey1 = new int[32];
    FKey2 = new int[32];
    FKey3 = new int[32];
    // Keeps the OID array the caller passed in.
    FOID = OID;
    FBlockSize = 8;
    FKeySize = 24;
  }
  
  /**
   * Passes the query to the base class. The virtual variant below also defers to the base class
   * variant.
   */
  public static boolean streamCipher(Class jclass)
  {
    return TElBuiltInSymmetricCrypto.streamCipher(jclass);
  }
  
  public static boolean streamCipher__fpcvirtualclassmethod__(Class jclass)
  {
    return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(jclass);
  }
  
  /**
   * Uses the same EDE routine as encryption. This works because expandKeyForDecryption puts the
   * decryption schedules into FKey1..FKey3 in reverse order.
   */
  @Override
  public void decryptBlock8(final int[] Input, final int[] Output)
  {
    // Only element 0 of each array is copied into one-element arrays, passed to encryptEDE, and
    // then copied back.
    final int[] dummy_Input = new int[]{Input[0]};
    final int[] dummy_Output = new int[]{Output[0]};
    SBDES.encryptEDE(dummy_Input, dummy_Output, FKey1, FKey2, FKey3);
    Input[0] = dummy_Input[0];
    Output[0] = dummy_Output[0];
  }
  
  @Override
  public void encryptBlock8(final int[] Input, final int[] Output)
  {
    final int[] dummy_Input = new int[]{Input[0]};
    final int[] dummy_Output = new int[]{Output[0]};
    SBDES.encryptEDE(dummy_Input, dummy_Output, FKey1, FKey2, FKey3);
    Input[0] = dummy_Input[0];
    Output[0] = dummy_Output[0];
  }
  
  /**
   * Splits the 24-byte key into K1 (bytes 0 to 7), K2 (bytes 8 to 15) and K3 (bytes 16 to 23). The
   * stages become D(K3), E(K2), D(K1), which undoes encryption's E(K1), D(K2), E(K3) run in
   * reverse order.
   */
  @Override
  public void expandKeyForDecryption()
  {
    final byte[] hKey1;
    hKey1 = SBBufferUtils.cloneArray(FKeyMaterial.getValue(), 0, 8);
    final byte[] hKey2;
    hKey2 = SBBufferUtils.cloneArray(FKeyMaterial.getValue(), 8, 8);
    final byte[] hKey3;
    hKey3 = SBBufferUtils.cloneArray(FKeyMaterial.getValue(), 16, 8);
    SBDES.expandKeyForDecryption(hKey3, FKey1);
    SBDES.expandKeyForEncryption(hKey2, FKey2);
    SBDES.expandKeyForDecryption(hKey1, FKey3);
  }
  
  /**
   * Builds the E(K1), D(K2), E(K3) schedules, using the same 8-byte slices as decryption.
   */
  @Override
  public void expandKeyForEncryption()
  {
    final byte[] hKey1;
    hKey1 = SBBufferUtils.cloneArray(FKeyMaterial.getValue(), 0, 8);
    final byte[] hKey2;
    hKey2 = SBBufferUtils.cloneArray(FKeyMaterial.getValue(), 8, 8);
    final byte[] hKey3;
    hKey3 = SBBufferUtils.cloneArray(FKeyMaterial.getValue(), 16, 8);
    SBDES.expandKeyForEncryption(hKey1, FKey1);
    SBDES.expandKeyForDecryption(hKey2, FKey2);
    SBDES.expandKeyForEncryption(hKey3, FKey3);
  }
  
  @Override
  public void setKeyMaterial(final TElCustomCryptoKey Key)
  {
    {
      // A null IV counts as length 0 and is accepted. A non-empty IV must be exactly 8 bytes, so a
      // 16-byte IV throws.
      if (((((Key.getIV()) != null)) ? (Key.getIV().length) : (0)) != 0)
      {
        if (((((Key.getIV()) != null)) ? (Key.getIV().length) : (0)) != 8)
        {
          throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }
      }
      // The key value must be exactly 24 bytes. A 16-byte two-key value is rejected here rather
      // than expanded.
      if (Key.getValue() == null || Key.getValue().length != 24)
      {
        throw new EElSymmetricCryptoError(88070, "Invalid key material");
      }
      // Passes the key on only after both checks succeed, so the base class never stores key
      // material of the wrong length.
      super.setKeyMaterial(Key);
    }
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
}
