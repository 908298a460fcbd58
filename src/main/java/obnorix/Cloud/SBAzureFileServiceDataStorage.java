/*
 * Gathers the XML element names, HTTP header names and message templates used by the Azure File
 * service storage code, plus helpers that turn a failed HTTP response into an error message.
 * formatWithJson parses the response body as XML and, when the root is an Error element, adds its
 * Code and Message texts to the status line. With no body or an unparsable one, it falls back to
 * formatWithHttp. getNodeText supplies those texts and yields an empty string for anything that is
 * not an element.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class SBAzureFileServiceDataStorage {
    static final String AzureFileServiceEndpoint = ".file.core.windows.net";
    static final String CEnumerationResults = "EnumerationResults";
    static final String CMetadata = "Metadata";
    static final String CProperties = "Properties";
    static final String CName = "Name";
    static final String CNextMarker = "NextMarker";
    static final String CLastModified = "Last-Modified";
    static final String CEtag = "Etag";
    static final String CMessage = "Message";
    static final String CCode = "Code";
    static final String CShares = "Shares";
    static final String CShare = "Share";
    static final String CQuota = "Quota";
    static final String CEntries = "Entries";
    static final String CFile = "File";
    static final String CDirectory = "Directory";
    static final String CDirectoryPath = "DirectoryPath";
    static final String CError = "Error";
    static final String CContentDisposition = "Content-Disposition";
    static final String CContentEncoding = "Content-Encoding";
    static final String CContentLanguage = "Content-Language";
    static final String CContentLength = "Content-Length";
    static final String CContentType = "Content-Type";
    static final String CContentMD5 = "Content-MD5";
    /**
     * Ends with a hyphen, unlike the other header names here.
     */
    static final String CXMsMeta = "x-ms-meta-";
    /**
     * Unlike most header constants, this one and CXMsWriteUpdate hold a whole name: value line
     * rather than just a header name.
     */
    static final String CXMsTypeFile = "x-ms-type: file";
    static final String CXMsContentLength = "x-ms-content-length";
    static final String CXMsContentType = "x-ms-content-type";
    static final String CXMsContentMd5 = "x-ms-content-md5";
    static final String CXMsContentLanguage = "x-ms-content-language";
    static final String CXMsContentEncoding = "x-ms-content-encoding";
    static final String CXMsContentDisposition = "x-ms-content-disposition";
    static final String CXMsWriteUpdate = "x-ms-write: update";
    static final String CXMsRange = "x-ms-range";
    static final String CXMsServerEncrypted = "x-ms-server-encrypted";
    static final String CXMsCopySource = "x-ms-copy-source";
    static final String CXMsShareQuota = "x-ms-share-quota";
    static final String SStorageNotFound = "No owner storage assigned";
    static final String SEmptyAccountName = "AccountName must not be empty";
    static final String SShareNotFound = "No owner share assigned";
    static final String SServerHttpErrorTemplate = "AzureFileService server reports the following error: %d \"%s\"";
    /**
     * Takes four arguments: integer status, status text, error code and message; the first two
     * match SServerHttpErrorTemplate.
     */
    static final String SServerXMLErrorTemplate = "AzureFileService server reports the following error: %d \"%s\"\r\n" + "Error code: %s\r\n" + "Message: %s";
    static final String SHttpRequestFailed = "HTTP request failed with code %d, message is %s";
    static final String SOperationInterruptedByUser = "Operation interrupted by user";
    static final String SListingHasBeenCompleted = "Listing has been completed by previous calls";
    static final String SShareDoesNotExist = "Share does not exist";
    static final String SHTTPClientNotFound = "HTTP client not found";

    public final static String formatWithHttp(int statusCode, String statusText) {
	// Example: status 403 with text Forbidden gives: AzureFileService server reports the following
	// error: 403 "Forbidden".
	return String.format(SServerHttpErrorTemplate, statusCode, statusText);
    }

    public final static String formatWithJson(int StatusCode, String StatusText, TElStream HttpError) {
	String errorMessage, errorCode;
	TElXMLDOMDocument xml;
	String result;
	try {
	    if (HttpError != null) {
		errorCode = SBStrUtils.EmptyString;
		errorMessage = SBStrUtils.EmptyString;
		xml = new TElXMLDOMDocument();
		try {
		    try {
			// The XML document is still released by the finally below when this catch returns
			// early.
			xml.loadFromStream(HttpError, false, (short) 4, "utf-8", false);
		    } catch (Throwable ex) {
			// the response body could not be parsed, so only the HTTP status is reported
			return formatWithHttp(StatusCode, StatusText);
		    }
		    // Only a root named Error supplies code and message. Any other root leaves both empty,
		    // yet still produces the longer template with blank code and message lines.
		    if (SBStrUtils.compareStr(xml.getDocumentElement().getLocalName(), CError) == 0) {
			errorCode = getNodeText(xml.getDocumentElement().findNode(CCode));
			errorMessage = getNodeText(xml.getDocumentElement().findNode(CMessage));
		    }
		} finally {
		    Object[] _fbVarXml_ = { xml };
		    SBUtils.freeAndNil(_fbVarXml_);
		    xml = (TElXMLDOMDocument) (_fbVarXml_[0]);
		}
		// For example, status 404 "Not Found" with Code ShareNotFound and some Message text yields
		// the status line followed by "Error code: ShareNotFound" and "Message: ..." on separate
		// CRLF-delimited lines.
		result = SBStrUtils.format(SServerXMLErrorTemplate,
			new Object[] { StatusCode, StatusText, errorCode, errorMessage });
	    } else {
		result = formatWithHttp(StatusCode, StatusText);
	    }
	    return result;
	} catch (Throwable thrown) {
	    throw sneakyThrow(thrown);
	}
    }

    public final static String getNodeText(TElXMLDOMNode node) {
	// A null node fails the instanceof test, so if findNode returns null the text is empty rather
	// than an exception.
	if (node instanceof TElXMLDOMElement) {
	    return ((TElXMLDOMElement) (node)).getTextContent();
	} else {
	    return SBStrUtils.EmptyString;
	}
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	throw (T) thrown;
    }
}
