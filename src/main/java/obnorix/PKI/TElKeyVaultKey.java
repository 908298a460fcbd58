/*
 * Represents one key held in a key vault: it reads the key's JSON description into fields and
 * sends cryptographic requests for that key to the vault. loadData picks the key type from "kty",
 * fills the RSA modulus and exponent or the EC curve and coordinates, and turns the "key_ops"
 * names into a bit mask that the CanX getters test. Setting a CanX flag changes a copy of that
 * mask, sends it as a "key_ops" patch, and then rereads the flag to confirm the change. decrypt,
 * encrypt, sign and verify each post a JSON body to FUrl plus an operation path and read the
 * "value" field of the reply.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

/**
 * This class wraps a key vault key resource.
 */
public class TElKeyVaultKey extends TElKeyVaultObject {

    /**
     * Allows decrypting data by this key.
     */
    public final boolean getCanDecrypt() {
        checkLoaded();
        // Bit 2 of FOperations is set by loadOperations when "key_ops" lists "decrypt".
        return TElKeyVaultUtils.isOperationAllowed(TElKeyVaultUtils.class, FOperations, 2);
    }

    /**
     * Allows decrypting data by this key.
     */
    public final void setCanDecrypt(boolean Value) {
        // Both base-class checks run before anything else, so a rejected change never sends a
        // request.
        checkNotManaged();
        checkNotUpdated();

        // Only a real change is sent: if the mask already holds the wanted value, no patch is
        // posted.
        if (getCanDecrypt() != Value) {
            setOperation(2, Value);

            // setOperation never writes FOperations itself, so the reread shows the new flag only
            // if the reloaded key data carries it; otherwise error 28678 is thrown.
            if (getCanDecrypt() != Value) {
                throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
            }
        }
    }

    /**
     * Allows encrypting data by this key.
     */
    public final boolean getCanEncrypt() {
        checkLoaded();
        // Bit 1 is set by loadOperations for the "encrypt" name.
        return TElKeyVaultUtils.isOperationAllowed(TElKeyVaultUtils.class, FOperations, 1);
    }

    /**
     * Allows encrypting data by this key.
     */
    public final void setCanEncrypt(boolean Value) {
        checkNotManaged();
        checkNotUpdated();

        if (getCanEncrypt() != Value) {
            setOperation(1, Value);

            // The same confirm-after-patch rule as setCanDecrypt applies to every CanX setter.
            if (getCanEncrypt() != Value) {
                throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
            }
        }
    }

    /**
     * Allows generating signatures using this key.
     */
    public final boolean getCanSign() {
        checkLoaded();
        // Bit 4 is set by loadOperations for the "sign" name.
        return TElKeyVaultUtils.isOperationAllowed(TElKeyVaultUtils.class, FOperations, 4);
    }

    /**
     * Allows generating signatures using this key.
     */
    public final void setCanSign(boolean Value) {
        checkNotManaged();
        checkNotUpdated();

        if (getCanSign() != Value) {
            setOperation(4, Value);

            if (getCanSign() != Value) {
                throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
            }
        }
    }

    /**
     * Allows unwrapping keys using this key.
     */
    public final boolean getCanUnwrapKey() {
        checkLoaded();
        // Bit 32 is set by loadOperations for the "unwrapKey" name.
        return TElKeyVaultUtils.isOperationAllowed(TElKeyVaultUtils.class, FOperations, 32);
    }

    /**
     * Allows unwrapping keys using this key.
     */
    public final void setCanUnwrapKey(boolean Value) {
        checkNotManaged();
        checkNotUpdated();

        if (getCanUnwrapKey() != Value) {
            setOperation(32, Value);

            if (getCanUnwrapKey() != Value) {
                throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
            }
        }
    }

    /**
     * Allows verifying signatures using this key.
     */
    public final boolean getCanVerify() {
        checkLoaded();
        // Bit 8 is set by loadOperations for the "verify" name.
        return TElKeyVaultUtils.isOperationAllowed(TElKeyVaultUtils.class, FOperations, 8);
    }

    /**
     * Allows verifying signatures using this key.
     */
    public final void setCanVerify(boolean Value) {
        checkNotManaged();
        checkNotUpdated();

        if (getCanVerify() != Value) {
            setOperation(8, Value);

            if (getCanVerify() != Value) {
                throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
            }
        }
    }

    /**
     * Allows wrapping keys using this key.
     */
    public final boolean getCanWrapKey() {
        checkLoaded();
        // Bit 16 is set by loadOperations for the "wrapKey" name.
        return TElKeyVaultUtils.isOperationAllowed(TElKeyVaultUtils.class, FOperations, 16);
    }

    /**
     * Allows wrapping keys using this key.
     */
    public final void setCanWrapKey(boolean Value) {
        checkNotManaged();
        checkNotUpdated();

        if (getCanWrapKey() != Value) {
            setOperation(16, Value);

            if (getCanWrapKey() != Value) {
                throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
            }
        }
    }

    /**
     * Holds the "crv" name read by loadEC; it stays empty for keys built with the owner
     * constructor until EC data is loaded.
     */
    public final String getCurve() {
        checkLoaded();
        return FCurve;
    }

    /**
     * Public exponent bytes decoded from "e"; an absent or empty field gives an empty array.
     */
    public final byte[] getE() {
        checkLoaded();
        return FE;
    }

    @Override
    public String getId(TElJsonObject body) {
        // The id is looked up first as a top-level "kid" and then inside a nested "key" object; if
        // neither has it, the empty string is returned.
        String retval = body.getStringValue("kid", SBStrUtils.EmptyString);
        if (SBStrUtils.stringIsEmpty(retval)) {
            body = body.getObjectIfExists("key");

            if (body != null) {
                retval = body.getStringValue("kid", SBStrUtils.EmptyString);
            }
        }

        return retval;
    }

    /**
     * Delegates to getType, so the same load check applies.
     */
    public final TSBKeyVaultKeyType getKeyType() {

        return getType();
    }

    public final byte[] getN() {
        checkLoaded();
        return FN;
    }

    public final TSBKeyVaultKeyType getType() {

        checkLoaded();
        return FType;
    }

    /**
     * Neither constructor sets FX or FY, so both stay null until loadEC runs.
     */
    public final byte[] getX() {
        checkLoaded();
        return FX;
    }

    public final byte[] getY() {
        checkLoaded();
        return FY;
    }

    @Override
    public void loadData(TElJsonObject body) {
        super.loadData(body);

        // Key material sits in a nested "key" object; without it only the base-class fields
        // change.
        body = body.getObjectIfExists("key");
        if (body != null) {
            // "kty" is matched case-insensitively; any other or missing value leaves FType and the
            // stored key material as they were.
            String t = body.getStringValue("kty", "");
            if (SBStrUtils.stringEqualsIgnoreCase(t, "RSA")) {
                FType = TSBKeyVaultKeyType.vaultKeyRSA;
                loadRSA(body);
            } else if (SBStrUtils.stringEqualsIgnoreCase(t, "EC")) {
                FType = TSBKeyVaultKeyType.vaultKeyEC;
                loadEC(body);
            }

            // Runs for every key type; a missing "key_ops" array keeps the previous mask.
            loadOperations(body.getArrayIfExists("key_ops"));
        }
    }

    public final byte[] decrypt(/* const */ TSBKeyVaultEncryptionAlgorithm alg, /* const */ byte[] ciphertext) {

        byte[] retval = new byte[0];

        TElJsonObject post = new TElJsonObject();
        try {
            // The request body is {"alg": algorithm name, "value": base64url of the ciphertext}.
            post.setStringValue("alg", TElKeyVaultUtils.encryptionAlgorithmToStr(TElKeyVaultUtils.class, alg));
            post.setStringValue("value", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, ciphertext));

            // The URL is FUrl + "/decrypt" + "?api-version=7.1", joined through a one-element
            // holder that concatStrings fills.
            String[] url_ = new String[1];
            ArrayHelper.initStrings(url_, 0);
            url_[0] = "";
            String[] urlParts = new String[3];
            ArrayHelper.initStrings(urlParts, 0);
            urlParts[0] = FUrl;
            urlParts[1] = "/decrypt";
            urlParts[2] = "?api-version=7.1";
            ArrayHelper.concatStrings(url_, urlParts);
            /* const */ String url = url_[0];
            TElKeyVaultResponse resp;
            // 200 is passed as the expected status; the remaining flags are the same for every
            // operation in this class.
            resp = FOwner.getOwner().performPost(url, post, 200, false, true, false);
            try {
                // The reply's "value" string is base64url-decoded into the returned plaintext.
                retval = TElKeyVaultUtils.base64UrlDecodeArray(TElKeyVaultUtils.class, ((TElJsonObject) resp.getBody()).getStringValue("value"));
            } finally {
                // The response is released in this inner finally even when decoding throws; the
                // request object is released by the outer finally.
                Object[] resp_ = new Object[] {resp};
                SBUtils.freeAndNil(resp_);
                resp = (TElKeyVaultResponse)resp_[0];
                String[] urlRef = new String[1];
                ArrayHelper.initStrings(urlRef, 0);
                urlRef[0] = url;
                SBUtils.releaseString(urlRef);
            }
        } finally {
            Object[] post_ = new Object[] {post};
            SBUtils.freeAndNil(post_);
            post = (TElJsonObject)post_[0];

        }

        return retval;
    }

    public final byte[] encrypt(/* const */ TSBKeyVaultEncryptionAlgorithm alg, byte[] data) {

        byte[] retval = new byte[0];

        TElJsonObject post = new TElJsonObject();
        try {
            post.setStringValue("alg", TElKeyVaultUtils.encryptionAlgorithmToStr(TElKeyVaultUtils.class, alg));
            // The plain data goes out base64url-encoded in "value"; the reply's "value" decodes to
            // the ciphertext.
            post.setStringValue("value", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, data));

            String[] url_ = new String[1];
            ArrayHelper.initStrings(url_, 0);
            url_[0] = "";
            String[] urlParts = new String[3];
            ArrayHelper.initStrings(urlParts, 0);
            urlParts[0] = FUrl;
            // Only the path segment differs from decrypt.
            urlParts[1] = "/encrypt";
            urlParts[2] = "?api-version=7.1";
            ArrayHelper.concatStrings(url_, urlParts);
            /* const */ String url = url_[0];
            TElKeyVaultResponse resp;
            resp = FOwner.getOwner().performPost(url, post, 200, false, true, false);
            try {
                retval = TElKeyVaultUtils.base64UrlDecodeArray(TElKeyVaultUtils.class, ((TElJsonObject) resp.getBody()).getStringValue("value"));
            } finally {
                Object[] resp_ = new Object[] {resp};
                SBUtils.freeAndNil(resp_);
                resp = (TElKeyVaultResponse)resp_[0];
                String[] urlRef = new String[1];
                ArrayHelper.initStrings(urlRef, 0);
                urlRef[0] = url;
                SBUtils.releaseString(urlRef);
            }
        } finally {
            Object[] post_ = new Object[] {post};
            SBUtils.freeAndNil(post_);
            post = (TElJsonObject)post_[0];

        }

        return retval;
    }

    public final int getBits() {


        checkLoaded();

        int retval = 0;
        // Ordinal 1 derives the size from the modulus: a 256-byte FN gives 256 << 3 = 2048 bits.
        switch (FType.fpcOrdinal()) {
            case 1:
                if (FN != null) {
                    retval = FN.length;
                }
                // Shifting by 3 turns bytes into bits; an absent FN stays 0.
                retval <<= 3;
                break;
            case 2:
                // Named curves return their fixed size, so P-521 reports 521 rather than a byte
                // multiple, and P-256K shares the 256 of P-256.
                if (SBStrUtils.stringEqualsIgnoreCase(FCurve, "P-256") ||
                        SBStrUtils.stringEqualsIgnoreCase(FCurve, "P-256K")) {
                    retval = 256;
                } else if (SBStrUtils.stringEqualsIgnoreCase(FCurve, "P-384")) {
                    retval = 384;
                } else if (SBStrUtils.stringEqualsIgnoreCase(FCurve, "P-521")) {
                    retval = 521;
                } else {
                    // Other curves fall back to the X coordinate length, e.g. 48 bytes gives 384;
                    // any ordinal other than 1 or 2 returns 0.
                    if (FX != null) {
                        retval = FX.length;
                    }
                    retval <<= 3;
                }
                break;
        }

        return retval;
    }

    /**
     * Leaves every field null; only the owner constructor sets the defaults.
     */
    public TElKeyVaultKey() {
    }

    public TElKeyVaultKey(TElKeyVaultObjects owner) {
        super(owner);

        // FX and FY are not set here, unlike the other key fields.
        FCurve = SBStrUtils.EmptyString;
        FE = SBUtils.emptyArray();
        FN = SBUtils.emptyArray();
        FOperations = 0;
        FType = TSBKeyVaultKeyType.vaultKeyUnknown;
    }

    public static TElKeyVaultKey create(Class classType, TElKeyVaultObjects owner) {
        // Looks up the static method named create__fpcvirtualclassmethod__ with parameters (Class,
        // TElKeyVaultObjects) on classType, copies that call setup into call, and invokes it with
        // owner, so the class passed in decides which factory runs.
        Class clPtr = classType;
        VirtualMethodCall call = new VirtualMethodCall();
        new VirtualMethodCall(clPtr, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElKeyVaultObjects.class}).fpcDeepCopy(call);
        return call.invoke(owner);
    }

    public static TElKeyVaultKey create__fpcvirtualclassmethod__(Class classType, TElKeyVaultObjects owner) {
        // Factory reached through create; it ignores classType and always builds this class.
        return new TElKeyVaultKey(owner);
    }

    /**
     * Has no body; the static initializer calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {

    }

    /**
     * Curve name from "crv"; empty after the owner constructor.
     */
    protected String FCurve;

    protected byte[] FX;

    protected byte[] FY;

    protected byte[] FE;

    protected byte[] FN;

    /**
     * Bit mask of allowed operations: encrypt 1, decrypt 2, sign 4, verify 8, wrapKey 16,
     * unwrapKey 32.
     */
    protected int FOperations;

    /**
     * vaultKeyUnknown until loadData sees "RSA" or "EC".
     */
    protected TSBKeyVaultKeyType FType;

    public final byte[] sign(/* const */ TSBKeyVaultSignatureAlgorithm alg, byte[] digest) {

        byte[] retval = new byte[0];

        TElJsonObject post = new TElJsonObject();
        try {
            post.setStringValue("alg", TElKeyVaultUtils.signatureAlgorithmToStr(TElKeyVaultUtils.class, alg));
            // The digest bytes are posted as they are, base64url-encoded in "value"; the reply's
            // "value" decodes to the signature.
            post.setStringValue("value", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, digest));

            String[] url_ = new String[1];
            ArrayHelper.initStrings(url_, 0);
            url_[0] = "";
            String[] urlParts = new String[3];
            ArrayHelper.initStrings(urlParts, 0);
            urlParts[0] = FUrl;
            urlParts[1] = "/sign";
            urlParts[2] = "?api-version=7.1";
            ArrayHelper.concatStrings(url_, urlParts);
            /* const */ String url = url_[0];
            TElKeyVaultResponse resp;
            resp = FOwner.getOwner().performPost(url, post, 200, false, true, false);
            try {
                retval = TElKeyVaultUtils.base64UrlDecodeArray(TElKeyVaultUtils.class, ((TElJsonObject) resp.getBody()).getStringValue("value"));
            } finally {
                Object[] resp_ = new Object[] {resp};
                SBUtils.freeAndNil(resp_);
                resp = (TElKeyVaultResponse)resp_[0];
                String[] urlRef = new String[1];
                ArrayHelper.initStrings(urlRef, 0);
                urlRef[0] = url;
                SBUtils.releaseString(urlRef);
            }
        } finally {
            Object[] post_ = new Object[] {post};
            SBUtils.freeAndNil(post_);
            post = (TElJsonObject)post_[0];

        }

        return retval;
    }

    public final boolean verify(/* const */ TSBKeyVaultSignatureAlgorithm alg, byte[] digest, byte[] signature) {

        boolean retval = false;
        // url is declared before the try so both finally blocks can release it.
        String url = "";

        TElJsonObject post = new TElJsonObject();
        try {
            post.setStringValue("alg", TElKeyVaultUtils.signatureAlgorithmToStr(TElKeyVaultUtils.class, alg));
            // Unlike sign, the digest goes in "digest" and the signature in "value".
            post.setStringValue("digest", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, digest));
            post.setStringValue("value", TElKeyVaultUtils.base64UrlEncodeArray(TElKeyVaultUtils.class, signature));

            String[] url_ = new String[1];
            ArrayHelper.initStrings(url_, 0);
            url_[0] = "";
            String[] urlParts = new String[3];
            ArrayHelper.initStrings(urlParts, 0);
            urlParts[0] = FUrl;
            urlParts[1] = "/verify";
            urlParts[2] = "?api-version=7.1";
            ArrayHelper.concatStrings(url_, urlParts);
            url = url_[0];
            TElKeyVaultResponse resp;
            resp = FOwner.getOwner().performPost(url, post, 200, false, true, false);
            try {
                // The reply's boolean "value" is returned as the verdict.
                retval = ((TElJsonObject) resp.getBody()).getBooleanValue("value");
            } finally {
                Object[] resp_ = new Object[] {resp};
                SBUtils.freeAndNil(resp_);
                resp = (TElKeyVaultResponse)resp_[0];
                String[] urlRef = new String[1];
                ArrayHelper.initStrings(urlRef, 0);
                urlRef[0] = url;
                SBUtils.releaseString(urlRef);
                // url receives the released value, so the outer finally releases whatever the
                // helper left there.
                url = urlRef[0];
            }
        } finally {
            Object[] post_ = new Object[] {post};
            SBUtils.freeAndNil(post_);
            post = (TElJsonObject)post_[0];
            String[] urlRef = new String[1];
            ArrayHelper.initStrings(urlRef, 0);
            urlRef[0] = url;
            SBUtils.releaseString(urlRef);
        }

        return retval;
    }

    public final byte[] getByteArray(TElJsonObject body, String key) {

        byte[] retval = new byte[0];

        // A missing key and an empty string are treated alike and give an empty array instead of a
        // decode call.
        String v = body.getStringValue(key, SBStrUtils.EmptyString);
        if (!SBStrUtils.stringIsEmpty(v)) {
            retval = TElKeyVaultUtils.base64UrlDecodeArray(TElKeyVaultUtils.class, v);
            String[] v_ = new String[1];
            ArrayHelper.initStrings(v_, 0);
            v_[0] = v;
            // The temporary string goes through a one-element holder so releaseString can replace
            // the reference.
            SBUtils.releaseString(v_);
        } else {
            retval = SBUtils.emptyArray();
        }

        return retval;
    }

    public final void loadEC(TElJsonObject body) {
        // A missing "crv" keeps the current curve, while a missing "x" or "y" replaces that
        // coordinate with an empty array.
        FCurve = body.getStringValue("crv", FCurve);
        FX = getByteArray(body, "x");
        FY = getByteArray(body, "y");
    }

    public final void loadOperations(TElJsonArray operations) {
        if (operations != null) {
            // The mask is rebuilt from zero only when the array exists, so earlier bits do not
            // survive a reload that carries "key_ops".
            FOperations = 0;

            /* const */ int count = operations.getLength();
            for (int i = 0; i < count; i++) {
                // Names match case-insensitively and unknown or non-string entries are skipped;
                // ["Sign", "verify", "foo"] gives 4 | 8 = 12, and a repeated name sets its bit
                // only once.
                String op = operations.getStringValue(i, SBStrUtils.EmptyString);
                if (SBStrUtils.stringEqualsIgnoreCase(op, "decrypt")) {
                    FOperations |= 2;
                } else if (SBStrUtils.stringEqualsIgnoreCase(op, "encrypt")) {
                    FOperations |= 1;
                } else if (SBStrUtils.stringEqualsIgnoreCase(op, "sign")) {
                    FOperations |= 4;
                } else if (SBStrUtils.stringEqualsIgnoreCase(op, "unwrapKey")) {
                    FOperations |= 32;
                } else if (SBStrUtils.stringEqualsIgnoreCase(op, "verify")) {
                    FOperations |= 8;
                } else if (SBStrUtils.stringEqualsIgnoreCase(op, "wrapKey")) {
                    FOperations |= 16;
                }
            }
        }
    }

    public final void loadRSA(TElJsonObject body) {
        // RSA keys keep the modulus from "n" and the exponent from "e"; each is empty when its
        // field is absent.
        FN = getByteArray(body, "n");
        FE = getByteArray(body, "e");
    }

    public final void setOperation(/* const */ int operation, boolean value) {

        // FOperations is copied into a one-element array so the helper can return the changed
        // mask; the field itself stays as it was.
        int[] ops_ = new int[] {FOperations};
        TElKeyVaultUtils.setOperation(TElKeyVaultUtils.class, ops_, operation, value);
        int ops = ops_[0];

        TElJsonObject patch = new TElJsonObject();
        try {
            // The whole mask, not just the changed bit, is formatted and sent as "key_ops".
            patch.setValue("key_ops", TElKeyVaultUtils.formatOperations(TElKeyVaultUtils.class, ops));

            // patchAndLoad receives the patch; the CanX setters then reread their flag to confirm
            // the change took effect.
            patchAndLoad(patch);
        } finally {
            // The patch object is released whether or not the request throws.
            Object[] patch_ = new Object[] {patch};
            SBUtils.freeAndNil(patch_);
            patch = (TElJsonObject)patch_[0];

        }
    }

    @Override
    public void Destroy() {

        super.Destroy();
    }

    @Override
    public void clear() {
        super.clear();

        // Each field goes through a one-element holder so the release helper can reset the
        // reference, which is then written back to the field.
        String[] str1 = new String[1];
        ArrayHelper.initStrings(str1, 0);
        str1[0] = FCurve;
        SBUtils.releaseString(str1);
        FCurve = str1[0];
        byte[][] array1 = new byte[1][];
        ArrayHelper.initByteArrays(array1, 0);
        array1[0] = FE;
        SBUtils.releaseArray(array1);
        FE = array1[0];
        byte[][] array2 = new byte[1][];
        ArrayHelper.initByteArrays(array2, 0);
        array2[0] = FN;
        SBUtils.releaseArray(array2);
        FN = array2[0];
        byte[][] array3 = new byte[1][];
        ArrayHelper.initByteArrays(array3, 0);
        array3[0] = FX;
        SBUtils.releaseArray(array3);
        FX = array3[0];
        byte[][] array4 = new byte[1][];
        ArrayHelper.initByteArrays(array4, 0);
        array4[0] = FY;
        SBUtils.releaseArray(array4);
        FY = array4[0];
        // Mask and type return to the same values the owner constructor sets.
        FOperations = 0;
        FType = TSBKeyVaultKeyType.vaultKeyUnknown;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Typed wrapper over VirtualClassMethodInvoker that create uses to reach the factory method.
     */
    public static final class VirtualMethodCall extends VirtualClassMethodInvoker {
        public VirtualMethodCall(MethodRecord method_record) {
            super(method_record);
        }


        public VirtualMethodCall(Object a_object, String a_method_name, Class[] a_arg_types) {
            super(a_object, a_method_name, a_arg_types);
        }

        public VirtualMethodCall() {
        }

        public final TElKeyVaultKey invoke(TElKeyVaultObjects owner) {
            // Passes owner as the only argument and casts the returned object to TElKeyVaultKey.
            return (TElKeyVaultKey) invokeObjectFunc(new Object[] {owner});
        }
    }
}
