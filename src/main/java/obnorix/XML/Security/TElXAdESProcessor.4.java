package obnorix.XML.Security;

import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Abstract base that adds unsigned signature properties to an existing XAdES signature. Each add
 * method validates the current form, fills the matching property object, places it in the DOM, and
 * reloads the unsigned signature properties.
 */
public abstract class TElXAdESProcessor extends TSBBaseObject {
	
	/**
	 * The XAdES options.
	 */
	protected int FXAdESOptions = 0;
	/**
	 * The XAdES version.
	 */
	protected short FXAdESVersion = 1;
	/**
	 * The XAdES form.
	 */
	protected short FXAdESForm = 1;
	/**
	 * The Qualifying Properties.
	 */
	protected TElXMLQualifyingProperties FQualifyingProperties = null;

	/**
	 * Adds attribute certificate references.
	 * @param certificates a specified certificate storage
	 * @param hashAlgorithm a specified hash algorithm
	 * @param formatter a specified formatter
	 * @see TElXAdESProcessor#addAttributeRevocationRefs
	 * @see TElXAdESProcessor#addAttributeRevocationValues
	 * @see TElXAdESProcessor#addCertificateValues
	 * @see TElXAdESProcessor#reloadUnsignedSignatureProperties
	 */
	public final void addAttributeCertificateRefs(TElCustomCertStorage certificates, short hashAlgorithm, TElXMLCustomFormatter formatter) {
		int i;
		String key;
		TElXMLCompleteCertificateRefs refs;
		TElXMLCertIDListV2 refsV2;
		TElXMLDOMNode node;
		TElXMLDOMElement next;
		TElXMLDOMNode prev;

		// Empty input returns before the form checks, so an empty storage never throws, whatever
		// the form.
		if (certificates == null || certificates.getCount() == 0)
			return;
		// Forms 8 and 16 refuse any reference property, even when no time-stamps are present.
		if (this.FXAdESForm == 8 || this.FXAdESForm == 16)
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");
		// Form order is decided by xAdESFormGreaterThan, not by numeric comparison. Past form 5,
		// references are frozen once any SigAndRefs or RefsOnly time-stamp (either version)
		// exists, because those time-stamps cover the references.
		if (SBXMLAdES.xAdESFormGreaterThan(this.FXAdESForm, (short) 5) && (this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");
		
		// Called only after both checks, so a refused call never creates the container.
		ensureUnsignedSignatureProperties(formatter);
		
		refs = null;
		refsV2 = null;
		// Exactly one of refs and refsV2 is set here. Later branches repeat the same test, so
		// FXAdESForm must not change in between, or the null one is dereferenced.
		if (!SBXMLAdES.isExtendedXAdESForm(this.FXAdESForm))
			refs = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs();
		else
			refsV2 = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefsV2();

		key = "";
		for (i = 0; i < certificates.getCount(); i++)
		{
			// A one-element array serves as an out parameter for doStoreCertificate. It is reset
			// for each item so a URI from the previous certificate never carries over.
			String[] uriHolder = new String[1];
			ArrayHelper.initStringArray(uriHolder, 0);
			uriHolder[0] = "";
			doStoreCertificate(certificates.getCertificate(i), uriHolder);
			key = uriHolder[0];
			if (!SBXMLAdES.isExtendedXAdESForm(this.FXAdESForm))
			{
				// Bit 0 of FXAdESOptions is passed through as the flag. The returned index selects
				// the entry that receives the URI.
				int addCertificate = refs.getCertRefs().addCertificate(certificates.getCertificate(i), hashAlgorithm, (this.FXAdESOptions & 1) == 1, this.FXAdESVersion);
				refs.getCertRefs().getCertID(addCertificate).setURI(key);
			}
			else {
				int addCertificate = refsV2.addCertificate(certificates.getCertificate(i), hashAlgorithm, this.FXAdESVersion);
				refsV2.getCertID(addCertificate).setURI(key);
			}
		}

		// Only the last URI reaches releaseString. key is then reused to hold element names.
		String[] releaseHolder = new String[1];
		ArrayHelper.initStringArray(releaseHolder, 0);
		releaseHolder[0] = key;
		SBUtils.releaseString(releaseHolder);

		// the new property goes before the first element that is not one of the preceding properties
		node = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
		next = null;
		if (node != null)
		{
			// Only element nodes (DOM node type 1) are considered. This skip list ends at
			// CompleteRevocationRefs, so a new AttributeCertificateRefs lands after it. If nothing
			// else follows, the property is appended.
			for (prev = node.getFirstChild(); prev != null; prev = prev.getNextSibling())
			{
				if (prev.getNodeType() != 1)
					continue;
				key = prev.getLocalName();
				if (key.equals("CounterSignature") || key.equals("SignaturePolicyStore") || key.equals("TimeStampValidationData") || key.equals("SignatureTimeStamp") || key.equals("CompleteCertificateRefs") || key.equals("CompleteCertificateRefsV2") || key.equals("CompleteRevocationRefs"))
					continue;
				next = (TElXMLDOMElement)prev;
				break;
			}
		}

		// An element that already exists is replaced in place and keeps its position. The anchor
		// found above only matters for a new element.
		if (!SBXMLAdES.isExtendedXAdESForm(this.FXAdESForm))
		{
			if (refs.getXMLElement() == null)
			{
				if (next == null)
					appendUnsignedSignatureProperty(refs, formatter);
				else
					insertBeforeUnsignedSignatureProperty(refs, next, formatter);
			}
			else
				replaceUnsignedSignatureProperty(refs, formatter);
		}
		else
		{
			if (refsV2.getXMLElement() == null)
			{
				if (next == null)
					appendUnsignedSignatureProperty(refsV2, formatter);
				else
					insertBeforeUnsignedSignatureProperty(refsV2, next, formatter);
			}
			else
				replaceUnsignedSignatureProperty(refsV2, formatter);
		}

		reloadUnsignedSignatureProperties();
	}

	/**
	 * Adds attribute revocation references.
	 * @param CRLs a specified crl store
	 * @param OCSPResponses a list of OCSP responses
	 * @param hashAlgorithm a specified hash algorithm
	 * @param includeResponderID indicates that it is needed to include responder ID
	 * @param formatter a specified formatter
	 * @see TElXAdESProcessor#addAttributeCertificateRefs
	 * @see TElXAdESProcessor#addAttributeRevocationValues
	 * @see TElXAdESProcessor#addCertificateValues
	 * @see TElXAdESProcessor#reloadUnsignedSignatureProperties
	 */
	public final void addAttributeRevocationRefs(TElCustomCRLStorage CRLs, ArrayList OCSPResponses, short hashAlgorithm, boolean includeResponderID, TElXMLCustomFormatter formatter) {
		int i;
		TElXMLCompleteRevocationRefs refs;
		TElOCSPResponse rsp;
		String key;		
		TElXMLDOMNode node;
		TElXMLDOMElement next;
		TElXMLDOMNode prev;

		// Returns only when both sources are empty. CRLs alone or OCSP responses alone are enough
		// to proceed.
		if ((CRLs == null || CRLs.getCount() == 0) && (OCSPResponses == null  || OCSPResponses.getCount() == 0))
			return;

		if (this.FXAdESForm == 8 || this.FXAdESForm == 16)
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");
		if (SBXMLAdES.xAdESFormGreaterThan(this.FXAdESForm, (short) 5) && (this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");

		ensureUnsignedSignatureProperties(formatter);
		
		// CRL and OCSP references share one property, which has no V2 variant, so the same element
		// is used for every form.
		refs = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs();
		key = "";
		if (CRLs != null)
		{
			for (i = 0; i < CRLs.getCount(); i++)
			{
				// A fresh out-parameter holder for each CRL, filled by doStoreCRL.
				String[] uriHolder = new String[1];
				ArrayHelper.initStringArray(uriHolder, 0);
				uriHolder[0] = "";
				doStoreCRL(CRLs.getCRL(i), uriHolder);
				key = uriHolder[0];

				int addCRL = refs.getCRLRefs().addCRL(CRLs.getCRL(i), hashAlgorithm, this.FXAdESVersion);
				refs.getCRLRefs().getCRLRef(addCRL).getCRLIdentifier().setURI(key);
			}
		}

		if (OCSPResponses != null)
		{
			for (i = 0; i < OCSPResponses.getCount(); i++)
			{
				rsp = (TElOCSPResponse)OCSPResponses.getItem(i);

				// A fresh out-parameter holder for each response. The URI goes on the OCSP
				// identifier of the entry just added.
				String[] uriHolder = new String[1];
				ArrayHelper.initStringArray(uriHolder, 0);
				uriHolder[0] = "";
				doStoreOCSPResponse(rsp, uriHolder);
				key = uriHolder[0];

				int addOCSP = refs.getOCSPRefs().addOCSP(rsp, includeResponderID, hashAlgorithm, this.FXAdESVersion);
				refs.getOCSPRefs().getOCSPRef(addOCSP).getOCSPIdentifier().setURI(key);
			}
		}

		String[] releaseHolder = new String[1];
		ArrayHelper.initStringArray(releaseHolder, 0);
		releaseHolder[0] = key;
		SBUtils.releaseString(releaseHolder);

		// The anchor is searched only when the element is new. This list also skips
		// AttributeCertificateRefs and AttributeCertificateRefsV2, so revocation references follow
		// them.
		if (refs.getXMLElement() == null)
		{
			// the new property goes before the first element that is not one of the preceding properties
			node = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
			next = null;
			if (node != null)
			{
				for (prev = node.getFirstChild(); prev != null; prev = prev.getNextSibling())
				{
					if (prev.getNodeType() != 1)
						continue;
					key = prev.getLocalName();
					if (key.equals("CounterSignature") || key.equals("SignaturePolicyStore") || key.equals("TimeStampValidationData") || key.equals("SignatureTimeStamp") || key.equals("CompleteCertificateRefs") || key.equals("CompleteCertificateRefsV2") || key.equals("CompleteRevocationRefs") || key.equals("AttributeCertificateRefs") || key.equals("AttributeCertificateRefsV2"))
						continue;
					next = (TElXMLDOMElement)prev;
					break;
				}
			}

			if (next == null)
				appendUnsignedSignatureProperty(refs, formatter);
			else
				insertBeforeUnsignedSignatureProperty(refs, next, formatter);
		}
		else
			replaceUnsignedSignatureProperty(refs, formatter);

		reloadUnsignedSignatureProperties();
	}

	/**
	 * Adds attribute revocation values.
	 * @param CRLs a specified crl store
	 * @param OCSPResponses a list of OCSP responses
	 * @param formatter a specified formatter
	 * @see TElXAdESProcessor#addAttributeCertificateRefs
	 * @see TElXAdESProcessor#addAttributeRevocationRefs
	 * @see TElXAdESProcessor#addCertificateValues
	 * @see TElXAdESProcessor#reloadUnsignedSignatureProperties
	 */
	public final void addAttributeRevocationValues(TElCustomCRLStorage CRLs, ArrayList OCSPResponses, TElXMLCustomFormatter formatter) {
		int i;
		TElXMLRevocationValues values;

		if ((CRLs == null || CRLs.getCount() == 0) && (OCSPResponses == null || OCSPResponses.getCount() == 0))
			return;
		// Only the form limit applies here. Existing time-stamps and forms 8 and 16 are not
		// checked separately.
		if (SBXMLAdES.xAdESFormGreaterThan(this.FXAdESForm, (short) 7))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");

		ensureUnsignedSignatureProperties(formatter);
		values = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues();
		if (CRLs != null)
		{
			for (i = 0; i < CRLs.getCount(); i++)
				values.getCRLValues().addCRL(CRLs.getCRL(i), this.FXAdESVersion);
		}
		if (OCSPResponses != null)
		{
			for (i = 0; i < OCSPResponses.getCount(); i++)
			{
				TElOCSPResponse rsp = (TElOCSPResponse)OCSPResponses.getItem(i);
				values.getOCSPValues().addOCSPResponse(rsp, this.FXAdESVersion);
			}
		}

		// A new values element is always appended; no anchor is searched.
		if (values.getXMLElement() == null)
			appendUnsignedSignatureProperty(values, formatter);
		else
			replaceUnsignedSignatureProperty(values, formatter);

		reloadUnsignedSignatureProperties();
	}

	/**
	 * Adds certificate values.
	 * @param certificates a specified certificate storage
	 * @param formatter a specified formatter
	 * @see TElXAdESProcessor#addAttributeCertificateRefs
	 * @see TElXAdESProcessor#addAttributeRevocationRefs
	 * @see TElXAdESProcessor#addAttributeRevocationValues
	 * @see TElXAdESProcessor#reloadUnsignedSignatureProperties
	 */
	public final void addCertificateValues(TElCustomCertStorage certificates, TElXMLCustomFormatter formatter) {
		int i;

		if (certificates == null || certificates.getCount() == 0)
			return;
		// Same form limit as addAttributeRevocationValues.
		if (SBXMLAdES.xAdESFormGreaterThan(this.FXAdESForm, (short) 7))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");

		ensureUnsignedSignatureProperties(formatter);

		TElXMLCertificateValues certValues = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues();
		for (i = 0; i < certificates.getCount(); i++)
			certValues.getEncapsulatedX509Certificates().addCertificate(certificates.getCertificate(i), this.FXAdESVersion);

		if (certValues.getXMLElement() == null)
		{
			// CertificateValues must precede these siblings. RevocationValues is tried first. From
			// version 3 on, AttrAuthoritiesCertValues and then AttributeRevocationValues are
			// tried. The first one found becomes the anchor.
			TElXMLDOMElement node = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues().getXMLElement();
			if (node == null && this.FXAdESVersion >= 3)
				node = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttrAuthoritiesCertValues().getXMLElement();
			if (node == null && this.FXAdESVersion >= 3)
				node = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getXMLElement();
			if (node == null)
				appendUnsignedSignatureProperty(certValues, formatter);
			else
				insertBeforeUnsignedSignatureProperty(certValues, node, formatter);
		}
		else
			replaceUnsignedSignatureProperty(certValues, formatter);

		reloadUnsignedSignatureProperties();
	}

	/**
	 * Adds complete certificate references.
	 * @param certificates a specified certificate storage
	 * @param hashAlgorithm a specified hash algorithm
	 * @param formatter a specified formatter
	 * @see TElXAdESProcessor#reloadUnsignedSignatureProperties
	 */
	public final void addCompleteCertificateRefs(TElCustomCertStorage certificates, short hashAlgorithm, TElXMLCustomFormatter formatter) {
		int i;
		String key;
		TElXMLCompleteCertificateRefs refs;
		TElXMLCertIDListV2 refsV2;		
		TElXMLDOMNode node;
		TElXMLDOMElement next;
		TElXMLDOMNode prev;

		if (certificates == null || certificates.getCount() == 0)
			return;
		if (this.FXAdESForm == 8 || this.FXAdESForm == 16)
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");
		if (SBXMLAdES.xAdESFormGreaterThan(this.FXAdESForm, (short) 5) && (this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0 || this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to " + 
			    "existent signature with a higher XAdES form.");

		ensureUnsignedSignatureProperties(formatter);

		refs = null;
		refsV2 = null;
		if (!SBXMLAdES.isExtendedXAdESForm(this.FXAdESForm))
			refs = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs();
		else
			refsV2 = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefsV2();

		key = "";
		for (i = 0; i < certificates.getCount(); i++)
		{
			// doStoreCertificate runs for every certificate, even when the version below discards
			// the URI.
			String[] uriHolder = new String[1];
			ArrayHelper.initStringArray(uriHolder, 0);
			uriHolder[0] = "";
			doStoreCertificate(certificates.getCertificate(i), uriHolder);
			key = uriHolder[0];

			if (!SBXMLAdES.isExtendedXAdESForm(this.FXAdESForm))
			{
				int addCertificate = refs.getCertRefs().addCertificate(certificates.getCertificate(i), hashAlgorithm, (this.FXAdESOptions & 1) == 1, this.FXAdESVersion);
				// With version 1 the URI is never set on the certificate ID, unlike in
				// addAttributeCertificateRefs, which sets it for every version.
				if (this.FXAdESVersion != 1)
					refs.getCertRefs().getCertID(addCertificate).setURI(key);
			}
			else {
				int addCertificate = refsV2.addCertificate(certificates.getCertificate(i), hashAlgorithm, this.FXAdESVersion);
				if (this.FXAdESVersion != 1)
					refsV2.getCertID(addCertificate).setURI(key);
			}
		}

		String[] releaseHolder = new String[1];
		ArrayHelper.initStringArray(releaseHolder, 0);
		releaseHolder[0] = key;
		SBUtils.releaseString(releaseHolder);

		// the new property goes before the first element that is not one of the preceding properties
		node = this.FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
		next = null;
		if (node != null)
		{
			for (prev = node.getFirstChild(); prev != null; prev = prev.getNextSibling())
			{
				if (prev.getNodeType() != 1)
					continue;
				key = prev.getLocalName();
				// This skip list is shorter, so CompleteCertificateRefs lands right after these
				// four properties, ahead of any revocation or attribute references already
				// present.
				if (key.equals("CounterSignature") || key.equals("SignaturePolicyStore") || key.equals("TimeStampValidationData") || key.equals("SignatureTimeStamp"))
					continue;
				next = (TElXMLDOMElement)prev;
				break;
			}
		}

		if (!SBXMLAdES.isExtendedXAdESForm(this.FXAdESForm))
		{
			if (refs.getXMLElement() == null)
			{
				if (next == null)
					appendUnsignedSignatureProperty(refs, formatter);
				else
					insertBeforeUnsignedSignatureProperty(refs, next, formatter);
			}
			else
				replaceUnsignedSignatureProperty(refs, formatter);
		}
		else
		{
			if (refsV2.getXMLElement() == null)
			{
				if (next == null)
					appendUnsignedSignatureProperty(refsV2, formatter);
				else
					insertBeforeUnsignedSignatureProperty(refsV2, next, formatter);
			}
			else
				replaceUnsignedSignatureProperty(refsV2, formatter);
		}

		reloadUnsignedSignatureProperties();
	}
}
