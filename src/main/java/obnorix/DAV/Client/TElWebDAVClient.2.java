package obnorix.DAV.Client;

import runtime.CredentialRef;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBString;
import obnorix.Cloud.StringConcatHelper;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVPropertyInfoList;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.HTTP.Client.TSBHTTPRedirectionEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Class implementing the WebDAV client.
 **/

public class TElWebDAVClient extends TSBBaseObject{

	/**
	 * Contains the name of the base URL of the WebDAV server.
	 **/
	protected String FBaseURL;
	protected boolean FSupportsACL;
	protected boolean FSupportsAddressBook;
	protected boolean FSupportsExtendedMkCol;
	/**
	 * Bit set filled by detectServerFeatures: 1, 2 and 4 stand for compliance classes 1, 2 and 3.
	 */
	protected short FSupportedClasses;
	protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;
	protected TSBHTTPRedirectionEvent FOnRedirection = new TSBHTTPRedirectionEvent();

	/**
	 * Changes the properties of a resource.
	 * 
	 * @param url URL of the resource.
	 * @param propsToSet Properties to set.
	 * @param propsToRemove Properties to remove.
	 * @param ifHeader Lock tokens to send in the If header; may be null.
	 **/
	public final void changeProperties(String url, TElWebDAVPropertyInfoList propsToSet, TElWebDAVPropertyInfoList propsToRemove,
			TElWebDAVLockList ifHeader) {
		if (FHTTPSWebDAVClient == null) {
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		// A null lock list becomes an empty If header string.
		String ifHeaderString = ifHeader == null ? "" : ifHeader.getToIfHeader();
		TElMemoryStream outputStream = new TElMemoryStream();
		try {
			FHTTPSWebDAVClient.setOutputStream(outputStream);
			// Only the HTTP status is checked. Any multistatus body stays in the stream and is
			// discarded.
			int code = FHTTPSWebDAVClient.propPatch(urlEncodeInt(url), propsToSet, propsToRemove, ifHeaderString);
			if (!SBWebDAVClient.httpSuccess(code)) {
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
		} finally {
			// freeAndNil takes an array so it can clear the slot. Reading the slot back leaves the
			// local variable holding what the helper left there. The same pattern is used for
			// every freed object below.
			Object[] objectArray1 = new Object[] {outputStream};
			SBUtils.freeAndNil(objectArray1);
			outputStream = (TElMemoryStream) objectArray1[0];
		}
	}

	/**
	 * Allows an address book to be created which can be used to store contact 
	 * information.
	 * 
	 * @param url URL of the address book.
	 * @param resourceType Specifies the resource type to set on the collection.
	 * @param displayName Specifies the display name of the collection.
	 * @param description Specifies the description of the collection.
	 * @param ifHeader Lock tokens to send in the If header; may be null.
	 **/
	public final void createAddressBook(String url, String resourceType, String displayName, String description, TElWebDAVLockList ifHeader) {
		if (FHTTPSWebDAVClient == null) {
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		String ifHeaderString;
		if (ifHeader == null)
			ifHeaderString = "";
		else
			ifHeaderString = ifHeader.getToIfHeader();
		
		TElStream outputStream = new TElMemoryStream();
		try {
			FHTTPSWebDAVClient.setOutputStream(outputStream);
			int code = FHTTPSWebDAVClient.mkColEx(urlEncodeInt(url), resourceType, displayName, description, ifHeaderString);
			if (!SBWebDAVClient.httpSuccess(code)) {
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
			
			// An empty body means there is nothing more to check. A non-empty body must hold
			// mkcol-response/propstat/status, otherwise the XML is rejected.
			if (SBStreams.streamSize(outputStream) > 0) {
				TElXMLDOMDocument doc = new TElXMLDOMDocument();
				try {
					// The stream sits at its end after the response was written. Rewind it before
					// parsing.
					outputStream.setPosition(0L);
					doc.loadFromStream(outputStream);
					TElXMLDOMElement el = SBXMLUtils.findElementByName(doc.getDocumentElement(), "mkcol-response", "DAV:");
					if (el == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					
					el = SBXMLUtils.findElementByName(el, "propstat", "DAV:");
					if (el == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					
					el = SBXMLUtils.findElementByName(el, "status", "DAV:");
					if (el == null)
						throw new EElWebDAVClientError(178177, "Invalid XML structure");
					
					// A successful HTTP code can still carry a failed property status. That case
					// is raised with code 0 and the server's status text.
					if (!SBWebDAVCommon.checkStatusCode(el.getTextContent()))
						throw new EElWebDAVClientError(178441, 0, "HTTP error: " + el.getTextContent());
				} finally {
					Object[] objectArray1 = new Object[] {doc};
					SBUtils.freeAndNil(objectArray1);
					doc = (TElXMLDOMDocument) objectArray1[0];
				}
			}
		} finally {
			Object[] objectArray1 = new Object[] {outputStream};
			SBUtils.freeAndNil(objectArray1);
			outputStream = (TElStream) objectArray1[0];
			// ifHeaderString is released in the finally block, so this also happens on the error
			// paths.
			SBUtils.releaseString(new String[] {ifHeaderString});
		}
	}

	/**
	 * Creates a copy of a given resource.
	 * 
	 * @param sourceURL URL of the original resource.
	 * @param destURL URL that is going to point to the new instance of the resource.
	 * @param overwrite Overwrite flag passed with the copy request.
	 * @param ifHeader Lock tokens to send in the If header; may be null.
	 * @param errorList Receives the per-resource errors of a multistatus response; may be null.
	 **/
	public final void copyObject(String sourceURL, String destURL, boolean overwrite, TElWebDAVLockList ifHeader, TElWebDAVErrorList errorList) {
		if (FHTTPSWebDAVClient == null) {
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		String ifHeaderString = ifHeader == null ? "" : ifHeader.getToIfHeader();
		
		boolean isCollection = SBWebDAVCommon.collectionURL(sourceURL);
		TElStream outputStream = new TElMemoryStream();
		try {
			FHTTPSWebDAVClient.setOutputStream(outputStream);
			// Copies always use infinite depth. The collection flag is derived from the source
			// URL.
			int code = FHTTPSWebDAVClient.copy(urlEncodeInt(sourceURL), urlEncodeInt(destURL), TSBWebDAVDepth.wddInfinity, overwrite,
					isCollection, ifHeaderString);
			// The request left the stream positioned at its end. It must be rewound before a
			// multistatus body can be parsed.
			outputStream.setPosition(0L);
			// A 207 multistatus body is parsed only when the caller passes a list. The
			// per-resource errors are collected before the status check, so the list is filled
			// even when the call then throws.
			if (code == 207 && errorList != null) {
				TElWebDAVMultistatusResponse responses = new TElWebDAVMultistatusResponse();
				responses.loadFromStream(outputStream);
				try {
					int fpcVar = responses.getCount() - 1;
					if (fpcVar >= 0) {
						int i = 0;
						do {
							errorList.add(new TElWebDAVErrorResponse(responses.getResponse(i)));
							if (i == fpcVar)
								break;
							i++;
						} while (true);
					}
				} finally {
					Object[] objectArray1 = new Object[] {responses};
					SBUtils.freeAndNil(objectArray1);
					responses = (TElWebDAVMultistatusResponse) objectArray1[0];
				}
			}
			
			if (!SBWebDAVClient.httpSuccess(code)) {
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
		} finally {
			Object[] objectArray1 = new Object[] {outputStream};
			SBUtils.freeAndNil(objectArray1);
			outputStream = (TElStream) objectArray1[0];
		}
	}

	/**
	 * This method is used to create a collection in the WebDAV client.
	 * 
	 * @param url URL for new collection.
	 * @param ifHeader Lock tokens to send in the If header; may be null.
	 **/
	public final void createCollection(String url, TElWebDAVLockList ifHeader) {
		TElMemoryStream outputStream;
		String ifHeaderString;
		if (FHTTPSWebDAVClient == null) {
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		if (ifHeader == null)
			ifHeaderString = "";
		else
			ifHeaderString = ifHeader.getToIfHeader();
		
		outputStream = new TElMemoryStream();
		try {
			FHTTPSWebDAVClient.setOutputStream(outputStream);
			// Only the status code decides success; the response body is discarded.
			int code = FHTTPSWebDAVClient.mkCol(urlEncodeInt(url), ifHeaderString);
			if (!SBWebDAVClient.httpSuccess(code)) {
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
		} finally {
			Object[] objectArray1 = new Object[] {outputStream};
			SBUtils.freeAndNil(objectArray1);
			outputStream = (TElMemoryStream) objectArray1[0];
			SBUtils.releaseString(new String[] {ifHeaderString});
		}
	}

	/**
	 * Removes a collection or an object from the WebDAV server.
	 * 
	 * @param url URL of the WebDAV collection or object to be deleted.
	 * @param ifHeader Lock tokens to send in the If header; may be null.
	 * @param errorList Receives the per-resource errors of a multistatus response; may be null.
	 **/
	public final void deleteObject(String url, TElWebDAVLockList ifHeader, TElWebDAVErrorList errorList) {
		if (FHTTPSWebDAVClient == null) {
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		String ifHeaderString = ifHeader == null ? "" : ifHeader.getToIfHeader();
		
		TElStream outputStream = new TElMemoryStream();
		try {
			FHTTPSWebDAVClient.setOutputStream(outputStream);
			int code = FHTTPSWebDAVClient.delete(urlEncodeInt(url), ifHeaderString);
			// Rewind before parsing, as the response was just written to the stream.
			outputStream.setPosition(0L);
			// Errors are gathered before the status check below, so the caller keeps them if an
			// exception follows.
			if (code == 207 && errorList != null) {
				TElWebDAVMultistatusResponse responses = new TElWebDAVMultistatusResponse();
				responses.loadFromStream(outputStream);
				try {
					int fpcVar = responses.getCount() - 1;
					if (fpcVar >= 0) {
						int i = 0;
						do {
							errorList.add(new TElWebDAVErrorResponse(responses.getResponse(i)));
							if (i == fpcVar)
								break;
							i++;
						} while (true);
					}
				} finally {
					Object[] objectArray1 = new Object[] {responses};
					SBUtils.freeAndNil(objectArray1);
					responses = (TElWebDAVMultistatusResponse) objectArray1[0];
				}
			}
			
			if (!SBWebDAVClient.httpSuccess(code)) {
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
		} finally {
			Object[] objectArray1 = new Object[] {outputStream};
			SBUtils.freeAndNil(objectArray1);
			outputStream = (TElStream) objectArray1[0];
		}
	}

	/**
	 * This method detects server features such as supported options.
	 **/
	public final void detectServerFeatures() {
		// Reads the DAV headers of the last response, so a request must already have been made on
		// FHTTPSWebDAVClient. Flags are only ever set, never cleared, so repeated calls add up
		// across responses.
		TElStringList davOpts = new TElStringList();
		
		try {
			FHTTPSWebDAVClient.getHeadersByName(FHTTPSWebDAVClient.getResponseHeaders(), "DAV", davOpts);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				StringBuilder message = new StringBuilder();
				message.append("Headers: ");
				message.append(SBStrUtils.intToStr(davOpts.getCount()));
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DetectServerFeatures", message.toString());
			}
			
			if (davOpts.getCount() > 0) {
				int fpcVar = davOpts.getCount() - 1;
				if (fpcVar >= 0) {
					int i = 0;
					do {
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DetectServerFeatures", davOpts.getString(i));
						}
						
						// Each DAV header is a comma list. Spaces are trimmed and empty items are
						// dropped, so "1, 2,, access-control" gives FSupportedClasses 1|2 = 3 and
						// FSupportsACL true. Matching is case-sensitive, and unknown tokens are
						// ignored.
						TElStringTokenizer sp = new TElStringTokenizer();
						try {
							TElStringList tokens = null;
							try {
								sp.setSourceString(davOpts.getString(i));
								sp.setReturnEmptyTokens(false);
								sp.setTrimSpaces(true);
								sp.setDelimiters(",");
								tokens = sp.getAll();
								int fpcVar1 = tokens.getCount() - 1;
								if (fpcVar1 >= 0) {
									int j = 0;
									do {
										// Compliance classes are kept as bit flags: class 1 = 1, class 2 = 2, class 3 = 4
										switch (tokens.getString(j)) {
											case "1": {
												FSupportedClasses |= 1;
												break;
											}
											case "2": {
												FSupportedClasses |= 2;
												break;
											}
											case "3": {
												FSupportedClasses |= 4;
												break;
											}
											case "addressbook": {
												FSupportsAddressBook = true;
												break;
											}
											case "extended-mkcol": {
												FSupportsExtendedMkCol = true;
												break;
											}
											case "access-control": {
												FSupportsACL = true;
												break;
											}
										}
										
										if (j == fpcVar1)
											break;
										j++;
									} while (true);
								}
							} finally {
								Object[] objectArray1 = new Object[] {tokens};
								SBUtils.freeAndNil(objectArray1);
								tokens = (TElStringList) objectArray1[0];
							}
						} finally {
							Object[] objectArray1 = new Object[] {sp};
							SBUtils.freeAndNil(objectArray1);
							sp = (TElStringTokenizer) objectArray1[0];
						}
						
						if (i == fpcVar)
							break;
						i++;
					} while (true);
				}
			}
		} finally {
			Object[] objectArray1 = new Object[] {davOpts};
			SBUtils.freeAndNil(objectArray1);
			davOpts = (TElStringList) objectArray1[0];
		}
	}

	/**
	 * Redirection callback. Without a handler, every redirection is accepted and FBaseURL is moved
	 * to the new location. With a handler, the handler alone decides and FBaseURL is left
	 * unchanged.
	 */
	public final void doRedirection(CredentialRef sender, String originalURL, TSBString newURL, TSBBoolean accept) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			StringBuilder message = new StringBuilder();
			message.append("OldURL: ");
			message.append(originalURL);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DoRedirection", message.toString());
		}
		
		// Without a user handler the redirection is accepted and the base URL follows it
		if (FOnRedirection.method.handler == null) {
			// The base URL is stored with a trailing slash, so later relative URLs resolve under
			// the new collection.
			FBaseURL = SBWebDAVClient.addSlash(TSBString.assign(newURL));
			// accept is written in place so that the caller, which holds the same object, sees the
			// acceptance.
			TSBBoolean.assign(true).fpcDeepCopy(accept);
		} else {
			FOnRedirection.invoke(this, originalURL, newURL, accept);
		}
		
		// This is logged after the decision, so it shows the final new URL and accept value,
		// including any changes made by a handler.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TSBString tempVar1 = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DoRedirection", StringConcatHelper.concatTo("NewURL: ", newURL, tempVar1, tempVar1));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DoRedirection", "AllowRedirection: " + SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
		}
	}

	/**
	 * Downloads resource and save data to a TElStream.
	 * 
	 * @param sourceURL WebDAV resource to download.
	 * @param output Output stream to save data into.
	 * @param mode Overwrite/append mode.
	 **/
	public final void downloadStream(String sourceURL, TElStream output, TSBFileTransferMode mode) {
		// The fourth argument is fixed at -1 for this overload.
		downloadStream(sourceURL, output, mode, -1L);
	}

	/**
	 * Downloads resource.
	 * 
	 * @param sourceURL WebDAV resource to download.
	 * @param localPath Local path where to save the downloaded resource.
	 **/
	public final void downloadFile(String sourceURL, String localPath) {
		// Defaults to overwriting the local file.
		downloadFile(sourceURL, localPath, TSBFileTransferMode.ftmOverwrite);
	}

	/**
	 * Downloads a resource to a local file.
	 * 
	 * @param url URL of the object to download.
	 * @param localPath Path, including the file name, in which to save the downloaded object.
	 * @param overwrite Overwrite flag.
	 **/
	public final void download(String url, String localPath, boolean overwrite) {
		// Only the HTTP status is checked here; the response body written to the file is not
		// inspected.
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
			SBWebDAVClient.tickCounter();
		}
		if (FHTTPSWebDAVClient == null) {
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		TElFileStream f = null;
		try {
			if (!overwrite)
				f = new TElFileStream(localPath, "rw", false);
			else
				f = new TElFileStream(localPath, "rw", false);
			
			FHTTPSWebDAVClient.setOutputStream(f);
			int code = FHTTPSWebDAVClient.get(urlEncodeInt(url));
			if (!SBWebDAVClient.httpSuccess(code)) {
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
		} finally {
			Object[] objectArray1 = new Object[] {f};
			SBUtils.freeAndNil(objectArray1);
			f = (TElFileStream) objectArray1[0];
		}
	}

	public final void downloadDynamic(String url, TElWebDAVLockList ifHeader) {
		String ifHeaderString;
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
			SBWebDAVClient.tickCounter();
		}
		if (FHTTPSWebDAVClient == null) {
			throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
		}
		
		if (ifHeader == null)
			ifHeaderString = SBStrUtils.EmptyString;
		else
			ifHeaderString = ifHeader.getToIfHeader();
		
		// Data is delivered through the OnData handler rather than an output stream.
		try {
			FHTTPSWebDAVClient.setOutputStream(null);
			FHTTPSWebDAVClient.setOnData(getOnData());
			// An If header is added only when the lock list yields a non-empty string.
			if (!SBStrUtils.stringIsEmpty(ifHeaderString)) {
				TElStringList headers = FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders();
				headers.add("If: " + ifHeaderString);
			}
			
			int code = FHTTPSWebDAVClient.get(urlEncodeInt(url));
			// Detaches the data handler so that later requests do not deliver their body to it.
			FHTTPSWebDAVClient.setOnData(new TSBDataEvent());
			if (!SBWebDAVClient.httpSuccess(code)) {
				throw new EElWebDAVClientError(178441, code, "HTTP error", code);
			}
		} finally {
			// Clears every custom header, not only the If header added above, so no header set for
			// this GET carries over to later requests.
			FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
			SBUtils.releaseString(new String[] {ifHeaderString});
		}
	}
	
}
