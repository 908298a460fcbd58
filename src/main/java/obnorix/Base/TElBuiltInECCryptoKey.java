/*
 * Holds one elliptic-curve key for the built-in crypto provider: the curve's domain parameters in
 * an owned TElECDomainParameters, the private scalar FD, the public point as FQX/FQY coordinates
 * and an encoded form in FQ. Properties named by byte arrays are read and written through
 * getKeyProp and setKeyProp, which generate, the import and export methods, equals and matches
 * reuse. Import and export work on ASN.1 tag trees, either bare point or ECPrivateKey bytes or,
 * when SB_KEYPROP_STD_FORMAT is true, a SEQUENCE that also carries the curve parameters built by
 * exportECParameters. Changes to key material clear the validity result cached by getIsValid. Many
 * library calls run twice: once with size 0 to learn a length, then with a buffer of that length.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * Extends TElBuiltInCryptoKey. Property names unknown here in getKeyProp and setKeyProp go to the
 * base class, and reset and Destroy call the base versions.
 */
class TElBuiltInECCryptoKey extends TElBuiltInCryptoKey {
    /**
     * Result of the last full getIsValid computation. It means something only while
     * FKeyValidityIsCached is true.
     */
    boolean FCachedKeyValidity;
    /**
     * Passed to SBECCommon.pointToBuffer whenever the public point or base point is encoded. It is
     * also copied to and from TElECAlgorithmIdentifier, and setKeyProp sets it from the first byte
     * of a point given as SB_KEYPROP_EC_Q.
     */
    boolean FCompressPoints;
    /**
     * Private scalar bytes. When it is set through setKeyProp, FSecretKey becomes true only if the
     * array is non-empty.
     */
    byte[] FD;
    /**
     * Hash algorithm code. It is copied to and from the identifier, and SB_KEYPROP_HASH_ALGORITHM
     * maps it to and from an OID.
     */
    int FHashAlgorithm;
    /**
     * Second encoding flag for pointToBuffer. setKeyProp sets it together with FCompressPoints
     * when a given point starts with 6 or 7.
     */
    boolean FHybridPoints;
    /**
     * Set by importECParameters when the identifier has an implicit curve. exportECParameters lets
     * it win over FSpecifiedCurve.
     */
    boolean FImplicitCurve;
    /**
     * Cleared by setKeyProp, clearPublic, clearSecret, generate, importECParameters and reset, so
     * the next getIsValid recomputes.
     */
    boolean FKeyValidityIsCached;
    /**
     * Set when both coordinates are present, when a raw point is stored, or by generation and
     * import. getKeyProp withholds QX, QY and Q while it is false.
     */
    boolean FPublicKey;
    /**
     * Encoded public point. In normal mode it caches the encoding of FQX/FQY and is emptied
     * whenever either coordinate is set. When FRawPoints is true it is the only form of the point
     * and is never decoded.
     */
    byte[] FQ;
    /**
     * X coordinate of the public point, filled by decoding Q, by generation or through
     * SB_KEYPROP_EC_QX.
     */
    byte[] FQX;
    byte[] FQY;
    /**
     * When true, setKeyProp stores a given Q as it is and getIsValid skips the coordinate checks
     * and validateKey.
     */
    boolean FRawPoints;
    /**
     * Set by generation, by importSecret, or by setKeyProp when D is non-empty. getKeyProp
     * withholds D while it is false.
     */
    boolean FSecretKey;
    /**
     * Set by importECParameters when the identifier carries explicit field, coefficients and base
     * point, so exportECParameters can write that form back.
     */
    boolean FSpecifiedCurve;
    /**
     * When true, getIsValid also runs SBECCommon.validateKey over D, QX and QY unless raw points
     * are in use.
     */
    boolean FStrictKeyValidation;
    /**
     * Owned curve parameters. They are created by the provider constructor, freed in Destroy, and
     * passed to every SBECCommon point encode or decode.
     */
    TElECDomainParameters FDomainParameters;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Typed wrapper over VirtualClassMethodInvoker. Its invoke casts the reflective result to
     * TElBuiltInECCryptoKey, and create uses it to call a factory looked up by name on a class.
     */
    public static final class VirtualClassMethod extends VirtualClassMethodInvoker {
        public VirtualClassMethod(MethodRecord paramMethodRecord) {
            super(paramMethodRecord);
        }

        public VirtualClassMethod(Object paramObject, String paramString, Class[] paramArrayOfClass) {
            super(paramObject, paramString, paramArrayOfClass);
        }

        public VirtualClassMethod() {
            super();
        }

        /**
         * Passes the provider as the argument array. A result of another type makes the cast throw
         * ClassCastException.
         */
        public final TElBuiltInECCryptoKey invoke(TElCustomCryptoProvider paramTElCustomCryptoProvider) {
            return (TElBuiltInECCryptoKey)invokeObjectFunc(new Object[] { paramTElCustomCryptoProvider });
        }
    }

    /**
     * Looks up a static method named create__fpcvirtualclassmethod__ with a (Class,
     * TElCustomCryptoProvider) signature, using paramClass as the class to search. fpcDeepCopy
     * copies that resolved record into the empty invoker, and the copy is then invoked with the
     * provider.
     */
    public static TElBuiltInECCryptoKey create(Class paramClass, TElCustomCryptoProvider paramTElCustomCryptoProvider) {
        VirtualClassMethod virtualClassMethod = new VirtualClassMethod();
        VirtualClassMethod virtualClassMethod1 = new VirtualClassMethod(paramClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProvider.class });
        virtualClassMethod1.fpcDeepCopy(virtualClassMethod);
        return virtualClassMethod.invoke(paramTElCustomCryptoProvider);
    }

    /**
     * Factory reached through create. paramClass is not read, and the key is built by the provider
     * constructor, which also calls reset().
     */
    public static TElBuiltInECCryptoKey create__fpcvirtualclassmethod__(Class paramClass, TElCustomCryptoProvider paramTElCustomCryptoProvider) {
        return new TElBuiltInECCryptoKey(paramTElCustomCryptoProvider);
    }

    public static void fpc_init_typed_consts_helper() {}

    /**
     * The domain parameters must exist before reset() runs, because reset() calls
     * FDomainParameters.reset() and would throw NullPointerException on a null field.
     */
    public TElBuiltInECCryptoKey(TElCustomCryptoProvider paramTElCustomCryptoProvider) {
        super(paramTElCustomCryptoProvider);
        this.FDomainParameters = new TElECDomainParameters();
        reset();
    }

    /**
     * Unlike the provider constructor, this one creates no domain parameters and does not call
     * reset(), so FDomainParameters stays null.
     */
    public TElBuiltInECCryptoKey() {}

    @Override
    public void Destroy() {
        Object[] arrayOfObject = { this.FDomainParameters };
        SBUtils.freeAndNil(arrayOfObject);
        this.FDomainParameters = (TElECDomainParameters)arrayOfObject[0];
        super.Destroy();
    }

    /**
     * Delegates to TElECDomainParameters.check(). getIsPublic, getIsSecret and getIsValid depend
     * on it, and generate refuses to run when it returns false.
     */
    public final boolean checkDomainParameters() {
        return this.FDomainParameters.check();
    }

    @Override
    public void clearPublic() {
        this.FPublicKey = false;
        this.FQX = new byte[0];
        this.FQY = new byte[0];
        this.FKeyValidityIsCached = false;
        this.FCachedKeyValidity = false;
    }

    @Override
    public void clearSecret() {
        this.FSecretKey = false;
        this.FD = new byte[0];
        this.FKeyValidityIsCached = false;
        this.FCachedKeyValidity = false;
    }

    @Override
    public void generate(int paramInt, TElCPParameters paramTElCPParameters, final TSBProgressFunc progress, DestructibleObject paramDestructibleObject) {
        ProgressFuncCopy.copyProgressFunc(progress);
        if (paramTElCPParameters != null)
        {
            // j is the last index. With 3 parameters j is 2 and the do-while visits 0, 1 and 2;
            // with none j is -1 and the loop is skipped. Parameters go first so that a curve named
            // in them is in place before checkDomainParameters.
            int j = paramTElCPParameters.getCount() - 1;
            if (j >= 0)
            {
                int i = -1;
                do {
                    i++;
                    setKeyProp(paramTElCPParameters.getOID(i), paramTElCPParameters.getValue(i));
                } while (j > i);
            }
        }
        // Flags and the validity cache are cleared before any check, so a thrown error leaves a
        // key that reports neither public nor secret material.
        this.FPublicKey = false;
        this.FSecretKey = false;
        this.FKeyValidityIsCached = false;
        this.FCachedKeyValidity = false;
        // Error 88077 is thrown before any generator runs if the current domain parameters fail
        // check().
        if (!checkDomainParameters())
            throw new EElBuiltInCryptoProviderError(88077, "Invalid elliptic curve domain parameters");
        int usePlatformGeneration = 0;
        // Platform generation is considered only when the provider is TElBuiltInCryptoProvider,
        // because the options are read through that class.
        if (this.FCryptoProvider instanceof TElBuiltInCryptoProvider)
        {
            TElBuiltInCryptoProviderOptions options = (TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)this.FCryptoProvider).getOptions();
            // The platform path is used when the option asks for it and either SBECDSA reports
            // external support or rollback to built-in generation is off. For example, option on,
            // no external support and rollback on gives built-in generation, while the same with
            // rollback off still takes the external path.
            if (options.getUsePlatformKeyGeneration() && (SBECDSA.externalGenerationSupported() || !((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)this.FCryptoProvider).getOptions()).getRollbackToBuiltInKeyGeneration()))
                usePlatformGeneration = 1;
        }

        // the first pass only reports the required buffer sizes
        byte[] a = this.FDomainParameters.getA();
        byte[] b = this.FDomainParameters.getB();
        byte[] x = this.FDomainParameters.getX();
        byte[] y = this.FDomainParameters.getY();
        byte[] n = this.FDomainParameters.getN();
        byte[] p = this.FDomainParameters.getP();
        // Each output goes in as a one-element holder plus a one-element size array, so the
        // generator can replace the array and report its length. The current FD, FQX and FQY are
        // the starting buffers.
        byte[][] dHolder = new byte[1][];
        ArrayHelper.fillEmpty(dHolder, 0);
        dHolder[0] = this.FD;
        int[] dSize = { 0 };
        byte[][] qxHolder = new byte[1][];
        ArrayHelper.fillEmpty(qxHolder, 0);
        qxHolder[0] = this.FQX;
        int[] qxSize = { 0 };
        byte[][] qyHolder = new byte[1][];
        ArrayHelper.fillEmpty(qyHolder, 0);
        qyHolder[0] = this.FQY;
        int[] qySize = { 0 };
        if (usePlatformGeneration == 0)
        {
            int fieldType = this.FDomainParameters.getFieldType();
            int field = this.FDomainParameters.getField();
            SBECDSA.generateEx(a, b, x, y, n, p, fieldType, field, dHolder, dSize, qxHolder, qxSize, qyHolder, qySize);
        }
        else
        {
            // The external generator also receives the curve number and OID. The built-in one
            // works from the explicit coefficients, field type and field alone.
            int curve = this.FDomainParameters.getCurve();
            byte[] curveOID = this.FDomainParameters.getCurveOID();
            int fieldType = this.FDomainParameters.getFieldType();
            int field = this.FDomainParameters.getField();
            SBECDSA.externalGenerateEx(a, b, x, y, n, p, curve, curveOID, fieldType, field, dHolder, dSize, qxHolder, qxSize, qyHolder, qySize);
        }
        // Fields are resized to the lengths the first call reported, so the second call gets
        // buffers of exactly those sizes.
        this.FD = (byte[])ArrayHelper.resizeArray(dHolder[0], new byte[dSize[0]], false, true);
        this.FQX = (byte[])ArrayHelper.resizeArray(qxHolder[0], new byte[qxSize[0]], false, true);
        this.FQY = (byte[])ArrayHelper.resizeArray(qyHolder[0], new byte[qySize[0]], false, true);

        // Parameter arrays are fetched again for the second pass, which repeats the first call
        // argument for argument.
        a = this.FDomainParameters.getA();
        b = this.FDomainParameters.getB();
        x = this.FDomainParameters.getX();
        y = this.FDomainParameters.getY();
        n = this.FDomainParameters.getN();
        p = this.FDomainParameters.getP();
        byte[][] dHolder2 = new byte[1][];
        ArrayHelper.fillEmpty(dHolder2, 0);
        dHolder2[0] = this.FD;
        // Sizes start at the first pass's values. The generator writes the lengths it used back
        // into them, and the resize below trims each array to that length.
        int[] dSize2 = { dSize[0] };
        byte[][] qxHolder2 = new byte[1][];
        ArrayHelper.fillEmpty(qxHolder2, 0);
        qxHolder2[0] = this.FQX;
        int[] qxSize2 = { qxSize[0] };
        byte[][] qyHolder2 = new byte[1][];
        ArrayHelper.fillEmpty(qyHolder2, 0);
        qyHolder2[0] = this.FQY;
        int[] qySize2 = { qySize[0] };
        boolean k;
        if (usePlatformGeneration == 0)
        {
            int fieldType = this.FDomainParameters.getFieldType();
            int field = this.FDomainParameters.getField();
            k = SBECDSA.generateEx(a, b, x, y, n, p, fieldType, field, dHolder2, dSize2, qxHolder2, qxSize2, qyHolder2, qySize2);
        }
        else
        {
            int curve = this.FDomainParameters.getCurve();
            byte[] curveOID = this.FDomainParameters.getCurveOID();
            int fieldType = this.FDomainParameters.getFieldType();
            int field = this.FDomainParameters.getField();
            k = SBECDSA.externalGenerateEx(a, b, x, y, n, p, curve, curveOID, fieldType, field, dHolder2, dSize2, qxHolder2, qxSize2, qyHolder2, qySize2);
        }
        // On success all three arrays are trimmed to the written sizes and FQ is emptied, so the
        // next SB_KEYPROP_EC_Q read encodes the new point instead of returning an older encoding.
        if (k)
        {
            this.FD = (byte[])ArrayHelper.resizeArray(dHolder2[0], new byte[dSize2[0]], false, true);
            this.FQX = (byte[])ArrayHelper.resizeArray(qxHolder2[0], new byte[qxSize2[0]], false, true);
            this.FQY = (byte[])ArrayHelper.resizeArray(qyHolder2[0], new byte[qySize2[0]], false, true);
            this.FQ = new byte[0];
            this.FPublicKey = true;
            this.FSecretKey = true;
        }
        else
        {
            throw new EElBuiltInCryptoProviderError(88095, "Key generation failed");
        }
    }

    @Override
    public TElCustomCryptoKey clone(TElCPParameters paramTElCPParameters)
    {
      TElBuiltInECCryptoKey tElBuiltInECCryptoKey = new TElBuiltInECCryptoKey(this.FCryptoProvider);
      tElBuiltInECCryptoKey.FPublicKey = this.FPublicKey;
      tElBuiltInECCryptoKey.FSecretKey = this.FSecretKey;
      // A non-empty curve OID is copied. In that case the explicit-parameter block below is
      // skipped even when the curve number matches.
      if ((this.FDomainParameters.getCurveOID() != null) && (this.FDomainParameters.getCurveOID().length > 0)) {
          tElBuiltInECCryptoKey.FDomainParameters.setCurveOID(SBBufferUtils.cloneArray(this.FDomainParameters.getCurveOID()));
      }
      // custom curve without an OID: copy the explicit domain parameters
      if (this.FDomainParameters.getCurve() == 25088)
      {
        if ((this.FDomainParameters.getCurveOID() == null) || (this.FDomainParameters.getCurveOID().length == 0))
        {
          tElBuiltInECCryptoKey.FDomainParameters.setField(this.FDomainParameters.getField());
          tElBuiltInECCryptoKey.FDomainParameters.setFieldType(this.FDomainParameters.getFieldType());
          // The field type that setKeyProp stores for SB_OID_FLD_TYPE_FP takes the modulus P. Any
          // other type takes M and K1 to K4 instead.
          if (this.FDomainParameters.getFieldType() != 24577)
          {
            tElBuiltInECCryptoKey.FDomainParameters.setM(this.FDomainParameters.getM());
            tElBuiltInECCryptoKey.FDomainParameters.setK1(this.FDomainParameters.getK1());
            tElBuiltInECCryptoKey.FDomainParameters.setK2(this.FDomainParameters.getK2());
            tElBuiltInECCryptoKey.FDomainParameters.setK3(this.FDomainParameters.getK3());
            tElBuiltInECCryptoKey.FDomainParameters.setK4(this.FDomainParameters.getK4());
          }
          else
          {
            tElBuiltInECCryptoKey.FDomainParameters.setP(SBBufferUtils.cloneArray(this.FDomainParameters.getP()));
          }
          tElBuiltInECCryptoKey.FDomainParameters.setA(SBBufferUtils.cloneArray(this.FDomainParameters.getA()));
          tElBuiltInECCryptoKey.FDomainParameters.setB(SBBufferUtils.cloneArray(this.FDomainParameters.getB()));
          tElBuiltInECCryptoKey.FDomainParameters.setN(SBBufferUtils.cloneArray(this.FDomainParameters.getN()));
          tElBuiltInECCryptoKey.FDomainParameters.setX(SBBufferUtils.cloneArray(this.FDomainParameters.getX()));
          tElBuiltInECCryptoKey.FDomainParameters.setY(SBBufferUtils.cloneArray(this.FDomainParameters.getY()));
          tElBuiltInECCryptoKey.FDomainParameters.setH(this.FDomainParameters.getH());
          tElBuiltInECCryptoKey.FDomainParameters.setSeed(SBBufferUtils.cloneArray(this.FDomainParameters.getSeed()));
        }
      }
      // Key material and encoding settings are copied for every curve form. The cached validity
      // goes with them, so the clone reports the same getIsValid result without recomputing.
      tElBuiltInECCryptoKey.FQX = SBBufferUtils.cloneArray(this.FQX);
      tElBuiltInECCryptoKey.FQY = SBBufferUtils.cloneArray(this.FQY);
      tElBuiltInECCryptoKey.FQ = SBBufferUtils.cloneArray(this.FQ);
      tElBuiltInECCryptoKey.FD = SBBufferUtils.cloneArray(this.FD);
      tElBuiltInECCryptoKey.FStrictKeyValidation = this.FStrictKeyValidation;
      tElBuiltInECCryptoKey.FHashAlgorithm = this.FHashAlgorithm;
      tElBuiltInECCryptoKey.FImplicitCurve = this.FImplicitCurve;
      tElBuiltInECCryptoKey.FSpecifiedCurve = this.FSpecifiedCurve;
      tElBuiltInECCryptoKey.FRawPoints = this.FRawPoints;
      if (this.FRawPoints) {
          tElBuiltInECCryptoKey.FQ = SBBufferUtils.cloneArray(this.FQ);
      }
      tElBuiltInECCryptoKey.FKeyValidityIsCached = this.FKeyValidityIsCached;
      tElBuiltInECCryptoKey.FCachedKeyValidity = this.FCachedKeyValidity;
      return tElBuiltInECCryptoKey;
    }

    @Override
    public TElCustomCryptoKey clonePublic(TElCPParameters paramTElCPParameters) {
        TElCustomCryptoKey tElCustomCryptoKey1 = clone(paramTElCPParameters);
        TElCustomCryptoKey tElCustomCryptoKey2 = tElCustomCryptoKey1;
        ((TElBuiltInECCryptoKey)tElCustomCryptoKey2).clearSecret();
        return tElCustomCryptoKey1;
    }

    @Override
    public int getAlgorithm() {
        return 29701;
    }

    @Override
    public boolean equals(TElCustomCryptoKey k2, boolean publicPair, TElCPParameters arg3) {
      boolean result = false;
      byte[] buffer = new byte[0];
      try {
        if (k2.getAlgorithm() == getAlgorithm()) {
            // Curve numbers are compared as the integer buffers getKeyProp builds. Two keys with
            // equal explicit coefficients but different curve numbers are therefore unequal.
            result = SBBufferUtils.compareContent(getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null), k2.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null));
            buffer = k2.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P), null);
            if (result) {
                byte[] value = FDomainParameters.getP();
                int length = value != null ? value.length : 0;
                // A null array counts as length 0, so a missing value and an empty one have equal
                // lengths. The lengths must agree before compareMem runs over that many bytes.
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(value, 0, buffer, 0, length);
            }

            buffer = k2.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A), null);
            if (result) {
                byte[] value = FDomainParameters.getA();
                int length = value != null ? value.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(value, 0, buffer, 0, length);
            }

            buffer = k2.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B), null);
            if (result) {
                byte[] value = FDomainParameters.getB();
                int length = value != null ? value.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(value, 0, buffer, 0, length);
            }

            buffer = k2.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N), null);
            if (result) {
                byte[] value = FDomainParameters.getN();
                int length = value != null ? value.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(value, 0, buffer, 0, length);
            }

            buffer = k2.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X), null);
            if (result) {
                byte[] value = FDomainParameters.getX();
                int length = value != null ? value.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(value, 0, buffer, 0, length);
            }

            buffer = k2.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y), null);
            if (result) {
                byte[] value = FDomainParameters.getY();
                int length = value != null ? value.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(value, 0, buffer, 0, length);
            }

            // A key without a secret part returns an empty D. For example, a 32-byte D compared
            // with a public-only key gives lengths 32 and 0, so the result is false.
            buffer = k2.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D), null);
            if (result) {
                int length = FD != null ? FD.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(FD, 0, buffer, 0, length);
            }

            buffer = k2.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX), null);
            if (result) {
                int length = FQX != null ? FQX.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(FQX, 0, buffer, 0, length);
            }

            buffer = k2.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY), null);
            if (result) {
                int length = FQY != null ? FQY.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(FQY, 0, buffer, 0, length);
            }

            // Without raw points, FQ is only a cached encoding of QX and QY, which have already
            // been compared. The finally block still runs on this return.
            if (!FRawPoints)
              return result;

            buffer = k2.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
            if (result) {
              int length = FQ != null ? FQ.length : 0;
              result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(FQ, 0, buffer, 0, length);
            }
        }
      }
      finally
      {
        // The last fetched buffer is passed to releaseArray through a one-element holder, the
        // pattern used for temporary arrays throughout the file.
        byte[][] vresult = new byte[1][];
        ArrayHelper.fillEmpty(vresult, 0);
        vresult[0] = buffer;
        SBUtils.releaseArray(vresult);
      }
      return result;
    }

    /**
     * Builds a temporary identifier with exportECParameters, asks it for its output size, and
     * frees it in finally even when the estimate throws. exportPublic and exportSecret use this
     * when the caller passes a size of 0.
     */
    public final int estimateECParametersSize() {
      TElECAlgorithmIdentifier tgt = exportECParameters();
      try
      {
        return tgt.estimateOutputSize();
      } finally {
        Object[] arrayOfObject = { tgt };
        SBUtils.freeAndNil(arrayOfObject);
        tgt = (TElECAlgorithmIdentifier)arrayOfObject[0];
      }
    }

    @Override
    public int getBits() {
      return FDomainParameters.getSubgroupBits();
    }

    @Override
    public boolean getIsExportable()
    {
      return true;
    }

    @Override
    public boolean getIsPersistent() {
      return false;
    }

    @Override
    public boolean getIsPublic() {
      return (this.FPublicKey) && (checkDomainParameters());
    }

    @Override
    public boolean getIsSecret() {
      return (this.FSecretKey) && (checkDomainParameters());
    }

    @Override
    public boolean asyncOperationFinished() {
      return false;
    }

    @Override
    public boolean getIsValid()
    {
      boolean result;
      if (!this.FKeyValidityIsCached)
      {
        result = checkDomainParameters();
        if (result)
        {
          if ((this.FPublicKey) && (!this.FRawPoints))
            result = (result) && (this.FQX != null) && (this.FQX.length > 0) && (this.FQY != null) && (this.FQY.length > 0);
          if (this.FSecretKey)
            result = (result) && (this.FD != null) && (this.FD.length > 0);
          // validateKey receives D, QX and QY even when only one half of the key is present. Empty
          // arrays are passed as they are.
          if ((result) && (this.FStrictKeyValidation) && (!this.FRawPoints))
            result = (result) && SBECCommon.validateKey(this.FDomainParameters, this.FD, this.FQX, this.FQY);
        }
        this.FCachedKeyValidity = result;
        this.FKeyValidityIsCached = true;
      } else {
        result = this.FCachedKeyValidity;
      }
      return result;
    }

    @Override
    public TElCustomCryptoKeyContainer getKeyContainer() {
        return null;
    }

    @Override
    public byte[] getKeyProp(byte[] name, byte[] defaultValue) {
      byte[] result;
      if ((defaultValue != null) && (defaultValue.length > 0)) {
          result = SBBufferUtils.cloneArray(defaultValue);
      } else {
          result = SBUtils.emptyArray();
      }
      // Unlike P, A, B and the other coefficients, the curve OID and the seed replace the default
      // even when they are empty.
      if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_CURVE))
      {
          result = SBBufferUtils.cloneArray(FDomainParameters.getCurveOID());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))
      {
          // Integer-valued properties such as the curve number, field, bit sizes, cofactor and K1
          // to K4 are turned into buffers with getBufferFromInteger.
          result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getCurve());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_FIELD))
      {
        // Only the field value that setKeyProp stores for SB_OID_FLD_CUSTOM has an OID form. Any
        // other field returns the default here, while SB_KEYPROP_EC_FIELD_INT reports the number.
        if (FDomainParameters.getField() != 24832)
        {
          return result;
        }
        result = TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_CUSTOM);
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))
      {
        result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getField());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS))
      {
        result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getFieldBits());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS))
      {
        result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getSubgroupBits());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE))
      {
        // 24577 and 24578 are the values setKeyProp stores for the Fp and F2m type OIDs. Other
        // field types have no OID form and return the default.
        if (FDomainParameters.getFieldType() != 24577)
        {
          if (FDomainParameters.getFieldType() != 24578)
          {
            return result;
          }
          result = TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_F2M);
        }
        else
        {
          result = TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_FP);
        }
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT))
      {
        result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getFieldType());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_H))
      {
        result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getH());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_K1))
      {
        result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getK1());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_K2))
      {
        result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getK2());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_K3))
      {
        result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getK3());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_K4))
      {
        result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getK4());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_M))
      {
        result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getM());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_P))
      {
        // An empty P keeps the default, so a caller can tell an unset value from a set one by
        // passing a marker default. A, B, N, X and Y follow the same rule.
        if ((FDomainParameters.getP() != null) && (FDomainParameters.getP().length > 0))
          result = SBBufferUtils.cloneArray(FDomainParameters.getP());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_A))
      {
        if ((FDomainParameters.getA() != null) && (FDomainParameters.getA().length > 0))
          result = SBBufferUtils.cloneArray(FDomainParameters.getA());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_B))
      {
        if ((FDomainParameters.getB() != null) && (FDomainParameters.getB().length > 0))
          result = SBBufferUtils.cloneArray(FDomainParameters.getB());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_N))
      {
        if ((FDomainParameters.getN() != null) && (FDomainParameters.getN().length > 0))
          result = SBBufferUtils.cloneArray(FDomainParameters.getN());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_X))
      {
        if ((FDomainParameters.getX() != null) && (FDomainParameters.getX().length > 0))
          result = SBBufferUtils.cloneArray(FDomainParameters.getX());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_Y))
      {
        if ((FDomainParameters.getY() != null) && (FDomainParameters.getY().length > 0)) {
            result = SBBufferUtils.cloneArray(FDomainParameters.getY());
        }
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_BP))
      {
        // The base point is encoded from X and Y using this key's compression and hybrid flags, so
        // the same curve can give different bytes. Both coordinates must be non-empty, or the
        // default is returned.
        if ( (FDomainParameters.getX() != null) && (FDomainParameters.getX().length > 0) && (FDomainParameters.getY() != null) && (FDomainParameters.getY().length > 0) ){
          TElECDomainParameters tgt = FDomainParameters;

          // the first call only reports the encoded point size
          byte[][] buf = new byte[1][];
          ArrayHelper.fillEmpty(buf, 0);
          buf[0] = result;
          int[] bufSize = { 0 };
          SBECCommon.pointToBuffer(FDomainParameters.getX(), FDomainParameters.getY(), tgt, buf, bufSize, FCompressPoints, FHybridPoints);
          result = buf[0];
          // A zero size from the sizing call skips encoding, and result stays as the holder left
          // it.
          if (bufSize[0] != 0)
          {
              // The second call writes into a buffer of the reported size, and the length it
              // writes back trims the result.
              byte[] sized = (byte[])ArrayHelper.resizeArray(result, new byte[bufSize[0]], false, true);
              byte p1[] = FDomainParameters.getX();
              byte p2[] = FDomainParameters.getY();
              byte[][] pointBuf = new byte[1][];
              ArrayHelper.fillEmpty(pointBuf, 0);
              pointBuf[0] = sized;
              int[] pointSize = { bufSize[0] };
              SBECCommon.pointToBuffer(p1, p2, FDomainParameters, pointBuf, pointSize, FCompressPoints, FHybridPoints);
              result = (byte[])ArrayHelper.resizeArray(pointBuf[0], new byte[pointSize[0]], false, true);
          }
        }
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_QX))
      {
        // QX, QY and Q are withheld unless FPublicKey is set, so after clearPublic only the
        // default comes back.
        if (FPublicKey)
        {
          if ((FQX != null) && (FQX.length > 0))
            result = SBBufferUtils.cloneArray(FQX);
        }
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_QY))
      {
        if (FPublicKey)
        {
          if ((FQY != null) && (FQY.length > 0))
            result = SBBufferUtils.cloneArray(FQY);
        }
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_Q))
      {
        if (FPublicKey)
        {
          if ((FQX != null) && (FQX.length > 0) && (FQY != null) && (FQY.length > 0))
          {
            // A stored FQ takes priority over encoding. It holds either the bytes given through
            // setKeyProp or an earlier encoding, so the compression form of a given point is kept.
            if (FQ != null && FQ.length > 0)
            {
              result = (byte[])ArrayHelper.resizeArray(result, new byte[FQ.length], false, true);
              SBBufferUtils.sbMove(FQ, 0, result, 0, FQ.length);
            }
            else {
              TElECDomainParameters tgt = FDomainParameters;

              // the first call only reports the encoded point size
              byte[][] buf = new byte[1][];
              ArrayHelper.fillEmpty(buf, 0);
              buf[0] = result;
              int[] bufSize = { 0 };
              SBECCommon.pointToBuffer(FQX, FQY, tgt, buf, bufSize, FCompressPoints, FHybridPoints);
              result = buf[0];

              if (bufSize[0] != 0) {
                  byte[] sized = (byte[])ArrayHelper.resizeArray(result, new byte[bufSize[0]], false, true);
                  byte p1[] = FQX;
                  byte p2[] = FQY;
                  byte[][] pointBuf = new byte[1][];
                  ArrayHelper.fillEmpty(pointBuf, 0);
                  pointBuf[0] = sized;
                  int[] pointSize = { bufSize[0] };
                  SBECCommon.pointToBuffer(p1, p2, FDomainParameters, pointBuf, pointSize, FCompressPoints, FHybridPoints);

                  result = (byte[])ArrayHelper.resizeArray(pointBuf[0], new byte[pointSize[0]], false, true);
                  // The new encoding is saved in FQ, so later reads skip pointToBuffer until QX,
                  // QY or Q change.
                  FQ = (byte[])ArrayHelper.resizeArray(FQ, new byte[pointSize[0]], false, true);
                  SBBufferUtils.sbMove(result, 0, FQ, 0, pointSize[0]);
              }
            }
          } else {
              // With no decoded coordinates, raw-point mode returns FQ as stored. Outside raw mode
              // the default is returned.
              if (FRawPoints) {
                  if ((FQ != null) && (FQ.length > 0)) {
                    result = SBBufferUtils.cloneArray(FQ);
                  }
              }
          }
        }
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_SEED))
      {
        result = SBBufferUtils.cloneArray(FDomainParameters.getSeed());
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_D))
      {
        // D is returned only while FSecretKey is set, which clearSecret turns off.
        if (FSecretKey)
        {
          if ((FD != null) && (FD.length > 0)) {
              result = SBBufferUtils.cloneArray(FD);
          }
        }
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS))
      {
        // The three encoding flags come back as boolean buffers from getBufferFromBool.
        result = SBCryptoProvUtils.getBufferFromBool(FCompressPoints);
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS))
      {
        result = SBCryptoProvUtils.getBufferFromBool(FHybridPoints);
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_EC_RAW_POINT_FORMAT))
      {
        result = SBCryptoProvUtils.getBufferFromBool(FRawPoints);
      }
      else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
      {
        // FHashAlgorithm is mapped to its OID on each read.
        result = SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
      }
      else
      {
        result = super.getKeyProp(name, defaultValue);
      }

      return result;
    }

    public final void importECParameters(TElECAlgorithmIdentifier paramTElECAlgorithmIdentifier)
    {
      this.FImplicitCurve = false;
      this.FSpecifiedCurve = false;
      this.FHashAlgorithm = paramTElECAlgorithmIdentifier.getHashAlgorithm();
      this.FKeyValidityIsCached = false;
      this.FCachedKeyValidity = false;
      if (!paramTElECAlgorithmIdentifier.getImplicitCurve())
      {
        if (!paramTElECAlgorithmIdentifier.getSpecifiedCurve()) {
          FDomainParameters.setCurveOID(paramTElECAlgorithmIdentifier.getCurve());
        } else {
          // Compression and hybrid flags are taken over only in the specified form.
          this.FSpecifiedCurve = true;
          this.FCompressPoints = paramTElECAlgorithmIdentifier.getCompressPoints();
          this.FHybridPoints = paramTElECAlgorithmIdentifier.getHybridPoints();
          this.FDomainParameters.setFieldType(paramTElECAlgorithmIdentifier.getFieldType());
          if (paramTElECAlgorithmIdentifier.getFieldType() != 24577)
          {
            if (paramTElECAlgorithmIdentifier.getFieldType() != 24578)
            {
              throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
            }
            this.FDomainParameters.setM(paramTElECAlgorithmIdentifier.getM());
            this.FDomainParameters.setK1(paramTElECAlgorithmIdentifier.getK1());
            this.FDomainParameters.setK2(paramTElECAlgorithmIdentifier.getK2());
            this.FDomainParameters.setK3(paramTElECAlgorithmIdentifier.getK3());
            this.FDomainParameters.setK4(paramTElECAlgorithmIdentifier.getK4());
          }
          else
          {
            this.FDomainParameters.setP(paramTElECAlgorithmIdentifier.getP());
          }
          this.FDomainParameters.setN(paramTElECAlgorithmIdentifier.getN());
          this.FDomainParameters.setH(paramTElECAlgorithmIdentifier.getH());
          this.FDomainParameters.setA(paramTElECAlgorithmIdentifier.getA());
          this.FDomainParameters.setB(paramTElECAlgorithmIdentifier.getB());
          // The base point goes through setKeyProp after the field type, field values, A and B are
          // set, because SB_KEYPROP_EC_BP decodes it against FDomainParameters. A point that does
          // not decode throws 88069.
          setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_BP), paramTElECAlgorithmIdentifier.getBase());
          this.FDomainParameters.setSeed(paramTElECAlgorithmIdentifier.getSeed());
        }
      }
      else
        this.FImplicitCurve = true;
    }

    public final TElECAlgorithmIdentifier exportECParameters()
    {
      TElECAlgorithmIdentifier tgt = new TElECAlgorithmIdentifier();
      tgt.setCompressPoints(this.FCompressPoints);
      tgt.setHybridPoints(this.FHybridPoints);
      tgt.setFieldType(this.FDomainParameters.getFieldType());
      if (tgt.getFieldType() != 24577)
      {
        if (tgt.getFieldType() != 24578)
          throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
        tgt.setM(FDomainParameters.getM());
        tgt.setK1(FDomainParameters.getK1());
        tgt.setK2(FDomainParameters.getK2());
        tgt.setK3(FDomainParameters.getK3());
        tgt.setK4(FDomainParameters.getK4());
      }
      else
      {
        tgt.setP(FDomainParameters.getP());
      }
      tgt.setCurve(FDomainParameters.getCurveOID());
      // The base point is the encoded form from getKeyProp, so FCompressPoints and FHybridPoints
      // shape it. An empty array comes back when X or Y is unset.
      tgt.setBase(getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_BP), SBUtils.emptyArray()));
      tgt.setX(FDomainParameters.getX());
      tgt.setY(FDomainParameters.getY());
      tgt.setA(FDomainParameters.getA());
      tgt.setB(FDomainParameters.getB());
      tgt.setN(FDomainParameters.getN());
      tgt.setH(FDomainParameters.getH());
      tgt.setSeed(FDomainParameters.getSeed());
      // Implicit takes priority: with FImplicitCurve true the identifier gets implicit=true and
      // specified=false whatever FSpecifiedCurve holds. Both false describes a named curve.
      if (!FImplicitCurve)
      {
        if (FSpecifiedCurve)
        {
          tgt.setSpecifiedCurve(true);
          tgt.setImplicitCurve(false);
        }
        else
        {
          tgt.setImplicitCurve(false);
          tgt.setSpecifiedCurve(false);
        }
      }
      else {
          tgt.setImplicitCurve(true);
          tgt.setSpecifiedCurve(false);
      }
      tgt.setHashAlgorithm(FHashAlgorithm);
      return tgt;
    }

    @Override
    public void exportPublic(byte[][] tgtValue, int tgtOffset, int[] tgtSize, TElCPParameters customParameters)
    {
        byte[] tmp1 = new byte[0];
        try {
            if (!FPublicKey)
            {
                tgtSize[0] = 0;
            } else if (!SBCryptoProvUtils.getBoolParameter(customParameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
                tmp1 = getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
                int length = tmp1 != null ? tmp1.length : 0;
                // A buffer that is too small is not an error on this path. Only the needed length
                // is reported and nothing is copied, so a caller can pass size 0, allocate, and
                // call again. For example, a 65-byte point with capacity 64 reports 65 and leaves
                // the buffer untouched.
                if (length <= tgtSize[0]) {
                    tgtSize[0] = length;
                    SBBufferUtils.sbMove(tmp1, 0, tgtValue[0], tgtOffset, length);
                }
                else
                    tgtSize[0] = length;
            } else {
                tmp1 = getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
                // A non-zero capacity means the data is written now. The holder's array and the
                // size from saveToBuffer go back to the caller before the check, so the reported
                // size reaches the caller even when 88080 is then thrown.
                if (tgtSize[0] != 0) {
                    byte[] v13 = saveECParameters();

                    // SEQUENCE { EC parameters, OCTET STRING point }
                    TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
                    try {
                        tag.setTagId((byte)48);
                        TElASN1SimpleTag paramsField = (TElASN1SimpleTag)tag.getField(tag.addField(false));
                        paramsField.setContent(v13);
                        // The parameters are already a complete encoding from saveECParameters,
                        // which is why this field is written without a header of its own.
                        paramsField.setWriteHeader(false);
                        TElASN1SimpleTag pointField = (TElASN1SimpleTag)tag.getField(tag.addField(false));
                        pointField.setTagId((byte)4);
                        pointField.setContent(tmp1);

                        byte[][] vSavedResult = new byte[1][];
                        ArrayHelper.fillEmpty(vSavedResult, 0);
                        vSavedResult[0] = tgtValue[0];
                        int[] vSavedSize = { tgtSize[0] };
                        boolean saved = tag.saveToBuffer(vSavedResult, vSavedSize);
                        tgtValue[0] = vSavedResult[0];
                        tgtSize[0] = vSavedSize[0];

                        if (!saved)
                            throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
                    }
                    finally {
                        Object[] arrayOfObject = { tag };
                        SBUtils.freeAndNil(arrayOfObject);
                        tag = (TElASN1ConstrainedTag)arrayOfObject[0];
                    }
                } else {
                    // A zero capacity only asks for a size: the parameter estimate plus the point
                    // length plus 32, for example 80 + 65 + 32 = 177. The sum rests on
                    // estimateOutputSize, so the writing call reports the exact length.
                    tgtSize[0] = estimateECParametersSize();
                    tgtSize[0] = tgtSize[0] + (tmp1 != null ? tmp1.length : 0);
                    tgtSize[0] = tgtSize[0] + 32;
                }
            }
        }
        finally
        {
            // tmp1 is released on every path, including when 88080 is thrown.
            byte[][] vresult = new byte[1][];
            ArrayHelper.fillEmpty(vresult, 0);
            vresult[0] = tmp1;
            SBUtils.releaseArray(vresult);
        }
    }

    @Override
    public void exportSecret(byte[][] tgtValue, int tgtOffset, int[] tgtSize, TElCPParameters customParameters)
    {
      byte[] tmp = new byte[0];
      if (!FSecretKey)
      {
          tgtSize[0] = 0;
      } else {
          boolean bool = SBCryptoProvUtils.getBoolParameter(customParameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false);
          byte[] tmp1 = getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D), null);
          byte[] tmp2 = getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
          // BIT STRING content: zero unused bits followed by the encoded point
          byte[] publicBits = (byte[])ArrayHelper.resizeArray(tmp, new byte[(tmp2 != null ? tmp2.length : 0) + 1], false, true);
          publicBits[0] = 0;
          SBBufferUtils.sbMove(tmp2, 0, publicBits, 1, tmp2 != null ? tmp2.length : 0);

          TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
          try {
              // ECPrivateKey ::= SEQUENCE { version, privateKey, [0] parameters OPTIONAL, [1] publicKey }
              tag.addField(true);
              TElASN1ConstrainedTag v13 = (TElASN1ConstrainedTag)tag.getField(0);
              v13.setTagId((byte)48);
              v13.addField(false);
              // The version is written as 1, the only value importSecret accepts.
              SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)v13.getField(0), 1);
              v13.addField(false);
              v13.getField(1).setTagId((byte)4);
              ((TElASN1SimpleTag)v13.getField(1)).setContent(SBBufferUtils.cloneArray(tmp1));
              // The [0] curve OID is written only with the built-in provider, a non-empty OID and
              // the SaveECPrivateKeyParameters option. When it is added, the [1] public key moves
              // from index 2 to index 3.
              boolean builtInProvider = FCryptoProvider instanceof TElBuiltInCryptoProvider;
              int publicKeyIndex = 2;
              if (builtInProvider)
              {
                  byte[] curveOID = FDomainParameters.getCurveOID();
                  if ((curveOID != null) && (curveOID.length > 0)
                          && ((TElBuiltInCryptoProviderOptions)FCryptoProvider.getOptions()).getSaveECPrivateKeyParameters())
                  {
                      v13.addField(true);
                      v13.getField(2).setTagId((byte)-96);
                      ((TElASN1ConstrainedTag)v13.getField(2)).addField(false);
                      ((TElASN1SimpleTag)((TElASN1ConstrainedTag)v13.getField(2)).getField(0)).setTagId((byte)6);
                      ((TElASN1SimpleTag)((TElASN1ConstrainedTag)v13.getField(2)).getField(0)).setContent(FDomainParameters.getCurveOID());
                      publicKeyIndex = 3;
                  }
              }
              v13.addField(true);
              v13.getField(publicKeyIndex).setTagId((byte)-95);
              TElASN1ConstrainedTag v15 = (TElASN1ConstrainedTag)v13.getField(publicKeyIndex);
              v15.addField(false);
              v15.getField(0).setTagId((byte)3);
              ((TElASN1SimpleTag)v15.getField(0)).setContent(publicBits);

              // The non-standard format encodes the ECPrivateKey alone into a buffer of the
              // caller's capacity. If it does not fit, 88080 is thrown only when tgtValue[0] is
              // non-empty. With an empty one the call acts as a size query, and tgtSize[0] already
              // holds the size saveToBuffer wrote back.
              if (!bool)
              {
                  // A scratch buffer sized to the caller's capacity, built from tmp2, receives the
                  // encoding. On success it is copied into tgtValue[0] at tgtOffset.
                  byte[] sized = (byte[])ArrayHelper.resizeArray(tmp2, new byte[tgtSize[0]], false, true);
                  TElASN1CustomTag keyTag = tag.getField(0);
                  byte[][] vSavedResult = new byte[1][];
                  ArrayHelper.fillEmpty(vSavedResult, 0);
                  vSavedResult[0] = sized;
                  int[] vSavedSize = { tgtSize[0] };
                  boolean saved = keyTag.saveToBuffer(vSavedResult, vSavedSize);
                  byte[] encoded = vSavedResult[0];
                  int encodedSize = tgtSize[0] = vSavedSize[0];
                  if (!saved) {
                      byte[] target = tgtValue[0];
                      if (target != null && target.length != 0)
                          throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
                  } else {
                      SBBufferUtils.sbMove(encoded, 0, tgtValue[0], tgtOffset, encodedSize);
                  }
              } else {
                  // the first call only reports the encoded size
                  TElASN1CustomTag keyTag = tag.getField(0);
                  byte[][] vSavedResult = new byte[1][];
                  ArrayHelper.fillEmpty(vSavedResult, 0);
                  vSavedResult[0] = tmp2;
                  int[] encodedSize = new int[1];
                  int[] vSavedSize = { 0 };
                  keyTag.saveToBuffer(vSavedResult, vSavedSize);
                  byte[] first = vSavedResult[0];
                  int size = vSavedSize[0];
                  byte[] sizedBuffer = new byte[size];
                  encodedSize[0] = size;
                  // The second call gets a buffer of exactly the reported length, and encodedKey
                  // is trimmed to what that call wrote.
                  byte[] sized = (byte[])ArrayHelper.resizeArray(first, sizedBuffer, false, true);
                  TElASN1CustomTag keyTag2 = tag.getField(0);
                  byte[][] vSavedResult2 = new byte[1][];
                  ArrayHelper.fillEmpty(vSavedResult2, 0);
                  vSavedResult2[0] = sized;
                  keyTag2.saveToBuffer(vSavedResult2, encodedSize);
                  byte[] encodedKey = (byte[])ArrayHelper.resizeArray(vSavedResult2[0], new byte[encodedSize[0]], false, true);

                  // As in exportPublic, a non-zero capacity writes the wrapped form and a zero
                  // capacity only estimates it. The estimate is the parameter estimate plus the
                  // encoded key length plus 32, for example 80 + 121 + 32 = 233.
                  if (tgtSize[0] != 0)
                  {
                      byte[] v19 = saveECParameters();
                      // SEQUENCE { EC parameters, OCTET STRING ECPrivateKey }
                      TElASN1ConstrainedTag outerTag = new TElASN1ConstrainedTag();
                      try
                      {
                          outerTag.setTagId((byte)48);
                          TElASN1SimpleTag paramsField = (TElASN1SimpleTag)outerTag.getField(outerTag.addField(false));
                          paramsField.setContent(v19);
                          paramsField.setWriteHeader(false);
                          TElASN1SimpleTag keyField = (TElASN1SimpleTag)outerTag.getField(outerTag.addField(false));
                          keyField.setTagId((byte)4);
                          keyField.setContent(encodedKey);

                          byte[][] vSavedResult3 = new byte[1][];
                          ArrayHelper.fillEmpty(vSavedResult3, 0);
                          vSavedResult3[0] = tgtValue[0];
                          int[] vSavedSize3 = { tgtSize[0] };
                          boolean saved = outerTag.saveToBuffer(vSavedResult3, vSavedSize3);
                          tgtValue[0] = vSavedResult3[0];
                          tgtSize[0] = vSavedSize3[0];

                          // The written size and array have already been passed back to the caller
                          // when 88080 is thrown.
                          if (!saved) {
                              throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
                          }
                      } finally {
                          Object[] arrayOfObject = { outerTag };
                          SBUtils.freeAndNil(arrayOfObject);
                          outerTag = (TElASN1ConstrainedTag)arrayOfObject[0];
                      }
                  } else {
                      tgtSize[0] = estimateECParametersSize();
                      tgtSize[0] = tgtSize[0] + (encodedKey != null ? encodedKey.length : 0);
                      tgtSize[0] = tgtSize[0] + 32;
                  }
              }
          } finally {
              // The tag tree is freed, and publicBits and the D copy are released, even when
              // encoding throws.
              Object[] arrayOfObject = { tag };
              SBUtils.freeAndNil(arrayOfObject);
              tag = (TElASN1ConstrainedTag)arrayOfObject[0];
              byte[][] vresult = new byte[1][];
              ArrayHelper.fillEmpty(vresult, 0);
              vresult[0] = publicBits;
              SBUtils.releaseArray(vresult);
              byte[][] vresult1 = new byte[1][];
              ArrayHelper.fillEmpty(vresult1, 0);
              vresult1[0] = tmp1;
              SBUtils.releaseArray(vresult1);
          }
      }
    }

    @Override
    public void importPublic(byte[] tgtValue, int importOffset, int importSize, TElCPParameters customParameters)
    {
        byte[] tmp1 = new byte[0];
        try {
            if (customParameters != null) {
                // This is the same index loop as in generate: a count of 2 visits 0 and 1.
                // Parameters go first so that a caller can set the curve or FRawPoints, which the
                // decoding of Q depends on.
                int v16 = customParameters.getCount() - 1;
                if (v16 >= 0)
                {
                    int v17 = -1;
                    do
                    {
                        v17 = v17 + 1;
                        setKeyProp(customParameters.getOID(v17), customParameters.getValue(v17));
                    }
                    while (v16 > v17);
                }
            }

            clearPublic();
            if (!SBCryptoProvUtils.getBoolParameter(customParameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
                boolean parsed;
                // An empty input, or one whose first byte is not the SEQUENCE tag 48, skips ASN.1
                // parsing entirely.
                if (importSize <= 0 || (tgtValue[importOffset] & 0xFF) != 48) {
                    parsed = false;
                } else {
                    // SubjectPublicKeyInfo: SEQUENCE { SEQUENCE { OID, curve OID }, BIT STRING }
                    TElASN1ConstrainedTag v10 = new TElASN1ConstrainedTag();
                    try {
                        // Every level is checked: one top SEQUENCE with two children, an inner
                        // SEQUENCE of exactly two OIDs, and a BIT STRING. Any mismatch leads to
                        // the raw-point fallback instead of an error.
                        if ((v10.loadFromBufferSingle(tgtValue, importOffset, importSize, true) <= 0)
                                || (v10.getCount() != 1)
                                || !v10.getField(0).checkType((byte)48, true)
                                || (((TElASN1ConstrainedTag)v10.getField(0)).getCount() != 2)
                                || !((TElASN1ConstrainedTag)v10.getField(0)).getField(0).checkType((byte)48, true)
                                || !((TElASN1ConstrainedTag)v10.getField(0)).getField(1).checkType((byte)3, false)
                                || (((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)v10.getField(0)).getField(0)).getCount() != 2)
                                || !((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)v10.getField(0)).getField(0)).getField(0).checkType((byte)6, false)
                                || !((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)v10.getField(0)).getField(0)).getField(1).checkType((byte)6, false)) {
                            parsed = false;
                        } else {
                            // The curve OID is set before Q because setKeyProp decodes the point
                            // against FDomainParameters. In the reverse order the point would be
                            // decoded with whatever curve was set before.
                            setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE),
                                    ((TElASN1SimpleTag)((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)v10.getField(0)).getField(0)).getField(1)).getContent());
                            tmp1 = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)v10.getField(0)).getField(1)).getContent();
                            // skip the unused-bits byte of the BIT STRING
                            if (tmp1 != null && tmp1.length > 0) {
                                // For example, 66 bytes of BIT STRING content become a 65-byte
                                // point.
                                tmp1 = SBBufferUtils.cloneArray(tmp1, 1, (tmp1 != null ? tmp1.length : 0) - 1);
                            }
                            setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), tmp1);
                            parsed = true;
                        }
                    } finally {
                        Object[] arrayOfObject = { v10 };
                        SBUtils.freeAndNil(arrayOfObject);
                        v10 = (TElASN1ConstrainedTag)arrayOfObject[0];
                    }
                }
                if (!parsed) {
                    // The fallback copies importSize bytes starting at importOffset and passes
                    // them to setKeyProp as an encoded point.
                    tmp1 = (byte[])ArrayHelper.resizeArray(tmp1, new byte[importSize], false, true);
                    SBBufferUtils.sbMove(tgtValue, importOffset, tmp1, 0, importSize);
                    setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), tmp1);
                }
            } else {
                TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
                try {
                    // A failed load or any wrong shape throws 88070. Unlike the non-standard path,
                    // there is no fallback.
                    if (!tag.loadFromBuffer(tgtValue, importOffset, importSize))
                        throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                    if ((tag.getCount() != 1) || !tag.getField(0).checkType((byte)48, true)
                            || (((TElASN1ConstrainedTag)tag.getField(0)).getCount() != 2)
                            || !((TElASN1ConstrainedTag)tag.getField(0)).getField(0).checkType((byte)48, true)
                            || !((TElASN1ConstrainedTag)tag.getField(0)).getField(1).checkType((byte)4, false))
                        throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                    tmp1 = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(1)).getContent();
                    TElECAlgorithmIdentifier identifier = new TElECAlgorithmIdentifier();
                    try {
                        identifier.loadFromTag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(0));
                        // The parameters are imported before Q is set, for the same ordering
                        // reason as the curve OID above.
                        importECParameters(identifier);
                    } finally {
                        Object[] arrayOfObject = { identifier };
                        SBUtils.freeAndNil(arrayOfObject);
                        identifier = (TElECAlgorithmIdentifier)arrayOfObject[0];
                    }
                } finally {
                    Object[] arrayOfObject = { tag };
                    SBUtils.freeAndNil(arrayOfObject);
                    tag = (TElASN1ConstrainedTag)arrayOfObject[0];
                }
                // tmp1 holds the OCTET STRING content, which is the encoded point, and it is
                // decoded only after the parameters are in place.
                setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), tmp1);
            }
        }
        finally {
            byte[][] vresult = new byte[1][];
            ArrayHelper.fillEmpty(vresult, 0);
            vresult[0] = tmp1;
            SBUtils.releaseArray(vresult);
        }
    }

    @Override
    public void importSecret(byte[] tgtValue, int importOffset, int importSize, TElCPParameters customParameters)
    {
        byte[] tmp1 = new byte[0];

        if (customParameters != null) {
            int v16 = customParameters.getCount() - 1;
            if (v16 >= 0) {
                int v17 = -1;
                do {
                    v17 = v17 + 1;
                    setKeyProp(customParameters.getOID(v17), customParameters.getValue(v17));
                } while (v16 > v17);
            }
        }

        clearSecret();
        byte[] v13;
        if (!SBCryptoProvUtils.getBoolParameter(customParameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
            // cloneArrayPtr takes importSize bytes from importOffset. There is no fallback shape
            // here, so these bytes must parse as ASN.1.
            v13 = SBBufferUtils.cloneArrayPtr(tgtValue, importOffset, importSize);
        } else {
            TElASN1ConstrainedTag v8 = new TElASN1ConstrainedTag();
            try {
                if (!v8.loadFromBuffer(tgtValue, importOffset, importSize))
                    throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");

                if ((v8.getCount() != 1) || !v8.getField(0).checkType((byte)48, true)
                        || (((TElASN1ConstrainedTag)v8.getField(0)).getCount() != 2)
                        || !((TElASN1ConstrainedTag)v8.getField(0)).getField(0).checkType((byte)48, true)
                        || !((TElASN1ConstrainedTag)v8.getField(0)).getField(1).checkType((byte)4, false))
                    throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");

                v13 = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)v8.getField(0)).getField(1)).getContent();
                TElECAlgorithmIdentifier v7 = new TElECAlgorithmIdentifier();
                try {
                    v7.loadFromTag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)v8.getField(0)).getField(0));
                    importECParameters(v7);
                } finally {
                    Object[] arrayOfObject = { v7 };
                    SBUtils.freeAndNil(arrayOfObject);
                    v7 = (TElECAlgorithmIdentifier)arrayOfObject[0];
                }
            } finally {
                Object[] arrayOfObject = { v8 };
                SBUtils.freeAndNil(arrayOfObject);
                v8 = (TElASN1ConstrainedTag)arrayOfObject[0];
            }
        }

        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        TElASN1ConstrainedTag innerTag = TElASN1ConstrainedTag.createInstance();
        try {
            // Both tag trees are created before the try, so the finally block can free them on
            // every failure path.
            if (!tag.loadFromBuffer(v13))
                throw new EElCryptoKeyError(88070, "Invalid secret key");
            // The top element must be constrained and an actual TElASN1ConstrainedTag, because its
            // children are read below.
            if ((tag.getCount() != 1) || !tag.getField(0).getIsConstrained())
                throw new EElCryptoKeyError(88070, "Invalid secret key");
            TElASN1CustomTag v6 = tag.getField(0);
            if (!(v6 instanceof TElASN1ConstrainedTag))
                throw new EElCryptoKeyError(88070, "Invalid secret key");
            TElASN1ConstrainedTag keySeq = (TElASN1ConstrainedTag)v6;

            // PKCS#8 wrapper: SEQUENCE { INTEGER, SEQUENCE { OID, curve OID }, OCTET STRING }
            if ((keySeq.getCount() == 3) && keySeq.getField(0).checkType((byte)2, false)
                    && keySeq.getField(1).checkType((byte)48, true)
                    && (((TElASN1ConstrainedTag)keySeq.getField(1)).getCount() == 2)
                    && ((TElASN1ConstrainedTag)keySeq.getField(1)).getField(0).checkType((byte)6, false)
                    && ((TElASN1ConstrainedTag)keySeq.getField(1)).getField(1).checkType((byte)6, false)
                    && keySeq.getField(2).checkType((byte)4, false)) {
                // The curve comes from the second OID of the algorithm identifier. keySeq is
                // switched to the inner ECPrivateKey so that the checks below apply to both forms.
                v13 = ((TElASN1SimpleTag)keySeq.getField(2)).getContent();
                if (!innerTag.loadFromBuffer(v13))
                    throw new EElCryptoKeyError(88070, "Invalid secret key");
                if ((innerTag.getCount() != 1) || !innerTag.getField(0).checkType((byte)48, true))
                    throw new EElCryptoKeyError(88070, "Invalid secret key");
                setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE),
                        ((TElASN1SimpleTag)((TElASN1ConstrainedTag)keySeq.getField(1)).getField(1)).getContent());
                keySeq = (TElASN1ConstrainedTag)innerTag.getField(0);
            }

            // ECPrivateKey: SEQUENCE { INTEGER 1, OCTET STRING, [0] curve OID OPTIONAL, [1] BIT STRING OPTIONAL }
            if (!keySeq.checkType((byte)48, true) || (keySeq.getCount() < 2) || !keySeq.getField(0).checkType((byte)2, false)
                    || !keySeq.getField(1).checkType((byte)4, false))
                throw new EElCryptoKeyError(88070, "Invalid secret key");
            // Only version 1 is accepted, which matches what exportSecret writes.
            if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)keySeq.getField(0)) != 1)
                throw new EElCryptoKeyError(88070, "Invalid secret key");
            v13 = SBBufferUtils.cloneArray(((TElASN1SimpleTag)keySeq.getField(1)).getContent());
            // D is stored through setKeyProp, and then FSecretKey is set true.
            setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D), v13);
            FSecretKey = true;
            // Optional fields from index 2 to the last are visited in order; with four children,
            // last is 3 and idx runs 2, 3. A [1] field must hold exactly one BIT STRING or 88070
            // is thrown. A [0] field of the wrong shape, or a field with any other tag, is
            // ignored.
            if (keySeq.getCount() > 2) {
                int last = keySeq.getCount() - 1;
                if (last >= 2) {
                    int idx = 1;
                    do {
                        idx++;
                        if (!keySeq.getField(idx).checkType((byte)-95, true)) {
                            if (keySeq.getField(idx).checkType((byte)-96, true)
                                    && (((TElASN1ConstrainedTag)keySeq.getField(idx)).getCount() == 1)
                                    && ((TElASN1ConstrainedTag)keySeq.getField(idx)).getField(0).checkType((byte)6, false)) {
                                byte[] content = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)keySeq.getField(idx)).getField(0)).getContent();
                                setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE), content);
                            }
                        } else {
                            TElASN1CustomTag publicField = keySeq.getField(idx);
                            if (!(publicField instanceof TElASN1ConstrainedTag))
                                throw new EElCryptoKeyError(88070, "Invalid secret key");
                            keySeq = (TElASN1ConstrainedTag)publicField;
                            if ((keySeq.getCount() != 1) || !keySeq.getField(0).checkType((byte)3, false))
                                throw new EElCryptoKeyError(88070, "Invalid secret key");
                            // trimLeadingZeros removes the zero unused-bits byte in front of the
                            // point before it is decoded as Q, and FPublicKey is then set.
                            tmp1 = SBBufferUtils.trimLeadingZeros(((TElASN1SimpleTag)keySeq.getField(0)).getContent());
                            setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), tmp1);
                            FPublicKey = true;
                        }
                    } while (last > idx);
                }
            }
        } finally {
            // Tags are freed and the point and D byte arrays released whether parsing succeeds or
            // throws.
            Object[] arrayOfObject = { tag };
            SBUtils.freeAndNil(arrayOfObject);
            tag = (TElASN1ConstrainedTag)arrayOfObject[0];
            Object[] arrayOfObject1 = { innerTag };
            SBUtils.freeAndNil(arrayOfObject1);
            innerTag = (TElASN1ConstrainedTag)arrayOfObject1[0];
            byte[][] vresult = new byte[1][];
            ArrayHelper.fillEmpty(vresult, 0);
            vresult[0] = tmp1;
            SBUtils.releaseArray(vresult);
            byte[][] vresult1 = new byte[1][];
            ArrayHelper.fillEmpty(vresult1, 0);
            vresult1[0] = v13;
            SBUtils.releaseArray(vresult1);
        }
    }

    @Override
    public boolean matches(TElCustomCryptoKey paramTElCustomCryptoKey, TElCPParameters paramTElCPParameters)
    {
      boolean result = false;
      byte[] buffer = new byte[0];
      try {
        if (paramTElCustomCryptoKey.getAlgorithm() == getAlgorithm()) {
            result = SBBufferUtils.compareContent(getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null), paramTElCustomCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null));
            buffer = paramTElCustomCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P), null);
            if (result) {
                byte[] value = FDomainParameters.getP();
                int length = value != null ? value.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(value, 0, buffer, 0, length);
            }

            buffer = paramTElCustomCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A), null);
            if (result) {
                byte[] value = FDomainParameters.getA();
                int length = value != null ? value.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(value, 0, buffer, 0, length);
            }

            buffer = paramTElCustomCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B), null);
            if (result) {
                byte[] value = FDomainParameters.getB();
                int length = value != null ? value.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(value, 0, buffer, 0, length);
            }

            buffer = paramTElCustomCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N), null);
            if (result) {
                byte[] value = FDomainParameters.getN();
                int length = value != null ? value.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(value, 0, buffer, 0, length);
            }

            buffer = paramTElCustomCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X), null);
            if (result) {
                byte[] value = FDomainParameters.getX();
                int length = value != null ? value.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(value, 0, buffer, 0, length);
            }

            buffer = paramTElCustomCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y), null);
            if (result) {
                byte[] value = FDomainParameters.getY();
                int length = value != null ? value.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(value, 0, buffer, 0, length);
            }

            buffer = paramTElCustomCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX), null);
            if (result) {
                int length = FQX != null ? FQX.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(FQX, 0, buffer, 0, length);
            }

            buffer = paramTElCustomCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY), null);
            if (result) {
                int length = FQY != null ? FQY.length : 0;
                result = (buffer != null ? buffer.length : 0) == length && SBBufferUtils.compareMem(FQY, 0, buffer, 0, length);
            }
        }
      }
      finally
      {
        byte[][] vresult = new byte[1][];
        ArrayHelper.fillEmpty(vresult, 0);
        vresult[0] = buffer;
        SBUtils.releaseArray(vresult);
      }
      return result;
    }

    @Override
    public void reset()
    {
      super.reset();
      FPublicKey = false;
      FSecretKey = false;
      FDomainParameters.reset();
      FD = new byte[0];
      FQX = new byte[0];
      FQY = new byte[0];
      FQ = new byte[0];
      FImplicitCurve = false;
      FSpecifiedCurve = false;
      FRawPoints = false;
      FKeyValidityIsCached = false;
      FCachedKeyValidity = false;
    }

    public final byte[] saveECParameters()
    {
      byte[] arrayOfByte = new byte[0];
      TElAlgorithmIdentifier tgt = exportECParameters();
      try
      {
        // the first call only reports the encoded size
        byte[][] vHeader = new byte[1][];
        ArrayHelper.fillEmpty(vHeader, 0);
        vHeader[0] = arrayOfByte;
        int[] length = new int[1];
        int[] size = { 0 };
        tgt.saveToBuffer(vHeader, size);
        arrayOfByte = vHeader[0];
        byte[] sizedBuffer = new byte[size[0]];
        length[0] = size[0];
        arrayOfByte = (byte[])ArrayHelper.resizeArray(arrayOfByte, sizedBuffer, false, true);
        byte[][] dstBuffer = new byte[1][];
        ArrayHelper.fillEmpty(dstBuffer, 0);
        dstBuffer[0] = arrayOfByte;

        // The second call writes into a buffer of the reported size, and length receives the count
        // actually written, which trims the result.
        tgt.saveToBuffer(dstBuffer, length);

        return (byte[])ArrayHelper.resizeArray(dstBuffer[0], new byte[length[0]], false, true);
      }
      finally
      {
        // The identifier is freed even if either save throws.
        Object[] arrayOfObject = { tgt };
        SBUtils.freeAndNil(arrayOfObject);
        tgt = (TElECAlgorithmIdentifier)arrayOfObject[0];
      }
    }

    @Override
    public void setKeyProp(byte[] oid, byte[] val)
    {
      byte[] X = SBUtils.emptyArray();
      byte[] Y = SBUtils.emptyArray();
      FKeyValidityIsCached = false;
      FCachedKeyValidity = false;
      if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_CURVE)) {
        FDomainParameters.setCurveOID(val);
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)) {
        // The curve number is read from offset 0 of the buffer, as are the other integer
        // properties below.
        FDomainParameters.setCurve(SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_FIELD)) {
        // Only the custom field OID is accepted. Anything else throws 88069 instead of being
        // ignored.
        if (!SBBufferUtils.compareContent(val, SBConstants.SB_OID_FLD_CUSTOM)) {
          throw new EElBuiltInCryptoProviderError(88069, "Unknown elliptic curve field");
        }
        FDomainParameters.setField(24832);
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT)) {
        FDomainParameters.setField(SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE)) {
        // The two field-type OIDs map to 24577 and 24578, the same numbers getKeyProp maps back.
        // Any other value throws 88069.
        if (SBBufferUtils.compareContent(val, SBConstants.SB_OID_FLD_TYPE_FP)) {
          FDomainParameters.setFieldType(24577);
        } else if (SBBufferUtils.compareContent(val, SBConstants.SB_OID_FLD_TYPE_F2M)) {
          FDomainParameters.setFieldType(24578);
        } else {
          throw new EElBuiltInCryptoProviderError(88069, "Unknown elliptic curve field");
        }
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT)) {
        FDomainParameters.setFieldType(SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_P)) {
        byte[] tmp1 = SBBufferUtils.cloneArray(val);
        FDomainParameters.setP(tmp1);
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_M)) {
        FDomainParameters.setM(SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_K1)) {
        FDomainParameters.setK1(SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_K2)) {
        FDomainParameters.setK2(SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_K3)) {
        FDomainParameters.setK3(SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_K4)) {
        FDomainParameters.setK4(SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_A)) {
        FDomainParameters.setA(SBBufferUtils.cloneArray(val));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_B)) {
        FDomainParameters.setB(SBBufferUtils.cloneArray(val));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_N)) {
        FDomainParameters.setN(SBBufferUtils.cloneArray(val));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_H)) {
        FDomainParameters.setH(SBCryptoProvUtils.getIntegerPropFromBuffer(val, 0));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_X)) {
        FDomainParameters.setX(SBBufferUtils.cloneArray(val));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_Y)) {
        FDomainParameters.setY(SBBufferUtils.cloneArray(val));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_SEED)) {
        FDomainParameters.setSeed(SBBufferUtils.cloneArray(val));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_BP)) {
        // the first call only reports the coordinate sizes
        byte[][] curveXatPoint = new byte[1][];
        ArrayHelper.fillEmpty(curveXatPoint, 0);
        curveXatPoint[0] = X;
        int[] xSize = { 0 };
        byte[][] curveYatPoint = new byte[1][];
        ArrayHelper.fillEmpty(curveYatPoint, 0);
        curveYatPoint[0] = Y;
        int[] ySize = { 0 };
        SBECCommon.bufferToPoint(val, FDomainParameters, curveXatPoint, xSize, curveYatPoint, ySize);
        byte[] firstX = curveXatPoint[0];
        byte[] firstY = curveYatPoint[0];
        // A point that does not decode to two non-empty coordinates throws 88069 naming
        // SB_KEYPROP_EC_BP, and the curve's X and Y stay as they were.
        if (xSize[0] == 0 || ySize[0] == 0) {
          throw new EElBuiltInCryptoProviderError(88069, "Unsupported property value (%s)",
                  SBStrUtils.utf8ToStr(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_BP)));
        }
        // The buffers are sized to the lengths the sizing call reported before the point is
        // decoded again.
        byte[] sizedX = (byte[])ArrayHelper.resizeArray(firstX, new byte[xSize[0]], false, true);
        byte[] sizedY = (byte[])ArrayHelper.resizeArray(firstY, new byte[ySize[0]], false, true);
        byte[][] curveXatPointVector = new byte[1][];
        ArrayHelper.fillEmpty(curveXatPointVector, 0);
        curveXatPointVector[0] = sizedX;
        int[] xSize2 = { xSize[0] };
        byte[][] curveYatPointVector = new byte[1][];
        ArrayHelper.fillEmpty(curveYatPointVector, 0);
        curveYatPointVector[0] = sizedY;
        int[] ySize2 = { ySize[0] };
        SBECCommon.bufferToPoint(val, FDomainParameters, curveXatPointVector, xSize2, curveYatPointVector, ySize2);
        // The coordinates are trimmed to the sizes the second call wrote and replace the curve's X
        // and Y.
        X = (byte[])ArrayHelper.resizeArray(curveXatPointVector[0], new byte[xSize2[0]], false, true);
        Y = (byte[])ArrayHelper.resizeArray(curveYatPointVector[0], new byte[ySize2[0]], false, true);
        FDomainParameters.setX(X);
        FDomainParameters.setY(Y);
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_QX)) {
        // Setting either coordinate empties FQ so that getKeyProp encodes Q again. FPublicKey
        // needs both coordinates: after only QX is set it stays false until QY is set.
        this.FQX = SBBufferUtils.cloneArray(val);
        this.FQ = new byte[0];
        this.FPublicKey = ((this.FQX != null) && (this.FQX.length > 0) && (this.FQY != null) && (this.FQY.length > 0));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_QY)) {
        this.FQY = SBBufferUtils.cloneArray(val);
        this.FQ = new byte[0];
        this.FPublicKey = ((this.FQX != null) && (this.FQX.length > 0) && (this.FQY != null) && (this.FQY.length > 0));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_Q)) {
        // A null or empty value is ignored and leaves the current point as it is.
        if (val == null || val.length < 1) {
          return;
        }
        // In raw-point mode the bytes are stored in FQ without decoding and FPublicKey is set. FQX
        // and FQY keep whatever they held.
        if (FRawPoints) {
          FQ = SBBufferUtils.cloneArray(val);
          FPublicKey = true;
          return;
        }
        // leading byte of the encoded point: 2/3 compressed, 6/7 hybrid
        int pointFormat = val[0] & 0xff;
        byte[][] qxHolder = new byte[1][];
        ArrayHelper.fillEmpty(qxHolder, 0);
        qxHolder[0] = FQX;
        int[] qxSize = { 0 };
        byte[][] qyHolder = new byte[1][];
        ArrayHelper.fillEmpty(qyHolder, 0);
        qyHolder[0] = FQY;
        int[] qySize = { 0 };
        // This first call passes zero sizes, so it only reports the coordinate lengths. A zero
        // length throws 88069 naming SB_KEYPROP_EC_Q.
        SBECCommon.bufferToPoint(val, FDomainParameters, qxHolder, qxSize, qyHolder, qySize);
        FQX = qxHolder[0];
        FQY = qyHolder[0];
        if (qxSize[0] == 0 || qySize[0] == 0) {
          throw new EElBuiltInCryptoProviderError(88069, "Unsupported property value (%s)",
                  SBStrUtils.utf8ToStr(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q)));
        }
        FQX = (byte[])ArrayHelper.resizeArray(FQX, new byte[qxSize[0]], false, true);
        FQY = (byte[])ArrayHelper.resizeArray(FQY, new byte[qySize[0]], false, true);
        byte[][] qxHolder2 = new byte[1][];
        ArrayHelper.fillEmpty(qxHolder2, 0);
        qxHolder2[0] = FQX;
        int[] qxSize2 = { qxSize[0] };
        byte[][] qyHolder2 = new byte[1][];
        ArrayHelper.fillEmpty(qyHolder2, 0);
        qyHolder2[0] = FQY;
        int[] qySize2 = { qySize[0] };
        SBECCommon.bufferToPoint(val, FDomainParameters, qxHolder2, qxSize2, qyHolder2, qySize2);
        FQX = qxHolder2[0];
        FQY = qyHolder2[0];
        FQX = (byte[])ArrayHelper.resizeArray(FQX, new byte[qxSize2[0]], false, true);
        FQY = (byte[])ArrayHelper.resizeArray(FQY, new byte[qySize2[0]], false, true);
        FPublicKey = (FQX != null && FQX.length > 0 && FQY != null && FQY.length > 0);
        // The given encoding is kept in FQ, so getKeyProp returns the same bytes that were set.
        FQ = (byte[])ArrayHelper.resizeArray(FQ, new byte[val.length], false, true);
        SBBufferUtils.sbMove(val, 0, FQ, 0, val.length);
        // For example, a first byte of 3 sets FCompressPoints and leaves FHybridPoints unchanged,
        // 6 or 7 sets both, and any other byte, such as 4, clears both.
        if (pointFormat == 2 || pointFormat == 3) {
          FCompressPoints = true;
        } else if (pointFormat == 6 || pointFormat == 7) {
          FCompressPoints = true;
          FHybridPoints = true;
        } else {
          FCompressPoints = false;
          FHybridPoints = false;
        }
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_D)) {
        // FSecretKey follows the new value, so setting an empty D clears it.
        this.FD = SBBufferUtils.cloneArray(val);
        this.FSecretKey = ((this.FD != null) && (this.FD.length > 0));
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS)) {
        this.FCompressPoints = SBCryptoProvUtils.getBoolFromBuffer(val, false);
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS)) {
        this.FHybridPoints = SBCryptoProvUtils.getBoolFromBuffer(val, false);
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_EC_RAW_POINT_FORMAT)) {
        // Changing FRawPoints affects only later Q writes. A point already decoded stays in FQX
        // and FQY.
        this.FRawPoints = SBCryptoProvUtils.getBoolFromBuffer(val, false);
      } else if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)) {
        // The OID is mapped to an algorithm code with getHashAlgorithmByOID.
        this.FHashAlgorithm = SBConstants.getHashAlgorithmByOID(val);
      } else {
        super.setKeyProp(oid, val);
      }

      byte[][] xHolder = new byte[1][];
      ArrayHelper.fillEmpty(xHolder, 0);
      xHolder[0] = X;
      SBUtils.releaseArray(xHolder);
      byte[][] yHolder = new byte[1][];
      ArrayHelper.fillEmpty(yHolder, 0);
      yHolder[0] = Y;
      SBUtils.releaseArray(yHolder);
    }
}
