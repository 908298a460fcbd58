/*
 * Holds one parsed domain signature's parameters together with four running hash objects, and
 * checks that signature against a public key record. This class feeds no data into the hash
 * objects; verify only finishes them. It compares the main hash with the signature bytes in FData
 * and, when an expected value is present, compares the encoded second hash with the verifier's
 * string. clear and hashClear return the object to its starting state, and Destroy depends on
 * clear running before the hash objects are freed. Big-integer values and out parameters pass
 * through single-element holder arrays, and the updated value is read back from index zero.
 */
package obnorix.MIME;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBMath;
import obnorix.Base.SBRSA;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TLInt;
import obnorix.Base.TSBBaseObject;

public class TElDKSignature extends TSBBaseObject {
    protected String FAddress;
    protected boolean FAvailable;
    protected short FBCanonicalization;
    protected String FBodyHashLimitString;
    /**
     * Signature bytes given to the RSA check in verify, to be validated against the finished hash.
     */
    protected byte[] FData;
    protected short FDigestAlgorithm;
    protected String FDomain;
    protected short FHCanonicalization;
    protected boolean FHashed;
    protected String FHeaderFields;
    protected int FIndex;
    protected short FQueryType;
    protected String FSelector;
    protected short FSignatureAlgorithm;
    protected Date FSignatureExpired;
    protected Date FSignatureTime;
    /**
     * Expected encoded hash that verify compares with the base64 form of the second hash; when it
     * is empty, that comparison is skipped.
     */
    protected String FSourceBodyHashLimitString;
    /**
     * Counter of hashed body bytes; this class only resets it to zero, in hashClear and
     * setBodyHashLimit.
     */
    protected TLInt FBodyHashDone;
    /**
     * Numeric form of FBodyHashLimitString; both are zero after clear and after a rejected
     * setBodyHashLimit.
     */
    protected TLInt FBodyHashLimit;
    protected TElMessageHeaderField FSignatureField;
    protected TElHashFunction FHashSHA1;
    /**
     * The _L objects are finished only for the body hash comparison in verify, while FHashSHA1 and
     * FHashSHA256 feed the signature check.
     */
    protected TElHashFunction FHashSHA1_L;
    protected TElHashFunction FHashSHA256;
    protected TElHashFunction FHashSHA256_L;

    /**
     * Binds an invoker to create__fpcvirtualclassmethod__ on cls, copies that binding into an
     * empty invoker, and calls it with no arguments; for this class the bound method returns a
     * fresh instance.
     */
    public static TElDKSignature create(Class cls) {
        TElDKSignature.CreateInvoker invoker = new TElDKSignature.CreateInvoker();
        (new TElDKSignature.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static TElDKSignature create__fpcvirtualclassmethod__(Class cls) {
        return new TElDKSignature();
    }

    /**
     * Allocates both big integers and all four hash objects before calling clear, because clear
     * resets the hashes through hashClear and would fail on null fields.
     */
    public TElDKSignature() {
        TLInt[] doneHolder = new TLInt[]{null};
        SBMath.lCreate(doneHolder);
        this.FBodyHashDone = doneHolder[0];
        TLInt[] limitHolder = new TLInt[]{null};
        SBMath.lCreate(limitHolder);
        this.FBodyHashLimit = limitHolder[0];
        this.FSignatureField = null;
        this.FHashSHA1 = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
        this.FHashSHA1_L = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
        this.FHashSHA256 = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
        this.FHashSHA256_L = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
        this.clear();
    }

    /**
     * clear runs first because it calls reset on the hash objects and frees the signature field,
     * so freeing the hashes earlier would leave hashClear with null fields. Each freed reference
     * is written back from its holder.
     */
    @Override
    public void Destroy() {
        this.clear();
        TLInt[] intHolder = new TLInt[]{this.FBodyHashDone};
        SBMath.lDestroy(intHolder);
        this.FBodyHashDone = intHolder[0];
        intHolder = new TLInt[]{this.FBodyHashLimit};
        SBMath.lDestroy(intHolder);
        this.FBodyHashLimit = intHolder[0];
        Object[] objectHolder = new Object[]{this.FHashSHA1};
        SBUtils.freeAndNil(objectHolder);
        this.FHashSHA1 = (TElHashFunction)objectHolder[0];
        objectHolder = new Object[]{this.FHashSHA256};
        SBUtils.freeAndNil(objectHolder);
        this.FHashSHA256 = (TElHashFunction)objectHolder[0];
        objectHolder = new Object[]{this.FHashSHA1_L};
        SBUtils.freeAndNil(objectHolder);
        this.FHashSHA1_L = (TElHashFunction)objectHolder[0];
        objectHolder = new Object[]{this.FHashSHA256_L};
        SBUtils.freeAndNil(objectHolder);
        this.FHashSHA256_L = (TElHashFunction)objectHolder[0];
        super.Destroy();
    }

    /**
     * Resets the parsed values to their defaults: no signature field, empty data and strings,
     * index -1, limit zero, signing time set to now, and expiry set to the empty date, which
     * verify treats as no expiry. FAddress is left unchanged.
     */
    public final void clear() {
        this.FAvailable = false;
        this.FHCanonicalization = 0;
        this.FBCanonicalization = 0;
        this.hashClear();
        Object[] fieldHolder = new Object[]{this.FSignatureField};
        SBUtils.freeAndNil(fieldHolder);
        this.FSignatureField = (TElMessageHeaderField)fieldHolder[0];
        this.FData = new byte[0];
        this.FDigestAlgorithm = 0;
        this.FDomain = SBStrUtils.EmptyString;
        this.FHeaderFields = SBStrUtils.EmptyString;
        this.FIndex = -1;
        this.FQueryType = 0;
        this.FSelector = SBStrUtils.EmptyString;
        this.FSignatureAlgorithm = 0;
        this.FHashed = false;
        TLInt[] limitHolder = new TLInt[]{this.FBodyHashLimit};
        SBMath.lInit(limitHolder, "0");
        this.FBodyHashLimit = limitHolder[0];
        this.FBodyHashLimitString = "0";
        this.FSourceBodyHashLimitString = SBStrUtils.EmptyString;
        this.FSignatureTime = SBDateUtils.dateTimeNow();
        this.FSignatureExpired = SBDateUtils.emptyDateTime();
    }

    public String getAddress() {
        return this.FAddress;
    }

    public boolean getAvailable() {
        return this.FAvailable;
    }

    public short getBodyCanonicalization() {
        return this.FBCanonicalization;
    }

    public final String getBodyHashLimit() {
        return this.FBodyHashLimitString;
    }

    public short getDigestAlgorithm() {
        return this.FDigestAlgorithm;
    }

    public String getDomain() {
        return this.FDomain;
    }

    public boolean getHashed() {
        return this.FHashed;
    }

    public short getHeaderCanonicalization() {
        return this.FHCanonicalization;
    }

    public short getQueryType() {
        return this.FQueryType;
    }

    public String getSelector() {
        return this.FSelector;
    }

    public short getSignatureAlgorithm() {
        return this.FSignatureAlgorithm;
    }

    public Date getSignatureExpired() {
        return this.FSignatureExpired;
    }

    public Date getSignatureTime() {
        return this.FSignatureTime;
    }

    public String getVerifierBodyHashLimit() {
        return this.FSourceBodyHashLimitString;
    }

    /**
     * Restarts all four hash objects and the done counter, but leaves the body hash limit and its
     * string as they are.
     */
    public final void hashClear() {
        this.FHashSHA1.reset();
        this.FHashSHA256.reset();
        this.FHashSHA1_L.reset();
        this.FHashSHA256_L.reset();
        TLInt[] doneHolder = new TLInt[]{this.FBodyHashDone};
        SBMath.lInit(doneHolder, "0");
        this.FBodyHashDone = doneHolder[0];
    }

    /**
     * An empty value changes nothing. Any other value first resets the done counter and the limit
     * to zero, so a rejected value leaves the limit at zero with the string 0.
     */
    public final void setBodyHashLimit(String value) {
        if(!SBStrUtils.stringIsEmpty(value)) {
            TLInt[] holder = new TLInt[]{this.FBodyHashDone};
            SBMath.lInit(holder, "0");
            this.FBodyHashDone = holder[0];
            holder = new TLInt[]{this.FBodyHashLimit};
            SBMath.lInit(holder, "0");
            this.FBodyHashLimit = holder[0];
            this.FBodyHashLimitString = "0";

            // the limit is accepted only if it consists of decimal digits
            int index;
            for(index = 1; value.length() >= index && value.charAt(index - 1) >= '0' && value.charAt(index - 1) <= '9'; ++index) {
                ;
            }

            // Reaching past the end means every character was a digit. For 150, index ends at 4,
            // which exceeds length 3, so the value is parsed; for 15a, it stops at 3 and parsing
            // is skipped.
            if(value.length() < index) {
                // Two scratch big integers are created here and destroyed after the loop; the
                // limit field itself holds the running total.
                holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt digit = holder[0];
                holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt product = holder[0];

                TLInt limit;
                // limit = limit * 10 + digit, one character at a time
                for(String rest = value; rest != null && rest.length() != 0; rest = SBStrUtils.stringSubstring(rest, 2, (rest == null)?0:rest.length())) {
                    // The multiplier is built in the digit integer's holder, and the next digit is
                    // then built in the multiplier's holder, so one scratch value serves both
                    // roles within a pass.
                    holder = new TLInt[]{digit};
                    SBMath.lInit(holder, "A");
                    TLInt ten = holder[0];
                    limit = this.FBodyHashLimit;
                    holder = new TLInt[]{product};
                    SBMath.lMult(limit, ten, holder);
                    product = holder[0];
                    holder = new TLInt[]{ten};
                    // stringSubstring counts from 1 here: this takes the first character of rest,
                    // and the loop step keeps the text from position 2 onward to drop that
                    // character.
                    SBMath.lInit(holder, SBStrUtils.stringSubstring(rest, 1, 1));
                    digit = holder[0];
                    limit = this.FBodyHashLimit;
                    holder = new TLInt[]{limit};
                    SBMath.lAdd(product, digit, holder);
                    this.FBodyHashLimit = holder[0];
                }

                holder = new TLInt[]{digit};
                SBMath.lDestroy(holder);
                holder = new TLInt[]{product};
                SBMath.lDestroy(holder);
                // The original text is stored only after a successful parse, and getBodyHashLimit
                // returns it.
                this.FBodyHashLimitString = value;
            }
        }

    }

    public void setDomain(String value) {
        this.FDomain = value;
    }

    public void setHashed(boolean value) {
        this.FHashed = value;
    }

    public void setSignatureExpired(Date value) {
        this.FSignatureExpired = value;
    }

    public void setSignatureTime(Date value) {
        this.FSignatureTime = value;
    }

    public void setVerifierBodyHashLimit(String value) {
        this.FSourceBodyHashLimitString = value;
    }

    /**
     * Checks run in a fixed order and the first failure decides the code: 5 when not available, 4
     * for a revoked key, 3 for an unavailable key, and 6 when the key type and digest cannot be
     * paired. On the RSA path, signature algorithm 0, it returns 1 for a valid signature, 2 for a
     * bad signature or a body hash mismatch, and 8 for a valid but expired one. Another matching
     * algorithm finishes the hash and still returns 6.
     */
    public final short verify(TElDKDNSRecord PublicKeyData) {
        SBUtils.checkLicenseKey();
        byte[] ResultedHash;
        short Result;
        if(!this.FAvailable) {
            Result = 5;
        } else if(PublicKeyData.getPublicKey().getRevoked()) {
            Result = 4;
        } else if(!PublicKeyData.getPublicKey().getAvailable()) {
            Result = 3;
        } else {
            // unsupported key type, digest or signature algorithm
            Result = 6;
            // Digest 0 uses FHashSHA1 and digest 1 uses FHashSHA256; any other digest value keeps
            // code 6 without finishing a hash.
            if(PublicKeyData.getPublicKey().getKeyType() == this.FSignatureAlgorithm && (this.FDigestAlgorithm == 0 || this.FDigestAlgorithm == 1)) {
                switch(this.FDigestAlgorithm) {
                    case 0:
                        ResultedHash = this.FHashSHA1.finish();
                        break;
                    default:
                        ResultedHash = this.FHashSHA256.finish();
                }

                if(this.FSignatureAlgorithm == 0) {
                    // Here the key type equals signature algorithm 0, which the cast to
                    // TElDKRSAPublicKey relies on to read the modulus and exponent.
                    if(!SBRSA.validateSignature(ResultedHash, ((TElDKRSAPublicKey)PublicKeyData.getPublicKey()).getModulus(), ((TElDKRSAPublicKey)PublicKeyData.getPublicKey()).getExponent(), this.FData)) {
                        Result = 2;
                    } else {
                        Result = 1;
                    }

                    // The finished hash goes to releaseArray once the signature check is done,
                    // before ResultedHash is reused for the second hash.
                    byte[][] hashHolder = new byte[1][];
                    ArrayHelper.initArray(hashHolder, 0);
                    hashHolder[0] = ResultedHash;
                    SBUtils.releaseArray(hashHolder);
                    ResultedHash = hashHolder[0];

                    // The body hash comparison runs only for a valid signature, and only when an
                    // expected value was supplied through setVerifierBodyHashLimit.
                    if(Result == 1 && !SBStrUtils.stringIsEmpty(this.FSourceBodyHashLimitString)) {
                        switch(this.FDigestAlgorithm) {
                            case 0:
                                ResultedHash = this.FHashSHA1_L.finish();
                                break;
                            case 1:
                                ResultedHash = this.FHashSHA256_L.finish();
                                break;
                            default:
                                break;
                        }

                        // the first call only determines the size of the encoded data
                        byte[][] encodedHolder = new byte[1][];
                        ArrayHelper.initArray(encodedHolder, 0);
                        encodedHolder[0] = SBUtils.emptyArray();
                        int[] encodedSize = new int[1];
                        int[] neededSize = new int[]{0};
                        SBEncoding.base64Encode(ResultedHash, encodedHolder, neededSize, false);
                        byte[] encoded = encodedHolder[0];
                        // neededSize now holds the required length; the second call writes into a
                        // buffer of that size, and the copy below keeps encodedSize[0] bytes of
                        // its output.
                        encodedSize[0] = neededSize[0];
                        byte[] buffer = (byte[])ArrayHelper.copyArray(encoded, new byte[neededSize[0]], false, true);
                        encodedHolder = new byte[1][];
                        ArrayHelper.initArray(encodedHolder, 0);
                        encodedHolder[0] = buffer;
                        // A failed encoding returns 2 at once, skipping the expiry check.
                        if(!SBEncoding.base64Encode(ResultedHash, encodedHolder, encodedSize, false)) {
                            return 2;
                        }

                        byte[] encodedHash = (byte[])ArrayHelper.copyArray(encodedHolder[0], new byte[encodedSize[0]], false, true);
                        hashHolder = new byte[1][];
                        ArrayHelper.initArray(hashHolder, 0);
                        hashHolder[0] = ResultedHash;
                        SBUtils.releaseArray(hashHolder);
                        // The text of the encoded hash must match the expected string exactly; any
                        // difference turns a valid result into 2.
                        if(!SBStrUtils.stringEquals(this.FSourceBodyHashLimitString, SBUtils.stringOfBytes(encodedHash))) {
                            Result = 2;
                        }

                        hashHolder = new byte[1][];
                        ArrayHelper.initArray(hashHolder, 0);
                        hashHolder[0] = encodedHash;
                        SBUtils.releaseArray(hashHolder);
                    }

                    // Only a valid result can become 8. An expiry date must be set, and either the
                    // stored signing time is set and later than it, or the current time is later
                    // than it. Example: an expiry of yesterday with no signing time gives 8
                    // through the current-time branch.
                    if(Result == 1 && !SBDateUtils.isEmptyDateTime(this.FSignatureExpired) && (!SBDateUtils.isEmptyDateTime(this.FSignatureTime) && SBDateUtils.dateTimeAfter(this.FSignatureTime, this.FSignatureExpired) || SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeNow(), this.FSignatureExpired))) {
                        return 8;
                    }

                    return Result;
                }
            }
        }

        return Result;
    }

    /**
     * Empty hook that the static initializer runs once when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Typed wrapper that casts the result of the no-argument call to TElDKSignature for create.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateInvoker() {
        }

        public final TElDKSignature invoke() {
            return (TElDKSignature) this.invokeObjectFunc(new Object[0]);
        }
    }
}
