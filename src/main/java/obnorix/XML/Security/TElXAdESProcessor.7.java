package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;
import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public abstract class TElXAdESProcessor extends TSBBaseObject {
	protected TSBXAdESBeforeSaveUnsignedPropertyEvent FOnBeforeSaveUnsignedProperty = new TSBXAdESBeforeSaveUnsignedPropertyEvent();
	protected TSBXAdESBeforeCertificateValidateEvent FOnBeforeCertificateValidate = new TSBXAdESBeforeCertificateValidateEvent();
	protected TSBXAdESAfterCertificateValidateEvent FOnAfterCertificateValidate = new TSBXAdESAfterCertificateValidateEvent();
	protected TSBXAdESCertificateNeededEvent FOnCertificateNeeded = new TSBXAdESCertificateNeededEvent();

	protected TElX509Certificate FCachedSignerCertificate = null;
	protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
	protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
	protected TElOCSPResponseStorage FCachedOCSPResponses = new TElOCSPResponseStorage();
	protected boolean FCacheLoaded = false;
	protected ArrayList FCachedCertifiedNodes = new ArrayList();
	protected ArrayList FCachedCertifiedRevs = new ArrayList();
	protected Date[] FCachedCertifiedTimes = new Date[0];
	protected int FGracePeriod = 0;

	protected short FXAdESVersion = 1;
	protected short FXAdESForm = 1;

	protected TElCustomCertStorage FSigningCertificates = null;
	protected boolean FOwnSigningCertificates = false;
	protected TElXMLQualifyingProperties FQualifyingProperties = null;
	protected boolean FOwnQualifyingProperties = false;

	/**
	 * Ancestors are pushed before the node itself, so the formatter receives elements outermost
	 * first. Recursion stops at the parent of the SignedInfo element, which is still pushed, but
	 * its own ancestors are not. Only element nodes (type 1) are pushed.
	 */
	public static final void pushBackward(FormatterContext context, TElXMLDOMNode node) {
		if (node.getParentNode() != null) {
			if (context.self.FSignedInfoElement.getParentNode() != node) {
				pushBackward(context, node.getParentNode());
			}
		}

		if (node.getNodeType() == 1)
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, context.Formatter, (TElXMLDOMElement)(node));
	}

	public static final void doAfterCertificateValidate(ValidationContext context, TElX509Certificate certificate, TElX509CertificateValidator chain, TSBCertificateValidity validity, int validationType) {
		TSBXAdESAfterCertificateValidateEvent caller = context.self.FOnAfterCertificateValidate;
		// The event is raised only when a handler is assigned.
		if (null != caller.method.handler) {
			caller.invoke(context.self, certificate, chain, validity, validationType);
		}
	}

	public static final void doBeforeCertificateValidate(ValidationContext context, TElX509Certificate certificate, TElX509CertificateValidator chain) {
		TSBXAdESBeforeCertificateValidateEvent caller = context.self.FOnBeforeCertificateValidate;
		if (null != caller.method.handler) {
			caller.invoke(context.self, certificate, chain);
		}
	}

	public final void allowGracePeriod() {
		if (0 != FGracePeriod) {
			// The grace period is in seconds and blocks the calling thread. For example, 5 gives
			// 5000 ms. A value above 2147483 overflows the int multiplication.
			SBThreading.sleep(FGracePeriod * 1000);
		}
	}

	/**
	 * The before-save handler sees the element before it is placed in the document.
	 */
	public final void appendUnsignedSignatureProperty(TElXMLAdESElement element, TElXMLCustomFormatter formatter) {
		doBeforeSaveUnsignedProperty(element);

		// This must run before the unsigned signature properties are read below.
		ensureUnsignedSignatureProperties(formatter);

		TElXMLCustomElement unsignedSignatureProperties = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();

		// The formatter is re-initialised on the container before anything is inserted into it.
		reInitFormatter(formatter, unsignedSignatureProperties.getXMLElement());

		TElXMLDOMDocument ownerDocument = FQualifyingProperties.getXMLElement().getOwnerDocument();
		TElXMLDOMNode lastChild = unsignedSignatureProperties.getXMLElement().getLastChild();

		// a trailing whitespace-only text node is kept at the end
		if (lastChild == null || lastChild.getNodeType() != 3 || !SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(lastChild.getNodeValue()))) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, unsignedSignatureProperties.getXMLElement(), element, ownerDocument);
		}
		else {
			TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, unsignedSignatureProperties.getXMLElement(), lastChild, element, ownerDocument);
		}
	}

	public final void addTimestampValidationData(TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, TElOCSPResponseStorage ocspResponseStorage, String id, TElXMLCustomFormatter formatter) {
		// This does nothing when all three storages are null or empty, so no empty validation-data
		// element is written.
		if (((certStorage == null || certStorage.getCount() == 0) && (crlStorage == null || crlStorage.getCount() == 0)) && (ocspResponseStorage == null || ocspResponseStorage.getCount() == 0))
			return;

		// Timestamp validation data needs at least version 3.
		if (FXAdESVersion < 3)
			throw new EElXMLAdESError(726273, "Invalid XAdES version");

		// Version 3 is raised to 4 on the processor itself, so every later property added by this
		// object uses version 4.
		if (FXAdESVersion == 3)
			FXAdESVersion = 4;

		ensureUnsignedSignatureProperties(formatter);

		TElXMLTimeStampValidationData tsData = new TElXMLTimeStampValidationData(FXAdESVersion);

		FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList().add(tsData);

		// The URI is set only for a non-empty id.
		if (id != null && id.length() > 0)
			tsData.setURI(id);

		if (certStorage != null) {
			TElXMLCertificateValues certValues = tsData.getCertificateValues();

			for (int i = 0, tempVar = certStorage.getCount() - 1; i <= tempVar; i++) {
				certValues.getEncapsulatedX509Certificates().addCertificate(certStorage.getCertificate(i), FXAdESVersion);
			}
		}

		TElXMLRevocationValues revValues = tsData.getRevocationValues();

		if (crlStorage != null) {
			for (int i = 0, tempVar2 = crlStorage.getCount() - 1; i <= tempVar2; i++) {
				revValues.getCRLValues().addCRL(crlStorage.getCRL(i), FXAdESVersion);
			}
		}

		if (ocspResponseStorage != null) {
			for (int i = 0, tempVar3 = ocspResponseStorage.getCount() - 1; i <= tempVar3; i++) {
				revValues.getOCSPValues().addOCSPResponse(ocspResponseStorage.getResponse(i), FXAdESVersion);
			}
		}

		// The property is appended to the document and then the properties are reloaded, so the
		// in-memory view matches the XML.
		appendUnsignedSignatureProperty(tsData, formatter);
		reloadUnsignedSignatureProperties();
	}

	public final void addCompleteRevocationRefs(TElCustomCRLStorage crlStorage, TElOCSPResponseStorage ocspResponseStorage, short digestAlgorithm, boolean includeCertHash, TElXMLCustomFormatter formatter) {
		if (((crlStorage == null || crlStorage.getCount() == 0) && (ocspResponseStorage == null || ocspResponseStorage.getCount() == 0)))
			return;

		// Forms 8 and 16 are refused whatever the signature already holds.
		if (FXAdESForm == 8 || FXAdESForm == 16)
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");

		// Above form 5, new refs are refused only when a SigAndRefs or RefsOnly timestamp (V1 or
		// V2) is already present.
		if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) && (FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0
					|| FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0 || FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps().getCount() > 0
					|| FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() > 0)) {
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
		}

		ensureUnsignedSignatureProperties(formatter);

		String id = "";

		TElXMLCompleteRevocationRefs completeRevocationRefs = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs();

		if (crlStorage != null) {
			for (int i = 0, tempVar = crlStorage.getCount() - 1; i <= tempVar; i++) {
				String[] cridArr = new String[] { "" };
			    // The store handler runs before the ref is built. The id it returns becomes the
			    // identifier URI, and stays empty if the handler leaves it unset.
			    doStoreCRL(crlStorage.getCRL(i), cridArr);
				id = cridArr[0];
				int crlRefIndex = completeRevocationRefs.getCRLRefs().addCRL(crlStorage.getCRL(i), digestAlgorithm, FXAdESVersion);
				completeRevocationRefs.getCRLRefs().getCRLRef(crlRefIndex).getCRLIdentifier().setURI(id);
			}
		}

		if (ocspResponseStorage != null) {
			for (int i = 0, tempVar2 = ocspResponseStorage.getCount() - 1; i <= tempVar2; i++) {
				String[] cridArr = new String[] { "" };
			    doStoreOCSPResponse(ocspResponseStorage.getResponse(i), cridArr);
				id = cridArr[0];
				int ocspRefIndex = completeRevocationRefs.getOCSPRefs().addOCSP(ocspResponseStorage.getResponse(i), includeCertHash, digestAlgorithm, FXAdESVersion);
				completeRevocationRefs.getOCSPRefs().getOCSPRef(ocspRefIndex).getOCSPIdentifier().setURI(id);
			}
		}

		String[] _strArr = new String[] { id };
		SBUtils.releaseString(_strArr);

		// A null XML element means the refs are not in the document yet, so they are inserted.
		// Otherwise the existing element is replaced in place.
		if (completeRevocationRefs.getXMLElement() == null) {
			TElXMLDOMElement insertBeforeElement = null;

			// the refs go before the first element that is not allowed to precede them
			TElXMLDOMElement ep = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
			if (ep != null) {
				for (TElXMLDOMNode n = ep.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n.getNodeType() == 1) {
						String ns = n.getLocalName();
						// Only these elements may come before the revocation refs. For example,
						// with children SignatureTimeStamp, CompleteCertificateRefs and
						// SigAndRefsTimeStamp, the refs go before SigAndRefsTimeStamp. If every
						// child is on the list, the refs are appended. Non-element children are
						// skipped.
						if (!(ns.equals("CounterSignature") || ns.equals("SignaturePolicyStore") || ns.equals("TimeStampValidationData") || ns.equals("SignatureTimeStamp") || ns.equals("CompleteCertificateRefs") || ns.equals("CompleteCertificateRefsV2"))) {
							insertBeforeElement = (TElXMLDOMElement)(n);
							break;
						}
					}
				}
			}

			if (insertBeforeElement == null) {
				appendUnsignedSignatureProperty(completeRevocationRefs, formatter);
			}
			else {
				insertBeforeUnsignedSignatureProperty(completeRevocationRefs, insertBeforeElement, formatter);
			}
		}
		else {
			replaceUnsignedSignatureProperty(completeRevocationRefs, formatter);
		}

		reloadUnsignedSignatureProperties();
	}

	/**
	 * This is a linear scan, so collecting n responses costs O(n²) comparisons.
	 */
	public static final boolean containsOCSPResponse(ExtractionContext context,  TElOCSPResponse ocspResponse) {
		for (int i = 0; i < context.OCSPResponses.getCount(); i++) {
			if (ocspResponse.equalsTo((TElOCSPResponse)(context.OCSPResponses.getItem(i))))
				return true;
		}

		return false;
	}

	public static final void collectOCSPFromRefs(ExtractionContext context, TElXMLCompleteRevocationRefs refs) {
		if (refs.isEmpty())
			return;

		TElOCSPResponse ocspResponse = null;
		for (int i = 0, tempVar = refs.getOCSPRefs().getCount() - 1; i <= tempVar; i++) {
			TElXMLOCSPRef ocspRef = refs.getOCSPRefs().getOCSPRef(i);

			TElOCSPResponse[] roArr = new TElOCSPResponse[] { ocspResponse };
		    context.self.doRetrieveOCSPResponse(ocspRef.getOCSPIdentifier().getURI(), ocspRef, roArr);
			ocspResponse = roArr[0];

			// A retrieved response is stored only once, compared with equalsTo. The context list
			// holds its own copy.
			if (ocspResponse != null && !containsOCSPResponse(context, ocspResponse)) {
				TElOCSPResponse copy = new TElOCSPResponse();
				context.OCSPResponses.add_2(copy);
				copy.assign(ocspResponse);
			}
		}
	}

	public static final void collectOCSPFromValues(ExtractionContext context, TElXMLRevocationValues values) {
		if (values.isEmpty()) {
			return;
		}

		// Duplicates already collected from refs or earlier values are skipped. Each kept response
		// is copied into the context list.
		for (int i = 0, tempVar = values.getOCSPValues().getCount() - 1; i <= tempVar; i++) {
			if (!containsOCSPResponse(context, values.getOCSPValues().getOCSPResponse(i))) {
				TElOCSPResponse copy = new TElOCSPResponse();
				context.OCSPResponses.add_2(copy);
				copy.assign(values.getOCSPValues().getOCSPResponse(i));
			}
		}
	}

	public final void doBeforeSaveUnsignedProperty(TElXMLAdESElement prop) {
		TSBXAdESBeforeSaveUnsignedPropertyEvent caller = FOnBeforeSaveUnsignedProperty;

		if (null != caller.method.handler) {
			caller.invoke(this, prop);
		}
	}

	public final void doCertificateNeeded(TElCertificateLookup certLookup, TElX509Certificate[] certificate) {
		// The result stays null when neither the cache nor the handler supplies a certificate.
		certificate[0] = null;

		loadPKICache();

		if (certLookup != null) {
			// The cache is searched first. A null lookup skips the cache and goes straight to the
			// handler.
			int fidx = FCachedCertificates.findFirst(certLookup);
			if (fidx >= 0) {
				certificate[0] = FCachedCertificates.getCertificate(fidx);
				return;
			}
		}

		TSBXAdESCertificateNeededEvent caller = FOnCertificateNeeded;
		if (null != caller.method.handler) {
			certificate[0] = caller.invoke(this, certLookup);
			if (certificate[0] != null) {
				int certIdx = FCachedCertificates.indexOf(certificate[0]);
				if (certIdx < 0) {
					// The count is taken before adding, so it becomes the index of the appended
					// entry.
					certIdx = FCachedCertificates.getCount();
					FCachedCertificates.add(certificate[0], true);
				}

				// The caller always gets the cached instance, not the object the handler returned.
				certificate[0] = FCachedCertificates.getCertificate(certIdx);
			}
		}
	}

	public abstract int addSignatureTimestamp(TElCustomTSPClient timeStampClient, TElXMLCustomFormatter formatter);

	public abstract int addSigAndRefsTimestamp(TElCustomTSPClient timeStampClient, TElXMLCustomFormatter formatter);

	public abstract int addRefsOnlyTimestamp(TElCustomTSPClient timeStampClient, TElXMLCustomFormatter formatter);

	public abstract int addArchiveTimestamp(TElCustomTSPClient timeStampClient, TElXMLCustomFormatter formatter);

	/**
	 * Async completion needs a TElXMLSigner and qualifying properties that already have an XML
	 * element. Signing completes against that element's owner document.
	 */
	public final void counterSignatureCompleteAsyncSign(TElXMLProcessor processor, TElDCAsyncState state) {
		if (!(processor instanceof TElXMLSigner)) {
			throw new EElXMLAdESError(726287, "Signer processor expected");
		}
		else if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null) {
			throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
		}
		else {
			((TElXMLSigner)(processor)).completeAsyncSign(FQualifyingProperties.getXMLElement().getOwnerDocument(), state);
		}
	}

	@Override
	public void Destroy() {
		clearPKICache();

		// The PKI cache is cleared first, because that frees the certified revocation items while
		// their lists still exist.
		Object[] os = { FCachedOCSPResponses };
		SBUtils.freeAndNil(os);
		FCachedOCSPResponses = (TElOCSPResponseStorage)(os[0]);
		Object[] os1 = { FCachedCRLs };
		SBUtils.freeAndNil(os1);
		FCachedCRLs = (TElMemoryCRLStorage)(os1[0]);
		Object[] os2 = { FCachedCertificates };
		SBUtils.freeAndNil(os2);
		FCachedCertificates = (TElMemoryCertStorage)(os2[0]);
		// Signing certificates are freed only when this object owns them. Otherwise only the
		// reference is dropped.
		if (!FOwnSigningCertificates) {
			FSigningCertificates = null;
		}
		else {
			Object[] os3 = { FSigningCertificates };
			SBUtils.freeAndNil(os3);
			FSigningCertificates = (TElCustomCertStorage)(os3[0]);
		}

		clearCertifiedCache();
		Object[] os3 = { FCachedCertifiedRevs };
		SBUtils.freeAndNil(os3);
		FCachedCertifiedRevs = (ArrayList)(os3[0]);
		Object[] os4 = { FCachedCertifiedNodes };
		SBUtils.freeAndNil(os4);
		FCachedCertifiedNodes = (ArrayList)(os4[0]);
		FCachedCertifiedTimes = new Date[0];
		// Ownership of the qualifying properties follows the same rule.
		if (!FOwnQualifyingProperties) {
			FQualifyingProperties = null;
		}
		else {
			Object[] os5 = { FQualifyingProperties };
			SBUtils.freeAndNil(os5);
			FQualifyingProperties = (TElXMLQualifyingProperties)(os5[0]);
		}

		super.Destroy();
	}

	public final void clearPKICache() {
		FCachedOCSPResponses.clear();
		FCachedCRLs.clear();
		FCachedCertificates.clear();
		FCachedSignerCertificate = null;
		// Resetting the flag makes the next loadPKICache call reload the cache.
		FCacheLoaded = false;
		clearCertifiedCache();
	}

	public final void clearCertifiedCache() {
		for (int i = 0, tempVar = FCachedCertifiedRevs.getCount()-1; i <= tempVar; i++) {
			DestructibleObject item = (DestructibleObject)(FCachedCertifiedRevs.getItem(i));
			// Each slot is nulled before its item is freed, so the list never holds a freed
			// object.
			FCachedCertifiedRevs.setItem(i, null);

			Object[] os = { item };
			SBUtils.freeAndNil(os);
		}

		FCachedCertifiedRevs.clear();
		// Node entries are only cleared, never freed, unlike the revocation items.
		FCachedCertifiedNodes.clear();
		FCachedCertifiedTimes = new Date[0];
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
