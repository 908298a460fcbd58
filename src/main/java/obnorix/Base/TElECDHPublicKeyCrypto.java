/*
 * Provides the ECDH key exchange for the public-key crypto framework by handing all work to a
 * crypto provider selected for algorithm 29705. Key material must be a TElECKeyMaterial.
 * encryptInit or decryptInit must run first: each resets the FSpool buffer and stores the provider
 * context in FContext. Each update call then appends provider output to FSpool. The matching final
 * call appends the last output, passes the whole spool to writeToOutput and releases the context.
 * The static create overloads find a create__fpcvirtualclassmethod__ with the same parameter types
 * on the given class and call it through one of the VirtualCreate invoker classes.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Simple descendant of TElPublicKeyCrypto implementing ECDH.
 */
public class TElECDHPublicKeyCrypto extends TElPublicKeyCrypto {
    /**
     * Holds provider output between an init call and the matching final call. Init resets it to
     * empty, each update and final grows it, and final writes all of it out; nothing clears it
     * after final.
     */
    protected byte[] FSpool;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElECDHPublicKeyCrypto()
    {
        initialize(null);
    }

    // Each create(...) dispatches to the create__fpcvirtualclassmethod__ of the given class.
    public static TElECDHPublicKeyCrypto create(Class ct)
    {
        // The invoker built with the class, method name and parameter types is deep-copied into
        // the empty lv_fpcMethod, which then makes the call. The type array lists Class.class
        // first to match the leading ct parameter; it is the only thing that separates the
        // same-named overloads.
        TElECDHPublicKeyCrypto.VirtualCreate1399 lv_fpcMethod=new TElECDHPublicKeyCrypto.VirtualCreate1399();
        new TElECDHPublicKeyCrypto.VirtualCreate1399(ct,"create__fpcvirtualclassmethod__",new Class[]{Class.class}).fpcDeepCopy(lv_fpcMethod);
        return lv_fpcMethod.invoke();
    }

    public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class ct)
    {
        // ct is not used here, so this overload always builds a TElECDHPublicKeyCrypto.
        return new TElECDHPublicKeyCrypto();
    }

    public static boolean isAlgorithmSupported(Class ct,int algorithm)
    {
        return TElPublicKeyCrypto.isAlgorithmSupported(ct,algorithm);
    }

    @Override
    public void initialize(int initAlgFlags,TElCustomCryptoProvider provider)
    {
        // The cast is needed because a bare null first argument would also match
        // initialize(byte[], provider). This call lands in the empty two-argument override below.
        initialize(((TElCustomCryptoProviderManager)(null)),provider);
    }

    public TElECDHPublicKeyCrypto(int initAlgFlags,TElCustomCryptoProvider provider)
    {
        // initAlgFlags goes only as far as initialize(int, provider), which passes on just the
        // provider.
        initialize(initAlgFlags,provider);
    }

    public static TElECDHPublicKeyCrypto create(Class ct,int initAlgFlags,TElCustomCryptoProvider provider)
    {
        TElECDHPublicKeyCrypto.VirtualCreate1359 lv_fpcMethod=new TElECDHPublicKeyCrypto.VirtualCreate1359();
        // Integer.TYPE, not Integer.class, matches the primitive int parameter of the target
        // overload; invoke boxes the value.
        new TElECDHPublicKeyCrypto.VirtualCreate1359(ct,"create__fpcvirtualclassmethod__",new Class[]{Class.class, Integer.TYPE, TElCustomCryptoProvider.class}).fpcDeepCopy(lv_fpcMethod);
        return lv_fpcMethod.invoke(initAlgFlags,provider);
    }

    public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class ct,int initAlgFlags,TElCustomCryptoProvider provider)
    {
        return new TElECDHPublicKeyCrypto(initAlgFlags,provider);
    }

    public static boolean isAlgorithmSupported(Class ct,byte[] algorithm)
    {
        return TElPublicKeyCrypto.isAlgorithmSupported(ct,algorithm);
    }

    @Override
    public void initialize(int initAlgFlags,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
    {
        // Drops initAlgFlags and continues with the manager and provider only.
        initialize(manager,provider);
    }

    public TElECDHPublicKeyCrypto(int initAlgFlags,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
    {
        initialize(manager,provider);
    }

    public static TElECDHPublicKeyCrypto create(Class ct,int initAlgFlags,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
    {
        TElECDHPublicKeyCrypto.VirtualCreate1379 lv_fpcMethod=new TElECDHPublicKeyCrypto.VirtualCreate1379();
        new TElECDHPublicKeyCrypto.VirtualCreate1379(ct,"create__fpcvirtualclassmethod__",new Class[]{Class.class, Integer.TYPE, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(lv_fpcMethod);
        return lv_fpcMethod.invoke(initAlgFlags,manager,provider);
    }

    public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class ct,int initAlgFlags,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
    {
        return new TElECDHPublicKeyCrypto(initAlgFlags,manager,provider);
    }

    @Override
    public void initialize(TElCustomCryptoProvider provider)
    {
        super.initialize(provider);
    }

    public TElECDHPublicKeyCrypto(TElCustomCryptoProvider provider)
    {
        super(provider);
    }

    public static TElECDHPublicKeyCrypto create(Class ct,TElCustomCryptoProvider provider)
    {
        TElECDHPublicKeyCrypto.VirtualCreate1339 lv_fpcMethod=new TElECDHPublicKeyCrypto.VirtualCreate1339();
        new TElECDHPublicKeyCrypto.VirtualCreate1339(ct,"create__fpcvirtualclassmethod__",new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(lv_fpcMethod);
        return lv_fpcMethod.invoke(provider);
    }

    public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class ct,TElCustomCryptoProvider provider)
    {
        return new TElECDHPublicKeyCrypto(provider);
    }

    public TElECDHPublicKeyCrypto(TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
    {
        super(manager,provider);
    }

    public static TElECDHPublicKeyCrypto create(Class ct,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
    {
        TElECDHPublicKeyCrypto.VirtualCreate1389 lv_fpcMethod=new TElECDHPublicKeyCrypto.VirtualCreate1389();
        new TElECDHPublicKeyCrypto.VirtualCreate1389(ct,"create__fpcvirtualclassmethod__",new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(lv_fpcMethod);
        return lv_fpcMethod.invoke(manager,provider);
    }

    public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class ct,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
    {
        return new TElECDHPublicKeyCrypto(manager,provider);
    }

    @Override
    public void initialize(byte[] buf,TElCustomCryptoProvider provider)
    {
        // The same null cast as above picks the manager overload; only the provider goes on.
        initialize(((TElCustomCryptoProviderManager)(null)),provider);
    }

    public TElECDHPublicKeyCrypto(byte[] buf,TElCustomCryptoProvider provider)
    {
        initialize(buf, provider);
    }

    public static TElECDHPublicKeyCrypto create(Class ct,byte[] buf,TElCustomCryptoProvider provider)
    {
        TElECDHPublicKeyCrypto.VirtualCreate1349 lv_fpcMethod=new TElECDHPublicKeyCrypto.VirtualCreate1349();
        // byte[].class is the array type that lets the lookup pick the overload taking a byte
        // buffer.
        Class<?> lcls_1 = byte[].class;
        new TElECDHPublicKeyCrypto.VirtualCreate1349(ct,"create__fpcvirtualclassmethod__",new Class[]{Class.class, lcls_1, TElCustomCryptoProvider.class}).fpcDeepCopy(lv_fpcMethod);
        return lv_fpcMethod.invoke(buf,provider);
    }

    public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class ct,byte[] buf,TElCustomCryptoProvider provider)
    {
        return new TElECDHPublicKeyCrypto(buf,provider);
    }

    @Override
    public void initialize(byte[] buf,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
    {
        // Continues with the manager and provider only, like the int-flag overload.
        initialize(manager,provider);
    }

    public TElECDHPublicKeyCrypto(byte[] buf,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
    {
        initialize(manager,provider);
    }

    public static TElECDHPublicKeyCrypto create(Class ct,byte[] buf,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
    {
        TElECDHPublicKeyCrypto.VirtualCreate1369 lv_fpcMethod=new TElECDHPublicKeyCrypto.VirtualCreate1369();
        Class<?> lcls_1 = byte[].class;
        new TElECDHPublicKeyCrypto.VirtualCreate1369(ct,"create__fpcvirtualclassmethod__",new Class[]{Class.class, lcls_1, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(lv_fpcMethod);
        return lv_fpcMethod.invoke(buf,manager,provider);
    }

    public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class ct,byte[] buf,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
    {
        return new TElECDHPublicKeyCrypto(buf,manager,provider);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    public static String getDescription(Class ct)
    {
        return TElPublicKeyCrypto.getDescription(ct);
    }

    public static String getDescription__fpcvirtualclassmethod__(Class ct)
    {
        // Text returned for this class; getDescription(ct) passes ct on to the base class rather
        // than calling this directly.
        return "Implements base ECDH key exchange functionality";
    }

    @Override
    public boolean getSupportsEncryption()
    {
        // The key exchange runs through the encrypt and decrypt paths, so it reports encryption
        // support but no signing support.
        return true;
    }

    @Override
    public boolean getSupportsSigning()
    {
        return false;
    }

    public static String getName(Class ct)
    {
        return TElPublicKeyCrypto.getName(ct);
    }

    public static String getName__fpcvirtualclassmethod__(Class ct)
    {
        return "ECDH";
    }

    /**
     * Empty body. The initialize overloads that take flags or a buffer end here, so in this class
     * they leave the object's state unchanged.
     */
    @Override
    public void initialize(TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
    {
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class ct,int algorithm)
    {
        boolean result = false;
        // Accepts exactly one algorithm code, the same one encryptInit and decryptInit pass to the
        // provider; every other value gives false.
        result = (algorithm == 29705);
        return result;
    }

    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class ct,byte[] algorithm)
    {
        // Algorithms given as a byte array are never accepted.
        return false;
    }

    @Override
    public void loadParameters(TElAlgorithmIdentifier param)
    {
        // Only the identifier's type is checked; no values are read from it or written to it, so
        // any EC identifier passes.
        if(!(param instanceof TElECAlgorithmIdentifier))
            throw(new EElPublicKeyCryptoError("Invalid algorithm identifier"));

    }

    @Override
    public void saveParameters(TElAlgorithmIdentifier param)
    {
        // Same type check as loadParameters; the identifier is left unchanged.
        if(!(param instanceof TElECAlgorithmIdentifier))
            throw(new EElPublicKeyCryptoError("Invalid algorithm identifier"));

    }

    @Override
    public void setKeyMaterial(TElPublicKeyMaterial km)
    {
        // While FBusy is set, the call returns without error and keeps the current key material.
        if(!FBusy)
        {
            // The type check runs before the assignment, so rejected material leaves FKeyMaterial
            // as it was.
            if(!(km instanceof TElECKeyMaterial))
                throw(new EElPublicKeyCryptoError("Bad key material"));

            FKeyMaterial = km;
        }

    }

    @Override
    public void encryptInit()
    {
        TElCPParameters cpParams = null;
        // The key material must be set, and the next check requires it to report a public key.
        if(FKeyMaterial == null)
            throw(new EElPublicKeyCryptoError("Bad key material"));

        if(!FKeyMaterial.getPublicKey())
            throw(new EElPublicKeyCryptoError("Bad key material"));

        // Clears any output left from an earlier run so that encryptFinal writes only this run's
        // data.
        FSpool = new byte[0];
        cpParams = new TElCPParameters();
        try {
            adjustContextProps(cpParams);
            // The provider is chosen for the encrypt operation with the adjusted parameters, and
            // the context it returns is what update and final use through FContext.
            FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt,29705,cpParams).encryptInit(29705,0,FKeyMaterial.FCryptoKey,cpParams,new TSBProgressFunc(),null);
        } finally {
            // freeAndNil takes a one-element array so it can clear the reference. Being in
            // finally, it frees cpParams even when provider selection or encryptInit throws.
            java.lang.Object[] tempVar_this = { cpParams };
            SBUtils.freeAndNil(tempVar_this);
            cpParams = ((TElCPParameters)tempVar_this[0]);
        }

    }

    @Override
    public void encryptFinal()
    {
        byte[] buf = new byte[0];
        int[] bufSize = new int[1];
        int[] size = new int[1];
        int prevSpoolSize = 0;
        // First call queries the output size, second call writes into the spool.
        TElCustomCryptoProvider tempVar_this = FContext.getCryptoProvider();
        byte[][] tempVar_2Dis = new byte[1][];
        ArrayHelper.fillEmpty(tempVar_2Dis,0);
        tempVar_2Dis[0] = buf;
        int[] tempVar_2Dis1 = new int[]{ 0 };
        // The first call passes an empty buffer and gets the needed output size back in
        // tempVar_2Dis1[0].
        tempVar_this.encryptFinal(FContext,tempVar_2Dis,0,tempVar_2Dis1,null,new TSBProgressFunc(),null);
        bufSize[0] = tempVar_2Dis1[0];
        if(FSpool != null)
            prevSpoolSize = FSpool.length;
        else
            prevSpoolSize = 0;
        // Enlarges the spool by the reported size. For example, 10 spooled bytes plus a reported
        // 65 give a new 75-byte array.
        FSpool = (byte[])ArrayHelper.copy(FSpool,new byte[(bufSize[0] + prevSpoolSize) - (0)],false,true);
        tempVar_2Dis = new byte[1][];
        ArrayHelper.fillEmpty(tempVar_2Dis,0);
        tempVar_2Dis[0] = FSpool;
        tempVar_2Dis1 = new int[]{ bufSize[0] };
        // The second call writes at offset prevSpoolSize, after the earlier output, and reports
        // the bytes it actually wrote.
        tempVar_this.encryptFinal(FContext,tempVar_2Dis,prevSpoolSize,tempVar_2Dis1,null,new TSBProgressFunc(),null);
        size[0] = tempVar_2Dis1[0];
        // The buffer is read back from the holder array, since the provider may have replaced the
        // array it was given.
        FSpool = tempVar_2Dis[0];
        // Trims the spool to the earlier bytes plus the actual count. If the provider wrote 64 of
        // the 65 reserved bytes, 75 becomes 74.
        FSpool = (byte[])ArrayHelper.copy(FSpool,new byte[(size[0] + prevSpoolSize) - (0)],false,true);
        // Only final calls emit output, so this one write carries all output from the update calls
        // as well as the final one.
        writeToOutput(FSpool,0,(FSpool != null) ? FSpool.length : 0);
        tempVar_this = FContext.getCryptoProvider();
        TElCustomCryptoContext[] tempVar_2Dthis = new TElCustomCryptoContext[]{ FContext };
        // The context goes in a one-element array so the provider can replace or clear the
        // reference, and FContext takes whatever value the provider leaves.
        tempVar_this.releaseCryptoContext(tempVar_2Dthis);
        FContext = tempVar_2Dthis[0];
    }

    @Override
    public void encryptUpdate(byte[] buf,int offset,int size)
    {
        byte[] localBuf = new byte[0];
        int localBufSize = 0;
        int localSize = 0;
        int prevSpoolSize = 0;
        // First call queries the output size, second call appends to the spool.
        TElCustomCryptoProvider tempVar_this = FContext.getCryptoProvider();
        byte[][] tempVar_2Dis = new byte[1][];
        ArrayHelper.fillEmpty(tempVar_2Dis,0);
        tempVar_2Dis[0] = localBuf;
        int[] tempVar_2Dis1 = new int[]{ localBufSize };
        // Size query for this chunk. The same input range is passed again in the writing call
        // below.
        tempVar_this.encryptUpdate(FContext,buf,offset,size,tempVar_2Dis,0,tempVar_2Dis1,null,new TSBProgressFunc(),null);
        localBufSize = tempVar_2Dis1[0];
        localSize = localBufSize;
        if(FSpool != null)
            prevSpoolSize = FSpool.length;
        else
            prevSpoolSize = 0;
        // Enlarges the spool for this chunk. For example, 10 spooled bytes and a reported 32 give
        // 42.
        FSpool = (byte[])ArrayHelper.copy(FSpool,new byte[(prevSpoolSize + localSize) - (0)],false,true);
        tempVar_2Dis = new byte[1][];
        ArrayHelper.fillEmpty(tempVar_2Dis,0);
        tempVar_2Dis[0] = FSpool;
        tempVar_2Dis1 = new int[]{ localSize };
        // Writes this chunk's output after the existing spool contents at offset prevSpoolSize.
        tempVar_this.encryptUpdate(FContext,buf,offset,size,tempVar_2Dis,prevSpoolSize,tempVar_2Dis1,null,new TSBProgressFunc(),null);
        localBufSize = tempVar_2Dis1[0];
        FSpool = tempVar_2Dis[0];
        // Trims the spool to the bytes actually written. Nothing goes to the output here;
        // encryptFinal writes it.
        FSpool = (byte[])ArrayHelper.copy(FSpool,new byte[(prevSpoolSize + localBufSize) - (0)],false,true);
    }

    @Override
    public void decryptInit()
    {
        TElCPParameters cpParams = null;
        // Only a null check here; unlike encryptInit, the key material does not have to report a
        // public key.
        if(FKeyMaterial == null)
            throw(new EElPublicKeyCryptoError("Bad key material"));

        // Clears spooled output from an earlier run before a new decryption starts.
        FSpool = new byte[0];
        cpParams = new TElCPParameters();
        try {
            adjustContextProps(cpParams);
            // Same provider selection as encryptInit, but for the decrypt operation.
            FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt,29705,cpParams).decryptInit(29705,0,FKeyMaterial.FCryptoKey,cpParams,new TSBProgressFunc(),null);
        } finally {
            // Frees cpParams even if provider selection or decryptInit throws.
            java.lang.Object[] tempVar_this = { cpParams };
            SBUtils.freeAndNil(tempVar_this);
            cpParams = ((TElCPParameters)tempVar_this[0]);
        }

    }

    @Override
    public void decryptFinal()
    {
        byte[] buf = new byte[0];
        int[] bufSize = new int[1];
        int[] size = new int[1];
        int prevSpoolSize = 0;
        // First call queries the output size, second call writes into the spool.
        TElCustomCryptoProvider tempVar_this = FContext.getCryptoProvider();
        byte[][] tempVar_2Dis = new byte[1][];
        ArrayHelper.fillEmpty(tempVar_2Dis,0);
        tempVar_2Dis[0] = buf;
        int[] tempVar_2Dis1 = new int[]{ 0 };
        tempVar_this.decryptFinal(FContext,tempVar_2Dis,0,tempVar_2Dis1,null,new TSBProgressFunc(),null);
        bufSize[0] = tempVar_2Dis1[0];
        if(FSpool != null)
            prevSpoolSize = FSpool.length;
        else
            prevSpoolSize = 0;
        // Enlarges the spool by the size reported in the query call.
        FSpool = (byte[])ArrayHelper.copy(FSpool,new byte[(prevSpoolSize + bufSize[0]) - (0)],false,true);
        tempVar_2Dis = new byte[1][];
        ArrayHelper.fillEmpty(tempVar_2Dis,0);
        tempVar_2Dis[0] = FSpool;
        tempVar_2Dis1 = new int[]{ bufSize[0] };
        // Writes the final output after the spooled update output.
        tempVar_this.decryptFinal(FContext,tempVar_2Dis,prevSpoolSize,tempVar_2Dis1,null,new TSBProgressFunc(),null);
        size[0] = tempVar_2Dis1[0];
        FSpool = tempVar_2Dis[0];
        // Trims the spool to the earlier bytes plus the count actually written.
        FSpool = (byte[])ArrayHelper.copy(FSpool,new byte[(prevSpoolSize + size[0]) - (0)],false,true);
        // The whole spool, including earlier decryptUpdate output, is written here in one call.
        writeToOutput(FSpool,0,(FSpool != null) ? FSpool.length : 0);
        tempVar_this = FContext.getCryptoProvider();
        TElCustomCryptoContext[] tempVar_2Dthis = new TElCustomCryptoContext[]{ FContext };
        // The provider may replace or clear the reference, and FContext takes whatever value it
        // leaves.
        tempVar_this.releaseCryptoContext(tempVar_2Dthis);
        FContext = tempVar_2Dthis[0];
    }

    @Override
    public void decryptUpdate(byte[] buf,int offset,int size)
    {
        byte[] localBuf = new byte[0];
        int localBufSize = 0;
        int localSize = 0;
        int prevSpoolSize = 0;
        // First call queries the output size, second call appends to the spool.
        TElCustomCryptoProvider tempVar_this = FContext.getCryptoProvider();
        byte[][] tempVar_2Dis = new byte[1][];
        ArrayHelper.fillEmpty(tempVar_2Dis,0);
        tempVar_2Dis[0] = localBuf;
        int[] tempVar_2Dis1 = new int[]{ localBufSize };
        // Size query for this chunk, the same as in encryptUpdate.
        tempVar_this.decryptUpdate(FContext,buf,offset,size,tempVar_2Dis,0,tempVar_2Dis1,null,new TSBProgressFunc(),null);
        localBufSize = tempVar_2Dis1[0];
        localSize = localBufSize;
        if(FSpool != null)
            prevSpoolSize = FSpool.length;
        else
            prevSpoolSize = 0;
        // Enlarges the spool by the reported size for this chunk.
        FSpool = (byte[])ArrayHelper.copy(FSpool,new byte[(prevSpoolSize + localSize) - (0)],false,true);
        tempVar_2Dis = new byte[1][];
        ArrayHelper.fillEmpty(tempVar_2Dis,0);
        tempVar_2Dis[0] = FSpool;
        tempVar_2Dis1 = new int[]{ localSize };
        // Writes after the existing spool contents, then the spool is trimmed to the real count.
        tempVar_this.decryptUpdate(FContext,buf,offset,size,tempVar_2Dis,prevSpoolSize,tempVar_2Dis1,null,new TSBProgressFunc(),null);
        localBufSize = tempVar_2Dis1[0];
        FSpool = tempVar_2Dis[0];
        FSpool = (byte[])ArrayHelper.copy(FSpool,new byte[(prevSpoolSize + localBufSize) - (0)],false,true);
    }

    @Override
    public int estimateOutputSize(byte[] buf,int offset,int size,TSBPublicKeyOperation operation)
    {
        int result = 0;
        {
            // Operations with ordinal 2 or 4 are rejected with the signing error; any other
            // operation goes on to the size calculation.
            int tempVar_case = operation.fpcOrdinal();
            if((tempVar_case == 2) || (tempVar_case == 4)) {
                throw(new EElPublicKeyCryptoError("Algorithm does not support signing"));

            }

        }

        // The check uses getKeyMaterial(), while the size below is read from FKeyMaterial.
        if(!(getKeyMaterial() instanceof TElECKeyMaterial))
            throw(new EElPublicKeyCryptoError("Bad key material"));

        // Rounds the field size up to whole bytes: 256 bits gives (256 + 7) >>> 3 = 32, and 521
        // bits gives 528 >>> 3 = 66.
        result = ((((TElECKeyMaterial)(FKeyMaterial)).getFieldBits() + 7) >>> (3));
        // For ordinal 0 the byte count is doubled plus one: 32 becomes 65, and 66 becomes 133.
        if(operation.fpcOrdinal() == 0)
            result = ((result << (1)) + 1);

        return result;
    }

    /**
     * Invoker for create(Class, provider).
     */
    public static final class VirtualCreate1339 extends VirtualClassMethodInvoker
    {
        public final TElECDHPublicKeyCrypto invoke(TElCustomCryptoProvider provider) {
            // Packs the provider into an Object[] for invokeObjectFunc and casts the returned
            // object.
            return (TElECDHPublicKeyCrypto)invokeObjectFunc(new Object[]{ provider });
        }

        public VirtualCreate1339()
        {
        }

        public VirtualCreate1339(MethodRecord ref)
        {
            super(ref);
        }

        public VirtualCreate1339(java.lang.Object thisArg,java.lang.String name,java.lang.Class[] args)
        {
            super(thisArg,name,args);
        }

    }

    /**
     * Invoker for create(Class, buf, provider).
     */
    public static final class VirtualCreate1349 extends VirtualClassMethodInvoker
    {
        public final TElECDHPublicKeyCrypto invoke(byte[] buf,TElCustomCryptoProvider provider) {
            // Packs buf and provider into an Object[] in the order of the target's parameters
            // after ct.
            return (TElECDHPublicKeyCrypto)invokeObjectFunc(new Object[]{ buf, provider });
        }

        public VirtualCreate1349()
        {
        }

        public VirtualCreate1349(MethodRecord ref)
        {
            super(ref);
        }

        public VirtualCreate1349(java.lang.Object thisArg,java.lang.String name,java.lang.Class[] args)
        {
            super(thisArg,name,args);
        }

    }

    /**
     * Invoker for create(Class, initAlgFlags, provider).
     */
    public static final class VirtualCreate1359 extends VirtualClassMethodInvoker
    {
        public final TElECDHPublicKeyCrypto invoke(int initAlgFlags,TElCustomCryptoProvider provider) {
            // initAlgFlags is autoboxed to Integer when placed in the Object[].
            return (TElECDHPublicKeyCrypto)invokeObjectFunc(new Object[]{ initAlgFlags, provider });
        }

        public VirtualCreate1359()
        {
        }

        public VirtualCreate1359(MethodRecord ref)
        {
            super(ref);
        }

        public VirtualCreate1359(java.lang.Object thisArg,java.lang.String name,java.lang.Class[] args)
        {
            super(thisArg,name,args);
        }

    }

    /**
     * Invoker for create(Class, buf, manager, provider).
     */
    public static final class VirtualCreate1369 extends VirtualClassMethodInvoker
    {
        public final TElECDHPublicKeyCrypto invoke(byte[] buf,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider) {
            // Argument order must match the target's parameter list after ct: buffer, manager,
            // provider.
            return (TElECDHPublicKeyCrypto)invokeObjectFunc(new Object[]{ buf, manager, provider });
        }

        public VirtualCreate1369()
        {
        }

        public VirtualCreate1369(MethodRecord ref)
        {
            super(ref);
        }

        public VirtualCreate1369(java.lang.Object thisArg,java.lang.String name,java.lang.Class[] args)
        {
            super(thisArg,name,args);
        }

    }

    /**
     * Invoker for create(Class, initAlgFlags, manager, provider).
     */
    public static final class VirtualCreate1379 extends VirtualClassMethodInvoker
    {
        public final TElECDHPublicKeyCrypto invoke(int initAlgFlags,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider) {
            // Boxes initAlgFlags and packs it with the manager and provider in parameter order.
            return (TElECDHPublicKeyCrypto)invokeObjectFunc(new Object[]{ initAlgFlags, manager, provider });
        }

        public VirtualCreate1379()
        {
        }

        public VirtualCreate1379(MethodRecord ref)
        {
            super(ref);
        }

        public VirtualCreate1379(java.lang.Object thisArg,java.lang.String name,java.lang.Class[] args)
        {
            super(thisArg,name,args);
        }

    }

    /**
     * Invoker for create(Class, manager, provider).
     */
    public static final class VirtualCreate1389 extends VirtualClassMethodInvoker
    {
        public final TElECDHPublicKeyCrypto invoke(TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider) {
            // Packs manager and provider in parameter order and casts the result.
            return (TElECDHPublicKeyCrypto)invokeObjectFunc(new Object[]{ manager, provider });
        }

        public VirtualCreate1389()
        {
        }

        public VirtualCreate1389(MethodRecord ref)
        {
            super(ref);
        }

        public VirtualCreate1389(java.lang.Object thisArg,java.lang.String name,java.lang.Class[] args)
        {
            super(thisArg,name,args);
        }

    }

    /**
     * Invoker for the create(Class) overload.
     */
    public static final class VirtualCreate1399 extends VirtualClassMethodInvoker
    {
        public final TElECDHPublicKeyCrypto invoke() {
            // Passes an empty argument array, since the target takes no parameters after ct.
            return (TElECDHPublicKeyCrypto)invokeObjectFunc(new Object[]{  });
        }

        public VirtualCreate1399()
        {
        }

        public VirtualCreate1399(MethodRecord ref)
        {
            super(ref);
        }

        public VirtualCreate1399(java.lang.Object thisArg,java.lang.String name,java.lang.Class[] args)
        {
            super(thisArg,name,args);
        }

    }

}
