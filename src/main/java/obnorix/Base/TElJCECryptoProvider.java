package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.ShortString;
import app.crypto.support.VirtualClassMethodInvoker;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 This class represents a JCE crypto provider.
 */


public class TElJCECryptoProvider extends TElCustomCryptoProvider {

    ArrayList FContexts;
    ByteArrayOutputStream FHash;
    Provider FJCEProvider;
    ArrayList FKeys;
    TElSharedResource FLock;
    String FStorePIN;
    String FStoreType;

    public final byte[] addAlgorithmPrefix(TElCustomCryptoContext Context, byte[] s) {
        byte[] blob;

        byte[] Buffer = ((TElJCECryptoContext)(Context)).FHashOID;

        ShortString ls = ShortString.withCapacity((byte) -1);
        ArrayHelper.concatShortStrings(ls, ShortString.fromString("\u0006"), ArrayHelper.byteToChar((byte)((Buffer != null ? Buffer.length : 0) & 0xFF)));
        blob = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(ArrayHelper.shortStringToString(ls)), Buffer), SBUtils.bytesOfString("\u0005\0"));
        ls = ShortString.withCapacity((byte) -1);
        ArrayHelper.concatShortStrings(ls, ShortString.fromString("0"), ArrayHelper.byteToChar((byte)((blob != null ? blob.length : 0) & 0xFF)));
        blob = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(ArrayHelper.shortStringToString(ls)), blob);
        ls = ShortString.withCapacity((byte) -1);
        ArrayHelper.concatShortStrings(ls, ShortString.fromString("\u0004"), ArrayHelper.byteToChar((byte)((s != null ? s.length : 0) & 0xFF)));
        s = SBBufferUtils.sbConcatArrays(blob, SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(ArrayHelper.shortStringToString(ls)), s));
        ls = ShortString.withCapacity((byte) -1);
        ArrayHelper.concatShortStrings(ls, ShortString.fromString("0"), ArrayHelper.byteToChar((byte)((s != null ? s.length : 0) & 0xFF)));
        s = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(ArrayHelper.shortStringToString(ls)), s);
        return s;
    }

    public final void clearContexts() {
        FLock.waitToWrite();
        try {
            int cnt = FContexts.getCount() - 1;
            if (cnt >= 0) {
                int i = -1;
                do {
                    i++;
                    doDestroyObject(((DestructibleObject)(FContexts.getItem(i))));
                    ((TElCustomCryptoContext)(FContexts.getItem(i))).Free();
                } while (cnt > i);
            }

            FContexts.clear();
        } finally {
            FLock.done();
        }
    }

    public final void clearKeys() {
        FLock.waitToWrite();
        try {
            int cnt = FKeys.getCount() - 1;
            if (cnt >= 0) {
                int i = -1;
                do {
                    i++;
                    doDestroyObject(((DestructibleObject)(FKeys.getItem(i))));
                    ((TElCustomCryptoKey)(FKeys.getItem(i))).Free();
                } while (cnt > i);
            }

            FKeys.clear();
        } finally {
            FLock.done();
        }
    }

    @Override
    public TElCustomCryptoKey cloneKey(TElCustomCryptoKey Handle) {
        TElCustomCryptoKey result;
        int Index;

        int I = 0;
        FLock.waitToRead();
        try {
            Index = FKeys.indexOf(Handle);
        } finally {
            FLock.done();
        }

        if (Index < 0) {
            throw new EElJCECryptoProviderError("Invalid key material");
        }

        result = Handle.clone(null);
        FLock.waitToWrite();
        try {
            I = FKeys.indexOf(result);
            if (I < 0) {
                FKeys.add(result);
            }

            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }

    @Override
    public TElCustomCryptoObject cloneObject(TElCustomCryptoObject Handle) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    @Override
    public TElCustomCryptoKeyContainer createKeyContainer(boolean AsDefault, String KeyContainer, TSBKeyContainerAccessMode AccessMode, TElCPParameters Params) {
        return null;
    }

    @Override
    public TElCustomCryptoObject createObject(TElCPParameters Params) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    // constructor

    public TElJCECryptoProvider() {
        super();
    }

    public TElJCECryptoProvider(TElCustomCryptoProviderOptions Options) {
        super(Options);
    }

    public static TElJCECryptoProvider create(Class cls) {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static TElJCECryptoProvider create__fpcvirtualclassmethod__(Class cls) {
        return new TElJCECryptoProvider();
    }

    public static TElJCECryptoProvider create(Class cls, TElCustomCryptoProviderOptions Options) {
        CreateWithOptionsInvoker invoker = new CreateWithOptionsInvoker();
        new CreateWithOptionsInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderOptions.class}).fpcDeepCopy(invoker);
        return invoker.invoke(Options);
    }

    public static TElJCECryptoProvider create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProviderOptions Options) {
        return new TElJCECryptoProvider(Options);
    }

    // destructor
    @Override
    public void deinit() {
        clearKeys();
        clearContexts();
        Object[] keys = {FKeys};
        SBUtils.freeAndNil(keys);
        FKeys = (ArrayList) keys[0];
        Object[] contexts = {FContexts};
        SBUtils.freeAndNil(contexts);
        FContexts = (ArrayList) contexts[0];
        Object[] lock = {FLock};
        SBUtils.freeAndNil(lock);
        FLock = (TElSharedResource) lock[0];
        FJCEProvider = null;
        FHash = null;
    }

    @Override
    public void deleteKey(TElCustomCryptoKey[] Handle) {
        TElCustomCryptoKey[] h = new TElCustomCryptoKey[1];
        h[0] = Handle[0];
        releaseKey(h);
        Handle[0] = h[0];
    }

    @Override
    public void deleteKeyContainer(TElCustomCryptoKeyContainer[] Handle) {

    }


    @Override
    public void deleteObject(TElCustomCryptoObject[] Handle) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    public final Field findField(Object target, String name) {
        Field[] ff;
        Class cls = target.getClass();

        do {
            ff = cls.getDeclaredFields();
            int cnt = (ff != null ? ff.length : 0) - 1;
            if (cnt >= 0) {
                int i = -1;
                do {
                    i++;
                    if (ff[i].getName().equals(name)) {
                        {
                            if (!ff[i].isAccessible()) {
                                ff[i].setAccessible(true);
                            }
                        }
                        return ff[i];
                    }
                } while (cnt > i);
            }

            cls = cls.getSuperclass();
        } while (cls != null);

        return null;
    }

    public final Method findMethod(Object target, String name) {
        Method[] mm;
        Class cls = target.getClass();

        do {
            mm = cls.getDeclaredMethods();
            int cnt = (mm != null ? mm.length : 0) - 1;
            if (cnt >= 0) {
                int i = -1;
                do {
                    i++;
                    if (mm[i].getName().equals(name)) {
                        {
                            if (!mm[i].isAccessible()) {
                                mm[i].setAccessible(true);
                            }
                        }
                        return mm[i];
                    }
                } while (cnt > i);
            }

            cls = cls.getSuperclass();
        } while (cls != null);

        return null;
    }

    @Override
    public int getAlgorithmClass(int algorithm) {
        int result;

        if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) {
            if (algorithm == 28673) {
                result = 2;
            } else {
                result = 1;
            }
        } else if (SBConstants.isPublicKeyAlgorithm(algorithm)) {
            result = 3;
        } else if (SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm)) {
            result = 4;
        } else {
            result = 0;
        }

        return result;
    }

    @Override
    public byte[] getAlgorithmProperty(int algorithm, int keyBits, byte[] property) {
        byte[] result;
        int I = 0;

        result = SBUtils.emptyArray();
        if (SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm)) {
            if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)) {
                result = SBCryptoProvUtils.getBufferFromInteger(SBUtils.getDigestSizeBits(algorithm));
            } else {
                throw new EElCryptoProviderError(SBStrUtils.format("Unknown algorithm property (%s)", new Object[]{SBUtils.stringOfBytes(property)}));
            }
        } else if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) {
            if (SBBufferUtils.compareContent(property, SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)) {
                switch (algorithm) {
                    case 28673:
                    case 28677:
                    case 28688: {
                        I = 16;
                        break;
                    }
                    case 28674: {
                        I = 8;
                        break;
                    }
                    case 28675:
                    case 28678: {
                        I = 24;
                        break;
                    }
                    case 28679: {
                        I = 32;
                        break;
                    }
                }
            } else {
                if (!(SBBufferUtils.compareContent(property, SBCryptoProv.SB_ALGPROP_BLOCK_SIZE))) {
                    return result;
                }

                switch (algorithm) {
                    case 28677:
                    case 28678:
                    case 28679: {
                        I = 0x10;
                        break;
                    }
                    case 28674:
                    case 28675:
                    case 28688: {
                        I = 8;
                        break;
                    }
                }
            }

            result = SBCryptoProvUtils.getBufferFromInteger(I);
        } else {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(algorithm)}));
        }

        return result;
    }

    @Override
    public TElCustomCryptoProvider getDefaultInstance() {
        TElCustomCryptoProvider result;
        result = SBCryptoProvJCE.jceCryptoProvider();
        return result;
    }

    public Provider getJCEProvider() {
        Provider result;
        result = FJCEProvider;
        return result;
    }

    public String getStorePIN() {
        String result;
        result = FStorePIN;
        return result;
    }

    public String getStoreType() {
        String result;
        result = FStoreType;
        return result;
    }

    @Override
    public void init() {
        FKeys = new ArrayList();
        FContexts = new ArrayList();
        FLock = new TElSharedResource();
        FHash = new ByteArrayOutputStream();
        FJCEProvider = null;
        FStorePIN = "";
        FStoreType = "PKCS11";
    }

    public final TElCustomCryptoKey internalCreateKey(int Algorithm, int KeyBits, byte[] KeyOID, byte[] KeyParamOID, TElCPParameters Params) {
        TElCustomCryptoKey result;
        int I = 0;
        int cnt = 0;

        if (Algorithm == 32767) {
            Algorithm = SBConstants.getAlgorithmByOID(KeyOID, false);
        }

        if (!(isAlgorithmSupported(Algorithm, 0))) {
            throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(Algorithm)}));
        }

        result = new TElJCECryptoKey(this, Algorithm, getStoreType());
        if (Params != null) {
            I = -1;
            cnt = Params.getCount() - 1;
            if (cnt >= 0) {
                do {
                    I++;
                    ((TElJCECryptoKey)(result)).setKeyProp(Params.getOID(I), Params.getValue(I));
                } while (cnt > I);
            }
        }

        FLock.waitToWrite();
        try {
            FKeys.add(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }

    public final void internalDecryptInit(TElCustomCryptoContext Context) {
        try {
            TElJCECryptoContext h = (TElJCECryptoContext)(Context);
            switch (h.FContextType.fpcOrdinal()) {
                case 1: {
                    h.FCipher.init(Cipher.DECRYPT_MODE, h.FKey.getSecretKey(), new IvParameterSpec(SBUtils.byteArrayToJByteArray(h.FKey.FIV)));
                    break;
                }
                case 2: {
                    h.FSpool = new byte[0];
                    h.FCipher.init(Cipher.DECRYPT_MODE, h.FKey.getSecretKey());
                    break;
                }
                default: {
                    throw new EElJCECryptoProviderError("Invalid algorithm");
                }
            }
            h.FOperation = TSBJCECryptoContextOperation.ccoDecrypt;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void internalEncryptInit(TElCustomCryptoContext Context) {
        try {
            TElJCECryptoContext h = (TElJCECryptoContext)(Context);
            switch (h.FContextType.fpcOrdinal()) {
                case 1: {
                    h.FCipher.init(Cipher.ENCRYPT_MODE, h.FKey.getSecretKey(), new IvParameterSpec(SBUtils.byteArrayToJByteArray(h.FKey.FIV)));
                    break;
                }
                case 2: {
                    h.FSpool = new byte[0];
                    h.FCipher.init(Cipher.ENCRYPT_MODE, h.FKey.getPublicKey());
                    break;
                }
                default: {
                    throw new EElJCECryptoProviderError("Invalid algorithm");
                }
            }
            h.FOperation = TSBJCECryptoContextOperation.ccoEncrypt;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void internalMacInit(TElCustomCryptoContext Context) {
        try {
            TElJCECryptoContext h = (TElJCECryptoContext)(Context);
            if (h.FContextType.fpcOrdinal() != 4) {
                throw new EElJCECryptoProviderError("Invalid algorithm");
            }
            h.FMac.init(h.FKey.FSecretKey);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void internalSignInit(TElCustomCryptoContext Context, boolean Detached) {
        try {
            TElJCECryptoContext h = (TElJCECryptoContext)(Context);
            if (h.FContextType.fpcOrdinal() != 2) {
                throw new EElJCECryptoProviderError("Invalid algorithm");
            }
            h.FSignature.initSign((PrivateKey)(h.FKey.getSecretKey()));
            h.FSpool = new byte[0];
            if (!Detached) {
                throw new EElJCECryptoProviderError("Invalid cipher mode of operation");
            }
            h.FOperation = TSBJCECryptoContextOperation.ccoSignDetached;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void internalVerifyInit(TElCustomCryptoContext Context, byte[] s, int Offset, int Size) {
        try {
            TElJCECryptoContext h = (TElJCECryptoContext)(Context);
            if (h.FContextType.fpcOrdinal() != 2) {
                throw new EElJCECryptoProviderError("Invalid algorithm");
            }
            h.FSignature.initVerify((PublicKey)(h.FKey.getPublicKey()));
            h.FBuf = SBUtils.byteArrayToJByteArray(SBStrUtils.sbCopy(s, Offset, Size));
            h.FSpool = new byte[0];
            if (Size == 0) {
                throw new EElJCECryptoProviderError("Invalid cipher mode of operation");
            }
            h.FOperation = TSBJCECryptoContextOperation.ccoVerifyDetached;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int listKeyContainers(TElStringList Containers, TElCPParameters Params) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    @Override
    public int listKeyContainers(TElStringList Containers, int Criteria, int Flags, TElCPParameters Params) {
        int result;
        result = 0;
        return result;
    }

    @Override
    public TElCustomCryptoKeyContainer openKeyContainer(String KeyContainer, TSBKeyContainerAccessMode AccessMode, boolean Create, TElCPParameters Params) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    @Override
    public void randomInit(byte[] Seed, int SeedOffset, int SeedLen, TElCPParameters Params) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    @Override
    public void randomSeed(byte[] Seed, int SeedOffset, int SeedLen) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    public final void randomSeedTime() {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    @Override
    public int randomGenerate(int Range) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    @Override
    public void randomGenerate(byte[][] Buffer, int BufferOffset, int Size) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    @Override
    public void releaseCryptoContext(TElCustomCryptoContext[] Handle) {
        int I;

        if (!(Handle[0] instanceof TElJCECryptoContext)) {
            throw new EElJCECryptoProviderError("Invalid context");
        }

        FLock.waitToWrite();
        try {
            I = FContexts.indexOf(Handle[0]);
            if (I >= 0) {
                doDestroyObject(((DestructibleObject)(Handle[0])));
                FContexts.removeAt(I);
                {
                    TElCustomCryptoContext h[] = new TElCustomCryptoContext[1];
                    h[0] = Handle[0];
                    SBUtils.freeAndNil(h);
                    Handle[0] = h[0];
                }
            }
        } finally {
            FLock.done();
        }
    }

    @Override
    public void releaseKey(TElCustomCryptoKey[] Handle) {
        int I;

        FLock.waitToWrite();
        try {
            I = FKeys.indexOf(Handle[0]);
            if (I >= 0) {
                doDestroyObject(((DestructibleObject)(Handle[0])));
                FKeys.removeAt(I);
                {
                    TElCustomCryptoKey h[] = new TElCustomCryptoKey[1];
                    h[0] = Handle[0];
                    SBUtils.freeAndNil(h);
                    Handle[0] = h[0];
                }
            }
        } finally {
            FLock.done();
        }
    }

    @Override
    public void releaseKeyContainer(TElCustomCryptoKeyContainer[] Handle) {

    }

    @Override
    public void releaseObject(TElCustomCryptoObject[] Handle) {
        throw new EElJCECryptoProviderError("Feature not available");
    }

    public final byte[] removeAlgorithmPrefix(byte[] s, byte[][] Prefix, byte[][] Suffix) {
        byte[] result;
        result = new byte[0];
        boolean success = false;
        TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
        try {
            if (root.loadFromBuffer(s, 0, s != null ? s.length : 0) && (root.getCount() == 1) && root.getField(0).checkType((byte)(48), true)) {
                {
                    TElASN1ConstrainedTag obj = (TElASN1ConstrainedTag)(root.getField(0));
                    if ((obj.getCount() == 2) && (obj.getField(0).checkType((byte)(48), true)) && (obj.getField(1).checkType((byte)(4), false))) {
                        {
                            result = (byte[])(((TElASN1SimpleTag)(obj.getField(1))).getContent());

                            {
                                TElASN1ConstrainedTag id = (TElASN1ConstrainedTag)(obj.getField(0));
                                if ((id.getCount() <= 2) && (id.getField(0).checkType((byte)(6), false))) {
                                    byte[] h[] = new byte[1][];
                                    h[0] = Prefix[0];
                                    h[0] = (byte[])(((TElASN1SimpleTag)(id.getField(0))).getContent());
                                    Prefix[0] = h[0];
                                    if (id.getCount() != 2) {
                                        Suffix[0] = new byte[]{};
                                    } else {
                                        TElASN1CustomTag tag = id.getField(1);
                                        byte[] h1[] = new byte[1][];
                                        h1[0] = Suffix[0];
                                        int[] olen = new int[1];
                                        int[] h2 = new int[1];
                                        h2[0] = 0;
                                        tag.saveToBuffer(h1, h2);
                                        Suffix[0] = h1[0];
                                        olen[0] = h2[0];
                                        byte[] h3[] = new byte[1][];
                                        h3[0] = Suffix[0];
                                        byte[] h4 = new byte[olen[0]];
                                        Suffix[0] = h3[0];
                                        olen = new int[] {olen[0]};
                                        Suffix[0] = (byte[])(ArrayHelper.setLength(Suffix[0], h4, false, true));
                                        byte[] h5[] = new byte[1][];
                                        h5[0] = Suffix[0];
                                        tag.saveToBuffer(h5, olen);
                                        Suffix[0] = h5[0];
                                        h4 = Suffix[0];
                                        byte[] h6 = new byte[olen[0]];
                                        Suffix[0] = h6;
                                        Suffix[0] = (byte[])(ArrayHelper.setLength(h4, h6, false, true));
                                    }

                                    success = true;
                                }
                            }
                        }
                    }
                }
            }

        } finally {
            {
                TElASN1ConstrainedTag h[] = new TElASN1ConstrainedTag[1];
                h[0] = root;
                SBUtils.freeAndNil(h);
                root = h[0];
            }

        }

        if (!success) {
            throw new EElJCECryptoProviderError("Bad signature formatting");
        }

        return result;
    }

    public void setJCEProvider(Provider JCEProvider) {
        FJCEProvider = JCEProvider;
    }

    public void setStorePIN(String StorePIN) {
        FStorePIN = StorePIN;
    }

    public void setStoreType(String StoreType) {
        FStoreType = StoreType;
    }

    // overriden methods

    @Override
    public TElCustomCryptoKey createKey(int Algorithm, int KeyBits, TElCPParameters Params) {
        TElCustomCryptoKey result;
        result = internalCreateKey(Algorithm, KeyBits, SBUtils.emptyArray(), SBUtils.emptyArray(), Params);
        return result;
    }

    @Override
    public TElCustomCryptoKey createKey(byte[] KeyOID, byte[] KeyParamOID, TElCPParameters Params) {
        TElCustomCryptoKey result;
        result = internalCreateKey(32767, 0, KeyOID, KeyParamOID, Params);
        return result;
    }

    @Override
    public void decryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int BufferOffset, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        int I = 0;

        try {
            ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
            if (!(Context instanceof TElJCECryptoContext)) {
                throw new EElJCECryptoProviderError("Invalid context");
            }

            {
                TElJCECryptoContext h = (TElJCECryptoContext)(Context);
                switch (h.FContextType.fpcOrdinal()) {
                    case 1: {
                        I = h.FCipher.getOutputSize(0);
                        if ((Buffer[0] == null) || (Buffer[0].length == 0)) {
                            Size[0] = I;
                        } else if (Size[0] < I) {
                            throw new EElJCECryptoProviderError("Buffer too small");
                        } else {
                            byte[] s = h.FCipher.doFinal();
                            Size[0] = s != null ? s.length : 0;
                            SBBufferUtils.sbMove(s, 0, Buffer[0], BufferOffset, s != null ? s.length : 0, false);
                        }

                        break;
                    }
                    case 2: {
                        I = h.FCipher.getOutputSize(h.FSpool != null ? h.FSpool.length : 0);
                        if ((Buffer[0] == null) || (Buffer[0].length == 0)) {
                            Size[0] = I;
                        } else if (Size[0] < I) {
                            throw new EElJCECryptoProviderError("Buffer too small");
                        } else {
                            byte[] s = h.FCipher.doFinal(SBUtils.byteArrayToJByteArray(h.FSpool), 0, h.FSpool != null ? h.FSpool.length : 0);
                            Size[0] = s != null ? s.length : 0;
                            SBBufferUtils.sbMove(s, 0, Buffer[0], BufferOffset, s != null ? s.length : 0, false);
                        }

                        break;
                    }
                    default: {
                        throw new EElJCECryptoProviderError("Invalid context");
                    }
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public TElCustomCryptoContext decryptInit(int Algorithm, int KeyBits, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        TElCustomCryptoContext result;
        ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
        if (!(isAlgorithmSupported(Algorithm, KeyBits))) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(Algorithm)}));
        }

        result = new TElJCECryptoContext(Algorithm, KeyBits, Key, this, Params);
        boolean success = false;
        try {
            internalDecryptInit(result);
            success = true;
        } finally {
            if (!success) {
                {
                    SBUtils.freeAndNil(new Object[]{result});
                    result = null;
                }

            }

        }
        FLock.waitToWrite();
        try {
            FContexts.add(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }

    @Override
    public TElCustomCryptoContext decryptInit(byte[] Algorithm, byte[] Parameters, int KeyBits, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        TElCustomCryptoContext result;
        ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
        if (!(isAlgorithmSupported(Algorithm, Parameters, KeyBits))) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(Algorithm)}));
        }

        result = new TElJCECryptoContext(Algorithm, Parameters, KeyBits, Key, this, Params);
        boolean success = false;
        try {
            internalDecryptInit(result);
            success = true;
        } finally {
            if (!success) {
                {
                    SBUtils.freeAndNil(new Object[]{result});
                    result = null;
                }

            }

        }
        FLock.waitToWrite();
        try {
            FContexts.add(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }

    @Override
    public TElCustomCryptoKey decryptKey(byte[] s, int SrcOffset, int SrcSize, byte[] KeyOID, byte[] KeyParamOID, TElCustomCryptoKey Key, byte[] Algorithm, byte[] Parameters, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        TElCustomCryptoKey result;
        byte[] Buf = new byte[0];

        ProgressFunc = ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
        if (!isOperationSupported(9, Algorithm, Parameters, 0, Key, Params)) {
            throw new EElJCECryptoProviderError("Decryption failed");
        }

        byte[][] h = new byte[1][];
        ArrayHelper.initByteArrays(h, 0);
        h[0] = Buf;
        int sz = 0;
        int[] sz1 = new int[]{sz};
        decrypt(Algorithm, Parameters, 0, Key, s, SrcOffset, SrcSize, h, 0, sz1, Params, new TSBProgressFunc(), null);
        sz = sz1[0];
        byte[] outbuf = h[0];
        byte[] newb = new byte[sz];
        Buf = (byte[])(ArrayHelper.setLength(outbuf, newb, false, true));

        int[] llen = new int[1];
        llen[0] = sz;
        byte[][] h1 = new byte[1][];
        ArrayHelper.initByteArrays(h1, 0);
        h1[0] = Buf;
        decrypt(Algorithm, Parameters, 0, Key, s, SrcOffset, SrcSize, h1, 0, llen, Params, ProgressFunc, ProgressObj);
        outbuf = h1[0];
        newb = new byte[llen[0]];
        Buf = (byte[])(ArrayHelper.setLength(outbuf, newb, false, true));
        result = createKey(KeyOID, KeyParamOID, Params);
        result.setValue(Buf);
        return result;
    }

    @Override
    public void decryptUpdate(TElCustomCryptoContext Context, byte[] s, int Offset, int Size, byte[][] Buffer, int BufferOffset, int[] BufferSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        int dcnt;

        ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
        if (!(Context instanceof TElJCECryptoContext)) {
            throw new EElJCECryptoProviderError("Invalid context");
        }

        {
            TElJCECryptoContext oldspool = (TElJCECryptoContext)(Context);
            switch (oldspool.FContextType.fpcOrdinal()) {
                case 1: {
                    dcnt = oldspool.FCipher.getOutputSize(Size);
                    if ((Buffer[0] == null) || (Buffer[0].length == 0)) {
                        while (true) {
                            BufferSize[0] = dcnt;
                            if (BufferSize[0] == 0) {
                                BufferSize[0] = 1;
                            }

                            break;
                        }
                    } else if (BufferSize[0] < dcnt) {
                        throw new EElJCECryptoProviderError("Buffer too small");
                    } else {
                        byte[] oouffer = oldspool.FCipher.update(SBUtils.byteArrayToJByteArray(s), Offset, Size);
                        BufferSize[0] = oouffer != null ? oouffer.length : 0;
                        SBBufferUtils.sbMove(oouffer, 0, Buffer[0], BufferOffset, oouffer != null ? oouffer.length : 0, false);
                        break;
                    }

                    break;
                }
                case 2: {
                    if ((Buffer[0] == null) || (Buffer[0].length == 0)) {
                        BufferSize[0] = 1;
                    } else {
                        dcnt = oldspool.FSpool != null ? oldspool.FSpool.length : 0;
                        byte[] spool[] = new byte[1][];
                        spool[0] = oldspool.FSpool;
                        byte[] newb = new byte[dcnt + Size];
                        oldspool.FSpool = (byte[])(ArrayHelper.setLength(spool[0], newb, false, true));
                        SBBufferUtils.sbMove(s, Offset, oldspool.FSpool, dcnt, Size);
                        BufferSize[0] = 0;
                    }
                    break;
                }
                default: {
                    throw new EElJCECryptoProviderError("Invalid context");
                }
            }
        }
    }

    @Override
    public void encryptFinal(TElCustomCryptoContext Context, byte[][] Buffer, int BufferOffset, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        int I = 0;

        try {
            ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
            if (!(Context instanceof TElJCECryptoContext)) {
                throw new EElJCECryptoProviderError("Invalid context");
            }

            {
                TElJCECryptoContext h1 = (TElJCECryptoContext)(Context);
                switch (h1.FContextType.fpcOrdinal()) {
                    case 1: {
                        I = h1.FCipher.getOutputSize(0);
                        if ((Buffer[0] == null) || (Buffer[0].length == 0)) {
                            Size[0] = I;
                        } else if (Size[0] < I) {
                            throw new EElJCECryptoProviderError("Buffer too small");
                        } else {
                            byte[] s = h1.FCipher.doFinal();
                            Size[0] = s != null ? s.length : 0;
                            SBBufferUtils.sbMove(s, 0, Buffer[0], BufferOffset, s != null ? s.length : 0, false);
                        }

                        break;
                    }
                    case 2: {
                        I = h1.FCipher.getOutputSize(h1.FSpool != null ? h1.FSpool.length : 0);
                        if ((Buffer[0] == null) || (Buffer[0].length == 0)) {
                            Size[0] = I;
                        } else if (Size[0] < I) {
                            throw new EElJCECryptoProviderError("Buffer too small");
                        } else {
                            byte[] s = h1.FCipher.doFinal(SBUtils.byteArrayToJByteArray(h1.FSpool), 0, h1.FSpool != null ? h1.FSpool.length : 0);
                            Size[0] = s != null ? s.length : 0;
                            SBBufferUtils.sbMove(s, 0, Buffer[0], BufferOffset, s != null ? s.length : 0, false);
                        }

                        break;
                    }
                    default: {
                        throw new EElJCECryptoProviderError("Invalid context");
                    }
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public TElCustomCryptoContext encryptInit(int Algorithm, int KeyBits, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        TElCustomCryptoContext result;
        ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
        if (!(isAlgorithmSupported(Algorithm, KeyBits))) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(Algorithm)}));
        }

        result = new TElJCECryptoContext(Algorithm, KeyBits, Key, this, Params);
        boolean success = false;
        try {
            internalEncryptInit(result);
            success = true;
        } finally {
            if (!success) {
                {
                    SBUtils.freeAndNil(new Object[]{result});
                    result = null;
                }

            }

        }
        FLock.waitToWrite();
        try {
            FContexts.add(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }

    @Override
    public TElCustomCryptoContext encryptInit(byte[] Algorithm, byte[] Parameters, int KeyBits, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        TElCustomCryptoContext result;
        ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
        if (!(isAlgorithmSupported(Algorithm, Parameters, KeyBits))) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(Algorithm)}));
        }

        result = new TElJCECryptoContext(Algorithm, Parameters, KeyBits, Key, this, Params);
        boolean success = false;
        try {
            internalEncryptInit(result);
            success = true;
        } finally {
            if (!success) {
                {
                    SBUtils.freeAndNil(new Object[]{result});
                    result = null;
                }

            }

        }
        FLock.waitToWrite();
        try {
            FContexts.add(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }

    @Override
    public void encryptUpdate(TElCustomCryptoContext Context, byte[] s, int Offset, int Size, byte[][] Buffer, int BufferOffset, int[] BufferSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        int dcnt;

        ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
        if (!(Context instanceof TElJCECryptoContext)) {
            throw new EElJCECryptoProviderError("Invalid context");
        }

        {
            TElJCECryptoContext oldspool = (TElJCECryptoContext)(Context);
            switch (oldspool.FContextType.fpcOrdinal()) {
                case 1: {
                    dcnt = oldspool.FCipher.getOutputSize(Size);
                    if ((Buffer[0] == null) || (Buffer[0].length == 0)) {
                        while (true) {
                            BufferSize[0] = dcnt;
                            if (BufferSize[0] == 0) {
                                BufferSize[0] = 1;
                            }

                            break;
                        }
                    } else if (BufferSize[0] < dcnt) {
                        throw new EElJCECryptoProviderError("Buffer too small");
                    } else {
                        byte[] oouffer = oldspool.FCipher.update(SBUtils.byteArrayToJByteArray(s), Offset, Size);
                        BufferSize[0] = oouffer != null ? oouffer.length : 0;
                        SBBufferUtils.sbMove(oouffer, 0, Buffer[0], BufferOffset, oouffer != null ? oouffer.length : 0, false);
                        break;
                    }

                    break;
                }
                case 2: {
                    if ((Buffer[0] == null) || (Buffer[0].length == 0)) {
                        BufferSize[0] = 1;
                    } else {
                        dcnt = oldspool.FSpool != null ? oldspool.FSpool.length : 0;
                        byte[] spool[] = new byte[1][];
                        spool[0] = oldspool.FSpool;
                        byte[] newb = new byte[dcnt + Size];
                        oldspool.FSpool = (byte[])(ArrayHelper.setLength(spool[0], newb, false, true));
                        SBBufferUtils.sbMove(s, Offset, oldspool.FSpool, dcnt, Size);
                        BufferSize[0] = 0;
                    }
                    break;
                }
                default: {
                    throw new EElJCECryptoProviderError("Invalid context");
                }
            }
        }
    }

    @Override
    public int getAlgorithmClass(byte[] Algorithm, byte[] Parameters) {
        int result;

        result = SBConstants.getAlgorithmByOID(Algorithm, true);
        if (result == 32767) { result = 0; } else { result = getAlgorithmClass(result); };
        return result;
    }

    @Override
    public byte[] getAlgorithmProperty(byte[] Algorithm, byte[] Parameters, int KeyBits, byte[] Property) {
        byte[] result;

        int InternalAlgorithm = SBConstants.getAlgorithmByOID(Algorithm, true);
        if (InternalAlgorithm == 32767) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(Algorithm)}));
        } else { result = getAlgorithmProperty(InternalAlgorithm, KeyBits, Property); };
        return result;
    }

    @Override
    public byte[] hashFinal(TElCustomCryptoContext Context, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        byte[] result;

        ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
        result = new byte[0];
        if (!(Context instanceof TElJCECryptoContext)) {
            throw new EElJCECryptoProviderError("Invalid context");
        }

        {
            TElJCECryptoContext oldspool = (TElJCECryptoContext)(Context);
            if ((oldspool.FContextType.fpcOrdinal() == 3) || (oldspool.FContextType.fpcOrdinal() == 4)) {
                if (SBConstants.isHashAlgorithm(oldspool.FAlgorithm)) {
                    result = SBBufferUtils.cloneArray(SBUtils.jByteArrayToByteArray(oldspool.FHashFunction.digest()));
                } else if (SBConstants.isMACAlgorithm(oldspool.FAlgorithm)) {
                    result = SBBufferUtils.cloneArray(SBUtils.jByteArrayToByteArray(oldspool.FMac.doFinal()));
                }
            } else {
                throw new EElJCECryptoProviderError("Invalid context");
            }
        }

        return result;
    }

    @Override
    public TElCustomCryptoContext hashInit(int Algorithm, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        TElCustomCryptoContext result;

        ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
        if (!(isAlgorithmSupported(Algorithm, 0))) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(Algorithm)}));
        }

        if (!SBConstants.isHashAlgorithm(Algorithm) && !SBConstants.isMACAlgorithm(Algorithm)) {
            throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported hash algorithm (%d)", new Object[]{Integer.valueOf(Algorithm)}));
        }

        result = new TElJCECryptoContext(Algorithm, 0, Key, this, Params);
        boolean success = false;
        try {
            if (SBConstants.isMACAlgorithm(Algorithm)) {
                internalMacInit(result);
            }

            success = true;
        } finally {
            if (!success) {
                {
                    SBUtils.freeAndNil(new Object[]{result});
                    result = null;
                }

            }

        }
        FLock.waitToWrite();
        try {
            FContexts.add(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }

    @Override
    public TElCustomCryptoContext hashInit(byte[] Algorithm, byte[] Parameters, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        TElCustomCryptoContext result;

        ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
        if (!(isAlgorithmSupported(Algorithm, Parameters, 0))) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(Algorithm)}));
        }

        int dgAlg = SBConstants.getAlgorithmByOID(Algorithm, true);
        if (SBConstants.isHashAlgorithm(dgAlg) || SBConstants.isMACAlgorithm(dgAlg) || (dgAlg == 32767)) {
            result = new TElJCECryptoContext(Algorithm, Parameters, 0, Key, this, Params);
            boolean success = false;
            try {
                if (SBConstants.isMACAlgorithm(dgAlg)) {
                    internalMacInit(result);
                    success = true;
                }

                success = true;
            } finally {
                if (!success) {
                    {
                        SBUtils.freeAndNil(new Object[]{result});
                        result = null;
                    }

                }

            }
            FLock.waitToWrite();
            try {
                FContexts.add(result);
                doCreateObject(result);
            } finally {
                FLock.done();
            }

        } else {
            throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported hash algorithm (%d)", new Object[]{Integer.valueOf(dgAlg)}));
        }

        return result;
    }

    @Override
    public void hashUpdate(TElCustomCryptoContext Context, byte[] s, int Offset, int Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
        if (!(Context instanceof TElJCECryptoContext)) {
            throw new EElJCECryptoProviderError("Invalid context");
        }

        {
            TElJCECryptoContext oldspool = (TElJCECryptoContext)(Context);
            if ((oldspool.FContextType.fpcOrdinal() == 3) || (oldspool.FContextType.fpcOrdinal() == 4)) {
                if (SBConstants.isHashAlgorithm(oldspool.FAlgorithm)) {
                    oldspool.FHashFunction.update(SBUtils.byteArrayToJByteArray(s), Offset, Size);
                } else if (SBConstants.isMACAlgorithm(oldspool.FAlgorithm)) {
                    oldspool.FMac.update(SBUtils.byteArrayToJByteArray(s), Offset, Size);
                }
            } else {
                throw new EElJCECryptoProviderError("Invalid context");
            }
        }
    }

    @Override
    public boolean isAlgorithmSupported(int Algorithm, int KeyBits) {
        boolean result;
        boolean supported = false;
        if ((Algorithm == 28706) || (Algorithm == 29448) || (Algorithm == 28673) || (Algorithm == 28674) || (Algorithm == 28675) || (Algorithm == 28677) || (Algorithm == 28678) || (Algorithm == 28679) || (Algorithm == 28688) || (Algorithm == 29446) || (Algorithm == 29441) || (Algorithm == 29443) || (Algorithm == 29444) || (Algorithm == 28931) || (Algorithm == 28930) || (Algorithm == 28929) || (Algorithm == 28932) || (Algorithm == 28933) || (Algorithm == 28934) || (Algorithm == 29445) || (Algorithm == 29697) || (Algorithm == 29698) || (((Algorithm - 4) ^ 0x80000000) < (2 ^ 0x80000000)) || ((Algorithm ^ 0x80000000) < (4 ^ 0x80000000)) || (((Algorithm - 8) ^ 0x80000000) < (3 ^ 0x80000000))) {
            supported = true;
        }

        if (SBConstants.isSymmetricKeyAlgorithm(Algorithm)) {
            result = supported && ((KeyBits ^ 0x80000000) < (3 ^ 0x80000000));
        } else {
            result = supported;
        }

        return result;
    }

    @Override
    public boolean isAlgorithmSupported(byte[] Algorithm, byte[] Parameters, int KeyBits) {
        boolean result;

        int InternalAlgorithm = SBConstants.getAlgorithmByOID(Algorithm, true);
        if (InternalAlgorithm == 32767) {
            result = false;
        } else { result = isAlgorithmSupported(InternalAlgorithm, KeyBits); };
        return result;
    }

    @Override
    public boolean isOperationSupported(int Operator, int Algorithm, int KeyBits, TElCustomCryptoKey Key, TElCPParameters Params) {
        boolean result;

        if (SBCryptoProvUtils.isAlgorithmIndependentOperation(Operator)) {
            result = (Operator != 12);
        } else {
            if ((Operator == 3) || (Operator == 5) || (!(isAlgorithmSupported(Algorithm, KeyBits)))) {
                return false;
            }

            if (SBCryptoProvUtils.isKeyDrivenOperation(Operator)) {
                if (Key != null) {
                    if (SBCryptoProvUtils.isSecretKeyOperation(Operator)) {
                        // The key is required for the operation -> should be secret
                        result = Key.getIsSecret();
                    } else { result = true; };

                    if ((result) && (((Operator - 1) ^ 0x80000000) < (2 ^ 0x80000000))) {
                        result = (Algorithm != 29698);
                    }
                } else {
                    result = false;
                }
            } else { result = true; };
        }

        return result;
    }

    @Override
    public boolean isOperationSupported(int Operator, byte[] Algorithm, byte[] Parameters, int KeyBits, TElCustomCryptoKey Key, TElCPParameters Params) {
        boolean result;
        result = isOperationSupported(Operator, SBConstants.getAlgorithmByOID(Algorithm, true), KeyBits, Key, Params);
        return result;
    }

    @Override
    public void signFinal(TElCustomCryptoContext Context, byte[][] Buffer, int BufferOffset, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        try {
            ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
            if (!(Context instanceof TElJCECryptoContext)) {
                throw new EElJCECryptoProviderError("Invalid context");
            }

            {
                TElJCECryptoContext h = (TElJCECryptoContext)(Context);
                if (h.FContextType.fpcOrdinal() == 2) {
                    if (h.FInputIsHash && h.FRSA) {
                        {
                            // we need to process the signature in its
                            // specific manner
                            if ((h.FBuf == null) || (h.FBuf.length == 0)) {
                                {
                                    Object[] oinstance = new Object[0];
                                    if (h.FSignature.getProvider().getName().equals("SunMSCAPI")) {
                                        // The raw hash is signed through the MSCAPI
                                        // signature implementation, reached by reflection
                                        if ((h.FSignature.getProvider().getVersion() < 1.7) && !(SBBufferUtils.compareContent(h.FHashOID, SBConstants.SB_OID_SHA1))) {
                                            throw new EElJCECryptoProviderError(("Unsupported hash algorithm: ") + (SBStrUtils.oidToStr(h.FHashOID)));
                                        }

                                        Long hProv = ((Long)(findMethod(h.FKey.getSecretKey(), "getHCryptProvider").invoke(h.FKey.getSecretKey(), oinstance)));
                                        long hCryptProv = hProv.longValue();
                                        Long hKey = ((Long)(findMethod(h.FKey.getSecretKey(), "getHCryptKey").invoke(h.FKey.getSecretKey(), oinstance)));
                                        long hCryptKey = hKey.longValue();
                                        Object signatureInstance = findField(h.FSignature, "sigSpi").get(h.FSignature);
                                        Method method = findMethod(signatureInstance, "signHash");

                                        byte[] hash = h.FSpool;

                                        String hAlg;
                                        if (SBBufferUtils.compareContent(h.FHashOID, SBConstants.SB_OID_MD2)) {
                                            hAlg = "MD2";
                                        } else if (SBBufferUtils.compareContent(h.FHashOID, SBConstants.SB_OID_MD5)) {
                                            hAlg = "MD5";
                                        } else if (SBBufferUtils.compareContent(h.FHashOID, SBConstants.SB_OID_SHA1)) {
                                            hAlg = "SHA-1";
                                        } else if (SBBufferUtils.compareContent(h.FHashOID, SBConstants.SB_OID_SHA256)) {
                                            hAlg = "SHA-256";
                                        } else if (SBBufferUtils.compareContent(h.FHashOID, SBConstants.SB_OID_SHA384)) {
                                            hAlg = "SHA-384";
                                        } else if (SBBufferUtils.compareContent(h.FHashOID, SBConstants.SB_OID_SHA512)) {
                                            hAlg = "SHA-512";
                                        } else {
                                            throw new EElJCECryptoProviderError(("Unsupported hash algorithm: ") + (SBStrUtils.oidToStr(h.FHashOID)));
                                        }

                                        //sign
                                        Object signedHash;
                                        if (h.FSignature.getProvider().getVersion() < 1.7) {
                                            try {
                                                signedHash = method.invoke(signatureInstance, Boolean.FALSE, SBUtils.byteArrayToJByteArray(hash), hash != null ? hash.length : 0, hAlg, hCryptProv, hCryptKey);
                                            } catch (IllegalArgumentException e) { signedHash = method.invoke(signatureInstance, SBUtils.byteArrayToJByteArray(hash), hash != null ? hash.length : 0, hAlg, hCryptProv, hCryptKey); };
                                        } else { signedHash = method.invoke(signatureInstance, Boolean.FALSE, SBUtils.byteArrayToJByteArray(hash), hash != null ? hash.length : 0, hAlg, hCryptProv, hCryptKey); };

                                        Method convertEndianArrayMethod = findMethod(signatureInstance, "convertEndianArray");
                                        h.FBuf = ((byte[])(convertEndianArrayMethod.invoke(signatureInstance, signedHash)));
                                    } else {
                                        byte[] hash;
                                        if (!(h.FUseAlgorithmPrefix)) {
                                            hash = h.FSpool;
                                        } else {
                                            hash = addAlgorithmPrefix(Context, h.FSpool);
                                        }

                                        h.FSignature.update(SBUtils.byteArrayToJByteArray(hash));
                                        h.FBuf = h.FSignature.sign();
                                    }
                                }
                            }
                        }
                    } else {
                        if ((h.FBuf == null) || (h.FBuf.length == 0)) {
                            h.FBuf = h.FSignature.sign();
                        }

                    }

                    if ((Buffer[0] == null) || (Buffer[0].length == 0)) {
                        Size[0] = h.FBuf != null ? h.FBuf.length : 0;
                        if (Size[0] == 0) {
                            Size[0] = 1;
                        }

                    } else if ((h.FBuf != null ? h.FBuf.length : 0) > Size[0]) {
                        throw new EElJCECryptoProviderError("Buffer too small");
                    } else {
                        byte[] h1 = h.FBuf;
                        Size[0] = h1 != null ? h1.length : 0;
                        SBBufferUtils.sbMove(h1, 0, Buffer[0], BufferOffset, h1 != null ? h1.length : 0, false);
                        h.FBuf = new byte[0];
                    }
                } else {
                    throw new EElJCECryptoProviderError("Invalid context");
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public TElCustomCryptoContext signInit(int Algorithm, TElCustomCryptoKey Key, boolean Detached, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        TElCustomCryptoContext result;
        ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
        if (!(isAlgorithmSupported(Algorithm, 0))) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(Algorithm)}));
        }

        result = new TElJCECryptoContext(Algorithm, 0, Key, this, Params);
        boolean success = false;
        try {
            internalSignInit(result, Detached);
            success = true;
        } finally {
            if (!success) {
                {
                    SBUtils.freeAndNil(new Object[]{result});
                    result = null;
                }

            }

        }
        FLock.waitToWrite();
        try {
            FContexts.add(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }

    @Override
    public TElCustomCryptoContext signInit(byte[] Algorithm, byte[] Parameters, TElCustomCryptoKey Key, boolean Detached, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        TElCustomCryptoContext result;
        ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
        if (!(isAlgorithmSupported(Algorithm, Parameters, 0))) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(Algorithm)}));
        }

        result = new TElJCECryptoContext(Algorithm, Parameters, 0, Key, this, Params);
        boolean success = false;
        try {
            internalSignInit(result, Detached);
            success = true;
        } finally {
            if (!success) {
                {
                    SBUtils.freeAndNil(new Object[]{result});
                    result = null;
                }

            }

        }
        FLock.waitToWrite();
        try {
            FContexts.add(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }

    @Override
    public void signUpdate(TElCustomCryptoContext Context, byte[] s, int Offset, int Size, byte[][] Buffer, int BufferOffset, int[] BufferSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        try {
            ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
            if (!(Context instanceof TElJCECryptoContext)) {
                throw new EElJCECryptoProviderError("Invalid context");
            }

            {
                TElJCECryptoContext h1 = (TElJCECryptoContext)(Context);
                if (h1.FContextType.fpcOrdinal() == 2) {
                    if ((Buffer[0] == null) || (Buffer[0].length == 0)) { BufferSize[0] = 1; } else {
                        {
                            if (!(h1.FInputIsHash)) {
                                h1.FSignature.update(SBUtils.byteArrayToJByteArray(s), Offset, Size);
                            } else {
                                h1.FSpool = SBBufferUtils.sbConcatArrays(h1.FSpool, SBStrUtils.sbCopy(s, Offset, Size));
                            }

                            BufferSize[0] = 0;
                        }
                    }
                } else {
                    throw new EElJCECryptoProviderError("Invalid context");
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int verifyFinal(TElCustomCryptoContext Context, byte[][] Buffer, int BufferOffset, int[] Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        int result;
        result = 0;
        try {
            ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
            if (!(Context instanceof TElJCECryptoContext)) {
                throw new EElJCECryptoProviderError("Invalid context");
            }

            {
                TElJCECryptoContext h1 = (TElJCECryptoContext)(Context);
                if (h1.FContextType.fpcOrdinal() == 2) {
                    if ((Buffer[0] == null) || (Buffer[0].length == 0)) {
                        Size[0] = 1;
                        result = 3;
                    } else {
                        if (h1.FSignature.verify(h1.FBuf)) {
                            result = 0;
                        } else { result = 1; }
                        h1.FBuf = new byte[0];
                        Size[0] = 0;
                    }
                } else {
                    throw new EElJCECryptoProviderError("Invalid context");
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }

        return result;
    }

    @Override
    public TElCustomCryptoContext verifyInit(int Algorithm, TElCustomCryptoKey Key, byte[] s, int Offset, int Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        TElCustomCryptoContext result;
        ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
        if (!(isAlgorithmSupported(Algorithm, 0))) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(Algorithm)}));
        }

        result = new TElJCECryptoContext(Algorithm, 0, Key, this, Params);
        boolean success = false;
        try {
            internalVerifyInit(result, s, Offset, Size);
            success = true;
        } finally {
            if (!success) {
                {
                    SBUtils.freeAndNil(new Object[]{result});
                    result = null;
                }

            }

        }
        FLock.waitToWrite();
        try {
            FContexts.add(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }

    @Override
    public TElCustomCryptoContext verifyInit(byte[] Algorithm, byte[] Parameters, TElCustomCryptoKey Key, byte[] s, int Offset, int Size, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        TElCustomCryptoContext result;
        ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
        if (!(isAlgorithmSupported(Algorithm, Parameters, 0))) {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(Algorithm)}));
        }

        result = new TElJCECryptoContext(Algorithm, Parameters, 0, Key, this, Params);
        boolean success = false;
        try {
            internalVerifyInit(result, s, Offset, Size);
            success = true;
        } finally {
            if (!success) {
                {
                    SBUtils.freeAndNil(new Object[]{result});
                    result = null;
                }

            }

        }
        FLock.waitToWrite();
        try {
            FContexts.add(result);
            doCreateObject(result);
        } finally {
            FLock.done();
        }

        return result;
    }

    @Override
    public void verifyUpdate(TElCustomCryptoContext Context, byte[] s, int Offset, int Size, byte[][] Buffer, int BufferOffset, int[] BufferSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, DestructibleObject ProgressObj) {
        try {
            ProgressFuncCloner.cloneProgressFunc(ProgressFunc);
            if (!(Context instanceof TElJCECryptoContext)) {
                throw new EElJCECryptoProviderError("Invalid context");
            }

            {
                TElJCECryptoContext h1 = (TElJCECryptoContext)(Context);
                if (h1.FContextType.fpcOrdinal() == 2) {
                    if ((Buffer[0] == null) || (Buffer[0].length == 0)) { BufferSize[0] = 1; } else {
                        h1.FSignature.update(SBUtils.byteArrayToJByteArray(s), Offset, Size);
                        BufferSize[0] = 0;
                    }
                } else {
                    throw new EElJCECryptoProviderError("Invalid context");
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public static void setAsDefault(Class cls) {
        TElCustomCryptoProvider.setAsDefault(cls);
    }

    public static void setAsDefault__fpcvirtualclassmethod__(Class cls) {
        {
            TElCustomCryptoProvider.doSetAsDefault(cls, TElJCECryptoProvider.class);
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class CreateWithOptionsInvoker extends VirtualClassMethodInvoker {
        public CreateWithOptionsInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateWithOptionsInvoker(Object target, String name, Class[] paramTypes) {
            super(target, name, paramTypes);
        }

        public CreateWithOptionsInvoker() {
        }

        public final TElJCECryptoProvider invoke(TElCustomCryptoProviderOptions Options) {
            return (TElJCECryptoProvider )(invokeObjectFunc(new Object[]{Options}));
        }
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord methodRecord) {
            super(methodRecord);
        }

        public CreateInvoker(Object target, String name, Class[] paramTypes) {
            super(target, name, paramTypes);
        }

        public CreateInvoker() {
        }

        public final TElJCECryptoProvider invoke() {
            return (TElJCECryptoProvider )(invokeObjectFunc(new Object[]{}));
        }
    }

}
