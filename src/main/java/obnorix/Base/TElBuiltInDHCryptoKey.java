/*
 * Holds a Diffie-Hellman key as byte arrays for the group prime P, generator G, private value X,
 * public value Y and a peer's public value. The key is filled in one of three ways: generate
 * (built-in big-integer math or the platform's JCA "DH" generator), import of an ASN.1 structure
 * or raw bytes, or setKeyProp. Each of these updates the public and secret flags that the getters
 * report. Export writes the same ASN.1 layout that import reads, and a call with a zero size
 * returns a size estimate instead of writing. Clone, equality and match checks compare these byte
 * arrays directly.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

class TElBuiltInDHCryptoKey extends TElBuiltInCryptoKey
{
    /**
     * Builds an invoker bound to the method named create__fpcvirtualclassmethod__ on cls, copies
     * it into a fresh invoker and calls it with aProvider. A class that supplies its own method of
     * that name therefore decides which object is built.
     */
    public static TElBuiltInDHCryptoKey create(Class cls, TElCustomCryptoProvider aProvider)
    {
        CreateInvoker __fpcvirtualclassmethod_v = new CreateInvoker();
        new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(__fpcvirtualclassmethod_v);
        return __fpcvirtualclassmethod_v.invoke(aProvider);
    }
    /**
     * Group prime P; getBits derives the key size from its byte length.
     */
    byte[] FP;
    byte[] FG;
    /**
     * Private value X; empty whenever the key holds no secret part.
     */
    byte[] FX;
    byte[] FY;
    /**
     * Public value received from the other party. setKeyProp counts it toward both the public and
     * the secret flag.
     */
    byte[] FPeerY;
    /**
     * Public and secret flags. generate, the import methods, setKeyProp and the clear methods set
     * them; they are not derived on each read.
     */
    boolean FPublicKey;
    boolean FSecretKey;
    /**
     * When set, generate keeps the current P and G and replaces only X and Y (see resetPartial).
     */
    boolean FPreserveGroupParams;

    /**
     * Gives intExternalGenerateJava its own holders and copies the results out only after it
     * returns. If generation throws, the caller's arrays keep their previous contents.
     */
    public final void externalGenerate(int ABits, byte[][] p, byte[][] g, byte[][] x, byte[][] y)
    {
        byte[][] pOut = new byte[1][];
        byte[][] gOut = new byte[1][];
        byte[][] xOut = new byte[1][];
        byte[][] yOut = new byte[1][];
        intExternalGenerateJava(ABits, pOut, gOut, xOut, yOut);
        p[0] = pOut[0];
        g[0] = gOut[0];
        x[0] = xOut[0];
        y[0] = yOut[0];
    }

    /**
     * Always true, so in generate the rollback option never decides whether platform generation is
     * used.
     */
    public final boolean externalGenerationSupported()
    {
        return true;
    }

    // Generates the key pair with the platform's DH key generator
    public final void intExternalGenerateJava(int ABits, byte[][] p, byte[][] g, byte[][] x, byte[][] y)
    {
        try
        {
            // Outputs are nulled first, so a failure partway leaves no mix of old and new values
            // in these holders.
            p[0] = null;
            g[0] = null;
            x[0] = null;
            y[0] = null;
            KeyPairGenerator KeyGen = null;
            KeyGen = KeyPairGenerator.getInstance("DH");
            // Only a bit size is passed, so this path never reads FP or FG and ignores
            // FPreserveGroupParams.
            KeyGen.initialize(ABits);
            KeyPair kp = KeyGen.genKeyPair();
            DHPublicKey pub = (DHPublicKey) kp.getPublic();
            DHPrivateKey priv = (DHPrivateKey) kp.getPrivate();
            DHParameterSpec dhSpec = pub.getParams();
            // BigInteger.toByteArray gives big-endian two's-complement bytes, which may carry a
            // leading zero byte. They are converted to the internal big-integer byte form before
            // being stored.
            p[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(dhSpec.getP().toByteArray()));
            g[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(dhSpec.getG().toByteArray()));
            x[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(priv.getX().toByteArray()));
            y[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(pub.getY().toByteArray()));
        }
        catch (Throwable e)
        {
            // Throws the original exception unchanged, checked ones included, without wrapping it.
            throw rethrow(e);
        }
    }

    /**
     * Clears X, Y, the peer value and both flags but keeps P, G and FPreserveGroupParams. generate
     * relies on this to reuse a stored group.
     */
    public final void resetPartial()
    {
        FY = new byte[0];
        FPeerY = new byte[0];
        FX = new byte[0];
        FPublicKey = false;
        FSecretKey = false;
    }

    /**
     * reset leaves every array empty rather than null. The no-argument constructor below leaves
     * them null, which is why most readers check for null before taking a length.
     */
    public TElBuiltInDHCryptoKey(TElCustomCryptoProvider aProvider)
    {
        super(aProvider);
        reset();
    }

    public TElBuiltInDHCryptoKey()
    {
    }

    /**
     * Replaces X and Y, and P and G unless stored ones are reused. Both flags are set only if no
     * step throws.
     */
    @Override
    public void generate(int ABits, TElCPParameters aParameters, TSBProgressFunc aProgressFunc, DestructibleObject destructibleObject)
    {
        ProgressFuncCopy.copyProgressFunc(aProgressFunc);

        // A limit of zero or less means no limit. For example, with a limit of 2048 a request for
        // 4096 bits is rejected before any state changes.
        if ((FCryptoProvider != null)
                && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0)
                && (FCryptoProvider.getOptions().getMaxPublicKeySize() < ABits))
            throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");
        // Runs before generation so the old X and Y are gone even if generation fails afterward.
        if (!FPreserveGroupParams)
            reset();
        else
            resetPartial();
        // Built-in math runs unless the provider is the built-in one, its options ask for platform
        // key generation, and external generation is supported or rollback is off. In that case
        // the else branch uses the JCA generator.
        if (!(((FCryptoProvider instanceof TElBuiltInCryptoProvider)) &&
                ((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) FCryptoProvider).getOptions()).getUsePlatformKeyGeneration() &&
                (externalGenerationSupported() ||
                        !((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) FCryptoProvider).getOptions()).getRollbackToBuiltInKeyGeneration())))
        {
            TLInt[] pNew = new TLInt[1];
            SBMath.lCreate(pNew);
            TLInt p = pNew[0];
            TLInt[] gNew = new TLInt[1];
            SBMath.lCreate(gNew);
            TLInt g = gNew[0];
            TLInt[] xNew = new TLInt[1];
            SBMath.lCreate(xNew);
            TLInt x = xNew[0];
            TLInt[] yNew = new TLInt[1];
            SBMath.lCreate(yNew);
            TLInt y = yNew[0];
            try
            {
                // The stored group is reused only when preserving is on and both P and G are
                // non-empty. Otherwise a new prime is made and the generator is fixed at 2.
                if (FPreserveGroupParams && ((FP != null) && (FP.length != 0)) && ((FG != null) && (FG.length != 0)))
                {
                    TLInt[] pHolder = new TLInt[]{p};
                    SBMath.pointerToLInt(pHolder, FP, (FP != null) ? FP.length : 0);
                    p = pHolder[0];

                    TLInt[] gHolder = new TLInt[]{g};
                    SBMath.pointerToLInt(gHolder, FG, (FG != null) ? FG.length : 0);
                    g = gHolder[0];
                }
                else
                {
                    // ABits>>>5 is the size passed to the prime generator, for example 32 for 1024
                    // bits.
                    SBMath.lGenPrime(p, ABits >>> 5, false, new TSBMathProgressFunc(), null, false);
                    TLInt[] gHolder = new TLInt[]{g};
                    SBMath.lInit(gHolder, "2");
                    g = gHolder[0];
                }
                // The size of X depends on the provider option. For 1024 bits, normal keys pass 64
                // (ABits>>>4) and shortened keys pass 32 (ABits>>>5). A provider that is not the
                // built-in one always gets the shortened size.
                if ((FCryptoProvider != null) && (FCryptoProvider instanceof TElBuiltInCryptoProvider))
                {
                    if (!(((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) FCryptoProvider).getOptions())).getUseShortenedDHKeys())
                    {
                        TLInt[] xHolder = new TLInt[]{x};
                        SBRandom.sbRndGenerateLInt(xHolder[0], ABits >>> 4);
                        x = xHolder[0];
                    }
                    else
                    {
                        TLInt[] xHolder = new TLInt[]{x};
                        SBRandom.sbRndGenerateLInt(xHolder[0], ABits >>> 5);
                        x = xHolder[0];
                    }
                }
                else
                {
                    TLInt[] xHolder = new TLInt[]{x};
                    SBRandom.sbRndGenerateLInt(xHolder[0], ABits >>> 5);
                    x = xHolder[0];
                }
                // clear the lowest byte of the private exponent
                x.Digits[0] = x.Digits[0] & (0xFFFFFF00);
                // Y = G^X mod P is computed after X is masked, so the stored Y matches the stored
                // X.
                TLInt[] yHolder = new TLInt[]{y};
                SBMath.lmModPower(g, x, p, yHolder, new TSBMathProgressFunc(), null, false);
                y = yHolder[0];

                int AGLen = 0;
                int AXLen = 0;
                int APLen = 0;
                int AYLen = 0;
                // lLength counts 32-bit digits, so shifting left by 2 gives bytes. For example, a
                // 32-digit P gives a 128-byte buffer.
                AGLen = SBMath.lLength(g) << 2;
                FG = (byte[]) ArrayHelper.resizeArray(FG, new byte[AGLen], false, true);
                AXLen = SBMath.lLength(x) << 2;
                FX = (byte[]) ArrayHelper.resizeArray(FX, new byte[AXLen], false, true);
                APLen = SBMath.lLength(p) << 2;
                FP = (byte[]) ArrayHelper.resizeArray(FP, new byte[APLen], false, true);
                AYLen = SBMath.lLength(y) << 2;
                FY = (byte[]) ArrayHelper.resizeArray(FY, new byte[AYLen], false, true);

                byte[][] gBuf = new byte[][] { FG };
                int[] gLen = new int[] { AGLen };
                // lIntToPointer writes the value and returns the number of bytes it used through
                // the one-element length array. That count is read back into AGLen.
                SBMath.lIntToPointer(g, gBuf, gLen);
                FG = gBuf[0];
                AGLen = gLen[0];

                byte[][] xBuf = new byte[][] { FX };
                int[] xLen = new int[] { AXLen };
                SBMath.lIntToPointer(x, xBuf, xLen);
                FX = xBuf[0];
                AXLen = xLen[0];

                byte[][] pBuf = new byte[][] { FP };
                int[] pLen = new int[] { APLen };
                SBMath.lIntToPointer(p, pBuf, pLen);
                FP = pBuf[0];
                APLen = pLen[0];

                byte[][] yBuf = new byte[][] { FY };
                int[] yLen = new int[] { AYLen };
                SBMath.lIntToPointer(y, yBuf, yLen);
                FY = yBuf[0];
                AYLen = yLen[0];

                // Trims each array to the length that was actually written, so the stored arrays
                // carry no spare bytes from the presized buffers.
                FG = (byte[]) ArrayHelper.resizeArray(FG, new byte[AGLen], false, true);
                FX = (byte[]) ArrayHelper.resizeArray(FX, new byte[AXLen], false, true);
                FP = (byte[]) ArrayHelper.resizeArray(FP, new byte[APLen], false, true);
                FY = (byte[]) ArrayHelper.resizeArray(FY, new byte[AYLen], false, true);
            }
            finally
            {
                    // The four big integers are released whether or not generation succeeded.
                    SBMath.lDestroy(new TLInt[]{p});
                    SBMath.lDestroy(new TLInt[]{g});
                    SBMath.lDestroy(new TLInt[]{x});
                    SBMath.lDestroy(new TLInt[]{y});
            }
        }
        else
        {
            // The fields are reassigned only after externalGenerate returns. On failure they keep
            // the values that reset or resetPartial left.
            byte[][] pBuf = new byte[][] { FP };
            byte[][] gBuf = new byte[][] { FG };
            byte[][] xBuf = new byte[][] { FX };
            byte[][] yBuf = new byte[][] { FY };
            externalGenerate(ABits, pBuf, gBuf, xBuf, yBuf
            );
            FP = pBuf[0];
            FG = gBuf[0];
            FX = xBuf[0];
            FY = yBuf[0];
        }

        FPublicKey = true;
        FSecretKey = true;
    }

    @Override
    public int getAlgorithm()
    {
        return 29703;
    }

    /**
     * Byte length of P times 8, for example 128 bytes gives 1024; a null or empty P gives 0.
     */
    @Override
    public int getBits()
    {
        return (FP != null ? FP.length : 0) << 3;
    }

    @Override
    public boolean getIsExportable()
    {
        return true;
    }

    @Override
    public boolean getIsPersistent()
    {
        return false;
    }

    @Override
    public boolean getIsPublic()
    {
        return FPublicKey;
    }

    @Override
    public boolean getIsSecret()
    {
        return FSecretKey;
    }

    @Override
    public boolean getIsValid()
    {
        return true;
    }

    @Override
    public TElCustomCryptoKeyContainer getKeyContainer()
    {
        return null;
    }

    /**
     * Known DH names return a copy of the stored array, so callers cannot change this key through
     * the result. The preserve flag is returned encoded as a buffer. Any other name goes to the
     * parent class.
     */
    @Override
    public byte[] getKeyProp(byte[] a, byte[] aDefaultValue)
    {
        byte[] result;

        if (SBBufferUtils.compareContent(a, SBCryptoProv.SB_KEYPROP_DH_P))
            result = SBBufferUtils.cloneArray(FP);
        else if (SBBufferUtils.compareContent(a, SBCryptoProv.SB_KEYPROP_DH_G))
            result = SBBufferUtils.cloneArray(FG);
        else if (SBBufferUtils.compareContent(a, SBCryptoProv.SB_KEYPROP_DH_X))
            result = SBBufferUtils.cloneArray(FX);
        else if (SBBufferUtils.compareContent(a, SBCryptoProv.SB_KEYPROP_DH_Y))
            result = SBBufferUtils.cloneArray(FY);
        else if (SBBufferUtils.compareContent(a, SBCryptoProv.SB_KEYPROP_DH_PEER_Y))
            result = SBBufferUtils.cloneArray(FPeerY);
        else if (SBBufferUtils.compareContent(a, SBCryptoProv.SB_KEYPROP_DH_PRESERVE_GROUP_PARAMS))
            result = SBCryptoProvUtils.getBufferFromBool(FPreserveGroupParams);
        else
            result = super.getKeyProp(a, aDefaultValue);
        return result;
    }

    /**
     * Clones the key, then drops X and the secret flag. P, G, Y and the peer value stay.
     */
    @Override
    public TElCustomCryptoKey clonePublic(TElCPParameters aParameters)
    {
        TElBuiltInDHCryptoKey result;

        result = (TElBuiltInDHCryptoKey) clone(aParameters);
        result.FX = SBUtils.emptyArray();
        result.FSecretKey = false;
        return result;
    }

    /**
     * Delegates to reset, which also clears P, G and the preserve flag, not only the public value.
     */
    @Override
    public void clearPublic()
    {
        reset();

    }

    @Override
    public void clearSecret()
    {
        FX = SBUtils.emptyArray();
        FSecretKey = false;
    }

    /**
     * Expects SEQUENCE { INTEGER version = 0, SEQUENCE { INTEGER P, INTEGER G }, INTEGER Y } and
     * rejects any other shape with the same error. Only the public flag is set, so an X already
     * present stays in place.
     */
    @Override
    public void importPublic(byte[] aBuffer, int aOffset, int aSize, TElCPParameters aParameters)
    {
        TElASN1ConstrainedTag tag;

        tag = new TElASN1ConstrainedTag();
        try
        {
            if (!tag.loadFromBuffer(aBuffer, aOffset, aSize))
                throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
            if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte) 48, (boolean) true)) ||
                    (!((TElASN1ConstrainedTag) tag.getField(0)).getField(0).checkType((byte) 2, (boolean) false)) ||
                    (!((TElASN1ConstrainedTag) tag.getField(0)).getField(1).checkType((byte) 48, (boolean) true)) ||
                    (!((TElASN1ConstrainedTag) tag.getField(0)).getField(2).checkType((byte) 2, (boolean) false)))
                throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
            // A version other than 0 is rejected even when the structure is otherwise well formed.
            if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(0)) != 0)
                throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
            TElASN1ConstrainedTag dhParams = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(1);
            if ((dhParams.getCount() != 2) || (!dhParams.getField(0).checkType((byte) 2, (boolean) false)) ||
                    (!dhParams.getField(1).checkType((byte) 2, (boolean) false)))
                throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
            FP = ((TElASN1SimpleTag) dhParams.getField(0)).getContent();
            FG = ((TElASN1SimpleTag) dhParams.getField(1)).getContent();
            FY = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(2)).getContent();
            FPublicKey = true;
        }
        finally
        {
            // The parsed tree is freed on both success and error. The fields keep the content
            // arrays taken from it.
            SBUtils.freeAndNil(new Object[] { tag });
        }
    }

    /**
     * Without the standard-format parameter, the buffer is taken as raw X bytes (aSize bytes
     * starting at aOffset) and P and G are left unchanged. With it, the same ASN.1 layout as
     * importPublic is expected, with X in the third field.
     */
    @Override
    public void importSecret(byte[] aBuffer, int aOffset, int aSize, TElCPParameters aParameters)
    {
        TElASN1ConstrainedTag tag;

        if (!(SBCryptoProvUtils.getBoolParameter(aParameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)))
        {
            // FX is resized to exactly aSize bytes, so the copy below moves the whole requested
            // range.
            FX = (byte[]) ArrayHelper.resizeArray(FX, new byte[aSize], false, true);
            SBBufferUtils.sbMove(aBuffer, aOffset, FX, 0, (FX != null ? FX.length : 0));
            FSecretKey = true;
        }
        else
        {
            tag = new TElASN1ConstrainedTag();
            try
            {
                if (!tag.loadFromBuffer(aBuffer, aOffset, aSize))
                    throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte) 48, (boolean) true)) ||
                        (!((TElASN1ConstrainedTag) tag.getField(0)).getField(0).checkType((byte) 2, (boolean) false)) ||
                        (!((TElASN1ConstrainedTag) tag.getField(0)).getField(1).checkType((byte) 48, (boolean) true)) ||
                        (!((TElASN1ConstrainedTag) tag.getField(0)).getField(2).checkType((byte) 2, (boolean) false)))
                    throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(0)) != 0)
                    throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                TElASN1ConstrainedTag dhParams = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(1);
                if ((dhParams.getCount() != 2) || (!dhParams.getField(0).checkType((byte) 2, (boolean) false)) ||
                        (!dhParams.getField(1).checkType((byte) 2, (boolean) false)))
                    throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                FP = ((TElASN1SimpleTag) dhParams.getField(0)).getContent();
                FG = ((TElASN1SimpleTag) dhParams.getField(1)).getContent();
                FX = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(2)).getContent();
                FSecretKey = true;
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { tag });
            }
        }

    }

    /**
     * Clears everything this class holds, the preserve flag included, after the parent resets its
     * own state.
     */
    @Override
    public void reset()
    {
        super.reset();
        FP = new byte[0] ;
        FG = new byte[0];
        FY = new byte[0];
        FPeerY = new byte[0];
        FX = new byte[0];
        FPublicKey = false;
        FSecretKey = false;
        FPreserveGroupParams = false;
    }

    @Override
    public void Destroy()
    {

        super.Destroy();
    }

    /**
     * Compares P, G and Y by length and then content; X is not compared. A different algorithm
     * gives false without reading any properties.
     */
    @Override
    public boolean equals(TElCustomCryptoKey aCompareKey, boolean aCheckPrivate, TElCPParameters aParameters)
    {
        boolean result;
        byte[] ComparisonBuf = new byte[0];

        try
        {
            result = false;
            if (aCompareKey.getAlgorithm() == getAlgorithm())
            {
                ComparisonBuf = aCompareKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), null);
                // The length test comes first, so compareMem is reached only when both arrays have
                // the same length. Two empty P values compare equal.
                result = ((ComparisonBuf != null ? ComparisonBuf.length : 0) == (FP != null ? FP.length : 0)) && (SBBufferUtils.compareMem(FP, 0, ComparisonBuf, 0, (FP != null ? FP.length : 0)));
                ComparisonBuf = aCompareKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), null);
                result = result && ((ComparisonBuf != null ? ComparisonBuf.length : 0) == (FG != null ? FG.length : 0)) && (SBBufferUtils.compareMem(FG, 0, ComparisonBuf, 0, (FG != null ? FG.length : 0)));
                ComparisonBuf = aCompareKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_Y), null);
                result = result && ((ComparisonBuf != null ? ComparisonBuf.length : 0) == (FY != null ? FY.length : 0)) && (SBBufferUtils.compareMem(FY, 0, ComparisonBuf, 0, (FY != null ? FY.length : 0)));
            }

        }
        finally
        {
            // Releases only the last buffer fetched; the earlier ones have already been replaced
            // in ComparisonBuf.
            SBUtils.releaseArray(new byte[][] { ComparisonBuf }
            );
        }
        return result;
    }

    /**
     * True when both keys share the same group (P and G), whatever their Y and X values.
     */
    @Override
    public boolean matches(TElCustomCryptoKey aCompareKey, TElCPParameters aParameters)
    {
        boolean result;
        byte[] ComparisonBuf;

        result = false;
        ComparisonBuf = new byte[0];
        try
        {
            if (aCompareKey.getAlgorithm() == getAlgorithm())
            {
                ComparisonBuf = aCompareKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), null);
                result = ((ComparisonBuf != null ? ComparisonBuf.length : 0) == (FP != null ? FP.length : 0)) && (SBBufferUtils.compareMem(FP, 0, ComparisonBuf, 0, (FP != null ? FP.length : 0)));
                ComparisonBuf = aCompareKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), null);
                result = result && ((ComparisonBuf != null ? ComparisonBuf.length : 0) == (FG != null ? FG.length : 0)) && (SBBufferUtils.compareMem(FG, 0, ComparisonBuf, 0, (FG != null ? FG.length : 0)));
            }

        }
        finally
        {
            SBUtils.releaseArray(new byte[][] { ComparisonBuf }
            );
        }
        return result;
    }

    /**
     * Stores a copy of the given value, then recomputes both flags from the arrays. The key is
     * public when P and G are set and Y or the peer value is set. It is secret when P and G are
     * set and X or the peer value is set. For example, setting P, G and only the peer value marks
     * it both public and secret.
     */
    @Override
    public void setKeyProp(byte[] a, byte[] aValue)
    {
        if (SBBufferUtils.compareContent(a, SBCryptoProv.SB_KEYPROP_DH_P))
            FP = SBBufferUtils.cloneArray(aValue);
        else if (SBBufferUtils.compareContent(a, SBCryptoProv.SB_KEYPROP_DH_G))
            FG = SBBufferUtils.cloneArray(aValue);
        else if (SBBufferUtils.compareContent(a, SBCryptoProv.SB_KEYPROP_DH_X))
            FX = SBBufferUtils.cloneArray(aValue);
        else if (SBBufferUtils.compareContent(a, SBCryptoProv.SB_KEYPROP_DH_Y))
            FY = SBBufferUtils.cloneArray(aValue);
        else if (SBBufferUtils.compareContent(a, SBCryptoProv.SB_KEYPROP_DH_PEER_Y))
            FPeerY = SBBufferUtils.cloneArray(aValue);
        else if (SBBufferUtils.compareContent(a, SBCryptoProv.SB_KEYPROP_DH_PRESERVE_GROUP_PARAMS))
            FPreserveGroupParams = SBCryptoProvUtils.getBoolFromBuffer(aValue, false);
        else
            super.setKeyProp(a, aValue);
        if ((FP != null && FP.length > 0) && ((FG != null && FG.length > 0) && ((FY != null && FY.length > 0) || (FPeerY != null && FPeerY.length > 0))))
            FPublicKey = true;
        else
            FPublicKey = false;
        if ((FP != null && FP.length > 0) && ((FG != null && FG.length > 0) && (((FX != null && FX.length > 0) || (FPeerY != null && FPeerY.length > 0)))))
            FSecretKey = true;
        else
            FSecretKey = false;

    }

    /**
     * Builds the copy with the provider constructor, so it starts from reset state. All arrays are
     * then copied and both flags and the preserve setting are carried over.
     */
    @Override
    public TElCustomCryptoKey clone(TElCPParameters aParameters)
    {
        TElBuiltInDHCryptoKey result;

        result = new TElBuiltInDHCryptoKey(FCryptoProvider);
        result.FP = SBBufferUtils.cloneArray(FP);
        result.FG = SBBufferUtils.cloneArray(FG);
        result.FX = SBBufferUtils.cloneArray(FX);
        result.FY = SBBufferUtils.cloneArray(FY);
        result.FPeerY = SBBufferUtils.cloneArray(FPeerY);
        result.FPublicKey = FPublicKey;
        result.FSecretKey = FSecretKey;
        result.FPreserveGroupParams = FPreserveGroupParams;
        return result;
    }

    /**
     * A zero size is a size query. The estimate is 48 plus the lengths of P, G and Y, for example
     * 48+128+1+128 = 305 for a 1024-bit key with a one-byte G.
     */
    @Override
    public void exportPublic(byte[][] aBuffer, int aOffset, int[] aSize, TElCPParameters aParameters)
    {
        if (aSize[0] != 0)
        {

            TElASN1ConstrainedTag tag;
            TElASN1ConstrainedTag dhParams;
            TElASN1SimpleTag ti;

            tag = new TElASN1ConstrainedTag();
            try
            {
                // Tags 48 and 2 are the ASN.1 SEQUENCE and INTEGER tags. The layout matches what
                // importPublic checks: version 0, then {P, G}, then Y.
                tag.setTagId((byte) 48);
                ti = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                ti.setContent(SBBufferUtils.getByteArrayFromByte((byte) 0));
                ti.setTagId((byte) 2);
                dhParams = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
                dhParams.setTagId((byte) 48);
                ti = (TElASN1SimpleTag) dhParams.getField(dhParams.addField(false));
                ti.setContent(FP);
                ti.setTagId((byte) 2);
                ti = (TElASN1SimpleTag) dhParams.getField(dhParams.addField(false));
                ti.setContent(FG);
                ti.setTagId((byte) 2);
                ti = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                ti.setContent(FY);
                ti.setTagId((byte) 2);
                // saveToBuffer receives the holder and the size array, so the written data and its
                // length come back through them.
                tag.saveToBuffer(aBuffer, aSize);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { tag });
            }
        }
        else
            aSize[0] = 48 + (FG != null ? FG.length : 0) + (FP != null ? FP.length : 0) + (FY != null ? FY.length : 0);

    }

    /**
     * Without the standard-format parameter, raw X bytes are written at aOffset into aBuffer[0]. A
     * zero size returns X's length. A nonzero size smaller than X throws, and otherwise aSize
     * becomes X's length. With the parameter, the ASN.1 layout used by exportPublic is written,
     * with X in place of Y.
     */
    @Override
    public void exportSecret(byte[][] aBuffer, int aOffset, int[] aSize, TElCPParameters aParameters)
    {

        if (!SBCryptoProvUtils.getBoolParameter(aParameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false))
        {
            if (aSize[0] != 0)
            {
                if ((FX != null ? FX.length : 0) > aSize[0])
                    throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
                aSize[0] = (FX != null ? FX.length : 0);
                SBBufferUtils.sbMove(FX, 0, aBuffer[0], aOffset, aSize[0]);
            }
            else
                aSize[0] = (FX != null ? FX.length : 0);
        }
        else
        {

            TElASN1ConstrainedTag tag;
            TElASN1ConstrainedTag dhParams;
            TElASN1SimpleTag ti;

            if (aSize[0] != 0)
            {
                tag = new TElASN1ConstrainedTag();
                try
                {
                    tag.setTagId((byte) 48);
                    ti = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                    ti.setContent(SBBufferUtils.getByteArrayFromByte((byte) 0));
                    ti.setTagId((byte) 2);
                    dhParams = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
                    dhParams.setTagId((byte) 48);
                    ti = (TElASN1SimpleTag) dhParams.getField(dhParams.addField(false));
                    ti.setContent(FP);
                    ti.setTagId((byte) 2);
                    ti = (TElASN1SimpleTag) dhParams.getField(dhParams.addField(false));
                    ti.setContent(FG);
                    ti.setTagId((byte) 2);
                    ti = (TElASN1SimpleTag) tag.getField(tag.addField(false));
                    ti.setContent(FX);
                    ti.setTagId((byte) 2);
                    tag.saveToBuffer(aBuffer, aSize);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] { tag });
                }
            }
            else
                aSize[0] = 48 + (FG != null ? FG.length : 0) + (FP != null ? FP.length : 0) + (FX != null ? FX.length : 0);
        }
    }
    /**
     * Runs the static helper once when the class is loaded; the helper has an empty body.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is unchecked, so the original throwable is thrown as is. The RuntimeException
        // return type only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }

    /**
     * Calls a method found through a class reference and returns its result as a
     * TElBuiltInDHCryptoKey; create uses it to dispatch construction.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord aRecord)
        {
            super(aRecord);
        }

        public CreateInvoker(Object aReceiver, String aName, Class[] aFormalParameters)
        {
            super(aReceiver, aName, aFormalParameters);
        }

        public CreateInvoker()
        {
        }

        /**
         * Passes the provider as the only argument and casts the object that comes back.
         */
        public final TElBuiltInDHCryptoKey invoke(TElCustomCryptoProvider aProvider)
        {
            return (TElBuiltInDHCryptoKey) invokeObjectFunc(new Object[]{aProvider});
        }
    }

    /**
     * Default construction target for create: a key bound to aProvider in reset state. $self is
     * not used.
     */
    public static TElBuiltInDHCryptoKey create__fpcvirtualclassmethod__(Class $self, TElCustomCryptoProvider aProvider)
    {
        return new TElBuiltInDHCryptoKey(aProvider);
    }
}
