/*
 * Wraps a crypto provider's Diffie-Hellman operation for algorithm code 29703 and gathers the
 * provider's output in a byte spool. Every constructor, whatever its arguments, ends in
 * initialize(provider) or initialize(manager, provider), which run the superclass setup and then
 * set the crypto type to raw; the cpf and oid arguments are dropped. The static create overloads
 * find a create__fpcvirtualclassmethod__ method on the given class by name and parameter types and
 * call it through one of the nested invoker classes. An operation runs as init, then any number of
 * update calls, then final: init checks the key and opens a provider context, each update appends
 * to FSpool, and final appends the last bytes, writes the whole spool out and releases the
 * context. Key material and crypto type can't be changed while FBusy is set.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * The TElDHPublicKeyCrypto class implements a base Diffie-Hellman key exchange
 * algorithm.
 * 
 */
public class TElDHPublicKeyCrypto extends TElPublicKeyCrypto {
  /**
   * The type of DH operation performed; raw by default.
   */
  protected TSBDHPublicKeyCryptoType FCryptoType;
  /**
   * Holds every byte the provider produced since the last encryptInit or decryptInit; init resets
   * it to empty, each update call appends to it, and the final call passes all of it to
   * writeToOutput at once.
   */
  protected byte[] FSpool;

  static {
    // The helper has an empty body, so loading the class adds no further state.
    fpc_init_typed_consts_helper();
  }

  /**
   * Passes a null provider to initialize(provider), so this instance also starts in raw mode.
   */
  public TElDHPublicKeyCrypto() {
    initialize((TElCustomCryptoProvider) null);
  }

  /**
   * Creates a new instance of the TElDHPublicKeyCrypto class.
   */
  public static TElDHPublicKeyCrypto create(Class clazz){
    // A temporary invoker is built for clazz and the create__fpcvirtualclassmethod__ overload that
    // takes a Class, copied into invoker with fpcDeepCopy, and the cast result of invoking it is
    // returned; every other create overload repeats this with its own parameter list.
    CreateInvoker invoker = new CreateInvoker();
    new CreateInvoker(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class})
        .fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  /**
   * Ignores clazz and always builds a plain instance through the no-argument constructor.
   */
  public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class clazz){
    return new TElDHPublicKeyCrypto();
  }

  /**
   * Checks the feasibility of creating an instance of this class.
   * 
   * @param algorithm The code of the algorithm.
   * @return True if an instance of this class can be created to support the
   *         given algorithm, false otherwise.
   */
  public static boolean isAlgorithmSupported(Class clazz, int algorithm){
    // The version defined for this class, isAlgorithmSupported__fpcvirtualclassmethod__, accepts
    // only code 29703, the same code that encryptInit and decryptInit pass to the provider.
    return TElPublicKeyCrypto.isAlgorithmSupported(clazz, algorithm);
  }

  /**
   * Goes through initialize(provider), so the crypto type ends up raw.
   */
  @Override
  public void initialize(int cpf, TElCustomCryptoProvider provider) {
    // the integer argument is not used by this class
    initialize(provider);
  }

  /**
   * Creates a new instance of the TElDHPublicKeyCrypto class.
   */
  public TElDHPublicKeyCrypto(int cpf, TElCustomCryptoProvider provider) {
    // Calls initialize(provider) directly rather than the int overload, so cpf is dropped here
    // too.
    initialize(provider);
  }

  /**
   * Creates a new instance of the TElDHPublicKeyCrypto class.
   */
  public static TElDHPublicKeyCrypto create(Class clazz, int cpf, TElCustomCryptoProvider provider){
    // cpf and provider become the call's arguments; the invoker boxes cpf into an Integer.
    CreateIntProviderInvoker invoker = new CreateIntProviderInvoker();
    new CreateIntProviderInvoker(clazz, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class, int.class, TElCustomCryptoProvider.class})
        .fpcDeepCopy(invoker);
    return invoker.invoke(cpf, provider);
  }

  /**
   * clazz is ignored; the new object gets cpf and provider, and both constructors end in
   * initialize(provider).
   */
  public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class clazz, int cpf, TElCustomCryptoProvider provider){
    return new TElDHPublicKeyCrypto(cpf,provider);
  }

  /**
   * Checks the feasibility of creating an instance of this class.
   * 
   * @param oid The OID of the algorithm.
   * @return True if an instance of this class can be created to support the
   *         given OID, false otherwise.
   */
  public static boolean isAlgorithmSupported(Class clazz, byte[] oid){
    // The version defined for this class returns false for any OID, null included.
    return TElPublicKeyCrypto.isAlgorithmSupported(clazz, oid);
  }

  /**
   * Drops cpf and sends control to initialize(manager, provider).
   */
  @Override
  public void initialize(int cpf, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    initialize(manager, provider);
  }

  /**
   * Creates a new instance of the TElDHPublicKeyCrypto class.
   */
  public TElDHPublicKeyCrypto(int cpf, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    // cpf is dropped; setup runs through initialize(manager, provider).
    initialize(manager, provider);
  }

  /**
   * Creates a new instance of the TElDHPublicKeyCrypto class.
   */
  public static TElDHPublicKeyCrypto create(Class clazz, int cpf, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
    // Same lookup as the other create overloads, with manager and provider passed after cpf.
    CreateIntManagerProviderInvoker invoker = new CreateIntManagerProviderInvoker();
    new CreateIntManagerProviderInvoker(clazz, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})
        .fpcDeepCopy(invoker);
    return invoker.invoke(cpf, manager, provider);
  }

  /**
   * Ignores clazz; the constructor discards cpf.
   */
  public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class clazz, int cpf, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
    return new TElDHPublicKeyCrypto(cpf,manager,provider);
  }

  /**
   * Runs the superclass setup first and then sets raw mode; every provider-only construction path
   * reaches this point.
   */
  @Override
  public void initialize(TElCustomCryptoProvider provider) {
    super.initialize(provider);
    FCryptoType = TSBDHPublicKeyCryptoType.dhpktRaw;
  }

  /**
   * Creates a new instance of the TElDHPublicKeyCrypto class.
   */
  public TElDHPublicKeyCrypto(TElCustomCryptoProvider provider) {
    initialize(provider);
  }

  /**
   * Creates a new instance of the TElDHPublicKeyCrypto class.
   */
  public static TElDHPublicKeyCrypto create(Class clazz, TElCustomCryptoProvider provider){
    CreateProviderInvoker invoker = new CreateProviderInvoker();
    new CreateProviderInvoker(clazz, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
    return invoker.invoke(provider);
  }

  public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class clazz, TElCustomCryptoProvider provider){
    return new TElDHPublicKeyCrypto(provider);
  }

  /**
   * Second base path, used when a provider manager is given; the order matches
   * initialize(provider), with superclass setup first and raw mode second.
   */
  @Override
  public void initialize(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    super.initialize(manager,provider);
    FCryptoType = TSBDHPublicKeyCryptoType.dhpktRaw;
  }

  /**
   * Creates a new instance of the TElDHPublicKeyCrypto class.
   */
  public TElDHPublicKeyCrypto(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    initialize(manager, provider);
  }

  /**
   * Creates a new instance of the TElDHPublicKeyCrypto class.
   */
  public static TElDHPublicKeyCrypto create(Class clazz, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
    CreateManagerProviderInvoker invoker = new CreateManagerProviderInvoker();
    new CreateManagerProviderInvoker(clazz, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})
        .fpcDeepCopy(invoker);
    return invoker.invoke(manager, provider);
  }

  public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class clazz, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
    return new TElDHPublicKeyCrypto(manager,provider);
  }

  /**
   * The OID is ignored, so an object built with an OID behaves the same as one built from the
   * provider alone.
   */
  @Override
  public void initialize(byte[] oid, TElCustomCryptoProvider provider) {
    initialize(provider);
  }

  /**
   * Creates a new instance of the TElDHPublicKeyCrypto class.
   */
  public TElDHPublicKeyCrypto(byte[] oid, TElCustomCryptoProvider provider) {
    // The OID argument is not stored.
    initialize(provider);
  }

  /**
   * Creates a new instance of the TElDHPublicKeyCrypto class.
   */
  public static TElDHPublicKeyCrypto create(Class clazz, byte[] oid, TElCustomCryptoProvider provider){
    CreateBytesProviderInvoker invoker = new CreateBytesProviderInvoker();
    // The parameter types list must name byte[].class so the lookup matches the OID overload of
    // create__fpcvirtualclassmethod__.
    Class<?> bytesClass = byte[].class;
    Class<?>[] types = {Class.class, bytesClass, TElCustomCryptoProvider.class};
    new CreateBytesProviderInvoker(clazz, "create__fpcvirtualclassmethod__", types)
        .fpcDeepCopy(invoker);
    return invoker.invoke(oid, provider);
  }

  public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class clazz, byte[] oid, TElCustomCryptoProvider provider){
    // clazz is ignored; the constructor drops oid.
    return new TElDHPublicKeyCrypto(oid,provider);
  }

  @Override
  public void initialize(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    // Drops the OID and continues through the manager path.
    initialize(manager, provider);
  }

  /**
   * Creates a new instance of the TElDHPublicKeyCrypto class.
   */
  public TElDHPublicKeyCrypto(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    initialize(manager, provider);
  }

  /**
   * Creates a new instance of the TElDHPublicKeyCrypto class.
   */
  public static TElDHPublicKeyCrypto create(Class clazz, byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
    // Same pattern as the other OID create overload, with the manager added to both the type list
    // and the arguments.
    CreateBytesManagerProviderInvoker invoker = new CreateBytesManagerProviderInvoker();
    Class<?> bytesClass = byte[].class;
    Class<?>[] types = {Class.class, bytesClass, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class};
    new CreateBytesManagerProviderInvoker(clazz, "create__fpcvirtualclassmethod__", types)
        .fpcDeepCopy(invoker);
    return invoker.invoke(oid, manager, provider);
  }

  public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class clazz, byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
    return new TElDHPublicKeyCrypto(oid,manager,provider);
  }

  /**
   * Called once from the static block; its body is empty.
   */
  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Returns the description in the natural language.
   */
  public static String getDescription(Class clazz){
    // The text for this class comes from getDescription__fpcvirtualclassmethod__.
    return TElPublicKeyCrypto.getDescription(clazz);
  }

  public static String getDescription__fpcvirtualclassmethod__(Class clazz){
    // Fixed text, the same for every instance.
    return "Implements base DH key exchange functionality";
  }

  /**
   * This method returns the internal name of the algorithm.
   */
  public static String getName(Class clazz){
    // The name for this class comes from getName__fpcvirtualclassmethod__.
    return TElPublicKeyCrypto.getName(clazz);
  }

  public static String getName__fpcvirtualclassmethod__(Class clazz){
    // Fixed short name of the algorithm.
    return "DH";
  }

  /**
   * encryptInit and decryptInit open their provider context with this same code.
   */
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class clazz, int algorithm){
    // the only algorithm code handled by this class
    return algorithm == 29703;
  }

  /**
   * No OID is matched, whatever its length or content, null included.
   */
  public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class clazz, byte[] oid){
    return false;
  }

  /**
   * The destructor.
   */
  @Override
  public void Destroy() {
    // Adds nothing to the superclass teardown.
    super.Destroy();
  }

  @Override
  public void decryptFinal() {
    // The provider is asked twice: first with an empty buffer and a length of 0, so that bufLen[0]
    // returns how many bytes the final step may produce, then with the spool grown by that amount.
    byte[] buf = new byte[]{};
    TElCustomCryptoProvider cProv = FContext.getCryptoProvider();
    // first call only queries the size of the final output
    byte[][] bufRef = new byte[1][];
    // One-element arrays act as by-reference slots, so the provider can replace the buffer and
    // report lengths through them.
    ArrayHelper.initElements(bufRef, 0);
    bufRef[0] = buf;
    int[] bufLen = {0};
    cProv.decryptFinal(FContext, bufRef, 0, bufLen, null, new TSBProgressFunc(), null);
    int outLen = bufLen[0];
    int spoolOffset;
    // A null spool, such as when final is reached without an init, counts as offset 0.
    spoolOffset = FSpool != null? FSpool.length : 0;
    // Grows the spool to its current length plus the reported maximum; for example, 10 spooled
    // bytes and a reported 16 give 26.
    FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolOffset + outLen], false, true);
    byte[][] spoolRef = new byte[1][];
    ArrayHelper.initElements(spoolRef, 0);
    spoolRef[0] = FSpool;
    // written starts at the room available and comes back as the number of bytes the provider
    // actually wrote.
    int[] written = {outLen};
    cProv.decryptFinal(FContext, spoolRef, spoolOffset, written, null, new TSBProgressFunc(), null);
    // The provider may have replaced the array in the slot, so the spool is read back from it
    // before trimming.
    FSpool = spoolRef[0];
    // Trims to what was really written; in the example, writing 12 of 16 bytes leaves 10 + 12 =
    // 22.
    FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolOffset + written[0]], false, true);
    // The whole spool, including bytes gathered by earlier update calls, goes out in this single
    // write.
    writeToOutput(FSpool, 0, FSpool == null? 0 : FSpool.length);
    TElCustomCryptoProvider releaseProv = FContext.getCryptoProvider();
    TElCustomCryptoContext[] contexts = {FContext};
    // The context is released through a one-element array, and FContext then takes whatever the
    // release left in that slot.
    releaseProv.releaseCryptoContext(contexts);
    FContext = contexts[0];
  }

  @Override
  public void decryptInit() {
    // Only checks that key material is present; unlike encryptInit, it doesn't require the public
    // part.
    if (FKeyMaterial == null) {
      throw new EElPublicKeyCryptoError("Bad key material");
    }
    // Clears output left over from any earlier operation, so update appends start at offset 0.
    FSpool = new byte[]{};
    TElCPParameters cpars;
    cpars = new TElCPParameters();
    try {
      adjustContextProps(cpars);
      // The provider is chosen by operation, algorithm code and the parameters adjustContextProps
      // just filled in, and that provider's context becomes FContext for the update and final
      // calls.
      FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt, 29703, cpars).decryptInit(29703, 0, FKeyMaterial.FCryptoKey, cpars, new TSBProgressFunc(), null);
    }
    finally {
      // The finally block frees the parameters even if the provider lookup or init throws;
      // freeAndNil works through a one-element array, and cpars is then read back from the slot.
      Object[] cparsRef = {cpars};
      SBUtils.freeAndNil(cparsRef);
      cpars = (TElCPParameters) cparsRef[0];
    }
  }

  @Override
  public void decryptUpdate(byte[] buf, int offset, int len) {
    // The same two-call sizing as decryptFinal: the first call reports the maximum output for this
    // input, and the second writes into the spool at its current end.
    byte[] tmp = new byte[]{};
    TElCustomCryptoProvider cProv = FContext.getCryptoProvider();
    // first call only queries the size of the output
    byte[][] tmpRef = new byte[1][];
    ArrayHelper.initElements(tmpRef, 0);
    tmpRef[0] = tmp;
    int[] outSize = {0};
    cProv.decryptUpdate(FContext, buf, offset, len, tmpRef, 0, outSize, null, new TSBProgressFunc(), null);
    int outLen = outSize[0];
    int spoolOffset;
    spoolOffset = FSpool != null? FSpool.length : 0;
    // Makes room after the bytes already spooled; nothing is written to the output until
    // decryptFinal.
    FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolOffset + outLen], false, true);
    byte[][] spoolRef = new byte[1][];
    ArrayHelper.initElements(spoolRef, 0);
    spoolRef[0] = FSpool;
    int[] written = {outLen};
    cProv.decryptUpdate(FContext, buf, offset, len, spoolRef, spoolOffset, written, null, new TSBProgressFunc(), null);
    FSpool = spoolRef[0];
    // Trims the spool to the bytes actually produced, so the next call appends right after them.
    FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolOffset + written[0]], false, true);
  }

  @Override
  public void encryptFinal() {
    // Mirrors decryptFinal: size query, grow, write at the spool's end, trim, write out the whole
    // spool, then release the context.
    byte[] buf = new byte[]{};
    TElCustomCryptoProvider cProv = FContext.getCryptoProvider();
    // first call only queries the size of the final output
    byte[][] bufRef = new byte[1][];
    ArrayHelper.initElements(bufRef, 0);
    bufRef[0] = buf;
    int[] bufLen = {0};
    cProv.encryptFinal(FContext, bufRef, 0, bufLen, null, new TSBProgressFunc(), null);
    int outLen = bufLen[0];
    int spoolOffset;
    spoolOffset = FSpool != null? FSpool.length : 0;
    // Grows the spool by the reported maximum; for example, 0 spooled bytes and a report of 256
    // give a 256-byte spool.
    FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[outLen + spoolOffset], false, true);
    byte[][] spoolRef = new byte[1][];
    ArrayHelper.initElements(spoolRef, 0);
    spoolRef[0] = FSpool;
    int[] written = {outLen};
    cProv.encryptFinal(FContext, spoolRef, spoolOffset, written, null, new TSBProgressFunc(), null);
    FSpool = spoolRef[0];
    // Keeps only the spooled bytes plus those actually written, dropping any unused reserve.
    FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[written[0] + spoolOffset], false, true);
    writeToOutput(FSpool, 0, FSpool == null? 0 : FSpool.length);
    TElCustomCryptoProvider releaseProv = FContext.getCryptoProvider();
    TElCustomCryptoContext[] contexts = {FContext};
    // After the release, FContext holds whatever the release put back in the slot.
    releaseProv.releaseCryptoContext(contexts);
    FContext = contexts[0];
  }

  @Override
  public void encryptInit() {
    TElPublicKeyMaterial material = FKeyMaterial;
    // Both a missing key and a key without its public part give the same error.
    if (material == null) {
      throw new EElPublicKeyCryptoError("Bad key material");
    }
    if (!material.getPublicKey()) {
      throw new EElPublicKeyCryptoError("Bad key material");
    }
    // Starts an empty spool for the new operation.
    FSpool = new byte[]{};
    TElCPParameters cpars;
    cpars = new TElCPParameters();
    try {
      adjustContextProps(cpars);
      // Same provider and context setup as decryptInit, but for the encrypt operation.
      FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt, 29703, cpars).encryptInit(29703, 0, FKeyMaterial.FCryptoKey, cpars, new TSBProgressFunc(), null);
    }
    finally {
      // The parameters are freed whether or not the init succeeded.
      Object[] cparsRef = {cpars};
      SBUtils.freeAndNil(cparsRef);
      cpars = (TElCPParameters) cparsRef[0];
    }
  }

  @Override
  public void encryptUpdate(byte[] buf, int offset, int len) {
    // Asks the provider for the output size first, then writes into the spool after its existing
    // bytes.
    byte[] tmp = new byte[]{};
    TElCustomCryptoProvider cProv = FContext.getCryptoProvider();
    // first call only queries the size of the output
    byte[][] tmpRef = new byte[1][];
    ArrayHelper.initElements(tmpRef, 0);
    tmpRef[0] = tmp;
    int[] outSize = {0};
    cProv.encryptUpdate(FContext, buf, offset, len, tmpRef, 0, outSize, null, new TSBProgressFunc(), null);
    int outLen = outSize[0];
    int spoolOffset;
    spoolOffset = FSpool != null? FSpool.length : 0;
    // Makes room at the end of the spool; output is only handed on in encryptFinal.
    FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolOffset + outLen], false, true);
    byte[][] spoolRef = new byte[1][];
    ArrayHelper.initElements(spoolRef, 0);
    spoolRef[0] = FSpool;
    int[] written = {outLen};
    cProv.encryptUpdate(FContext, buf, offset, len, spoolRef, spoolOffset, written, null, new TSBProgressFunc(), null);
    FSpool = spoolRef[0];
    // Trims to the real count so the next update or final call appends at the right offset.
    FSpool = (byte[]) ArrayHelper.resize(FSpool, new byte[spoolOffset + written[0]], false, true);
  }

  @Override
  public int estimateOutputSize(byte[] buf, int offset, int len, TSBPublicKeyOperation op) {
    int result;
    // operation type is inapplicable
    int opOrdinal = op.fpcOrdinal();
    // Ordinals 2 and 4 are the operations rejected with the signing error; every other ordinal
    // continues.
    if (opOrdinal == 2 || opOrdinal == 4) {
      throw new EElPublicKeyCryptoError("Algorithm does not support signing");
    }
    // check key material
    if (!((getKeyMaterial() instanceof TElDHKeyMaterial))) {
      throw new EElPublicKeyCryptoError("Bad key material");
    }
    // check key size against input length, if needed
    if (op.fpcOrdinal() < 2) {
      if ((FKeyMaterial.getBits() >>> 3) < len) {
        throw new EElPublicKeyCryptoError("Input is too long");
      } 
    }
    // The estimate is the key size in bytes whatever the input: 2048 bits give 256, and the
    // unsigned shift drops a partial byte, so 1023 bits give 127.
    result = FKeyMaterial.getBits() >>> 3;
    return result;
  }

  /**
   * Returns the type of DH algorithm being performed.
   */
  public TSBDHPublicKeyCryptoType getCryptoType() {
    // The starting value is replaced at once, so the result is FCryptoType, which is raw after
    // construction until setCryptoType changes it.
    TSBDHPublicKeyCryptoType result = TSBDHPublicKeyCryptoType.dhpktPKCS1;
    result = FCryptoType;
    return result;
  }

  @Override
  public boolean getSupportsEncryption() {
    boolean result = false;
    // Always reports encryption as supported.
    result = true;
    return result;
  }

  @Override
  public boolean getSupportsSigning() {
    boolean result = false;
    // Always reports signing as unsupported, which matches estimateOutputSize rejecting ordinals 2
    // and 4.
    result = false;
    return result;
  }

  @Override
  public void loadParameters(TElAlgorithmIdentifier ai) {
    // Only checks the type; any DH identifier is accepted and nothing is read from it.
    if (!((ai instanceof TElDHAlgorithmIdentifier))) {
      throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
    } 
  }

  @Override
  public void saveParameters(TElAlgorithmIdentifier ai) {
    // Only checks the type; nothing is written into the identifier.
    if (!((ai instanceof TElDHAlgorithmIdentifier))) {
      throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
    } 
  }

  public final void setCryptoType(TSBDHPublicKeyCryptoType value) {
    // While an operation is busy the new value is ignored without an error.
    if (!FBusy) {
      FCryptoType = value;
    } 
  }

  @Override
  public void setKeyMaterial(TElPublicKeyMaterial value) {
    // While busy, the call returns without a type check, so even a wrong value raises no error
    // then.
    if (!FBusy) {
      // A null value also fails this check and throws.
      if (!((value instanceof TElDHKeyMaterial))) {
        throw new EElPublicKeyCryptoError("Bad key material");
      } 
      FKeyMaterial = value;
    } 
  }

  /**
   * Calls a no-argument create__fpcvirtualclassmethod__ target found by the outer create.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord record) {
      super(record);
    }

    public CreateInvoker(Object object, String name, Class<?>[] types) {
      super(object, name, types);
    }

    public CreateInvoker() {
      super();
    }

    public final TElDHPublicKeyCrypto invoke(){
      // Passes an empty argument list and casts the returned object.
      return (TElDHPublicKeyCrypto)invokeObjectFunc(new Object[] { 
        });
    }

  } // CreateInvoker

  /**
   * Carries cpf and a provider to the matching create__fpcvirtualclassmethod__ overload.
   */
  public static final class CreateIntProviderInvoker extends VirtualClassMethodInvoker {
    public CreateIntProviderInvoker(MethodRecord record) {
      super(record);
    }

    public CreateIntProviderInvoker(Object object, String name, Class<?>[] types) {
      super(object, name, types);
    }

    public CreateIntProviderInvoker() {
      super();
    }

    public final TElDHPublicKeyCrypto invoke(int cpf, TElCustomCryptoProvider provider){
      // cpf is boxed so it fits in the Object array.
      return (TElDHPublicKeyCrypto)invokeObjectFunc(new Object[] { 
        Integer.valueOf(cpf), 
        provider });
    }

  } // CreateIntProviderInvoker

  /**
   * Carries cpf, manager and provider, in the order of the looked-up parameter types.
   */
  public static final class CreateIntManagerProviderInvoker extends VirtualClassMethodInvoker {
    public CreateIntManagerProviderInvoker(MethodRecord record) {
      super(record);
    }

    public CreateIntManagerProviderInvoker(Object object, String name, Class<?>[] types) {
      super(object, name, types);
    }

    public CreateIntManagerProviderInvoker() {
      super();
    }

    public final TElDHPublicKeyCrypto invoke(int cpf, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
      // The argument order has to match the types given in create, or the call won't line up with
      // the method.
      return (TElDHPublicKeyCrypto)invokeObjectFunc(new Object[] { 
        Integer.valueOf(cpf), 
        manager, 
        provider });
    }

  } // CreateIntManagerProviderInvoker

  /**
   * Carries only a provider.
   */
  public static final class CreateProviderInvoker extends VirtualClassMethodInvoker {
    public CreateProviderInvoker(MethodRecord record) {
      super(record);
    }

    public CreateProviderInvoker(Object object, String name, Class<?>[] types) {
      super(object, name, types);
    }

    public CreateProviderInvoker() {
      super();
    }

    /**
     * Wraps the provider as the single argument.
     */
    public final TElDHPublicKeyCrypto invoke(TElCustomCryptoProvider provider){
      return (TElDHPublicKeyCrypto)invokeObjectFunc(new Object[] { 
        provider });
    }

  } // CreateProviderInvoker

  /**
   * Carries a manager and a provider, manager first.
   */
  public static final class CreateManagerProviderInvoker extends VirtualClassMethodInvoker {
    public CreateManagerProviderInvoker(MethodRecord record) {
      super(record);
    }

    public CreateManagerProviderInvoker(Object object, String name, Class<?>[] types) {
      super(object, name, types);
    }

    public CreateManagerProviderInvoker() {
      super();
    }

    public final TElDHPublicKeyCrypto invoke(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
      // Argument order follows the types given in create: manager, then provider.
      return (TElDHPublicKeyCrypto)invokeObjectFunc(new Object[] { 
        manager, 
        provider });
    }

  } // CreateManagerProviderInvoker

  /**
   * Carries an OID and a provider for the byte[] overload.
   */
  public static final class CreateBytesProviderInvoker extends VirtualClassMethodInvoker {
    public CreateBytesProviderInvoker(MethodRecord record) {
      super(record);
    }

    public CreateBytesProviderInvoker(Object object, String name, Class<?>[] types) {
      super(object, name, types);
    }

    public CreateBytesProviderInvoker() {
      super();
    }

    public final TElDHPublicKeyCrypto invoke(byte[] oid, TElCustomCryptoProvider provider){
      // The OID array is put in as is.
      return (TElDHPublicKeyCrypto)invokeObjectFunc(new Object[] { 
        oid, 
        provider });
    }

  } // CreateBytesProviderInvoker

  /**
   * Carries an OID, a manager and a provider.
   */
  public static final class CreateBytesManagerProviderInvoker extends VirtualClassMethodInvoker {
    public CreateBytesManagerProviderInvoker(MethodRecord record) {
      super(record);
    }

    public CreateBytesManagerProviderInvoker(Object object, String name, Class<?>[] types) {
      super(object, name, types);
    }

    public CreateBytesManagerProviderInvoker() {
      super();
    }

    public final TElDHPublicKeyCrypto invoke(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
      // Order is OID, manager, provider, matching the type list built in create.
      return (TElDHPublicKeyCrypto)invokeObjectFunc(new Object[] { 
        oid, 
        manager, 
        provider });
    }

  } // CreateBytesManagerProviderInvoker

}
