/*
 * Adapts a GOST 28147-89 block engine (TElGOST) to the built-in symmetric crypto framework, with
 * optional key meshing. A constructor checks the algorithm id or OID and creates the engine.
 * setKeyMaterial checks key and IV lengths, and expandKeyForEncryption or expandKeyForDecryption
 * load them into the engine and restart the block counter. Each encryptBlock8 or decryptBlock8
 * call passes one 8-byte block, held as two int words, to the engine, first re-keying through
 * doKeyMeshing when meshing is on, the mode ordinal is 4 and 128 blocks have gone by. S-boxes and
 * the meshing flag are set through byte-array property names, and the static create methods call a
 * factory looked up by name on the given class.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElBuiltInGOST28147SymmetricCrypto extends obnorix.Base.TElBuiltInSymmetricCrypto 
{
    /**
     * Blocks handled since the last key load or meshing. Only key meshing reads it, and
     * expandKeyFor* sets it back to zero.
     */
    protected int FProcessedBlocks;
    /**
     * Engine that does the actual block work. Every constructor except the no-argument one creates
     * it, and Destroy releases it.
     */
    protected TElGOST fGOST;
    /**
     * When true, blocks are counted and the key is re-derived every 128 blocks, but only while the
     * mode ordinal is 4. It is false after every constructor except the no-argument one.
     */
    protected boolean FUseKeyMeshing;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        if (fGOST != null)
        {
            // freeAndNil takes a one-element array so it can clear the slot. Reading the slot back
            // keeps the field in step with what it left there.
            Object[] gostRef = { fGOST };
            obnorix.Base.SBUtils.freeAndNil(gostRef);
            fGOST = (TElGOST) gostRef[0];
        }
        super.Destroy();
    } 
    @Override
    public void decryptBlock8(int[] InLo, int[] InHi)
    {
        // Trace from zero: calls 1 to 128 raise the counter to 128, and call 129 meshes, resets to
        // 0 and then counts itself as 1. The next meshing therefore comes at call 257, so the key
        // changes once every 128 blocks. With any other mode the counter keeps rising and no
        // meshing happens.
        if (FUseKeyMeshing)
        {
            if (FProcessedBlocks == 128 && FMode.fpcOrdinal() == 4)
            {
                doKeyMeshing(InLo, InHi);
                FProcessedBlocks = 0;
            }
            FProcessedBlocks++;
        } 
        // The engine decrypts in place through the one-element arrays. After meshing, the input
        // words have already been replaced and the engine holds the new key.
        fGOST.decryptBlock(InLo, InHi);
    }
    
    /**
     * Re-keys the engine from its current key and replaces the passed block words. The caller must
     * have loaded a key through initializeCipher, because the meshing constant is decrypted with
     * whatever key fGOST currently holds.
     */
    public final void doKeyMeshing(int[] InLo, int[] InHi)
    {
        int i = 0;
        byte[] newK = new byte[0];
        byte[] data = new byte[0];
        byte[] newIV = new byte[0];
        byte[] s = new byte[0];
        // The buffers hold a 32-byte key, one 8-byte block, one 8-byte output and a 32-byte
        // working copy of the meshing constant.
        newK = ((byte[])(ArrayHelper.arrayApp(newK, new byte[32], false, true)));
        data = ((byte[])(ArrayHelper.arrayApp(data, new byte[8], false, true)));
        newIV = ((byte[])(ArrayHelper.arrayApp(newIV, new byte[8], false, true)));
        s = ((byte[])(ArrayHelper.arrayApp(s, new byte[32], false, true)));
        obnorix.Base.SBBufferUtils.sbMove(obnorix.Base.SBGOSTCommon.SB_GOST_CRYPTOPRO_KEYMESH_C, 0, s, 0, 32);
        // the new key is the meshing constant decrypted with the current key
        for (i = 0; i <= 3; i ++)
        {
            // The output array is passed in a one-element holder because the callee may swap in a
            // different array, so newK is read back after every call.
            byte[][] newKRef = new byte[1][];
            ArrayHelper.setArrayRef(newKRef, 0);
            newKRef[0] = newK;
            fGOST.decrypt_Block(s, i << 3, 8, newKRef, new int[] { 0 }, i << 3);
            newK = newKRef[0];
        } 
        // The engine is reset, then given the new key and mode 0, before any further block is
        // processed, so every later block uses the meshed key.
        fGOST.reset();
        fGOST.setKey(newK);
        fGOST.setMode(0);
        // the current block is encrypted with the new key
        uIntsToBlock8(InLo[0], InHi[0], data);
        byte[][] newIVRef = new byte[1][];
        ArrayHelper.setArrayRef(newIVRef, 0);
        newIVRef[0] = newIV;
        fGOST.encrypt_Block(data, 0, 8, newIVRef, new int[] { 0 }, 0);
        newIV = newIVRef[0];
        int[] outLo = new int[1];
        int[] outHi = new int[1];
        blockToUInts8(newIV, outLo, outHi);
        InLo[0] = outLo[0];
        InHi[0] = outHi[0];
    }
    @Override
    public void encryptBlock8(int[] InLo, int[] InHi)
    {
        // Same counting and meshing schedule as decryptBlock8, so both directions re-key at the
        // same block positions.
        if (FUseKeyMeshing)
        {
            if (FProcessedBlocks == 128 && FMode.fpcOrdinal() == 4)
            {
                doKeyMeshing(InLo, InHi);
                FProcessedBlocks = 0;
            }
            FProcessedBlocks++;
        } 
        fGOST.encryptBlock(InLo, InHi);
    }
    
    @Override
    public void expandKeyForDecryption()
    {
        // The counter restarts with each key load, so the meshing schedule is measured from the
        // current key.
        initializeCipher();
        FProcessedBlocks = 0;
    }
    
    @Override
    public void expandKeyForEncryption()
    {
        initializeCipher();
        FProcessedBlocks = 0;
    }
    
    @Override
    public byte[] getContextProp(byte[] propName, byte[] defaultValue)
    {
        byte[] result;
        result = defaultValue;
        // Only the key meshing property is answered here. Any other name gets defaultValue back
        // unchanged.
        if (obnorix.Base.SBBufferUtils.compareContent(propName, obnorix.Base.SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING))
            result = obnorix.Base.SBCryptoProvUtils.getBufferFromBool(getUseKeyMeshing());
         
        return result;
    }
    
    public boolean getUseKeyMeshing()
    {
        boolean result;
        result = FUseKeyMeshing;
        return result;
    }
    
    public final void initializeCipher()
    {
        // The engine is reused when present and only reset. FKeyMaterial must already be set,
        // normally through setKeyMaterial, or the getValue and getIV calls have nothing to read.
        if (fGOST == null)
            fGOST = new obnorix.Base.TElGOST();
         else 
            fGOST.reset();
        fGOST.setMode(0);
        fGOST.setKey(FKeyMaterial.getValue());
        fGOST.setIV(FKeyMaterial.getIV());
    }
    
    @Override
    public void setContextProp(byte[] propName, byte[] propValue)
    {
        // Property names are compared by content. A name matching none of the three is ignored
        // without error.
        if (obnorix.Base.SBBufferUtils.compareContent(propName, obnorix.Base.SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET))
            setParamSet(propValue);
        else  
            if (obnorix.Base.SBBufferUtils.compareContent(propName, obnorix.Base.SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS))
                setSBoxes(propValue);
            else  
                if (obnorix.Base.SBBufferUtils.compareContent(propName, obnorix.Base.SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING))
                    setUseKeyMeshing(obnorix.Base.SBCryptoProvUtils.getBoolFromBuffer(propValue, false));
            
         
    }
    
    @Override
    public void setKeyMaterial(obnorix.Base.TElCustomCryptoKey value)
    {
        // The IV may be absent, or empty, or exactly 8 bytes. Any other length, such as 16, is
        // rejected before the base class stores anything.
        byte[] iv = value.getIV();
        int ivLength = (iv != null ? iv.length : 0);
        if (ivLength != 0 && ivLength != 8)
        {
            throw new obnorix.Base.EElSymmetricCryptoError(88070, "Invalid key material");
        } 
        // The key must match the engine key size exactly, and a null key counts as length 0. Both
        // checks raise the same error code 88070.
        int keySize = TElGOST.keySize(TElGOST.class);
        byte[] keyValue = value.getValue();
        if ((keyValue != null ? keyValue.length : 0) != keySize)
        {
            throw new obnorix.Base.EElSymmetricCryptoError(88070, "Invalid key material");
        } 
        super.setKeyMaterial(value);
    }
    
    public final void setParamSet(byte[] paramSet)
    {
        // Needs an engine, so an object built with the no-argument constructor fails here with
        // 88074.
        if (fGOST == null)
            throw new obnorix.Base.EElSymmetricCryptoError(88074, "Invalid context");
         
        String sbox = "";
        // Each of the five known parameter-set OIDs selects its S-box table. Any other OID raises
        // 88077, and in that case the engine keeps its previous S-boxes.
        if (obnorix.Base.SBBufferUtils.compareContent(paramSet, obnorix.Base.SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_TEST))
        {
            sbox = obnorix.Base.SBGOSTCommon.SB_GOST28147_89_TestParamSet;
        }
        else
        {
            if (obnorix.Base.SBBufferUtils.compareContent(paramSet, obnorix.Base.SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A))
            {
                sbox = obnorix.Base.SBGOSTCommon.SB_GOST28147_89_CryptoPro_A_ParamSet;
            }
            else
            {
                if (obnorix.Base.SBBufferUtils.compareContent(paramSet, obnorix.Base.SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_B))
                {
                    sbox = obnorix.Base.SBGOSTCommon.SB_GOST28147_89_CryptoPro_B_ParamSet;
                }
                else
                {
                    if (obnorix.Base.SBBufferUtils.compareContent(paramSet, obnorix.Base.SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_C))
                    {
                        sbox = obnorix.Base.SBGOSTCommon.SB_GOST28147_89_CryptoPro_C_ParamSet;
                    }
                    else
                    {
                        if (obnorix.Base.SBBufferUtils.compareContent(paramSet, obnorix.Base.SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_D))
                        {
                            sbox = obnorix.Base.SBGOSTCommon.SB_GOST28147_89_CryptoPro_D_ParamSet;
                        }
                        else
                            throw new obnorix.Base.EElBuiltInCryptoProviderError(88077, "Invalid property value");
                         
                    }
                     
                }
                 
            }
             
        }
         

        // The selected table is turned into a substitution block and installed in the engine,
        // which affects all later block operations.
        fGOST.init(TElGOSTBase.makeSubstBlock(TElGOST.class, sbox));
    }
    
    public final void setSBoxes(byte[] value)
    {
        // Raw S-boxes must be exactly 128 bytes. A null value or any other length raises 88077
        // before the engine is touched.
        if (value == null || !(value.length == 128))
            throw new obnorix.Base.EElBuiltInCryptoProviderError(88077, "Invalid property value");
         
        fGOST.init(TElGOSTBase.makeSubstBlock(TElGOST.class, obnorix.Base.SBUtils.stringOfBytes(value)));
    }
    
    public void setUseKeyMeshing(boolean value)
    {
        FUseKeyMeshing = value;
    }
    
    @Override
    public boolean supportsContextProp(byte[] propName)
    {
        // Reports exactly the three names that setContextProp acts on. getContextProp returns a
        // value for only one of them.
        return obnorix.Base.SBBufferUtils.compareContent(propName, obnorix.Base.SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET) || obnorix.Base.SBBufferUtils.compareContent(propName, obnorix.Base.SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS) || obnorix.Base.SBBufferUtils.compareContent(propName, obnorix.Base.SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING);
    }
    
    public TElBuiltInGOST28147SymmetricCrypto(int anAlgorithm, TSBBuiltInSymmetricCryptoMode aMode)
    {
        super(aMode);
        // 28707 is the only algorithm id accepted here, the same value isAlgorithmSupported
        // checks. Any other id raises 88081, with the id in the message.
        if (anAlgorithm != 28707)
            throw new obnorix.Base.EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", anAlgorithm);
         
        fGOST = new obnorix.Base.TElGOST();
        FBlockSize = TElGOST.blockSize(TElGOST.class);
        FKeySize = TElGOST.keySize(TElGOST.class);
        FUseKeyMeshing = false;
    }
    /**
     * Looks up a method named create__fpcvirtualclassmethod__ with matching parameter types on
     * fpcSelf, copies it into the invoker and calls it. A subclass passed as fpcSelf can therefore
     * supply its own construction.
     */
    public static TElBuiltInGOST28147SymmetricCrypto create(Class fpcSelf, int anAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) 
    {
        // resolves the virtual class method on fpcSelf by name
        __fpc_virtualclassmethod_pv_t558 invoker = new __fpc_virtualclassmethod_pv_t558();
        new __fpc_virtualclassmethod_pv_t558(fpcSelf, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(anAlgorithm, aMode);
    } 
    
    public static TElBuiltInGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class fpcSelf, int anAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) 
    {
        return new TElBuiltInGOST28147SymmetricCrypto(anAlgorithm, aMode);
    } 
    
    /**
     * Skips the algorithm check but otherwise sets up the same state as the id constructor.
     */
    public TElBuiltInGOST28147SymmetricCrypto(TSBBuiltInSymmetricCryptoMode aMode)
    {
        super(aMode);
        fGOST = new obnorix.Base.TElGOST();
        FBlockSize = TElGOST.blockSize(TElGOST.class);
        FKeySize = TElGOST.keySize(TElGOST.class);
        FUseKeyMeshing = false;
    }
    public static TElBuiltInGOST28147SymmetricCrypto create(Class fpcSelf, TSBBuiltInSymmetricCryptoMode aMode) 
    {
        // resolves the virtual class method on fpcSelf by name
        __fpc_virtualclassmethod_pv_t578 invoker = new __fpc_virtualclassmethod_pv_t578();
        new __fpc_virtualclassmethod_pv_t578(fpcSelf, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(aMode);
    } 
    
    public static TElBuiltInGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class fpcSelf, TSBBuiltInSymmetricCryptoMode aMode) 
    {
        return new TElBuiltInGOST28147SymmetricCrypto(aMode);
    } 
    
    public static void getDefaultKeyAndBlockLengths(Class fpcSelf, int anAlgorithm, int[] keyLength, int[] blockLength) 
    {
        // Goes through the base class, which handles dispatch on fpcSelf. The
        // __fpcvirtualclassmethod__ variant below is the one that writes the lengths.
        obnorix.Base.TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(fpcSelf, anAlgorithm, 
                                                                                   keyLength, blockLength);
    } 
    
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class fpcSelf, int anAlgorithm, int[] keyLength, int[] blockLength) 
    {
        // Writes the engine key and block sizes into slot 0 of the caller's out arrays, for any
        // anAlgorithm value.
        keyLength[0] = TElGOST.keySize(TElGOST.class);
        blockLength[0] = TElGOST.blockSize(TElGOST.class);
    } 
    
    public static boolean isAlgorithmSupported(Class fpcSelf, int anAlgorithm) 
    {
        return obnorix.Base.TElBuiltInSymmetricCrypto.isAlgorithmSupported(fpcSelf, 
                                                                                  anAlgorithm);
    } 
    
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class fpcSelf, int anAlgorithm) 
    {
        // Only 28707 is accepted, matching the constructor check.
        return anAlgorithm == 28707;
    } 
    
    public static boolean isAlgorithmSupported(Class fpcSelf, int anAlgorithm, int aMode) 
    {
        return obnorix.Base.TElBuiltInSymmetricCrypto.isAlgorithmSupported(fpcSelf, 
                                                                                  anAlgorithm, aMode);
    } 
    
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class fpcSelf, int anAlgorithm, int aMode) 
    {
        // The mode argument is not examined, so only the algorithm id decides the answer.
        return anAlgorithm == 28707;
    } 
    
    public static boolean streamCipher(Class fpcSelf) 
    {
        return obnorix.Base.TElBuiltInSymmetricCrypto.streamCipher(fpcSelf);
    } 
    
    public static boolean streamCipher__fpcvirtualclassmethod__(Class fpcSelf) 
    {
        // Gives no GOST-specific answer and returns whatever the base class answers.
        return obnorix.Base.TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(fpcSelf);
    } 
    
    public TElBuiltInGOST28147SymmetricCrypto(byte[] aOID, TSBBuiltInSymmetricCryptoMode aMode)
    {
        super(aMode);
        // The OID must equal the GOST 28147-89 OID by content. Otherwise the error message shows
        // it in text form.
        if (!obnorix.Base.SBBufferUtils.compareContent(aOID, obnorix.Base.SBConstants.SB_OID_GOST_28147_1989))
            throw new obnorix.Base.EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", obnorix.Base.SBStrUtils.oidToStr(aOID));
         
        fGOST = new obnorix.Base.TElGOST();
        // Keeps the caller's array reference as the object's OID.
        FOID = aOID;
        FBlockSize = TElGOST.blockSize(TElGOST.class);
        FKeySize = TElGOST.keySize(TElGOST.class);
        FUseKeyMeshing = false;
    }
    public static TElBuiltInGOST28147SymmetricCrypto create(Class fpcSelf, byte[] aOID, TSBBuiltInSymmetricCryptoMode aMode) 
    {
        // resolves the virtual class method on fpcSelf by name
        __fpc_virtualclassmethod_pv_t568 invoker = new __fpc_virtualclassmethod_pv_t568();
        // The byte[] parameter type must match exactly for the lookup by name to find the OID
        // overload, not the int or mode-only overload.
        Class byteArrayClass = byte[].class;
        Class[] parameterTypes = {Class.class, byteArrayClass, TSBBuiltInSymmetricCryptoMode.class};
        new __fpc_virtualclassmethod_pv_t568(fpcSelf, "create__fpcvirtualclassmethod__", parameterTypes)
                .fpcDeepCopy(invoker);
        return invoker.invoke(aOID, aMode);
    } 
    
    public static TElBuiltInGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class fpcSelf, byte[] aOID, TSBBuiltInSymmetricCryptoMode aMode) 
    {
        return new TElBuiltInGOST28147SymmetricCrypto(aOID, aMode);
    } 
    
    public static void getDefaultKeyAndBlockLengths(Class fpcSelf, byte[] anAlgorithm, int[] keyLength, int[] blockLength) throws ClassNotFoundException 
    {
        obnorix.Base.TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(fpcSelf, anAlgorithm, 
                                                                                   keyLength, blockLength);
    } 
    
    public static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class fpcSelf, byte[] anAlgorithm, int[] keyLength, int[] blockLength) 
    {
        keyLength[0] = TElGOST.keySize(TElGOST.class);
        blockLength[0] = TElGOST.blockSize(TElGOST.class);
    } 
    
    public static boolean isAlgorithmSupported(Class fpcSelf, byte[] anAlgorithm) 
    {
        return obnorix.Base.TElBuiltInSymmetricCrypto.isAlgorithmSupported(fpcSelf, 
                                                                                  anAlgorithm);
    } 
    
    public static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class fpcSelf, byte[] anAlgorithm) 
    {
        return obnorix.Base.SBBufferUtils.compareContent(anAlgorithm, obnorix.Base.SBConstants.SB_OID_GOST_28147_1989);
    } 
    
    /**
     * Leaves fGOST null and the block and key sizes unset, so setParamSet, setSBoxes and block
     * operations cannot be used until an engine exists.
     */
    public TElBuiltInGOST28147SymmetricCrypto()
    {
    } 
    
    public static void fpc_init_typed_consts_helper()
    {
    } 
    /**
     * Invoker for the (algorithm id, mode) factory. It boxes the arguments into an Object array in
     * parameter order and casts the result.
     */
    public static final class __fpc_virtualclassmethod_pv_t558 extends VirtualClassMethodInvoker 
    {
        public final TElBuiltInGOST28147SymmetricCrypto invoke(int anAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) 
        {
            return (TElBuiltInGOST28147SymmetricCrypto) invokeObjectFunc(new Object []{anAlgorithm, aMode}
                                                                        );
        } 
        public __fpc_virtualclassmethod_pv_t558(Object owner, String methodName, Class []parameterTypes){super(owner,methodName,parameterTypes);}
        public __fpc_virtualclassmethod_pv_t558(){}
        public __fpc_virtualclassmethod_pv_t558(MethodRecord __fpcmethodrec){super(__fpcmethodrec);}
    } 
    
    /**
     * Invoker for the (OID, mode) factory. The OID array is passed as one element, not spread into
     * the argument list.
     */
    public static final class __fpc_virtualclassmethod_pv_t568 extends VirtualClassMethodInvoker 
    {
        public final TElBuiltInGOST28147SymmetricCrypto invoke(byte[] aOID, TSBBuiltInSymmetricCryptoMode aMode) 
        {
            return (TElBuiltInGOST28147SymmetricCrypto) invokeObjectFunc(new Object []{aOID, aMode}
                                                                        );
        } 
        public __fpc_virtualclassmethod_pv_t568(Object owner, String methodName, Class []parameterTypes){super(owner,methodName,parameterTypes);}
        public __fpc_virtualclassmethod_pv_t568(){}
        public __fpc_virtualclassmethod_pv_t568(MethodRecord __fpcmethodrec){super(__fpcmethodrec);}
    } 
    
    /**
     * Invoker for the mode-only factory, used by the create overload that takes only a mode.
     */
    public static final class __fpc_virtualclassmethod_pv_t578 extends VirtualClassMethodInvoker 
    {
        public final TElBuiltInGOST28147SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode aMode) 
        {
            return (TElBuiltInGOST28147SymmetricCrypto) invokeObjectFunc(new Object []{aMode}
                                                                        );
        } 
        public __fpc_virtualclassmethod_pv_t578(Object owner, String methodName, Class []parameterTypes){super(owner,methodName,parameterTypes);}
        public __fpc_virtualclassmethod_pv_t578(){}
        public __fpc_virtualclassmethod_pv_t578(MethodRecord __fpcmethodrec){super(__fpcmethodrec);}
    } 

} // end TElBuiltInGOST28147SymmetricCrypto
