package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBECCommon;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElGOST3410AlgorithmIdentifier;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;
import obnorix.PKI.TElPKCS11CryptoProvider;
import obnorix.PKI.TElPKCS11CryptoProviderOptions;
import obnorix.PKI.TSBCSRRemoteSignEvent;
import obnorix.PKI.TSBCertRemoteSignEvent;

/**
 * Holds one CertificateSpec whose source is either CT_X509 or CT_CSR. Acts as the remote-sign
 * callback for both the certificate and the request.
 */
public final class CertificateManager extends BaseComponent implements
    obnorix.PKI.TSBCSRRemoteSignEvent.Callback,
    obnorix.PKI.TSBCertRemoteSignEvent.Callback {

    /**
     * Values of CertificateSpec.source.
     */
    static final int CT_X509 = 1;
    static final int CT_CSR = 2;
    /**
     * Values compared with resetter.level.
     */
    static final int SO_EXTERNAL = 2;
    static final int SO_INTERNAL = 0;
    private static final String PROP_DELIMITER = "\r\n";

    public SignEvents2 externalSigner;
    public CertificateSpec caCertificate;
    public String pendingName;
    public String pendingValue;
    public CertificateSpec certificate;
    public int encAlgorithm;
    public final ProtocolSettings2 resetter;
    public CertificateSpec pendingEntry;
    public CertificateSpec altCertificate;

    @Override
    public final void setProperty(String propertyName, String propertyValue) {
        if (SBStrUtils.stringEquals(propertyName, "TempPath", true)) {
            this.pendingName = propertyValue;
        } else if (SBStrUtils.stringEquals(propertyName, "SignaturePIN", true)) {
            // The PIN reaches only keys whose provider is PKCS#11. Otherwise the value is dropped
            // without error.
            if (this.certificate != null && this.certificate.source == CT_X509
                && this.certificate.certificate != null
                && this.certificate.certificate.getKeyMaterial() != null
                && this.certificate.certificate.getKeyMaterial().getCryptoKey() != null
                && this.certificate.certificate.getKeyMaterial().getCryptoKey().getCryptoProvider() instanceof TElPKCS11CryptoProvider) {
                TElCustomCryptoProvider cryptoProvider = this.certificate.certificate.getKeyMaterial().getCryptoKey().getCryptoProvider();
                TElPKCS11CryptoProvider opts = cryptoProvider instanceof TElPKCS11CryptoProvider
                    ? (TElPKCS11CryptoProvider) cryptoProvider : null;
                TElCustomCryptoProviderOptions customOpts = opts.getOptions();
                TElPKCS11CryptoProviderOptions p11Opts = customOpts instanceof TElPKCS11CryptoProviderOptions
                    ? (TElPKCS11CryptoProviderOptions) customOpts : null;
                p11Opts.setOperationPIN(propertyValue);
            }
        }else if (SBStrUtils.stringEquals(propertyName, "EncAlgorithm", true)) {
          this.encAlgorithm = CryptoMappings.algorithmIdFromName(propertyValue);
        }else if (SBStrUtils.stringEquals(propertyName, "PfxAlgorithm", true)) {
         this.pendingValue = propertyValue; 
        }else if (SBStrUtils.stringStartsWith(propertyName, "Ext", true)) {
            // getProperty uses the same offset of 4, so reads and writes resolve to the same
            // extension name.
            this.setExtensionProperty(SBStrUtils.stringSubstring(propertyName, 4), propertyValue);
        } else {
            super.setProperty(propertyName, propertyValue);
        }
    }

    
    /**
     * The caller's spec is copied into pendingEntry, so a non-null certificate is always
     * pendingEntry itself. Later changes to value do not reach it. Passing the current object
     * again changes nothing.
     */
    public final void setEntry(CertificateSpec value) {
        if (value != this.certificate) {
            if (value != null) {
                this.pendingEntry.copyFrom(value);
                this.certificate = this.pendingEntry;
            } else {
                this.pendingEntry = new CertificateSpec();
                this.certificate = null;
            }
		    // Handlers are attached again on every change because the null case swaps in a new
		    // CertificateSpec that has none.
		    this.pendingEntry.certificateRequest.setOnRemoteSign(new TSBCSRRemoteSignEvent(this));
            this.pendingEntry.certificate.setOnRemoteSign(new TSBCertRemoteSignEvent(this));
        }
    }

    public final void applyAlgorithmParams(TElAlgorithmIdentifier algId, int keyAlgorithm) {
    	if (algId instanceof TElECAlgorithmIdentifier) {
            // With no certificate attached, -1 is passed as the curve table id.
            int keyTableId = this.certificate != null ? CryptoMappings.keyAlgorithmTableIdByName(this.certificate.curve) : -1;
            ((TElECAlgorithmIdentifier) algId).setCurve(SBECCommon.getOIDByCurve(keyTableId));
        }else if (algId instanceof TElGOST3410AlgorithmIdentifier)
        {
        	// Key algorithm 23 gets the 1994 parameter set. Every other key algorithm gets the EC
        	// GOST set.
        	if (keyAlgorithm == 23)
        		((TElGOST3410AlgorithmIdentifier)algId).setPublicKeyParamSet(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A.Data);
        	else
        		((TElGOST3410AlgorithmIdentifier)algId).setPublicKeyParamSet(SBConstants.SB_OID_EC_GOST_CP_A.Data);
        }
    }

    /**
     * Requires an attached spec. Builds key material from the buffer, then generates a CSR, a
     * self-signed certificate, or a certificate signed by caCertificate, depending on source and
     * caCertificate.
     */
    public final void importKey(byte[] privateKey, String password) {
    	if (this.certificate == null) {
            ValueUtils.throwHexError(0x100002, "No certificate provided");
            // throw null ends the branch for the compiler and raises NullPointerException only if
            // the helper returns.
            throw null;
        }

        int keyType = -1;
        int curveId = -1;

        if (this.certificate.source == CT_CSR) {
            String hint = this.certificate.getPublicKeyAlgorithm();
            if (hint != null && hint.length() > 0) {
                keyType = CryptoMappings.algorithmIdByName(this.certificate.getPublicKeyAlgorithm());
                curveId = CryptoMappings.keyAlgorithmTableIdByName(this.certificate.getCurve());
            }
        } else if (this.certificate.source == CT_X509) {
            String hint = this.certificate.publicKeyAlgorithm;
            if (hint != null && hint.length() > 0) {
                keyType = CryptoMappings.algorithmIdByName(this.certificate.publicKeyAlgorithm);
                curveId = CryptoMappings.keyAlgorithmTableIdByName(this.certificate.getCurve());
            }
        }

        int normalizedKeyType;
        // With no usable type hint the curve is dropped as well, and the factory must work out the
        // key type from the buffer alone.
        if (keyType < 0 || keyType == SBConstants.SB_ALGORITHM_UNKNOWN) {
            normalizedKeyType = -1;
            curveId = -1;
        } else {
            normalizedKeyType = SBConstants.normalizeAlgorithmConstant(keyType);
            // Normalized constants 29701 and 29702 carry their curve inside the algorithm
            // constant, so the curve is read back from it. A decoded value of 25088 leaves the
            // curve taken from the spec's curve name in place.
            if (normalizedKeyType == 29701 || normalizedKeyType == 29702) {
                // the curve is derived from the algorithm constant itself
                TElECAlgorithmIdentifier ecParams = new TElECAlgorithmIdentifier();
                ecParams.setAlgorithm(keyType);
                int decodedCurve = SBECCommon.getCurveByOID(ecParams.getCurve());
                if (decodedCurve != 25088) {
                    curveId = decodedCurve;
                }
            } else {
                // Any other known key type gets no curve, so a curve name left on the spec never
                // reaches a non-EC key.
                curveId = -1;
            }
        }

     // Initialize the crypto key factory
        TElPublicKeyCryptoFactory cryptoFactory = new TElPublicKeyCryptoFactory();
        // Create the key material from the supplied buffer
        TElPublicKeyMaterial key;
    	if (normalizedKeyType == -1) {
            // A null buffer is passed with length 0.
            key = cryptoFactory.createKeyInstance(privateKey, 0, ((privateKey != null) ? privateKey.length : 0), password);
        } else {
            key = cryptoFactory.createKeyInstance(normalizedKeyType, curveId, privateKey, 0, ((privateKey != null) ? privateKey.length : 0), password);
        }

        
        if (key == null) {
            ValueUtils.throwHexError(0x100001, "Unsupported key type");
            throw null;
        }

        // Fallback hash when the spec names none, or names one that maps to unknown.
        int hashAlg = 28932; // default hash algorithm
        if (this.certificate.source == CT_CSR) {
	        // A CSR cannot be combined with a CA certificate.
	        if (this.caCertificate != null) {
	        	ValueUtils.throwHexError(0x100002, "External generation of certificates from CSRs is not currently supported");
	        	throw null;
	        }
        	// Only SO_INTERNAL (0) and SO_EXTERNAL (2) pass. Any other level is rejected before a
        	// key is attached.
        	if (this.resetter.level != SO_INTERNAL && this.resetter.level != SO_EXTERNAL) {
        		ValueUtils.throwHexError(0x100002, "External generation requires external signing to be enabled too");
        		throw null;
        	}
		    int sigAlgorithm;
		    String algName = this.certificate.getPublicKeyAlgorithm();
		    if (algName != null && algName.length() > 0) {
		        int encryptionAlgorithm = CryptoMappings.algorithmIdByName(this.certificate.getPublicKeyAlgorithm());
		        // An unmapped name becomes 0 before the signature algorithm is looked up.
		        if (encryptionAlgorithm == SBConstants.SB_ALGORITHM_UNKNOWN) {
		        	encryptionAlgorithm = 0;
		        }
		        if (this.certificate.hashAlgorithm != SBConstants.SB_ALGORITHM_UNKNOWN) {
		        	hashAlg = this.certificate.hashAlgorithm;
		        }
		        sigAlgorithm = SBConstants.getSigAlgorithmByHashAlgorithm(encryptionAlgorithm, hashAlg);
		    } else {
		    	// Without an algorithm name, the signature algorithm comes from the imported key
		    	// and the spec's hash.
		    	sigAlgorithm = getCertAlgorithm(key, this.certificate.hashAlgorithm);
		    }
		    int keyAlgorithm = SBConstants.getKeyAlgorithmBySigAlgorithm(sigAlgorithm);
	        TElAlgorithmIdentifier certAlgId = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgorithm);
    	    TElAlgorithmIdentifier keyAlgId = TElAlgorithmIdentifier.createByAlgorithm(null, keyAlgorithm);
    	    // The curve, the GOST parameter set and the PSS settings must be on the identifiers
    	    // before generate, which takes them as built.
    	    applyAlgorithmParams(keyAlgId, keyAlgorithm);
            applyRsaPssHash(keyAlgId, certAlgId, hashAlg);
    	    // Preservation is switched on and the imported key attached before generate runs.
    	    this.certificate.certificateRequest.setPreserveKeyMaterial(true);
    	    this.certificate.certificateRequest.setKeyMaterial(key);
    		this.certificate.certificateRequest.getRemoteSigningParams().setCertificateIndex(0);
    		// External hash calculation follows resetter.enabled. Certificate index is always 0.
    		this.certificate.certificateRequest.getRemoteSigningParams().setExternalHashCalculation(this.resetter.enabled);
    		// The intercept hooks bracket generation and receive the object being generated.
    		this.fireIntercept(0, "CertificateManager.BeforeGenerateCSR.CertificateRequest", this.certificate.certificateRequest);
    		this.certificate.certificateRequest.generate(keyAlgId, 0, certAlgId);
    		this.fireIntercept(0, "CertificateManager.AfterGenerateCSR.CertificateRequest", this.certificate.certificateRequest);
        } else if (this.caCertificate == null) { // generate self-signed certificate with the given key 

        	if (this.resetter.level != SO_INTERNAL && this.resetter.level != SO_EXTERNAL) {
        		ValueUtils.throwHexError(0x100002, "External generation requires external signing to be enabled too");
        		throw null;
        	}

        	int sigAlgorithmConstant;
        	String algName = this.certificate.publicKeyAlgorithm;
        	if (algName != null && algName.length() > 0) {
                int keyEncAlgorithmConstant = CryptoMappings.algorithmIdByName(this.certificate.publicKeyAlgorithm);
                int hashId = CryptoMappings.hashIdFromName(this.certificate.getHashAlgorithm());
                if (hashId != SBConstants.SB_ALGORITHM_UNKNOWN)
                	hashAlg = hashId;
                sigAlgorithmConstant = SBConstants.getSigAlgorithmByHashAlgorithm(keyEncAlgorithmConstant, hashAlg);
            } else {
    	        // An unmapped hash name is passed on as the unknown id.
    	        sigAlgorithmConstant = getCertAlgorithm(key, CryptoMappings.hashIdFromName(this.certificate.getHashAlgorithm()));
    	    }

            int keyAlgorithm = SBConstants.getKeyAlgorithmBySigAlgorithm(sigAlgorithmConstant);
            TElAlgorithmIdentifier certAlgId = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgorithmConstant);
            TElAlgorithmIdentifier keyAlgId = TElAlgorithmIdentifier.createByAlgorithm(null, keyAlgorithm);
            applyAlgorithmParams(keyAlgId, keyAlgorithm);
            applyRsaPssHash(keyAlgId, certAlgId, hashAlg);
    	    this.certificate.certificate.setPreserveKeyMaterial(true);
    	    this.certificate.certificate.setKeyMaterial(key);
            this.certificate.certificate.getRemoteSigningParams().setCertificateIndex(0);
            this.certificate.certificate.getRemoteSigningParams().setExternalHashCalculation(this.resetter.enabled);
                            
            this.fireIntercept(0, "CertificateManager.BeforeGenerate.Certificate", this.certificate.certificate);
            this.certificate.certificate.generate(keyAlgId, certAlgId, 0);
            this.fireIntercept(0, "CertificateManager.AfterGenerate.Certificate", this.certificate.certificate);
        } else { // generate a certificate signed by the CA certificate
            // Stays 0 when the spec names no public key algorithm.
            int keyEncAlgorithmConstant = 0;
            int sigAlgorithmConstant;
            String algName = this.certificate.publicKeyAlgorithm;
            if (algName != null && algName.length() > 0) {
                keyEncAlgorithmConstant = CryptoMappings.algorithmIdByName(this.certificate.publicKeyAlgorithm);
            }
        	// getHashAlgorithm must not be null here. An empty name falls back to the default
        	// signature algorithm for the CA key.
        	if (this.certificate.getHashAlgorithm().length() > 0) {
        		int hashId = CryptoMappings.hashIdFromName(this.certificate.getHashAlgorithm());
        		if (hashId != SBConstants.SB_ALGORITHM_UNKNOWN)
            		hashAlg = hashId;
                // The CA key signs this certificate, so the signature algorithm follows the CA's
                // public key algorithm, not the subject's.
                sigAlgorithmConstant = SBConstants.getSigAlgorithmByHashAlgorithm(caCertificate.certificate.getPublicKeyAlgorithm(), hashAlg);
                // The preferred hash is set only when a hash is named.
                this.certificate.certificate.setPreferredHashAlgorithm(hashAlg);
        	} else {
            	sigAlgorithmConstant = SBConstants.getSigAlgorithmByKeyAlgorithm(caCertificate.certificate.getPublicKeyAlgorithm());
            }
        		
           	int algID = SBConstants.getKeyAlgorithmBySigAlgorithm(keyEncAlgorithmConstant);
            TElAlgorithmIdentifier certAlgId = TElAlgorithmIdentifier.createByAlgorithm(null, sigAlgorithmConstant);
	        TElAlgorithmIdentifier keyAlgId = TElAlgorithmIdentifier.createByAlgorithm(null, algID);
	        applyAlgorithmParams(keyAlgId, algID);
	        applyRsaPssHash(keyAlgId, certAlgId, hashAlg);
	        this.certificate.certificate.setPreserveKeyMaterial(true);
	        this.certificate.certificate.setKeyMaterial(key);
                	
		    // remote signing parameters are only set up for external signing
	        if (this.resetter.level == SO_EXTERNAL) {
	            this.certificate.certificate.getRemoteSigningParams().setCertificateIndex(0);
	            this.certificate.certificate.getRemoteSigningParams().setExternalHashCalculation(this.resetter.enabled);
	        }
	                	
	        // Both the CA and the subject certificate go through an intercept before generation.
	        this.fireIntercept(0, "CertificateManager.BeforeGenerate.CACertificate", this.caCertificate.certificate);
	        this.fireIntercept(0, "CertificateManager.BeforeGenerate.Certificate", this.certificate.certificate);
	        this.certificate.certificate.generate(this.caCertificate.certificate, keyAlgId, certAlgId, 0);
	        this.fireIntercept(0, "CertificateManager.AfterGenerate.Certificate", this.certificate.certificate);
        }
    }
	
    /**
     * Maps the public format codes to library codes. For X.509, 7 becomes 5 and 5 becomes 4, while
     * 1, 2 and 6 pass unchanged. A CSR accepts only 1, 5 (PVK) and 2 (PEM). Anything else throws.
     */
    public final byte[] exportKeyToBuffer(int format, String password) {
    	byte[] ret;
    	
    	if ((this.certificate != null) && (this.certificate.source == CT_X509)) {
	        switch (format) {
	            case 7:
	                ret = this.certificate.certificate.saveKeyToBuffer(password, 5);
	                break;
	
	            case 5:
	                ret = this.certificate.certificate.saveKeyToBuffer(password, 4);
	                break;
	
	            case 1:
	                ret = this.certificate.certificate.saveKeyToBuffer(password, 1);
	                break;
	
	            case 2:
	                ret = this.certificate.certificate.saveKeyToBuffer(password, 2);
	                break;
	
	            case 6:
	                ret = this.certificate.certificate.saveKeyToBuffer(password, 6);
	                break;
	
	            default:
	                ValueUtils.throwError("Format not supported by X.509 private keys");
	                throw null;
	        }
    	} else if ((this.certificate != null) && (this.certificate.source == CT_CSR)) {
    	    switch (format) {
		        case 1:
		            ret = this.certificate.certificateRequest.saveKeyToBuffer();
		            break;
		
		        case 5:
		            ret = this.certificate.certificateRequest.saveKeyToBufferPVK(password);
		            break;
		
		        case 2:
		            ret = this.certificate.certificateRequest.saveKeyToBufferPEM(password);
		            break;

        	    default:
	                ValueUtils.throwHexError(0x1B00015, "Unsupported certificate or certificate request format");
	                throw null;
    	    }
    	} else {
            ValueUtils.throwHexError(0x100002, "No certificate or certificate request object attached: nothing to export");
            throw null;
    	}
    	return ret;
    }
    
    /**
     * Exports the certificate or CSR. For a CSR, exportKey and password are ignored, and only
     * formats 1 and 2 are accepted.
     */
    public final byte[] exportCertificate(int format, String password, boolean exportKey) {
    	byte[] ret = null;

    	if ((this.certificate != null) && (this.certificate.source == CT_X509)) {
            int encodingFormat = CryptoMappings.encodingFormatCode(format);

            // The export flag is set before the intercept so the hook sees it.
            this.certificate.certificate.setExportKey(exportKey);
            this.fireIntercept(0, "CertificateManager.BeforeSave.Certificate", this.certificate.certificate);

            // Format 2 saves the certificate with an empty password. When exportKey is set, the
            // key is saved with the password and appended.
            if (format == 2) {
	        	ret = exportKey
	        		? SBBufferUtils.sbConcatArrays(this.certificate.certificate.saveToBuffer("", encodingFormat), this.certificate.certificate.saveKeyToBuffer(password, 2))
	        		: this.certificate.certificate.saveToBuffer("", encodingFormat);
        	} else if (format == 3 && (this.pendingValue != null) && (this.pendingValue.length() > 0)) {
            	// PFX parameters apply only to format 3 with PfxAlgorithm set. An unparseable
            	// value throws instead of falling back to a plain save.
            	PbeCipherSelector pbSel = new PbeCipherSelector();
                if (pbSel.parseAlgorithmPair(this.pendingValue)) {
                	//PFX export with algorithm specification
                    TElMemoryStream st = new TElMemoryStream();
                    final int res = this.certificate.certificate.saveToStreamPFX(st, password, pbSel.primaryCipher, pbSel.secondaryCipher, 
                                    pbSel.kdf, pbSel.prf);
                    // A nonzero result is raised as the error code itself.
                    if (res != 0/*Error_NoError*/) {
                        ValueUtils.throwHexError(res, "Operation failed");
                        throw null;
                    } else {
                	    ret = SBStreams.streamReadAll(st);
                    }
                } else {
                    ValueUtils.throwHexError(0x1B00015, "Unsupported PFX parameters");
                    throw null;
                }
        	} else {
        		ret = this.certificate.certificate.saveToBuffer(password, encodingFormat);
        	}
    	} else if ((this.certificate != null) && (this.certificate.source == CT_CSR)) {
            this.fireIntercept(0, "CertificateManager.BeforeSave.CertificateRequest", this.certificate.certificateRequest);
            if (format == 1) {
            	ret = this.certificate.certificateRequest.saveToBuffer();
            } else if (format == 2) {
            	ret = this.certificate.certificateRequest.saveToBufferPEM();
            } else {
	            ValueUtils.throwHexError(0x1B00015, "Unsupported certificate or certificate request format");
	            throw null;
            }
    	} else {
            ValueUtils.throwHexError(0x100002, "No certificate or certificate request object attached: nothing to export");
            throw null;
    	}
    	
    	return ret;
    }

    @Override
    public final String getProperty(String name)
    {
    	// Names handled here return an empty string when their condition fails, for example a
    	// non-PKCS#11 key for SignaturePIN.
    	String ret = "";
    	
        if (SBStrUtils.stringEquals(name, "TempPath", true))
        	ret = this.pendingName;
        else if (SBStrUtils.stringEquals(name, "SignaturePIN", true)) {
            if (this.certificate != null && this.certificate.source == CT_X509
                && this.certificate.certificate != null
                && this.certificate.certificate.getKeyMaterial() != null
                && this.certificate.certificate.getKeyMaterial().getCryptoKey() != null
                && this.certificate.certificate.getKeyMaterial().getCryptoKey().getCryptoProvider() instanceof TElPKCS11CryptoProvider) {
                TElCustomCryptoProvider cryptoProvider = this.certificate.certificate.getKeyMaterial().getCryptoKey().getCryptoProvider();
                TElPKCS11CryptoProvider opts = cryptoProvider instanceof TElPKCS11CryptoProvider
                    ? (TElPKCS11CryptoProvider) cryptoProvider : null;
                TElCustomCryptoProviderOptions customOpts = opts.getOptions();
                TElPKCS11CryptoProviderOptions p11Opts = customOpts instanceof TElPKCS11CryptoProviderOptions
                    ? (TElPKCS11CryptoProviderOptions) customOpts : null;

                return p11Opts.getOperationPIN();
            }
        } else if (SBStrUtils.stringEquals(name, "EncAlgorithm", true)) {
            // An unknown algorithm reads back as an empty string.
            if (this.encAlgorithm != SBConstants.SB_ALGORITHM_UNKNOWN)
            	ret = CryptoMappings.algorithmNameFromID(encAlgorithm);
        } else if (SBStrUtils.stringEquals(name, "PfxAlgorithm", true)) {
        	 ret = this.pendingValue;
        } else if (SBStrUtils.stringStartsWith(name, "Ext", true)) {
            ret = this.getExtensionProperty(SBStrUtils.stringSubstring(name, 4));
        } else if (SBStrUtils.stringEquals(name, "PKCS11Label", true)) {
        	// Only an X.509 entry has a PKCS#11 label. A CSR reads back as an empty string.
        	if (this.certificate != null && this.certificate.source == CT_X509 &&
        		this.certificate.certificate != null) {
        		ret = this.certificate.certificate.getPKCS11Label();
        	}
        } else
            return super.getProperty(name);
        
        return ret;
    }
    
    public static void applyRsaPssHash(TElAlgorithmIdentifier keyAlgId, TElAlgorithmIdentifier certAlgId, int hashAlg) {
        // Salt size is the digest size in bytes, for example a 256-bit digest gives 256 >> 3 = 32.
        // certAlgId is updated only when keyAlgId is PSS.
        if (keyAlgId instanceof TElRSAPSSAlgorithmIdentifier) {
            ((TElRSAPSSAlgorithmIdentifier) keyAlgId).setHashAlgorithm(hashAlg);
            ((TElRSAPSSAlgorithmIdentifier) keyAlgId).setSaltSize(SBUtils.getDigestSizeBits(hashAlg) >> 3);
            ((TElRSAPSSAlgorithmIdentifier) keyAlgId).setMGFHashAlgorithm(hashAlg);

            if (certAlgId instanceof TElRSAPSSAlgorithmIdentifier) {
                ((TElRSAPSSAlgorithmIdentifier) certAlgId).setHashAlgorithm(hashAlg);
                ((TElRSAPSSAlgorithmIdentifier) certAlgId).setSaltSize(SBUtils.getDigestSizeBits(hashAlg) >> 3);
                ((TElRSAPSSAlgorithmIdentifier) certAlgId).setMGFHashAlgorithm(hashAlg);
            }
        }
    }
    public CertificateManager(Object owner, Object component) {
        super(owner, component);
        // externalSigner stays null unless the owner implements SignEvents2.
        if (owner instanceof SignEvents2) externalSigner = (SignEvents2) owner;
        this.pendingEntry = new CertificateSpec();
        this.altCertificate = new CertificateSpec();
        this.resetter = new ProtocolSettings2();
        // Property lists use CRLF as the separator.
        this.lineSeparator = PROP_DELIMITER;
        // reset runs only after pendingEntry, altCertificate and resetter exist.
        reset();
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    @Override
    public final void reinitialize() throws ClassNotFoundException {
        // Base state is reinitialized first, then this component's own reset runs.
        super.reinitialize();
        reset();
    }
}
