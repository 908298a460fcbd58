/*
 * Loads a SOAP message from a file, stream or byte array and exposes its signatures as entries in
 * the inherited stores. It validates those signatures and lets callers read or edit elements
 * chosen by path before writing the result back out. Every public operation follows one pattern:
 * beginOperation loads the input and rebuilds the signature entries only when no operation is
 * pending, each call raises pendingCount, and saveMessage lowers it and writes output only when it
 * returns to zero after a successful edit. Validation works per signature handler: it locates the
 * signer certificate, lets listener callbacks skip or limit checking, runs the handler's verifier
 * and records a numeric status on the matching WsSecurityElement. While a verifier runs, it calls
 * back into tsbxmlResolveReferenceEventCallback, which binds each reference to a document element
 * or to stored URI data.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.SOAP.SBXMLSOAP;
import obnorix.SOAP.Security.SBXMLSOAPSecurity;
import obnorix.SOAP.Security.TElXMLWSSSignatureHandler;
import obnorix.SOAP.TElXMLSOAPBaseSignatureHandler;
import obnorix.SOAP.TElXMLSOAPCustomSignatureHandler;
import obnorix.SOAP.TElXMLSOAPMessage;
import obnorix.SOAP.TSBXMLSOAPSignatureValidationStatus;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXAdESVerifier;
import obnorix.XML.Security.TElXMLKeyInfoHMACData;
import obnorix.XML.Security.TElXMLKeyInfoItem;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLReferenceList;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.Security.TElXMLVerifier;
import obnorix.XML.Security.TSBXMLResolveReferenceEvent;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import app.crypto.support.EventSender;

/**
 * Implements the resolve-reference callback so that validateSignature can register this object
 * with each handler's verifier.
 */
public abstract class SoapSignatureDocument extends XmlSignatureSettings implements TSBXMLResolveReferenceEvent.Callback
{
	/**
	 * Holds the parsed message; loadSignature appends one entry per handler in order, so handler
	 * positions match entry positions in signatureElements.
	 */
	public final TElXMLSOAPMessage soapMessage = new TElXMLSOAPMessage(null);
	/**
	 * Handler of the signature being validated, set only after the signer checks let validation
	 * proceed and passed to the BeforeVerifyXAdES event; reset and clearSignatures set it back to
	 * null.
	 */
	public TElXMLSOAPBaseSignatureHandler currentHandler;
	
	public SoapSignatureDocument(Object inStream, Object outStream)
	{
		super(inStream, outStream);
		clearSignatures();
        // Initializes the SOAP and WS-Security support before any message is parsed into
        // soapMessage.
        SBXMLSOAP.initialize();
        SBXMLSOAPSecurity.initialize();
	}
	
	@Override
	public final EntityList createList()
	{
		// Entries live in a SOAPSignatureStore, which validateSignature relies on when it casts
		// signatureElements to reach its WsSecurityElement items.
		return new SOAPSignatureStore();
	}
	
	@Override
	public void setProperty(String propName, String propValue)
	{
		super.setProperty(propName, propValue);
	}
	
	@Override
	public String getProperty(String propName)
	{
		return super.getProperty(propName);
	}

	/**
	 * Builds one WsSecurityElement for the handler at index and appends it, so calling this for 0
	 * to count-1 in order keeps entry index i paired with handler i. Throws for an index outside
	 * the handler range or for a handler that is not a base signature handler.
	 */
	public final void loadSignature(int index)
	{
		TElXMLSOAPBaseSignatureHandler baseHandler = null;
		if (index < 0 || index >= soapMessage.getSignatureHandlerCount())
			ValueUtils.throwError("Index out of bounds");
		TElXMLSOAPCustomSignatureHandler handler = soapMessage.getSignatureHandler(index);
        boolean isBaseHandler = handler instanceof TElXMLSOAPBaseSignatureHandler;
        if (!isBaseHandler)
			ValueUtils.throwHexError(0x02000004, "Unsupported signature type");
		if (isBaseHandler)
			baseHandler = (TElXMLSOAPBaseSignatureHandler)(handler);
		WsSecurityElement securityElement = new WsSecurityElement();
		signatureElements.appendItem(securityElement);
		securityElement.owner = this;
		// Stores the path of the handler's signature element in the document, built with the
		// shared keyInfoSettings.
		securityElement.value = XmlSignatureUtils.buildElementPath(baseHandler.getXMLElement(), keyInfoSettings);
		if (baseHandler.getVerifier() != null)
		{
			// When the handler has a verifier, its state and reference list are copied into the
			// entry.
			XAdESSignerBase.readState(baseHandler.getVerifier(), securityElement);
			XmlSignatureSettings.addReferencesTo(securityElement, baseHandler.getReferences());
		}
		TElXAdESVerifier adesVerifier = (TElXAdESVerifier)(baseHandler.getXAdESProcessor());
		// For an XAdES signature the order is: configure the processor, read its state into the
		// entry, copy state, process, then write the entry's state back to the processor.
		if (adesVerifier != null)
		{
			configureXAdES(adesVerifier);
			XAdESSignerBase.readState(adesVerifier, securityElement);
			copyState(adesVerifier, securityElement);
			processXAdES(index, adesVerifier);
			XAdESSignerBase.writeState(adesVerifier, securityElement);
		}
		// Mode 1 marks a WS-Security signature handler; every other base handler gets mode 2.
		securityElement.setMode((baseHandler instanceof TElXMLWSSSignatureHandler) ? 1 : 2);
	}

	@Override
	public void reset() throws ClassNotFoundException
	{
		super.reset();
		// Besides the inherited reset, drops all parsed handlers and the current handler.
		soapMessage.clear();
		currentHandler = null;
	}

	/**
	 * Ends one pending operation. For example, a lone setElementText raises pendingCount from 0 to
	 * 1 in beginOperation; this call lowers it back to 0 and writes output if the edit succeeded.
	 * Inside an outer operation the count goes from 2 to 1 and nothing is written. Read-only
	 * operations pass false, so the count drops without writing.
	 */
	public final void saveMessage(boolean success) 
	{
		if (--pendingCount == 0 && success)
		{
			if (pendingCount > 0)
				ValueUtils.throwHexError(0x00100003, "Invalid component state");
			if (!ValueUtils.isNullOrEmpty(outputFileName) && outputStream != null)
				ValueUtils.throwHexError(0x00100002, "Either output filename or output stream should be specified, but not both");
			try
			{
				xmlDocument.setWriteBOM(writeBom);
				String eventPrefix = (namePrefix != null) ? namePrefix + ".BeforeSaveMessage.SOAPMessage" : ".BeforeSaveMessage.SOAPMessage";
	            // Listeners receive the message and then the document just before serialization,
	            // so changes they make in these events end up in the output.
	            emitEvent(0, eventPrefix, soapMessage);
				eventPrefix = (namePrefix != null) ? namePrefix + ".BeforeSaveDocument.XMLDocument" : ".BeforeSaveDocument.XMLDocument";
                emitEvent(0, eventPrefix, xmlDocument);
				// A file name takes priority; otherwise the document goes to a stream.
				if (!ValueUtils.isNullOrEmpty(outputFileName))
					xmlDocument.saveToFile(outputFileName, (short)0, keyName);
				else
				{
					TElStream outStream = null;
					// Without an output stream, the document is written to memory and its bytes
					// are kept in outputBytes. With a stream, tempPath decides between a memory
					// buffer and a temporary file in front of that stream.
					if (outputStream == null)
						outStream = new TElMemoryStream();
					else 
					if (ValueUtils.isNullOrEmpty(tempPath))
						outStream = new TElMemoryStream(null, outputStream);
					else
						outStream = new TElTempFileStream(tempPath, outputStream);
					try
					{
						xmlDocument.saveToStream(outStream, (short)0, keyName);
						if (outputStream == null)
						{
							outputBytes = CodeUtils.readAll(outStream);
						}
						
					}
					finally
					{
						// The stream is closed in finally, so it is released even when saving
						// throws.
						outStream.close();
					}
				}
			}
			catch (Exception e)
            {
				CodeUtils.throwWithMessage(e, "Failed to save the message");
            }
		}
		// Clamps the counter at zero. For example, if beginOperation fails at count 0, the
		// caller's finally still calls saveMessage, which drops the count to -1; without the
		// clamp, the next beginOperation would raise it to 0 without loading.
		if (pendingCount < 0)
			pendingCount = 0;
	}

    /**
     * Validates the handler at index and records the result on the entry at the same index.
     * validationStatus ends as 0 for valid, 1 or 3 when checking is skipped with or without a
     * located signer, 2 for a bad signature or failed XAdES check, 3 when no key is found, 5 for a
     * bad reference digest and 4 otherwise.
     */
    public final void validateSignature(int index)
	{
		TElXMLSOAPCustomSignatureHandler handler = soapMessage.getSignatureHandler(index);
        boolean isBaseHandler = handler instanceof TElXMLSOAPBaseSignatureHandler;
        if (!isBaseHandler)
			ValueUtils.throwHexError(0x02000004, "Unsupported signature type");
		TElXMLSOAPBaseSignatureHandler baseHandler = (!isBaseHandler) ? null : (TElXMLSOAPBaseSignatureHandler)(handler);
		currentConfig = signatureElements.getItem(index);
		WsSecurityElement securityElement = (WsSecurityElement) ((SOAPSignatureStore) signatureElements).items.get(index);
		// Clears the entry's earlier results before they are filled again.
		securityElement.reset();
		// Routes reference resolution during validate to this object's callback.
		baseHandler.getVerifier().setOnResolveReference(new TSBXMLResolveReferenceEvent(this));
		SignatureSearchResult signerEntry = null;
		TElXMLKeyInfoX509Data x509Data = null;
		// Prefers the first certificate embedded with the signature, registering it and using its
		// entry as the signer; KeyInfo is searched only when there are no embedded certificates.
		if (baseHandler.getCertificates().getCount() > 0)
		{
			int certIndex = addCertificate(baseHandler.getCertificates().getCertificate(0));
			securityElement.issuerIndex = certIndex;
			signerEntry = certificateSpecs.getEntry(certIndex);
		}
		else
		{
			{
				// Finds the first X509Data item in the signature's KeyInfo. The do-while compares
				// before incrementing, so it visits indices 0 to count-1, and it is skipped when
				// KeyInfo is empty because stop is then -1.
				int i__1 = 0;
				int stop__1 = baseHandler.getVerifier().getSignature().getKeyInfo().getCount() - 1;
				if (i__1 <= stop__1)
				{
					do
					{
						TElXMLKeyInfoItem keyInfoItem = baseHandler.getVerifier().getSignature().getKeyInfo().getItem(i__1);
						if (keyInfoItem instanceof TElXMLKeyInfoX509Data)
						{
							x509Data = (TElXMLKeyInfoX509Data)(keyInfoItem);
							break;
						}
					}
					while (i__1++ != stop__1);
				}
			}
			if (x509Data != null)
			{
				TElCertificateLookup lookup = new TElCertificateLookup(null);
				// Issuer name plus serial number is used before the subject key identifier when
				// both are present; either lookup runs against the certificate store, which is
				// prepared first.
				if (x509Data.getIssuerSerialCount() > 0)
				{
					lookup.setCriteria(0x0401); 
					lookup.getIssuerRDN().assign(x509Data.getIssuerRDN(0));
					// cloneArray gives the lookup its own copy of the serial number.
					lookup.setSerialNumber(SBBufferUtils.cloneArray(x509Data.getSerialNumber(0)));
					lookup.setOptions((short)0x0003);
					prepareCertStore();
					int foundIndex = certStore.findFirst(lookup);
					signerEntry = lookupSpecs.getEntry(foundIndex);
				}
				else 
				if (x509Data.getSKICount() > 0)
				{
					lookup.setCriteria(0x0080); 
					lookup.setSubjectKeyIdentifier(SBBufferUtils.cloneArray(x509Data.getSKI(0)));
					lookup.setOptions((short)0x0003);
					prepareCertStore();
					int foundIndex = certStore.findFirst(lookup);
					signerEntry = lookupSpecs.getEntry(foundIndex);
				}
			}
		}
		if (signerEntry != null)
		{
			securityElement.subjectName = signerEntry.getSubjectName();
			securityElement.issuerName = signerEntry.getIssuerName();
			securityElement.serialNumber = signerEntry.getSerialNumber();
			securityElement.subjectKeyId = signerEntry.getSubjectKeyIdentifier();
		}
		// One-element arrays serve as by-reference flags that checkSignerCertificate may clear:
		// validateFlag to skip this signature, validateChainFlag to skip chain checking.
		boolean[] validateFlag = { true };
		boolean[] validateChainFlag = { true };
		// The identity passed to the callback comes from the located certificate if there is one.
		// Otherwise it comes from the X509Data issuer and serial or its key identifier, or is
		// empty when there is no X509Data; X509Data with neither form is rejected as an invalid
		// key type.
		if (signerEntry != null)
			checkSignerCertificate(index, CodecUtils.joinWithColon(securityElement.entityName, securityElement.entityType), securityElement.issuerName, securityElement.serialNumber, securityElement.subjectKeyId, true, validateFlag, validateChainFlag);
		else 
		if (x509Data != null)
		{
			if (x509Data.getIssuerSerialCount() > 0)
				checkSignerCertificate(index, CodecUtils.joinWithColon(securityElement.entityName, securityElement.entityType), x509Data.getIssuerRDN(0).saveToDNString(), x509Data.getSerialNumber(0), SBUtils.emptyArray(), false, validateFlag, validateChainFlag);
			else 
			if (x509Data.getSKICount() > 0)
				checkSignerCertificate(index, CodecUtils.joinWithColon(securityElement.entityName, securityElement.entityType), "", SBUtils.emptyArray(), x509Data.getSKI(0), false, validateFlag, validateChainFlag);
			else
				ValueUtils.throwHexError(0x02000002, "Invalid key type");
		}
		else
			checkSignerCertificate(index, CodecUtils.joinWithColon(securityElement.entityName, securityElement.entityType), "", SBUtils.emptyArray(), SBUtils.emptyArray(), false, validateFlag, validateChainFlag);
		boolean validate = ValueUtils.unpackBoolRef(validateFlag);
		boolean validateChain = ValueUtils.unpackBoolRef(validateChainFlag);
		// For a skipped signature the status is 1 if a signer was located and 3 if not, and no
		// cryptographic check runs.
		if (!validate)
		{
			securityElement.validationStatus = (signerEntry != null) ? 1 : 3;
			return;
		}
		currentHandler = baseHandler;
		TElXAdESVerifier xadesVerifier = (TElXAdESVerifier)baseHandler.getXAdESProcessor();
		prepareXAdES(xadesVerifier);
		String eventPrefix = (namePrefix != null) ? namePrefix + ".AfterPrepareVerifier.XAdESVerifier" : ".AfterPrepareVerifier.XAdESVerifier";
		emitEvent(0, eventPrefix, xadesVerifier);
		// Signature method type 1 is verified with a copy of hmacKey. The copy is attached only
		// around the validate call and detached in finally, so the key does not stay on the
		// verifier.
		if (baseHandler.getVerifier().getSignatureMethodType() == 1)
		{
			TElXMLKeyInfoHMACData hmacData = new TElXMLKeyInfoHMACData(true);
			hmacData.getKey().setKey(SBBufferUtils.cloneArray(hmacKey));
			baseHandler.getVerifier().setKeyData(hmacData);
		}
		TSBXMLSOAPSignatureValidationStatus status = null;
		try
		{
			eventPrefix = (namePrefix != null) ? namePrefix + ".BeforeValidateSignature.SOAPSignatureHandler" : ".BeforeValidateSignature.SOAPSignatureHandler";
            emitEvent(0, eventPrefix, baseHandler);
			status = baseHandler.validate();
		}
		finally 
		{
			if (baseHandler.getVerifier().getSignatureMethodType() == 1)
				baseHandler.getVerifier().setKeyData(null);
		}
		// When the signature yields no key, validation is retried once against the prepared
		// certificate store; if there is still no key, the status becomes 3 before any signer info
		// is filled.
		if (status == TSBXMLSOAPSignatureValidationStatus.ssvsNoKey)
		{
			prepareCertStore();
			status = baseHandler.validate(certStore);
			if (status == TSBXMLSOAPSignatureValidationStatus.ssvsNoKey)
			{
				securityElement.validationStatus = 3;
				return;
			}
		}
		fillSignerInfo(securityElement, baseHandler.getSignerCertificate());
		if (status == TSBXMLSOAPSignatureValidationStatus.ssvsValid)
			securityElement.validationStatus = 0;
		else 
		if (status == TSBXMLSOAPSignatureValidationStatus.ssvsInvalidSignature)
			securityElement.validationStatus = 2;
		else 
		if (status == TSBXMLSOAPSignatureValidationStatus.ssvsInvalidReferenceDigest)
			securityElement.validationStatus = 5;
		else 
		if (status == TSBXMLSOAPSignatureValidationStatus.ssvsNoKey)
			securityElement.validationStatus = 3;
		else
			securityElement.validationStatus = 4;
		eventPrefix = (namePrefix != null) ? namePrefix + ".AfterPrepareVerifier.XAdESVerifier" : ".AfterPrepareVerifier.XAdESVerifier";
		emitEvent(0, eventPrefix, xadesVerifier);
		// A signature that passed gets a first XAdES check when its level is supported, with both
		// trailing flags false unlike the later call; a failure downgrades the status to 2.
		if (securityElement.validationStatus == 0)
		{
			XAdESSignerBase.readState(xadesVerifier, securityElement);
			if (CodecUtils.isSupportedCode(securityElement.xadesLevel) && !verifyXAdES(xadesVerifier, index, securityElement, false, false))
				securityElement.validationStatus = 2;
		}
		// When the whole signature is valid, every reference is reported as digest-valid without
		// being checked again. A reference beyond the count of elementIds gets index -1 and marks
		// no store entry.
		if (status == TSBXMLSOAPSignatureValidationStatus.ssvsValid)
		{
			for (int i__2 = 0; i__2 <= baseHandler.getReferences().getCount() - 1; i__2++)
			{
				int currentEntity = (i__2 >= securityElement.elementIds.items.size()) ? -1 : i__2;
				resetSelection();
				logStep(CodecUtils.joinWithColon(securityElement.entityName, securityElement.entityType), 0x00020000);
				TElXMLReference reference = baseHandler.getReferences().getReference(i__2);
				if (currentEntity >= 0)
					activeStore.getEntry(currentEntity).hasDigest = true;
				String elementId = reference.getID();
				String referenceUri = reference.getURI();
				String referenceType = reference.getRefType();
				if (eventListener != null)
                    ((eventListener instanceof SoapEventListener) ? (SoapEventListener) eventListener : null).fireReferenceValidated(currentEntity, elementId, referenceUri, referenceType, true);
			}
		}
		else
		{
			// After a digest failure each reference is checked on its own, so the store and the
			// listener learn which references fail.
			if (status == TSBXMLSOAPSignatureValidationStatus.ssvsInvalidReferenceDigest)
			{
				for (int i__3 = 0; i__3 <= baseHandler.getReferences().getCount() - 1; i__3++)
				{
					int currentEntity = (i__3 >= securityElement.elementIds.items.size()) ? -1 : i__3;
					resetSelection();
					logStep(CodecUtils.joinWithColon(securityElement.entityName, securityElement.entityType), 0x00020000);
					TElXMLReference reference = baseHandler.getReferences().getReference(i__3);
					boolean digestValid = baseHandler.getVerifier().validateReference(reference);
					if (currentEntity >= 0)
						activeStore.getEntry(currentEntity).hasDigest = digestValid;
					String elementId = reference.getID();
					String referenceUri = reference.getURI();
					String referenceType = reference.getRefType();
					if (eventListener != null)
                        ((eventListener instanceof SoapEventListener) ? (SoapEventListener) eventListener : null).fireReferenceValidated(i__3, elementId, referenceUri, referenceType, digestValid);
				}
			}
		}
		// The status callback can request an abort through abortFlag, which ends validation with
		// CancelledException before any XAdES or chain work.
		boolean[] abortFlag = { false };
		reportSignatureStatus(index, CodecUtils.joinWithColon(securityElement.entityName, securityElement.entityType), securityElement.issuerName, securityElement.serialNumber, securityElement.subjectKeyId, securityElement.validationStatus, abortFlag);
		if (ValueUtils.unpackBoolRef(abortFlag))
			throw new CancelledException();
		// Only a valid signature goes further: full XAdES verification when its level is
		// supported, otherwise chain verification if the callback left validateChain set. Both run
		// between beginBatch and endBatch, with endBatch in finally.
		if (securityElement.validationStatus == 0)
		{
			if (CodecUtils.isSupportedCode(securityElement.xadesLevel))
			{
				eventPrefix = (namePrefix != null) ? namePrefix + ".BeforeVerifyXAdES.SOAPSignatureHandler" : ".BeforeVerifyXAdES.SOAPSignatureHandler";
				emitEvent(0, eventPrefix, currentHandler);
				eventPrefix = (namePrefix != null) ? namePrefix + ".BeforeVerifyXAdES.XAdESVerifier" : ".BeforeVerifyXAdES.XAdESVerifier";
				emitEvent(0, eventPrefix, xadesVerifier);
				beginBatch();
				try
				{
					verifyXAdES(xadesVerifier, index, securityElement, validateChain, true);
				}
				finally 
				{
					endBatch();
				}
			}
			else 
			if (validateChain)
			{
				beginBatch();
				try
				{
					verifyCertificateChain(index, securityElement, baseHandler.getSignerCertificate(), baseHandler.getCertificates());
				}
				finally 
				{
					endBatch();
				}
			}
		}
		// validateAllSignatures sets dirty before its loop, so one failed signature with
		// pendingFlag set leaves dirty false after all handlers are done.
		if (securityElement.validationStatus != 0 && securityElement.pendingFlag != 0)
			dirty = false;
	}
    
	/**
	 * Validates every handler in order, with one chain validator registered for the whole loop.
	 * The finally block unregisters it and restores rootConfig and the selection even when a
	 * validation throws or is cancelled.
	 */
	public final void validateAllSignatures()
	{
		dirty = true;
		chainValidator = new TElX509CertificateValidator();
		try
		{
			validatorRegistry.register(chainValidator);
			for (int i__1 = 0; i__1 <= soapMessage.getSignatureHandlerCount() - 1; i__1++)
			{
				validateSignature(i__1);
			}
		}
		finally 
		{
			currentConfig = rootConfig;
			validatorRegistry.unregister(chainValidator);
			chainValidator = null;
			resetSelection();
		}
	}
	
	/**
	 * Forwards a resolve request to the listener when one is set.
	 */
	public void notifyResolveReference(int index, String refId)
	{
		if (eventListener != null) 
			((eventListener instanceof SoapEventListener) ? (SoapEventListener) eventListener : null).fireResolveReference(index, refId);
	}
	
    /**
     * Called by a signer or verifier while it resolves a reference. It finds the reference's
     * position in the sender's list, then either points the reference at the element selected by
     * the stored entry's defaultEncoding path or gives it the stored URI data.
     */
    @Override
    public final void tsbxmlResolveReferenceEventCallback(EventSender signatureObject, String Reference, TElXMLReference reference) 
    {
        String entityName = "";
        TElXMLReferenceList currentReferences = null;
        // For a signer the label stays empty; for a verifier the label comes from the entry whose
        // handler owns that exact verifier.
        if (signatureObject instanceof TElXMLSigner)
        {
        	currentReferences = ((!(signatureObject instanceof TElXMLSigner)) ? null : (TElXMLSigner)(signatureObject)).getReferences();
        }
        else
        {
        	currentReferences = ((TElXMLVerifier)(signatureObject)).getReferences();
        	for (int i = 0; i <= soapMessage.getSignatureHandlerCount() - 1; i++)
        	{
        		TElXMLSOAPCustomSignatureHandler handler = soapMessage.getSignatureHandler(i);
        		boolean isBaseHandler = handler instanceof TElXMLSOAPBaseSignatureHandler;
                // The search throws as soon as it meets a handler that is not a base handler, even
                // if a later handler would match.
                if (!isBaseHandler)
        			ValueUtils.throwHexError(0x02000004, "Unsupported signature type");
        		TElXMLSOAPBaseSignatureHandler baseHandler = (!isBaseHandler) ? null : (TElXMLSOAPBaseSignatureHandler)(handler);
        		if (baseHandler.getVerifier() == signatureObject)
        		{
        			SignatureConfig config = signatureElements.getItem(i);
        			entityName = CodecUtils.joinWithColon(config.entityName, config.entityType);
        			break;
        		}
        	}
        }
        resetSelection();
        logStep(entityName, 0x00020000);
        int entityIndex = -1;
        {
        	int i__0 = 0;
        	int stop__0 = currentReferences.getCount() - 1;
        	if (i__0 <= stop__0)
        	{
        		do
        		{
        			// Matches by identity, not equality, so the position found is that of this
        			// exact reference object; entityIndex stays -1 when it is absent.
        			if (currentReferences.getReference(i__0) == reference)
        			{
        				entityIndex = i__0;
        				break;
        			}
        		}
        		while (i__0++ != stop__0);
        	}
		}
        // Positions outside activeStore are ignored, and the reference is left as the sender built
        // it.
        if (entityIndex >= 0 && entityIndex < activeStore.items.size())
        {
            notifyResolveReference(entityIndex, Reference);
            if (entityIndex >= activeStore.items.size())
                return;
            SignatureReference entry = defaultStore.getEntry(entityIndex);
            if (!ValueUtils.isNullOrEmpty(entry.defaultEncoding))   
            {
                TElXMLDOMElement refElement = XmlSignatureUtils.selectElement(xmlDocument, entry.defaultEncoding, keyInfoSettings);
                // A missing element is an error only when the label is empty, as it is for a
                // signer; with a label, an unresolved path leaves the reference unchanged.
                if (ValueUtils.isNullOrEmpty(entityName) && refElement == null)
                {
                    ValueUtils.throwHexError(0x02600008, (entry.defaultEncoding != null) ? "XML element not found: " + entry.defaultEncoding : "XML element not found: ");
                }
                if (refElement != null)
                {
                    reference.setURINode(refElement);
                    // With an empty label, a non-empty defaultMimeType becomes the element's ID,
                    // but only if the element has no ID yet.
                    if (ValueUtils.isNullOrEmpty(entityName) && !ValueUtils.isNullOrEmpty(entry.defaultMimeType)
                            && ValueUtils.isNullOrEmpty(SBXMLUtils.getElementId(refElement)))
                        SBXMLUtils.setElementId(refElement, entry.defaultMimeType);
                }
            }
            else
            {
                // Without a path, non-empty stored URI data is copied onto the reference; empty or
                // null data leaves the reference as is.
                if (entry.reference.getURIData() != null && entry.reference.getURIData().length > 0)
                    reference.setURIData(SBBufferUtils.cloneArray(entry.reference.getURIData()));
            }
		}
	}

    /**
     * Replaces the text of the element at xpath within one operation. An unknown path raises
     * "Invalid value", and saveMessage writes the document only when the edit completes.
     */
    public final void setElementText(String xpath, String text)
	{
		boolean success = false;
		outputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
		try
		{
			beginOperation();
			try
			{
				TElXMLDOMElement element = XmlSignatureUtils.selectElement(xmlDocument, xpath, keyInfoSettings);
				if (element == null)
					ValueUtils.throwHexError(0x00100004, "Invalid value");
				element.setTextContent(SBXMLUtils.stringToXMLString(text));
				// A count above one means an outer operation already loaded the entries, so they
				// are rebuilt here after the edit; at depth one they were just rebuilt in
				// beginOperation.
				if (pendingCount > 1)
					reloadSignatures();
				success = true;
			}
			finally 
			{
				saveMessage(success);
			}
		}
		catch (OperationException error)
		{
			// Operation errors pass through unchanged; any other exception is wrapped with a
			// generic message.
			throw error;
		}
		catch (Exception e)
        {
			CodeUtils.throwWithMessage(e, "Operation failed");
        }
	}

	/**
	 * Same flow as setElementText, but it replaces the element's child markup instead of its text.
	 */
	public final void setInnerXml(String xpath, String xml)
	{
		boolean success = false;
		outputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
		try
		{
			beginOperation();
			try
			{
				TElXMLDOMElement element = XmlSignatureUtils.selectElement(xmlDocument, xpath, keyInfoSettings);
				if (element == null)
					ValueUtils.throwHexError(0x00100004, "Invalid value");
				element.setInnerXML(SBXMLUtils.stringToXMLString(xml));
				if (pendingCount > 1)
					reloadSignatures();
				success = true;
			}
			finally
			{
				saveMessage(success);
			}
		}
		catch (OperationException error)
		{
			throw error;
		}
		catch (Exception e)
        {
			CodeUtils.throwWithMessage(e, "Operation failed");
        }
	}

	/**
	 * Finds the entry by the label converted with toSequenceName and validates it inside an
	 * operation that never writes output.
	 */
	public final void validateSignatureByLabel(String label)
	{
		outputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
		try
		{
			beginOperation();
			try
			{
				int index = signatureElements.indexOfName(CodecUtils.toSequenceName(label));
				if (index < 0)
					ValueUtils.throwHexError(0x00100001, "Invalid entity label");
				validateSignature(index);
			}
			finally
			{
				// Restores the root configuration that validateSignature replaced with the entry's
				// configuration.
				currentConfig = rootConfig;
				saveMessage(false);
			}
		}
		catch (OperationException error)
		{
			throw error;
		}
		catch (Exception e)
        {
			CodeUtils.throwWithMessage(e, "Operation failed");
        }
	}

	/**
	 * Empties only the parsed message and currentHandler; the inherited stores keep their entries
	 * until reloadSignatures runs.
	 */
	public final void clearSignatures()
	{
		soapMessage.clear();
		currentHandler = null;
	}

	/**
	 * Read-only: saveMessage(false) ends the operation without writing, and the result stays null
	 * if an exception is wrapped and rethrown.
	 */
	public final String getInnerXml(String xpath)
	{
		String result = null;
		outputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
		try
		{
			beginOperation();
			try
			{
				TElXMLDOMElement element = XmlSignatureUtils.selectElement(xmlDocument, xpath, keyInfoSettings);
				if (element == null)
					ValueUtils.throwHexError(0x00100004, "Invalid value");
				result = SBXMLUtils.xmlStringToString(element.getInnerXML());
			}
			finally
			{
				saveMessage(false);
			}
		}
		catch (OperationException error)
		{
			throw error;
		}
		catch (Exception e)
        {
			CodeUtils.throwWithMessage(e, "Operation failed");
        }
		return result;
	}

	/**
	 * Like getInnerXml, but the returned markup includes the element's own tag.
	 */
	public final String getOuterXml(String xpath)
	{
		String result = null;
		outputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
		try
		{
			beginOperation();
			try
			{
				TElXMLDOMNode node = XmlSignatureUtils.selectElement(xmlDocument, xpath, keyInfoSettings);
				if (node == null)
					ValueUtils.throwHexError(0x00100004, "Invalid value");
				result = SBXMLUtils.xmlStringToString(node.getOuterXML());
			}
			finally
			{
				saveMessage(false);
			}
		}
		catch (OperationException error)
		{
			throw error;
		}
		catch (Exception e)
        {
			CodeUtils.throwWithMessage(e, "Operation failed");
        }
		return result;
	}
	
	public final String getTextContent(String xpath)
	{
		String result = null;
		outputBytes = ValueUtils.resizeBytes(0, (byte[]) null);
		try
		{
			beginOperation();
			try
			{
				TElXMLDOMElement element = XmlSignatureUtils.selectElement(xmlDocument, xpath, keyInfoSettings);
				if (element == null)
					ValueUtils.throwHexError(0x00100004, "Invalid value");
				result = SBXMLUtils.xmlStringToString(element.getTextContent());
			}
			finally
			{
				saveMessage(false);
			}
		}
		catch (OperationException error)
		{
			throw error;
		}
		catch (Exception e)
        {
			CodeUtils.throwWithMessage(e, "Operation failed");
        }
		return result;
	}

	/**
	 * Loading happens only in the outermost call: at pendingCount 0 it checks and parses the
	 * input, rebuilds the entries, and notifies listeners, which may cancel. It then validates all
	 * signatures when validateOnLoad is set and any exist. The count is raised only afterwards, so
	 * a failure while loading leaves it unchanged.
	 */
	public final void beginOperation() 
	{
		if (pendingCount == 0) 
		{
			validateInputs();
			try 
			{
				reloadSignatures();
                notify("MessageLoaded", "");
				boolean[] cancelFlag = { false };
				if (eventListener != null)
                    ((eventListener instanceof SoapEventListener) ? (SoapEventListener) eventListener : null).fireMessageLoaded(cancelFlag);
				if (ValueUtils.unpackBoolRef(cancelFlag))
					ValueUtils.throwHexError(0x00100006, "Cancelled by the user");
				if (validateOnLoad && signatureElements.items.size() > 0)
					validateAllSignatures();
			} 
			catch (OperationException error) 
			{
				throw error;
			}
			catch (Exception e) 
			{
				CodeUtils.throwWithMessage(e, "Failed to load the file");
			} 
		}
		pendingCount++;
	}

	/**
	 * Requires no pending operation. The input comes from the file name, then the stream, then
	 * inputBytes. File name and stream are mutually exclusive, and inputBytes is used only when
	 * both are absent.
	 */
	public final void validateInputs() 
	{
		if (pendingCount > 0)
			ValueUtils.throwHexError(0x00100003, "Invalid component state");
		if (ValueUtils.isNullOrEmpty(inputFileName) && inputStream == null && (inputBytes == null || inputBytes.length == 0))
			ValueUtils.throwHexError(0x00100002, "Neither input filename nor an input stream have been provided");
		if (!ValueUtils.isNullOrEmpty(inputFileName) && inputStream != null)
			ValueUtils.throwHexError(0x00100002, "Either input filename or input stream should be specified, but not both");
		if (!ValueUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
			ValueUtils.throwHexError(0x02000001, "The input file does not exist");
		if (!ValueUtils.isNullOrEmpty(outputFileName) && outputStream != null)
			ValueUtils.throwHexError(0x00100002, "Either output filename or output stream should be specified, but not both");
		try 
		{
			TElStream inStream = null;
			if (ValueUtils.isNullOrEmpty(inputFileName))
			{
				if (inputStream == null)
					inStream = CodeUtils.toMemoryStream(inputBytes);
				else if (ValueUtils.isNullOrEmpty(tempPath))
					inStream = new TElMemoryStream(inputStream);
				else
					inStream = new TElTempFileStream(tempPath, inputStream);
				try 
				{
					xmlDocument.loadFromStream(inStream, keyName, normalizeNewLine);
					String eventPrefix = (namePrefix != null) ? namePrefix + ".AfterLoadDocument.XMLDocument"	: ".AfterLoadDocument.XMLDocument";
                    emitEvent(0, eventPrefix, xmlDocument);
					// Whitespace text nodes are trimmed before the SOAP message parses the
					// document, so the handlers see the trimmed tree.
					if (stripWhitespace)
						XmlSignatureUtils.trimTextNodes((TElXMLDOMNode) xmlDocument);
					soapMessage.loadFromXML(xmlDocument);
				} 
				finally
				{
					inStream.close();
				}
			}
			else
			{
				xmlDocument.loadFromFile(inputFileName, keyName, normalizeNewLine);
				String eventPrefix = (namePrefix != null) ? namePrefix + ".AfterLoadDocument.XMLDocument" : ".AfterLoadDocument.XMLDocument";
	            emitEvent(0, eventPrefix, xmlDocument);
				if (stripWhitespace)
					XmlSignatureUtils.trimTextNodes((TElXMLDOMNode) xmlDocument);
				soapMessage.loadFromXML(xmlDocument);
			}
			// Raised on both input paths once soapMessage holds the parsed handlers.
			String eventPrefix = (namePrefix != null) ? namePrefix + ".AfterLoadMessage.SOAPMessage" : ".AfterLoadMessage.SOAPMessage";
            emitEvent(0, eventPrefix, soapMessage);
		}
		catch (OperationException error) 
		{
			throw error;
		}		
		catch (Exception e) 
		{
			CodeUtils.throwWithMessage(e, "Failed to load the message");
		}
	}

	/**
	 * Rebuilds every store from soapMessage: each store is cleared with onClear and then
	 * clearElements, the current configuration is reset, and one entry is loaded per handler in
	 * order. Afterwards dirty is cleared and listeners are told the signatures are loaded.
	 */
	public final void reloadSignatures()
	{
		resetSelection();
		certificateSpecs.onClear();
		certificateSpecs.clearElements();
		signatureReferences.onClear();
		signatureReferences.clearElements();
		signatureInfos.onClear();
		signatureInfos.clearElements();
		signatureElements.onClear();
		signatureElements.clearElements();
		currentConfig = rootConfig;
		extendedSettings.onClear();
		extendedSettings.clearElements();
		for (int i = 0; i <= soapMessage.getSignatureHandlerCount() - 1; i++)
		{
			loadSignature(i);
		}
		dirty = false;
		notify("SignaturesLoaded", "");
	}

	/**
	 * For an XAdES handler, reads the processor's state into the entry and removes every
	 * extendedSettings item whose entityName equals the entry's label. It then processes the XAdES
	 * data and writes the entry's state back. Other base handlers pass the checks and change
	 * nothing.
	 */
	public final void removeSignature(int index)
	{
		TElXMLSOAPBaseSignatureHandler baseHandler = null;
		if (index < 0 || index >= soapMessage.getSignatureHandlerCount())
			ValueUtils.throwError("Index out of bounds");
		TElXMLSOAPCustomSignatureHandler handler = soapMessage.getSignatureHandler(index);
		boolean isBaseHandler = handler instanceof TElXMLSOAPBaseSignatureHandler;
        if (!isBaseHandler)
			ValueUtils.throwHexError(0x02000004, "Unsupported signature type");
		if (isBaseHandler)
			baseHandler = (TElXMLSOAPBaseSignatureHandler)(handler);
		TElXAdESVerifier adesVerifier = (TElXAdESVerifier)(baseHandler.getXAdESProcessor());
		if (adesVerifier != null)
		{
			WsSecurityElement securityElement = (WsSecurityElement) ((SOAPSignatureStore) signatureItems).items.get(index);
			XAdESSignerBase.readState(adesVerifier, securityElement);
			copyState(adesVerifier, securityElement);
			String label = CodecUtils.joinWithColon(securityElement.entityName, securityElement.entityType);
			// Iterates backwards so that deleteAt does not shift items that are still to be
			// visited.
			for (int i__2 = extendedSettings.items.size() - 1; i__2 >= 0; i__2--)
			{
				if (SBStrUtils.stringEquals(extendedSettings.getItem(i__2).entityName, label))
					extendedSettings.deleteAt(i__2);
			}
			processXAdES(index, adesVerifier);
			XAdESSignerBase.writeState(adesVerifier, securityElement);
		}
	}
}
