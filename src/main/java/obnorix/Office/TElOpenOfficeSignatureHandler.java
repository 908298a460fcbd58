/*
 * Creates and checks XML digital signatures for OpenDocument packages, with one signature part per
 * handler. To sign, the caller collects signed entries with addDocument or addSignedEntry.
 * internalSign then builds one reference per entry plus one to a signature-time property, signs
 * with TElXMLSigner (fully, or as the first half of an async operation), and writes the signature
 * XML to a META-INF/documentsignatures part. loadFromXML rebuilds the entries, digest method,
 * signing time and embedded certificates from an existing signature through a TElXMLVerifier,
 * whose reference lookups are routed back to handleResolveReference. The validate overloads feed
 * candidate certificates or key data to that verifier and call internalValidate, which merges
 * signature, reference and per-entry results into one status.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.XML.Security.SignatureKeyInfoUtil;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXAdESProcessor;
import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXAdESVerifier;
import obnorix.XML.Security.TElXMLKeyInfoData;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.Security.TElXMLObject;
import obnorix.XML.Security.TElXMLProperties;
import obnorix.XML.Security.TElXMLProperty;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLSignatureProperties;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.Security.TElXMLVerifier;
import obnorix.XML.Security.TSBXMLResolveReferenceEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TSBXMLDateTimeFormat;

/**
 * State splits into a signing side (signed entries, digest method, signature id, async fields,
 * XAdES processor) and a validation side (verifier, extracted certificates, signer result). reset
 * clears both so one handler can be loaded or signed again.
 */
public class TElOpenOfficeSignatureHandler extends TElOpenOfficeCustomSignatureHandler 
{
	/**
	 * Extra caller-supplied certificates, tried by validate() only after every certificate
	 * embedded in the signature has been tried. reset and Destroy leave this reference alone, so
	 * the caller keeps ownership.
	 */
	TElCustomCertStorage FCertStorage;
	/**
	 * The three event holders are fired by doPrepareSignature, doBeforeSign and doAfterSign during
	 * internalSign. Their getters and setters deep-copy rather than share these instances.
	 */
	TSBOfficeXMLPrepareSignatureEvent FOnPrepareSignature = new TSBOfficeXMLPrepareSignatureEvent();
	TSBOfficeXMLBeforeSignEvent FOnBeforeSign = new TSBOfficeXMLBeforeSignEvent();
	TSBOfficeXMLAfterSignEvent FOnAfterSign = new TSBOfficeXMLAfterSignEvent();
	/**
	 * Holds TElOpenOfficeSignedEntry objects owned by the handler; deleteSignedEntry and reset
	 * free them. Paths are kept unique as judged by comparePartURI.
	 */
	ArrayList FSignedEntries = new ArrayList();
	/**
	 * Becomes the dc:date inside the signature-time property. internalSign fills it with the
	 * current UTC time only if it is still empty, and loadFromXML reads it back.
	 */
	TElOfficeXMLDCDate FSignatureTime;
	/**
	 * Receives the certificates found in the loaded signature's KeyInfo (see loadCertificates). It
	 * is owned here, cleared by reset and freed by Destroy.
	 */
	TElCustomCertStorage FCertificates;
	/**
	 * Digest used for entries created by path, for the signature-time reference and for the XAdES
	 * digests. On load it is replaced by the digest of the reference that points at the
	 * signature-time property.
	 */
	short FDigestMethod;
	/**
	 * Id of the signature element, by default "idSignature-" plus a random number. The time
	 * property's Target is "#" followed by this value.
	 */
	String FSignatureId;
	/**
	 * Id of the signature-time property found on load. While it is non-empty, internalValidate
	 * requires some reference to point at "#" plus this Id.
	 */
	String FSignatureTimeId;
	/**
	 * Stays null until loadFromXML creates it. The validate overloads call reloadSignature when it
	 * is still null.
	 */
	TElXMLVerifier FVerifier;
	/**
	 * Cleared at the start of every validate call and set only when a candidate certificate or key
	 * data yields a status whose ordinal is not 3.
	 */
	TElX509Certificate FSignerCertificate;
	TElXMLKeyInfoData FSignerKeyData;
	/**
	 * Set by beginAsyncOperation and cleared only by reset, so it stays true after
	 * endAsyncOperation. While it is set, internalSign calls the signer's async methods instead of
	 * the direct ones.
	 */
	boolean FAsyncMode;
	/**
	 * Produced by signer.initiateAsyncSign inside internalSign and handed back by
	 * endAsyncOperation.
	 */
	TElDCAsyncState FAsyncState;
	TElDCParameters FAsyncPars;
	byte[] FAsyncData;
	/**
	 * When FOwnXAdESProcessor is true, the handler frees the current processor whenever it is
	 * replaced (setXAdESProcessor, generateXAdES) and in reset; otherwise it only drops the
	 * reference.
	 */
	TElXAdESProcessor FXAdESProcessor;
	boolean FOwnXAdESProcessor;

	
    /**
     * Adds all the supported entries to the signature.
     */
    public final void addDocument()
    {
    	// Both guards run before any entry is added, so a calculated or detached handler never
    	// ends up with a partial entry list.
    	if ( getIsCalculated() )
    		throw new EElOfficeSecurityError((int) 733491, "Cannot modify signed entries (signature already calculated)");
    	if ( FPackage == null )
    		throw new EElOfficeSecurityError((int) 733205, "The signature handler is not attached to a document");
    	// The manifest and mimetype are added first under absolute names, and the loop below skips
    	// their manifest paths. Without that skip, addSignedEntry would throw "Signed entry
    	// already exists" for the second copy.
    	addSignedEntry("/META-INF/manifest.xml");
    	addSignedEntry("/mimetype");
		// stop is count-1 and i starts at -1 and is incremented first, so the do-while visits
		// indexes 0..stop. The stop >= 0 guard skips it entirely for an empty manifest; later
		// loops in this class use the same shape.
		final int stop = FPackage.getManifest().getCount() - (int) 1;
		int i = (int) - (int) 1;
		String path = "";
		if ( stop >= 0 )
			
			do {
    			i++;
    			path = FPackage.getManifest().getFileEntry(i).getFullPath();
    			// Skips the root "/", mimetype, the manifest, any existing signature part under
    			// META-INF/documentsignatures, empty paths and directory entries ending in '/'
    			// (character 47). Relative manifest paths are turned into part URIs and resolved
    			// against "/", so "content.xml" becomes an absolute name in the same form as
    			// "/mimetype".
    			if ( !(path.equals("/")) && !(path.equals("mimetype")) && !(path.equals("META-INF/manifest.xml")) && 
    				!SBStrUtils.stringStartsWith(path, "META-INF/documentsignatures") && path.length() > 0 &&
    				!(path.charAt(path.length() - (int) 1) == 47) )
    				addSignedEntry(SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(path)));
			}
			while (!(stop <= i));
		{
			// Hands the last path string to the library's release helper; path is not read after
			// this.
			String[] tempVar = {path};
			SBUtils.releaseString(tempVar);
		}
    }
    
    /**
     * Adds an item to the list of signed entries.
     */
    public final int addSignedEntry(final String path)
    {
    	if ( getIsCalculated() )
    		throw new EElOfficeSecurityError((int) 733491, "Cannot modify signed entries (signature already calculated)");
    	// The duplicate check uses comparePartURI, so two spellings of the same part count as one
    	// entry.
    	if ( getSignedEntryByPath(path) != null )
    		throw new EElOfficeSecurityError((int) 733494, "Signed entry already exists");
    	TElOpenOfficeSignedEntry entry = new TElOpenOfficeSignedEntry(this, path);
    	// The new entry takes the digest method current at this moment. Entries added earlier keep
    	// theirs, so setDigestMethod has to come before entries are added.
    	entry.FDigestMethod = FDigestMethod;
    	// Returns the index at which the list stored the entry.
    	return FSignedEntries.add_2(entry);
    }
    
    /**
     * Adds an existing signed entry to the list of signed entries.
     */
    public final int addSignedEntry(final TElOpenOfficeSignedEntry signedEntry)
    {
    	if ( getIsCalculated() )
    		throw new EElOfficeSecurityError((int) 733491, "Cannot modify signed entries (signature already calculated)");
    	if ( signedEntry == null )
    		throw new EElOfficeSecurityError((int) 733486, "No signed entry available");
    	if ( getSignedEntryByPath(signedEntry.getPath()) != null )
    		throw new EElOfficeSecurityError((int) 733494, "Signed entry already exists");
    	// Unlike the path overload, this keeps the entry's own digest method. Once added, the
    	// entry is freed by deleteSignedEntry or reset.
    	return FSignedEntries.add_2(signedEntry);
    }
    
    /**
     * Completes an asynchronous digital signing operation.
     */
    @Override
    public void completeAsyncSign(final TElDCAsyncState state)
    {
    	// The certificate taken from the async state is freed in finally, whether completion
    	// succeeds or throws. It is passed on with addKey set to true.
    	TElX509Certificate cert = SBOfficeSecurity.extractCertificateFromAsyncState(state);
    	try
    	{
			completeAsyncSign(state, cert, true);
		}
		finally
		{
			{
				Object[] tmpObject = {cert};
				SBUtils.freeAndNil(tmpObject);
				cert = (TElX509Certificate) tmpObject[0];
			}
		}
    }
    
    /**
     * Swaps in a new owned TElXAdESSigner that uses the handler's digest method for the
     * signed-properties reference and for signing-certificate digests. It adds cert as signing
     * certificate when one is given, stamps the current UTC time, and runs generate in the given
     * mode. internalSign later attaches this processor to the XML signer.
     */
    public final void generateXAdES(final short generationMode, final TElX509Certificate cert)
    {
    	// A previously owned processor is freed; one supplied by the caller is only replaced,
    	// because the field is simply overwritten below.
    	if ( FOwnXAdESProcessor )
    	{
    		{
    			Object[] tmpObject = {FXAdESProcessor};
    			SBUtils.freeAndNil(tmpObject);
    			FXAdESProcessor = (TElXAdESProcessor) tmpObject[0];
    		}
    	}
    	FOwnXAdESProcessor = true;
    	TElXAdESSigner xadesSigner = new TElXAdESSigner(null);
   		FXAdESProcessor = xadesSigner;
   		xadesSigner.setXAdESVersion((short) (short) 3);
   		xadesSigner.setIgnoreTimestampFailure(false);
   		xadesSigner.setSignedPropertiesReferenceDigestMethod(FDigestMethod);
   		xadesSigner.setSigningCertificatesDigestMethod(FDigestMethod);
   		if ( cert != null )
   		{
   			// The memory storage is handed to the XAdES signer with
   			// setOwnSigningCertificates(true), so the handler does not free it.
   			xadesSigner.setSigningCertificates(new TElMemoryCertStorage(null));
   			xadesSigner.setOwnSigningCertificates(true);
   			xadesSigner.getSigningCertificates().add(cert, false);
   		}
   		// The XAdES signing time is read from the clock here, not from FSignatureTime, so the two
   		// values can differ.
   		xadesSigner.setSigningTime(SBDateUtils.utcNow());
   		xadesSigner.generate(generationMode);
    }
    
    /**
     * The TSP client is attached only after generateXAdES has run generate, so it is not in effect
     * during that call. This overload assumes FXAdESProcessor is the TElXAdESSigner just created.
     */
    public final void generateXAdES(final short generationMode, final TElX509Certificate cert, final TElCustomTSPClient tspClient)
    {
    	generateXAdES(generationMode, cert);
    	((TElXAdESSigner) FXAdESProcessor).setTSPClient(tspClient);
    }
    
    /**
     * Supplies data for one reference during signing or verification. A URI that does not start
     * with '#' is resolved to a package part and read whole into URIData. An empty URI maps to the
     * root element of the signature document, and "#id" maps to the element with that Id in the
     * same document.
     */
    public final void handleResolveReference(final DestructibleObject sender, final String uri, final TElXMLReference xmlReference)
    {
    	boolean hasFragRef = false;
    	if ( (xmlReference.getURI() != null && xmlReference.getURI().length() > 0) && 
    		!(xmlReference.getURI().charAt((int) 0) == 35) )
    	{
    		// Same resolution as in addDocument, then converted back to IRI form because getStream
    		// takes IRI paths.
    		String refuri = SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(xmlReference.getURI()));
    		TElStream dstStream = getPackage().getStream(SBOfficeXMLCore.convertPartURIToIRI(refuri), true);
    		// An unknown part stops signing or verification with an error that carries the
    		// resolved URI.
    		if ( dstStream == null )
    			throw new EElOfficeSecurityError((int) 733489, "Package entry not found (%s)", new Object []{refuri});
    		try
    		{
    			xmlReference.setURIData(SBStreams.streamReadAll(dstStream));
    		}
    		finally
    		{
    			// The stream is closed in finally so a failed read does not leave the part open in
    			// the package.
    			getPackage().closeStream(dstStream);
    		}
    	}
    	else
    	{
    		// Without FXMLElement (no signature element yet) same-document references are left
    		// unresolved.
    		if ( FXMLElement != null )
    		{
    			if ( xmlReference.getURI() == null || xmlReference.getURI().length() == (int) 0 )
    				xmlReference.setURINode(FXMLElement.getOwnerDocument().getDocumentElement());
    			else
    			{
    				String[] fragment = new String[1];
    				// A fragment counts only when an Id was extracted and it is non-empty, so a
    				// bare "#" leaves the reference without a node.
    				hasFragRef = SBXMLUtils.extractIdFromLocalURI(xmlReference.getURI(), fragment) && (fragment[0] != null && fragment[0].length() > 0);
    				if ( hasFragRef )
    					xmlReference.setURINode(SBXMLUtils.findElementById(FXMLElement.getOwnerDocument().getDocumentElement(), fragment[0]));
					SBUtils.releaseString(fragment);
    			}
    		}
    	}
    }
    
    /**
     * Signs in async mode with no parameters or extra data. sign accepts a null certificate only
     * in async mode, and then internalSign builds the signature without key data.
     */
    public final TElDCAsyncState initiateAsyncSign()
    {
    	beginAsyncOperation((TElDCParameters) null, SBUtils.emptyArray());
    	try
    	{
    		sign((TElX509Certificate) null);
    		// endAsyncOperation returns the state created by internalSign and clears FAsyncPars.
    		return endAsyncOperation();
    	}
    	catch(Throwable e)
    	{
    		// Also runs on failure so FAsyncPars is cleared before the exception is rethrown.
    		endAsyncOperation();
    		throw e;
    	}
    }
    
    /**
     * Checks the signature value with whatever key data is set on FVerifier, then re-resolves and
     * re-checks every same-document reference. It requires the signature-time property to be
     * referenced and finally validates each signed entry. If the signature check fails, the status
     * is osvsNoCertificate when the verifier still wants key data, otherwise osvsInvalidSignature.
     */
    public final TSBOpenOfficeSignatureValidationStatus internalValidate()
    {
    	TSBOpenOfficeSignatureValidationStatus result = TSBOpenOfficeSignatureValidationStatus.osvsUnknown;
    	boolean timeStampUpdated = false;
    	if ( FVerifier.validateSignature() )
    	{
    		result = TSBOpenOfficeSignatureValidationStatus.osvsValid;
    		TElXMLReference ref = null;
			// External references are not checked in this loop; their digests are checked per
			// entry further down.
			final int stop = FVerifier.getReferences().getCount() - (int) 1;
			int i = (int) - (int) 1;
			if ( stop >= 0 )
				
				do {
					i++;
					ref = FVerifier.getReferences().getReference(i);
					boolean hasFragRef = false;
					// only references into the signature document itself are checked here
					if ( ref.getURI() == null || ref.getURI().length() == (int) 0 || 
						(ref.getURI() != null && ref.getURI().length() > 0 && ref.getURI().charAt((int) 0) == 35) )
					{
						if ( ref.getURI() == null || ref.getURI().length() == (int) 0 )
							ref.setURINode(FXMLElement.getOwnerDocument().getDocumentElement());
						else
						{
							String[] fragment = new String[1];
							// The match is exact: only a URI equal to "#" plus the loaded
							// time-property Id marks the time property as covered.
							if ( ref.getURI().equals("#" + FSignatureTimeId) )
								timeStampUpdated = true;
							hasFragRef = SBXMLUtils.extractIdFromLocalURI(ref.getURI(), fragment) && (fragment[0] != null && fragment[0].length() > 0);
							if ( hasFragRef )
								ref.setURINode(SBXMLUtils.findElementById(FXMLElement.getOwnerDocument().getDocumentElement(), fragment[0]));
							SBUtils.releaseString(fragment);
						}
						// Any failing reference sets osvsInvalidReferenceDigest. The loop goes on,
						// but later references cannot change the status back.
						if ( !FVerifier.validateReference(ref) )
							result = TSBOpenOfficeSignatureValidationStatus.osvsInvalidReferenceDigest;
					}
    			}
				while (!(stop <= i));
			
			// Example: the signature value checks out but no reference names the time property, so
			// osvsValid becomes osvsInvalidReferenceDigest. When no time property was loaded
			// (empty Id), this check is skipped.
			if ( !timeStampUpdated && FSignatureTimeId != null && FSignatureTimeId.length() > 0 )
				result = TSBOpenOfficeSignatureValidationStatus.osvsInvalidReferenceDigest;
    	}
    	else
    	{
    		if ( !(FVerifier.getKeyDataNeeded()) )
    			result = TSBOpenOfficeSignatureValidationStatus.osvsInvalidSignature;
    		else
    			result = TSBOpenOfficeSignatureValidationStatus.osvsNoCertificate;
    	}
    	// For the statuses with ordinals 1, 4 and 5, every entry is validated so each records its
    	// own status. The overall result changes to osvsValidButNotEntries only when it is still
    	// ordinal 1 and some entry's status ordinal is not 1.
    	if ( (result.fpcOrdinal()==(int)1) || (result.fpcOrdinal()==(int)5) || (result.fpcOrdinal()==(int)4) )
    	{
			final int stop = FSignedEntries.getCount() - (int) 1;
			int i = (int) - (int) 1;
			if ( stop >= 0 )
				
				do {
    				i++;
    				if ( ((TElOpenOfficeSignedEntry) FSignedEntries.getItem(i)).validate().fpcOrdinal() != 1 && result.fpcOrdinal() == 1 )
    					result = TSBOpenOfficeSignatureValidationStatus.osvsValidButNotEntries;
				}
				while (!(stop <= i));
    	}
    	else
    	{
			// For any other status, no digests are checked and every entry is marked
			// oevsInvalidSignature.
			final int stop = FSignedEntries.getCount() - (int) 1;
			int i = (int) - (int) 1;
			if ( stop >= 0 )
				
				do {
					i++;
					((TElOpenOfficeSignedEntry) FSignedEntries.getItem(i)).FValidationStatus = TSBOpenOfficeEntryValidationStatus.oevsInvalidSignature;
				}
				while (!(stop <= i));
    	}
    	return result;
    }
    
    /**
     * Returns true only when the signed entries match the package: every non-directory manifest
     * file has a signed entry, manifest.xml and mimetype are signed, and every other signed entry
     * names a file present in the manifest. Any mismatch returns false at once.
     */
    public final boolean isDocumentSigned()
    {
    	if ( FPackage == null )
    		throw new EElOfficeSecurityError((int) 733205, "The signature handler is not attached to a document");
    	String tempString1 = "";
    	String path = tempString1;
    	try
    	{
			final int stop = FPackage.getManifest().getCount() - (int) 1;
			int i = (int) - (int) 1;
			if ( stop >= 0 )
				
				do {
    				i++;
    				tempString1 = FPackage.getManifest().getFileEntry(i).getFullPath();
    				path = tempString1;
    				if ( !(path.equals("/")) && path.length() > 0 && !(path.charAt(path.length() - (int) 1) == 47) && 
    					getSignedEntryByPath(SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(path))) == null )
    				{
    					return false;
    				}
				}
				while (!(stop <= i));
			
    		// These two are checked separately because the manifest loop above cannot prove both
    		// are present.
    		if ( getSignedEntryByPath("/META-INF/manifest.xml") == null || getSignedEntryByPath("/mimetype") == null )
    			return false;
    	
			final int stop1 = FSignedEntries.getCount() - (int) 1;
			i = (int) - (int) 1;
			if ( stop1 >= 0 )
    			do {
	    			i++;
	    			path = getSignedEntry(i).getPath();
	    			// The reverse check skips the two fixed entries and looks up the rest by their
	    			// IRI form in the manifest.
	    			if ( !(path.equals("/META-INF/manifest.xml")) && !(path.equals("/mimetype")) && 
	    				FPackage.getManifest().getFileEntryByFullPath(SBOfficeXMLCore.convertPartURIToIRI(path)) == null )
	    			{
	    				return false;
	    			}
				}
				while (!(stop1 <= i));
    	}
    	finally
    	{
    		{
    			// Both temporaries are released on every return path, including the early false
    			// returns.
    			String[] tmpObject = {path};
    			SBUtils.releaseString(tmpObject);
    			path = tmpObject[0];
    		}
    		{
    			String[] tmpObject = {tempString1};
    			SBUtils.releaseString(tmpObject);
    			tempString1 = tmpObject[0];
    		}
    	}
    	return true;
    }
    
    /**
     * Accepts only the OpenDocument digital-signature namespace, and only for the document format
     * whose ordinal is 4; every other combination returns false.
     */
    @Override
    public  boolean isSignatureTypeSupported(final String signatureType, final TSBOfficeDocumentFormat docFormat)
    {
    	boolean result = false;
    	if ( docFormat.fpcOrdinal() == 4 )
    		result = signatureType.equals("urn:oasis:names:tc:opendocument:xmlns:digitalsignature:1.0");
    	return result;
    }
    
    @Override
    public  void loadFromXML(final TElXMLDOMElement xml, final TElOpenOfficePackage openOfficePackage, final String path)
    {
    	// The scope object carries the handler into the static loadCertificates.
    	final SignatureHandlerScope scope = new SignatureHandlerScope();
    	scope.handler = this;

    	super.loadFromXML(xml, openOfficePackage, path);
    	// A fresh verifier is built for every load, and the reference callbacks need the crypto
    	// provider manager set on it.
    	scope.handler.FVerifier = new TElXMLVerifier(null);
    	scope.handler.FVerifier.setCryptoProviderManager(scope.handler.getCryptoProviderManager());
    	// The callback is bound by method name and parameter types through reflection. Renaming
    	// handleResolveReference or changing its parameters breaks reference resolution at run
    	// time, not at compile time.
    	scope.handler.FVerifier.setOnResolveReference(new TSBXMLResolveReferenceEvent(scope.handler, "handleResolveReference", new Class [] {DestructibleObject.class, String.class, TElXMLReference.class}));
    	// An owned XAdES verifier is attached so qualifying properties in the loaded signature can
    	// be processed.
    	scope.handler.FOwnXAdESProcessor = true;
    	scope.handler.FXAdESProcessor = new TElXAdESVerifier(null);
    	scope.handler.FVerifier.setXAdESProcessor((TElXAdESVerifier) scope.handler.FXAdESProcessor);
    	scope.handler.FVerifier.load(xml);
    	// Looks for the first non-empty SignatureProperties among the data items of all ds:Object
    	// elements. The break leaves only the inner loop; the outer loop's condition then stops on
    	// qualProps != null.
    	final int stop = scope.handler.FVerifier.getSignature().getObjects().getCount() - (int) 1;
    	int i = (int) - (int) 1;
    	TElXMLSignatureProperties qualProps = null;
    	if ( stop >= 0 )
    		
    		do {
    			i++;
    			final int stop1 = scope.handler.FVerifier.getSignature().getObjects().getObject(i).getDataList().getCount() - (int) 1;
    			int j = (int) - (int) 1;
    			if ( stop1 >= 0 )
	    			do {
	    				j++;
	    				if ( (Object)(scope.handler.FVerifier.getSignature().getObjects().getObject(i).getDataList().getItem(j)) instanceof TElXMLSignatureProperties )
	    				{
	    					TElXMLSignatureProperties props = (TElXMLSignatureProperties) scope.handler.FVerifier.getSignature().getObjects().getObject(i).getDataList().getItem(j);
	    					if ( props.getCount() > 0 )
	    					{
	    						qualProps = props;
	    						break;
	    					}
	    				}
    				}
    				while (!(stop1 <= j));
    		}
    		while (!((qualProps != null) || stop <= i));
    	
    	String refId = "";
    	TElXMLProperty qualProp = null;
    	if ( qualProps == null )
    		refId = "";
    	else
    	{
    		// Only the first property of that group is taken as the time property. The reference
    		// whose URI is "#" plus its Id supplies FDigestMethod, so entries added later use the
    		// same digest.
    		qualProp = qualProps.getProperty((int) 0);
    		refId = qualProp.getID();
    		final int stop2 = scope.handler.FVerifier.getReferences().getCount() - (int) 1;
    		i = (int) - (int) 1;
    		if ( stop2 >= 0 )
    			while (true)
    			{
    				i++;
    				String refUri = scope.handler.FVerifier.getReferences().getReference(i).getURI();
    				if ( refUri.equals("#" + refId) )
    				{
    					scope.handler.FDigestMethod = scope.handler.FVerifier.getReferences().getReference(i).getDigestMethod();
    					break;
    				}
    				if ( stop2 <= i )
    					break;
    			}
    	}
    	// Each reference to a package part (URI not starting with '#') becomes a signed entry with
    	// an absolute path such as "/content.xml".
    	final int stop3 = scope.handler.FVerifier.getReferences().getCount() - (int) 1;
    	i = (int) - (int) 1;
    	TElXMLReference ref = null;
    	String refPath = "";
    	if ( stop3 >= 0 )
    		do {
    			i++;
    			ref = scope.handler.FVerifier.getReferences().getReference(i);
    			if ( ref.getURI() != null && ref.getURI().length() > 0 && !(ref.getURI().charAt((int) 0) == 35) )
    			{
    				refPath = SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(ref.getURI()));
    				TElOpenOfficeSignedEntry sEntry = new TElOpenOfficeSignedEntry(scope.handler);
    				try
    				{
						sEntry.loadFromReference(ref, refPath);
						scope.handler.FSignedEntries.add_2(sEntry);
    				}
    				catch(Throwable e)
    				{
    					{
    						// An entry that fails to load is freed before the rethrow, so the list
    						// never holds a half-loaded entry.
    						Object[] tmpObject = {sEntry};
    						SBUtils.freeAndNil(tmpObject);
    						sEntry = (TElOpenOfficeSignedEntry) tmpObject[0];
    					}
    					throw e;
    				}
    			}
    		}
    		while (!(stop3 <= i));
    	
    	scope.handler.FSignatureId = scope.handler.FVerifier.getSignature().getID();
    	// The property counts as the signature time only when its Target is empty or points to
    	// this signature's Id. Its dc:date child, if present, is then read into FSignatureTime.
    	if ( qualProp != null && ((qualProp.getTarget() == null || qualProp.getTarget().length() == (int) 0) || 
    		qualProp.getTarget().equals("#" + scope.handler.FSignatureId)) )
    	{
    		scope.handler.FSignatureTimeId = qualProp.getID();
    		TElXMLDOMElement dateElement = SBXMLUtils.findChildElement(qualProp.getPropertyNode(), "date", "http://purl.org/dc/elements/1.1/", "dc");
    		if ( dateElement != null )
    			scope.handler.FSignatureTime.loadFromXML(dateElement);
    	}
    	// Runs last so certificate extraction sees the fully loaded verifier.
    	loadCertificates(scope);
    	{
    		String[] tempVar = {refPath};
    		SBUtils.releaseString(tempVar);
    		refPath = tempVar[0];
    	}
    	;
    	{
    		String[] tempVar = {refId};
    		SBUtils.releaseString(tempVar);
    		refId = tempVar[0];
    	}
    	;
    }
    
    /**
     * Signs with X.509 data built from the whole certificate storage and without a key value. The
     * signature method is chosen from the first certificate's public-key algorithm and
     * FDigestMethod.
     */
    public final void sign(final TElCustomCertStorage certs)
    {
    	if ( getIsCalculated() )
    		throw new EElOfficeSecurityError((int) 733473, "Cannot sign (signature already calculated)");
    	if ( FPackage == null )
    		throw new EElOfficeSecurityError((int) 733205, "The signature handler is not attached to a document");
    	if ( FSignedEntries.getCount() == (int) 0 )
    		throw new EElOfficeSecurityError((int) 733476, "Nothing to sign");
    	if ( certs == null )
    		throw new EElOfficeSecurityError((int) 733471, "No certificate");
    	TElXMLKeyInfoX509Data keyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
    	try
    	{
    		keyData.setCertStorage(certs);
    		keyData.setIncludeDataParams((short) (short) 8);
    		keyData.setIncludeKeyValue(false);
    		// Checked after the storage is attached because an empty storage is as unusable as a
    		// null one, and certificate 0 is read next.
    		if ( certs.getCount() <= (int) 0 )
    			throw new EElOfficeSecurityError((int) 733471, "No certificate");
    		short sigMethod = SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(certs.getCertificate(0).getPublicKeyAlgorithm(), FDigestMethod, false);
    		internalSign(keyData, sigMethod, true);
    	}
    	finally
    	{
    		{
    			Object[] tmpObject = {keyData};
    			SBUtils.freeAndNil(tmpObject);
    			keyData = (TElXMLKeyInfoX509Data) tmpObject[0];
    		}
    	}
    }
    
    /**
     * Tries candidates in order until one gives a status whose ordinal is not 3. The order is the
     * certificate at the first chain index, then the other embedded certificates, then
     * FCertStorage, then non-X.509 KeyInfo items. The status of the first such candidate is
     * returned even if it reports a failure, such as a bad reference digest.
     */
    public final TSBOpenOfficeSignatureValidationStatus validate()
    {
    	TSBOpenOfficeSignatureValidationStatus result = TSBOpenOfficeSignatureValidationStatus.osvsUnknown;
    	// When a license key is set but does not include the package this validation needs,
    	// EElLicenseError is thrown before any state is touched.
    	SBUtils.checkLicenseKey();
    	if ( SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21) )
    		throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    	FSignerCertificate = null;
    	FSignerKeyData = null;
    	if ( FPackage == null )
    		throw new EElOfficeSecurityError((int) 733205, "The signature handler is not attached to a document");
    	if ( !(getIsCalculated()) )
    		throw new EElOfficeSecurityError((int) 733475, "Cannot validate (signature is not calculated)");
    	// The verifier is reloaded only when needed. A load failure becomes osvsInvalidSignature
    	// unless defaultExceptionHandler asks for the exception to be rethrown.
    	if ( FVerifier == null )
    	{
    		try
			{
				reloadSignature();
    		}
    		catch(Exception e)
    		{
    			if ( SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()) )
    				throw e;
    			result = TSBOpenOfficeSignatureValidationStatus.osvsInvalidSignature;
    			return result;
    		}
    	}
    	// Returned unchanged if no candidate is tried at all, for example with no embedded
    	// certificates, no FCertStorage and no other key data.
    	result = TSBOpenOfficeSignatureValidationStatus.osvsNoCertificate;
    	TElXMLKeyInfoX509Data x509KeyData = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
    	FVerifier.setKeyData(x509KeyData);
    	boolean signerFound = false;
    	try
    	{
    		TElX509Certificate curCert = null;
    		// getChain(0) gives a certificate index, and the certificate there is tried first.
    		if ( FCertificates.getChainCount() > (int) 0 )
    		{
    			curCert = FCertificates.getCertificate(FCertificates.getChain((int) 0));
    			x509KeyData.setCertificate(curCert);
    			result = internalValidate();
    			signerFound = result.fpcOrdinal() != 3;
    		}
    		if ( !signerFound )
    		{
				final int stop = FCertificates.getCount() - (int) 1;
				int i = (int) - (int) 1;
				if ( stop >= 0 )
					
					do {
						i++;
						// Compared by identity, so the certificate already tried as chain head is
						// not validated twice.
						if ( !(FCertificates.getCertificate(i) == (Object)(curCert)) )
						{
							x509KeyData.setCertificate(FCertificates.getCertificate(i));
							result = internalValidate();
							if ( result.fpcOrdinal() != 3 )
							{
								curCert = FCertificates.getCertificate(i);
								signerFound = true;
								break;
							}
						}
					}
					while (!(stop <= i));
    		}
    		// then try the certificates of the user-supplied storage
    		if ( !signerFound && FCertStorage != null )
    		{
				final int stop = FCertStorage.getCount() - (int) 1;
				int i = (int) - (int) 1;
				if ( stop >= 0 )
					
					do {
						i++;
						// An object also found among the embedded certificates can be tried again
						// here; only curCert is skipped.
						if ( !(FCertStorage.getCertificate(i) == (Object)(curCert)) )
						{
							x509KeyData.setCertificate(FCertStorage.getCertificate(i));
							result = internalValidate();
							if ( result.fpcOrdinal() != 3 )
							{
								curCert = FCertStorage.getCertificate(i);
								signerFound = true;
								break;
							}
						}
					}
					while (!(stop <= i));
    		}
    		if ( signerFound )
    			FSignerCertificate = curCert;
    	}
    	finally
    	{
    		{
    			// The temporary key data is freed and cleared from the verifier before the
    			// key-data fallback, so the verifier never holds a freed object.
    			Object[] tmpObject = {x509KeyData};
    			SBUtils.freeAndNil(tmpObject);
    			x509KeyData = (TElXMLKeyInfoX509Data) tmpObject[0];
    		}
    		FVerifier.setKeyData(null);
    	}
    	// no certificate matched, so fall back to the non-X.509 key data embedded in the signature
    	if ( !signerFound )
    	{
			final int stop1 = FVerifier.getSignature().getKeyInfo().getCount() - (int) 1;
			int i = (int) - (int) 1;
			if ( stop1 >= 0 )
				do {
    				i++;
    				// X.509 items are excluded here because the certificate passes above already
    				// covered them. FSignerKeyData then refers to an item owned by the verifier's
    				// signature, valid only as long as that verifier.
    				if ( (Object)(SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i)) instanceof TElXMLKeyInfoData && !(SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i) instanceof TElXMLKeyInfoX509Data) )
    				{
    					FVerifier.setKeyData((TElXMLKeyInfoData) SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i));
    					result = internalValidate();
    					FVerifier.setKeyData(null);
    					if ( result.fpcOrdinal() != 3 )
    					{
    						FSignerKeyData = (TElXMLKeyInfoData) SignatureKeyInfoUtil.getKeyInfoItem(FVerifier, i);
    						break;
    					}
    				}
				}
				while (!(stop1 <= i));
    	}
    	// When every candidate yields ordinal 3, this is the status of the last one tried.
    	return result;
    }
    
    /**
     * Validates against one caller-supplied certificate, which becomes FSignerCertificate unless
     * the status ordinal is 3. The temporary key data wrapping it is freed before returning.
     */
    public final TSBOpenOfficeSignatureValidationStatus validate(final TElX509Certificate cert)
    {
    	TSBOpenOfficeSignatureValidationStatus result = TSBOpenOfficeSignatureValidationStatus.osvsUnknown;
    	SBUtils.checkLicenseKey();
    	if ( SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21) )
    		throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    	FSignerCertificate = null;
    	FSignerKeyData = null;
    	if ( FPackage == null )
    		throw new EElOfficeSecurityError((int) 733205, "The signature handler is not attached to a document");
    	if ( cert == null )
    		throw new EElOfficeSecurityError((int) 733471, "No certificate");
    	if ( !(getIsCalculated()) )
    		throw new EElOfficeSecurityError((int) 733475, "Cannot validate (signature is not calculated)");
    	if ( FVerifier == null )
    	{
    		try
			{
				reloadSignature();
    		}
    		catch(Exception e)
    		{
    			if ( SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()) )
    				throw e;
    			result = TSBOpenOfficeSignatureValidationStatus.osvsInvalidSignature;
    			return result;
    		}
    	}
    	TElXMLKeyInfoX509Data x509KeyData = new TElXMLKeyInfoX509Data(false, getCryptoProviderManager(), null);
    	x509KeyData.setCertificate(cert);
    	FVerifier.setKeyData(x509KeyData);
    	try
    	{
    		result = internalValidate();
    	}
    	finally
    	{
    		{
    			Object[] tmpObject = {x509KeyData};
    			SBUtils.freeAndNil(tmpObject);
    			x509KeyData = (TElXMLKeyInfoX509Data) tmpObject[0];
    		}
    	}
    	if ( (result.fpcOrdinal()!=(int)3) )
    		FSignerCertificate = cert;
    	return result;
    }
    
    /**
     * The caller's key data is set on the verifier and stays set after return; it is not freed
     * here. It is recorded as FSignerKeyData unless the status ordinal is 3.
     */
    public final TSBOpenOfficeSignatureValidationStatus validate(final TElXMLKeyInfoData keyData)
    {
    	TSBOpenOfficeSignatureValidationStatus result = TSBOpenOfficeSignatureValidationStatus.osvsUnknown;
    	SBUtils.checkLicenseKey();
    	if ( SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21) )
    		throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    	FSignerCertificate = null;
    	FSignerKeyData = null;
    	if ( FPackage == null )
    		throw new EElOfficeSecurityError((int) 733205, "The signature handler is not attached to a document");
    	if ( keyData == null )
    		throw new EElOfficeSecurityError((int) 733472, "No key data");
    	if ( !(getIsCalculated()) )
    		throw new EElOfficeSecurityError((int) 733475, "Cannot validate (signature is not calculated)");
    	if ( FVerifier == null )
    	{
    		try
			{
				reloadSignature();
    		}
    		catch(Exception e)
    		{
    			if ( SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()) )
    				throw e;
    			result = TSBOpenOfficeSignatureValidationStatus.osvsInvalidSignature;
    			return result;
    		}
    	}
    	FVerifier.setKeyData(keyData);
    	result = internalValidate();
    	if ( (result.fpcOrdinal()!=(int)3) )
    		FSignerKeyData = keyData;
    	return result;
    }
    
    /**
     * Static helper that copies every certificate from the loaded signature's KeyInfo into the
     * handler's FCertificates storage.
     */
    public static final void loadCertificates(final SignatureHandlerScope scope)
    {
    	scope.handler.FVerifier.getSignature().getKeyInfo().extractAllCertificates(scope.handler.FCertificates);
    }
    
    /**
     * The async parameters and a copy of the data are stored before sign runs, so internalSign
     * sees them.
     */
    public final TElDCAsyncState initiateAsyncSign(final TElDCParameters asyncPars, final byte[] asyncData)
    {
    	beginAsyncOperation(asyncPars, asyncData);
    	try
    	{
    		sign((TElX509Certificate) null);
    		return endAsyncOperation();
    	}
    	catch(Throwable e)
    	{
    		endAsyncOperation();
    		throw e;
    	}
    }
    
    /**
     * Completes an asynchronous digital signing operation.
     */
    public final void completeAsyncSign(final TElDCAsyncState state, final TElX509Certificate cert, final boolean addKey)
    {
    	// FXMLDocument exists only after initiateAsyncSign has built the pending signature.
    	if ( FXMLDocument == null )
    		throw new EElOfficeSecurityError((int) 733510, "Cannot complete async sign (no signature)");
    	TElXMLSigner signer = new TElXMLSigner(null);
    	try
    	{
    		signer.setCryptoProviderManager(getCryptoProviderManager());
    		// The XAdES signer from signing is reused so its properties belong to the completed
    		// signature.
    		if ( FXAdESProcessor instanceof TElXAdESSigner )
    			signer.setXAdESProcessor((TElXAdESSigner) FXAdESProcessor);
    		// With a certificate and addKey, the X.509 key data includes the key value, unlike the
    		// synchronous sign overloads, which set it to false.
    		if ( cert != null && addKey )
    		{
    			TElXMLKeyInfoX509Data keyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
    			try
    			{
    				keyData.setCertificate(cert);
					keyData.setIncludeDataParams((short) (short) 8);
					keyData.setIncludeKeyValue(true);
					signer.setKeyData(keyData);
					signer.setIncludeKey(true);
					signer.completeAsyncSign(FXMLDocument, state);
    			}
    			finally
    			{
    				{
    					Object[] tmpObject = {keyData};
    					SBUtils.freeAndNil(tmpObject);
    					keyData = (TElXMLKeyInfoX509Data) tmpObject[0];
    				}
    			}
    		}
    		else
    			signer.completeAsyncSign(FXMLDocument, state);
    		// The part is rewritten in place, then reloaded so FVerifier and the entries reflect
    		// the completed signature before any validate call.
    		updateSignature();
    		reloadSignature();
    	}
    	finally
    	{
    		{
    			Object[] tmpObject = {signer};
    			SBUtils.freeAndNil(tmpObject);
    			signer = (TElXMLSigner) tmpObject[0];
    		}
    	}
    }
    
    /**
     * Same bracketing as the other initiate forms, but with a certificate storage and no async
     * parameters.
     */
    public final TElDCAsyncState initiateAsyncSign(final TElCustomCertStorage certs, final byte[] asyncData)
    {
    	beginAsyncOperation((TElDCParameters) null, asyncData);
    	try
    	{
    		sign(certs);
    		return endAsyncOperation();
    	}
    	catch(Throwable e)
    	{
    		endAsyncOperation();
    		throw e;
    	}
    }
    
    /**
     * Signs with a single certificate, or with no key at all when the handler is in async mode.
     */
    public final void sign(final TElX509Certificate cert)
    {
    	if ( getIsCalculated() )
    		throw new EElOfficeSecurityError((int) 733473, "Cannot sign (signature already calculated)");
    	if ( FPackage == null )
    		throw new EElOfficeSecurityError((int) 733205, "The signature handler is not attached to a document");
    	if ( FSignedEntries.getCount() == (int) 0 )
    		throw new EElOfficeSecurityError((int) 733476, "Nothing to sign");
    	// A null certificate is allowed only in async mode, where the key is expected to be
    	// supplied when the operation is completed.
    	if ( cert == null && !(FAsyncMode) )
    		throw new EElOfficeSecurityError((int) 733471, "No certificate");
    	if ( cert == null )
    		internalSign((TElXMLKeyInfoData) null, (short) 2, true);
    	else
    	{
    		TElXMLKeyInfoX509Data keyData = new TElXMLKeyInfoX509Data(false, FCryptoProviderManager, null);
    		try
    		{
    			keyData.setCertificate(cert);
    			keyData.setIncludeDataParams((short) (short) 8);
    			keyData.setIncludeKeyValue(false);
        		// The signature method follows the certificate's public-key algorithm combined
        		// with FDigestMethod.
        		short sigMethod = SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(cert.getPublicKeyAlgorithm(), FDigestMethod, false);
        		internalSign(keyData, sigMethod, true);
    		}
    		finally
    		{
				{
					Object[] tmpObject = {keyData};
					SBUtils.freeAndNil(tmpObject);
					keyData = (TElXMLKeyInfoX509Data) tmpObject[0];
				}
			}
    	}
    }
    
    /**
     * These forms only fill in defaults (null parameters, empty data array) and end in the
     * overloads that run sign between beginAsyncOperation and endAsyncOperation.
     */
    public final TElDCAsyncState initiateAsyncSign(final byte[] asyncData)
    {
    	return initiateAsyncSign((TElDCParameters) null, asyncData);
    }
    
    public final TElDCAsyncState initiateAsyncSign(final TElDCParameters asyncPars)
    {
    	return initiateAsyncSign(asyncPars, SBUtils.emptyArray());
    }
    
    public final TElDCAsyncState initiateAsyncSign(final TElCustomCertStorage certs)
    {
    	return initiateAsyncSign(certs, SBUtils.emptyArray());
    }
    
    public final TElDCAsyncState initiateAsyncSign(final TElDCParameters asyncPars, final TElCustomCertStorage certs)
    {
    	return initiateAsyncSign(asyncPars, certs, SBUtils.emptyArray());
    }
    
    public final TElDCAsyncState initiateAsyncSign(final TElDCParameters asyncPars, final TElCustomCertStorage certs, final byte[] asyncData)
    {
    	beginAsyncOperation(asyncPars, asyncData);
    	try
    	{
    		sign(certs);
    		return endAsyncOperation();
    	}
    	catch(Throwable e)
    	{
    		endAsyncOperation();
    		throw e;
    	}
    }
    
    public final TElDCAsyncState initiateAsyncSign(final TElX509Certificate cert)
    {
    	return initiateAsyncSign(cert, SBUtils.emptyArray());
    }
    
    public final TElDCAsyncState initiateAsyncSign(final TElX509Certificate cert, final byte[] asyncData)
    {
    	return initiateAsyncSign((TElDCParameters) null , cert, asyncData);
    }
    
    public final TElDCAsyncState initiateAsyncSign(final TElDCParameters asyncPars, final TElX509Certificate cert)
    {
    	return initiateAsyncSign(asyncPars, cert, SBUtils.emptyArray());
    }
    
    public final TElDCAsyncState initiateAsyncSign(final TElDCParameters asyncPars, final TElX509Certificate cert, final byte[] asyncData)
    {
    	beginAsyncOperation(asyncPars, asyncData);
    	try
    	{
    		sign(cert);
    		return endAsyncOperation();
    	}
    	catch(Throwable e)
    	{
    		endAsyncOperation();
    		throw e;
    	}
    }
    
    /**
     * The caller chooses the signature method and whether key info is emitted; the caller's key
     * data is not freed here.
     */
    public final void sign(final TElXMLKeyInfoData keyData, final short signatureMethod, final boolean addKey)
    {
    	if ( getIsCalculated() )
    		throw new EElOfficeSecurityError((int) 733473, "Cannot sign (signature already calculated)");
    	if ( FPackage == null )
    		throw new EElOfficeSecurityError((int) 733205, "The signature handler is not attached to a document");
    	if ( FSignedEntries.getCount() == (int) 0 )
    		throw new EElOfficeSecurityError((int) 733476, "Nothing to sign");
    	if ( keyData == null )
    		throw new EElOfficeSecurityError((int) 733472, "No key data");
    	internalSign(keyData, signatureMethod, addKey);
    }
    
    public final TElDCAsyncState initiateAsyncSign(final TElXMLKeyInfoData keyData, final short signatureMethod, final boolean addKey)
    {
    	return initiateAsyncSign(keyData, signatureMethod, addKey, SBUtils.emptyArray());
    }
    
    public final TElDCAsyncState initiateAsyncSign(final TElXMLKeyInfoData keyData, final short signatureMethod, final boolean addKey, final byte[] asyncData)
    {
    	return initiateAsyncSign((TElDCParameters) null , keyData, signatureMethod, addKey, asyncData);
    }
    
    public final TElDCAsyncState initiateAsyncSign(final TElDCParameters asyncPars, final TElXMLKeyInfoData keyData, final short signatureMethod, final boolean addKey)
    {
    	return initiateAsyncSign(asyncPars, keyData, signatureMethod, addKey, SBUtils.emptyArray());
    }
    
    public final TElDCAsyncState initiateAsyncSign(final TElDCParameters asyncPars, final TElXMLKeyInfoData keyData, final short signatureMethod, final boolean addKey, final byte[] asyncData)
    {
    	beginAsyncOperation(asyncPars, asyncData);
    	try
    	{
    		sign(keyData, signatureMethod, addKey);
    		return endAsyncOperation();
    	}
    	catch(Throwable e)
    	{
    		endAsyncOperation();
    		throw e;
    	}
    }
    
    /**
     * The data array is copied, so later changes to the caller's array do not affect the pending
     * operation. Any previous async state is dropped.
     */
    public final void beginAsyncOperation(final TElDCParameters asyncPars, final byte[] asyncData)
    {
        FAsyncMode = true;
        FAsyncPars = asyncPars;
        FAsyncState = null;
        FAsyncData = SBBufferUtils.cloneArray(asyncData);
    }

    /**
     * The entry is freed before it is removed. The index goes straight to getItem, without the
     * explicit bounds check used in getSignedEntry.
     */
    public final void deleteSignedEntry(final int index)
    {
        if (getIsCalculated())
            throw new EElOfficeSecurityError((int) 733491, "Cannot modify signed entries (signature already calculated)");
        ((TElOpenOfficeSignedEntry)FSignedEntries.getItem(index)).Free();
        FSignedEntries.removeAt(index);
    }
    
    /**
     * Called after the signature is saved or the async operation is initiated, and before the
     * signature part is written.
     */
    public void doAfterSign(final TElXMLSigner signer)
    {
    	if ( FOnAfterSign.method.method != null )
    		FOnAfterSign.invoke(this, signer);
    }
    
    /**
     * Called after the time property object has been added to the signature and before it is
     * saved.
     */
    public void doBeforeSign(final TElXMLSigner signer)
    {
    	if ( FOnBeforeSign.method.method != null )
    		FOnBeforeSign.invoke(this, signer);
    }
    
    /**
     * Called once references and key data are set, just before the signature is generated.
     */
    public void doPrepareSignature(final TElXMLSigner signer)
    {
    	if ( FOnPrepareSignature.method.method != null )
    		FOnPrepareSignature.invoke(this, signer);
    }
    
    /**
     * Returns null when sign failed before internalSign reached the signer's async initiation.
     */
    public final TElDCAsyncState endAsyncOperation()
    {
    	FAsyncPars = null;
    	return FAsyncState;
    }
    
    public  TElCustomCertStorage getCertStorage()
    {
    	return FCertStorage;
    }
    
    public  TElCustomCertStorage getCertificates()
    {
    	return FCertificates;
    }
    
    public  short getDigestMethod()
    {
    	return FDigestMethod;
    }
    
    @Override
    public  String getName()
    {
    	return "Open Document Signature";
    }
    
    /**
     * Returns a copy, so changing the result does not change the handler; use setOnAfterSign
     * instead.
     */
    public  TSBOfficeXMLAfterSignEvent getOnAfterSign()
    {
    	TSBOfficeXMLAfterSignEvent result = new TSBOfficeXMLAfterSignEvent();
    	FOnAfterSign.fpcDeepCopy(result);
    	return result;
    }
    
    public  TSBOfficeXMLBeforeSignEvent getOnBeforeSign()
    {
    	TSBOfficeXMLBeforeSignEvent result = new TSBOfficeXMLBeforeSignEvent();
    	FOnBeforeSign.fpcDeepCopy(result);
    	return result;
    }
    
    public  TSBOfficeXMLPrepareSignatureEvent getOnPrepareSignature()
    {
    	TSBOfficeXMLPrepareSignatureEvent result = new TSBOfficeXMLPrepareSignatureEvent();
    	FOnPrepareSignature.fpcDeepCopy(result);
    	return result;
    }
    
    public  boolean getOwnXAdESProcessor()
    {
    	return FOwnXAdESProcessor;
    }
    
    public  String getSignatureId()
    {
    	return FSignatureId;
    }
    
    public  TElOfficeXMLDCDate getSignatureTime()
    {
    	return FSignatureTime;
    }
    
    public final TElOpenOfficeSignedEntry getSignedEntry(final int index)
    {
    	// Rejects negative indexes and indexes at or above the count. For example, with 3 entries,
    	// index 3 raises the out-of-bounds error.
    	if ( index < (int) 0 || FSignedEntries.getCount() <= index )
    		throw new EElOfficeSecurityError((int) 733187, "Index out of bounds (%d)", new Object []{index});
    	return (TElOpenOfficeSignedEntry) FSignedEntries.getItem(index);
    }
    
    /**
     * Linear scan that returns the first entry whose path compares equal under comparePartURI, or
     * null when nothing matches.
     */
    public final TElOpenOfficeSignedEntry getSignedEntryByPath(final String path)
    {
    	final int stop = FSignedEntries.getCount() - (int) 1;
    	int i = (int) - (int) 1;
    	if ( stop >= 0 )
    		
    		do {
    			i++;
    			if ( SBOfficeXMLCore.comparePartURI(((TElOpenOfficeSignedEntry) FSignedEntries.getItem(i)).getPath(), path) == (int) 0 )
    				return (TElOpenOfficeSignedEntry) FSignedEntries.getItem(i);
    		}
    		while (!(stop <= i));
    	
    	return null;
    }
    
    public final int getSignedEntryCount()
    {
    	return FSignedEntries.getCount();
    }
    
    public  TElX509Certificate getSignerCertificate()
    {
    	return FSignerCertificate;
    }
    
    public  TElXMLKeyInfoData getSignerKeyData()
    {
    	return FSignerKeyData;
    }
    
    public  TElXMLVerifier getVerifier()
    {
    	return FVerifier;
    }
    
    public  TElXAdESProcessor getXAdESProcessor()
    {
    	return FXAdESProcessor;
    }
    
    /**
     * Inserts an item into the list of signed entries.
     */
    public final void insertSignedEntry(final int index, final TElOpenOfficeSignedEntry signedEntry)
    {
    	if ( getIsCalculated() )
    		throw new EElOfficeSecurityError((int) 733491, "Cannot modify signed entries (signature already calculated)");
    	if ( signedEntry == null )
    		throw new EElOfficeSecurityError((int) 733486, "No signed entry available");
    	if ( getSignedEntryByPath(signedEntry.getPath()) != null )
    		throw new EElOfficeSecurityError((int) 733494, "Signed entry already exists");
    	// Applies the same calculated, null and duplicate checks as addSignedEntry before
    	// inserting at the given position.
    	FSignedEntries.insert(index, signedEntry);
    }
    
    /**
     * Builds and writes the signature. It creates the signature document and picks a part name on
     * first use, adds one reference per entry and one to a new signature-time property, and
     * generates the signature (async when FAsyncMode). It then attaches the time property, saves
     * into the document root and writes the part. FCalculated is set only after all of this
     * succeeds.
     */
    public final void internalSign(final TElXMLKeyInfoData keyData, final short signatureMethod, final boolean addKey)
    {
    	TSBObject xml = new TSBObject();
    	String refId = "";
    	// The manifest is flushed before any entry is digested.
    	FPackage.flushManifest();
		{
			// An existing signing time is kept, so a caller-set value wins over the clock.
			String tempVar = FSignatureTime.getValue();
			if ( tempVar == null || tempVar.length() == (int) 0 )
				FSignatureTime.setValueUTC(SBDateUtils.utcNow());
		}
		;
		String tempVar1 = "";
		// An existing document is reused, and its FSignaturePath stays as it was.
		if ( FXMLDocument != null )
			tempVar1 = "";
		else
		{
			FXMLDocument = new TElXMLDOMDocument();
			FOwnXMLDocument = true;
			TElXMLDOMNode newNode = FXMLDocument.createElementNS("urn:oasis:names:tc:opendocument:xmlns:digitalsignature:1.0", "document-signatures");
			FXMLDocument.appendChild(newNode);
			int streamIndex = (int) 0;
			tempVar1 = "";
			tempVar1 += "META-INF/documentsignatures";
			// pick the first free signature part name
			if ( FPackage.streamExists(tempVar1 + ".xml") )
			{
				streamIndex = (int) 1;
				while (FPackage.streamExists("" + "META-INF/documentsignatures" + SBStrUtils.intToStr(streamIndex) + ".xml"))
					streamIndex = streamIndex + (int) 1;
				tempVar1 = "" + "META-INF/documentsignatures" + SBStrUtils.intToStr(streamIndex);
			}
			FSignaturePath = tempVar1 + ".xml";
		}
		;
    	TElXMLSigner signer = new TElXMLSigner(null);
		try
		{
    		signer.setCryptoProviderManager(getCryptoProviderManager());
    		signer.setOnResolveReference(new TSBXMLResolveReferenceEvent(this, "handleResolveReference", new Class [] {DestructibleObject.class, String.class, TElXMLReference.class}));
    		if ( FXAdESProcessor instanceof TElXAdESSigner )
    		{
    			signer.setXAdESProcessor((TElXAdESSigner) FXAdESProcessor);
    			// A XAdES signer without qualifying properties yet is generated with default
    			// settings here.
    			if ( signer.getXAdESProcessor().getQualifyingProperties() == null )
    				signer.getXAdESProcessor().generate();
    		}
    		signer.setSignatureType((short) (short) 4);
    		signer.setCanonicalizationMethod((short) (short) 1);
    		signer.setSignatureMethod(signatureMethod);
        	final int stop = FSignedEntries.getCount() - (int) 1;
        	int i = (int) - (int) 1;
        	TElOpenOfficeSignedEntry signedEntry = null;
        	if ( stop >= 0 )
        		
        		do {
        			i++;
        			signedEntry = (TElOpenOfficeSignedEntry) FSignedEntries.getItem(i);
            		TElXMLReference dsRef = signedEntry.createReference();
               		// Digests are computed only for references without a preset value, so
               		// precomputed digests are kept.
               		if ( (dsRef.getDigestValue() == null) || (dsRef.getDigestValue().length == 0) )
               		{
               			signedEntry.calculateDigest(dsRef);
               		}
					signer.getReferences().add(dsRef);
        		}
        		while (!(stop <= i));
			// A fresh random Id per signature links the time reference to the time property
			// created below.
			refId = "";
			refId += "idSignatureTime-";
			refId += SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL);
    		TElXMLReference dsReference = new TElXMLReference();
   			dsReference.setURI("#" + refId);
   			dsReference.setRefType("http://www.w3.org/2000/09/xmldsig#Object");
   			dsReference.setDigestMethod(FDigestMethod);
   			signer.getReferences().add(dsReference);
       		signer.setIncludeKey(addKey);
       		signer.setKeyData(keyData);
   			doPrepareSignature(signer);
   			if ( !(FAsyncMode) )
   				signer.generateSignature();
   			else
   				signer.generateSignatureAsync();
   			// Prefix, Id and the time-property object are set after the signature is generated and
   			// before it is saved.
   			signer.getSignature().setSignaturePrefix("#default");
   			signer.getSignature().setID(FSignatureId);
   			TElXMLObject dsObject = new TElXMLObject();
   			signer.getSignature().getObjects().add(dsObject);
   			TElXMLProperty qualProp = new TElXMLProperty();
   			qualProp.setID(refId);
   			// The Target binds the property to this signature; loadFromXML accepts the property
   			// only through an empty or matching Target.
   			qualProp.setTarget("#" + signer.getSignature().getID());
   			// The owned placeholder element exists only to hold the dc:date element.
   			qualProp.setPropertyNode(FXMLDocument.createElement("dummy"));
   			qualProp.setOwnPropertyNode(true);
    		TElXMLDOMElement dateElement = FSignatureTime.saveToXML(FXMLDocument);
   			SBXMLUtils.addPrefixes(dateElement, "dc", "http://purl.org/dc/elements/1.1/");
			qualProp.getPropertyNode().appendChild(dateElement);
   			TElXMLProperties qualProperties = new TElXMLSignatureProperties();
   			qualProperties.add(qualProp);
			dsObject.getDataList().add_2(qualProperties);
   			doBeforeSign(signer);
			TElXMLDOMElement elem = null;
			elem = FXMLDocument.getDocumentElement();
       		if ( !(FAsyncMode) )
   			{
				// The document root is wrapped in a TSBObject; the signer saves into it, or in
				// async mode records it in the pending state.
				TSBObject.assign((Object) elem).fpcDeepCopy(xml);
   				signer.save(xml);
   			}
   			else
   			{
				TSBObject.assign((Object) elem).fpcDeepCopy(xml);
   				FAsyncState = signer.initiateAsyncSign(FAsyncPars, xml, FAsyncData);
   			}
   			doAfterSign(signer);
   			// Kept so handleResolveReference and reloadSignature can reach the signature element.
   			FXMLElement = signer.getSignature().getXMLElement();
   			TElStream stream;
   			// An existing part is overwritten through its stream; a missing one is created.
   			if ( !(FPackage.streamExists(FSignaturePath)) )
   				stream = FPackage.createStream(FSignaturePath, 65536L );
   			else
   				stream = FPackage.getStream(FSignaturePath, false);
   			try
   			{
   				FXMLDocument.saveToStream(stream);
   			}
   			finally
   			{
   				// The stream is closed even when saving fails.
   				FPackage.closeStream(stream);
   			}
		}
		finally
		{
			{
				Object[] tmpObject = {signer};
				SBUtils.freeAndNil(tmpObject);
				signer = (TElXMLSigner) tmpObject[0];
			}
			{
				String[] tempVar2 = {refId};
				SBUtils.releaseString(tempVar2);
				refId = tempVar2[0];
			}
			;
		}
		// Any exception above skips this line, leaving the handler uncalculated so sign can be
		// retried.
		FCalculated = true;
    }
    
    /**
     * Reloads a signature from the document.
     */
    public final void reloadSignature()
    {
    	// Whatever loadFromXML does to FOwnXMLDocument is undone, so ownership of the XML document
    	// is the same before and after a reload.
    	boolean oldOwnXmlDocument = FOwnXMLDocument;
    	try
    	{
			loadFromXML(FXMLElement, FPackage, FSignaturePath);
    	}
    	finally
    	{
    		FOwnXMLDocument = oldOwnXmlDocument;
    	}
    }
    
    @Override
    public  void reset()
    {
    	// Base state is reset first, then everything the handler owns is freed.
    	super.reset();
    	final int stop = FSignedEntries.getCount() - (int) 1;
    	int i = (int) - (int) 1;
    	if ( stop >= 0 )
    		
    		do {
    			// Each entry is freed and its slot nulled before the list is cleared.
    			i++;
    			((TElOpenOfficeSignedEntry) FSignedEntries.getItem(i)).Free();
    			FSignedEntries.setItem(i, null);
    		}
    		while (!(stop <= i));
    	FSignedEntries.clear();
    	{
    		Object[] tmpObject = {FVerifier};
    		SBUtils.freeAndNil(tmpObject);
    		FVerifier = (TElXMLVerifier) tmpObject[0];
    	}
    	FSignatureTime.clear();
    	FCertificates.clear();
    	FSignerCertificate = null;
    	FSignerKeyData = null;
    	// Digest method and async fields go back to their constructor defaults; FSignatureId and
    	// FCertStorage are kept.
    	FDigestMethod = (short) (short) 1;
    	FSignatureTimeId = "";
    	FAsyncMode = false;
    	FAsyncState = null;
    	FAsyncPars = null;
    	FAsyncData = SBUtils.emptyArray();
    	// The processor is freed only when owned, and otherwise just dropped. The ownership flag
    	// itself is left unchanged.
    	if ( !(FOwnXAdESProcessor) )
    		FXAdESProcessor = null;
    	else
    	{
    		{
    			Object[] tmpObject = {FXAdESProcessor};
    			SBUtils.freeAndNil(tmpObject);
    			FXAdESProcessor = (TElXAdESProcessor) tmpObject[0];
    		}
    	}
    }
    
    public  void setCertStorage(final TElCustomCertStorage certStorage)
    {
    	FCertStorage = certStorage;
    }
    
    /**
     * Applies only before signing, and only to entries created after this call.
     */
    public final void setDigestMethod(final short digestMethod)
    {
    	if ( getIsCalculated() )
    		throw new EElOfficeSecurityError((int) 733464, "Cannot modify signature properties (signature already calculated)");
    	FDigestMethod = digestMethod;
    }
    
    public  void setOnAfterSign(final TSBOfficeXMLAfterSignEvent onAfterSign)
    {
    	onAfterSign.fpcDeepCopy(FOnAfterSign);
    }
    
    public  void setOnBeforeSign(final TSBOfficeXMLBeforeSignEvent onBeforeSign)
    {
    	onBeforeSign.fpcDeepCopy(FOnBeforeSign);
    }
    
    public  void setOnPrepareSignature(final TSBOfficeXMLPrepareSignatureEvent onPrepare)
    {
    	onPrepare.fpcDeepCopy(FOnPrepareSignature);
    }
    
    /**
     * Decides whether the current processor is freed on replacement, by generateXAdES and in
     * reset.
     */
    public  void setOwnXAdESProcessor(final boolean ownXAdESProcessor)
    {
    	FOwnXAdESProcessor = ownXAdESProcessor;
    }
    
    /**
     * Read at the next internalSign; there is no calculated check.
     */
    public  void setSignatureId(final String signatureId)
    {
    	FSignatureId = signatureId;
    }
    
    public final void setXAdESProcessor(final TElXAdESProcessor xAdESProcessor)
    {
    	// Setting the same instance again does nothing. With the ownership flag still true, a
    	// caller's processor set here will be freed by the handler later.
    	if ( FXAdESProcessor != xAdESProcessor )
    	{
    		if ( FOwnXAdESProcessor )
    		{
    			{
    				Object[] tmpObject = {FXAdESProcessor};
    				SBUtils.freeAndNil(tmpObject);
    				FXAdESProcessor = (TElXAdESProcessor) tmpObject[0];
    			}
    		}
    		FXAdESProcessor = xAdESProcessor;
    	}
    }
    
    /**
     * Updates an existing signature in the document.
     */
    public final void updateSignature()
    {
    	if ( FPackage == null )
    		throw new EElOfficeSecurityError((int) 733205, "The signature handler is not attached to a document");
    	if ( !(getIsCalculated()) )
    		throw new EElOfficeSecurityError((int) 733475, "Cannot validate (signature is not calculated)");
		// Overwrites from position 0 and then truncates to the written length. Example: a
		// 5000-byte part rewritten with 4800 bytes ends at length 4800, with no stale tail.
		TElStream stream = FPackage.getStream(FSignaturePath, false);
		
		try
		{
			stream.setPosition((long) 0);
			FXMLDocument.saveToStream(stream);
			stream.setLength(stream.getPosition());
    	}
    	finally
    	{
    		FPackage.closeStream(stream);
    	}
    }
    
    /**
     * Both constructors set the same defaults, including a random signature Id and an owned memory
     * storage for extracted certificates.
     */
    public TElOpenOfficeSignatureHandler()
    {
        FSignatureTime = new TElOfficeXMLDCDate();
        FSignatureTime.setDateTimeFormat(TSBXMLDateTimeFormat.xdfDateTimeWithSeconds);
        FSignatureTime.setIncludeTimeZone(false);
        FCertificates = new TElMemoryCertStorage(null);
        FDigestMethod = (short) 1;
        FSignatureId = "";
        FSignatureId += "idSignature-";
        FSignatureId += SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL);
        FSignatureTimeId = "";
        FVerifier = null;
        FSignerCertificate = null;
        FSignerKeyData = null;
        FAsyncMode = false;
        FAsyncState = null;
        FAsyncPars = null;
        FAsyncData = SBUtils.emptyArray();
        FXAdESProcessor = null;
        FOwnXAdESProcessor = false;
    }

    public TElOpenOfficeSignatureHandler(TSBBaseObject parentForAggregate)
    {
        super(parentForAggregate);
        FSignatureTime = new TElOfficeXMLDCDate();
        FSignatureTime.setDateTimeFormat(TSBXMLDateTimeFormat.xdfDateTimeWithSeconds);
        FSignatureTime.setIncludeTimeZone(false);
        FCertificates = new TElMemoryCertStorage(null);
        FDigestMethod = (short) 1;
        FSignatureId = "";
        FSignatureId += "idSignature-";
        FSignatureId += SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL);
        FSignatureTimeId = "";
        FVerifier = null;
        FSignerCertificate = null;
        FSignerKeyData = null;
        FAsyncMode = false;
        FAsyncState = null;
        FAsyncPars = null;
        FAsyncData = SBUtils.emptyArray();
        FXAdESProcessor = null;
        FOwnXAdESProcessor = false;
    }

    /**
     * Dispatches through reflection to create__fpcvirtualclassmethod__ on the class passed as
     * Self.
     */
    public static TElOpenOfficeSignatureHandler create(Class Self) {

        final VirtualClassMethod method = new VirtualClassMethod();
        new VirtualClassMethod(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).
                fpcDeepCopy(method);
        return method.invoke();
    }

    public static TElOpenOfficeSignatureHandler create__fpcvirtualclassmethod__(Class Self) {

        return new TElOpenOfficeSignatureHandler();
    }

    /**
     * reset runs first to free entries, the verifier and an owned XAdES processor. The owned
     * storage, the signing time and the list are freed next, and the base class last.
     */
    @Override
    public void Destroy() {

        reset();
        {
            Object[] tmpObject = {FCertificates};
            SBUtils.freeAndNil(tmpObject);
            FCertificates = (TElCustomCertStorage) tmpObject[0];
        }
        {
            Object[] tmpObject = {FSignatureTime};
            SBUtils.freeAndNil(tmpObject);
            FSignatureTime = (TElOfficeXMLDCDate) tmpObject[0];
        }
        {
            Object[] tmpObject = {FSignedEntries};
            SBUtils.freeAndNil(tmpObject);
            FSignedEntries = (ArrayList) tmpObject[0];
        }
        {
            String[] tempVar = {FSignatureId};
            SBUtils.releaseString(tempVar);
            FSignatureId = tempVar[0];
        }
        ;
        {
            String[] tempVar = {FSignatureTimeId};
            SBUtils.releaseString(tempVar);
            FSignatureTimeId = tempVar[0];
        }
        ;
        super.Destroy();
    }

    /**
     * Reflection-based invoker used by create; invoke casts the returned object to the handler
     * type.
     */
    public static final class VirtualClassMethod extends VirtualClassMethodInvoker
    {
      public VirtualClassMethod(MethodRecord ptr)
      {
        super(ptr);
      }

      public VirtualClassMethod(Object target, String methodName, Class[] parameterTypes)
      {
        super(target, methodName, parameterTypes);
	  }

      public VirtualClassMethod()
      {
	  }

     public final TElOpenOfficeSignatureHandler invoke()
     {
	  return (TElOpenOfficeSignatureHandler) invokeObjectFunc(new Object[]{});
     }

   }

    static {

        // Runs the typed-constant initializer when the class loads; its body is empty.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
