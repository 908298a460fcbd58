/*
 * Provides ECDSA signing and signature verification on top of a crypto provider, keeping an
 * identifier (FOID) that selects the hash algorithm and whether the plain signature form is
 * requested. Every constructor and initialize overload ends in initialize(byte[], Manager,
 * Provider), which validates the identifier and derives FHashAlg; the int overloads first map a
 * number to an identifier, and the provider-only overloads fall back to the ECDSA-with-SHA1
 * identifier. Signing runs signInit, any number of signUpdate calls, then signFinal; verification
 * runs verifyInit, verifyUpdate, then verifyFinal. Each Init opens FContext and empties FSpool,
 * each Update appends provider output to FSpool, and each Final writes FSpool out and releases the
 * context. decodeSignature and encodeSignature convert between signature bytes and R/S parts
 * through SBDSA, using caller buffers whose sizes are passed in and out.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Public key crypto class implementing ECDSA signing and signature verification.
 */
public class TElECDSAPublicKeyCrypto extends TElPublicKeyCrypto
{
    /**
     * Identifier accepted by the last successful initialize; adjustContextProps compares it
     * against the recommended and plain identifiers to choose the hash and the plain-signature
     * flag.
     */
    protected byte[] FOID;
    /**
     * Provider output gathered between an Init and its Final: emptied by signInit and verifyInit,
     * grown by every Update and Final, and written through writeToOutput only in signFinal or
     * verifyFinal.
     */
    protected byte[] FSpool;

    static {
        // Runs the static helper once at class load; in this class the helper's body is empty.
        TElECDSAPublicKeyCrypto.fpc_init_typed_consts_helper();
    }

    public TElECDSAPublicKeyCrypto() {
        super();
        // A null provider leads to the provider-only initialize, so a default instance uses the
        // ECDSA-with-SHA1 identifier.
        this.initialize((TElCustomCryptoProvider) null);
    }

    /**
     * Builds an invoker bound to Self, the name create__fpcvirtualclassmethod__ and its exact
     * parameter types, copies it into Invoker with fpcDeepCopy, then calls it; the other create
     * overloads repeat this pattern with their own invoker class.
     */
    public static TElECDSAPublicKeyCrypto create(Class Self)
    {
        TElECDSAPublicKeyCrypto.CreateInvoker Invoker = new TElECDSAPublicKeyCrypto.CreateInvoker();
        new TElECDSAPublicKeyCrypto.CreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(Invoker);
        return Invoker.invoke();
    }

    /**
     * Named target for the matching create invoker; mcls is ignored and a TElECDSAPublicKeyCrypto
     * is always built.
     */
    public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class mcls)
    {
        return new TElECDSAPublicKeyCrypto();
    }

    public static boolean isAlgorithmSupported(Class Self, int Alg)
    {
        boolean Result;
        // Passes Self on to the base class version; the numeric ranges that this class itself
        // accepts are in isAlgorithmSupported__fpcvirtualclassmethod__ further down.
        Result = TElPublicKeyCrypto.isAlgorithmSupported(Self, Alg);
        return Result;
    }

    @Override
    public void initialize(int Alg, TElCustomCryptoProvider Provider)
    {
        // Forwards with a null manager to the int, manager and provider overload, which maps Alg
        // to an identifier.
        this.initialize(Alg, (TElCustomCryptoProviderManager) null, Provider);
    }

    public TElECDSAPublicKeyCrypto(int Alg, TElCustomCryptoProvider Provider)
    {
        super();
        // Same path as initialize(int, Provider), so an unsupported Alg throws from inside the
        // constructor.
        this.initialize(Alg, (TElCustomCryptoProviderManager) null, Provider);
    }

    public static TElECDSAPublicKeyCrypto create(Class Self, int Alg, TElCustomCryptoProvider Provider)
    {
        TElECDSAPublicKeyCrypto.CreateFromIntInvoker Invoker = new TElECDSAPublicKeyCrypto.CreateFromIntInvoker();
        new TElECDSAPublicKeyCrypto.CreateFromIntInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, TElCustomCryptoProvider.class }).fpcDeepCopy(Invoker);
        return Invoker.invoke(Alg, Provider);
    }

    public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class mcls, int Alg, TElCustomCryptoProvider Provider)
    {
        return new TElECDSAPublicKeyCrypto(Alg, Provider);
    }

    public static boolean isAlgorithmSupported(Class Self, byte[] Ident)
    {
        boolean Result;
        // Passes Self on to the base class version; the list of identifiers accepted by this class
        // is in isAlgorithmSupported__fpcvirtualclassmethod__(Class, byte[]).
        Result = TElPublicKeyCrypto.isAlgorithmSupported(Self, Ident);
        return Result;
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class Self, byte[] Ident)
    {
        // True when Ident matches the content of any listed identifier: the DER-style and plain
        // ECDSA identifiers for each hash, the recommended and specified ones, and the generic EC
        // key identifier; any other content, including an empty array, gives false.
        return SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_SHA1) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_RECOMMENDED) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_SHA224) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_SHA256) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_SHA384) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_SHA512) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_SHA3_224_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_SHA3_256_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_SHA3_384_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_SHA3_512_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_SHA3_224) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_SHA3_256) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_SHA3_384) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_SHA3_512) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_BLAKE2S_128_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_BLAKE2S_160_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_BLAKE2S_224_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_BLAKE2S_256_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_BLAKE2B_160_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_BLAKE2B_256_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_BLAKE2B_384_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_BLAKE2B_512_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_SPECIFIED) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_EC_KEY) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_SHA1) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_SHA224) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_SHA256) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_SHA384) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_SHA512) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_224_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_256_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_384_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_512_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_224) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_256) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_384) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_512) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_128_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_160_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_224_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_256_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_160_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_256_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_384_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_512_INT) ||
            SBBufferUtils.compareContent(Ident, SBConstants.SB_OID_ECDSA_PLAIN_RIPEMD160);
    }

    @Override
    public void initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        byte[] OID;
        // Tries the public-key algorithm table first; a null or zero-length result sends the
        // lookup on to the signature algorithm table.
        OID = SBConstants.getOIDByPKAlgorithm(Alg);
        if (OID == null || (OID != null && (int)OID.length == 0))
            OID = SBConstants.getOIDBySigAlgorithm(Alg);
    
        // Any identifier still not in the supported list makes the byte[] initialize throw
        // EElPublicKeyCryptoError.
        this.initialize(OID, Manager, Provider);
    }

    public TElECDSAPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        super();
        // Runs the full number-to-identifier mapping and validation while constructing.
        this.initialize(Alg, Manager, Provider);
    }

    public static TElECDSAPublicKeyCrypto create(Class Self, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        TElECDSAPublicKeyCrypto.CreateFromIntManagerInvoker Invoker = new TElECDSAPublicKeyCrypto.CreateFromIntManagerInvoker();
        // The Class array lists the target's parameter types in order and must match
        // create__fpcvirtualclassmethod__(Class, int, Manager, Provider) exactly.
        new TElECDSAPublicKeyCrypto.CreateFromIntManagerInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(Invoker);
        return Invoker.invoke(Alg, Manager, Provider);
    }

    public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class mcls, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        // Ignores mcls and builds the base type from the three arguments.
        return new TElECDSAPublicKeyCrypto(Alg, Manager, Provider);
    }

    @Override
    public void initialize(TElCustomCryptoProvider Provider)
    {
        // With no identifier given, ECDSA with SHA1 is chosen; assign_2 turns the constant into
        // the byte array that initialize expects.
        this.initialize(TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1), Provider);
    }

    public TElECDSAPublicKeyCrypto(TElCustomCryptoProvider Provider)
    {
        super();
        // Same SHA1 default as initialize(Provider).
        this.initialize(TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1), Provider);
    }

    public static TElECDSAPublicKeyCrypto create(Class Self, TElCustomCryptoProvider Provider)
    {
        TElECDSAPublicKeyCrypto.CreateFromProviderInvoker Invoker = new TElECDSAPublicKeyCrypto.CreateFromProviderInvoker();
        // Parameter types are Class and provider only, matching the one-provider target below.
        new TElECDSAPublicKeyCrypto.CreateFromProviderInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProvider.class }).fpcDeepCopy(Invoker);
        return Invoker.invoke(Provider);
    }

    public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class mcls, TElCustomCryptoProvider Provider)
    {
        return new TElECDSAPublicKeyCrypto(Provider);
    }

    @Override
    public void initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        // Same SHA1 default, but the manager is passed through to the central initializer.
        this.initialize(TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1), Manager, Provider);
    }

    public TElECDSAPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        super();
        // Same SHA1 default as initialize(Manager, Provider).
        this.initialize(TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1), Manager, Provider);
    }

    public static TElECDSAPublicKeyCrypto create(Class Self, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        TElECDSAPublicKeyCrypto.CreateFromManagerInvoker Invoker = new TElECDSAPublicKeyCrypto.CreateFromManagerInvoker();
        // Types must follow Class, manager, provider, the order of the target's parameters.
        new TElECDSAPublicKeyCrypto.CreateFromManagerInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(Invoker);
        return Invoker.invoke(Manager, Provider);
    }

    public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class mcls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        return new TElECDSAPublicKeyCrypto(Manager, Provider);
    }

    @Override
    public void initialize(byte[] Ident, TElCustomCryptoProvider Provider)
    {
        // Forwards with a null manager; validation of Ident happens in the three-argument
        // overload.
        this.initialize(Ident, (TElCustomCryptoProviderManager) null, Provider);
    }

    public TElECDSAPublicKeyCrypto(byte[] Ident, TElCustomCryptoProvider Provider)
    {
        super();
        // Constructs and validates in one step, so an unsupported Ident throws before the object
        // is returned.
        this.initialize(Ident, (TElCustomCryptoProviderManager) null, Provider);
    }

    public static TElECDSAPublicKeyCrypto create(Class Self, byte[] Ident, TElCustomCryptoProvider Provider)
    {
        TElECDSAPublicKeyCrypto.CreateFromBytesInvoker Invoker = new TElECDSAPublicKeyCrypto.CreateFromBytesInvoker();
        // The parameter types must match the target signature exactly.
        new TElECDSAPublicKeyCrypto.CreateFromBytesInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class, byte[].class, TElCustomCryptoProvider.class }).fpcDeepCopy(Invoker);
        // Ident and Provider are passed in the order the target declares after its Class
        // parameter.
        return Invoker.invoke(Ident, Provider);
    }

    public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class mcls, byte[] Ident, TElCustomCryptoProvider Provider)
    {
        return new TElECDSAPublicKeyCrypto(Ident, Provider);
    }

    @Override
    public void initialize(byte[] Ident, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        // The base initialize(Manager, Provider) runs before validation, so it has already run
        // when the check below throws.
        super.initialize(Manager, Provider);
        // Uses the runtime class as Self, so the check reaches the base class version with the
        // actual subclass.
        if (!TElECDSAPublicKeyCrypto.isAlgorithmSupported(this.getClass(), Ident))
            throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %s", new Object[] { SBStrUtils.oidToStr(Ident) }));
    
        // FOID and FHashAlg change only after validation passes; a failed call leaves any earlier
        // values in place.
        this.FOID = Ident;
        // Maps identifier to signature algorithm and then to hash; for the recommended identifier
        // this value is replaced in adjustContextProps once EC key material is set.
        this.FHashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(SBConstants.getSigAlgorithmByOID(Ident));
    }

    public TElECDSAPublicKeyCrypto(byte[] Ident, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        super();
        // Constructs with every argument given, going straight to the central initializer.
        this.initialize(Ident, Manager, Provider);
    }

    public static TElECDSAPublicKeyCrypto create(Class Self, byte[] Ident, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        TElECDSAPublicKeyCrypto.CreateFromBytesManagerInvoker Invoker = new TElECDSAPublicKeyCrypto.CreateFromBytesManagerInvoker();
        // Class array follows Class, byte array, manager, provider, matching the four-parameter
        // target.
        new TElECDSAPublicKeyCrypto.CreateFromBytesManagerInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] { Class.class, byte[].class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(Invoker);
        return Invoker.invoke(Ident, Manager, Provider);
    }

    public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class mcls, byte[] Ident, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        // Ignores mcls and builds the base type with the three given arguments.
        return new TElECDSAPublicKeyCrypto(Ident, Manager, Provider);
    }

    /**
     * Empty body; it is reached from the static initializer.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    public static String getDescription(Class Self)
    {
        String Result;
        // Passes Self on to the base class; this class's own text is in
        // getDescription__fpcvirtualclassmethod__.
        Result = TElPublicKeyCrypto.getDescription(Self);
        return Result;
    }

    public static String getDescription__fpcvirtualclassmethod__(Class Self)
    {
        // Fixed description for this class.
        return "Implements ECDSA signing functionality";
    }

    public static String getName(Class Self)
    {
        String Result;
        // Passes Self on to the base class; this class's own name is in
        // getName__fpcvirtualclassmethod__.
        Result = TElPublicKeyCrypto.getName(Self);
        return Result;
    }

    public static String getName__fpcvirtualclassmethod__(Class Self)
    {
        // Fixed short name for this class.
        return "ECDSA";
    }

    /**
     * Accepts 15 to 20, 22, 27 to 32, 52 to 59 and 70 to 85, 37 values in all; for example 21 and
     * 60 give false, while 22 and 70 give true.
     */
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class Self, int Alg)
    {
        // ranges of algorithm constants accepted as ECDSA
        return (Alg >= 15 && Alg <= 20) || Alg == 22 ||
            (Alg >= 27 && Alg <= 32) ||
            (Alg >= 52 && Alg <= 59) ||
            (Alg >= 70 && Alg <= 85);
    }

    @Override
	public void Destroy()
    {
        // Adds nothing to the base teardown.
        super.Destroy();
    }

    @Override
	public void adjustContextProps(TElCPParameters Parameters)
    {
        // Base properties are added first, and the two ECDSA properties are appended after them.
        super.adjustContextProps(Parameters);
    
        // For the recommended identifier the key decides the hash, and FHashAlg is overwritten, so
        // the change remains after the call; without key material the hash from initialize stays.
        if (SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_RECOMMENDED) && this.FKeyMaterial != null)
            this.FHashAlg = ((TElECKeyMaterial)this.FKeyMaterial).getRecommendedHashAlgorithm();
        // The plain-signature flag is true only for the plain identifiers; every other identifier,
        // the generic EC key one included, gets an explicit false, so the property is always
        // present.
        if (SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA1) || SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA224) || 
            SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA256) || SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA384) || 
            SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA512) || SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_224_INT) || 
            SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_256_INT) || SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_384_INT) || 
            SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_512_INT) || SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_224) || 
            SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_256) || SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_384) || 
            SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_512) || SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_128_INT) || 
            SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_160_INT) || SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_224_INT) || 
            SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_256_INT) || SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_160_INT) || 
            SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_256_INT) || SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_384_INT) || 
            SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_512_INT) || SBBufferUtils.compareContent(this.FOID, SBConstants.SB_OID_ECDSA_PLAIN_RIPEMD160))
            Parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA), SBCryptoProvUtils.getBufferFromBool(true), (byte)0);
        else
            Parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA), SBCryptoProvUtils.getBufferFromBool(false), (byte)0);
        // Written after the possible override above, so the provider receives the key's
        // recommended hash when that applies.
        Parameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByAlgorithm(this.FHashAlg), (byte)0);
    }

    /**
     * RSize and SSize hold the caller's capacities on entry and the real R and S sizes on exit;
     * both parts are copied only when both fit, so a caller can pass zero sizes first to learn the
     * sizes, then call again.
     */
    public final void decodeSignature(byte[] Buffer, int Offset, int Size, byte[][] R, int R_off, int[] RSize, byte[][] S, int S_off, int[] SSize)
    {
        byte[][] _r = new byte[][]{ new byte[0] }, _s = new byte[][]{ new byte[0] },  Buf = new byte[][]{ new byte[0] };
        int rSize, sSize;
    
        // SBDSA works on a copy of the Offset/Size slice, not on the caller's array.
        Buf[0] = SBBufferUtils.cloneArray(Buffer, Offset, Size);
        // Scratch R and S arrays are sized to the caller's capacities; the holder arrays let SBDSA
        // swap in arrays of its own.
        _r[0] = (byte[]) ArrayHelper.resize(_r[0], new byte[RSize[0]], false, true);
        _s[0] = (byte[]) ArrayHelper.resize(_s[0], new byte[SSize[0]], false, true);
    
        int[] rSizeRef = new int[]{ RSize[0] };
        int[] sSizeRef = new int[]{ SSize[0] };
        // SBDSA gets fresh size holders preloaded with the capacities and writes the needed sizes
        // back into them.
        SBDSA.decodeSignature(Buf[0], _r, rSizeRef, _s, sSizeRef);
        rSize = rSizeRef[0];
        sSize = sSizeRef[0];
        
        // copy out only when the caller's buffers are large enough; the required sizes are returned either way
        if (RSize[0] >= rSize && SSize[0] >= sSize)
        {
            SBBufferUtils.sbMove(_r[0], 0, R[0], R_off, rSize);
            SBBufferUtils.sbMove(_s[0], 0, S[0], S_off, sSize);
        }
    
        RSize[0] = rSize;
        SSize[0] = sSize;
    
        // Frees the three temporary holders whether or not anything was copied.
        SBUtils.releaseArrays(_r, _s, Buf);
    }

    /**
     * BufSize holds the caller's capacity from Buf_off on entry and the encoded length on exit;
     * the bytes are copied only if they fit.
     */
    public final void encodeSignature(byte[] R, int R_off, int RSize, byte[] S, int S_off, int SSize, byte[][] Buffer, int Buf_off, int[] BufSize)
    {
        byte[][] _r = new byte[][]{ new byte[0] }, _s = new byte[][]{ new byte[0] };
        byte[][] Buf = new byte[][]{ new byte[0] };
        int Size;
    
        // R and S are cloned from their offsets, so SBDSA never sees the caller's arrays.
        _r[0] = SBBufferUtils.cloneArray(R, R_off, RSize);
        _s[0] = SBBufferUtils.cloneArray(S, S_off, SSize);
        // The scratch output is sized to the caller's capacity; SBDSA may replace it through the
        // holder.
        Buf[0] = (byte[]) ArrayHelper.resize(Buf[0], new byte[BufSize[0]], false, true);
    
        int[] SizeRef = new int[]{ BufSize[0] };
        SBDSA.encodeSignature(_r[0], _s[0], Buf, SizeRef);
        Size = SizeRef[0];
        
        // Example: a capacity of 64 against an encoded length of 70 copies nothing, and BufSize
        // becomes 70 so the caller can grow the buffer and retry.
        if (BufSize[0] >= Size)
            SBBufferUtils.sbMove(Buf[0], 0, Buffer[0], Buf_off, Size);
    
        BufSize[0] = Size;
        // Temporary holders are freed whether or not the copy happened.
        SBUtils.releaseArrays(_s, _r, Buf);
    }

    /**
     * Only ordinal 3 gives a nonzero estimate; ordinals 0 to 2 and 4 throw, and any other ordinal
     * passes the checks and returns 0.
     */
    @Override
	public int estimateOutputSize(byte[] Buffer, int Offset, int Size, TSBPublicKeyOperation Operation)
    {
        int Result;
        int Ordinal = Operation.fpcOrdinal();
    
        Result = 0;
        if ((Ordinal >= 0 && Ordinal <= 2) || Ordinal == 4)
            throw new EElPublicKeyCryptoError("Unsupported operation");
    
        // Checked before the ordinal-3 test, so every non-rejected operation needs EC key
        // material.
        if (!(this.getKeyMaterial() instanceof TElECKeyMaterial))
            throw new EElPublicKeyCryptoError("Invalid key material type");
    
        // Ordinal 3 also needs key material that reports a secret key.
        if (Operation.fpcOrdinal() == 3 && !this.FKeyMaterial.getSecretKey())
            throw new EElPublicKeyCryptoError("Bad key material");
    
        if (Operation.fpcOrdinal() == 3)
        {
            byte[] N = ((TElECKeyMaterial)this.FKeyMaterial).getN();
            Result = N == null ? 0 : N.length;
            // Twice the length of N plus 16; for example, a 32-byte N gives 32 << 1 = 64, plus 16
            // = 80.
            Result = (Result << 1) + 16;
    
            // 16 arises only when N is null or empty, and then the estimate falls back to 8192.
            if (Result == 16)
                Result = 8192;
        }
        
        return Result;
    }

    @Override
	public boolean getSupportsEncryption()
    {
        // Always false: this class has no encryption path.
        boolean Result;
        Result = false;
        return Result;
    }

    @Override
	public boolean getSupportsSigning()
    {
        // Always true; signing runs through signInit, signUpdate and signFinal.
        boolean Result;
        Result = true;
        return Result;
    }

    @Override
	public void loadParameters(TElAlgorithmIdentifier Identifier)
    {
        // Any identifier type other than the ECDSA one is rejected before anything is read from
        // it.
        if (!(Identifier instanceof TElECDSAAlgorithmIdentifier))
            throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
    
        // Only the hash algorithm is taken from the identifier; FOID stays as it is.
        this.setHashAlgorithm(((TElECDSAAlgorithmIdentifier)Identifier).getHashAlgorithm());
    }

    @Override
	public void reset()
    {
        // Resets only the input flag and both encodings; FOID, FSpool, FContext and the key
        // material are left as they are.
        this.FInputIsHash = false;
        this.FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
        this.FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
    }

    @Override
	public void saveParameters(TElAlgorithmIdentifier Identifier)
    {
        // Same type rule as loadParameters; the current hash algorithm is then written into the
        // identifier.
        if (!(Identifier instanceof TElECDSAAlgorithmIdentifier))
            throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
    
        ((TElECDSAAlgorithmIdentifier)Identifier).setHashAlgorithm(this.getHashAlgorithm());
    }

    @Override
	public void setKeyMaterial(TElPublicKeyMaterial Value)
    {
        // While FBusy is set the new value is dropped without an error, and the old key material
        // stays.
        if (this.FBusy)
            return;
    
        // A null Value also fails this instanceof test and throws.
        if (!(Value instanceof TElECKeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");
    
        this.FKeyMaterial = Value;
    }

    /**
     * Needs a prior signInit: FContext must be open, since the provider is read from it on the
     * first line.
     */
    @Override
	public void signFinal()
    {
        byte[] Buffer1 =  new byte[0];
        byte[][] Buf = new byte[][]{ new byte[0] };
        int Size, SpoolLen;
        TElCustomCryptoProvider Provider = this.FContext.getCryptoProvider();
    
        // first call only queries the size of the output
        Buf[0] = Buffer1;
        // A zero size with an empty buffer asks the provider for the length it will write; the
        // spool is then grown by that amount.
        int[] SizeRef = new int[]{ 0 };
        Provider.signFinal(this.FContext, Buf, 0, SizeRef, null, new TSBProgressFunc(), null);
        Size = SizeRef[0];
        SpoolLen = this.FSpool != null ? this.FSpool.length : 0;
        this.FSpool = (byte[]) ArrayHelper.resize(this.FSpool, new byte[SpoolLen + Size], false, true);
    
        byte[][] SpoolRef = new byte[][]{ this.FSpool };
        int[] FSpoolSize = new int[]{ Size };
        // Second call writes at SpoolLen, after the bytes gathered by signUpdate; FSpoolSize comes
        // back with the count actually written.
        Provider.signFinal(this.FContext, SpoolRef, SpoolLen, FSpoolSize, null, new TSBProgressFunc(), null);
        this.FSpool = SpoolRef[0];
    
        // Trims the spool to the written count; for example, SpoolLen 0, a query of 72 and 70
        // bytes written leave a 70-byte spool.
        this.FSpool = (byte[]) ArrayHelper.resize(this.FSpool, new byte[SpoolLen + FSpoolSize[0]], false, true);
        // The whole spool, update output included, reaches the output in one write.
        this.writeToOutput(this.FSpool, 0, this.FSpool == null ? 0 : this.FSpool.length);
    
        // The one-element array lets releaseCryptoContext hand back a replacement value, which is
        // stored in FContext.
        TElCustomCryptoContext[] ctx = new TElCustomCryptoContext[] { this.FContext };
		this.FContext.getCryptoProvider().releaseCryptoContext(ctx);
		this.FContext = ctx[0];
    }

    @Override
	public void signInit(boolean InputIsHash)
    {
        // Key material must be EC and must hold a secret key; either failure throws before any
        // provider state changes.
        TElCPParameters Params = null;
    
        if (!(this.FKeyMaterial instanceof TElECKeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");
    
        if (!this.FKeyMaterial.getSecretKey())
            throw new EElPublicKeyCryptoError("Bad key material");
    
        // Emptied before the context opens, so output from an earlier operation is not carried
        // over.
        this.FSpool = new byte[0];
        Params = new TElCPParameters();
        
        try
        {
            // The context properties, plain flag and hash included, must be set before a provider
            // is chosen, because Params goes to both calls.
            this.adjustContextProps(Params);
            this.FContext = this.getSuitableCryptoProvider(TSBPublicKeyOperation.pkoSignDetached, 29702, Params).
            	signInit(29702, this.FKeyMaterial.FCryptoKey, InputIsHash, Params, new TSBProgressFunc(), null);
        }
        finally
        {
            Object[] __tempObjs = new Object[] { Params };
            // Params is freed in the finally block, so this happens even when provider selection
            // or signInit throws.
            SBUtils.freeAndNil(__tempObjs);
            Params = (TElCPParameters) __tempObjs[0];
        }
    }

    /**
     * Feeds a chunk to the open signing context and appends any provider output to FSpool; nothing
     * is written out until signFinal.
     */
    @Override
	public void signUpdate(byte[]  Buffer, int Offset, int Size)
    {
        byte[] Buffer1 = new byte[0];
    
        byte[][] Buf = new byte[][]{ new byte[0] };
        int RetSize, SpoolLen;
        TElCustomCryptoProvider Provider = this.FContext.getCryptoProvider();
     
        // first call only queries the size of the output
        Buf[0] = Buffer1;
        // Size query with an empty buffer, as in signFinal; the spool is grown by the reported
        // amount.
        int[] RetSizeRef = new int[]{ 0 };
        Provider.signUpdate(this.FContext, Buffer, Offset, Size, Buf, 0, RetSizeRef, null, new TSBProgressFunc(), null);
        RetSize = RetSizeRef[0];
        SpoolLen = this.FSpool != null ? this.FSpool.length : 0;
        this.FSpool = (byte[]) ArrayHelper.resize(this.FSpool, new byte[SpoolLen + RetSize], false, true);

        byte[][] SpoolRef = new byte[][]{ this.FSpool };
        int[] FSpoolSize = new int[]{ RetSize };
        // Writes after the bytes already spooled, starting at SpoolLen.
        Provider.signUpdate(this.FContext, Buffer, Offset, Size, SpoolRef, SpoolLen, FSpoolSize, null, new TSBProgressFunc(), null);
        this.FSpool = SpoolRef[0];
    
        // Shrinks the spool to SpoolLen plus the bytes actually written.
        this.FSpool = (byte[]) ArrayHelper.resize(this.FSpool, new byte[SpoolLen + FSpoolSize[0]], false, true);
    }

    /**
     * Error codes map as 0 to success, 1 to invalid signature, 2 to key not found, and any other
     * value, negative ones included, to failure.
     */
    @Override
	public TSBPublicKeyVerificationResult verifyFinal()
    {
        TSBPublicKeyVerificationResult Result;
        byte[] Buffer3 = new byte[0];
        int  RetSize, SpoolLen;
        byte[][] Buf = new byte[][]{ Buffer3 };
        int Err;
        TElCustomCryptoProvider Provider = this.FContext.getCryptoProvider();
    
        Result = TSBPublicKeyVerificationResult.pkvrSuccess;
        // first call only queries the size of the output
        int[] RetSizeRef = new int[]{ 0 };
        // Size query; its return value is not checked, only the second call's code is mapped.
        Provider.verifyFinal(this.FContext, Buf, 0, RetSizeRef, null, new TSBProgressFunc(), null);
        RetSize = RetSizeRef[0];
        SpoolLen = this.FSpool != null ? this.FSpool.length : 0;
        this.FSpool = (byte[]) ArrayHelper.resize(this.FSpool, new byte[SpoolLen + RetSize], false, true);

        byte[][] SpoolRef = new byte[][]{ this.FSpool };
        int[] FSpoolSize = new int[]{ RetSize };
        // Writes after SpoolLen, and its return code is the verification outcome.
        Err = Provider.verifyFinal(this.FContext, SpoolRef, SpoolLen, FSpoolSize, null, new TSBProgressFunc(), null);
        this.FSpool = SpoolRef[0];
        RetSize = FSpoolSize[0];
        
        if (Err >= 0)
        {
            if (Err == 0)
                Result = TSBPublicKeyVerificationResult.pkvrSuccess;
            else if (Err - 1 == 0 || Err == 1)
                Result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
            else if (Err - 1 == 1)
                Result = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
            else
                Result = TSBPublicKeyVerificationResult.pkvrFailure;
        }
        else
            Result = TSBPublicKeyVerificationResult.pkvrFailure;
    
        // The spool is trimmed, written out and the context released whatever the outcome, so a
        // failed check still ends the operation.
        this.FSpool = (byte[]) ArrayHelper.resize(this.FSpool, new byte[SpoolLen + RetSize], false, true);
        this.writeToOutput(this.FSpool, 0, this.FSpool == null ? 0 : this.FSpool.length);
    
        TElCustomCryptoContext[] ctx = new TElCustomCryptoContext[] { this.FContext };
		this.FContext.getCryptoProvider().releaseCryptoContext(ctx);
		this.FContext = ctx[0];
		return Result;
    }

    /**
     * Needs EC key material that reports a public key; the signature goes to the provider here, so
     * later updates carry only the signed data.
     */
    @Override
	public void verifyInit(boolean InputIsHash, byte[] Signature, int Offset, int Size)
    {
        TElCPParameters Params = null;
    
        if (!(this.FKeyMaterial instanceof TElECKeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");
    
        if (!this.FKeyMaterial.getPublicKey())
            throw new EElPublicKeyCryptoError("Bad key material");
    
        // Emptied before the context opens, so output from an earlier operation is not carried
        // over.
        this.FSpool = new byte[0];
        
        Params =new TElCPParameters();
        try
        {
            // Properties are built first because both provider selection and verifyInit take
            // Params.
            adjustContextProps(Params);
            FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoVerifyDetached, 29702, Params)
            	.verifyInit(29702, FKeyMaterial.FCryptoKey, Signature, Offset, Size, Params,
            			new TSBProgressFunc(), null);
        }
        finally
        {
            Object[] __tempObjs = new Object[] { Params };
            // Params is freed in the finally block, even when provider selection or verifyInit
            // throws.
            SBUtils.freeAndNil(__tempObjs);
            Params = (TElCPParameters) __tempObjs[0];
        }
    }

    /**
     * Same two-call pattern as signUpdate, against the verification context opened by verifyInit.
     */
    @Override
	public void verifyUpdate(byte[] Buffer, int Offset, int Size)
    {
        byte[] Buffer1 = new byte[0] ;
        byte[][] Buf = new byte[][]{ Buffer1 };
        int BufSize, SpoolLen;
        TElCustomCryptoProvider Provider = this.FContext.getCryptoProvider();
    
        // first call only queries the size of the output
        int[] BufSizeRef = new int[]{ 0 };
        // Size query with an empty buffer; the spool is grown by the reported amount.
        Provider.verifyUpdate(this.FContext, Buffer, Offset, Size, Buf, 0, BufSizeRef, null, new TSBProgressFunc(), null);
        BufSize = BufSizeRef[0];
        SpoolLen = this.FSpool != null ? this.FSpool.length : 0;
        this.FSpool = (byte[]) ArrayHelper.resize(this.FSpool, new byte[SpoolLen + BufSize], false, true);
    
        byte[][] SpoolRef = new byte[][]{ this.FSpool };
        int[] FSpoolSize = new int[]{ BufSize };
        // Writes after the bytes already spooled.
        Provider.verifyUpdate(this.FContext, Buffer, Offset, Size, SpoolRef, SpoolLen, FSpoolSize, null, new TSBProgressFunc(), null);
        this.FSpool = SpoolRef[0];
    
        // Trims the spool to the bytes actually written.
        this.FSpool = (byte[]) ArrayHelper.resize(this.FSpool, new byte[SpoolLen + FSpoolSize[0]], false, true);
    }
	/**
	 * Typed wrapper used by create(Class, byte[], Provider): invoke packs the arguments and casts
	 * the result of invokeObjectFunc.
	 */
	static public final class CreateFromBytesInvoker extends VirtualClassMethodInvoker {

		public CreateFromBytesInvoker(MethodRecord method) {
			super(method);
		}

		public CreateFromBytesInvoker(Object object, String name,
				Class[] paramTypes) {
			super(object, name, paramTypes);
		}

		public CreateFromBytesInvoker() {
			super();
		}

		public TElECDSAPublicKeyCrypto invoke(byte[] Ident,
				TElCustomCryptoProvider Provider) {
			// The argument array leaves out the leading Class parameter named in the matching
			// create's type list.
			return (TElECDSAPublicKeyCrypto) this.invokeObjectFunc(new Object[] { Ident, Provider });
		}
	}

	/**
	 * Typed wrapper used by create(Class, int, Provider).
	 */
	static public final class CreateFromIntInvoker extends VirtualClassMethodInvoker {

		public CreateFromIntInvoker(MethodRecord method) {
			super(method);
		}

		public CreateFromIntInvoker(Object object, String name,
				Class[] paramTypes) {
			super(object, name, paramTypes);
		}

		public CreateFromIntInvoker() {
			super();
		}

		public TElECDSAPublicKeyCrypto invoke(int Alg,
				TElCustomCryptoProvider Provider) {
			// Alg is boxed to Integer when placed in the Object array.
			return (TElECDSAPublicKeyCrypto) this.invokeObjectFunc(new Object[] { Alg, Provider });
		}
	}

	/**
	 * Typed wrapper used by create(Class, Provider).
	 */
	static public final class CreateFromProviderInvoker extends VirtualClassMethodInvoker {

		public CreateFromProviderInvoker(MethodRecord method) {
			super(method);
		}

		public CreateFromProviderInvoker(Object object, String name,
				Class[] paramTypes) {
			super(object, name, paramTypes);
		}

		public CreateFromProviderInvoker() {
			super();
		}

		public TElECDSAPublicKeyCrypto invoke(TElCustomCryptoProvider Provider) {
			return (TElECDSAPublicKeyCrypto) this.invokeObjectFunc(new Object[] { Provider });
		}
	}

	/**
	 * Typed wrapper used by create(Class, byte[], Manager, Provider).
	 */
	static public final class CreateFromBytesManagerInvoker extends VirtualClassMethodInvoker {

		public CreateFromBytesManagerInvoker(MethodRecord method) {
			super(method);
		}

		public CreateFromBytesManagerInvoker(Object object, String name,
				Class[] paramTypes) {
			super(object, name, paramTypes);
		}

		public CreateFromBytesManagerInvoker() {
			super();
		}

		public TElECDSAPublicKeyCrypto invoke(byte[] Ident,
				TElCustomCryptoProviderManager Manager,
				TElCustomCryptoProvider Provider) {
			// Argument order follows the Class array given in the matching create, after the
			// leading Class entry.
			return (TElECDSAPublicKeyCrypto) this.invokeObjectFunc(new Object[] { Ident, Manager, Provider });
		}
	}

	/**
	 * Typed wrapper used by create(Class, int, Manager, Provider).
	 */
	static public final class CreateFromIntManagerInvoker extends VirtualClassMethodInvoker {

		public CreateFromIntManagerInvoker(MethodRecord method) {
			super(method);
		}

		public CreateFromIntManagerInvoker(Object object, String name,
				Class[] paramTypes) {
			super(object, name, paramTypes);
		}

		public CreateFromIntManagerInvoker() {
			super();
		}

		public TElECDSAPublicKeyCrypto invoke(int Alg,
				TElCustomCryptoProviderManager Manager,
				TElCustomCryptoProvider Provider) {
			return (TElECDSAPublicKeyCrypto) this.invokeObjectFunc(new Object[] { Alg, Manager, Provider });
		}
	}

	/**
	 * Typed wrapper used by create(Class, Manager, Provider).
	 */
	static public final class CreateFromManagerInvoker extends VirtualClassMethodInvoker {

		public CreateFromManagerInvoker(MethodRecord method) {
			super(method);
		}

		public CreateFromManagerInvoker(Object object, String name,
				Class[] paramTypes) {
			super(object, name, paramTypes);
		}

		public CreateFromManagerInvoker() {
			super();
		}

		public TElECDSAPublicKeyCrypto invoke(
				TElCustomCryptoProviderManager Manager,
				TElCustomCryptoProvider Provider) {
			return (TElECDSAPublicKeyCrypto) this.invokeObjectFunc(new Object[] { Manager, Provider });
		}
	}

	/**
	 * Typed wrapper used by the no-argument create(Class).
	 */
	static public final class CreateInvoker extends VirtualClassMethodInvoker {

		public CreateInvoker(MethodRecord method) {
			super(method);
		}

		public CreateInvoker(Object object, String name,
				Class[] paramTypes) {
			super(object, name, paramTypes);
		}

		public CreateInvoker() {
			super();
		}

		public TElECDSAPublicKeyCrypto invoke() {
			// Passes an empty argument array, since the matching target takes only the Class
			// parameter.
			return (TElECDSAPublicKeyCrypto) this.invokeObjectFunc(new Object[] {});
		}
	}

}
