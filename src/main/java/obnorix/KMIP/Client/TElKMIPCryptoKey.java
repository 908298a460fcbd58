/*
 * Wraps a key that lives as one or two managed objects on a KMIP server, reached through the
 * provider's TElKMIPSession, behind the generic TElCustomCryptoKey interface. Generation, import
 * and setValue register objects on the server and store their unique identifiers; reloadKeys and
 * the reloadPrivateKeyInfo/reloadPublicKeyInfo pair then copy the server's key material into local
 * RSA, DSA, EC or symmetric fields. getKeyProp and setKeyProp expose those fields and the EC
 * domain parameters as byte-array properties, and the export methods rebuild encoded blobs from
 * the cached fields without asking the server. Each server call casts the provider to
 * TElKMIPCryptoProvider and reads its FKMIPSession, and reset() clears all local identifiers and
 * material.
 */
package obnorix.KMIP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.EElCryptoKeyError;
import obnorix.Base.EElSymmetricCryptoError;
import obnorix.Base.ProgressFuncCopy;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDSA;
import obnorix.Base.SBRSA;
import obnorix.Base.SBSHA2;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElECDomainParameters;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBProgressFunc;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPKeyBlock;
import obnorix.KMIP.TElKMIPKeyValue;
import obnorix.KMIP.TElKMIPObject;
import obnorix.KMIP.TElKMIPPrivateKeyObject;
import obnorix.KMIP.TElKMIPPublicKeyObject;
import obnorix.KMIP.TElKMIPSymmetricKeyObject;
import obnorix.KMIP.TElKMIPTransparentDSAPrivateKeyValue;
import obnorix.KMIP.TElKMIPTransparentDSAPublicKeyValue;
import obnorix.KMIP.TElKMIPTransparentECPrivateKeyValue;
import obnorix.KMIP.TElKMIPTransparentECPublicKeyValue;
import obnorix.KMIP.TElKMIPTransparentRSAPrivateKeyValue;
import obnorix.KMIP.TElKMIPTransparentRSAPublicKeyValue;
import obnorix.KMIP.TElKMIPTransparentSymmetricKeyValue;

/**
 * A key object is in one of four states set by its two identifiers. With neither set, it has only
 * local fields and nothing on the server. With FUniqueIdentifier only, it is a symmetric key or a
 * private key with no known public half. With FPublicUniqueIdentifier only, it is an imported or
 * reloaded public key. With both, it is a linked pair. getIsSecret and getIsPublic read these
 * states directly, and the attribute and destroy calls do nothing when both identifiers are empty.
 */
class TElKMIPCryptoKey extends TElCustomCryptoKey
{
    /**
     * Point-encoding flag set through setKeyProp or importECParameters and copied into the
     * identifier built by exportECParameters; getKeyProp returns it as a boolean buffer, and reset
     * leaves it unchanged.
     */
    protected boolean FCompressPoints;
    /**
     * The DSA domain values P, Q, G and the public Y arrive through setKeyProp or
     * reloadPublicKeyInfo, and P, Q, G also through reloadPrivateKeyInfo. exportPublic writes only
     * FDSAY, and exportSecret passes all five DSA fields to SBDSA.encodePrivateKey.
     */
    protected byte[] FDSAG;
    protected byte[] FDSAP;
    protected byte[] FDSAQ;
    /**
     * Private DSA value, filled only by reloadPrivateKeyInfo from the server's private key object;
     * setKeyProp has no branch that writes it.
     */
    protected byte[] FDSAX;
    protected byte[] FDSAY;
    /**
     * EC private scalar copied from the server's private key value; exportSecret writes it as the
     * OCTET STRING of the encoded private key.
     */
    protected byte[] FECD;
    /**
     * EC public point as the server returns it in the Q string; exportPublic copies it unchanged
     * in non-standard format, and matches compares it byte for byte.
     */
    protected byte[] FECQ;
    /**
     * Paired with FCompressPoints: set through setKeyProp or an explicit curve in
     * importECParameters, and copied into exported EC parameters.
     */
    protected boolean FHybridPoints;
    /**
     * IV kept only in this object: setIV stores a copy and exportSecret writes it into the
     * symmetric blob, but no session call receives it.
     */
    protected byte[] FIV;
    /**
     * With FSpecifiedCurve, selects how exportECParameters describes the curve: implicit, explicit
     * parameters, or, with both false, the curve OID alone. importECParameters clears both before
     * setting at most one.
     */
    protected boolean FImplicitCurve;
    protected TElKMIPCryptoKeyContainer FKeyContainer;
    /**
     * Group identifier mirrored to the server's "Object Group" attribute by setKeyID. registerKey
     * passes it as the group of each newly registered object, and getKeyProp loads it lazily from
     * that attribute when it is empty.
     */
    protected byte[] FKeyID;
    /**
     * Algorithm code returned as an OID for SB_KEYPROP_MGF_ALGORITHM. reset sets 513, and
     * setKeyProp maps an incoming OID back through SBConstants.getAlgorithmByOID.
     */
    protected int FMGFAlgorithm;
    /**
     * Set by reloadKeys when the public half was found through findAssociatedKey rather than given
     * by the caller. destroyKey then leaves the public object on the server and destroys only the
     * private one.
     */
    protected boolean FNotDestroyPublic;
    /**
     * Server identifier of the public key object; it is empty while no public object is known.
     */
    protected String FPublicUniqueIdentifier;
    /**
     * RSA components in the order SBRSA.encodePrivateKey takes them: modulus M, public exponent E,
     * private exponent PE, primes P and Q, CRT exponents EP and EQ, and coefficient C. Values
     * loaded from the server pass through SBCryptoProvKMIP.truncateZeros first.
     */
    protected byte[] FRSAC;
    protected byte[] FRSAE;
    protected byte[] FRSAEP;
    protected byte[] FRSAEQ;
    protected byte[] FRSAM;
    protected byte[] FRSAP;
    protected byte[] FRSAPE;
    protected byte[] FRSAQ;
    /**
     * Flag handed to SBRSA.encodePublicKey when exportPublic builds the RSA blob; it is set
     * through SB_KEYPROP_RSA_RAWKEY and read back through getKeyProp.
     */
    protected boolean FRawPublicKey;
    /**
     * True only after importECParameters has read explicit curve parameters; exportECParameters
     * then marks the identifier as specified and not implicit.
     */
    protected boolean FSpecifiedCurve;
    /**
     * Server identifier of the secret object, which is either the symmetric key or the private
     * half. getKeyHandle returns it, and setValue and importSecret refuse to run once it is set.
     */
    protected String FUniqueIdentifier;
    /**
     * Local copy of the symmetric key bytes, filled by setValue or reloadKeys; getValue hands out
     * a clone of it.
     */
    protected byte[] FValue;
    /**
     * Algorithm code of the key. The constructor sets 32767, and reset does not change it.
     * reloadKeys and the symmetric importSecret path overwrite it from the server object or from
     * the imported blob.
     */
    protected int FAlgorithm;
    /**
     * EC curve description, created once in the provider constructor, cleared by reset and freed
     * in Destroy. Its curve number comes from the server through the reload methods or from
     * setKeyProp. Its explicit values come from setKeyProp or importECParameters.
     */
    protected TElECDomainParameters FDomainParameters;

    /**
     * Runs once when the class loads; the helper it calls has an empty body, so loading sets no
     * state.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * FDomainParameters has to exist before reset() runs, because reset calls
     * FDomainParameters.reset(). The algorithm code 32767 set here survives reset, which never
     * touches FAlgorithm.
     */
    public TElKMIPCryptoKey(TElCustomCryptoProvider provider)
    {
        super(provider);
        FAlgorithm = 32767;
        FDomainParameters = new TElECDomainParameters();
        this.reset();
    }

    /**
     * Creates a new key on the server. The parameters are applied through setKeyProp after reset,
     * so they can set curve values, DSA values or the key ID before generation. A public-key
     * algorithm is checked against the provider's maximum public key size and goes to
     * generatePublicKeys. A symmetric algorithm goes to generateSymmetricKey, and anything else
     * throws. The key ID is written again at the end, because setKeyID inside the parameter loop
     * runs while no identifiers exist, so setKeyAttribute sends nothing at that point.
     */
    @Override
    public void generate(int keySize, TElCPParameters parameters, TSBProgressFunc progressFunc, DestructibleObject parent)
    {
        int i;
        ProgressFuncCopy.copyProgressFunc(progressFunc);
        // The provider is asked whether it supports operation 8 for this algorithm with these
        // parameters. A refusal throws before any local state is reset.
        if (! FCryptoProvider.isOperationSupported(8, FAlgorithm, 0, null, parameters))
        {
            throw new EElKMIPCryptoProviderError(88066, "Feature not available");
        }
        
        // Clears both identifiers and all cached material first. A key object reused for
        // generation drops its earlier server references without destroying those server objects.
        this.reset();
        // A null parameter list skips this loop. Each OID/value pair goes through setKeyProp, so a
        // SB_KEYPROP_KMIP_UNIQUEIDENTIFIER entry would reset this key and reload an existing
        // server key here, before generation.
        if(parameters != null)
        {
            for (i = 0; i <= parameters.getCount() - 1; i++)
            {
                setKeyProp(parameters.getOID(i), parameters.getValue(i));
            }
        }
        
        if (SBConstants.isPublicKeyAlgorithm(FAlgorithm))
        {
            // A limit of 0 or below disables the check. For example, a limit of 2048 rejects
            // keySize 4096 and lets keySize 2048 through.
            if ((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && (FCryptoProvider.getOptions().getMaxPublicKeySize() < keySize))
            {
                throw new EElKMIPCryptoProviderError(88071, "Public key is too long");
            }
            
            this.generatePublicKeys(keySize);
        }
        else
        {
            if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
            {
                this.generateSymmetricKey(keySize);
            }
            else
            {
                throw new EElKMIPCryptoProviderError(88066, "Feature not available");
            }
            
        }
        
        // SB_KEYPROP_ID is read again from the raw parameter list with an empty default. An empty
        // or missing value leaves the group attribute alone.
        byte[] keyId = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
        if((keyId != null) && (keyId.length > 0))
        {
            this.setKeyID(keyId);
        }
        
    }
    
    /**
     * Fills the owner's FKeyID from the server's "Object Group" attribute, falling back to an
     * empty array. getKeyProp calls it only while FKeyID is empty, so a non-empty cached ID stops
     * further server reads. With no identifiers, getKeyAttribute returns an empty array and FKeyID
     * stays empty.
     */
    public static final void loadKeyIdProp(KeyPropContext self)
    {
        TSBBoolean calcRequired = new TSBBoolean();
        byte[] keyId = SBBufferUtils.cloneArray(self.owner.getKeyAttribute(SBUtils.bytesOfString("Object Group"), calcRequired, SBUtils.emptyArray()));
        self.owner.FKeyID = keyId;
    }
    
    /**
     * Leaves every field at its Java default, including a null FDomainParameters, and skips
     * reset(). Methods that read the curve or call reset need an instance built by the provider
     * constructor.
     */
    public TElKMIPCryptoKey()
    {
    }

    /**
     * Construction is routed through selfClass. An invoker bound to the static
     * create__fpcvirtualclassmethod__ method with (Class, TElCustomCryptoProvider) parameters is
     * deep-copied into a fresh invoker. That invoker is then called with the provider, and its
     * result is returned.
     */
    public static TElKMIPCryptoKey create(Class selfClass, TElCustomCryptoProvider provider)
    {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(selfClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(invoker);
        return invoker.invoke(provider);
    }

    /**
     * Default target of create: builds an instance with the provider constructor, so the new key
     * comes back already reset.
     */
    public static TElKMIPCryptoKey create__fpcvirtualclassmethod__(Class selfClass, TElCustomCryptoProvider provider)
    {
        return new TElKMIPCryptoKey(provider);
    }

    /**
     * Has no body; the static initializer calls it once.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Releases local state only. It does not call destroyKey, so objects registered on the server
     * stay there. reset() first replaces every buffer with a fresh empty array, and then the
     * domain parameters are freed through a one-element holder so that freeAndNil can null the
     * field.
     */
    @Override
    public void Destroy()
    {
        this.reset();
        Object[] domainParametersRef = {FDomainParameters};
        SBUtils.freeAndNil(domainParametersRef);
        FDomainParameters = (TElECDomainParameters) domainParametersRef[0];
        // Each buffer is wrapped in a one-element array so that SBUtils.releaseArrays can replace
        // the reference it receives. The slot is copied back into the field afterwards.
        byte[][] rsaM = new byte[1][];
        ArrayHelper.initByteArray(rsaM, 0);
        rsaM[0] = FRSAM;
        byte[][] rsaE = new byte[1][];
        ArrayHelper.initByteArray(rsaE, 0);
        rsaE[0] = FRSAE;
        byte[][] rsaPE = new byte[1][];
        ArrayHelper.initByteArray(rsaPE, 0);
        rsaPE[0] = FRSAPE;
        byte[][] rsaP = new byte[1][];
        ArrayHelper.initByteArray(rsaP, 0);
        rsaP[0] = FRSAP;
        byte[][] rsaQ = new byte[1][];
        ArrayHelper.initByteArray(rsaQ, 0);
        rsaQ[0] = FRSAQ;
        byte[][] rsaEP = new byte[1][];
        ArrayHelper.initByteArray(rsaEP, 0);
        rsaEP[0] = FRSAEP;
        byte[][] rsaEQ = new byte[1][];
        ArrayHelper.initByteArray(rsaEQ, 0);
        rsaEQ[0] = FRSAEQ;
        byte[][] rsaC = new byte[1][];
        ArrayHelper.initByteArray(rsaC, 0);
        rsaC[0] = FRSAC;
        SBUtils.releaseArrays(rsaM, rsaE, rsaPE, rsaP, rsaQ, rsaEP, rsaEQ, rsaC);
        FRSAM = rsaM[0];
        FRSAE = rsaE[0];
        FRSAPE = rsaPE[0];
        FRSAP = rsaP[0];
        FRSAQ = rsaQ[0];
        FRSAEP = rsaEP[0];
        FRSAEQ = rsaEQ[0];
        FRSAC = rsaC[0];
        // The same holder pattern is used for the DSA buffers.
        byte[][] dsaP = new byte[1][];
        ArrayHelper.initByteArray(dsaP, 0);
        dsaP[0] = FDSAP;
        byte[][] dsaQ = new byte[1][];
        ArrayHelper.initByteArray(dsaQ, 0);
        dsaQ[0] = FDSAQ;
        byte[][] dsaG = new byte[1][];
        ArrayHelper.initByteArray(dsaG, 0);
        dsaG[0] = FDSAG;
        byte[][] dsaX = new byte[1][];
        ArrayHelper.initByteArray(dsaX, 0);
        dsaX[0] = FDSAX;
        byte[][] dsaY = new byte[1][];
        ArrayHelper.initByteArray(dsaY, 0);
        dsaY[0] = FDSAY;
        SBUtils.releaseArrays(dsaP, dsaQ, dsaG, dsaX, dsaY);
        FDSAP = dsaP[0];
        FDSAQ = dsaQ[0];
        FDSAG = dsaG[0];
        FDSAX = dsaX[0];
        FDSAY = dsaY[0];
        // The same holder pattern again for the symmetric value, the IV, both EC buffers and the
        // key ID.
        byte[][] value = new byte[1][];
        ArrayHelper.initByteArray(value, 0);
        value[0] = FValue;
        byte[][] iv = new byte[1][];
        ArrayHelper.initByteArray(iv, 0);
        iv[0] = FIV;
        byte[][] ecD = new byte[1][];
        ArrayHelper.initByteArray(ecD, 0);
        ecD[0] = FECD;
        byte[][] ecQ = new byte[1][];
        ArrayHelper.initByteArray(ecQ, 0);
        ecQ[0] = FECQ;
        byte[][] keyId = new byte[1][];
        ArrayHelper.initByteArray(keyId, 0);
        keyId[0] = FKeyID;
        SBUtils.releaseArrays(value, iv, ecD, ecQ, keyId);
        FValue = value[0];
        FIV = iv[0];
        FECD = ecD[0];
        FECQ = ecQ[0];
        FKeyID = keyId[0];
        // The superclass teardown runs last, after every field of this class has been released.
        super.Destroy();
    }

    @Override
    public boolean asyncOperationFinished()
    {
        // No asynchronous operation is started anywhere in this class, so the result is false
        // whatever the state.
        return false;
    }
    
    @Override
    public void cancelPreparation()
    {
    }
    
    @Override
    public void changeAlgorithm(int algorithm)
    {
        // Every call throws, whatever the argument. FAlgorithm changes only through reloadKeys and
        // the symmetric importSecret path.
        throw new EElKMIPCryptoProviderError(88066, "Feature not available");
    }
    
    @Override
    public void clearPublic()
    {
        // Both clear methods reset all local state, secret and public alike, and neither of them
        // touches the server objects.
        this.reset();
    }
    
    @Override
    public void clearSecret()
    {
        // Same effect as clearPublic: the whole object is reset, not only its secret fields.
        this.reset();
    }

    /**
     * Builds a second key through the provider with the same algorithm and copies both server
     * identifiers. The copy therefore refers to the same server objects, and destroyKey on either
     * one removes them for both. Byte buffers are cloned into the copy. The casts need the
     * provider's createKey to return a TElKMIPCryptoKey; anything else fails with
     * ClassCastException.
     */
    @Override
    public TElCustomCryptoKey clone(TElCPParameters parameters)
    {
        TElCustomCryptoKey key;
        key = getCryptoProvider().createKey(FAlgorithm, 0, parameters);
        ((TElKMIPCryptoKey) key).FUniqueIdentifier = FUniqueIdentifier;
        ((TElKMIPCryptoKey) key).FPublicUniqueIdentifier = FPublicUniqueIdentifier;
        ((TElKMIPCryptoKey) key).FMGFAlgorithm = FMGFAlgorithm;
        ((TElKMIPCryptoKey) key).FRawPublicKey = FRawPublicKey;
        ((TElKMIPCryptoKey) key).FValue = SBBufferUtils.cloneArray(FValue);
        ((TElKMIPCryptoKey) key).FIV = SBBufferUtils.cloneArray( FIV );
        ((TElKMIPCryptoKey) key).FRSAM = SBBufferUtils.cloneArray(FRSAM);
        ((TElKMIPCryptoKey) key).FRSAE = SBBufferUtils.cloneArray(FRSAE);
        ((TElKMIPCryptoKey) key).FRSAPE = SBBufferUtils.cloneArray(FRSAPE);
        ((TElKMIPCryptoKey) key).FRSAP = SBBufferUtils.cloneArray(FRSAP);
        ((TElKMIPCryptoKey) key).FRSAQ = SBBufferUtils.cloneArray(FRSAQ);
        ((TElKMIPCryptoKey) key).FRSAEP = SBBufferUtils.cloneArray(FRSAEP);
        ((TElKMIPCryptoKey) key).FRSAEQ = SBBufferUtils.cloneArray(FRSAEQ);
        ((TElKMIPCryptoKey) key).FRSAC = SBBufferUtils.cloneArray(FRSAC);
        ((TElKMIPCryptoKey) key).FDSAP = SBBufferUtils.cloneArray(FDSAP);
        ((TElKMIPCryptoKey) key).FDSAQ = SBBufferUtils.cloneArray(FDSAQ);
        ((TElKMIPCryptoKey) key).FDSAG = SBBufferUtils.cloneArray(FDSAG);
        ((TElKMIPCryptoKey) key).FDSAX = SBBufferUtils.cloneArray(FDSAX);
        ((TElKMIPCryptoKey) key).FDSAY = SBBufferUtils.cloneArray(FDSAY);
        ((TElKMIPCryptoKey) key).FECQ = SBBufferUtils.cloneArray(FECQ);
        ((TElKMIPCryptoKey) key).FECD = SBBufferUtils.cloneArray(FECD);
        // The curve OID is copied only when one is set; an empty OID leaves the copy's curve
        // description as createKey produced it.
        if((FDomainParameters.getCurveOID() != null) && (FDomainParameters.getCurveOID().length > 0))
        {
            ((TElKMIPCryptoKey) key).FDomainParameters.setCurveOID(SBBufferUtils.cloneArray(FDomainParameters.getCurveOID()));
        }
        
        // For curve number 25088 with no OID, the explicit domain values are copied one by one.
        // Field type 24577 carries the prime P, and any other field type carries M and K1 to K3.
        // Then A, B, N, X, Y, H and seed follow.
        if (FDomainParameters.getCurve() == 25088)
        {
            if((FDomainParameters.getCurveOID() == null) || (FDomainParameters.getCurveOID().length == 0))
            {
                ((TElKMIPCryptoKey) key).FDomainParameters.setField(FDomainParameters.getField());
                ((TElKMIPCryptoKey) key).FDomainParameters.setFieldType(FDomainParameters.getFieldType());
                if (FDomainParameters.getFieldType() != 24577)
                {
                    ((TElKMIPCryptoKey) key).FDomainParameters.setM(FDomainParameters.getM());
                    ((TElKMIPCryptoKey) key).FDomainParameters.setK1(FDomainParameters.getK1());
                    ((TElKMIPCryptoKey) key).FDomainParameters.setK2(FDomainParameters.getK2());
                    ((TElKMIPCryptoKey) key).FDomainParameters.setK3(FDomainParameters.getK3());
                }
                else
                {
                    ((TElKMIPCryptoKey) key).FDomainParameters.setP(SBBufferUtils.cloneArray(FDomainParameters.getP()));
                }
                
                ((TElKMIPCryptoKey) key).FDomainParameters.setA(SBBufferUtils.cloneArray(FDomainParameters.getA()));
                ((TElKMIPCryptoKey) key).FDomainParameters.setB(SBBufferUtils.cloneArray(FDomainParameters.getB()));
                ((TElKMIPCryptoKey) key).FDomainParameters.setN(SBBufferUtils.cloneArray(FDomainParameters.getN()));
                ((TElKMIPCryptoKey) key).FDomainParameters.setX(SBBufferUtils.cloneArray(FDomainParameters.getX()));
                ((TElKMIPCryptoKey) key).FDomainParameters.setY(SBBufferUtils.cloneArray(FDomainParameters.getY()));
                ((TElKMIPCryptoKey) key).FDomainParameters.setH(FDomainParameters.getH());
                ((TElKMIPCryptoKey) key).FDomainParameters.setSeed(SBBufferUtils.cloneArray(FDomainParameters.getSeed()));
            }
            
        }
        
        ((TElKMIPCryptoKey) key).FImplicitCurve = FImplicitCurve;
        ((TElKMIPCryptoKey) key).FSpecifiedCurve = FSpecifiedCurve;
        return key;
    }
    
    @Override
    public TElCustomCryptoKey clonePublic(TElCPParameters parameters)
    {
        // Returns a full clone, including the secret material and the private identifier; there is
        // no separate public-only copy.
        return this.clone(parameters);
    }
    
    /**
     * Empty body: registration and attribute edits reach the session when they are made, so there
     * is nothing left to commit here.
     */
    @Override
    public void commit(TElCPParameters parameters)
    {
    }
    
    /**
     * Asks the session to link a private object with a public object. Nothing happens unless both
     * identifiers are non-empty, so an import that created only one half leaves no link.
     */
    public final void createKeyLink(String privateKeyId, String publicKeyId)
    {
        if((!SBStrUtils.stringIsEmpty(privateKeyId)) && (!SBStrUtils.stringIsEmpty(publicKeyId)))
        {
            ((TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession).createKeyLink(privateKeyId, publicKeyId);
        }
        
    }
    
    /**
     * Deactivates the server objects behind this key when they are active, destroys them, and then
     * clears both identifiers; the local key material stays cached. With both identifiers set and
     * FNotDestroyPublic false, one destroyKeyPair call removes the pair. Otherwise only one object
     * goes: the private one when its identifier is set, otherwise the public one. With neither
     * identifier set, nothing happens.
     */
    public final void destroyKey()
    {
        if((!SBStrUtils.stringIsEmpty(FUniqueIdentifier)) || (!SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier)))
        {
            TElKMIPSession kmipSession;
            kmipSession = (TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession;
            if((!SBStrUtils.stringIsEmpty(FUniqueIdentifier)) && (!SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier)) && (!FNotDestroyPublic))
            {
                kmipSession.deactivateObjectIfActive(FUniqueIdentifier);
                kmipSession.deactivateObjectIfActive(FPublicUniqueIdentifier);
                kmipSession.destroyKeyPair(FUniqueIdentifier, FPublicUniqueIdentifier);
            }
            else
            {
                if(!SBStrUtils.stringIsEmpty(FUniqueIdentifier))
                {
                    kmipSession.deactivateObjectIfActive(FUniqueIdentifier);
                    kmipSession.destroyObject(FUniqueIdentifier);
                }
                else
                {
                    kmipSession.deactivateObjectIfActive(FPublicUniqueIdentifier);
                    kmipSession.destroyObject(FPublicUniqueIdentifier);
                }
                
            }
            
            // Clearing both identifiers keeps a second destroyKey call from reaching the server
            // again.
            FUniqueIdentifier = "";
            FPublicUniqueIdentifier = "";
        }
        
    }
    
    /**
     * Null-tolerant length: null counts as 0, so the comparisons below treat a null buffer like an
     * empty one.
     */
    private static int lengthOf(byte[] buffer)
    {
        return buffer != null ? buffer.length : 0;
    }
    
    /**
     * Compares the key material of two keys with the same algorithm; keys with different
     * algorithms, or algorithms not handled below, give false. If either side is secret but not
     * exportable, it throws before any comparison. Each component test checks the length first and
     * then the bytes. Because the tests are chained with &&, the first mismatch skips the
     * remaining byte comparisons, but the getKeyProp reads still run.
     */
    @Override
    public boolean equals(TElCustomCryptoKey key, boolean publicOnly, TElCPParameters parameters)
    {
        boolean result;
        result = false;
        if (key.getAlgorithm() == this.getAlgorithm())
        {
            if ((key.getIsSecret() && ! key.getIsExportable()) || (this.getIsSecret() && ! this.getIsExportable()))
            {
                throw new EElKMIPCryptoProviderError(88107, "Failed to export secret key");
            }
            
            // For 29697, the MGF and key-format properties must match before the modulus, the
            // public exponent and the SB_KEYPROP_RSA_D property are compared.
            if (this.getAlgorithm() == 29697)
            {
                boolean same = SBBufferUtils.compareContent(this.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null))
                        && SBBufferUtils.compareContent(this.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null));
                byte[] otherM = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), null);
                same = same && lengthOf(otherM) == lengthOf(FRSAM) && SBBufferUtils.compareMem(FRSAM, 0, otherM, 0, lengthOf(FRSAM));
                byte[] otherE = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), null);
                same = same && lengthOf(otherE) == lengthOf(FRSAE) && SBBufferUtils.compareMem(FRSAE, 0, otherE, 0, lengthOf(FRSAE));
                byte[] otherD = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D), null);
                byte[] ownD = this.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D), null);
                same = same && lengthOf(otherD) == lengthOf(ownD) && SBBufferUtils.compareMem(ownD, 0, otherD, 0, lengthOf(ownD));
                result = same;
            }
            else if (this.getAlgorithm() == 29698)
            {
                byte[] otherP = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null);
                boolean same = lengthOf(otherP) == lengthOf(FDSAP) && SBBufferUtils.compareMem(FDSAP, 0, otherP, 0, lengthOf(FDSAP));
                byte[] otherQ = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
                same = same && lengthOf(otherQ) == lengthOf(FDSAQ) && SBBufferUtils.compareMem(FDSAQ, 0, otherQ, 0, lengthOf(FDSAQ));
                byte[] otherG = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null);
                same = same && lengthOf(otherG) == lengthOf(FDSAG) && SBBufferUtils.compareMem(FDSAG, 0, otherG, 0, lengthOf(FDSAG));
                byte[] otherX = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X), null);
                byte[] ownX = this.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X), null);
                same = same && lengthOf(otherX) == lengthOf(ownX) && SBBufferUtils.compareMem(ownX, 0, otherX, 0, lengthOf(ownX));
                byte[] otherY = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
                same = same && lengthOf(otherY) == lengthOf(FDSAY) && SBBufferUtils.compareMem(FDSAY, 0, otherY, 0, lengthOf(FDSAY));
                result = same;
            }
            else if ((FAlgorithm == 29701) || (FAlgorithm == 29702))
            {
                boolean same = SBBufferUtils.compareContent(this.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null), key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null));
                byte[] otherP = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P), null);
                byte[] ownP = FDomainParameters.getP();
                same = same && lengthOf(otherP) == lengthOf(ownP) && SBBufferUtils.compareMem(ownP, 0, otherP, 0, lengthOf(ownP));
                byte[] otherA = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A), null);
                byte[] ownA = FDomainParameters.getA();
                same = same && lengthOf(otherA) == lengthOf(ownA) && SBBufferUtils.compareMem(ownA, 0, otherA, 0, lengthOf(ownA));
                byte[] otherB = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B), null);
                byte[] ownB = FDomainParameters.getB();
                same = same && lengthOf(otherB) == lengthOf(ownB) && SBBufferUtils.compareMem(ownB, 0, otherB, 0, lengthOf(ownB));
                byte[] otherN = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N), null);
                byte[] ownN = FDomainParameters.getN();
                same = same && lengthOf(otherN) == lengthOf(ownN) && SBBufferUtils.compareMem(ownN, 0, otherN, 0, lengthOf(ownN));
                byte[] otherX = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X), null);
                byte[] ownX = FDomainParameters.getX();
                same = same && lengthOf(otherX) == lengthOf(ownX) && SBBufferUtils.compareMem(ownX, 0, otherX, 0, lengthOf(ownX));
                byte[] otherY = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y), null);
                byte[] ownY = FDomainParameters.getY();
                same = same && lengthOf(otherY) == lengthOf(ownY) && SBBufferUtils.compareMem(ownY, 0, otherY, 0, lengthOf(ownY));
                result = same;
            }
            
        }
        
        return result;
    }
    
    /**
     * Builds a throw-away identifier with exportECParameters only to ask for its estimated encoded
     * size. The identifier is freed in finally even when estimation throws, and the method fails
     * in the same way exportECParameters does for an unsupported field type.
     */
    public final int estimateECParametersSize()
    {
        TElECAlgorithmIdentifier ecParams;
        ecParams = this.exportECParameters();
        try {
            return ecParams.estimateOutputSize();
        } finally {
            Object[] ecParamsRef = {ecParams};
            SBUtils.freeAndNil(ecParamsRef);
        }
    }
    
    /**
     * Builds a new identifier from the cached curve state, and the caller must free it. Field type
     * 24577 copies the prime P and field type 24578 copies M and K1 to K3. Any other field type
     * throws invalid key material before the remaining values are copied.
     */
    public final TElECAlgorithmIdentifier exportECParameters()
    {
        TElECAlgorithmIdentifier result;
        result = new TElECAlgorithmIdentifier();
        result.setCompressPoints(FCompressPoints);
        result.setHybridPoints(FHybridPoints);
        result.setFieldType(FDomainParameters.getFieldType());
        if (result.getFieldType() != 24577)
        {
            if (result.getFieldType() == 24578)
            {
                result.setM(FDomainParameters.getM());
                result.setK1(FDomainParameters.getK1());
                result.setK2(FDomainParameters.getK2());
                result.setK3(FDomainParameters.getK3());
            }
            else
            {
                throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
            }
            
        }
        else
        {
            result.setP(FDomainParameters.getP());
        }
        
        // The curve OID, base point, generator coordinates, A, B, N, H and seed are copied for
        // every curve mode; only the two flags below differ between modes.
        result.setCurve(FDomainParameters.getCurveOID());
        result.setBase(this.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_BP), SBUtils.emptyArray()));
        result.setX(FDomainParameters.getX());
        result.setY(FDomainParameters.getY());
        result.setA(FDomainParameters.getA());
        result.setB(FDomainParameters.getB());
        result.setN(FDomainParameters.getN());
        result.setH(FDomainParameters.getH());
        result.setSeed(FDomainParameters.getSeed());
        // Flag mapping: FImplicitCurve true gives implicit=true and specified=false. Otherwise
        // FSpecifiedCurve true gives specified=true and implicit=false. With both false, the
        // result has both flags false and describes the curve by its OID.
        if (! FImplicitCurve)
        {
            if (FSpecifiedCurve)
            {
                result.setSpecifiedCurve(true);
                result.setImplicitCurve(false);
                return result;
            }
            else
            {
                result.setImplicitCurve(false);
            }
            
        }
        else
        {
            result.setImplicitCurve(true);
        }
        
        result.setSpecifiedCurve(false);
        return result;
    }
    
    /**
     * Writes the public key into bufferRef[0] at index and stores the written or needed size in
     * bufferLenRef[0]. Each branch treats a zero length as a size query, and the 29697 branch also
     * treats a null or empty buffer as one. Algorithms other than 29697, 29698, 29701 and 29702
     * leave both references untouched.
     */
    @Override
    public void exportPublic(byte[][] bufferRef, int index, int[] bufferLenRef, TElCPParameters parameters)
    {
        byte[] binKey;
        byte[] emptyArr = new byte[0];
        switch (FAlgorithm)
        {
            case 29701:
            case 29702:
                // Without the standard-format flag, the output is the bare point. A too-small
                // length is answered with the needed size and no exception, so callers must
                // compare the returned length with the one they passed.
                if (! SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false))
                {
                    binKey = this.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
                    if (lengthOf(binKey) > bufferLenRef[0])
                    {
                        bufferLenRef[0] = lengthOf(binKey);
                    }
                    else
                    {
                        bufferLenRef[0] = lengthOf(binKey);
                        SBBufferUtils.sbMove(binKey, 0, bufferRef[0], index, lengthOf(binKey));
                    }
                    
                }
                else
                {
                    binKey = this.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
                    // The standard format wraps the curve parameters and the point in one
                    // SEQUENCE. A zero length returns an estimate instead of encoding.
                    if (bufferLenRef[0] != 0)
                    {
                        byte[] ecParams = this.saveECParameters();
                        // The parameters are inserted as already encoded bytes with their own
                        // header suppressed, followed by an OCTET STRING (tag 0x04) that holds the
                        // point.
                        TElASN1ConstrainedTag asn1Const = new TElASN1ConstrainedTag();
                        try {
                            asn1Const.setTagId((byte)0x30);
                            TElASN1SimpleTag asn1Simple = (TElASN1SimpleTag)(asn1Const.getField(asn1Const.addField(false)));
                            asn1Simple.setContent(ecParams);
                            asn1Simple.setWriteHeader(false);
                            asn1Simple = (TElASN1SimpleTag)(asn1Const.getField(asn1Const.addField(false)));
                            asn1Simple.setTagId((byte)0x04);
                            asn1Simple.setContent(binKey);
                            byte[][] outRef = new byte[1][];
                            ArrayHelper.initByteArray(outRef, 0);
                            outRef[0] = bufferRef[0];
                            int[] outLenRef = {bufferLenRef[0]};
                            // The possibly replaced buffer and the reported length are copied back
                            // before the failure check. A too-small buffer therefore still leaves
                            // the needed size in bufferLenRef when the exception is thrown.
                            boolean saved = asn1Const.saveToBuffer(outRef, outLenRef);
                            bufferRef[0] = outRef[0];
                            bufferLenRef[0] = outLenRef[0];
                            if (! saved)
                            {
                                throw new EElKMIPCryptoProviderError(88080, "Buffer too small");
                            }
                        } finally {
                            // The ASN.1 tree is freed whether saving succeeded or threw.
                            Object[] asn1Ref = {asn1Const};
                            SBUtils.freeAndNil(asn1Ref);
                        }
                    }
                    else
                    {
                        // The estimate is the estimated parameter size plus the point length plus
                        // 32. For example, a 60-byte parameter encoding and a 65-byte point give
                        // 60 + 65 + 32 = 157.
                        bufferLenRef[0] = this.estimateECParametersSize();
                        bufferLenRef[0] = bufferLenRef[0] + lengthOf(binKey);
                        bufferLenRef[0] = bufferLenRef[0] + 32;
                    }
                    
                }
                
                break;
            case 29697:
            {
                // The sizing pass runs with the raw flag false, and the real pass uses
                // FRawPublicKey. binKey is trimmed to the length the second call reports.
                byte[][] keyRef = new byte[1][];
                ArrayHelper.initByteArray(keyRef, 0);
                keyRef[0] = emptyArr;
                int[] keyLenRef = {0};
                // first pass only reports the required size
                SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), keyRef, keyLenRef, false);
                keyRef[0] = (byte[]) ArrayHelper.resizeArray(keyRef[0], new byte[keyLenRef[0]], false, true);
                boolean encoded = SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), keyRef, keyLenRef, FRawPublicKey);
                if (! encoded)
                {
                    throw new EElCryptoKeyError(88094, "Primitive operation failed");
                }
                binKey = (byte[]) ArrayHelper.resizeArray(keyRef[0], new byte[keyLenRef[0]], false, true);
                // The blob is copied only when a non-zero length and a non-empty buffer are both
                // given; otherwise only the size is returned. Unlike the bare-point EC branch, a
                // too-small buffer throws here.
                if ((bufferLenRef[0] != 0) && (bufferRef[0] != null) && (bufferRef[0].length != 0))
                {
                    if (lengthOf(binKey) > bufferLenRef[0])
                    {
                        throw new EElKMIPCryptoProviderError(88080, "Buffer too small");
                    }
                    bufferLenRef[0] = lengthOf(binKey);
                    SBBufferUtils.sbMove(binKey, 0, bufferRef[0], index, lengthOf(binKey));
                    return;
                }
                bufferLenRef[0] = lengthOf(binKey);
                break;
            }
            case 29698:
                TElASN1SimpleTag tag;
                // Only Y is exported, as an ASN.1 INTEGER (tag 0x02). P, Q and G are not part of
                // this blob, so the receiver needs them from elsewhere, as importPublic does.
                tag = TElASN1SimpleTag.createInstance();
                try {
                    tag.setTagId((byte)0x02);
                    tag.setContent(FDSAY);
                    byte[][] tagRef = new byte[1][];
                    ArrayHelper.initByteArray(tagRef, 0);
                    tagRef[0] = emptyArr;
                    int[] sizeRef = {0};
                    // Sizing pass into an empty buffer: sizeRef receives the encoded length of the
                    // INTEGER.
                    tag.saveToBuffer(tagRef, sizeRef);
                    int size = sizeRef[0];
                    // The caller's length must be at least the encoded size. A zero length only
                    // reports the size, and a non-zero length below the size throws.
                    if (bufferLenRef[0] < size)
                    {
                        if (bufferLenRef[0] != 0)
                        {
                            throw new EElKMIPCryptoProviderError(88080, "Buffer too small");
                        }
                        bufferLenRef[0] = size;
                    }
                    else
                    {
                        // Encodes again into a buffer of exactly the encoded size and copies the
                        // reported number of bytes to the caller's buffer at index.
                        tagRef[0] = (byte[]) ArrayHelper.resizeArray(tagRef[0], new byte[size], false, true);
                        int[] outLenRef = {bufferLenRef[0]};
                        tag.saveToBuffer(tagRef, outLenRef);
                        bufferLenRef[0] = outLenRef[0];
                        SBBufferUtils.sbMove(tagRef[0], 0, bufferRef[0], index, outLenRef[0]);
                    }
                } finally {
                    // The tag is freed even when the size check throws.
                    Object[] tagObjRef = {tag};
                    SBUtils.freeAndNil(tagObjRef);
                }
                
                break;
            default:
                break;
        }
    }
    
    /**
     * Writes the secret material and returns its size in bufferLenRef[0]. A non-exportable key
     * yields length 0 and writes nothing, without an exception. Asymmetric keys produce an encoded
     * private key: the EC structure built here, or the SBRSA or SBDSA private-key encoding.
     * Symmetric keys produce the checksummed blob that importSecret reads back.
     */
    @Override
    public void exportSecret(byte[][] bufferRef, int index, int[] bufferLenRef, TElCPParameters parameters)
    {
        byte[] emptyArr = new byte[0];
        byte[] sizeBuffer = new byte[0];
        byte[] finalDigest = new byte[0];
        if (! this.getIsExportable())
        {
            bufferLenRef[0] = 0;
        }
        else if (! SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
        {
            if ((FAlgorithm == 29701) || (FAlgorithm == 29702))
            {
                // The EC private key is assembled as SEQUENCE { INTEGER 1, OCTET STRING d, [1] {
                // BIT STRING point } }, which is the layout the EC branch of importSecret checks
                // for.
                byte[] d = this.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D), null);
                byte[] binKey = this.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
                // uncompressed point with a leading zero byte for the BIT STRING
                byte[] pointBytes = (byte[]) ArrayHelper.resizeArray(emptyArr, new byte[lengthOf(binKey) + 1], false, true);
                pointBytes[0] = 0;
                SBBufferUtils.sbMove(binKey, 0, pointBytes, 1, lengthOf(binKey));
                // asn1Chain is only a container; its field 0 is the SEQUENCE that gets encoded.
                TElASN1ConstrainedTag asn1Chain = TElASN1ConstrainedTag.createInstance();
                try {
                    asn1Chain.addField(true);
                    TElASN1ConstrainedTag asnBlock = (TElASN1ConstrainedTag) asn1Chain.getField(0);
                    asnBlock.setTagId((byte)0x30);
                    asnBlock.addField(false);
                    // The version integer is 1, and importSecret rejects any other version.
                    SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) asnBlock.getField(0), 1);
                    asnBlock.addField(false);
                    asnBlock.getField(1).setTagId((byte)0x04);
                    ((TElASN1SimpleTag)(asnBlock.getField(1))).setContent(SBBufferUtils.cloneArray(d));
                    asnBlock.addField(true);
                    // 0xA1 is a constructed, context-specific [1] tag that wraps the public point.
                    asnBlock.getField(2).setTagId((byte)0xA1);
                    TElASN1ConstrainedTag asn1Chain2 = (TElASN1ConstrainedTag) asnBlock.getField(2);
                    asn1Chain2.addField(false);
                    asn1Chain2.getField(0).setTagId((byte)0x03);
                    ((TElASN1SimpleTag)(asn1Chain2.getField(0))).setContent(pointBytes);
                    // Without the standard-format flag, only the inner SEQUENCE is written.
                    if (! SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false))
                    {
                        // Encodes into a scratch buffer of the caller's length first, and copies
                        // to bufferRef[0] at index only on success.
                        byte[] outBuffer = (byte[]) ArrayHelper.resizeArray(binKey, new byte[bufferLenRef[0]], false, true);
                        TElASN1CustomTag keyTag = asn1Chain.getField(0);
                        byte[][] outRef = new byte[1][];
                        ArrayHelper.initByteArray(outRef, 0);
                        outRef[0] = outBuffer;
                        int[] outLenRef = {bufferLenRef[0]};
                        boolean saved = keyTag.saveToBuffer(outRef, outLenRef);
                        bufferLenRef[0] = outLenRef[0];
                        // A failed save with a null or empty caller buffer is a size query, and
                        // the needed length is already in bufferLenRef. With a real buffer, the
                        // same failure throws.
                        if (! saved)
                        {
                            if ((bufferRef[0] != null) && (bufferRef[0].length != 0))
                            {
                                throw new EElKMIPCryptoProviderError(88080, "Buffer too small");
                            }
                        }
                        else
                        {
                            SBBufferUtils.sbMove(outRef[0], 0, bufferRef[0], index, outLenRef[0]);
                        }
                        
                    }
                    else
                    {
                        // Standard format: the inner SEQUENCE is encoded on its own first, with a
                        // size pass and then a sized buffer. That encoding becomes the OCTET
                        // STRING content of the outer wrapper built below.
                        TElASN1CustomTag keyTag = asn1Chain.getField(0);
                        byte[][] keyRef = new byte[1][];
                        ArrayHelper.initByteArray(keyRef, 0);
                        keyRef[0] = binKey;
                        int[] keyLenRef = {0};
                        keyTag.saveToBuffer(keyRef, keyLenRef);
                        keyRef[0] = (byte[]) ArrayHelper.resizeArray(keyRef[0], new byte[keyLenRef[0]], false, true);
                        asn1Chain.getField(0).saveToBuffer(keyRef, keyLenRef);
                        byte[] encodedKey = (byte[]) ArrayHelper.resizeArray(keyRef[0], new byte[keyLenRef[0]], false, true);
                        // Same size-query rule as exportPublic: a zero length returns the
                        // parameter estimate plus the encoded key length plus 32, without
                        // encoding.
                        if (bufferLenRef[0] != 0)
                        {
                            byte[] ecParams = this.saveECParameters();
                            TElASN1ConstrainedTag asn1Const = new TElASN1ConstrainedTag();
                            try {
                                asn1Const.setTagId((byte)0x30);
                                TElASN1SimpleTag asn1Simple = (TElASN1SimpleTag)(asn1Const.getField(asn1Const.addField(false)));
                                asn1Simple.setContent(ecParams);
                                asn1Simple.setWriteHeader(false);
                                asn1Simple = (TElASN1SimpleTag)(asn1Const.getField(asn1Const.addField(false)));
                                asn1Simple.setTagId((byte)0x04);
                                asn1Simple.setContent(encodedKey);
                                byte[][] outRef = new byte[1][];
                                ArrayHelper.initByteArray(outRef, 0);
                                outRef[0] = bufferRef[0];
                                int[] outLenRef = {bufferLenRef[0]};
                                // As in exportPublic, the buffer and length are copied back before
                                // the failure check, so the needed size is visible even when this
                                // throws.
                                boolean saved = asn1Const.saveToBuffer(outRef, outLenRef);
                                bufferRef[0] = outRef[0];
                                bufferLenRef[0] = outLenRef[0];
                                if (! saved)
                                {
                                    throw new EElKMIPCryptoProviderError(88080, "Buffer too small");
                                }
                            } finally {
                                Object[] asn1Ref = {asn1Const};
                                SBUtils.freeAndNil(asn1Ref);
                            }
                        }
                        else
                        {
                            bufferLenRef[0] = this.estimateECParametersSize();
                            bufferLenRef[0] = bufferLenRef[0] + lengthOf(encodedKey);
                            bufferLenRef[0] = bufferLenRef[0] + 32;
                        }
                        
                    }
                    
                } finally {
                    // The chain is freed, and the point and d buffers go through releaseArray on
                    // every path, including the exceptions above.
                    Object[] asn1Ref = {asn1Chain};
                    SBUtils.freeAndNil(asn1Ref);
                    byte[][] pointRef = new byte[1][];
                    ArrayHelper.initByteArray(pointRef, 0);
                    pointRef[0] = pointBytes;
                    SBUtils.releaseArray(pointRef);
                    byte[][] dRef = new byte[1][];
                    ArrayHelper.initByteArray(dRef, 0);
                    dRef[0] = d;
                    SBUtils.releaseArray(dRef);
                }
            }
            else
            {
                byte[] result;
                // Both private encoders follow the same pattern: an empty buffer to learn the
                // size, a sized buffer for the real encoding, and then a trim to the final length.
                // A false result from the second call throws.
                if (FAlgorithm == 29697)
                {
                    byte[][] keyRef = new byte[1][];
                    ArrayHelper.initByteArray(keyRef, 0);
                    keyRef[0] = sizeBuffer;
                    int[] keyLenRef = {0};
                    SBRSA.encodePrivateKey(FRSAM, FRSAE, FRSAPE, FRSAP, FRSAQ, FRSAEP, FRSAEQ, FRSAC, keyRef, keyLenRef);
                    keyRef[0] = (byte[]) ArrayHelper.resizeArray(keyRef[0], new byte[keyLenRef[0]], false, true);
                    boolean encoded = SBRSA.encodePrivateKey(FRSAM, FRSAE, FRSAPE, FRSAP, FRSAQ, FRSAEP, FRSAEQ, FRSAC, keyRef, keyLenRef);
                    if (! encoded)
                    {
                        throw new EElCryptoKeyError(88094, "Primitive operation failed");
                    }
                    result = (byte[]) ArrayHelper.resizeArray(keyRef[0], new byte[keyLenRef[0]], false, true);
                }
                else if (FAlgorithm == 29698)
                {
                    byte[][] keyRef = new byte[1][];
                    ArrayHelper.initByteArray(keyRef, 0);
                    keyRef[0] = sizeBuffer;
                    int[] keyLenRef = {0};
                    SBDSA.encodePrivateKey(FDSAP, FDSAQ, FDSAG, FDSAY, FDSAX, keyRef, keyLenRef);
                    keyRef[0] = (byte[]) ArrayHelper.resizeArray(keyRef[0], new byte[keyLenRef[0]], false, true);
                    boolean encoded = SBDSA.encodePrivateKey(FDSAP, FDSAQ, FDSAG, FDSAY, FDSAX, keyRef, keyLenRef);
                    if (! encoded)
                    {
                        throw new EElCryptoKeyError(88094, "Primitive operation failed");
                    }
                    result = (byte[]) ArrayHelper.resizeArray(keyRef[0], new byte[keyLenRef[0]], false, true);
                }
                else
                {
                    // Asymmetric algorithms other than 29697, 29698, 29701 and 29702 export an
                    // empty result of length 0.
                    result = SBUtils.emptyArray();
                }
                
                // The result is copied only when a non-zero length and a non-empty buffer are both
                // given, and a too-small buffer throws. Any other combination is a size query.
                if ((bufferLenRef[0] != 0) && (bufferRef[0] != null) && (bufferRef[0].length != 0))
                {
                    if (lengthOf(result) > bufferLenRef[0])
                    {
                        throw new EElKMIPCryptoProviderError(88080, "Buffer too small");
                    }
                    bufferLenRef[0] = lengthOf(result);
                    SBBufferUtils.sbMove(result, 0, bufferRef[0], index, lengthOf(result));
                    return;
                }
                bufferLenRef[0] = lengthOf(result);
            }
        }
        else
        {
            // Layout: algorithm (2), key length (2), key, IV length (2), IV, SHA-256 of the preceding bytes (32)
            try {
                byte[] data = this.getValue();
                int keyLen = lengthOf(data);
                int ivLen = lengthOf(this.getIV());
                // The 38 fixed bytes are three 2-byte headers plus the 32-byte SHA-256. For
                // example, a 16-byte key and a 16-byte IV give 16 + 38 + 16 = 70 bytes.
                int blockLen = keyLen + 38 + ivLen;
                // A short length is a size query when it is zero and an error otherwise.
                if (blockLen > bufferLenRef[0])
                {
                    if (bufferLenRef[0] != 0)
                    {
                        throw new EElSymmetricCryptoError(88080, "Buffer too small");
                    }
                    bufferLenRef[0] = blockLen;
                }
                else
                {
                    bufferLenRef[0] = blockLen;
                    byte[] asnBlock = bufferRef[0];
                    // Every header field is a big-endian 16-bit value, and only the low 16 bits of
                    // FAlgorithm are written.
                    asnBlock[index + 0] = (byte)((FAlgorithm >>> 8) & 0xFF);
                    asnBlock[index + 1] = (byte)(FAlgorithm & 0xFF);
                    asnBlock[index + 2] = (byte)((keyLen >>> 8) & 0xFF);
                    asnBlock[index + 3] = (byte)(keyLen & 0xFF);
                    SBBufferUtils.sbMove(data, 0, asnBlock, index + 4, keyLen);
                    // Offsets for the 70-byte example, relative to index: algorithm 0–1, key
                    // length 2–3, key 4–19, IV length 20–21, IV 22–37, digest 38–69.
                    asnBlock[index + 4 + keyLen] = (byte)((ivLen >>> 8) & 0xFF);
                    asnBlock[index + 5 + keyLen] = (byte)(ivLen & 0xFF);
                    SBBufferUtils.sbMove(FIV, 0, asnBlock, index + 6 + keyLen, ivLen);
                    // The hash covers bufferLenRef - 32 bytes from index, which is everything
                    // before the digest slot: 38 bytes in the example.
                    finalDigest = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(bufferRef[0], index, bufferLenRef[0] - 32));
                    SBBufferUtils.sbMove(finalDigest, 0, bufferRef[0], index + 6 + keyLen + ivLen, 32);
                }
                
            } finally {
                // The digest copy is released in finally, including when the size check throws.
                byte[][] digestRef = new byte[1][];
                ArrayHelper.initByteArray(digestRef, 0);
                digestRef[0] = finalDigest;
                SBUtils.releaseArray(digestRef);
            }
        }
        
    }
    
    /**
     * Asks the server for a new key pair from the current algorithm, keyBits and curve number.
     * Both identifiers come back through one-element out arrays and are loaded with reloadKeys.
     * Because reloadKeys receives the public identifier, no associated-key lookup happens and
     * FNotDestroyPublic stays false, so destroyKey later removes both objects.
     */
    public final void generatePublicKeys(int keyBits)
    {
        TElKMIPSession kmipSession = (TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession;
        int algorithm = FAlgorithm;
        int curve = FDomainParameters.getCurve();
        String[] privateKey = new String[1];
        ArrayHelper.initString(privateKey, 0);
        privateKey[0] = "";
        String[] publicKey = new String[1];
        ArrayHelper.initString(publicKey, 0);
        publicKey[0] = "";
        kmipSession.createKeyPair(algorithm, keyBits, curve, privateKey, publicKey);
        this.reloadKeys(privateKey[0], publicKey[0]);
    }
    
    /**
     * Creates a symmetric key on the server and reloads it by identifier. reloadKeys then derives
     * FAlgorithm from the server's algorithm and length and caches the key bytes in FValue.
     */
    public final void generateSymmetricKey(int keyBits)
    {
        TElKMIPSession kmipSession = (TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession;
        int algorithm = FAlgorithm;
        String[] id = new String[1];
        ArrayHelper.initString(id, 0);
        id[0] = "";
        kmipSession.createKey(algorithm, keyBits, id);
        this.reloadKeys(id[0], "");
    }
    
    @Override
    public int getAlgorithm()
    {
        int result;
        result = FAlgorithm;
        return result;
    }
    
    /**
     * Asks the server on each call. It returns the length of the secret object when its identifier
     * is set, otherwise that of the public object. With no identifiers, it returns 0 without a
     * server call.
     */
    @Override
    public int getBits()
    {
        int result;
        result = 0;
        if (! SBStrUtils.stringIsEmpty(FUniqueIdentifier))
        {
            result = getKeyBits(FUniqueIdentifier, false);
        }
        else
        {
            if (! SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier))
            {
                result = getKeyBits(FPublicUniqueIdentifier, true);
            }
            
        }
        
        return result;
    }
    
    @Override
    public byte[] getIV()
    {
        // Returns the field itself rather than a copy, so a caller that modifies the array changes
        // this key's IV.
        return FIV;
    }
    
    /**
     * Exportable needs a secret identifier. Symmetric keys and 29697 qualify with that alone.
     * 29698, 29701 and 29702 also need the public identifier, and their exportSecret encodings
     * read public values as well (FDSAY, the point Q).
     */
    @Override
    public boolean getIsExportable()
    {
        boolean result;
        result = false;
        if (! SBStrUtils.stringIsEmpty(FUniqueIdentifier))
        {
            if ((SBConstants.isSymmetricKeyAlgorithm(FAlgorithm)) || (FAlgorithm == 29697) || (((FAlgorithm == 29698) || (FAlgorithm == 29701) || (FAlgorithm == 29702)) && (! SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier))))
            {
                result = true;
            }
            
        }
        
        return result;
    }
    
    @Override
    public boolean getIsPersistent()
    {
        // Reported as non-persistent whatever the server holds; persistentiate has an empty body.
        boolean result;
        result = false;
        return result;
    }
    
    @Override
    public boolean getIsPublic()
    {
        boolean result;
        result = ! SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier);
        return result;
    }
    
    @Override
    public boolean getIsSecret()
    {
        boolean result;
        result = ! SBStrUtils.stringIsEmpty(FUniqueIdentifier);
        return result;
    }
    
    @Override
    public boolean getIsValid()
    {
        // No check is made: every key reports itself valid, including one with no server objects.
        boolean result;
        result = true;
        return result;
    }
    
    /**
     * Reads an attribute from the server object, preferring the secret identifier over the public
     * one. With neither identifier set, it returns an empty array rather than defValue; otherwise
     * defValue is passed on to the session call.
     */
    @Override
    public byte[] getKeyAttribute(byte[] attr, TSBBoolean calcRequired, byte[] defValue)
    {
        byte[] result;
        byte[] value = new byte[0];
        if ((!SBStrUtils.stringIsEmpty(FUniqueIdentifier)) || (!SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier)))
        {
            value = ((TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession).getAttributeValue(!SBStrUtils.stringIsEmpty(FUniqueIdentifier) ? FUniqueIdentifier : FPublicUniqueIdentifier, attr, defValue);
        }
        result = value;
        return result;
    }
    
    /**
     * Reads the object by identifier from the server and returns the cryptographic length of its
     * key block. Anything other than a symmetric, private or public key object throws
     * object-is-not-a-key.
     */
    public final int getKeyBits(String uniqueId, boolean publicKey)
    {
        TElKMIPObject de;
        TElKMIPKeyBlock keyBlock;
        de = ((TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession).readKey(uniqueId, FAlgorithm, publicKey);
        if(de instanceof TElKMIPSymmetricKeyObject)
        {
            keyBlock = ((TElKMIPSymmetricKeyObject) de).getKeyBlock();
        }
        else if(de instanceof TElKMIPPrivateKeyObject)
        {
            keyBlock = ((TElKMIPPrivateKeyObject) de).getKeyBlock();
        }
        else if(de instanceof TElKMIPPublicKeyObject)
        {
            keyBlock = ((TElKMIPPublicKeyObject) de).getKeyBlock();
        }
        else
        {
            throw new EElKMIPCryptoProviderError(88102, "Object is not a key");
        }
        
        return keyBlock.getCryptographicLength();
    }
    
    @Override
    public TElCustomCryptoKeyContainer getKeyContainer()
    {
        TElCustomCryptoKeyContainer result;
        // This class reports no key container for its keys.
        result = null;
        return result;
    }
    
    @Override
    public String getKeyHandle()
    {
        // The handle is the secret-side identifier, so a public-only key returns an empty string.
        String result;
        result = FUniqueIdentifier;
        return result;
    }
    
    /**
     * Maps property OIDs to values, checked in order, and the first match wins. The default is a
     * clone of defValue or an empty array. Keys that match nothing return that default. Several
     * branches also leave it in place when their source is empty or unrecognised: EC field, field
     * type, P, A, B, N, X and Y. Buffer results are passed through SBBufferUtils.cloneArray.
     */
    @Override
    public byte[] getKeyProp(byte[] key, byte[] defValue)
    {
        byte[] res;
        // The context object only carries this key as owner, which is the shape loadKeyIdProp
        // takes.
        KeyPropContext keyPropCtx = new KeyPropContext();
        keyPropCtx.owner = this;
        if(defValue != null && defValue.length > 0) res = SBBufferUtils.cloneArray(defValue);
        else res = SBUtils.emptyArray();
        
        // The identifier properties return the identifier strings as bytes. Further down, the
        // key-format and hash-algorithm properties return fixed constants (the PKCS#1 RSA key
        // format and the SHA-1 OID) whatever the key holds. DSA Q bits is the byte length of Q
        // times 8, so a 20-byte Q gives 160.
        if(SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_KMIP_UNIQUEIDENTIFIER))
            res = SBUtils.bytesOfString(keyPropCtx.owner.FUniqueIdentifier);
        else if(SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER))
            res = SBUtils.bytesOfString(keyPropCtx.owner.FPublicUniqueIdentifier);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_KEYFORMAT)) res = TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY))
            res = SBCryptoProvUtils.getBufferFromBool(keyPropCtx.owner.FRawPublicKey);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_RSA_M))
            res = SBBufferUtils.cloneArray(keyPropCtx.owner.FRSAM);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_RSA_E))
            res = SBBufferUtils.cloneArray(keyPropCtx.owner.FRSAE);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_P))
            res = SBBufferUtils.cloneArray(keyPropCtx.owner.FDSAP);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_Q))
            res = SBBufferUtils.cloneArray(keyPropCtx.owner.FDSAQ);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_G))
            res = SBBufferUtils.cloneArray(keyPropCtx.owner.FDSAG);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_X))
            res = SBBufferUtils.cloneArray(keyPropCtx.owner.FDSAX);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_Y))
            res = SBBufferUtils.cloneArray(keyPropCtx.owner.FDSAY);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_QBITS))
            res = SBCryptoProvUtils.getBufferFromInteger(lengthOf(keyPropCtx.owner.FDSAQ) << 3);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
            res = TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_Q))
            res = SBBufferUtils.cloneArray(keyPropCtx.owner.FECQ);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_D))
            res = SBBufferUtils.cloneArray(keyPropCtx.owner.FECD);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_CURVE))
            res = SBBufferUtils.cloneArray(keyPropCtx.owner.FDomainParameters.getCurveOID());
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))
            res = SBCryptoProvUtils.getBufferFromInteger(keyPropCtx.owner.FDomainParameters.getCurve());
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_FIELD))
        {
            // Only field value 24832 maps to the custom field OID; any other value leaves the
            // default, while the _INT variant below returns the raw number.
            if(keyPropCtx.owner.FDomainParameters.getField() == 24832) res = TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_CUSTOM);
        }
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))
        {
            res = SBCryptoProvUtils.getBufferFromInteger(keyPropCtx.owner.FDomainParameters.getField());
        }
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS))
            res = SBCryptoProvUtils.getBufferFromInteger(keyPropCtx.owner.FDomainParameters.getFieldBits());
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS))
            res = SBCryptoProvUtils.getBufferFromInteger(keyPropCtx.owner.FDomainParameters.getSubgroupBits());
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE))
        {
            // 24577 and 24578 map to the FP and F2M field-type OIDs, and other values leave the
            // default. The _INT variant returns the raw number whatever it is.
            if(keyPropCtx.owner.FDomainParameters.getFieldType() == 24577) res = TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_FP);
            else if(keyPropCtx.owner.FDomainParameters.getFieldType() == 24578) res = TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_F2M);
        }
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT))
            res = SBCryptoProvUtils.getBufferFromInteger(keyPropCtx.owner.FDomainParameters.getFieldType());
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_H))
            res = SBCryptoProvUtils.getBufferFromInteger(keyPropCtx.owner.FDomainParameters.getH());
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_K1))
            res = SBCryptoProvUtils.getBufferFromInteger(keyPropCtx.owner.FDomainParameters.getK1());
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_K2))
            res = SBCryptoProvUtils.getBufferFromInteger(keyPropCtx.owner.FDomainParameters.getK2());
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_K3))
            res = SBCryptoProvUtils.getBufferFromInteger(keyPropCtx.owner.FDomainParameters.getK3());
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_M))
            res = SBCryptoProvUtils.getBufferFromInteger(keyPropCtx.owner.FDomainParameters.getM());
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_P))
        {
            // Explicit domain values override the default only when they are non-empty, so an
            // unset value yields defValue rather than an empty array.
            if(keyPropCtx.owner.FDomainParameters.getP() != null && keyPropCtx.owner.FDomainParameters.getP().length > 0) res = SBBufferUtils.cloneArray(keyPropCtx.owner.FDomainParameters.getP());
        }
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_A))
        {
            if(keyPropCtx.owner.FDomainParameters.getA() != null && keyPropCtx.owner.FDomainParameters.getA().length > 0) res = SBBufferUtils.cloneArray(keyPropCtx.owner.FDomainParameters.getA());
        }
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_B))
        {
            if(keyPropCtx.owner.FDomainParameters.getB() != null && keyPropCtx.owner.FDomainParameters.getB().length > 0) res = SBBufferUtils.cloneArray(keyPropCtx.owner.FDomainParameters.getB());
        }
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_N))
        {
            if(keyPropCtx.owner.FDomainParameters.getN() != null && keyPropCtx.owner.FDomainParameters.getN().length > 0) res = SBBufferUtils.cloneArray(keyPropCtx.owner.FDomainParameters.getN());
        }
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_X))
        {
            if(keyPropCtx.owner.FDomainParameters.getX() != null && keyPropCtx.owner.FDomainParameters.getX().length > 0) res = SBBufferUtils.cloneArray(keyPropCtx.owner.FDomainParameters.getX());
        }
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_Y))
        {
            if(keyPropCtx.owner.FDomainParameters.getY() != null && keyPropCtx.owner.FDomainParameters.getY().length > 0) res = SBBufferUtils.cloneArray(keyPropCtx.owner.FDomainParameters.getY());
        }
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_SEED))
            res = SBBufferUtils.cloneArray(keyPropCtx.owner.FDomainParameters.getSeed());
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS))
            res = SBCryptoProvUtils.getBufferFromBool(keyPropCtx.owner.FCompressPoints);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS))
            res = SBCryptoProvUtils.getBufferFromBool(keyPropCtx.owner.FHybridPoints);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_ID))
        {
            // The key ID is fetched from the server's "Object Group" attribute only while nothing
            // is cached.
            if((keyPropCtx.owner.FKeyID == null) || (keyPropCtx.owner.FKeyID.length == 0)) loadKeyIdProp(keyPropCtx);
            res = SBBufferUtils.cloneArray(keyPropCtx.owner.FKeyID);
        }
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM))
        {
            // The MGF code is turned back into an OID; setKeyProp does the reverse with
            // getAlgorithmByOID. A key that was only reset reports the OID for 513.
            res = SBConstants.getOIDByAlgorithm(keyPropCtx.owner.FMGFAlgorithm);
        }
        return res;
    }
    
    @Override
    public int getMode()
    {
        // Modes are not supported: getMode and setMode both throw.
        throw new EElKMIPCryptoProviderError(88066, "Feature not available");
    }
    
    @Override
    public byte[] getValue()
    {
        byte[] result;
        // Accepts symmetric and MAC algorithm codes, while setValue accepts only symmetric ones.
        // The result is a clone of the cached bytes, which stay empty until setValue, reloadKeys
        // or importSecret fill them.
        if (! (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm) || SBConstants.isMACAlgorithm(FAlgorithm)))
        {
            throw new EElKMIPCryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
        }
        
        result = SBBufferUtils.cloneArray(FValue);
        return result;
    }
    
    /**
     * Copies a parsed curve description into this key. A named curve sets only the curve OID. An
     * explicit curve sets the flags, the field type and its values (P for 24577, M and K1 to K3
     * for 24578, any other type throws), then N, H, A, B, base point and seed. An implicit curve
     * only raises FImplicitCurve.
     */
    public final void importECParameters(TElECAlgorithmIdentifier ecParams)
    {
        FImplicitCurve = false;
        FSpecifiedCurve = false;
        if (! ecParams.getImplicitCurve())
        {
            if (! ecParams.getSpecifiedCurve())
            {
                FDomainParameters.setCurveOID(ecParams.getCurve());
            }
            else
            {
                FSpecifiedCurve = true;
                FCompressPoints = ecParams.getCompressPoints();
                FHybridPoints = ecParams.getHybridPoints();
                FDomainParameters.setFieldType(ecParams.getFieldType());
                if (ecParams.getFieldType() == 24577)
                {
                    FDomainParameters.setP(ecParams.getP());
                }
                else if (ecParams.getFieldType() == 24578)
                {
                    FDomainParameters.setM(ecParams.getM());
                    FDomainParameters.setK1(ecParams.getK1());
                    FDomainParameters.setK2(ecParams.getK2());
                    FDomainParameters.setK3(ecParams.getK3());
                }
                else
                {
                    throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                }
                
                FDomainParameters.setN(ecParams.getN());
                FDomainParameters.setH(ecParams.getH());
                FDomainParameters.setA(ecParams.getA());
                FDomainParameters.setB(ecParams.getB());
                this.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_BP), ecParams.getBase());
                FDomainParameters.setSeed(ecParams.getSeed());
            }
            
        }
        else
        {
            FImplicitCurve = true;
        }
        
    }
    
    /**
     * Registers a public key on the server, built from buffer[index, index + bufferLen), and loads
     * it back into the local fields. Only one public object per key is allowed, so an existing
     * public identifier throws. After registration, the public half is linked to the private
     * identifier if one exists, and the key ID from the parameters is applied.
     */
    @Override
    public void importPublic(byte[] buffer, int index, int bufferLen, TElCPParameters parameters)
    {
        int i;
        byte[] emptyArr = new byte[0];
        TElKMIPPublicKeyObject pubKey;
        if (! SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier))
        {
            throw new EElKMIPCryptoProviderError(88079, "Cannot import public key to an existing key object");
        }
        
        pubKey = new TElKMIPPublicKeyObject();
        try {
            // The KMIP algorithm is taken from FAlgorithm before the switch, so FAlgorithm must
            // already be the key's algorithm when this is called.
            pubKey.getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(FAlgorithm));
            switch (FAlgorithm)
            {
                case 29697:
                {
                    byte[] keyData = SBBufferUtils.cloneArray(buffer, index, bufferLen);
                    byte[][] modulusRef = new byte[1][];
                    ArrayHelper.initByteArray(modulusRef, 0);
                    modulusRef[0] = new byte[0];
                    int[] modulusLen = {0};
                    byte[][] publicExpRef = new byte[1][];
                    ArrayHelper.initByteArray(publicExpRef, 0);
                    publicExpRef[0] = new byte[0];
                    int[] publicExpLen = {0};
                    byte[][] algIdRef = new byte[1][];
                    ArrayHelper.initByteArray(algIdRef, 0);
                    algIdRef[0] = new byte[0];
                    // first pass only reports the component sizes
                    SBRSA.decodePublicKey(keyData, modulusRef, modulusLen, publicExpRef, publicExpLen, algIdRef, true);
                    modulusRef[0] = (byte[]) ArrayHelper.resizeArray(modulusRef[0], new byte[modulusLen[0]], false, true);
                    publicExpRef[0] = (byte[]) ArrayHelper.resizeArray(publicExpRef[0], new byte[publicExpLen[0]], false, true);
                    SBRSA.decodePublicKey(keyData, modulusRef, modulusLen, publicExpRef, publicExpLen, algIdRef, true);
                    // After the sized decode, both components go through truncateZeros and are
                    // stored as a key value with key format type 11.
                    byte[] modulus = SBCryptoProvKMIP.truncateZeros(modulusRef[0], modulusLen[0]);
                    byte[] publicExp = SBCryptoProvKMIP.truncateZeros(publicExpRef[0], publicExpLen[0]);
                    pubKey.getKeyBlock().setKeyFormatType(11);
                    pubKey.getKeyBlock().setKeyValue(new TElKMIPTransparentRSAPublicKeyValue(modulus, publicExp));
                    break;
                }
                case 29701:
                case 29702:
                {
                    // Parameters are applied before parsing, so curve settings and the key ID from
                    // them are in place before the key value is built and registered.
                    if (parameters != null)
                    {
                        for (i = 0; i <= parameters.getCount() - 1; i++)
                        {
                            setKeyProp(parameters.getOID(i), parameters.getValue(i));
                        }
                        
                    }
                    
                    byte[] pointBytes;
                    if (! SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false))
                    {
                        // Without the standard-format flag, the whole input range is taken as the
                        // point.
                        pointBytes = (byte[]) ArrayHelper.resizeArray(emptyArr, new byte[bufferLen], false, true);
                        SBBufferUtils.sbMove(buffer, index, pointBytes, 0, bufferLen);
                    }
                    else
                    {
                        // Standard format expects exactly one top-level SEQUENCE that holds a
                        // parameters SEQUENCE and an OCTET STRING with the point, the same nesting
                        // exportPublic builds. Any other shape is invalid key material, and the
                        // parsed parameters go through importECParameters.
                        TElASN1ConstrainedTag asn1Const = new TElASN1ConstrainedTag();
                        try {
                            if (! asn1Const.loadFromBuffer(buffer, index, bufferLen))
                            {
                                throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                            }
                            
                            if ((asn1Const.getCount() != 1) || (! asn1Const.getField(0).checkType((byte)0x30, true)) || (((TElASN1ConstrainedTag)(asn1Const.getField(0))).getCount() != 2) || (! ((TElASN1ConstrainedTag)(asn1Const.getField(0))).getField(0).checkType((byte)0x30, true)) || (! ((TElASN1ConstrainedTag)(asn1Const.getField(0))).getField(1).checkType((byte)0x04, false)))
                            {
                                throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                            }
                            
                            pointBytes = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(asn1Const.getField(0))).getField(1))).getContent();
                            TElECAlgorithmIdentifier ecParams = new TElECAlgorithmIdentifier();
                            try {
                                ecParams.loadFromTag((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(asn1Const.getField(0))).getField(0)));
                                this.importECParameters(ecParams);
                            } finally {
                                Object[] ecParamsRef = {ecParams};
                                SBUtils.freeAndNil(ecParamsRef);
                            }
                        } finally {
                            Object[] asn1Ref = {asn1Const};
                            SBUtils.freeAndNil(asn1Ref);
                        }
                    }
                    
                    pubKey.getKeyBlock().setKeyFormatType(21);
                    // The curve number is mapped to its KMIP form through kmipEllipticCurve, and
                    // the point is stored under key format type 21.
                    pubKey.getKeyBlock().setKeyValue(new TElKMIPTransparentECPublicKeyValue(SBKMIPCommon.kmipEllipticCurve(FDomainParameters.getCurve()), pointBytes));
                    break;
                }
                case 29698:
                {
                    // P, Q and G must already be on this key, either from earlier setKeyProp calls
                    // or from the parameters applied here. The buffer supplies only Y, unwrapped
                    // by unformatAttributeValue.
                    if (parameters != null)
                    {
                        for (i = 0; i <= parameters.getCount() - 1; i++)
                        {
                            setKeyProp(parameters.getOID(i), parameters.getValue(i));
                        }
                        
                    }
                    
                    byte[] publicY = SBASN1Tree.unformatAttributeValue(SBBufferUtils.cloneArray(buffer, index, bufferLen), new int[1]);
                    pubKey.getKeyBlock().setKeyFormatType(9);
                    pubKey.getKeyBlock().setKeyValue(new TElKMIPTransparentDSAPublicKeyValue(FDSAP, FDSAQ, FDSAG, publicY));
                    break;
                }
                default:
                    // Any other algorithm code is rejected before anything is registered.
                    throw new EElKMIPCryptoProviderError(88146, "Unsupported key type");
            }
            // isSet() decides whether the built object is complete enough to register; if it is
            // not, nothing reaches the server.
            if(! pubKey.isSet())
            {
                throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
            }
            
            // Registration returns the new identifier. reloadPublicKeyInfo then caches the values
            // that were just registered, running the RSA components through truncateZeros again.
            FPublicUniqueIdentifier = this.registerKey(pubKey);
            this.reloadPublicKeyInfo(pubKey);
            this.createKeyLink(FUniqueIdentifier, FPublicUniqueIdentifier);
            byte[] keyId = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
            if((keyId != null) && (keyId.length > 0))
            {
                this.setKeyID(keyId);
            }
            
        } finally {
            // pubKey is freed whether registration succeeded or threw.
            Object[] pubKeyRef = {pubKey};
            SBUtils.freeAndNil(pubKeyRef);
        }
        
    }
    
    /**
     * Imports a secret key. Asymmetric algorithms are decoded into a KMIP private object and,
     * optionally, a public object, and both are registered. Symmetric keys come from the
     * checksummed blob that exportSecret writes and are registered through setValue. A key that
     * already has a secret identifier throws before anything is read.
     */
    @Override
    public void importSecret(byte[] buffer, int index, int bufferLen, TElCPParameters parameters)
    {
        int i;
        byte[] pointBytes = new byte[0];
        byte[] finalDigestBuf = new byte[0];
        byte[] digest = new byte[0];
        byte[] valueBuf = new byte[0];
        byte[] ivBuf = new byte[0];
        if (! SBStrUtils.stringIsEmpty(FUniqueIdentifier))
        {
            throw new EElKMIPCryptoProviderError(88079, "Cannot import secret key to an existing key object");
        }
        
        if (! SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
        {
            // A public object is registered as well unless SB_KEYPROP_KMIP_CREATE_PUBLIC is false
            // in the parameters or a public identifier already exists; the default is true.
            boolean createPublic = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_CREATE_PUBLIC), true) && SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier);
            TElKMIPPrivateKeyObject privKey = new TElKMIPPrivateKeyObject();
            TElKMIPPublicKeyObject pubKey = new TElKMIPPublicKeyObject();
            try {
                // Both objects receive the algorithm before the switch, so FAlgorithm must already
                // be set.
                privKey.getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(FAlgorithm));
                pubKey.getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(FAlgorithm));
                switch (FAlgorithm)
                {
                    case 29697:
                    {
                        byte[] keyData = SBBufferUtils.cloneArray(buffer, index, bufferLen);
                        byte[][] modulusRef = new byte[1][];
                        ArrayHelper.initByteArray(modulusRef, 0);
                        modulusRef[0] = new byte[0];
                        int[] modulusLen = {0};
                        byte[][] publicExpRef = new byte[1][];
                        ArrayHelper.initByteArray(publicExpRef, 0);
                        publicExpRef[0] = new byte[0];
                        int[] publicExpLen = {0};
                        byte[][] privateExpRef = new byte[1][];
                        ArrayHelper.initByteArray(privateExpRef, 0);
                        privateExpRef[0] = new byte[0];
                        int[] privateExpLen = {0};
                        byte[][] primePRef = new byte[1][];
                        ArrayHelper.initByteArray(primePRef, 0);
                        primePRef[0] = new byte[0];
                        int[] primePLen = {0};
                        byte[][] primeQRef = new byte[1][];
                        ArrayHelper.initByteArray(primeQRef, 0);
                        primeQRef[0] = new byte[0];
                        int[] primeQLen = {0};
                        byte[][] primeExpPRef = new byte[1][];
                        ArrayHelper.initByteArray(primeExpPRef, 0);
                        primeExpPRef[0] = new byte[0];
                        int[] primeExpPLen = {0};
                        byte[][] primeExpQRef = new byte[1][];
                        ArrayHelper.initByteArray(primeExpQRef, 0);
                        primeExpQRef[0] = new byte[0];
                        int[] primeExpQLen = {0};
                        byte[][] crtCoeffRef = new byte[1][];
                        ArrayHelper.initByteArray(crtCoeffRef, 0);
                        crtCoeffRef[0] = new byte[0];
                        int[] crtCoeffLen = {0};
                        // first pass only reports the component sizes
                        SBRSA.decodePrivateKey(keyData, modulusRef, modulusLen, publicExpRef, publicExpLen, privateExpRef, privateExpLen, primePRef, primePLen, primeQRef, primeQLen, primeExpPRef, primeExpPLen, primeExpQRef, primeExpQLen, crtCoeffRef, crtCoeffLen);
                        modulusRef[0] = (byte[]) ArrayHelper.resizeArray(modulusRef[0], new byte[modulusLen[0]], false, true);
                        publicExpRef[0] = (byte[]) ArrayHelper.resizeArray(publicExpRef[0], new byte[publicExpLen[0]], false, true);
                        privateExpRef[0] = (byte[]) ArrayHelper.resizeArray(privateExpRef[0], new byte[privateExpLen[0]], false, true);
                        primePRef[0] = (byte[]) ArrayHelper.resizeArray(primePRef[0], new byte[primePLen[0]], false, true);
                        primeQRef[0] = (byte[]) ArrayHelper.resizeArray(primeQRef[0], new byte[primeQLen[0]], false, true);
                        primeExpPRef[0] = (byte[]) ArrayHelper.resizeArray(primeExpPRef[0], new byte[primeExpPLen[0]], false, true);
                        primeExpQRef[0] = (byte[]) ArrayHelper.resizeArray(primeExpQRef[0], new byte[primeExpQLen[0]], false, true);
                        crtCoeffRef[0] = (byte[]) ArrayHelper.resizeArray(crtCoeffRef[0], new byte[crtCoeffLen[0]], false, true);
                        SBRSA.decodePrivateKey(keyData, modulusRef, modulusLen, publicExpRef, publicExpLen, privateExpRef, privateExpLen, primePRef, primePLen, primeQRef, primeQLen, primeExpPRef, primeExpPLen, primeExpQRef, primeExpQLen, crtCoeffRef, crtCoeffLen);
                        // After the sized decode of the full private structure, all eight
                        // components are truncated. The private object uses key format type 10.
                        // The public object is built from the same modulus and public exponent
                        // with key format type 11.
                        byte[] modulus = SBCryptoProvKMIP.truncateZeros(modulusRef[0], modulusLen[0]);
                        byte[] publicExp = SBCryptoProvKMIP.truncateZeros(publicExpRef[0], publicExpLen[0]);
                        byte[] privateExp = SBCryptoProvKMIP.truncateZeros(privateExpRef[0], privateExpLen[0]);
                        byte[] primeP = SBCryptoProvKMIP.truncateZeros(primePRef[0], primePLen[0]);
                        byte[] primeQ = SBCryptoProvKMIP.truncateZeros(primeQRef[0], primeQLen[0]);
                        byte[] primeExpP = SBCryptoProvKMIP.truncateZeros(primeExpPRef[0], primeExpPLen[0]);
                        byte[] primeExpQ = SBCryptoProvKMIP.truncateZeros(primeExpQRef[0], primeExpQLen[0]);
                        byte[] crtCoeff = SBCryptoProvKMIP.truncateZeros(crtCoeffRef[0], crtCoeffLen[0]);
                        privKey.getKeyBlock().setKeyFormatType(10);
                        privKey.getKeyBlock().setKeyValue(new TElKMIPTransparentRSAPrivateKeyValue(modulus));
                        ((TElKMIPTransparentRSAPrivateKeyValue) privKey.getKeyBlock().getKeyValue()).setPublicExponent(publicExp);
                        ((TElKMIPTransparentRSAPrivateKeyValue) privKey.getKeyBlock().getKeyValue()).setPrivateExponent(privateExp);
                        ((TElKMIPTransparentRSAPrivateKeyValue) privKey.getKeyBlock().getKeyValue()).setP(primeP);
                        ((TElKMIPTransparentRSAPrivateKeyValue) privKey.getKeyBlock().getKeyValue()).setQ(primeQ);
                        ((TElKMIPTransparentRSAPrivateKeyValue) privKey.getKeyBlock().getKeyValue()).setPrimeExponentP(primeExpP);
                        ((TElKMIPTransparentRSAPrivateKeyValue) privKey.getKeyBlock().getKeyValue()).setPrimeExponentQ(primeExpQ);
                        ((TElKMIPTransparentRSAPrivateKeyValue) privKey.getKeyBlock().getKeyValue()).setCRTCoefficient(crtCoeff);
                        pubKey.getKeyBlock().setKeyFormatType(11);
                        pubKey.getKeyBlock().setKeyValue(new TElKMIPTransparentRSAPublicKeyValue(modulus, publicExp));
                        break;
                    }
                    case 29701:
                    case 29702:
                    {
                        // Parameters are applied first, so curve settings are in place before
                        // kmipEllipticCurve reads the curve number below.
                        if (parameters != null)
                        {
                            for (i = 0; i <= parameters.getCount() - 1; i++)
                            {
                                setKeyProp(parameters.getOID(i), parameters.getValue(i));
                            }
                            
                        }
                        
                        byte[] privateKey;
                        // Without the standard-format flag, the input range itself is the encoded
                        // private structure. With it, the structure is unwrapped from the
                        // parameters-plus-OCTET-STRING wrapper, and the curve parameters are
                        // imported on the way.
                        if (! SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false))
                        {
                            privateKey = SBBufferUtils.cloneArrayPtr(buffer, index, bufferLen);
                        }
                        else
                        {
                            TElASN1ConstrainedTag asn1Const = new TElASN1ConstrainedTag();
                            try {
                                if (! asn1Const.loadFromBuffer(buffer, index, bufferLen))
                                {
                                    throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                                }
                                
                                if ((asn1Const.getCount() != 1) || (! asn1Const.getField(0).checkType((byte)0x30, true)) || (((TElASN1ConstrainedTag)(asn1Const.getField(0))).getCount() != 2) || (! ((TElASN1ConstrainedTag)(asn1Const.getField(0))).getField(0).checkType((byte)0x30, true)) || (! ((TElASN1ConstrainedTag)(asn1Const.getField(0))).getField(1).checkType((byte)0x04, false)))
                                {
                                    throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                                }
                                
                                privateKey = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(asn1Const.getField(0))).getField(1))).getContent();
                                TElECAlgorithmIdentifier ecParams = new TElECAlgorithmIdentifier();
                                try {
                                    ecParams.loadFromTag((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(asn1Const.getField(0))).getField(0)));
                                    this.importECParameters(ecParams);
                                } finally {
                                    Object[] ecParamsRef = {ecParams};
                                    SBUtils.freeAndNil(ecParamsRef);
                                }
                            } finally {
                                Object[] asn1Ref = {asn1Const};
                                SBUtils.freeAndNil(asn1Ref);
                            }
                        }
                        
                        // The inner structure must be SEQUENCE { INTEGER 1, OCTET STRING d, ... }.
                        // A parse failure, fewer than two fields, another version or wrong tags
                        // all throw invalid secret key.
                        TElASN1ConstrainedTag asn1Const = TElASN1ConstrainedTag.createInstance();
                        try {
                            if (! asn1Const.loadFromBuffer(privateKey))
                            {
                                throw new EElCryptoKeyError(88070, "Invalid secret key");
                            }
                            
                            if ((asn1Const.getCount() != 1) || (! asn1Const.getField(0).getIsConstrained()))
                            {
                                throw new EElCryptoKeyError(88070, "Invalid secret key");
                            }
                            
                            TElASN1CustomTag asn1 = asn1Const.getField(0);
                            if (!(asn1 instanceof TElASN1ConstrainedTag))
                            {
                                throw new EElCryptoKeyError(88070, "Invalid secret key");
                            }
                            TElASN1ConstrainedTag topTag = (TElASN1ConstrainedTag) asn1;
                            if ((! topTag.checkType((byte)0x30, true)) || (topTag.getCount() < 2) || (! topTag.getField(0).checkType((byte)0x02, false)) || (! topTag.getField(1).checkType((byte)0x04, false)))
                            {
                                throw new EElCryptoKeyError(88070, "Invalid secret key");
                            }
                            
                            if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(topTag.getField(0))) != 1)
                            {
                                throw new EElCryptoKeyError(88070, "Invalid secret key");
                            }
                            
                            privateKey = SBBufferUtils.cloneArray(((TElASN1SimpleTag)(topTag.getField(1))).getContent());
                            // Extra fields are scanned for the first [1] (0xA1) element, which
                            // must contain exactly one BIT STRING. Its content, with leading zero
                            // bytes trimmed, becomes the public point. Without such an element,
                            // pointBytes stays empty.
                            if (topTag.getCount() > 2)
                            {
                                for (i = 2; i <= topTag.getCount() - 1; i++)
                                {
                                    if (topTag.getField(i).checkType((byte)0xA1, true))
                                    {
                                        TElASN1CustomTag tmp = topTag.getField(i);
                                        if (!(tmp instanceof TElASN1ConstrainedTag))
                                        {
                                            throw new EElCryptoKeyError(88070, "Invalid secret key");
                                        }
                                        TElASN1ConstrainedTag asnBlock = (TElASN1ConstrainedTag) tmp;
                                        if ((asnBlock.getCount() != 1) || (! asnBlock.getField(0).checkType((byte)0x03, false)))
                                        {
                                            throw new EElCryptoKeyError(88070, "Invalid secret key");
                                        }
                                        
                                        pointBytes = SBBufferUtils.trimLeadingZeros(((TElASN1SimpleTag)(asnBlock.getField(0))).getContent());
                                        break;
                                    }
                                    
                                }
                                
                            }
                            
                            // The private object uses key format type 20 and the public object
                            // type 21, both on the curve mapped from the current curve number.
                            privKey.getKeyBlock().setKeyFormatType(20);
                            privKey.getKeyBlock().setKeyValue(new TElKMIPTransparentECPrivateKeyValue(SBKMIPCommon.kmipEllipticCurve(FDomainParameters.getCurve()), privateKey));
                            pubKey.getKeyBlock().setKeyFormatType(21);
                            pubKey.getKeyBlock().setKeyValue(new TElKMIPTransparentECPublicKeyValue(SBKMIPCommon.kmipEllipticCurve(FDomainParameters.getCurve()), pointBytes));
                        } finally {
                            // The ASN.1 tree is freed, and d and the point go through releaseArray
                            // whether or not building the key values succeeded.
                            Object[] asn1Ref = {asn1Const};
                            SBUtils.freeAndNil(asn1Ref);
                            byte[][] pointRef = new byte[1][];
                            ArrayHelper.initByteArray(pointRef, 0);
                            pointRef[0] = pointBytes;
                            SBUtils.releaseArray(pointRef);
                            byte[][] privateKeyRef = new byte[1][];
                            ArrayHelper.initByteArray(privateKeyRef, 0);
                            privateKeyRef[0] = privateKey;
                            SBUtils.releaseArray(privateKeyRef);
                        }
                        
                        break;
                    }
                    case 29698:
                    {
                        // The private object uses key format type 8 and the public object type 9.
                        privKey.getKeyBlock().setKeyFormatType(8);
                        pubKey.getKeyBlock().setKeyFormatType(9);
                        byte[] keyData = SBBufferUtils.cloneArray(buffer, index, bufferLen);
                        byte[][] dsapRef = new byte[1][];
                        ArrayHelper.initByteArray(dsapRef, 0);
                        dsapRef[0] = new byte[0];
                        int[] dsapLen = {0};
                        byte[][] dsaqRef = new byte[1][];
                        ArrayHelper.initByteArray(dsaqRef, 0);
                        dsaqRef[0] = new byte[0];
                        int[] dsaqLen = {0};
                        byte[][] dsagRef = new byte[1][];
                        ArrayHelper.initByteArray(dsagRef, 0);
                        dsagRef[0] = new byte[0];
                        int[] dsagLen = {0};
                        byte[][] dsayRef = new byte[1][];
                        ArrayHelper.initByteArray(dsayRef, 0);
                        dsayRef[0] = new byte[0];
                        int[] dsayLen = {0};
                        byte[][] dsaxRef = new byte[1][];
                        ArrayHelper.initByteArray(dsaxRef, 0);
                        dsaxRef[0] = new byte[0];
                        int[] dsaxLen = {0};
                        // first pass only reports the component sizes
                        SBDSA.decodePrivateKey(keyData, dsapRef, dsapLen, dsaqRef, dsaqLen, dsagRef, dsagLen, dsayRef, dsayLen, dsaxRef, dsaxLen);
                        dsapRef[0] = (byte[]) ArrayHelper.resizeArray(dsapRef[0], new byte[dsapLen[0]], false, true);
                        dsaqRef[0] = (byte[]) ArrayHelper.resizeArray(dsaqRef[0], new byte[dsaqLen[0]], false, true);
                        dsagRef[0] = (byte[]) ArrayHelper.resizeArray(dsagRef[0], new byte[dsagLen[0]], false, true);
                        dsayRef[0] = (byte[]) ArrayHelper.resizeArray(dsayRef[0], new byte[dsayLen[0]], false, true);
                        // the private value is left-padded with zeros to at least 20 bytes
                        int len;
                        // Worked example: an 18-byte x gives len = 2 and a 20-byte array. The
                        // decoded bytes are moved to offsets 2–19 and the first two bytes are
                        // cleared. An x of 20 bytes or more gives len = 0 and is kept as decoded.
                        if (dsaxLen[0] >= 20)
                        {
                            len = 0;
                        }
                        else
                        {
                            len = 20 - dsaxLen[0];
                        }
                        dsaxRef[0] = (byte[]) ArrayHelper.resizeArray(dsaxRef[0], new byte[dsaxLen[0] + len], false, true);
                        SBDSA.decodePrivateKey(keyData, dsapRef, dsapLen, dsaqRef, dsaqLen, dsagRef, dsagLen, dsayRef, dsayLen, dsaxRef, dsaxLen);
                        byte[] dsax = dsaxRef[0];
                        SBBufferUtils.sbMove(dsax, 0, dsax, len, dsaxLen[0]);
                        SBBufferUtils.fillChar(dsax, len, (byte) 0, 0);
                        // P, Q, G and Y are cut to their decoded lengths, while the private value
                        // keeps the padded length dsaxLen + len.
                        privKey.getKeyBlock().setKeyValue(new TElKMIPTransparentDSAPrivateKeyValue(SBBufferUtils.cloneArray(dsapRef[0], 0, dsapLen[0]), SBBufferUtils.cloneArray(dsaqRef[0], 0, dsaqLen[0]), SBBufferUtils.cloneArray(dsagRef[0], 0, dsagLen[0]), SBBufferUtils.cloneArray(dsax, 0, dsaxLen[0] + len)));
                        pubKey.getKeyBlock().setKeyValue(new TElKMIPTransparentDSAPublicKeyValue(SBBufferUtils.cloneArray(dsapRef[0], 0, dsapLen[0]), SBBufferUtils.cloneArray(dsaqRef[0], 0, dsaqLen[0]), SBBufferUtils.cloneArray(dsagRef[0], 0, dsagLen[0]), SBBufferUtils.cloneArray(dsayRef[0], 0, dsayLen[0])));
                        break;
                    }
                    default:
                        throw new EElKMIPCryptoProviderError(88146, "Unsupported key type");
                }
                // A private object that isSet() rejects stops the import before anything is
                // registered.
                if(! privKey.isSet())
                {
                    throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                }
                
                // The private object is registered first. The public object gets its own
                // identifier only when it is wanted and set, and the two are then linked.
                FUniqueIdentifier = this.registerKey(privKey);
                this.reloadPrivateKeyInfo(privKey);
                if((createPublic) && (pubKey.isSet()))
                {
                    FPublicUniqueIdentifier = this.registerKey(pubKey);
                    this.reloadPublicKeyInfo(pubKey);
                }
                
                this.createKeyLink(FUniqueIdentifier, FPublicUniqueIdentifier);
                byte[] keyId = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
                if((keyId != null) && (keyId.length > 0))
                {
                    this.setKeyID(keyId);
                }
                
            } finally {
                Object[] privKeyRef = {privKey};
                SBUtils.freeAndNil(privKeyRef);
                Object[] pubKeyRef = {pubKey};
                SBUtils.freeAndNil(pubKeyRef);
            }
            // Returning here keeps the blob parsing below for symmetric algorithms only.
            return;
        }
        
        // Layout: algorithm (2), key length (2), key, IV length (2), IV, SHA-256 of the preceding bytes (32)
        if (bufferLen < 38)
        {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }
        
        try {
            // Header fields are read as big-endian 16-bit values, and the algorithm code is masked
            // to 16 bits, matching what exportSecret writes.
            int alg = ((((int)(buffer[index + 0] & 0xFF)) << 8) + ((int)(buffer[index + 1] & 0xFF))) & 0xFFFF;
            int keyLen = ((((int)(buffer[index + 2] & 0xFF)) << 8) + ((int)(buffer[index + 3] & 0xFF)));
            // This check only guarantees room for the key and the fixed fields, because the IV
            // length is read after it. For example, keyLen 16 needs at least 54 bytes here.
            if (38 + keyLen > bufferLen)
            {
                throw new EElSymmetricCryptoError(88070, "Invalid key material");
            }
            
            int maclen;
            int minKeyLen;
            int maxKeyLen;
            // Per-algorithm limits. The key length must lie in [minKeyLen, maxKeyLen]. A non-zero
            // maclen is the only IV length accepted besides 0, and maclen 0 allows any IV length.
            // Unknown codes accept 1 to 56 bytes with no IV rule. For example, code 28677 accepts
            // only a 16-byte key with a 0-byte or 16-byte IV.
            switch (alg)
            {
              case 28673:
                  maclen = 0;
                  minKeyLen = 1;
                  maxKeyLen = 32;
                  break;
              case 28674:
                  maclen = 8;
                  minKeyLen = 8;
                  maxKeyLen = 8;
                  break;
              case 28675:
                  maclen = 8;
                  minKeyLen = 24;
                  maxKeyLen = 24;
                  break;
              case 28676:
                  maclen = 8;
                  minKeyLen = 1;
                  maxKeyLen = 16;
                  break;
              case 28677:
                  maclen = 16;
                  minKeyLen = 16;
                  maxKeyLen = 16;
                  break;
              case 28678:
                  maclen = 16;
                  minKeyLen = 24;
                  maxKeyLen = 24;
                  break;
              case 28679:
                  maclen = 16;
                  minKeyLen = 32;
                  maxKeyLen = 32;
                  break;
              case 28688:
                  maclen = 8;
                  minKeyLen = 4;
                  maxKeyLen = 56;
                  break;
              case 28689:
              case 28690:
              case 28693:
                  maclen = 16;
                  minKeyLen = 16;
                  maxKeyLen = 32;
                  break;
              case 28691:
              case 28692:
                  maclen = 8;
                  minKeyLen = 16;
                  maxKeyLen = 16;
                  break;
              case 28706:
                  maclen = 0;
                  minKeyLen = 1;
                  maxKeyLen = 256;
                  break;
              default:
                  maclen = 0;
                  minKeyLen = 1;
                  maxKeyLen = 56;
                  break;
            }
            if ((keyLen < minKeyLen) || (keyLen > maxKeyLen))
            {
                throw new EElSymmetricCryptoError(88070, "Invalid key material");
            }
            
            int ivLen = ((((int)(buffer[index + 4 + keyLen] & 0xFF)) << 8) + ((int)(buffer[index + 5 + keyLen] & 0xFF)));
            // With maclen 8, an IV of 0 or 8 bytes passes and one of 16 bytes fails. The total 38
            // + keyLen + ivLen must then still fit within bufferLen.
            if (((maclen != 0) && (ivLen != maclen) && (ivLen != 0)) || (38 + keyLen + ivLen > bufferLen))
            {
                throw new EElSymmetricCryptoError(88070, "Invalid key material");
            }
            
            // The stored digest sits right after the IV. It is compared with a fresh SHA-256 over
            // the keyLen + 6 + ivLen bytes before it, so a changed header, key or IV is rejected
            // as invalid key material.
            finalDigestBuf = (byte[]) ArrayHelper.resizeArray(finalDigestBuf, new byte[32], false, true);
            int ivOffset = index + 6 + keyLen;
            SBBufferUtils.sbMove(buffer, ivOffset + ivLen, finalDigestBuf, 0, 32);
            digest = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(buffer, index, keyLen + 6 + ivLen));
            if (! SBBufferUtils.compareMem(finalDigestBuf, 0, digest, 0, 32))
            {
                throw new EElSymmetricCryptoError(88070, "Invalid key material");
            }
            
            // FAlgorithm is set before setValue because setValue checks it and builds the server
            // object for it. A code that is not a symmetric algorithm throws there, after
            // FAlgorithm has already changed.
            FAlgorithm = alg;
            byte[] value = (byte[]) ArrayHelper.resizeArray(valueBuf, new byte[keyLen], false, true);
            byte[] iv = (byte[]) ArrayHelper.resizeArray(ivBuf, new byte[ivLen], false, true);
            SBBufferUtils.sbMove(buffer, index + 4, value, 0, keyLen);
            SBBufferUtils.sbMove(buffer, ivOffset, iv, 0, ivLen);
            // setValue registers the key on the server and stores FValue; the IV is set afterwards
            // and stays local.
            this.setValue(value);
            this.setIV(iv);
        } finally {
            // Both digest buffers are released whether validation passed or threw.
            byte[][] finalDigestRef = new byte[1][];
            ArrayHelper.initByteArray(finalDigestRef, 0);
            finalDigestRef[0] = finalDigestBuf;
            SBUtils.releaseArray(finalDigestRef);
            byte[][] digestRef = new byte[1][];
            ArrayHelper.initByteArray(digestRef, 0);
            digestRef[0] = digest;
            SBUtils.releaseArray(digestRef);
        }
        
    }
    
    /**
     * Checks whether two keys share the same public part. For 29697 it compares the MGF, key
     * format, modulus and exponent. For 29698 it compares P, Q, G and Y. For 29701 and 29702 it
     * compares the curve number, the explicit domain values and the point Q. Private values are
     * not compared, and unlike equals there is no exportability check. Different or unhandled
     * algorithms give false.
     */
    @Override
    public boolean matches(TElCustomCryptoKey key, TElCPParameters parameters)
    {
        boolean result;
        result = false;
        if (key.getAlgorithm() == this.getAlgorithm())
        {
            if (this.getAlgorithm() == 29697)
            {
                boolean same = SBBufferUtils.compareContent(this.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null))
                        && SBBufferUtils.compareContent(this.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null));
                byte[] otherM = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), null);
                same = same && lengthOf(otherM) == lengthOf(FRSAM) && SBBufferUtils.compareMem(FRSAM, 0, otherM, 0, lengthOf(FRSAM));
                byte[] otherE = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), null);
                same = same && lengthOf(otherE) == lengthOf(FRSAE) && SBBufferUtils.compareMem(FRSAE, 0, otherE, 0, lengthOf(FRSAE));
                result = same;
            }
            else if (this.getAlgorithm() == 29698)
            {
                byte[] otherP = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null);
                boolean same = lengthOf(otherP) == lengthOf(FDSAP) && SBBufferUtils.compareMem(FDSAP, 0, otherP, 0, lengthOf(FDSAP));
                byte[] otherQ = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
                same = same && lengthOf(otherQ) == lengthOf(FDSAQ) && SBBufferUtils.compareMem(FDSAQ, 0, otherQ, 0, lengthOf(FDSAQ));
                byte[] otherG = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null);
                same = same && lengthOf(otherG) == lengthOf(FDSAG) && SBBufferUtils.compareMem(FDSAG, 0, otherG, 0, lengthOf(FDSAG));
                byte[] otherY = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
                same = same && lengthOf(otherY) == lengthOf(FDSAY) && SBBufferUtils.compareMem(FDSAY, 0, otherY, 0, lengthOf(FDSAY));
                result = same;
            }
            else if ((FAlgorithm == 29701) || (FAlgorithm == 29702))
            {
                boolean same = SBBufferUtils.compareContent(this.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null), key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null));
                byte[] otherP = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P), null);
                byte[] ownP = FDomainParameters.getP();
                same = same && lengthOf(otherP) == lengthOf(ownP) && SBBufferUtils.compareMem(ownP, 0, otherP, 0, lengthOf(ownP));
                byte[] otherA = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A), null);
                byte[] ownA = FDomainParameters.getA();
                same = same && lengthOf(otherA) == lengthOf(ownA) && SBBufferUtils.compareMem(ownA, 0, otherA, 0, lengthOf(ownA));
                byte[] otherB = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B), null);
                byte[] ownB = FDomainParameters.getB();
                same = same && lengthOf(otherB) == lengthOf(ownB) && SBBufferUtils.compareMem(ownB, 0, otherB, 0, lengthOf(ownB));
                byte[] otherN = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N), null);
                byte[] ownN = FDomainParameters.getN();
                same = same && lengthOf(otherN) == lengthOf(ownN) && SBBufferUtils.compareMem(ownN, 0, otherN, 0, lengthOf(ownN));
                byte[] otherX = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X), null);
                byte[] ownX = FDomainParameters.getX();
                same = same && lengthOf(otherX) == lengthOf(ownX) && SBBufferUtils.compareMem(ownX, 0, otherX, 0, lengthOf(ownX));
                byte[] otherY = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y), null);
                byte[] ownY = FDomainParameters.getY();
                same = same && lengthOf(otherY) == lengthOf(ownY) && SBBufferUtils.compareMem(ownY, 0, otherY, 0, lengthOf(ownY));
                byte[] otherQ = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
                same = same && lengthOf(otherQ) == lengthOf(FECQ) && SBBufferUtils.compareMem(FECQ, 0, otherQ, 0, lengthOf(FECQ));
                result = same;
            }
            
        }
        
        return result;
    }
    
    @Override
    public void persistentiate(TElCPParameters parameters)
    {
    }
    
    @Override
    public void prepareForEncryption(boolean hashOnly)
    {
        // Both prepare methods throw; this class offers no local preparation step for encryption
        // or signing.
        throw new EElKMIPCryptoProviderError(88066, "Unsupported feature");
    }
    
    @Override
    public void prepareForSigning(boolean hashOnly)
    {
        throw new EElKMIPCryptoProviderError(88066, "Unsupported feature");
    }
    
    /**
     * Registers an object on the server with FKeyID as its group and returns the new identifier
     * from the session's out array. FKeyID must hold the wanted group before this call, and an
     * empty FKeyID is passed on as it is.
     */
    public final String registerKey(TElKMIPObject key)
    {
        TElKMIPSession kmipSession;
        kmipSession = (TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession;
        byte[] groupId = FKeyID;
        String[] id = new String[1];
        ArrayHelper.initString(id, 0);
        id[0] = "";
        kmipSession.registerObject(key, groupId, id);
        return id[0];
    }
    
    /**
     * Attaches this object to server keys by identifier. The first identifier is read with an
     * unknown type. A symmetric or private key fills FUniqueIdentifier, a public key fills
     * FPublicUniqueIdentifier, and FAlgorithm is taken from the server. For asymmetric keys, the
     * other half is read next, either from the second identifier or, when neither is known,
     * through findAssociatedKey. An empty first identifier does nothing at all.
     */
    public final void reloadKeys(String privateKey, String publicKey)
    {
        TElKMIPObject key;
        TElKMIPSession kmipSession;
        TSBInteger keyBits = new TSBInteger();
        if (! SBStrUtils.stringIsEmpty(privateKey))
        {
            // Both identifiers are cleared before the read, so an exception here leaves no stale
            // references.
            FUniqueIdentifier = "";
            FPublicUniqueIdentifier = "";
            kmipSession = (TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession;
            key = kmipSession.readUnknownTypeKey(privateKey);
            boolean symmetric = key instanceof TElKMIPSymmetricKeyObject;
            if(symmetric)
            {
                TElKMIPSymmetricKeyObject symKey = (TElKMIPSymmetricKeyObject) key;
                // The key length is passed along with the KMIP algorithm so that
                // symmetricKeyAlgorithmFromKMIP can use both to choose the local code.
                TSBInteger.assign(symKey.getKeyBlock().getCryptographicLength()).fpcDeepCopy(keyBits);
                FAlgorithm = SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(symKey.getKeyBlock().getCryptographicAlgorithm(), keyBits);
                // The cast expects a transparent symmetric key value in the key block.
                FValue = SBBufferUtils.cloneArray(((TElKMIPTransparentSymmetricKeyValue) symKey.getKeyBlock().getKeyValue()).getKey());
                FUniqueIdentifier = privateKey;
            }
            else if(key instanceof TElKMIPPrivateKeyObject)
            {
                TElKMIPPrivateKeyObject privKey = (TElKMIPPrivateKeyObject) key;
                FAlgorithm = SBKMIPCommon.publicKeyAlgorithmFromKMIP(privKey.getKeyBlock().getCryptographicAlgorithm());
                this.reloadPrivateKeyInfo(privKey);
                FUniqueIdentifier = privateKey;
            }
            else if(key instanceof TElKMIPPublicKeyObject)
            {
                TElKMIPPublicKeyObject pubKey = (TElKMIPPublicKeyObject) key;
                FAlgorithm = SBKMIPCommon.publicKeyAlgorithmFromKMIP(pubKey.getKeyBlock().getCryptographicAlgorithm());
                this.reloadPublicKeyInfo(pubKey);
                FPublicUniqueIdentifier = privateKey;
            }
            else
            {
                throw new EElKMIPCryptoProviderError(88102, "Object is not a key");
            }
            
            if(! symmetric)
            {
                if(SBStrUtils.stringIsEmpty(publicKey) && SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier))
                {
                    // The boolean tells findAssociatedKey whether the known object is a private
                    // key. Setting FNotDestroyPublic makes destroyKey leave the found public
                    // object on the server.
                    publicKey = kmipSession.findAssociatedKey(privateKey, key instanceof TElKMIPPrivateKeyObject);
                    FNotDestroyPublic = true;
                }
                
                if(! SBStrUtils.stringIsEmpty(publicKey))
                {
                    // The linked object is dispatched by its actual type: a private object fills
                    // FUniqueIdentifier, a public object fills FPublicUniqueIdentifier, and
                    // anything else throws.
                    TElKMIPObject linkedKey = kmipSession.readKey(publicKey, FAlgorithm, key instanceof TElKMIPPrivateKeyObject);
                    if(linkedKey instanceof TElKMIPPrivateKeyObject)
                    {
                        this.reloadPrivateKeyInfo((TElKMIPPrivateKeyObject) linkedKey);
                        FUniqueIdentifier = publicKey;
                    }
                    else if(linkedKey instanceof TElKMIPPublicKeyObject)
                    {
                        this.reloadPublicKeyInfo((TElKMIPPublicKeyObject) linkedKey);
                        FPublicUniqueIdentifier = publicKey;
                    }
                    else
                    {
                        throw new EElKMIPCryptoProviderError(88102, "Object is not a key");
                    }
                    
                }
                
            }
            
        }
        
    }
    
    /**
     * Copies private key material from a server object into the cached fields, chosen by the class
     * of the key value; other value types change nothing. RSA fields pass through truncateZeros,
     * and DSA and EC values are cloned. The DSA value brings P, Q, G and X but not Y, and the EC
     * value brings the curve number and d but not Q; those come from reloadPublicKeyInfo.
     */
    public final void reloadPrivateKeyInfo(TElKMIPPrivateKeyObject privateKey)
    {
        TElKMIPKeyValue topKeyBlock;
        topKeyBlock = privateKey.getKeyBlock().getKeyValue();
        if(topKeyBlock instanceof TElKMIPTransparentRSAPrivateKeyValue)
        {
            FRSAM = SBCryptoProvKMIP.truncateZeros(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getModulus(), lengthOf(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getModulus()));
            FRSAE = SBCryptoProvKMIP.truncateZeros(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getPublicExponent(), lengthOf(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getPublicExponent()));
            FRSAPE = SBCryptoProvKMIP.truncateZeros(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getPrivateExponent(), lengthOf(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getPrivateExponent()));
            FRSAP = SBCryptoProvKMIP.truncateZeros(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getP(), lengthOf(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getP()));
            FRSAQ = SBCryptoProvKMIP.truncateZeros(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getQ(), lengthOf(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getQ()));
            FRSAEP = SBCryptoProvKMIP.truncateZeros(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getPrimeExponentP(), lengthOf(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getPrimeExponentP()));
            FRSAEQ = SBCryptoProvKMIP.truncateZeros(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getPrimeExponentQ(), lengthOf(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getPrimeExponentQ()));
            FRSAC = SBCryptoProvKMIP.truncateZeros(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getCRTCoefficient(), lengthOf(((TElKMIPTransparentRSAPrivateKeyValue) topKeyBlock).getCRTCoefficient()));
        }
        else if(topKeyBlock instanceof TElKMIPTransparentDSAPrivateKeyValue)
        {
            FDSAP = SBBufferUtils.cloneArray(((TElKMIPTransparentDSAPrivateKeyValue) topKeyBlock).getP());
            FDSAQ = SBBufferUtils.cloneArray(((TElKMIPTransparentDSAPrivateKeyValue) topKeyBlock).getQ());
            FDSAG = SBBufferUtils.cloneArray(((TElKMIPTransparentDSAPrivateKeyValue) topKeyBlock).getG());
            FDSAX = SBBufferUtils.cloneArray(((TElKMIPTransparentDSAPrivateKeyValue) topKeyBlock).getX());
        }
        else if(topKeyBlock instanceof TElKMIPTransparentECPrivateKeyValue)
        {
            FDomainParameters.setCurve(SBKMIPCommon.ellipticCurveFromKMIP(((TElKMIPTransparentECPrivateKeyValue) topKeyBlock).getRecommendedCurve()));
            FECD = SBBufferUtils.cloneArray(((TElKMIPTransparentECPrivateKeyValue) topKeyBlock).getD());
        }
        
    }
    
    /**
     * Public counterpart of reloadPrivateKeyInfo. RSA loads the modulus and exponent through
     * truncateZeros. DSA loads P, Q, G and Y, and EC loads the curve number and the point. Other
     * value types change nothing.
     */
    public final void reloadPublicKeyInfo(TElKMIPPublicKeyObject publicKey)
    {
        TElKMIPKeyValue topKeyBlock;
        topKeyBlock = publicKey.getKeyBlock().getKeyValue();
        if(topKeyBlock instanceof TElKMIPTransparentRSAPublicKeyValue)
        {
            FRSAM = SBCryptoProvKMIP.truncateZeros(((TElKMIPTransparentRSAPublicKeyValue) topKeyBlock).getModulus(), lengthOf(((TElKMIPTransparentRSAPublicKeyValue) topKeyBlock).getModulus()));
            FRSAE = SBCryptoProvKMIP.truncateZeros(((TElKMIPTransparentRSAPublicKeyValue) topKeyBlock).getPublicExponent(), lengthOf(((TElKMIPTransparentRSAPublicKeyValue) topKeyBlock).getPublicExponent()));
        }
        else if(topKeyBlock instanceof TElKMIPTransparentDSAPublicKeyValue)
        {
            FDSAP = SBBufferUtils.cloneArray(((TElKMIPTransparentDSAPublicKeyValue) topKeyBlock).getP());
            FDSAQ = SBBufferUtils.cloneArray(((TElKMIPTransparentDSAPublicKeyValue) topKeyBlock).getQ());
            FDSAG = SBBufferUtils.cloneArray(((TElKMIPTransparentDSAPublicKeyValue) topKeyBlock).getG());
            FDSAY = SBBufferUtils.cloneArray(((TElKMIPTransparentDSAPublicKeyValue) topKeyBlock).getY());
        }
        else if(topKeyBlock instanceof TElKMIPTransparentECPublicKeyValue)
        {
            FDomainParameters.setCurve(SBKMIPCommon.ellipticCurveFromKMIP(((TElKMIPTransparentECPublicKeyValue) topKeyBlock).getRecommendedCurve()));
            FECQ = SBBufferUtils.cloneArray(((TElKMIPTransparentECPublicKeyValue) topKeyBlock).getQString());
        }
        
    }
    
    /**
     * Returns the cached state to empty: identifiers blank, every buffer zero-length, MGF code
     * 513, the curve flags and FNotDestroyPublic false, and the domain parameters reset.
     * FAlgorithm, FCompressPoints and FHybridPoints keep their values, and no server object is
     * touched.
     */
    @Override
    public void reset()
    {
        FUniqueIdentifier = "";
        FPublicUniqueIdentifier = "";
        FMGFAlgorithm = 513;
        FKeyID = new byte[0];
        FValue = new byte[0];
        FIV = new byte[0];
        FRawPublicKey = false;
        FRSAM = new byte[0];
        FRSAE = new byte[0];
        FRSAPE = new byte[0];
        FRSAP = new byte[0];
        FRSAQ = new byte[0];
        FRSAEP = new byte[0];
        FRSAEQ = new byte[0];
        FRSAC = new byte[0];
        FDSAP = new byte[0];
        FDSAQ = new byte[0];
        FDSAG = new byte[0];
        FDSAX = new byte[0];
        FDSAY = new byte[0];
        FECD = new byte[0];
        FECQ = new byte[0];
        FDomainParameters.reset();
        FImplicitCurve = false;
        FSpecifiedCurve = false;
        FNotDestroyPublic = false;
    }
    
    /**
     * Returns the encoded bytes of the identifier built by exportECParameters, trimmed to the
     * length reported by the second save. The identifier is freed in finally even if a save
     * throws.
     */
    public final byte[] saveECParameters()
    {
        byte[] result;
        TElAlgorithmIdentifier ecParams;
        result = new byte[0];
        ecParams = this.exportECParameters();
        try {
            byte[][] resultRef = new byte[1][];
            ArrayHelper.initByteArray(resultRef, 0);
            resultRef[0] = result;
            int[] sizeRef = {0};
            // first pass only reports the required size
            ecParams.saveToBuffer(resultRef, sizeRef);
            resultRef[0] = (byte[]) ArrayHelper.resizeArray(resultRef[0], new byte[sizeRef[0]], false, true);
            ecParams.saveToBuffer(resultRef, sizeRef);
            return (byte[]) ArrayHelper.resizeArray(resultRef[0], new byte[sizeRef[0]], false, true);
        } finally {
            Object[] ecParamsRef = {ecParams};
            SBUtils.freeAndNil(ecParamsRef);
        }
    }
    
    @Override
    public void setIV(byte[] iv)
    {
        // Stores a copy locally; no session call is made.
        FIV = SBBufferUtils.cloneArray(iv);
    }
    
    /**
     * Writes the attribute to each server object this key has, private and public alike. With no
     * identifiers, nothing is sent.
     */
    @Override
    public void setKeyAttribute(byte[] attr, byte[] value, boolean isSet)
    {
        TElKMIPSession kmipSession;
        if((!SBStrUtils.stringIsEmpty(FUniqueIdentifier)) || (!SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier)))
        {
            kmipSession = (TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession;
            if(!SBStrUtils.stringIsEmpty(FUniqueIdentifier))
            {
                kmipSession.addEditAttribute(FUniqueIdentifier, attr, value);
            }
            
            if(!SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier))
            {
                kmipSession.addEditAttribute(FPublicUniqueIdentifier, attr, value);
            }
            
        }
        
    }
    
    /**
     * Caches the group ID and writes it as the "Object Group" attribute to both server objects.
     * Before any identifier exists, only the cache changes, and registerKey then uses it for new
     * objects.
     */
    public final void setKeyID(byte[] groupID)
    {
        TSBBoolean isSet = new TSBBoolean();
        FKeyID = SBBufferUtils.cloneArray(groupID);
        setKeyAttribute(SBUtils.bytesOfString("Object Group"), groupID, TSBBoolean.assign(isSet));
    }
    
    /**
     * Applies one property. The first chain handles the identifier, the RSA raw flag, DSA P, Q, G
     * and Y, and the curve and EC values. A separate second check then handles SB_KEYPROP_ID and
     * the MGF algorithm, so those two are tested for every key. Unknown keys are ignored without
     * error.
     */
    @Override
    public void setKeyProp(byte[] key, byte[] value)
    {
        if(SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_KMIP_UNIQUEIDENTIFIER))
        {
            // Setting the unique identifier resets everything and attaches this object to that
            // server key through reloadKeys, discarding earlier local state and the key ID.
            reset();
            reloadKeys(SBUtils.stringOfBytes(value), "");
        }
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)) FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(value, false);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_P)) FDSAP = SBBufferUtils.cloneArray(value);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_Q)) FDSAQ = SBBufferUtils.cloneArray(value);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_G)) FDSAG = SBBufferUtils.cloneArray(value);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_DSA_Y)) FDSAY = SBBufferUtils.cloneArray(value);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_CURVE))
            FDomainParameters.setCurveOID(value);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))
            FDomainParameters.setCurve(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_FIELD))
        {
            // Only the custom field OID is accepted, and it is stored as field number 24832; any
            // other OID throws.
            if(! SBBufferUtils.compareContent(value, SBConstants.SB_OID_FLD_CUSTOM))
            {
                throw new EElKMIPCryptoProviderError(88069, "Message contains unknown field(s)");
            }
            FDomainParameters.setField(24832);
        }
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))
            FDomainParameters.setField(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE))
        {
            int temp;
            // FP maps to 24577 and F2M to 24578, the same pairs getKeyProp reports; other OIDs
            // throw.
            if(SBBufferUtils.compareContent(value, SBConstants.SB_OID_FLD_TYPE_FP))
            {
                temp = 24577;
            }
            else if(SBBufferUtils.compareContent(value, SBConstants.SB_OID_FLD_TYPE_F2M))
            {
                temp = 24578;
            }
            else
            {
                throw new EElKMIPCryptoProviderError(88069, "Message contains unknown field(s)");
            }
            FDomainParameters.setFieldType(temp);
        }
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT))
        {
            FDomainParameters.setFieldType(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
        }
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_H))
            FDomainParameters.setH(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_K1))
            FDomainParameters.setK1(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_K2))
            FDomainParameters.setK2(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_K3))
            FDomainParameters.setK3(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_M))
            FDomainParameters.setM(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_P))
            FDomainParameters.setP(SBBufferUtils.cloneArray(value));
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_A))
            FDomainParameters.setA(SBBufferUtils.cloneArray(value));
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_B))
            FDomainParameters.setB(SBBufferUtils.cloneArray(value));
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_N))
            FDomainParameters.setN(SBBufferUtils.cloneArray(value));
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_X))
            FDomainParameters.setX(SBBufferUtils.cloneArray(value));
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_Y))
            FDomainParameters.setY(SBBufferUtils.cloneArray(value));
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_SEED))
            FDomainParameters.setSeed(SBBufferUtils.cloneArray(value));
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS))
            FCompressPoints = SBCryptoProvUtils.getBoolFromBuffer(value, false);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS))
            FHybridPoints = SBCryptoProvUtils.getBoolFromBuffer(value, false);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_Q))
            FECQ = SBBufferUtils.cloneArray(value);
        else if (SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_EC_D))
            FECD = SBBufferUtils.cloneArray(value);
        // setKeyID also writes the server attribute when identifiers exist, and otherwise only
        // caches the ID for registerKey.
        if(SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_ID))
            setKeyID(value);
        else if(SBBufferUtils.compareContent(key, SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM))
        {
            // The OID is turned back into an algorithm code; getKeyProp reverses this with
            // getOIDByAlgorithm.
            FMGFAlgorithm = SBConstants.getAlgorithmByOID(value, false);
        }
    }
    
    @Override
    public void setMode(int mode)
    {
        throw new EElKMIPCryptoProviderError(88066, "Feature not available");
    }
    
    /**
     * Registers the given bytes on the server as a new symmetric key object (key format type 7)
     * with the KMIP form of FAlgorithm. It then caches the bytes and reapplies the key ID as the
     * "Object Group" attribute. It works only for symmetric algorithm codes and only while no
     * secret identifier is set, so a value cannot be replaced in place.
     */
    @Override
    public void setValue(byte[] value)
    {
        TElKMIPSymmetricKeyObject symKey;
        if(! (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm)))
        {
            throw new EElKMIPCryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
        }
        
        if(! (SBStrUtils.stringIsEmpty(FUniqueIdentifier)))
        {
            throw new EElKMIPCryptoProviderError(88079, "Cannot modify existing key");
        }
        
        symKey = new TElKMIPSymmetricKeyObject();
        try {
            symKey.getKeyBlock().setKeyFormatType(7);
            symKey.getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipSymmetricKeyAlgorithm(FAlgorithm));
            symKey.getKeyBlock().setKeyValue(new TElKMIPTransparentSymmetricKeyValue(value));
            FUniqueIdentifier = this.registerKey(symKey);
            FValue = SBBufferUtils.cloneArray(value);
            byte[] keyId = FKeyID;
            if((keyId != null) && (keyId.length > 0))
            {
                this.setKeyID(keyId);
            }
            
        } finally {
            // The KMIP object is freed whether registration succeeded or threw.
            Object[] symKeyRef = {symKey};
            SBUtils.freeAndNil(symKeyRef);
        }
        
    }
    
    @Override
    public void update(TElCPParameters parameters)
    {
    }

    /**
     * Typed wrapper used by create: invoke passes the provider as the only argument to
     * invokeObjectFunc and casts the result to TElKMIPCryptoKey.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(MethodRecord methodRecord)
        {
            super(methodRecord);
        }

        /**
         * create passes selfClass as dummy together with the method name and parameter types of
         * the static factory to bind to.
         */
        public CreateInvoker(Object dummy, String methodName, Class[] parameterTypes)
        {
            super(dummy, methodName, parameterTypes);
        }

        public CreateInvoker()
        {
        }

        public final TElKMIPCryptoKey invoke(TElCustomCryptoProvider provider)
        {
            return (TElKMIPCryptoKey) invokeObjectFunc(new Object[]{provider});
        }
    }
    
}
