package app.signing;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomExtension;
import obnorix.Base.TElECDSAAlgorithmIdentifier;
import obnorix.Base.TElRSAAlgorithmIdentifier;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;
import obnorix.Base.TElStringList;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.PKI.TSBCSRRemoteSignEvent;
import obnorix.PKI.TSBCertRemoteSignEvent;

/**
 * A class that aggregates certificate, certificate request and certificate request generation functionality
 */
public final class CertificateManager extends ConfigPropertyHandler implements TSBCSRRemoteSignEvent.Callback,
        TSBCertRemoteSignEvent.Callback{

	public CertificateEntry certificate;
	public CertificateEntry caCertificate;
	public String pendingName;
	public int encAlgorithm;
	public String pendingValue;
	public ExternalSignHandler externalSigner;
	public CertificateEntry pendingEntry;
	public CertificateEntry altCertificate;
	public final FieldResetter resetter;

    /**
* Update an existing certificate
*/
	public final void updateCertificate(){
		if (certificate == null) {
			
			ValueUtils.throwHexError(1048578, "No certificate provided");
			
		}
		
		
		// Only a parsed certificate (source 1) can be regenerated. A request gets the same error
		// as a missing certificate.
		if ( certificate.source != 1) {
			
			ValueUtils.throwHexError(1048578, "No certificate provided");
			
		}
		// A self-signed certificate is re-signed with its own private key. Any other certificate
		// needs caCertificate with a private key.
		if (certificate.certificate.getSelfSigned()) {
			
			
			if ( !certificate.certificate.getPrivateKeyExists()) {
				
				ValueUtils.throwHexError(1048581, "Private key not found");
				
			}
			
			
			// A preferred hash of 32767 is replaced with 28932 before generation.
			if ( certificate.certificate.getPreferredHashAlgorithm() == 32767) {certificate.certificate.setPreferredHashAlgorithm(28932) ;}

			certificate.certificate.setPreserveKeyMaterial(true);

			// Samples are taken before and after generate() so both states of the certificate are
			// recorded.
			createSample(0, "CertificateManager.BeforeUpdate.Certificate", certificate.certificate);
			certificate.certificate.generate(certificate.certificate.getPublicKeyAlgorithm(), 0);
			
			
			createSample(0, "CertificateManager.AfterUpdate.Certificate", certificate.certificate);
		} else {

			
			if ( caCertificate == null ) {
				
				ValueUtils.throwHexError(1048578, "No certificate provided");
				
			}
			
			
			if ( !caCertificate.certificate.getPrivateKeyExists()) {
				
				ValueUtils.throwHexError(1048581, "Private key not found");
				
			}
			
			
			if ( certificate.certificate.getPreferredHashAlgorithm() == 32767) {certificate.certificate.setPreferredHashAlgorithm(28932) ;}

			certificate.certificate.setPreserveKeyMaterial(true);

			createSample(0, "CertificateManager.BeforeUpdate.Certificate", certificate.certificate);
			// The CA certificate is also sampled because it is the signer in this branch.
			createSample(0, "CertificateManager.BeforeUpdate.CACertificate", caCertificate.certificate);
			certificate.certificate.generate(caCertificate.certificate, certificate.certificate.getPublicKeyAlgorithm(), 0);
			
			
			createSample(0, "CertificateManager.AfterUpdate.Certificate", certificate.certificate);
		}

	}
	/**
* Reset everything
*/
	public final void reset(){
		pendingEntry.reset();
		altCertificate.reset();
		// Fields are reset before certificate and caCertificate are cleared and defaults are
		// assigned below.
		resetter.resetFields();
		certificate = null;
		caCertificate = null;
		// The entries take the manager's current lineSeparator again after their own reset.
		pendingEntry.lineSeparator = lineSeparator;
		altCertificate.lineSeparator = lineSeparator;
		// The remote-sign handlers are attached again on each reset, so signing through these
		// objects calls back into the callbacks of this class.
		pendingEntry.certificateRequest.setOnRemoteSign(new TSBCSRRemoteSignEvent(this));
		pendingEntry.certificate.setOnRemoteSign(new TSBCertRemoteSignEvent(this));
		altCertificate.certificate.setOnRemoteSign(new TSBCertRemoteSignEvent(this));
		// encAlgorithm starts at 32767, the same value updateCertificate checks for in the
		// preferred hash.
		encAlgorithm = 32767;
		pendingValue = "";
		pendingName = "";
	}
    @Override
    public final byte[] tsbCertRemoteSignEventCallback(Events.EventSource sender, byte[] RawTBSCertificate){
byte[] result;
		if (externalSigner != null) {
			
			TElX509CertificateEx signedCertificate = sender instanceof TElX509CertificateEx ? (TElX509CertificateEx) sender : null;
			
			String signAlgo = "";
			
			
			String schemeParams;
			String remoteParams;
			String hashAlgo;
			String digest;
			String[] refTemp15;
			String hashResult;
			
			remoteParams = "";
			// With external hash calculation the signer receives the data and hashes it itself
			// (InputIsHash=0). Otherwise the bytes passed on are already a hash.
			if ( signedCertificate.getRemoteSigningParams().getExternalHashCalculation()) {
				remoteParams = "InputIsHash=0";
			} else {
				remoteParams = "InputIsHash=1";
			}
			
			if ( signedCertificate.getGenSignatureAlgorithm() instanceof TElRSAPSSAlgorithmIdentifier) {
				
				remoteParams = remoteParams + ";Scheme=PSS";
				
				schemeParams = CryptoMappings.pssParamsToString(signedCertificate.getGenSignatureAlgorithm());
				// remoteParams is never null at this point, so the PSS parameters are simply
				// appended after ";Scheme=PSS".
				if ( remoteParams == null) {remoteParams = schemeParams;}
				else {if ( schemeParams != null) {remoteParams = remoteParams + schemeParams;}
				}
				
				hashAlgo = CryptoMappings.hashAlgorithmNameFromId((signedCertificate.getGenSignatureAlgorithm() instanceof TElRSAPSSAlgorithmIdentifier ? (TElRSAPSSAlgorithmIdentifier)signedCertificate.getGenSignatureAlgorithm() : (TElRSAPSSAlgorithmIdentifier)null).getHashAlgorithm());
			} else if ( signedCertificate.getGenSignatureAlgorithm() instanceof TElRSAAlgorithmIdentifier) {
				
				remoteParams = remoteParams + ";Scheme=PKCS1";
				
				hashAlgo = CryptoMappings.hashAlgorithmNameFromId((signedCertificate.getGenSignatureAlgorithm() instanceof TElRSAAlgorithmIdentifier ? (TElRSAAlgorithmIdentifier)signedCertificate.getGenSignatureAlgorithm() : (TElRSAAlgorithmIdentifier)null).getHashAlgorithm());
			} else if ( signedCertificate.getGenSignatureAlgorithm() instanceof TElECDSAAlgorithmIdentifier) {
				
				// ECDSA adds no Scheme entry, only the hash name.
				hashAlgo = CryptoMappings.hashAlgorithmNameFromId((signedCertificate.getGenSignatureAlgorithm() instanceof TElECDSAAlgorithmIdentifier ? (TElECDSAAlgorithmIdentifier)signedCertificate.getGenSignatureAlgorithm() : (TElECDSAAlgorithmIdentifier)null).getHashAlgorithm());
			} else {
				// An unrecognised signature algorithm gives an empty hash name, but the signer is
				// still called.
				hashAlgo = "";
			}
			
			// A null TBS block is sent as an empty hex string because the length falls back to 0.
			digest = ValueUtils.toHex(RawTBSCertificate, RawTBSCertificate != null ? RawTBSCertificate.length : 0);
			refTemp15 = new String[]{""};
			// signAlgo is always empty here. The signer returns its hex result through the
			// one-element array, which is decoded into the signature bytes.
			externalSigner.fireExternalSign(signAlgo, hashAlgo, remoteParams, digest, refTemp15);
			hashResult = ValueUtils.unpackStringRef(refTemp15);
			
			result = ValueUtils.hexToBytes(hashResult);
		} else {
			// Without an external signer the callback returns an empty array.
			result = SBUtils.emptyArray();
		}

		return result;
	}
    @Override
    public final byte[] tsbcsrRemoteSignEventCallback(Events.EventSource sender, byte[] RawTBSRequest){
byte[] result;
		if (externalSigner != null) {
			
			TElCertificateRequest request = sender instanceof TElCertificateRequest ? (TElCertificateRequest) sender : null;
			
			String signAlgo;
			
			
			String schemeParams;
			String pssParams;
			String remoteParams;
			String hashAlgo;
			String digest;
			String[] refTemp19;
			String hashResult;
			
			signAlgo = "";
			remoteParams = "";
			// External hash calculation means the signer hashes the data (InputIsHash=0).
			// Otherwise the request bytes are already a hash.
			if ( request.getRemoteSigningParams().getExternalHashCalculation()) {
				remoteParams = "InputIsHash=0";
			} else {
				remoteParams = "InputIsHash=1";
			}
			
			if ( request.getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) {
				
				remoteParams = remoteParams + ";Scheme=PSS";
				
				schemeParams = "";
				if ( request.getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) {if ( (pssParams = CryptoMappings.pssParamsToString(request.getSignatureAlgorithmIdentifier())) != null) {schemeParams = schemeParams + pssParams;}}
				if ( remoteParams == null) {remoteParams = schemeParams;}
				else {if ( schemeParams != null) {remoteParams = remoteParams + schemeParams;}
				}
				
				hashAlgo = CryptoMappings.hashAlgorithmNameFromId((request.getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier ? (TElRSAPSSAlgorithmIdentifier)request.getSignatureAlgorithmIdentifier() : (TElRSAPSSAlgorithmIdentifier)null).getHashAlgorithm());
			} else if ( request.getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) {
				
				remoteParams = remoteParams + ";Scheme=PKCS1";
				
				hashAlgo = CryptoMappings.hashAlgorithmNameFromId((request.getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier ? (TElRSAAlgorithmIdentifier)request.getSignatureAlgorithmIdentifier() : (TElRSAAlgorithmIdentifier)null).getHashAlgorithm());
			} else if ( request.getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier) {
				
				// ECDSA adds no Scheme entry.
				hashAlgo = CryptoMappings.hashAlgorithmNameFromId((request.getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier ? (TElECDSAAlgorithmIdentifier)request.getSignatureAlgorithmIdentifier() : (TElECDSAAlgorithmIdentifier)null).getHashAlgorithm());
			} else {
				hashAlgo = "";
			}
			
			digest = ValueUtils.toHex(RawTBSRequest, RawTBSRequest != null ? RawTBSRequest.length : 0);
			refTemp19 = new String[]{""};
			// signAlgo is always empty here. The hex result comes back through the one-element
			// array.
			externalSigner.fireExternalSign(signAlgo, hashAlgo, remoteParams, digest, refTemp19);
			hashResult = ValueUtils.unpackStringRef(refTemp19);
			
			result = ValueUtils.hexToBytes(hashResult);
		} else {
			result = SBUtils.emptyArray();
		}

		return result;
	}
    
/**
* Finds if an extension specified by name exists on a certificate and extracts it
*
* @param name           OID of the extension
* @param removeMatched  whether to remove matched extension from the list of parsed extensions
* @param requireIncluded add an extension with this OID when none is found
* @param oidList         Additional object identifiers
* @return extension if it's found
*/
	public final TElCustomExtension findExtension(String name, final boolean removeMatched, final boolean acceptMatched, final boolean requireIncluded, TElStringList oidList){
		ExtensionMatcher matcher = new ExtensionMatcher();

		int ext;

		matcher.name = name;
		matcher.removeMatched = removeMatched;
		matcher.acceptMatched = acceptMatched;
		matcher.requireIncluded = requireIncluded;
		matcher.oidList = oidList;

		// A missing certificate is rejected before any extension list is read.
		if ( certificate == null) {
			
			ValueUtils.throwHexError(1048578, "No certificate provided");
			
		}

		matcher.extension = null;

		// A null or empty name gives an empty OID and is not passed to strToOID.
		if ( matcher.name != null && matcher.name.length() > 0) {
			matcher.oid = SBStrUtils.strToOID(matcher.name);
		} else {
			matcher.oid = SBUtils.emptyArray();
		}
		if ( certificate.source == 1) {
			matcher.extensions = certificate.certificate.getExtensions();
		} else if ( certificate.source == 2) {
			matcher.extensions = certificate.certificateRequest.getExtensions();
		} else {
			// Only a certificate (source 1) or a request (source 2) has extensions. Any other
			// source returns null, even when requireIncluded is set.
			return null;
		}
		ext = -1;
		// Extensions are tried in this fixed order and the chain stops at the first match, so at
		// most one is picked. The second argument is a separate power-of-two flag per extension
		// and does not follow ext; in particular, ext 15 uses 2097152 while ext 16 uses 32768.
		if ( matcher.matchExtension(matcher.extensions.getAuthorityKeyIdentifier(), 1)) {ext = 0;}else if ( matcher.matchExtension(matcher.extensions.getSubjectKeyIdentifier(), 2)) {ext = 1;}else if ( matcher.matchExtension(matcher.extensions.getKeyUsage(), 4)) {ext = 2;}else if ( matcher.matchExtension(matcher.extensions.getPrivateKeyUsagePeriod(), 8)) {ext = 3;}else if ( matcher.matchExtension(matcher.extensions.getCertificatePolicies(), 16)) {ext = 4;}else if ( matcher.matchExtension(matcher.extensions.getPolicyMappings(), 32)) {ext = 5;}else if ( matcher.matchExtension(matcher.extensions.getSubjectAlternativeName(), 64)) {ext = 6;}else if ( matcher.matchExtension(matcher.extensions.getIssuerAlternativeName(), 128)) {ext = 7;}else if ( matcher.matchExtension(matcher.extensions.getBasicConstraints(), 256)) {
		ext = 8;
	} else if ( matcher.matchExtension(matcher.extensions.getNameConstraints(), 512)) {
		ext = 9;
	} else if ( matcher.matchExtension(matcher.extensions.getPolicyConstraints(), 1024)) {
		ext = 10;
	} else if ( matcher.matchExtension(matcher.extensions.getExtendedKeyUsage(), 2048)) {
		ext = 11;
	} else if ( matcher.matchExtension(matcher.extensions.getCRLDistributionPoints(), 4096)) {
		ext = 12;
	} else if ( matcher.matchExtension(matcher.extensions.getAuthorityInformationAccess(), 8192)) {
		ext = 13;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeCertType(), 16384)) {
		ext = 14;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeComment(), 2097152)) {
		ext = 15;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeBaseURL(), 32768)) {
		ext = 16;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeRevokeURL(), 65536)) {
		ext = 17;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeCARevokeURL(), 131072)) {
		ext = 18;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeRenewalURL(), 262144)) {
		ext = 19;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeCAPolicy(), 524288)) {
		ext = 20;
	} else if ( matcher.matchExtension(matcher.extensions.getNetscapeServerName(), 1048576)) {
		ext = 21;
	} else if ( matcher.matchExtension(matcher.extensions.getCommonName(), 4194304)) {
		ext = 22;
	} else if ( matcher.matchExtension(matcher.extensions.getSubjectDirectoryAttributes(), 8388608)) {
		ext = 23;
	} else if ( matcher.matchExtension(matcher.extensions.getOCSPNoCheck(), 16777216)) {
		ext = 24;
	} else if ( matcher.matchExtension(matcher.extensions.getQualifiedStatements(), 33554432)) {
		ext = 25;
	} else {
		// Other extensions are scanned only when no standard extension matched, and the loop stops
		// at the first one that processOtherExtension accepts.
		int otherCount = matcher.extensions.getOtherCount();
		for (int i = 0; i < otherCount;i++) {
			if ( matcher.processOtherExtension(i)) {
				ext = 26;
				break;
			}
		}
	}
		// Nothing matched: append an empty extension carrying the requested OID
		if ( matcher.requireIncluded && ext == -1) {
			
			// A placeholder is added only when a non-empty name was given. It carries the OID
			// parsed from that name, and its value is left empty.
			if ( matcher.name != null && matcher.name.length() > 0) {
				// Growing the count by one adds a new slot at the last index, which is then
				// fetched and becomes the returned extension.
				matcher.extensions.setOtherCount(matcher.extensions.getOtherCount() + 1);
				(matcher.extension = matcher.extensions.getOtherExtension(matcher.extensions.getOtherCount() - 1)).setOID(matcher.oid);
			}
		}
		return matcher.extension;
	}
    

}
