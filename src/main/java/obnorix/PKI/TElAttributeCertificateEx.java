/*
 * Builds an attribute certificate that can sign itself with a private-key certificate and write
 * itself out. setSigningCert stores an owned clone of the certificate, makes its subject the only
 * issuer name, and picks a signature algorithm from the key type and FPreferredHashAlg.
 * setSignatureAlg puts the chosen identifier both in FSignatureAlg and in the signature field of
 * FCertInfo. On saving, the encoded certificate info is signed, and the algorithm identifier and
 * signature follow it as a bit string. The preferred hash must be set before setSigningCert, and
 * setSigningCert must run before any save.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TaggedFields;

import obnorix.Base.EElAttrCertificateError;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBAttrCert;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElAttributeCertificate;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBGeneralName;

public class TElAttributeCertificateEx extends TElAttributeCertificate
{
	/**
	 * Read only by setSigningCert; the default 28929 matches no case there, so the default
	 * algorithm of each key branch is used.
	 */
	protected int FPreferredHashAlg;
	/**
	 * An owned clone, freed on replacement and in Destroy; its key material signs and its subject
	 * becomes the issuer.
	 */
	protected TElX509Certificate FSignCert;
	
	/**
	 * Encodes toCertInfo, signs the bytes with FSignCert's key using the algorithm in FCertInfo's
	 * signature field, and returns the signature trimmed to its real length.
	 */
	public final byte[] createSignature(TElASN1ConstrainedTag toCertInfo) 
	{
	    byte[] result, signBytes;
	    TElPublicKeyCrypto crypto;
	    TElPublicKeyCryptoFactory factory;
	    
	    result = new byte[0];
	    signBytes = new byte[0];
	    SBUtils.checkLicenseKey();
	    // Checked before any encoding so that no work is done without a key to sign with.
	    if (FSignCert == null)
	        throw new EElAttrCertificateError(37633, "No signing certificate specified");
	    
	    // The first pass only measures the encoded size, the second one fills the buffer
	    byte[][] bufferHolder = new byte[1][];
	    // The holder carries an empty array and a size of 0, so the first saveToBuffer call only
	    // reports the needed size in initialSizeHolder.
	    ArrayHelper.reset(bufferHolder, 0);
	    bufferHolder[0] = signBytes;
	    int[] sizeHolder = new int[1];
	    int[] initialSizeHolder = new int[1];
	    initialSizeHolder[0] = 0;
	    toCertInfo.saveToBuffer(bufferHolder, 0, initialSizeHolder);
	    signBytes = bufferHolder[0];
	    int encodedSize = initialSizeHolder[0];
	    sizeHolder[0] = encodedSize;
	    // The buffer is resized to exactly the size reported by the measuring pass.
	    signBytes = (byte[])ArrayHelper.copyBytes(signBytes, new byte[encodedSize], false, true);
	    byte[][] encodedHolder = new byte[1][];
	    ArrayHelper.reset(encodedHolder, 0);
	    encodedHolder[0] = signBytes;
	    toCertInfo.saveToBuffer(encodedHolder, 0, sizeHolder);
	    signBytes = encodedHolder[0];
	    // The second pass may write fewer bytes than were reserved, so the buffer is trimmed to
	    // the size it returned.
	    signBytes = (byte[])ArrayHelper.copyBytes(signBytes, new byte[sizeHolder[0]], false, true);
	    
	    factory = new TElPublicKeyCryptoFactory(FCryptoProviderManager, FCryptoProvider);
	    try {
	        // The algorithm comes from FCertInfo's copy; setSignatureAlg sets it from the same
	        // value as FSignatureAlg, so the two agree.
	        crypto = factory.createInstance(FCertInfo.getSignature().getAlgorithm());
	    } /* TryFinally */
	    finally {
	        // The factory is freed right after it creates the instance, and the crypto object is
	        // used on its own from here on.
	        SBUtils.freeAndNil(new Object[]{factory});
	    } /* Finally */
	    try {
	        crypto.loadParameters(FCertInfo.getSignature());
	        // With input not marked as a hash, the crypto object is handed the full encoded bytes
	        // rather than a digest.
	        crypto.setInputIsHash(false);
	        crypto.setKeyMaterial(FSignCert.getKeyMaterial());
	        {
	            int initialSignatureSize = 0;
	            int signatureSize = 0;
	            // Called with an empty output and a size of 0, as with the encoding, and its
	            // return value is taken as the size to allocate.
	            signatureSize = crypto.signDetached(signBytes, 0, (signBytes == null)?(0):(signBytes.length), result, 0, initialSignatureSize);
	            result = (byte[])ArrayHelper.copyBytes(result, new byte[signatureSize], false, true);
	        }
	        // The real signing call fills the sized buffer, and the result is trimmed to the
	        // length it returns.
	        result = (byte[])ArrayHelper.copyBytes(result, new byte[crypto.signDetached(signBytes, 0, (signBytes == null)?(0):(signBytes.length), result, 0, result.length)], false, true);
	    } /* TryFinally */
	    finally {
	        // Runs even if signing throws, so the crypto object is freed and the encoded copy
	        // released in every case.
	        SBUtils.freeAndNil(new Object[]{crypto});
	        {
	            byte[][] releaseHolder = new byte[1][];
	            ArrayHelper.reset(releaseHolder, 0);
	            releaseHolder[0] = signBytes;
	            SBUtils.releaseArray(releaseHolder);
	            signBytes = releaseHolder[0];
	        }
	    } /* Finally */
	    
	    return result;
	} /* createSignature */

    public int getPreferredHashAlgorithm() 
    {
        return FPreferredHashAlg;
    } /* getPreferredHashAlgorithm */

    public TElX509Certificate getSigningCert() 
    {
        return FSignCert;
    } /* getSigningCert */

    public final void saveToFile(String fileName) 
    {
        // The stream is freed in the finally block even when saving fails.
        TElFileStream stream = new TElFileStream(fileName, 65);
        try 
        {
            saveToStream(stream);
        } /* TryFinally */
        finally 
        {
            SBUtils.freeAndNil(new Object[]{stream});
        } /* Finally */
        
    } /* saveToFile */

    public final void saveToStream(TElStream stream) 
    {
        // The whole structure is first built as an in-memory tag tree and only then written to the
        // stream.
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        
        try 
        {
            saveToTag(Tag);
            Tag.saveToStream(stream);
        } /* TryFinally */
        finally 
        {
            SBUtils.freeAndNil(new Object[]{Tag});
        } /* Finally */
    }

    /**
     * Appends three fields to toTag in order: the certificate info as a SEQUENCE, the signature
     * algorithm identifier, and the signature bit string.
     */
    public final void saveToTag(TElASN1ConstrainedTag toTag) 
    {
        TElASN1ConstrainedTag certInfo = (TElASN1ConstrainedTag)TaggedFields.addTaggedField(toTag, 
            (byte)SBASN1Tree.SB_ASN1_SEQUENCE, true);
        FCertInfo.saveToTag(certInfo);
        // Must follow FCertInfo.saveToTag, because the signature covers the tag just filled;
        // FSignatureValue is recomputed on every save.
        FSignatureValue = createSignature(certInfo);
        
        // addField returns the index of the new field, and getField fetches it to fill it.
        certInfo = (TElASN1ConstrainedTag)toTag.getField(toTag.addField(true));
        FSignatureAlg.saveToTag(certInfo);
            
        TElASN1SimpleTag Tag2 = (TElASN1SimpleTag)toTag.getField(toTag.addField(false));
        
        Tag2.setTagId((byte)SBASN1Tree.SB_ASN1_BITSTRING);
        // The raw signature bytes are wrapped by acWriteBitString before being set as the content.
        Tag2.setContent(SBAttrCert.acWriteBitString(FSignatureValue));
    }

    public void setPreferredHashAlgorithm(int value) 
    {
        FPreferredHashAlg = value;
    }

    /**
     * value must not be null, since it is cloned twice, and each previous identifier is freed
     * before its replacement.
     */
    public final void setSignatureAlg(TElAlgorithmIdentifier value) 
    {
        if (FSignatureAlg != null)
        {
            Object[] signatureAlgHolder = {FSignatureAlg};
            SBUtils.freeAndNil(signatureAlgHolder);
            FSignatureAlg = (TElAlgorithmIdentifier)signatureAlgHolder[0];
        }
        
        // Separate clones go to FSignatureAlg and to FCertInfo's signature, so later changes to
        // one do not reach the other.
        FSignatureAlg = (TElAlgorithmIdentifier)(value.clone());
        
        if (FCertInfo.getSignature() != null)
            SBUtils.freeAndNil(new Object[]{FCertInfo.getSignature()});
            
        FCertInfo.setSignature((TElAlgorithmIdentifier)value.clone());
    } /* setSignatureAlg */

    /**
     * Takes only a certificate with a private key and stores a clone of it. It sets the issuer to
     * that certificate's subject RDN, then picks the signature algorithm from the key type and
     * FPreferredHashAlg. The preferred hash must therefore be set before this call; changing it
     * afterwards does not change the chosen algorithm.
     */
    public final void setSigningCert(TElX509Certificate value) 
    {
        int Alg;
        
        // Both checks run before the old certificate is freed, so a rejected value leaves the
        // current state unchanged.
        if (value == null)
            throw new EElAttrCertificateError(37633, "No signing certificate specified");
        else
        {
            if (!value.getPrivateKeyExists())
                throw new EElAttrCertificateError(37634, "Signing certificate does not contain private key");
        }
        
        if (FSignCert != null)
        {
            Object[] signCertHolder = {FSignCert};
            SBUtils.freeAndNil(signCertHolder);
            FSignCert = (TElX509Certificate)signCertHolder[0];
        }
        
        // value is cloned into a fresh certificate, so the caller keeps ownership of the object it
        // passed in.
        value.clone(FSignCert = new TElX509Certificate(null), true);
        
        // Any earlier issuer names are cleared, so the signer's subject RDN is the one and only
        // issuer entry.
        FCertInfo.getIssuer().getIssuerName().clear();
        int nameIndex = FCertInfo.getIssuer().getIssuerName().add();
        {
            FCertInfo.getIssuer().getIssuerName().getName(nameIndex).getDirectoryName().assign(FSignCert.getSubjectRDN());
            FCertInfo.getIssuer().getIssuerName().getName(nameIndex).setNameType(TSBGeneralName.gnDirectoryName);
        }
        
        // Public key algorithm 0 maps the preferred hash to an algorithm; for example 28932 gives
        // 8 and an unmatched value gives 3.
        if (FSignCert.getPublicKeyAlgorithm() == 0)
        {
            switch (FPreferredHashAlg)
            {
                case 28930: Alg = 2;
                break;
                
                case 28931: Alg = 1;
                break;
                
                case 28932: Alg = 8;
                break;
                
                case 28933: Alg = 9;
                break;
                
                case 28934: Alg = 10;
                break;
                
                case 28935: Alg = 7;
                break;
                
                case 28937: Alg = 13;
                break;
                
                case 28943: Alg = 48;
                break;
                
                case 28944: Alg = 50;
                break;
                
                case 28945: Alg = 51;
                break;
                
                case 28946: Alg = 49;
                break;
                
                case 28947: Alg = 62;
                break;
                
                case 28948: Alg = 63;
                break;
                
                case 28949: Alg = 64;
                break;
                
                case 28950: Alg = 65;
                break;
                
                case 28951: Alg = 66;
                break;
                
                case 28952: Alg = 67;
                break;
                
                case 28953: Alg = 68;
                break;
                
                case 28954: Alg = 69;
                break;
                
                default: Alg = 3;
                break;
            }
        }
        else
        {
            // Key algorithm 11 always uses 11, whatever hash is preferred.
            if (FSignCert.getPublicKeyAlgorithm() == 11)
                Alg = 11;
            else
            {
                if (FSignCert.getPublicKeyAlgorithm() == 4)
                {
                    // For key algorithm 4, 28932 gives 35, and any hash not listed gives 5.
                    switch (FPreferredHashAlg)
                    {
                        case 28932: Alg = 35;
                        break;
                        
                        case 28935: Alg = 34;
                        break;
                        
                        case 28943: Alg = 60;
                        break;
                        
                        case 28946: Alg = 61;
                        break;
                        
                        case 28949: Alg = 86;
                        break;
                        
                        case 28950: Alg = 87;
                        break;
                        
                        default: Alg = 5;
                        break;
                    }
                }
                else
                {
                    if (FSignCert.getPublicKeyAlgorithm() == 21)
                    {
                        // For key algorithm 21, 28932 gives 18, and any hash not listed gives 15.
                        switch (FPreferredHashAlg)
                        {
                            case 28932: Alg = 18;
                            break;
                            
                            case 28933: Alg = 19;
                            break;
                            
                            case 28934: Alg = 20;
                            break;
                            
                            case 28935: Alg = 17;
                            break;
                            
                            case 28937: Alg = 32;
                            break;
                            
                            case 28943: Alg = 56;
                            break;
                            
                            case 28944: Alg = 58;
                            break;
                            
                            case 28945: Alg = 59;
                            break;
                            
                            case 28946: Alg = 57;
                            break;
                            
                            case 28947: Alg = 78;
                            break;
                            
                            case 28948: Alg = 79;
                            break;
                            
                            case 28949: Alg = 80;
                            break;
                            
                            case 28950: Alg = 81;
                            break;
                            
                            case 28951: Alg = 82;
                            break;
                            
                            case 28952: Alg = 83;
                            break;
                            
                            case 28953: Alg = 84;
                            break;
                            
                            case 28954: Alg = 85;
                            break;
                            
                            default: Alg = 15;
                            break;
                        }
                    }
                    else
                    {
                        // Key algorithms 23 and 24 map straight to 25 and 26; any other key type
                        // throws with its algorithm number in the message.
                        if (FSignCert.getPublicKeyAlgorithm() == 23)
                            Alg = 25;
                        else
                        {
                            if (FSignCert.getPublicKeyAlgorithm() == 24)
                                Alg = 26;
                            else
                                throw new EElAttrCertificateError(37635, "Unsupported signing certificate type (Public Key Algorithm is %d)", FSignCert.getPublicKeyAlgorithm());
                        }
                    }
                }
            }
        }
        
        // Goes through setSignatureAlg, so the outer identifier and the one inside the certificate
        // info are both replaced.
        setSignatureAlg(TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, Alg));
        
        // When both identifiers are TElRSAPSSAlgorithmIdentifier instances, the certificate's own
        // parameters overwrite both copies and replace what was chosen above.
        if ((FSignatureAlg instanceof TElRSAPSSAlgorithmIdentifier) && (FSignCert.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier))
        {
            FSignatureAlg.assign(FSignCert.getPublicKeyAlgorithmIdentifier());
            FCertInfo.getSignature().assign(FSignCert.getPublicKeyAlgorithmIdentifier());
        }
    } /* setSigningCert */

    public TElAttributeCertificateEx()
    {
        super();
        FPreferredHashAlg = 28929;
    }

    @Override
    public void Destroy() 
    {
        // The owned signing certificate is freed before the base class tears down its state.
        Object[] signCertHolder = {FSignCert};
        SBUtils.freeAndNil(signCertHolder);
        FSignCert = (TElX509Certificate)signCertHolder[0];
        super.Destroy();
    }
}
