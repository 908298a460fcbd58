/*
 * Holds the AEAD settings of a ChaCha20-Poly1305 cipher object built on TElSymmetricCrypto:
 * additional authenticated data (AAD), a 16-byte authentication tag and a Poly1305 mode. Each
 * setter writes the local field and, when FContext is non-null, also the matching context
 * property; each getter reads the local field while FContext is null and the context property
 * otherwise. Each static create overload binds a nested VirtualClassMethodInvoker subclass to the
 * same-signature create__fpcvirtualclassmethod__ on the given class, which calls the matching
 * constructor. The getDefaultKeyAndBlockLengths and isAlgorithmSupported overloads forward
 * unchanged to TElSymmetricCrypto.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElAEADChaCha20Poly1305SymmetricCrypto extends TElSymmetricCrypto{

  /**
   * Local AAD: init sets it to an empty array, setAAD replaces it and Destroy releases it. getAAD
   * returns it only while FContext is null.
   */
  byte[] FAAD ;

  /**
   * Local tag, always 16 bytes: setTag overwrites it in place and getTag copies it into a new
   * array, so callers never hold this array.
   */
  byte[] FTag =  new byte[16] ;

  /**
   * Set to pmDefault by every constructor that takes a mode but no keySize; setPoly1305Mode
   * overwrites it even when a context exists.
   */
  TSBPoly1305Mode FPoly1305Mode ;

static {
  // Runs once when the class loads; the helper it calls has an empty body.
  fpc_init_typed_consts_helper();
}

/**
 * Only the implicit superclass constructor runs, so FAAD and FPoly1305Mode stay null until init or
 * a setter assigns them.
 */
public TElAEADChaCha20Poly1305SymmetricCrypto (){
}

/**
 * An empty invoker is created, a second one is bound to virtualClass and the named method, and
 * fpcDeepCopy copies the binding into the first before invoke. The Class[] must list the target
 * overload's parameter types, leading Class included, because that array picks which same-named
 * overload is meant.
 */
public  static  TElAEADChaCha20Poly1305SymmetricCrypto create (Class virtualClass, int keySize, int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
    CreateIntIntProvider method = new CreateIntIntProvider ();
    new CreateIntIntProvider(virtualClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, java.lang.Integer.TYPE, java.lang.Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
    return method.invoke(keySize, AInitVector, AMode, AProvider);
}

/**
 * Builds this exact class through the matching constructor, whatever class was used for the
 * lookup.
 */
public  static  TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (Class __vmt, int keySize, int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
  return new TElAEADChaCha20Poly1305SymmetricCrypto  (keySize, AInitVector, AMode, AProvider);
}

/**
 * Adds nothing of its own: the default lengths come from TElSymmetricCrypto with the same
 * arguments.
 */
public  static  void  getDefaultKeyAndBlockLengths (Class virtualClass, int prosessorCount, TElSymmetricKeyAndBlockLengths keyBlockLengths, TElCustomCryptoProvider AProvider){
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(virtualClass,prosessorCount, keyBlockLengths,AProvider);
}
/**
 * Same forwarding for the __fpcvirtualclassmethod__ form, passing __vmt along.
 */
public  static  void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__ (Class __vmt, int prosessorCount, TElSymmetricKeyAndBlockLengths keyBlockLengths, TElCustomCryptoProvider AProvider){
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__vmt,prosessorCount, keyBlockLengths,AProvider);
}

/**
 * The support check is the superclass's, unchanged.
 */
public  static  boolean  isAlgorithmSupported (Class virtualClass, int prosessorCount, TElCustomCryptoProvider AProvider){
    return TElSymmetricCrypto.isAlgorithmSupported(virtualClass,prosessorCount, AProvider);
}
public  static  boolean isAlgorithmSupported__fpcvirtualclassmethod__ (Class __vmt, int prosessorCount, TElCustomCryptoProvider AProvider){
  return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(__vmt,prosessorCount, AProvider);
}



/**
 * keySize and AInitVector reach the superclass as given.
 */
public TElAEADChaCha20Poly1305SymmetricCrypto (int keySize, int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
	super(keySize,AInitVector,AMode,AProvider);
}

/**
 * Same lookup as the provider-only overload, but the Class[] adds TElCustomCryptoProviderManager
 * so the manager overload of the target is chosen.
 */
public  static  TElAEADChaCha20Poly1305SymmetricCrypto create (Class virtualClass, int keySize, int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
    CreateIntIntManager method = new CreateIntIntManager ();
    new CreateIntIntManager(virtualClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, java.lang.Integer.TYPE, java.lang.Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
    return method.invoke(keySize, AInitVector, AMode, AManager, AProvider);
}

public  static  TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (Class __vmt, int keySize, int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
  return new TElAEADChaCha20Poly1305SymmetricCrypto  (keySize, AInitVector, AMode, AManager, AProvider);
}

/**
 * Manager form of the default-length lookup, forwarded unchanged.
 */
public  static  void  getDefaultKeyAndBlockLengths (Class virtualClass, int prosessorCount, TElSymmetricKeyAndBlockLengths keyBlockLengths, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(virtualClass,prosessorCount, keyBlockLengths,AManager,AProvider);
}
public  static  void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__ (Class __vmt, int prosessorCount, TElSymmetricKeyAndBlockLengths keyBlockLengths, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__vmt,prosessorCount, keyBlockLengths,AManager,AProvider);
}

/**
 * Manager form of the support check, forwarded unchanged.
 */
public  static  boolean  isAlgorithmSupported (Class virtualClass, int prosessorCount, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
    return TElSymmetricCrypto.isAlgorithmSupported(virtualClass,prosessorCount, AManager,AProvider);
}
public  static  boolean isAlgorithmSupported__fpcvirtualclassmethod__ (Class __vmt, int prosessorCount, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
  return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(__vmt,prosessorCount, AManager,AProvider);
}



public TElAEADChaCha20Poly1305SymmetricCrypto (int keySize, int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
	super(keySize,AInitVector,AMode,AManager,AProvider);
}

public  static  TElAEADChaCha20Poly1305SymmetricCrypto create (Class virtualClass, int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
    CreateIntProvider method = new CreateIntProvider ();
    new CreateIntProvider(virtualClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, java.lang.Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
    return method.invoke(AInitVector, AMode, AProvider);
}

public  static  TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (Class __vmt, int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
  return new TElAEADChaCha20Poly1305SymmetricCrypto  (AInitVector, AMode, AProvider);
}

/**
 * Variant taking a byte[] as prosessorCount, forwarded unchanged to the superclass overload of the
 * same shape.
 */
public  static  void  getDefaultKeyAndBlockLengths (Class virtualClass, byte[] prosessorCount, TElSymmetricKeyAndBlockLengths keyBlockLengths, TElCustomCryptoProvider AProvider)
 throws ClassNotFoundException 
{
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(virtualClass,prosessorCount, keyBlockLengths,AProvider);
}
/**
 * Unlike its non-virtual counterpart, this form declares no checked exception.
 */
public  static  void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__ (Class __vmt, byte[] prosessorCount, TElSymmetricKeyAndBlockLengths keyBlockLengths, TElCustomCryptoProvider AProvider){
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__vmt,prosessorCount, keyBlockLengths,AProvider);
}

public  static  boolean  isAlgorithmSupported (Class virtualClass, byte[] prosessorCount, TElCustomCryptoProvider AProvider)
 throws ClassNotFoundException 
{
    return TElSymmetricCrypto.isAlgorithmSupported(virtualClass,prosessorCount, AProvider);
}
public  static  boolean isAlgorithmSupported__fpcvirtualclassmethod__ (Class __vmt, byte[] prosessorCount, TElCustomCryptoProvider AProvider){
  return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(__vmt,prosessorCount, AProvider);
}



/**
 * The superclass receives two fixed integers in place of a key size and AInitVector; AMode is then
 * recorded in FMode and the Poly1305 mode starts at pmDefault.
 */
public TElAEADChaCha20Poly1305SymmetricCrypto (int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
	super(28708,29462,AMode,AProvider);
  FMode = AMode;
  FPoly1305Mode = TSBPoly1305Mode.pmDefault;
}

/**
 * Bound via CreateIntManager; its invoke passes AInitVector, AMode, AManager and AProvider in the
 * order the target expects after its Class parameter.
 */
public  static  TElAEADChaCha20Poly1305SymmetricCrypto create (Class virtualClass, int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
    CreateIntManager method = new CreateIntManager ();
    new CreateIntManager(virtualClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, java.lang.Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
    return method.invoke(AInitVector, AMode, AManager, AProvider);
}

public  static  TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (Class __vmt, int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
  return new TElAEADChaCha20Poly1305SymmetricCrypto  (AInitVector, AMode, AManager, AProvider);
}

public  static  void  getDefaultKeyAndBlockLengths (Class virtualClass, byte[] prosessorCount, TElSymmetricKeyAndBlockLengths keyBlockLengths, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
 throws ClassNotFoundException 
{
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(virtualClass,prosessorCount, keyBlockLengths,AManager,AProvider);
}
public  static  void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__ (Class __vmt, byte[] prosessorCount, TElSymmetricKeyAndBlockLengths keyBlockLengths, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(__vmt,prosessorCount, keyBlockLengths,AManager,AProvider);
}

public  static  boolean  isAlgorithmSupported (Class virtualClass, byte[] prosessorCount, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
 throws ClassNotFoundException 
{
    return TElSymmetricCrypto.isAlgorithmSupported(virtualClass,prosessorCount, AManager,AProvider);
}
public  static  boolean isAlgorithmSupported__fpcvirtualclassmethod__ (Class __vmt, byte[] prosessorCount, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
  return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(__vmt,prosessorCount, AManager,AProvider);
}



/**
 * Same fixed superclass arguments and defaults as the provider-only form, plus the manager.
 */
public TElAEADChaCha20Poly1305SymmetricCrypto (int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
	super(28708,29462,AMode,AManager,AProvider);
  FMode = AMode;
  FPoly1305Mode = TSBPoly1305Mode.pmDefault;
}

/**
 * Mode-and-provider create, bound through CreateModeProvider.
 */
public  static  TElAEADChaCha20Poly1305SymmetricCrypto create (Class virtualClass, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
    CreateModeProvider method = new CreateModeProvider ();
    new CreateModeProvider(virtualClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
    return method.invoke(AMode, AProvider);
}

public  static  TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (Class __vmt, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
  return new TElAEADChaCha20Poly1305SymmetricCrypto  (AMode, AProvider);
}



/**
 * Same fixed superclass arguments as the other mode constructors, then FMode and a pmDefault
 * Poly1305 mode.
 */
public TElAEADChaCha20Poly1305SymmetricCrypto (TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
	super(28708,29462,AMode,AProvider);
  FMode = AMode;
  FPoly1305Mode = TSBPoly1305Mode.pmDefault;
}

/**
 * Mode, manager and provider create, bound through CreateModeManager.
 */
public  static  TElAEADChaCha20Poly1305SymmetricCrypto create (Class virtualClass, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
    CreateModeManager method = new CreateModeManager ();
    new CreateModeManager(virtualClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
    return method.invoke(AMode, AManager, AProvider);
}

public  static  TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (Class __vmt, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
  return new TElAEADChaCha20Poly1305SymmetricCrypto  (AMode, AManager, AProvider);
}



/**
 * Manager counterpart of the mode-only constructor, with the same fixed superclass arguments.
 */
public TElAEADChaCha20Poly1305SymmetricCrypto (TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
	super(28708,29462,AMode,AManager,AProvider);
  FMode = AMode;
  FPoly1305Mode = TSBPoly1305Mode.pmDefault;
}

/**
 * Class.forName("[B") resolves byte[].class by its JVM name; that call is why this overload
 * declares ClassNotFoundException.
 */
public  static  TElAEADChaCha20Poly1305SymmetricCrypto create (Class virtualClass, byte[] key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
 throws ClassNotFoundException 
{
    CreateBytesProvider method = new CreateBytesProvider ();
    new CreateBytesProvider(virtualClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
    return method.invoke(key, AMode, AProvider);
}

public  static  TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (Class __vmt, byte[] key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
  return new TElAEADChaCha20Poly1305SymmetricCrypto  (key, AMode, AProvider);
}



/**
 * Same fixed superclass arguments and defaults as the other mode constructors.
 */
public TElAEADChaCha20Poly1305SymmetricCrypto (byte[] key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
	super(28708,29462,AMode,AProvider);
  FMode = AMode;
  FPoly1305Mode = TSBPoly1305Mode.pmDefault;
}

/**
 * Manager form of the key-based create; it resolves the byte[] type the same way.
 */
public  static  TElAEADChaCha20Poly1305SymmetricCrypto create (Class virtualClass, byte[] key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
 throws ClassNotFoundException 
{
    CreateBytesManager method = new CreateBytesManager ();
    new CreateBytesManager(virtualClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
    return method.invoke(key, AMode, AManager, AProvider);
}

public  static  TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (Class __vmt, byte[] key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
  return new TElAEADChaCha20Poly1305SymmetricCrypto  (key, AMode, AManager, AProvider);
}



public TElAEADChaCha20Poly1305SymmetricCrypto (byte[] key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
	super(28708,29462,AMode,AManager,AProvider);
  FMode = AMode;
  FPoly1305Mode = TSBPoly1305Mode.pmDefault;
}

/**
 * Called from the static initializer; its body is empty.
 */
public static  void fpc_init_typed_consts_helper() {
}

@Override
public void Destroy()
{
// FAAD is released before super.Destroy tears down the superclass, and it is then reassigned from
// the holder so it reflects what releaseArray left there.
byte[][] holder = new byte[1][];
// releaseArray works on a one-element holder and writes the released reference back
ArrayHelper.initElement(holder, 0);
holder[0] = FAAD;
SBUtils.releaseArray(holder);
FAAD = holder[0];
super.Destroy();
}

/**
 * Without a context this returns the FAAD array itself, not a copy; with a context the value comes
 * from the AAD property, with null as the second argument.
 */
public final  byte[]  getAAD (){
byte[]  result;
  if (FContext == null)
    result = FAAD;
  else
    result = FContext.getContextProp(TByteArrayConst.toByteArray(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD), null);
  return result;
}

public final  TSBPoly1305Mode  getPoly1305Mode (){
TSBPoly1305Mode  result;
int  i2  = 0;
  if (FContext == null) {
    result = FPoly1305Mode;
    return result;
  }

  // The stored property buffer is decoded to an integer, the inverse of the encoding used in
  // setPoly1305Mode.
  i2 = SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.toByteArray(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE), null), 0);
  // Codes below 1 skip straight to pmDefault. For example, a stored 2 gives pmSSL, while a stored
  // 5 passes this test, matches neither branch and also falls through to pmDefault.
  if (i2 >= 1)
  {
    if (i2 == 1)
    {
      result = TSBPoly1305Mode.pmOpenSSH;
      return result;
    }

    if (i2 == 2)
    {
      result = TSBPoly1305Mode.pmSSL;
      return result;
    }

  }

  result = TSBPoly1305Mode.pmDefault;
  return result;
}

/**
 * Always returns a new 16-byte array, so changing it affects neither FTag nor the context.
 */
public final  byte[]  getTag (){
byte[]  result;
int  i = 0;
  byte[]  gtv = null;

  result = new byte[16] ;


  // No context: the local tag is copied byte by byte.
  if (FContext == null)
  {
    for (i= 0; i<= (int) 15; i++)
      result[i] = (byte) FTag[i];

  }
  else
  {
    // The context's tag buffer must hold at least 16 bytes, or the copy loop throws
    // ArrayIndexOutOfBoundsException.
    gtv = FContext.getContextProp(TByteArrayConst.toByteArray(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG), null);
    for (i= 0; i<= (int) 15; i++)
      result[i] = (byte) gtv[i];

    // The fetched buffer is released only after its bytes are copied into result, so the returned
    // array stays valid.
    byte[][] holder = new byte[1][];
    ArrayHelper.initElement(holder, 0);
    holder[0] = gtv;
    SBUtils.releaseArray(holder);
  }


  return result;
}

/**
 * super.init runs first; FAAD is then set to an empty array, so after init getAAD without a
 * context yields an empty array rather than null.
 */
@Override
public void  init (){
	super.init();


  FAAD = SBUtils.emptyArray();
}

/**
 * The local field takes the result of SBBufferUtils.cloneArray, while the context receives value
 * exactly as passed; the local field is updated whether or not a context exists.
 */
public final void setAAD (byte[] value){
  FAAD = SBBufferUtils.cloneArray(value);
  if (FContext != null)
    {
    FContext.setContextProp(TByteArrayConst.toByteArray(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD), value);
    }
}

/**
 * The local field is set first. With a context, a null value throws NullPointerException at
 * fpcOrdinal after FPoly1305Mode has already changed.
 */
public final void setPoly1305Mode (TSBPoly1305Mode value){
int  i2  = 0;
	FPoly1305Mode = value;
  if (FContext != null)
  {
    
    	// Writes the ordinal when it is 1 or 2 and 0 otherwise, the codes getPoly1305Mode turns
    	// back into pmOpenSSH, pmSSL and pmDefault.
    	switch (value.fpcOrdinal()) {
          case 1: 
          i2 = 1;
          break;

          case 2: 
          i2 = 2;
          break;

          default:
          i2 = 0;
          break;
        }
    
    FContext.setContextProp(TByteArrayConst.toByteArray(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE), SBCryptoProvUtils.getBufferFromInteger( i2 ));
  }
}

/**
 * value must hold at least 16 bytes, or ArrayIndexOutOfBoundsException is thrown partway through
 * the copy; bytes past index 15 are ignored. The & 0xff followed by the byte cast leaves each byte
 * unchanged.
 */
public final void setTag (byte[] value){
int  i = 0;
  byte[] exp= new byte[0];

  for (i = 0; i <= (int) 15; i++)
    FTag[i] = (byte)(value[i] & 0xff);
  // exp is sized to 16 bytes with ArrayHelper.resize, so the loop below can fill indices 0 to 15
  // from value.
  if (FContext != null) { exp = (byte[]) ArrayHelper.resize(exp, new byte[16], false, true);
      for (i = 0; i <= (int) 15; i++)
        exp[i] = (byte)(value[i] & 0xff);

    // The context property is set before exp is released through the one-element holder.
    FContext.setContextProp(TByteArrayConst.toByteArray(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG), exp);
    byte[][] holder = new byte[1][];
    ArrayHelper.initElement(holder, 0);
    holder[0] = exp;
    SBUtils.releaseArray(holder);
  }
}

/**
 * Typed wrapper for the int-and-provider create target. The MethodRecord and object/name/types
 * constructors bind it, and the empty constructor gives the fpcDeepCopy target used by create.
 */
public static final class CreateIntProvider extends VirtualClassMethodInvoker{
  
    public CreateIntProvider(MethodRecord record) {
    super(record);
  }

    public CreateIntProvider( Object obj, String methodName, Class[] parameterTypes){
      super(obj, methodName, parameterTypes);
    } 
  
   public CreateIntProvider() {
  }

  
  /**
   * The arguments are packed into an Object[] in the target's order after its Class parameter, the
   * int is autoboxed, and the result is cast back to this class.
   */
  public final TElAEADChaCha20Poly1305SymmetricCrypto invoke (int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
  return (TElAEADChaCha20Poly1305SymmetricCrypto) ( 
  invokeObjectFunc( new Object[]{ 
  AInitVector, AMode, AProvider})
  );
  }
  
}

/**
 * Wrapper for the key-and-provider target, used by the byte[] create overload.
 */
public static final class CreateBytesProvider extends VirtualClassMethodInvoker{
  
    public CreateBytesProvider(MethodRecord record) {
    super(record);
  }

    public CreateBytesProvider( Object obj, String methodName, Class[] parameterTypes){
      super(obj, methodName, parameterTypes);
    } 
  
   public CreateBytesProvider() {
  }

  
  /**
   * key is passed as the array reference; no copy is made here.
   */
  public final TElAEADChaCha20Poly1305SymmetricCrypto invoke (byte[] key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
  return (TElAEADChaCha20Poly1305SymmetricCrypto) ( 
  invokeObjectFunc( new Object[]{ 
  key, AMode, AProvider})
  );
  }
  
}

/**
 * Wrapper for the mode-and-provider target.
 */
public static final class CreateModeProvider extends VirtualClassMethodInvoker{
  
    public CreateModeProvider(MethodRecord record) {
    super(record);
  }

    public CreateModeProvider( Object obj, String methodName, Class[] parameterTypes){
      super(obj, methodName, parameterTypes);
    } 
  
   public CreateModeProvider() {
  }

  
  /**
   * Only the mode and provider go into the argument array.
   */
  public final TElAEADChaCha20Poly1305SymmetricCrypto invoke (TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
  return (TElAEADChaCha20Poly1305SymmetricCrypto) ( 
  invokeObjectFunc( new Object[]{ 
  AMode, AProvider})
  );
  }
  
}

/**
 * Wrapper for the int, mode, manager and provider target.
 */
public static final class CreateIntManager extends VirtualClassMethodInvoker{
  
    public CreateIntManager(MethodRecord record) {
    super(record);
  }

    public CreateIntManager( Object obj, String methodName, Class[] parameterTypes){
      super(obj, methodName, parameterTypes);
    } 
  
   public CreateIntManager() {
  }

  
  /**
   * The argument order must follow the Class[] given in create, with the manager before the
   * provider.
   */
  public final TElAEADChaCha20Poly1305SymmetricCrypto invoke (int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
  return (TElAEADChaCha20Poly1305SymmetricCrypto) ( 
  invokeObjectFunc( new Object[]{ 
  AInitVector, AMode, AManager, AProvider})
  );
  }
  
}

/**
 * Wrapper for the key, mode, manager and provider target.
 */
public static final class CreateBytesManager extends VirtualClassMethodInvoker{
  
    public CreateBytesManager(MethodRecord record) {
    super(record);
  }

    public CreateBytesManager( Object obj, String methodName, Class[] parameterTypes){
      super(obj, methodName, parameterTypes);
    } 
  
   public CreateBytesManager() {
  }

  
  /**
   * Packs the key, mode, manager and provider in that order and casts the result back to this
   * class.
   */
  public final TElAEADChaCha20Poly1305SymmetricCrypto invoke (byte[] key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
  return (TElAEADChaCha20Poly1305SymmetricCrypto) ( 
  invokeObjectFunc( new Object[]{ 
  key, AMode, AManager, AProvider})
  );
  }
  
}

/**
 * Wrapper for the mode, manager and provider target.
 */
public static final class CreateModeManager extends VirtualClassMethodInvoker{
  
    public CreateModeManager(MethodRecord record) {
    super(record);
  }

    public CreateModeManager( Object obj, String methodName, Class[] parameterTypes){
      super(obj, methodName, parameterTypes);
    } 
  
   public CreateModeManager() {
  }

  
  /**
   * Passes mode, manager and provider in the order the target expects after its Class parameter.
   */
  public final TElAEADChaCha20Poly1305SymmetricCrypto invoke (TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
  return (TElAEADChaCha20Poly1305SymmetricCrypto) ( 
  invokeObjectFunc( new Object[]{ 
  AMode, AManager, AProvider})
  );
  }
  
}

/**
 * Wrapper for the keySize, AInitVector, mode and provider target, used by the first create
 * overload.
 */
public static final class CreateIntIntProvider extends VirtualClassMethodInvoker{
  
    public CreateIntIntProvider(MethodRecord record) {
    super(record);
  }

    public CreateIntIntProvider( Object obj, String methodName, Class[] parameterTypes){
      super(obj, methodName, parameterTypes);
    } 
  
   public CreateIntIntProvider() {
  }

  
  /**
   * Both ints are autoboxed in the order keySize then AInitVector, matching the two Integer.TYPE
   * entries in the lookup.
   */
  public final TElAEADChaCha20Poly1305SymmetricCrypto invoke (int keySize, int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider){
  return (TElAEADChaCha20Poly1305SymmetricCrypto) ( 
  invokeObjectFunc( new Object[]{ 
  keySize, AInitVector, AMode, AProvider})
  );
  }
  
}

/**
 * Wrapper for the keySize, AInitVector, mode, manager and provider target.
 */
public static final class CreateIntIntManager extends VirtualClassMethodInvoker{
  
    public CreateIntIntManager(MethodRecord record) {
    super(record);
  }

    public CreateIntIntManager( Object obj, String methodName, Class[] parameterTypes){
      super(obj, methodName, parameterTypes);
    } 
  
   public CreateIntIntManager() {
  }

  
  /**
   * Five arguments, with the manager placed before the provider, as in the lookup's Class[].
   */
  public final TElAEADChaCha20Poly1305SymmetricCrypto invoke (int keySize, int AInitVector, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider){
  return (TElAEADChaCha20Poly1305SymmetricCrypto) ( 
  invokeObjectFunc( new Object[]{ 
  keySize, AInitVector, AMode, AManager, AProvider})
  );
  }
  
}


}
