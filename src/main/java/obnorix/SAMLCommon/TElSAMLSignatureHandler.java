/*
 * Signs SAML elements with an enveloped XML signature and checks signed elements, leaving the
 * outcome in result fields that callers read afterwards. protect builds a signer with one
 * reference to the element, adds key info from the configured certificate and storage, saves the
 * signature and can move it to just after the SAML 2.0 Issuer child. unprotect finds a Signature
 * or AuthSignature element and loads it into a verifier. It then decides whether the signer is
 * known, checks the signature, then the references, then optionally the signer certificate. Both
 * methods call reset first, so the result fields describe only the latest call; event handlers may
 * swap in their own signer, verifier or validator, which this class then does not free.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XMLSecurity.TElXMLEnvelopedSignatureTransform;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLReferenceList;
import obnorix.XMLSecurity.TElXMLSigner;
import obnorix.XMLSecurity.TElXMLVerifier;

/**
 * Signing and verification settings live in fields that clone copies; the F...Result,
 * FCertValidity and log fields are outputs rewritten by each protect or unprotect call.
 */
public class TElSAMLSignatureHandler extends TElSAMLSecurityHandler
{
	/**
	 * Passed to the key info when signing; when verifying it is used for the retry with
	 * FCertificate and merged into the trust store for certificate checks.
	 */
	protected TElCustomCertStorage FCertStorage;

	/**
	 * Stays cvInvalid, as set by reset, whenever unprotect does not reach the certificate check.
	 */
	protected TSBCertificateValidity FCertValidity;
	protected int FCertValidityReason;

	/**
	 * Owned copy made by setCertificate and freed in Destroy; a successful first signature check
	 * in unprotect replaces it with a copy of the verifier's signer certificate.
	 */
	protected TElX509Certificate FCertificate;

	protected boolean FValidateReferencesResult;
	protected TSBSAMLXMLSignatureValidity FValidateSignatureDetailedResult;
	protected boolean FValidateSignatureResult;
	/**
	 * Filled only when a certificate validator with a logger ran; otherwise empty after reset.
	 */
	protected String FValidationLog;
	/**
	 * Receives the exception message when unprotect fails with an exception.
	 */
	protected String FVerificationResult;
	/**
	 * Event holders owned by this handler; the getters and setters copy through fpcDeepCopy
	 * instead of sharing the holder objects.
	 */
	protected TSBSAMLCertValidatorPreparedEvent FOnValidatorPrepared = new TSBSAMLCertValidatorPreparedEvent();
	protected TSBSAMLCertValidatorFinishedEvent FOnValidatorFinished = new TSBSAMLCertValidatorFinishedEvent();
	protected TSBSAMLXMLSignerPreparedEvent FOnXMLSignerPrepared = new TSBSAMLXMLSignerPreparedEvent();
	protected TSBSAMLXMLVerifierPreparedEvent FOnXMLVerifierPrepared = new TSBSAMLXMLVerifierPreparedEvent();
	protected TSBSAMLXMLSignatureFoundEvent FOnSignatureFound = new TSBSAMLXMLSignatureFoundEvent();
	protected TSBSAMLXMLSignatureValidatedEvent FOnSignatureValidated = new TSBSAMLXMLSignatureValidatedEvent();
	/**
	 * Off by default; the signature-found handler can still switch the certificate check on for a
	 * single call.
	 */
	protected boolean FValidateCertificate = false;
	protected boolean FValidateReferences = true;
	/**
	 * The canonicalization, signature and digest codes are passed unchanged to the signer and the
	 * reference.
	 */
	protected short FCanonicalizationMethod = 3;
	protected boolean FSignatureAfterIssuer = true;
	protected short FSignatureMethod = 2;
	protected short FDigestMethod = 1;
	/**
	 * An empty date means the certificate check uses the current UTC time.
	 */
	protected Date FValidationMoment = SBUtils.emptyDateTime();
	protected boolean FOfflineMode = false;
	/**
	 * When false, unprotect reports failures by returning false instead of throwing EElSAMLError.
	 */
	protected boolean FThrowExceptionOnFailure = true;
	/**
	 * Searched to decide whether the signer is known, passed to validateSignature, and merged into
	 * the trust store.
	 */
	protected TElCustomCertStorage FKnownCertStorage = null;

	/**
	 * Calling reset puts the result fields in a defined state before any call.
	 */
	public TElSAMLSignatureHandler()
	{
		reset();
	}

	@Override
	public void Destroy()
	{
		// The one-element array lets freeAndNil write back into the slot; copying o[0] back stores
		// that outcome in the field. The same pattern is used for every object freed below.
		Object[] o = {FCertificate};
		SBUtils.freeAndNil(o);
		FCertificate = (TElX509Certificate) o[0];
		super.Destroy();
	}

	/**
	 * Copies settings and four event holders; storages are shared by reference, while
	 * setCertificate gives the copy its own certificate clone. Results and the signature-found and
	 * signature-validated holders are not copied.
	 */
	@Override
	public EventSender clone()
	{
		TElSAMLSignatureHandler result;
		result = new TElSAMLSignatureHandler();
		result.setValidateCertificate(FValidateCertificate);
		result.setValidateReferences(FValidateReferences);
		result.setCanonicalizationMethod(FCanonicalizationMethod);
		result.setSignatureAfterIssuer(FSignatureAfterIssuer);
		result.setSignatureMethod(FSignatureMethod);
		result.setDigestMethod(FDigestMethod);
		result.setThrowExceptionOnFailure(FThrowExceptionOnFailure);
		result.setValidationMoment(FValidationMoment);
		result.setOfflineMode(FOfflineMode);
		result.setCertStorage(FCertStorage);
		result.setKnownCertStorage(FKnownCertStorage);
		result.setCertificate(FCertificate);
		result.setOnValidatorPrepared(FOnValidatorPrepared);
		result.setOnValidatorFinished(FOnValidatorFinished);
		result.setOnSignerPrepared(FOnXMLSignerPrepared);
		result.setOnVerifierPrepared(FOnXMLVerifierPrepared);
		return result;
	}

	public short getCanonicalizationMethod()
	{
		return FCanonicalizationMethod;
	}

	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	public TSBCertificateValidity getCertValidity()
	{
		TSBCertificateValidity cvOk = TSBCertificateValidity.cvOk;
		return FCertValidity;
	}

	public int getCertValidityReason()
	{
		return FCertValidityReason;
	}

	public TElX509Certificate getCertificate()
	{
		return FCertificate;
	}

	public short getDigestMethod()
	{
		return FDigestMethod;
	}

	public TElCustomCertStorage getKnownCertStorage()
	{
		return FKnownCertStorage;
	}

	public boolean getOfflineMode()
	{
		return FOfflineMode;
	}

	/**
	 * Returns a new holder filled from the stored one, so changing the returned object does not
	 * affect this handler; use the setter to change it.
	 */
	public TSBSAMLXMLSignatureFoundEvent getOnSignatureFound()
	{
		TSBSAMLXMLSignatureFoundEvent result;
		result = new TSBSAMLXMLSignatureFoundEvent();
		FOnSignatureFound.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLXMLSignatureValidatedEvent getOnSignatureValidated()
	{
		TSBSAMLXMLSignatureValidatedEvent result;
		result = new TSBSAMLXMLSignatureValidatedEvent();
		FOnSignatureValidated.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLXMLSignerPreparedEvent getOnSignerPrepared()
	{
		TSBSAMLXMLSignerPreparedEvent result;
		result = new TSBSAMLXMLSignerPreparedEvent();
		FOnXMLSignerPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLCertValidatorFinishedEvent getOnValidatorFinished()
	{
		TSBSAMLCertValidatorFinishedEvent result;
		result = new TSBSAMLCertValidatorFinishedEvent();
		FOnValidatorFinished.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLCertValidatorPreparedEvent getOnValidatorPrepared()
	{
		TSBSAMLCertValidatorPreparedEvent result;
		result = new TSBSAMLCertValidatorPreparedEvent();
		FOnValidatorPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLXMLVerifierPreparedEvent getOnVerifierPrepared()
	{
		TSBSAMLXMLVerifierPreparedEvent result;
		result = new TSBSAMLXMLVerifierPreparedEvent();
		FOnXMLVerifierPrepared.fpcDeepCopy(result);
		return result;
	}

	public boolean getSignatureAfterIssuer()
	{
		return FSignatureAfterIssuer;
	}

	public short getSignatureMethod()
	{
		return FSignatureMethod;
	}

	public boolean getThrowExceptionOnFailure()
	{
		return FThrowExceptionOnFailure;
	}

	public boolean getValidateCertificate()
	{
		return FValidateCertificate;
	}

	public boolean getValidateReferences()
	{
		return FValidateReferences;
	}

	public boolean getValidateReferencesResult()
	{
		return FValidateReferencesResult;
	}

	/**
	 * ssvUnknown after reset; unprotect may set valid, corrupted, reference-corrupted,
	 * signer-not-found or failure.
	 */
	public TSBSAMLXMLSignatureValidity getValidateSignatureDetailedResult()
	{
		TSBSAMLXMLSignatureValidity ssvValid = TSBSAMLXMLSignatureValidity.ssvValid;
		return FValidateSignatureDetailedResult;
	}

	public boolean getValidateSignatureResult()
	{
		return FValidateSignatureResult;
	}

	public String getValidationLog()
	{
		return FValidationLog;
	}

	public Date getValidationMoment()
	{
		return FValidationMoment;
	}

	public String getVerificationResult()
	{
		return FVerificationResult;
	}

	/**
	 * Returns the element produced by signer.save, not necessarily elem itself; any exception
	 * escapes unchanged through rethrow.
	 */
	@Override
	public TElXMLDOMElement protect(TElXMLDOMDocument doc, TElXMLDOMElement elem)
	{
		try
		{
			TSBObject obj = new TSBObject();
			reset();

			// Tracks whether this method owns the signer, so the outer finally frees only a signer
			// it created.
			boolean createdSigner = false;
			TElXMLSigner signer = null;
			try
			{
				signer = new TElXMLSigner();
				createdSigner = true;
				signer.setCanonicalizationMethod(FCanonicalizationMethod);
				signer.setSignatureMethod(FSignatureMethod);

				TElXMLReferenceList refList = new TElXMLReferenceList();
				try
				{
					TElXMLReference reference = new TElXMLReference();
					// The enveloped-signature transform comes first so the digest skips the
					// Signature element that ends up inside elem; canonicalization then uses the
					// same method as the signer.
					reference.getTransformChain().add(new TElXMLEnvelopedSignatureTransform());
					reference.getTransformChain().addCanonicalizationTransform(FCanonicalizationMethod);
					reference.setURINode(elem);
					reference.setDigestMethod(FDigestMethod);

					// An existing ID gives "#ID"; an element directly under the document gets the
					// empty URI; any other element gets a random ID attribute, e.g. a random value
					// of 12345 gives ID "id-12345" and URI "#id-12345".
					String id = SBXMLUtils.getElementId(elem);
					String uri;

					if (((id != null ? id.length() : 0) > 0))
					{
						uri = id;
						uri = "#" + uri;
					}
					else if (elem.getParentNode() instanceof TElXMLDOMDocument)
						uri = "";
					else
					{
						// The mask widens the random value to a long read as unsigned 32 bits
						// before it is turned into text.
						uri = "id-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL);
						elem.setAttribStrings("ID", uri);
						// Reading the attribute back makes the URI match exactly what the element
						// stores.
						uri = elem.getAttribStrings("ID");
						uri = "#" + uri;
					}
					reference.setURI(uri);
					refList.add(reference);
					signer.setReferences(refList);

					// The key value is left out of KeyInfo; the data-params code is passed on as
					// is.
					TElXMLKeyInfoX509Data keyInfo = new TElXMLKeyInfoX509Data(false);
					try
					{
						keyInfo.setIncludeDataParams((short) 8);
						keyInfo.setIncludeKeyValue(false);
						keyInfo.setCertStorage(FCertStorage);
						keyInfo.setCertificate(FCertificate);
						signer.setKeyData(keyInfo);

						// A handler may return a different signer; ours is then freed at once and
						// createdSigner cleared, so the outer finally leaves the replacement
						// alone.
						if (FOnXMLSignerPrepared.method.method != null)
						{
							TElXMLSigner preparedSigner = FOnXMLSignerPrepared.invoke(this, signer);
							// a signer supplied by the handler replaces ours and is not freed here
							if (signer != preparedSigner)
							{
								Object[] o = {signer};
								SBUtils.freeAndNil(o);
								signer = preparedSigner;
								createdSigner = false;
							}
						}

						// Wrapping elem in a TSBObject lets save hand back the resulting element
						// through obj.value.
						TSBObject.assign(elem).fpcDeepCopy(obj);
						signer.save(obj);
						TElXMLDOMElement newElem = (TElXMLDOMElement)(obj.value);

						// Moves the saved Signature to just after Issuer by inserting a deep clone
						// and then removing the original from elem; without an Issuer child it
						// stays where save put it.
						if (FSignatureAfterIssuer)
						{
							TElXMLDOMNode issuerNode = SBXMLUtils.findChildElement(elem, "Issuer",
									"urn:oasis:names:tc:SAML:2.0:assertion", "saml");
							if (issuerNode != null)
							{
								TElXMLDOMNode child = signer.getSignature().getXMLElement().cloneNode(true);
								elem.insertBefore(child, issuerNode.getNextSibling());
								elem.removeChild(signer.getSignature().getXMLElement());
							}
						}

						return newElem;
					}
					finally
					{
						// The key info is freed here, and the signer's key data is cleared so a
						// signer still in use does not point at the freed object.
						Object[] o = {keyInfo};
						SBUtils.freeAndNil(o);
						keyInfo = (TElXMLKeyInfoX509Data) o[0];
						signer.setKeyData(null);
					}
				}
				finally
				{
					Object[] o = {refList};
					SBUtils.freeAndNil(o);
					refList = (TElXMLReferenceList) o[0];
				}
			}
			finally
			{
				if (createdSigner)
				{
					Object[] o = {signer};
					SBUtils.freeAndNil(o);
					signer = (TElXMLSigner) o[0];
				}
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Clears only the outputs; configuration, storages and FCertificate keep their values.
	 */
	public final void reset()
	{
		FCertValidity = TSBCertificateValidity.cvInvalid;
		FCertValidityReason = 0;
		FValidateReferencesResult = false;
		FValidateSignatureResult = false;
		FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvUnknown;
		FValidationLog = SBStrUtils.EmptyString;
		FVerificationResult = FValidationLog;
	}

	public void setCanonicalizationMethod(short value)
	{
		FCanonicalizationMethod = value;
	}

	public void setCertStorage(TElCustomCertStorage value)
	{
		FCertStorage = value;
	}

	/**
	 * Frees the previous copy and stores a clone of value, so the caller keeps ownership of the
	 * object it passes; null just clears the certificate.
	 */
	public final void setCertificate(TElX509Certificate value)
	{
		if (FCertificate != null)
		{
			Object[] o = {FCertificate};
			SBUtils.freeAndNil(o);
			FCertificate = (TElX509Certificate) o[0];
		}
		if (value != null)
		{
			FCertificate = new TElX509Certificate(null);
			value.clone(FCertificate, true);
		}
	}

	public void setDigestMethod(short value)
	{
		FDigestMethod = value;
	}

	public void setKnownCertStorage(TElCustomCertStorage value)
	{
		FKnownCertStorage = value;
	}

	public void setOfflineMode(boolean value)
	{
		FOfflineMode = value;
	}

	/**
	 * Copies into the existing holder, so later changes to value do not reach this handler.
	 */
	public void setOnSignatureFound(TSBSAMLXMLSignatureFoundEvent value)
	{
		value.fpcDeepCopy(FOnSignatureFound);
	}

	public void setOnSignatureValidated(TSBSAMLXMLSignatureValidatedEvent value)
	{
		value.fpcDeepCopy(FOnSignatureValidated);
	}

	public void setOnSignerPrepared(TSBSAMLXMLSignerPreparedEvent value)
	{
		value.fpcDeepCopy(FOnXMLSignerPrepared);
	}

	public void setOnValidatorFinished(TSBSAMLCertValidatorFinishedEvent value)
	{
		value.fpcDeepCopy(FOnValidatorFinished);
	}

	public void setOnValidatorPrepared(TSBSAMLCertValidatorPreparedEvent value)
	{
		value.fpcDeepCopy(FOnValidatorPrepared);
	}

	public void setOnVerifierPrepared(TSBSAMLXMLVerifierPreparedEvent value)
	{
		value.fpcDeepCopy(FOnXMLVerifierPrepared);
	}

	public void setSignatureAfterIssuer(boolean value)
	{
		FSignatureAfterIssuer = value;
	}

	public void setSignatureMethod(short value)
	{
		FSignatureMethod = value;
	}

	public void setThrowExceptionOnFailure(boolean value)
	{
		FThrowExceptionOnFailure = value;
	}

	public void setValidateCertificate(boolean value)
	{
		FValidateCertificate = value;
	}

	public void setValidateReferences(boolean value)
	{
		FValidateReferences = value;
	}

	public void setValidationMoment(Date value)
	{
		FValidationMoment = value;
	}

	/**
	 * Returns true when every check that ran passed; newElem[0] is set to null and never filled
	 * here. Failures either throw or return false, as set by FThrowExceptionOnFailure.
	 */
	@Override
	public boolean unprotect(TElXMLDOMDocument doc, TElXMLDOMElement elem, TElXMLDOMElement[] newElem)
	{
		try
		{
			newElem[0] = null;
			boolean knownSigner;
			boolean valid;
			// Mutable holders, so the signature-found handler can change both flags for this call.
			TSBBoolean backupIfNotFound = new TSBBoolean();
			TSBBoolean doValidateCertificate = new TSBBoolean();

			TElXMLKeyInfoX509Data keyInfo = null;
			TElXMLKeyInfoX509Data tmpX509;
			int idx;

			reset();

			newElem[0] = null;

			boolean createdVerifier = false;
			TElXMLVerifier verifier = null;

			try
			{
				verifier = new TElXMLVerifier();
				createdVerifier = true;

				// As in protect, a verifier returned by the handler replaces ours, and ownership
				// moves to whoever supplied it.
				if (FOnXMLVerifierPrepared.method.method != null)
				{
					TElXMLVerifier preparedVerifier = FOnXMLVerifierPrepared.invoke(this, verifier);
					if (verifier != preparedVerifier)
					{
						Object[] o = {verifier};
						SBUtils.freeAndNil(o);
						verifier = preparedVerifier;
						createdVerifier = false;
					}
				}

				TElXMLDOMNode signNode = elem;

				try
				{
					//find the signature node
					while ((signNode instanceof TElXMLDOMElement) && (ArrayHelper.compare(
							((TElXMLDOMElement) signNode).getLocalName(), "Signature") != 0)
							&& (ArrayHelper.compare(((TElXMLDOMElement) signNode).getLocalName(), "AuthSignature") != 0)
							&& (signNode.getParentNode() != null))
						signNode = signNode.getParentNode();
					// If the upward search reached the document because elem sits in no Signature,
					// the search restarts at elem; the next check covers elem being the document
					// itself, which is replaced by its root element.
					if (signNode instanceof TElXMLDOMDocument)
						signNode = elem;
					if (signNode instanceof TElXMLDOMDocument)
						signNode = ((TElXMLDOMDocument) signNode).getDocumentElement();
					//is it a signature element or does it contain one?
					if (!(signNode instanceof TElXMLDOMElement)
							|| ((ArrayHelper.compare(((TElXMLDOMElement) signNode).getLocalName(), "Signature") != 0)
							&& (ArrayHelper.compare(((TElXMLDOMElement) signNode).getLocalName(), "AuthSignature") != 0)
							&& (SBXMLUtils.findElementByName((TElXMLDOMElement) signNode, "Signature",
							"http://www.w3.org/2000/09/xmldsig#") == null)))
					{
						// The node is not a signature and has no xmldsig Signature inside it, so
						// the call returns false without throwing, and the detailed result stays
						// ssvUnknown.
						return false;
					}

					verifier.load((TElXMLDOMElement) signNode);

					//find our keyinfo
					tmpX509 = null;

					// Only the first X509 key info item is used; any later ones are ignored.
					for (idx = 0; idx < verifier.getSignature().getKeyInfo().getCount(); idx++)
					{
						if (verifier.getSignature().getKeyInfo().getItem(idx) instanceof TElXMLKeyInfoX509Data)
						{
							tmpX509 = (TElXMLKeyInfoX509Data) verifier.getSignature().getKeyInfo().getItem(idx);
							break;
						}
					}

					TElX509Certificate cert = null;
					TElCustomCertStorage stor = null;

					if (tmpX509 == null)
						knownSigner = false;
					else
					{
						// With no certificate in the key info, one is taken from its storage: the
						// first certificate when there are no chains, otherwise the certificate at
						// index getChain(0).
						if (tmpX509.getCertificate() == null)
						{
							if ((tmpX509.getCertStorage() != null) && (tmpX509.getCertStorage().getCount() > 0))
							{
								stor = tmpX509.getCertStorage();
								if (tmpX509.getCertStorage().getChainCount() <= 0)
									cert = tmpX509.getCertStorage().getCertificate(0);
								else
									cert = tmpX509.getCertStorage().getCertificate(
											tmpX509.getCertStorage().getChain(0));
							}
						}
						else
							cert = tmpX509.getCertificate();
						// A resolved certificate whose public key algorithm is one of these codes
						// makes the signer known at once, without searching FKnownCertStorage.
						if ((cert != null) && ((cert.getPublicKeyAlgorithm() == 0)
								|| (cert.getPublicKeyAlgorithm() == 12)
								|| (cert.getPublicKeyAlgorithm() == 11)
								|| (cert.getPublicKeyAlgorithm() == 4)
								|| (cert.getPublicKeyAlgorithm() == 23)
								|| (cert.getPublicKeyAlgorithm() == 25)
								|| (cert.getPublicKeyAlgorithm() == 24)
								|| (cert.getPublicKeyAlgorithm() == 26)
								|| (cert.getPublicKeyAlgorithm() == 21)))
						{
							knownSigner = true;
						}
						else
						{
							// using the known cert storage
							TElCertificateLookup lookup = new TElCertificateLookup();
							try
							{
								// The search uses issuer and serial number when present, else the
								// subject key identifier, else the signer is unknown; the criteria
								// and option codes are passed unchanged.
								if (tmpX509.getIssuerSerialCount() <= 0)
								{
									if (tmpX509.getSKICount() > 0)
									{
										lookup.setCriteria(128);
										lookup.setSubjectKeyIdentifier(SBUtils.cloneArray(tmpX509.getSKI(0)));
										lookup.setOptions((short) 3);
										knownSigner = FKnownCertStorage.findFirst(lookup) >= 0;
									}
									else
										knownSigner = false;
								}
								else
								{
									lookup.setCriteria(1025);
									lookup.getIssuerRDN().assign(tmpX509.getIssuerRDN(0));
									lookup.setSerialNumber(SBUtils.cloneArray(tmpX509.getSerialNumber(0)));
									lookup.setOptions((short) 3);
									knownSigner = FKnownCertStorage.findFirst(lookup) >= 0;
								}
							}
							finally
							{
								Object[] o = {lookup};
								SBUtils.freeAndNil(o);
								lookup = (TElCertificateLookup) o[0];
							}
						}
					}

					// Defaults before the handler runs: go on with validation, and check the
					// certificate only if FValidateCertificate is set.
					TSBBoolean.assign(true).fpcDeepCopy(backupIfNotFound);
					TSBBoolean.assign(FValidateCertificate).fpcDeepCopy(doValidateCertificate);
					// The handler gets issuer DN, serial number and key identifier from the key
					// info when present, else from the resolved certificate, else empty values.
					if (FOnSignatureFound.method.method != null)
					{
						if (tmpX509 != null)
						{
							if (tmpX509.getIssuerSerialCount() <= 0)
							{
								if (tmpX509.getSKICount() <= 0)
								{
									if (cert == null)
										FOnSignatureFound.invoke(this, "", SBUtils.emptyArray(),
												SBUtils.emptyArray(), knownSigner, backupIfNotFound, doValidateCertificate);
									else
									{
										byte[] ski;
										// The key identifier is read only when bit 2 is set in the
										// certificate's included-extensions mask; otherwise an
										// empty array is sent.
										if ((cert.getExtensions().getIncluded() & 2) != 2)
											ski = SBUtils.emptyArray();
										else
											ski = cert.getExtensions().getSubjectKeyIdentifier()
													.getKeyIdentifier();
										FOnSignatureFound.invoke(this, cert.getIssuerRDN().saveToDNString(),
												cert.getSerialNumber(), ski, knownSigner, backupIfNotFound, doValidateCertificate);
									}
								}
								else
									FOnSignatureFound.invoke(this, "", SBUtils.emptyArray(),
											tmpX509.getSKI(0), knownSigner, backupIfNotFound, doValidateCertificate);
							}
							else
								FOnSignatureFound.invoke(this, tmpX509.getIssuerRDN(0).saveToDNString(),
										tmpX509.getSerialNumber(0), SBUtils.emptyArray(), knownSigner, backupIfNotFound, doValidateCertificate);
						}
						else
							FOnSignatureFound.invoke(this, "", SBUtils.emptyArray(), SBUtils.emptyArray(),
									knownSigner, backupIfNotFound, doValidateCertificate);

						// A handler that cleared backupIfNotFound stops the call with false and no
						// exception: ssvSignerNotFound for an unknown signer, ssvUnknown
						// otherwise.
						if (TSBBoolean.not(backupIfNotFound))
						{
							FValidateSignatureDetailedResult = knownSigner ? TSBSAMLXMLSignatureValidity.ssvUnknown :
									TSBSAMLXMLSignatureValidity.ssvSignerNotFound;
							return false;
						}
					}

					// The first attempt uses the key material found in the document, along with
					// FKnownCertStorage.
					valid = verifier.validateSignature(FKnownCertStorage);
					FValidateSignatureResult = valid;

					if (!valid)
						FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvCorrupted;
					else
					{
						FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvValid;
						// On success the signer certificate is kept in FCertificate, replacing any
						// configured one, and is readable afterwards through getCertificate.
						setCertificate(verifier.getSignerCertificate());
					}
					// retry with the configured certificate as key data
					if (!valid && (FCertificate != null))
					{
						// This key info belongs to the method and is freed in the outer finally.
						keyInfo = new TElXMLKeyInfoX509Data(false);
						keyInfo.setCertificate(FCertificate);
						keyInfo.setCertStorage(FCertStorage);
						verifier.setKeyData(keyInfo);

						createdVerifier = true;
						if (FOnXMLVerifierPrepared.method.method != null)
						{
							TElXMLVerifier preparedVerifier = FOnXMLVerifierPrepared.invoke(this, verifier);
							if (verifier != preparedVerifier)
							{
								Object[] o = {verifier};
								SBUtils.freeAndNil(o);
								verifier = preparedVerifier;
								createdVerifier = false;
							}
						}
						// A failure here is final: it throws or returns false, unlike a failed
						// first attempt, which leads to this retry.
						valid = verifier.validateSignature(FKnownCertStorage);
						FValidateSignatureResult = valid;

						if (!valid)
						{
							FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvCorrupted;
							if (FThrowExceptionOnFailure)
								throw new EElSAMLError("Element signature is invalid");
							else
								return false;
						}
						else
							FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvValid;

						// After a successful retry, the certificate check uses the configured
						// certificate and storage.
						cert = FCertificate;
						stor = FCertStorage;
					}

					if (FValidateReferences)
					{
						// Reference digests are checked only after the signature has been checked;
						// failure sets ssvReferenceCorrupted.
						valid = verifier.validateReferences();
						FValidateReferencesResult = valid;
						if (!valid)
						{
							FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvReferenceCorrupted;
							if (FThrowExceptionOnFailure)
								throw new EElSAMLError("Element signature references validation failed");
							return false;
						}
					}

					// Runs only when the flag, possibly changed by the handler, is set and a
					// certificate was resolved.
					if (TSBBoolean.and(doValidateCertificate, cert != null))
					{
						TElX509CertificateValidator certValidator = new TElX509CertificateValidator(null);
						// The trust store merges the signature's storage with FKnownCertStorage
						// and is freed in the finally below.
						TElMemoryCertStorage trustedStor = new TElMemoryCertStorage();
						boolean createdValidator = true;
						try
						{
							if (stor != null)
								stor.exportTo(trustedStor);
							if (FKnownCertStorage != null)
								FKnownCertStorage.exportTo(trustedStor);

							certValidator.setOfflineMode(FOfflineMode);

							if (FOnValidatorPrepared.method.method != null)
							{
								TElX509CertificateValidator preparedValidator =
										FOnValidatorPrepared.invoke(this, certValidator, cert);
								// A validator supplied by the handler replaces ours and is not
								// freed here.
								if (certValidator != preparedValidator)
								{
									Object[] o = {certValidator};
									SBUtils.freeAndNil(o);
									certValidator = preparedValidator;
									createdValidator = false;
								}
							}

							// An empty FValidationMoment falls back to the current UTC time.
							Date moment = FValidationMoment;
							if (SBUtils.isEmptyDateTime(FValidationMoment))
							{
								moment = SBUtils.utcNow();
							}

							TElX509CertificateValidateResult vr = new TElX509CertificateValidateResult();
							try
							{
								certValidator.validate(cert, trustedStor, false, moment, vr);

								FCertValidity = vr.Validity;
								FCertValidityReason = vr.Reason;
							}
							finally
							{
								Object[] o = {vr};
								SBUtils.freeAndNil(o);
								vr = (TElX509CertificateValidateResult) o[0];
							}

							if (FOnValidatorFinished.method.method != null)
								FOnValidatorFinished.invoke(this, certValidator, cert, FCertValidity, FCertValidityReason);
							if (certValidator.getLogger() != null)
							{
								FValidationLog = certValidator.getLogger().getLog().getText();
							}

							// Only the validity value with ordinal 0 counts as valid.
							valid = FCertValidity.fpcOrdinal() == 0;

							// With exceptions off, an invalid certificate ends the call with false
							// while FCertValidity and the reason keep the details.
							if (!valid && FThrowExceptionOnFailure)
							{
								throw new EElSAMLError("Element signature certificate validation failed");
							}
						}
						finally
						{
							Object[] o = {trustedStor};
							SBUtils.freeAndNil(o);
							trustedStor = (TElMemoryCertStorage) o[0];
							if (createdValidator)
							{
								Object[] o1 = {certValidator};
								SBUtils.freeAndNil(o1);
								certValidator = (TElX509CertificateValidator) o1[0];
							}
						}
					}

					// Holds the result of the last check that ran.
					return valid;
				}
				catch (Exception e)
				{
					// Any exception in the checks is logged when the dumper is active, recorded as
					// ssvFailure with its message, then rethrown or turned into false.
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SAMLCommon",
								"SBXMLSAMLCore", "TElSAMLSignatureHandler",
								"Unprotect", e);
					FVerificationResult = e.getMessage();
					FValidateSignatureDetailedResult = TSBSAMLXMLSignatureValidity.ssvFailure;
					if (FThrowExceptionOnFailure)
						throw e;
					else
						return false;
				}
			}
			finally
			{
				// keyInfo is set only on the retry path; the verifier's key data is cleared before
				// the verifier can be freed.
				if (keyInfo != null)
				{
					Object[] o = {keyInfo};
					SBUtils.freeAndNil(o);
					keyInfo = (TElXMLKeyInfoX509Data) o[0];
					verifier.setKeyData(null);
				}
				if (createdVerifier)
				{
					Object[] o = {verifier};
					SBUtils.freeAndNil(o);
					verifier = (TElXMLVerifier) o[0];
				}
			}
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased at run time, so the throwable leaves unchanged whatever its
		// type; the RuntimeException return type only lets callers write throw rethrow(t).
		throw (T) thrown;
	}

}
