/*
 * Drives WebDAV, CardDAV and WebDAV ACL operations through an HTTP client that must be set before
 * most calls. Each operation builds a request through FHTTPSWebDAVClient and points the client's
 * output at a memory stream, a file stream or a caller stream. It then checks the status code and
 * parses any multistatus XML that comes back. setBaseURL is the usual entry point: it normalises
 * the base URL, derives the server root in FServerURL, sends OPTIONS to detect DAV classes and
 * features, and may then find the current user principal and its address books. Per-request
 * settings such as custom headers, Content-Range and If-Match live on the HTTP client's shared
 * request parameters, so methods that set them clear or reset them in finally blocks. Report
 * methods come in First/Next/Close triples that keep the parsed multistatus in a context object
 * between calls.
 */
package obnorix.DAVClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBSeekOrigin;
import obnorix.Base.TSBString;
import obnorix.Cloud.KMIPCertificateValueReader;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElCardDavFilter;
import obnorix.DAVCommon.TElVCard;
import obnorix.DAVCommon.TElWebDAVACL;
import obnorix.DAVCommon.TElWebDAVACLRestrictions;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TElWebDAVPropertyInfoList;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.DAVCommon.TSBWebDAVLockScope;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TSBHTTPDynamicDataNeededEvent;
import obnorix.HTTPClient.TSBHTTPRedirectionEvent;
import obnorix.HTTPCommon.TElHTTPParams;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

/**
 * Holds one server session: the base and server URLs, the capability flags found by
 * detectServerFeatures, the current principal, the address book URLs, and the event handlers that
 * are copied onto the HTTP client around dynamic transfers.
 */
public class TElWebDAVClient extends TSBBaseObject {
   /**
    * Adapter the caller sets for local file access in downloadFile and uploadFile; while it is
    * null the disk adapter in FDefaultFSAdapter is used instead. Destroy frees whatever adapter is
    * stored here, so the client takes ownership of one passed to setFileSystemAdapter.
    */
   protected TElCustomFileSystemAdapter FFileSystemAdapter;
   /**
    * HTTP client that sends every request; almost every public operation throws an
    * EElWebDAVClientError while it is null, and setHTTPSWebDAVClient hooks its redirection event
    * to doRedirection.
    */
   protected TElHTTPSWebDAVClient FHTTPSWebDAVClient;
   /**
    * Scheme, host and optional port of the base URL, built by setBaseURL; getFullURL prefixes it
    * to server-relative hrefs, such as the principal and home-set hrefs used by
    * readCurrentUserPrincipal.
    */
   protected String FServerURL;
   /**
    * Bit set filled by detectServerFeatures from the DAV header: token 1 sets bit 1, token 2 sets
    * bit 2, token 3 sets bit 4, so a server announcing 1 and 2 gives 3; readBaseParameters resets
    * it to 0 before each probe.
    */
   protected short FSupportedClasses;
   /**
    * Turned on by the access-control token; when true, setBaseURL reads the current user principal
    * even after OPTIONS succeeded.
    */
   protected boolean FSupportsACL;
   /**
    * Turned on by the addressbook token; no method of this class turns it off again once set.
    */
   protected boolean FSupportsAddressBook;
   /**
    * Turned on by the extended-mkcol token; no method of this class turns it off again once set.
    */
   protected boolean FSupportsExtendedMkCol;
   /**
    * User redirection handler held by value; setOnRedirection copies into it and getOnRedirection
    * hands out copies of it.
    */
   protected TSBHTTPRedirectionEvent FOnRedirection;
   /**
    * Handler that supplies request body data for uploadDynamic; a copy is placed on the HTTP
    * client only for that put.
    */
   protected TSBHTTPDynamicDataNeededEvent FOnDynamicDataNeeded;
   /**
    * Handler for downloadDynamic, which sets the output stream to null and installs a copy of this
    * handler on the HTTP client for the get.
    */
   protected TSBDataEvent FOnData;
   /**
    * Base URL with a trailing slash from addSlash; target of OPTIONS in readBaseParameters, of the
    * current-user-principal lookup, of list(objects) when nothing was listed yet, and the folder
    * for upload(localFile, locks, errors).
    */
   protected String FBaseURL;
   /**
    * Lock owner used by lock whenever its owner argument is empty.
    */
   protected String FOwner;
   /**
    * URL of the last list call made with saveLastURL true, with a trailing slash; list(objects)
    * lists it again and falls back to FBaseURL while it is empty.
    */
   protected String FLastListedURL;
   /**
    * When false, list drops entries whose getBackLink is true instead of adding them to the
    * caller's list.
    */
   protected boolean FIncludeBackLinks;
   /**
    * When true, urlEncodeInt encodes every URL passed through it before a request is sent.
    */
   protected boolean FEncodeURL;
   /**
    * Disk adapter created in the constructor and freed in Destroy; currentFSAdapter returns it
    * only while FFileSystemAdapter is null.
    */
   protected TElCustomFileSystemAdapter FDefaultFSAdapter;
   /**
    * Set to true by readCurrentUserPrincipal once exactly one principal was found; nothing here
    * sets it back to false.
    */
   protected boolean FAuthenticated;
   /**
    * Clone of the principal found by readCurrentUserPrincipal; null until that lookup succeeds.
    */
   protected TElWebDAVPrincipal FCurrentUserPrincipal;
   /**
    * Keeps readCurrentUserPrincipal from running detectServerFeatures again after
    * readBaseParameters has already done so.
    */
   protected boolean FServerFeaturesDetected;
   /**
    * Full URLs of the collections found in the current user's address book home sets; filled by
    * readCurrentUserPrincipal and freed in Destroy.
    */
   protected TElStringList FAddressBookURLs;
   /**
    * Copied to the HTTP client in setBaseURL and passed to urlEncodeEx for each URL that
    * urlEncodeInt encodes.
    */
   protected boolean FAllowHashSignInURL;
   /**
    * Chooses OPTIONS instead of HEAD as the first request in fileExists and directoryExists.
    */
   protected boolean FUseOptionsForExistenceCheck;

   static {
      fpc_init_typed_consts_helper();
   }

   /**
    * Redirection callback registered on the HTTP client by setHTTPSWebDAVClient, which finds it by
    * name and by the four parameter types listed there, so its signature must stay in step with
    * that list. newURL and allowRedirection are holders: the user handler can rewrite the target
    * or refuse, and the answer is written into them rather than returned.
    */
   public final void doRedirection(EventSender sender, String oldURL, TSBString newURL, TSBBoolean allowRedirection) {
      TElDumper dumper = SBDumper.Dumper;
      // Messages are built and written only when a dumper exists and its level ordinal is not 0,
      // so the string work is skipped otherwise.
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] message = new String[]{""};
         ArrayHelper.concat(message, "OldURL: ", oldURL);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DoRedirection", message[0]);
      }

      TSBHTTPRedirectionEvent event = this.FOnRedirection;
      // without a handler the redirection is followed and the base URL moves along
      if (event.method.method == null) {
         // Example: a redirect target without a trailing slash becomes the new base with one
         // appended, so list(objects) and base-relative uploads follow the new location; true is
         // copied into the caller's holder instead of replacing the reference.
         this.FBaseURL = SBWebDAVClient.addSlash(TSBString.assign(newURL));
         TSBBoolean.assign(true).fpcDeepCopy(allowRedirection);
      } else {
         // Here the user handler decides alone, and FBaseURL is left as it was.
         event.invoke(this, oldURL, newURL, allowRedirection);
      }

      // Logging again after the decision puts the requested target and the final allow flag next
      // to each other in the trace.
      dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         TSBString temp = new TSBString();
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DoRedirection", KMIPCertificateValueReader.concatValue("NewURL: ", newURL, temp, temp));
         String[] message = new String[]{""};
         ArrayHelper.concat(message, "AllowRedirection: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allowRedirection)));
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DoRedirection", message[0]);
      }
   }

   /**
    * Sets the defaults the other methods rely on: empty base URL, owner and last listed URL, back
    * links included, URL encoding on, the hash-sign option off, HEAD for existence checks, a fresh
    * disk adapter as fallback, and an empty address book list. The HTTP client stays null, so
    * setHTTPSWebDAVClient must be called before any request method.
    */
   public TElWebDAVClient() {
      String empty = SBStrUtils.EmptyString;
      this.FOnRedirection = new TSBHTTPRedirectionEvent();
      this.FOnDynamicDataNeeded = new TSBHTTPDynamicDataNeededEvent();
      this.FOnData = new TSBDataEvent();
      this.FBaseURL = empty;
      this.FOwner = empty;
      this.FLastListedURL = empty;
      this.FIncludeBackLinks = true;
      this.FEncodeURL = true;
      this.FDefaultFSAdapter = new TElDiskFileSystemAdapter();
      this.FAuthenticated = false;
      this.FCurrentUserPrincipal = null;
      this.FServerFeaturesDetected = false;
      this.FAddressBookURLs = new TElStringList();
      this.FAllowHashSignInURL = false;
      this.FUseOptionsForExistenceCheck = false;
   }

   public static void fpc_init_typed_consts_helper() {
   }

   /**
    * Frees both adapters, including one supplied through setFileSystemAdapter, and the address
    * book list, then releases the URL and owner strings. The HTTP client is left to whoever set
    * it.
    */
   @Override
   public void Destroy() {
      Object[] holder = new Object[]{this.FDefaultFSAdapter};
      SBUtils.freeAndNil(holder);
      this.FDefaultFSAdapter = (TElCustomFileSystemAdapter)holder[0];
      holder = new Object[]{this.FFileSystemAdapter};
      SBUtils.freeAndNil(holder);
      this.FFileSystemAdapter = (TElCustomFileSystemAdapter)holder[0];
      String[] baseURL = new String[]{this.FBaseURL};
      SBUtils.releaseString(baseURL);
      this.FBaseURL = baseURL[0];
      String[] owner = new String[]{this.FOwner};
      SBUtils.releaseString(owner);
      this.FOwner = owner[0];
      String[] lastListedURL = new String[]{this.FLastListedURL};
      SBUtils.releaseString(lastListedURL);
      this.FLastListedURL = lastListedURL[0];
      holder = new Object[]{this.FAddressBookURLs};
      SBUtils.freeAndNil(holder);
      this.FAddressBookURLs = (TElStringList)holder[0];
      super.Destroy();
   }

   /**
    * Ends an iteration begun by aclPrincipalPropSetFirst by freeing the stored multistatus
    * response and then the context itself; a null context is ignored, so Close can be called even
    * when First created none.
    */
   public final void aclPrincipalPropSetClose(EventSender context) {
      if (context != null) {
         TElCardDavReportContext reportContext = (TElCardDavReportContext)context;
         Object[] holder = new Object[]{reportContext.Resp};
         SBUtils.freeAndNil(holder);
         holder = new Object[]{reportContext};
         SBUtils.freeAndNil(holder);
      }
   }

   /**
    * Sends an ACL principal-property-set REPORT and fills properties from the first response
    * entry; any status other than 207 throws. When the multistatus has entries, a new report
    * context holding the parsed response, with cursor P at 1, is written into context, so
    * aclPrincipalPropSetNext continues at entry 1 and aclPrincipalPropSetClose must later free it.
    * Only properties already in the list are filled, with status, text value and hrefs.
    */
   public final boolean aclPrincipalPropSetFirst(TSBObject context, String url, TElWebDAVPropertyInfoList properties) {
      String status = "";
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      // The response body is collected in memory and parsed after the request; the stream is freed
      // in finally on every path.
      TElStream stream = new TElMemoryStream();
      TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.aclPrincipalPropSetReport(this.urlEncodeInt(url), properties);
         if (code != 207) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         // Rewinds so loadFromStream reads the body from its first byte.
         stream.setPosition(0L);
         response.loadFromStream(stream);
         if (response.getCount() != 0) {
            // Writes the new context into the caller's holder; from here on the response is
            // reached through that context.
            TSBObject.assign((Object)new TElCardDavReportContext()).fpcDeepCopy(context);
            TElCardDavReportContext reportContext = (TElCardDavReportContext)context.value;
            reportContext.Resp = response;
            reportContext.P = 1;

            // Only entry 0 is handled here; each propstat child carries one status line that
            // applies to every prop inside it.
            for (TElXMLDOMNode node = response.getResponse(0).getFirstChild(); node != null; node = node.getNextSibling()) {
               if (ArrayHelper.compare(node.getLocalName(), "propstat") == 0) {
                  TElXMLDOMElement statusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)node, "status");
                  // A propstat without status or prop makes the whole call throw instead of
                  // skipping that entry.
                  if (statusElement == null) {
                     throw new EElWebDAVClientError(178177, "Invalid XML structure");
                  }

                  status = statusElement.getTextContent();
                  TElXMLDOMElement propElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)node, "prop");
                  if (propElement == null) {
                     throw new EElWebDAVClientError(178177, "Invalid XML structure");
                  }

                  for (TElXMLDOMNode propNode = propElement.getFirstChild(); propNode != null; propNode = propNode.getNextSibling()) {
                     // Matching is by namespace and local name; prop elements the caller did not
                     // list are ignored.
                     TElWebDAVPropertyInfo info = properties.find(propNode.getNamespaceURI(), propNode.getLocalName());
                     if (info != null) {
                        info.setStatus(status);
                        info.setValue(((TElXMLDOMElement)propNode).getTextContent());
                        // A property containing href elements also gets those hrefs collected into
                        // its own list, besides the text value.
                        if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)propNode, "href") != null) {
                           SBWebDAVClient.hrefsToList((TElXMLDOMElement)propNode, info.getHrefs(), true);
                        }
                     }
                  }
               }
            }

            return true;
         }

         // An empty multistatus returns false and leaves context unchanged.
         return false;
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
         String[] statusHolder = new String[]{status};
         SBUtils.releaseString(statusHolder);
      }
   }

   /**
    * Reads the entry at cursor P into properties and advances the cursor, returning false once P
    * reaches the response count. Example: with 3 entries First handled entry 0, the next two calls
    * handle entries 1 and 2, and a third call returns false without touching properties. Values
    * are overwritten only for properties the new entry contains, so values for properties it omits
    * stay from the previous entry.
    */
   public final boolean aclPrincipalPropSetNext(EventSender context, TElWebDAVPropertyInfoList properties) {
      TElCardDavReportContext reportContext = (TElCardDavReportContext)context;
      // Both bounds are checked before any indexing, so a cursor at or past the end yields false
      // instead of an index error.
      boolean hasNext = reportContext.P >= 0 && reportContext.Resp.getCount() > reportContext.P;

      if (hasNext) {
         TElXMLDOMNode node = reportContext.Resp.getResponse(reportContext.P).getFirstChild();
         ++reportContext.P;

         for (; node != null; node = node.getNextSibling()) {
            if (ArrayHelper.compare(node.getLocalName(), "propstat") == 0) {
               TElXMLDOMElement propstat = (TElXMLDOMElement)node;
               TElXMLDOMElement statusElement = SBXMLUtils.findChildElementByLocalName(propstat, "status");
               if (statusElement == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               String status = statusElement.getTextContent();
               TElXMLDOMElement propElement = SBXMLUtils.findChildElementByLocalName(propstat, "prop");
               if (propElement == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               for (TElXMLDOMNode propNode = propElement.getFirstChild(); propNode != null; propNode = propNode.getNextSibling()) {
                  TElWebDAVPropertyInfo info = properties.find(propNode.getNamespaceURI(), propNode.getLocalName());
                  if (info != null) {
                     info.setStatus(status);
                     TElXMLDOMElement propValue = (TElXMLDOMElement)propNode;
                     info.setValue(propValue.getTextContent());
                     if (SBXMLUtils.findChildElementByLocalName(propValue, "href") != null) {
                        SBWebDAVClient.hrefsToList(propValue, info.getHrefs(), true);
                     }
                  }
               }
            }
         }
      }

      return hasNext;
   }

   /**
    * Reads DAV:acl-restrictions and loads it into restrictions. This works because readProperties
    * stores a structured value as the element's outer XML, which parseElementFromXMLString turns
    * back into an element. A failing per-property status throws before restrictions is touched.
    */
   public final void aclRestrictions(String url, TElWebDAVACLRestrictions restrictions) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElWebDAVPropertyInfoList properties = new TElWebDAVPropertyInfoList();

      try {
         properties.add(new TElWebDAVPropertyInfo("DAV:", "acl-restrictions", ""));
         this.readProperties(url, properties);
         // Index 0 is the only entry, the property added above.
         TElWebDAVPropertyInfo item = properties.getItem(0);
         if (!SBWebDAVCommon.checkStatusCode(item.getStatus())) {
            throw new EElWebDAVClientError(178436, "Status code error: %s", item.getStatus());
         }

         // A temporary document owns the parsed nodes and is freed before the property list.
         TElXMLDOMDocument document = new TElXMLDOMDocument();

         try {
            restrictions.loadFromXML(SBXMLUtils.parseElementFromXMLString(item.getValue(), document));
         } finally {
            Object[] holder = new Object[]{document};
            SBUtils.freeAndNil(holder);
            document = (TElXMLDOMDocument)holder[0];
         }
      } finally {
         Object[] holder = new Object[]{properties};
         SBUtils.freeAndNil(holder);
         properties = (TElWebDAVPropertyInfoList)holder[0];
      }
   }

   /**
    * Frees the context created by addressBookMultigetFirst along with its response; a null context
    * is ignored.
    */
   public final void addressBookMultigetClose(EventSender context) {
      if (context != null) {
         TElCardDavReportContext reportContext = (TElCardDavReportContext)context;
         Object[] holder = new Object[]{reportContext.Resp};
         SBUtils.freeAndNil(holder);
         holder = new Object[]{reportContext};
         SBUtils.freeAndNil(holder);
      }
   }

   /**
    * Sends a CardDAV addressbook REPORT for the given hrefs, with no filter and no limit, and
    * fills properties from the first response entry; only 207 is accepted. Unlike the ACL report,
    * a CardDAV address-data element is kept even when the caller did not list it: an info for it
    * is created and appended to properties. The other entries are read with
    * addressBookMultigetNext and freed with addressBookMultigetClose.
    */
   public final boolean addressBookMultigetFirst(TSBObject context, String url, TElWebDAVPropertyInfoList properties, TElStringList addressDataProperties, TElStringList hrefs, boolean reportFlag, TSBWebDAVDepth depth) {
      String status = "";
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElStream stream = new TElMemoryStream();
      TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         // A null filter, zero limit and an href list make this request a multiget;
         // addressBookQueryFirst passes a filter and limit and no hrefs.
         int code = this.FHTTPSWebDAVClient.addressBookReport(this.urlEncodeInt(url), properties, addressDataProperties, null, 0, hrefs, reportFlag, depth);
         if (code != 207) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         stream.setPosition(0L);
         response.loadFromStream(stream);
         if (response.getCount() != 0) {
            TSBObject.assign((Object)new TElCardDavReportContext()).fpcDeepCopy(context);
            TElCardDavReportContext reportContext = (TElCardDavReportContext)context.value;
            reportContext.Resp = response;
            reportContext.P = 1;
            TElXMLDOMNode node = response.getResponse(0).getFirstChild();
            status = "";

            for (; node != null; node = node.getNextSibling()) {
               if (ArrayHelper.compare(node.getLocalName(), "propstat") == 0) {
                  TElXMLDOMElement statusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)node, "status");
                  if (statusElement == null) {
                     throw new EElWebDAVClientError(178177, "Invalid XML structure");
                  }

                  status = statusElement.getTextContent();
                  TElXMLDOMElement propElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)node, "prop");
                  if (propElement == null) {
                     throw new EElWebDAVClientError(178177, "Invalid XML structure");
                  }

                  for (TElXMLDOMNode propNode = propElement.getFirstChild(); propNode != null; propNode = propNode.getNextSibling()) {
                     TElWebDAVPropertyInfo info = properties.find(propNode.getNamespaceURI(), propNode.getLocalName());
                     if (info == null) {
                        // Only an unmatched address-data element is added; any other unrequested
                        // property is still dropped.
                        if (SBStrUtils.stringEquals(propNode.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav") && SBStrUtils.stringEquals(propNode.getLocalName(), "address-data")) {
                           TElWebDAVPropertyInfo addressData = properties.find(propNode.getNamespaceURI(), propNode.getLocalName());
                           if (addressData == null) {
                              addressData = new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "address-data", "");
                              properties.add(addressData);
                           }

                           addressData.setStatus(status);
                           addressData.setValue(((TElXMLDOMElement)propNode).getTextContent());
                        }
                     } else {
                        info.setStatus(status);
                        info.setValue(((TElXMLDOMElement)propNode).getTextContent());
                        if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)propNode, "href") != null) {
                           SBWebDAVClient.hrefsToList((TElXMLDOMElement)propNode, info.getHrefs(), true);
                        }
                     }
                  }
               }
            }

            return true;
         }

         return false;
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
         String[] statusHolder = new String[]{status};
         SBUtils.releaseString(statusHolder);
      }
   }

   /**
    * Walks the remaining multiget entries with the same cursor rules as aclPrincipalPropSetNext.
    * Address-data is filled here only if the list already holds it, either because the caller
    * listed it or because First appended it.
    */
   public final boolean addressBookMultigetNext(EventSender context, TElWebDAVPropertyInfoList properties) {
      TElCardDavReportContext reportContext = (TElCardDavReportContext)context;
      boolean hasNext = reportContext.P >= 0 && reportContext.Resp.getCount() > reportContext.P;

      if (hasNext) {
         TElXMLDOMNode node = reportContext.Resp.getResponse(reportContext.P).getFirstChild();
         ++reportContext.P;

         for (; node != null; node = node.getNextSibling()) {
            if (ArrayHelper.compare(node.getLocalName(), "propstat") == 0) {
               TElXMLDOMElement propstat = (TElXMLDOMElement)node;
               TElXMLDOMElement statusElement = SBXMLUtils.findChildElementByLocalName(propstat, "status");
               if (statusElement == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               String status = statusElement.getTextContent();
               TElXMLDOMElement propElement = SBXMLUtils.findChildElementByLocalName(propstat, "prop");
               if (propElement == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               for (TElXMLDOMNode propNode = propElement.getFirstChild(); propNode != null; propNode = propNode.getNextSibling()) {
                  TElWebDAVPropertyInfo info = properties.find(propNode.getNamespaceURI(), propNode.getLocalName());
                  if (info != null) {
                     info.setStatus(status);
                     TElXMLDOMElement propValue = (TElXMLDOMElement)propNode;
                     info.setValue(propValue.getTextContent());
                     if (SBXMLUtils.findChildElementByLocalName(propValue, "href") != null) {
                        SBWebDAVClient.hrefsToList(propValue, info.getHrefs(), true);
                     }
                  }
               }
            }
         }
      }

      return hasNext;
   }

   /**
    * Frees the context created by addressBookQueryFirst along with its response; a null context is
    * ignored.
    */
   public final void addressBookQueryClose(EventSender context) {
      if (context != null) {
         TElCardDavReportContext reportContext = (TElCardDavReportContext)context;
         Object[] holder = new Object[]{reportContext.Resp};
         SBUtils.freeAndNil(holder);
         holder = new Object[]{reportContext};
         SBUtils.freeAndNil(holder);
      }
   }

   /**
    * Runs a CardDAV addressbook REPORT driven by filter and limit instead of hrefs, always sent
    * with depth one. Parsing, the automatic address-data property and the context handed to
    * addressBookQueryNext work as in addressBookMultigetFirst.
    */
   public final boolean addressBookQueryFirst(TSBObject context, String url, TElWebDAVPropertyInfoList properties, TElStringList addressDataProperties, TElCardDavFilter filter, int limit, boolean reportFlag, TSBWebDAVDepth depth) {
      String status = "";
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElStream stream = new TElMemoryStream();
      TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.addressBookReport(this.urlEncodeInt(url), properties, addressDataProperties, filter, limit, null, reportFlag, TSBWebDAVDepth.wddOne);
         if (code != 207) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         stream.setPosition(0L);
         response.loadFromStream(stream);
         if (response.getCount() != 0) {
            TSBObject.assign((Object)new TElCardDavReportContext()).fpcDeepCopy(context);
            TElCardDavReportContext reportContext = (TElCardDavReportContext)context.value;
            reportContext.Resp = response;
            reportContext.P = 1;
            TElXMLDOMNode node = response.getResponse(0).getFirstChild();
            status = "";

            for (; node != null; node = node.getNextSibling()) {
               if (ArrayHelper.compare(node.getLocalName(), "propstat") == 0) {
                  TElXMLDOMElement statusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)node, "status");
                  if (statusElement == null) {
                     throw new EElWebDAVClientError(178177, "Invalid XML structure");
                  }

                  status = statusElement.getTextContent();
                  TElXMLDOMElement propElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)node, "prop");
                  if (propElement == null) {
                     throw new EElWebDAVClientError(178177, "Invalid XML structure");
                  }

                  for (TElXMLDOMNode propNode = propElement.getFirstChild(); propNode != null; propNode = propNode.getNextSibling()) {
                     TElWebDAVPropertyInfo info = properties.find(propNode.getNamespaceURI(), propNode.getLocalName());
                     if (info == null) {
                        if (SBStrUtils.stringEquals(propNode.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav") && SBStrUtils.stringEquals(propNode.getLocalName(), "address-data")) {
                           TElWebDAVPropertyInfo addressData = properties.find(propNode.getNamespaceURI(), propNode.getLocalName());
                           if (addressData == null) {
                              addressData = new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "address-data", "");
                              properties.add(addressData);
                           }

                           addressData.setStatus(status);
                           addressData.setValue(((TElXMLDOMElement)propNode).getTextContent());
                        }
                     } else {
                        info.setStatus(status);
                        info.setValue(((TElXMLDOMElement)propNode).getTextContent());
                        if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)propNode, "href") != null) {
                           SBWebDAVClient.hrefsToList((TElXMLDOMElement)propNode, info.getHrefs(), true);
                        }
                     }
                  }
               }
            }

            return true;
         }

         return false;
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
         String[] statusHolder = new String[]{status};
         SBUtils.releaseString(statusHolder);
      }
   }

   /**
    * Walks the remaining query entries with the same cursor rules and property matching as the
    * other Next methods.
    */
   public final boolean addressBookQueryNext(EventSender context, TElWebDAVPropertyInfoList properties) {
      TElCardDavReportContext reportContext = (TElCardDavReportContext)context;
      boolean hasNext = reportContext.P >= 0 && reportContext.Resp.getCount() > reportContext.P;

      if (hasNext) {
         TElXMLDOMNode node = reportContext.Resp.getResponse(reportContext.P).getFirstChild();
         ++reportContext.P;

         for (; node != null; node = node.getNextSibling()) {
            if (ArrayHelper.compare(node.getLocalName(), "propstat") == 0) {
               TElXMLDOMElement propstat = (TElXMLDOMElement)node;
               TElXMLDOMElement statusElement = SBXMLUtils.findChildElementByLocalName(propstat, "status");
               if (statusElement == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               String status = statusElement.getTextContent();
               TElXMLDOMElement propElement = SBXMLUtils.findChildElementByLocalName(propstat, "prop");
               if (propElement == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               for (TElXMLDOMNode propNode = propElement.getFirstChild(); propNode != null; propNode = propNode.getNextSibling()) {
                  TElWebDAVPropertyInfo info = properties.find(propNode.getNamespaceURI(), propNode.getLocalName());
                  if (info != null) {
                     info.setStatus(status);
                     TElXMLDOMElement propValue = (TElXMLDOMElement)propNode;
                     info.setValue(propValue.getTextContent());
                     if (SBXMLUtils.findChildElementByLocalName(propValue, "href") != null) {
                        SBWebDAVClient.hrefsToList(propValue, info.getHrefs(), true);
                     }
                  }
               }
            }
         }
      }

      return hasNext;
   }

   /**
    * Asks the HTTP client to abort its running request. An exception from that call goes to
    * defaultExceptionHandler and is rethrown only when that handler returns true; otherwise it is
    * swallowed.
    */
   public final void cancelRequest() {
      TElHTTPSClient client = this.FHTTPSWebDAVClient;
      if (client == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      try {
         client.cancelRequest();
      } catch (Exception e) {
         if (SBBaseClasses.defaultExceptionHandler(e)) {
            throw e;
         }
      }
   }

   /**
    * Sends one PROPPATCH that sets and removes properties together; setProperty and removeProperty
    * reach the same request with null for the list they do not use. When locks are given they
    * become the If header. A status rejected by httpSuccess throws; the captured response body is
    * not parsed.
    */
   public final void changeProperties(String url, TElWebDAVPropertyInfoList setProperties, TElWebDAVPropertyInfoList removeProperties, TElWebDAVLockList locks) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader = locks == null ? "" : locks.getToIfHeader();
      TElMemoryStream stream = new TElMemoryStream();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.propPatch(this.urlEncodeInt(url), setProperties, removeProperties, ifHeader);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElMemoryStream)holder[0];
      }
   }

   /**
    * Takes the URL and lock list from the storage object, so locks recorded on it are sent
    * automatically.
    */
   public final void changeProperties(TElWebDAVStorageObject object, TElWebDAVPropertyInfoList setProperties, TElWebDAVPropertyInfoList removeProperties) {
      this.changeProperties(object.getFullURL(), setProperties, removeProperties, object.getLocks());
   }

   /**
    * Copies a resource with depth infinity. Whether it is treated as a collection is decided from
    * the form of the source URL by collectionURL, not by asking the server. The If header comes
    * from locks when they are given.
    */
   public final void copyObject(String sourceURL, String destURL, boolean overwrite, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader = locks == null ? "" : locks.getToIfHeader();
      boolean isCollection = SBWebDAVCommon.collectionURL(sourceURL);
      TElStream stream = new TElMemoryStream();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.copy(this.urlEncodeInt(sourceURL), this.urlEncodeInt(destURL), TSBWebDAVDepth.wddInfinity, overwrite, isCollection, ifHeader);
         stream.setPosition(0L);
         // On 207 the per-resource entries are appended to errors before the status check, so the
         // caller has them even when the call throws afterwards; with errors null the body is
         // ignored.
         if (code == 207 && errors != null) {
            TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
            response.loadFromStream(stream);

            try {
               for (int i = 0; i < response.getCount(); ++i) {
                  errors.add(new TElWebDAVErrorResponse(response.getResponse(i)));
               }
            } finally {
               Object[] holder = new Object[]{response};
               SBUtils.freeAndNil(holder);
               response = (TElWebDAVMultistatusResponse)holder[0];
            }
         }

         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
      }
   }

   /**
    * Sends the destination's locks only; moveObject's object overload merges the locks of both
    * sides instead.
    */
   public final void copyObject(TElWebDAVStorageObject source, TElWebDAVStorageObject dest, boolean overwrite, TElWebDAVErrorList errors) {
      this.copyObject(source.getFullURL(), dest.getFullURL(), overwrite, dest.getLocks(), errors);
   }

   /**
    * Creates an address book with an extended MKCOL carrying display name, description and
    * language. Besides the status code, a non-empty reply body must contain DAV:mkcol-response,
    * propstat and status, and that status must pass checkStatusCode. A missing element throws an
    * XML structure error and a failing status throws with the status text; an empty body counts as
    * success.
    */
   public final void createAddressBook(String url, String name, String description, String language, TElWebDAVLockList locks) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader;
      if (locks == null) {
         ifHeader = "";
      } else {
         ifHeader = locks.getToIfHeader();
      }

      TElMemoryStream stream = new TElMemoryStream();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.mkColEx(this.urlEncodeInt(url), name, description, language, ifHeader);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         // Only a non-empty reply body is parsed.
         if (stream.getLength() > 0L) {
            TElXMLDOMDocument document = new TElXMLDOMDocument();

            try {
               stream.setPosition(0L);
               document.loadFromStream(stream);
               TElXMLDOMElement responseElement = SBXMLUtils.findElementByName(document.getDocumentElement(), "mkcol-response", "DAV:");
               if (responseElement == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               TElXMLDOMElement propstat = SBXMLUtils.findElementByName(responseElement, "propstat", "DAV:");
               if (propstat == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               TElXMLDOMElement statusElement = SBXMLUtils.findElementByName(propstat, "status", "DAV:");
               if (statusElement == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               if (!SBWebDAVCommon.checkStatusCode(statusElement.getTextContent())) {
                  String[] message = new String[]{""};
                  ArrayHelper.concat(message, "HTTP error: ", statusElement.getTextContent());
                  // This error carries code 0: the HTTP status passed, and it is the propstat
                  // status inside the body that failed.
                  throw new EElWebDAVClientError(178441, 0, message[0]);
               }
            } finally {
               Object[] holder = new Object[]{document};
               SBUtils.freeAndNil(holder);
               document = (TElXMLDOMDocument)holder[0];
            }
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElMemoryStream)holder[0];
         String[] ifHeaderHolder = new String[]{ifHeader};
         SBUtils.releaseString(ifHeaderHolder);
      }
   }

   /**
    * Same request with the language fixed to en.
    */
   public final void createAddressBook(String url, String name, String description, TElWebDAVLockList locks) {
      this.createAddressBook(url, name, description, "en", locks);
   }

   /**
    * Here name becomes the last URL segment and displayName is the name sent in the request body;
    * the language defaults to en.
    */
   public final void createAddressBook(TElWebDAVStorageObject parent, String name, String displayName, String description) {
      this.createAddressBook(parent, name, displayName, description, "en");
   }

   /**
    * The parent must be a collection. The new URL is the parent's full URL followed directly by
    * name, so a parent URL ending in /books/ and the name work give .../books/work.
    */
   public final void createAddressBook(TElWebDAVStorageObject parent, String name, String displayName, String description, String language) {
      if (!parent.getCollection()) {
         throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
      }

      String[] url = new String[]{""};
      ArrayHelper.concat(url, parent.getFullURL(), name);
      this.createAddressBook(url[0], displayName, description, language, parent.getLocks());
   }

   /**
    * Creates a collection with a plain MKCOL, sending the If header built from locks; only the
    * status code is checked.
    */
   public final void createCollection(String url, TElWebDAVLockList locks) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader;
      if (locks == null) {
         ifHeader = "";
      } else {
         ifHeader = locks.getToIfHeader();
      }

      TElMemoryStream stream = new TElMemoryStream();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.mkCol(this.urlEncodeInt(url), ifHeader);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElMemoryStream)holder[0];
         String[] ifHeaderHolder = new String[]{ifHeader};
         SBUtils.releaseString(ifHeaderHolder);
      }
   }

   /**
    * Builds the URL as the parent's full URL followed directly by name, and sends the parent's
    * locks.
    */
   public final void createCollection(TElWebDAVStorageObject parent, String name) {
      if (!parent.getCollection()) {
         throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
      }

      String[] url = new String[]{""};
      ArrayHelper.concat(url, parent.getFullURL(), name);
      this.createCollection(url[0], parent.getLocks());
   }

   /**
    * Prefers the caller's adapter and falls back to the built-in disk adapter, so downloadFile and
    * uploadFile can use local files without any setup.
    */
   public final TElCustomFileSystemAdapter currentFSAdapter() {
      TElCustomFileSystemAdapter adapter = this.FFileSystemAdapter;
      return adapter == null ? this.FDefaultFSAdapter : adapter;
   }

   /**
    * Reads DAV:current-user-privilege-set, parses its XML into a TElWebDAVPrivilegeSet and copies
    * that set's value into the privileges holder. A failing property status throws and leaves the
    * holder unchanged; the privilege set and the property list are freed in finally.
    */
   public final void currentUserPrivilegeSet(String url, TSBInteger privileges) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElWebDAVPropertyInfoList properties = new TElWebDAVPropertyInfoList();
      TElWebDAVPrivilegeSet privilegeSet = new TElWebDAVPrivilegeSet();

      try {
         properties.add(new TElWebDAVPropertyInfo("DAV:", "current-user-privilege-set", ""));
         this.readProperties(url, properties);
         TElWebDAVPropertyInfo item = properties.getItem(0);
         if (!SBWebDAVCommon.checkStatusCode(item.getStatus())) {
            throw new EElWebDAVClientError(178436, "Status code error: %s", item.getStatus());
         }

         TElXMLDOMDocument document = new TElXMLDOMDocument();

         try {
            privilegeSet.loadFromXML(SBXMLUtils.parseElementFromXMLString(item.getValue(), document));
            TSBInteger.assign(privilegeSet.getValue()).fpcDeepCopy(privileges);
         } finally {
            Object[] holder = new Object[]{document};
            SBUtils.freeAndNil(holder);
            document = (TElXMLDOMDocument)holder[0];
         }
      } finally {
         Object[] holder = new Object[]{privilegeSet};
         SBUtils.freeAndNil(holder);
         privilegeSet = (TElWebDAVPrivilegeSet)holder[0];
         Object[] listHolder = new Object[]{properties};
         SBUtils.freeAndNil(listHolder);
         properties = (TElWebDAVPropertyInfoList)listHolder[0];
      }
   }

   /**
    * Sends DELETE with the If header from locks. As in copyObject, a 207 body is turned into
    * TElWebDAVErrorResponse entries before the status check, and with errors null the body is
    * ignored.
    */
   public final void deleteObject(String url, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader = locks == null ? "" : locks.getToIfHeader();
      TElStream stream = new TElMemoryStream();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.delete(this.urlEncodeInt(url), ifHeader);
         stream.setPosition(0L);
         if (code == 207 && errors != null) {
            TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
            response.loadFromStream(stream);

            try {
               for (int i = 0; i < response.getCount(); ++i) {
                  errors.add(new TElWebDAVErrorResponse(response.getResponse(i)));
               }
            } finally {
               Object[] holder = new Object[]{response};
               SBUtils.freeAndNil(holder);
               response = (TElWebDAVMultistatusResponse)holder[0];
            }
         }

         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
      }
   }

   /**
    * Deletes using the object's full URL and its own locks.
    */
   public final void deleteObject(TElWebDAVStorageObject object, TElWebDAVErrorList errors) {
      this.deleteObject(object.getFullURL(), object.getLocks(), errors);
   }

   public final void detectServerFeatures() {
      TElStringList headers = new TElStringList();

      try {
         TElHTTPSClient client = this.FHTTPSWebDAVClient;
         client.getHeadersByName(client.getResponseHeaders(), "DAV", headers);
         TElDumper dumper = SBDumper.Dumper;
         if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] message = new String[]{""};
            ArrayHelper.concat(message, "Headers: ", SBStrUtils.intToStr(headers.getCount()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DetectServerFeatures", message[0]);
         }

         if (headers.getCount() > 0) {
            TElStringList tokens = null;

            for (int i = 0; i < headers.getCount(); ++i) {
               dumper = SBDumper.Dumper;
               if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "DetectServerFeatures", headers.getString(i));
               }

               TElStringTokenizer tokenizer = new TElStringTokenizer();

               try {
                  tokenizer.setSourceString(headers.getString(i));
                  tokenizer.setReturnEmptyTokens(false);
                  tokenizer.setTrimSpaces(true);
                  tokenizer.setDelimiters(",");
                  // tokens is freed in finally together with the tokenizer, once per header line,
                  // before the next line is tokenized.
                  tokens = tokenizer.getAll();

                  for (int j = 0; j < tokens.getCount(); ++j) {
                     // Tokens other than the six checked here are ignored.
                     if (ArrayHelper.compare(tokens.getString(j), "1") == 0) {
                        this.FSupportedClasses = (short)(this.FSupportedClasses | 1);
                     } else if (ArrayHelper.compare(tokens.getString(j), "2") == 0) {
                        this.FSupportedClasses = (short)(this.FSupportedClasses | 2);
                     } else if (ArrayHelper.compare(tokens.getString(j), "3") == 0) {
                        this.FSupportedClasses = (short)(this.FSupportedClasses | 4);
                     } else if (ArrayHelper.compare(tokens.getString(j), "addressbook") == 0) {
                        this.FSupportsAddressBook = true;
                     } else if (ArrayHelper.compare(tokens.getString(j), "extended-mkcol") == 0) {
                        this.FSupportsExtendedMkCol = true;
                     } else if (ArrayHelper.compare(tokens.getString(j), "access-control") == 0) {
                        this.FSupportsACL = true;
                     }
                  }
               } finally {
                  Object[] holder = new Object[]{tokens};
                  SBUtils.freeAndNil(holder);
                  tokens = (TElStringList)holder[0];
                  Object[] tokenizerHolder = new Object[]{tokenizer};
                  SBUtils.freeAndNil(tokenizerHolder);
                  tokenizer = (TElStringTokenizer)tokenizerHolder[0];
               }
            }
         }
      } finally {
         Object[] holder = new Object[]{headers};
         SBUtils.freeAndNil(holder);
         headers = (TElStringList)holder[0];
      }
   }

   /**
    * Checks existence with HEAD, or OPTIONS when FUseOptionsForExistenceCheck is set, and only on
    * 200 asks getResourceType, which sends a PROPFIND. Any other status returns false without the
    * second request, but a failing property status inside getResourceType throws rather than
    * returning false. HEAD and OPTIONS get the URL as given, not through urlEncodeInt.
    */
   public final boolean directoryExists(String url) {
      TElHTTPSClient client = this.FHTTPSWebDAVClient;
      if (client == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TSBFileType fileType = TSBFileType.sftUnknown;
      int code;
      if (!this.FUseOptionsForExistenceCheck) {
         code = client.head(url);
      } else {
         code = client.options(url);
      }

      if (code == 200) {
         fileType = this.getResourceType(url);
      }

      // Example: a 404 from HEAD returns false at once; a 200 returns true only if the resource
      // type read by PROPFIND has ordinal 2.
      return code == 200 && fileType.fpcOrdinal() == 2;
   }

   /**
    * Downloads a whole resource into a local file opened directly as TElFileStream, bypassing the
    * file system adapter. When overwrite is false and the file already exists, it returns without
    * sending a request. The file stream is freed in finally, and freeing the still-null holder on
    * the early return is harmless.
    */
   public final void download(String url, String fileName, boolean overwrite) {
      if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
         SBWebDAVClient.tickCounter();
      }

      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElFileStream stream = null;

      try {
         if (!overwrite) {
            if (new java.io.File(fileName).exists())
               return;
            stream = new TElFileStream(fileName, "rw", false);
         } else {
            stream = new TElFileStream(fileName, 65);
         }

         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.get(this.urlEncodeInt(url));
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElFileStream)holder[0];
      }
   }

   /**
    * Same as the five-argument version with no locks.
    */
   public final void download(String url, TElStream stream, int count, long offset) {
      this.download(url, stream, count, offset, (TElWebDAVLockList)null);
   }

   /**
    * Downloads into the caller's stream, optionally a byte range. An offset of -1 fetches
    * everything; otherwise a Range header is added, open-ended when count is 0 or less and count
    * bytes long otherwise. Example: offset 100 and count 50 give Range: bytes=100-149. Custom
    * headers are cleared in finally, which also removes any the caller had placed on the shared
    * request parameters.
    */
   public final void download(String url, TElStream stream, int count, long offset, TElWebDAVLockList locks) {
      if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
         SBWebDAVClient.tickCounter();
      }

      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader;
      if (locks == null) {
         ifHeader = SBStrUtils.EmptyString;
      } else {
         ifHeader = locks.getToIfHeader();
      }

      // The Range header goes into the shared custom header list, which the finally block empties
      // after the request.
      if (offset > -1L) {
         TElStringList customHeaders = this.FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders();
         String[] header = new String[]{""};
         if (count <= 0) {
            ArrayHelper.concatArray(header, new String[]{"Range: bytes=", SBStrUtils.intToStr(offset), "-"});
         } else {
            ArrayHelper.concatArray(header, new String[]{"Range: bytes=", SBStrUtils.intToStr(offset), "-", SBStrUtils.intToStr(offset + count - 1L)});
         }
         customHeaders.add(header[0]);
      }

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         // get takes no If argument, unlike put or delete, so the If header is sent as a custom
         // header here.
         if (!SBStrUtils.stringIsEmpty(ifHeader)) {
            TElStringList customHeaders = this.FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders();
            String[] header = new String[]{""};
            ArrayHelper.concat(header, "If: ", ifHeader);
            customHeaders.add(header[0]);
         }

         int code = this.FHTTPSWebDAVClient.get(this.urlEncodeInt(url));
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }
      } finally {
         this.FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
         String[] ifHeaderHolder = new String[]{ifHeader};
         SBUtils.releaseString(ifHeaderHolder);
      }
   }

   /**
    * Rejects collection objects before delegating to the file download.
    */
   public final void download(TElWebDAVStorageObject object, String fileName, boolean overwrite) {
      if (object.getCollection()) {
         throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
      }

      this.download(object.getFullURL(), fileName, overwrite);
   }

   /**
    * Rejects collection objects and downloads without locks.
    */
   public final void download(TElWebDAVStorageObject object, TElStream stream, int count, long offset) {
      if (object.getCollection()) {
         throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
      }

      this.download(object.getFullURL(), stream, count, offset, (TElWebDAVLockList)null);
   }

   /**
    * Rejects collection objects and passes the given locks, not the object's own.
    */
   public final void download(TElWebDAVStorageObject object, TElStream stream, int count, long offset, TElWebDAVLockList locks) {
      if (object.getCollection()) {
         throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
      }

      this.download(object.getFullURL(), stream, count, offset, locks);
   }

   /**
    * Downloads without an output stream: the output stream is set to null and a copy of the OnData
    * handler is installed, so the body is delivered through that handler. After get returns
    * normally, the client's handler is replaced by an empty event. Custom headers, including the
    * If header, are cleared in finally.
    */
   public final void downloadDynamic(String url, TElWebDAVLockList locks) {
      if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
         SBWebDAVClient.tickCounter();
      }

      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader;
      if (locks == null) {
         ifHeader = SBStrUtils.EmptyString;
      } else {
         ifHeader = locks.getToIfHeader();
      }

      try {
         this.FHTTPSWebDAVClient.setOutputStream((TElStream)null);
         this.FHTTPSWebDAVClient.setOnData(this.getOnData());
         if (!SBStrUtils.stringIsEmpty(ifHeader)) {
            TElStringList customHeaders = this.FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders();
            String[] header = new String[]{""};
            ArrayHelper.concat(header, "If: ", ifHeader);
            customHeaders.add(header[0]);
         }

         int code = this.FHTTPSWebDAVClient.get(this.urlEncodeInt(url));
         this.FHTTPSWebDAVClient.setOnData(new TSBDataEvent());
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }
      } finally {
         this.FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
         String[] ifHeaderHolder = new String[]{ifHeader};
         SBUtils.releaseString(ifHeaderHolder);
      }
   }

   /**
    * A null locks argument falls back to the object's own locks.
    */
   public final void downloadDynamic(TElWebDAVStorageObject object, TElWebDAVLockList locks) {
      if (locks == null) {
         this.downloadDynamic(object.getFullURL(), object.getLocks());
      } else {
         this.downloadDynamic(object.getFullURL(), locks);
      }
   }

   /**
    * Whole-file download in overwrite mode.
    */
   public final void downloadFile(String url, String localFile) {
      this.downloadFile(url, localFile, TSBFileTransferMode.ftmOverwrite);
   }

   /**
    * No resume offset, so resuming starts from the local file's length.
    */
   public final void downloadFile(String url, String localFile, TSBFileTransferMode mode) {
      this.downloadFile(url, localFile, mode, -1L);
   }

   /**
    * Downloads into a local file opened through currentFSAdapter, choosing how to open it from the
    * transfer mode and whether the file exists. In modes other than 2 and 3, or when the file is
    * missing, it is opened one way; an existing file in mode 2 or 3 is opened another way, for
    * downloadStream to append or resume into. The stream is freed after downloadStream returns or
    * throws.
    */
   public final void downloadFile(String url, String localFile, TSBFileTransferMode mode, long offset) {
      TElCustomFileSystemAdapter adapter = this.currentFSAdapter();
      TElVFSOutputFileStream output = new TElVFSOutputFileStream();
      // mode 1 leaves an existing file alone; modes 2 and 3 reopen an existing file for appending or resuming
      if (mode.fpcOrdinal() != 1 || !adapter.fileExists(localFile)) {
         TElStream fileStream;
         if (mode.fpcOrdinal() < 2 || mode.fpcOrdinal() > 3 || !adapter.fileExists(localFile)) {
            // A non-zero adapter result is passed to raiseVFSAdapterError together with the file
            // name.
            int error = adapter.getFileStream(localFile, 4, TSBFileShareMode.ssmDenyWrite, output);
            fileStream = output.Stream;
            if (error != 0) {
               SBCustomFSAdapter.raiseVFSAdapterError(error, localFile);
            }
         } else if (mode.fpcOrdinal() != 2) {
            if (mode.fpcOrdinal() != 3) {
               return;
            }

            int error = adapter.getFileStream(localFile, 10, TSBFileShareMode.ssmDenyWrite, output);
            fileStream = output.Stream;
            if (error != 0) {
               SBCustomFSAdapter.raiseVFSAdapterError(error, localFile);
            }

            // Example: a 400-byte local file with offset 500 throws after the stream is freed;
            // offset -1 skips this check and downloadStream resumes from the local length.
            if (offset != -1L && adapter.fileGetSize(fileStream) < offset) {
               Object[] holder = new Object[]{fileStream};
               SBUtils.freeAndNil(holder);
               throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int)offset);
            }
         } else {
            int error = adapter.getFileStream(localFile, 10, TSBFileShareMode.ssmDenyWrite, output);
            fileStream = output.Stream;
            if (error != 0) {
               SBCustomFSAdapter.raiseVFSAdapterError(error, localFile);
            }
         }

         try {
            this.downloadStream(url, fileStream, mode, offset);
         } finally {
            Object[] holder = new Object[]{fileStream};
            SBUtils.freeAndNil(holder);
            fileStream = (TElStream)holder[0];
         }
      }
   }

   /**
    * Uses offset -1, so mode 3 resumes from the stream's current length.
    */
   public final void downloadStream(String url, TElStream stream, TSBFileTransferMode mode) {
      this.downloadStream(url, stream, mode, -1L);
   }

   /**
    * Downloads into stream according to mode. Mode 2 seeks to the end and fetches the whole
    * resource, appending it. Mode 3 gets the remote size through getFileSize and throws if it is
    * -1. It then starts at offset, or at the stream length when offset is -1, seeks there and asks
    * for the rest with a Range header. Other modes write from the stream's current position
    * without seeking. Custom headers are cleared in finally, even if get throws.
    */
   public final void downloadStream(String url, TElStream stream, TSBFileTransferMode mode, long offset) {
      if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
         SBWebDAVClient.tickCounter();
      }

      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      long fileSize;
      long startPosition;
      if (mode.fpcOrdinal() != 2) {
         if (mode.fpcOrdinal() != 3) {
            fileSize = 0L;
            startPosition = 0L;
         } else {
            fileSize = this.getFileSize(url);
            if (fileSize == -1L) {
               throw new EElWebDAVClientError(178437, "Can not read file size");
            }

            if (offset == -1L) {
               startPosition = stream.getLength();
            } else {
               startPosition = offset;
            }

            // The start may not lie beyond the local data; a start equal to the length is allowed.
            if (stream.getLength() < startPosition) {
               throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int)startPosition);
            }

            // Seeking to an explicit offset does not cut the stream; bytes after it are not
            // removed here.
            if (offset != -1L) {
               stream.seek(offset, TSBSeekOrigin.soFromBeginning);
            } else {
               stream.seek(0L, TSBSeekOrigin.soFromEnd);
            }
         }
      } else {
         fileSize = 0L;
         startPosition = 0L;
         stream.seek(0L, TSBSeekOrigin.soFromEnd);
      }

      this.FHTTPSWebDAVClient.setOutputStream(stream);
      // Example: remote size 1000, local stream 400 bytes and offset -1 give Range: bytes=400-999.
      // A start of 0 sends no Range header, so the full resource is fetched from position 0.
      if (mode.fpcOrdinal() == 3 && startPosition > 0L) {
         TElStringList customHeaders = this.FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders();
         String[] header = new String[]{""};
         ArrayHelper.concatArray(header, new String[]{"Range: bytes=", SBStrUtils.intToStr(startPosition), "-", SBStrUtils.intToStr(fileSize - 1L)});
         customHeaders.add(header[0]);
      }

      int code;
      try {
         code = this.FHTTPSWebDAVClient.get(this.urlEncodeInt(url));
      } finally {
         this.FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
      }

      if (!SBWebDAVClient.httpSuccess(code)) {
         throw new EElWebDAVClientError(178441, code, "HTTP error", code);
      }
   }

   /**
    * Downloads the whole resource (count 0, offset -1) into memory and parses it as a vCard. The
    * new card is stored in reference for the caller; a parse failure throws before reference is
    * set.
    */
   public final void downloadVCard(String url, TSBVCardReference reference, TElWebDAVLockList locks) {
      TElStream stream = new TElMemoryStream();

      try {
         this.download(url, stream, 0, -1L, locks);
         stream.setPosition(0L);
         TElVCard card = new TElVCard();
         card.loadFromStream(stream);
         reference.Value = card;
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
      }
   }

   /**
    * Same request sequence as directoryExists, but true only when PROPFIND reports a resource type
    * with ordinal 1; a non-200 answer returns false without a PROPFIND.
    */
   public final boolean fileExists(String url) {
      TElHTTPSClient client = this.FHTTPSWebDAVClient;
      if (client == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TSBFileType fileType = TSBFileType.sftUnknown;
      int code;
      if (!this.FUseOptionsForExistenceCheck) {
         code = client.head(url);
      } else {
         code = client.options(url);
      }

      if (code == 200) {
         fileType = this.getResourceType(url);
      }

      return code == 200 && fileType.fpcOrdinal() == 1;
   }

   /**
    * Reads DAV:acl and loads the parsed element into acl; this relies on readProperties storing
    * structured values as outer XML.
    */
   public final void getAcl(String url, TElWebDAVACL acl) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElWebDAVPropertyInfoList properties = new TElWebDAVPropertyInfoList();

      try {
         properties.add(new TElWebDAVPropertyInfo("DAV:", "acl", ""));
         this.readProperties(url, properties);
         TElWebDAVPropertyInfo item = properties.getItem(0);
         if (!SBWebDAVCommon.checkStatusCode(item.getStatus())) {
            throw new EElWebDAVClientError(178436, "Status code error: %s", item.getStatus());
         }

         TElXMLDOMDocument document = new TElXMLDOMDocument();

         try {
            acl.loadFromXML(SBXMLUtils.parseElementFromXMLString(item.getValue(), document));
         } finally {
            Object[] holder = new Object[]{document};
            SBUtils.freeAndNil(holder);
            document = (TElXMLDOMDocument)holder[0];
         }
      } finally {
         Object[] holder = new Object[]{properties};
         SBUtils.freeAndNil(holder);
         properties = (TElWebDAVPropertyInfoList)holder[0];
      }
   }

   /**
    * Reads three CardDAV properties in one PROPFIND and copies each whose status passes
    * checkStatusCode into info; a property with a failing status is skipped and leaves its field
    * unchanged. max-resource-size goes through strToInt. supported-address-data is parsed as a
    * node list, and one entry is appended per address-data-type element, with content type and
    * version taken from CardDAV-namespaced attributes.
    */
   public final void getAddressBookInfo(String url, TElCardDavAddressBookInfo info) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElWebDAVPropertyInfoList properties = new TElWebDAVPropertyInfoList();

      try {
         properties.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "addressbook-description", ""));
         properties.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "supported-address-data", ""));
         properties.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "max-resource-size", ""));
         this.readProperties(url, properties);
         // find returns an entry here because all three properties were added to the list above.
         TElWebDAVPropertyInfo description = properties.find("urn:ietf:params:xml:ns:carddav", "addressbook-description");
         if (SBWebDAVCommon.checkStatusCode(description.getStatus())) {
            info.FDescription = description.getValue();
         }

         TElWebDAVPropertyInfo maxResourceSize = properties.find("urn:ietf:params:xml:ns:carddav", "max-resource-size");
         if (SBWebDAVCommon.checkStatusCode(maxResourceSize.getStatus())) {
            info.FMaxResourceSize = SBStrUtils.strToInt(maxResourceSize.getValue());
         }

         TElWebDAVPropertyInfo supportedData = properties.find("urn:ietf:params:xml:ns:carddav", "supported-address-data");
         if (SBWebDAVCommon.checkStatusCode(supportedData.getStatus())) {
            TElXMLDOMDocument document = new TElXMLDOMDocument();

            try {
               TElXMLDOMNodeList nodes = SBXMLUtils.parseNodeListFromXMLString(supportedData.getValue(), document);
               if (nodes != null) {
                  for (int i = 0; i < nodes.getLength(); ++i) {
                     // Node type 1 is an element in DOM numbering, so text and comment nodes
                     // between entries are skipped.
                     if (nodes.getItem(i).getNodeType() == 1 && SBStrUtils.stringEquals(nodes.getItem(i).getLocalName(), "address-data-type")) {
                        TElCardDavSupportedAddressData data = new TElCardDavSupportedAddressData();
                        data.FContentType = ((TElXMLDOMElement)nodes.getItem(i)).getAttributeNS("urn:ietf:params:xml:ns:carddav", "content-type");
                        data.FVersion = ((TElXMLDOMElement)nodes.getItem(i)).getAttributeNS("urn:ietf:params:xml:ns:carddav", "version");
                        // Entries are appended, so calling twice with the same info adds them
                        // twice.
                        info.FSupportedAddressData.add_2(data);
                     }
                  }
               }
            } finally {
               Object[] holder = new Object[]{document};
               SBUtils.freeAndNil(holder);
               document = (TElXMLDOMDocument)holder[0];
            }
         }
      } finally {
         Object[] holder = new Object[]{properties};
         SBUtils.freeAndNil(holder);
         properties = (TElWebDAVPropertyInfoList)holder[0];
      }
   }

   /**
    * Returns the client's own list, which Destroy frees; it is not a copy.
    */
   public TElStringList getAddressBookURLs() {
      return this.FAddressBookURLs;
   }

   public boolean getAllowHashSignInURL() {
      return this.FAllowHashSignInURL;
   }

   public boolean getAuthenticated() {
      return this.FAuthenticated;
   }

   public String getBaseURL() {
      return this.FBaseURL;
   }

   /**
    * Null until readCurrentUserPrincipal has found exactly one principal.
    */
   public TElWebDAVPrincipal getCurrentUserPrincipal() {
      return this.FCurrentUserPrincipal;
   }

   public boolean getEncodeURL() {
      return this.FEncodeURL;
   }

   /**
    * Returns the size from DAV:getcontentlength and falls back to a HEAD request through
    * getFileSize2 when that value cannot be parsed. A failing property status throws instead of
    * falling back. The result is -1 when neither source gives a number; downloadStream then
    * throws, and uploadStream treats the remote file as missing.
    */
   public final long getFileSize(String url) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElWebDAVPropertyInfoList properties = new TElWebDAVPropertyInfoList();
      long size;

      try {
         properties.add(new TElWebDAVPropertyInfo("DAV:", "getcontentlength", ""));
         this.readProperties(url, properties);
         TElWebDAVPropertyInfo item = properties.getItem(0);
         if (!SBWebDAVCommon.checkStatusCode(item.getStatus())) {
            throw new EElWebDAVClientError(178436, "Status code error: %s", item.getStatus());
         }

         // A parse failure is rethrown only when defaultExceptionHandler says so; otherwise it
         // becomes -1, which triggers the HEAD fallback below.
         try {
            size = SBStrUtils.strToInt64(item.getValue());
         } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e)) {
               throw e;
            }

            size = -1L;
         }
      } finally {
         Object[] holder = new Object[]{properties};
         SBUtils.freeAndNil(holder);
         properties = (TElWebDAVPropertyInfoList)holder[0];
      }

      // Example: a value of 2048 returns 2048 with no second request; an unparsable value costs
      // one extra HEAD.
      return size == -1L ? this.getFileSize2(url) : size;
   }

   public final long getFileSize(TElWebDAVStorageObject object) {
      return this.getFileSize(object.getFullURL());
   }

   /**
    * Sends HEAD and reads Content-Length from that response. A missing, empty or unparsable header
    * gives -1, unless defaultExceptionHandler rethrows the parse error; a failing status throws.
    * Example: Content-Length 2048 returns 2048.
    */
   public final long getFileSize2(String url) {
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] message = new String[]{""};
         ArrayHelper.concat(message, "URL: ", url);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "GetFileSize2", message[0]);
      }

      TElMemoryStream stream = new TElMemoryStream();
      long size;

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.head(this.urlEncodeInt(url));
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         TElHTTPSClient client = this.FHTTPSWebDAVClient;
         String contentLength = client.getHeaderByName(client.getResponseHeaders(), "Content-Length");
         boolean isEmpty = SBStrUtils.stringIsEmpty(contentLength);
         size = -1L;
         if (!isEmpty) {
            try {
               size = SBStrUtils.strToInt64(contentLength);
            } catch (Exception e) {
               if (SBBaseClasses.defaultExceptionHandler(e)) {
                  throw e;
               }
            }
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElMemoryStream)holder[0];
      }

      dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] message = new String[]{""};
         ArrayHelper.concat(message, "Result: ", SBStrUtils.intToStr(size));
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "GetFileSize2", message[0]);
      }

      return size;
   }

   public TElCustomFileSystemAdapter getFileSystemAdapter() {
      return this.FFileSystemAdapter;
   }

   public final String getFullURL(String url) {
      String scheme = SBStrUtils.stringToLower(SBStrUtils.stringSubstring(url, 1, 4));
      if (!SBStrUtils.stringEquals(scheme, "http")) {
         String[] fullURL = new String[]{""};
         ArrayHelper.concat(fullURL, this.FServerURL, url);
         url = fullURL[0];
      }

      String[] schemeHolder = new String[]{scheme};
      SBUtils.releaseString(schemeHolder);
      return url;
   }

   public TElHTTPSWebDAVClient getHTTPSWebDAVClient() {
      return this.FHTTPSWebDAVClient;
   }

   public boolean getIncludeBackLinks() {
      return this.FIncludeBackLinks;
   }

   public String getLastListedURL() {
      return this.FLastListedURL;
   }

   /**
    * Returns a copy of the stored handler, so changing the returned event does not alter the
    * client; setOnData copies the other way.
    */
   public TSBDataEvent getOnData() {
      TSBDataEvent event = new TSBDataEvent();
      this.FOnData.fpcDeepCopy(event);
      return event;
   }

   /**
    * Returns a copy of the stored handler, as getOnData does.
    */
   public TSBHTTPDynamicDataNeededEvent getOnDynamicDataNeeded() {
      TSBHTTPDynamicDataNeededEvent event = new TSBHTTPDynamicDataNeededEvent();
      this.FOnDynamicDataNeeded.fpcDeepCopy(event);
      return event;
   }

   /**
    * Returns a copy of the stored handler, as getOnData does.
    */
   public TSBHTTPRedirectionEvent getOnRedirection() {
      TSBHTTPRedirectionEvent event = new TSBHTTPRedirectionEvent();
      this.FOnRedirection.fpcDeepCopy(event);
      return event;
   }

   public String getOwner() {
      return this.FOwner;
   }

   /**
    * Classifies a resource from DAV:resourcetype, which readProperties stores as outer XML when it
    * has child elements. Any occurrence of the text collection in that value makes it a directory;
    * stringIndexOf below 1 means not found, and then, as for an empty value, the result is a file.
    * A failing property status throws.
    */
   public final TSBFileType getResourceType(String url) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElWebDAVPropertyInfoList properties = new TElWebDAVPropertyInfoList();

      try {
         properties.add(new TElWebDAVPropertyInfo("DAV:", "resourcetype", ""));
         this.readProperties(url, properties);
         TElWebDAVPropertyInfo item = properties.getItem(0);
         if (!SBWebDAVCommon.checkStatusCode(item.getStatus())) {
            throw new EElWebDAVClientError(178436, "Status code error: %s", item.getStatus());
         }

         return SBStrUtils.stringIndexOf(item.getValue(), "collection") < 1 ? TSBFileType.sftFile : TSBFileType.sftDirectory;
      } finally {
         Object[] holder = new Object[]{properties};
         SBUtils.freeAndNil(holder);
         properties = (TElWebDAVPropertyInfoList)holder[0];
      }
   }

   /**
    * Bits 1, 2 and 4 are set by detectServerFeatures for DAV classes 1, 2 and 3.
    */
   public short getSupportedClasses() {
      return this.FSupportedClasses;
   }

   /**
    * Sends a depth-zero PROPFIND with no property list and appends one info with an empty value
    * per child of the first propstat's prop. The multistatus must hold exactly one response, and
    * only its first propstat is read. Names are appended without checking the list for names
    * already in it.
    */
   public final void getSupportedProperties(String url, TElWebDAVPropertyInfoList properties) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElStream stream = new TElMemoryStream();
      TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.propFind(this.urlEncodeInt(url), TSBWebDAVDepth.wddZero);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         stream.setPosition(0L);
         response.loadFromStream(stream);
         // Depth zero addresses one resource, so any other number of entries is treated as
         // malformed.
         if (response.getCount() != 1) {
            throw new EElWebDAVClientError(178177, "Invalid XML structure");
         }

         TElXMLDOMElement propstat = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)response.getResponse(0), "propstat");
         if (propstat == null) {
            throw new EElWebDAVClientError(178177, "Invalid XML structure");
         }

         TElXMLDOMElement propElement = SBXMLUtils.findChildElementByLocalName(propstat, "prop");
         if (propElement == null) {
            throw new EElWebDAVClientError(178177, "Invalid XML structure");
         }

         for (TElXMLDOMNode node = propElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            properties.add(new TElWebDAVPropertyInfo(node.getNamespaceURI(), node.getLocalName(), ""));
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
         Object[] responseHolder = new Object[]{response};
         SBUtils.freeAndNil(responseHolder);
         response = (TElWebDAVMultistatusResponse)responseHolder[0];
      }
   }

   /**
    * Delegates to readSupportedProperties, so values are fetched too, not only names.
    */
   public final void getSupportedProperties(TElWebDAVStorageObject object, TElWebDAVPropertyInfoList properties) {
      this.readSupportedProperties(object.getFullURL(), properties);
   }

   public boolean getUseOptionsForExistenceCheck() {
      return this.FUseOptionsForExistenceCheck;
   }

   /**
    * Reads DAV:inherited-acl-set and appends the hrefs that readProperties collected to the
    * caller's list, keeping entries already there.
    */
   public final void inheritedAclSet(String url, TElStringList hrefs) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElWebDAVPropertyInfoList properties = new TElWebDAVPropertyInfoList();

      try {
         properties.add(new TElWebDAVPropertyInfo("DAV:", "inherited-acl-set", ""));
         this.readProperties(url, properties);
         TElWebDAVPropertyInfo item = properties.getItem(0);
         if (!SBWebDAVCommon.checkStatusCode(item.getStatus())) {
            throw new EElWebDAVClientError(178436, "Status code error: %s", item.getStatus());
         }

         int last = item.getHrefs().getCount() - 1;
         for (int i = 0; i <= last; ++i) {
            hrefs.add(item.getHrefs().getString(i));
         }
      } finally {
         Object[] holder = new Object[]{properties};
         SBUtils.freeAndNil(holder);
         properties = (TElWebDAVPropertyInfoList)holder[0];
      }
   }

   /**
    * Lists at depth one and remembers the URL.
    */
   public final void list(String url, TElWebDAVObjectList objects) {
      this.list(url, objects, TSBWebDAVDepth.wddOne);
   }

   /**
    * Remembers the URL as the last listed one.
    */
   public final void list(String url, TElWebDAVObjectList objects, TSBWebDAVDepth depth) {
      this.list(url, objects, depth, true);
   }

   /**
    * Sends a PROPFIND for the first ten standard DAV properties and turns each response entry into
    * a TElWebDAVStorageObject bound to this client and the requested URL. Entries that fail
    * readFromXML, and back links while FIncludeBackLinks is off, are freed; the rest are appended
    * to objects. With saveLastURL true the URL is stored with a trailing slash before the request,
    * so a failed listing still updates it. The dump at the end prints the whole list, including
    * entries the caller had already.
    */
   public final void list(String url, TElWebDAVObjectList objects, TSBWebDAVDepth depth, boolean saveLastURL) {
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] message = new String[]{""};
         ArrayHelper.concat(message, "URL: ", url);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", message[0]);
         message = new String[]{""};
         ArrayHelper.concat(message, "Depth: ", SBStrUtils.intToStr(depth.fpcOrdinal()));
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", message[0]);
         message = new String[]{""};
         ArrayHelper.concat(message, "SaveLastURL: ", SBUtils.sbBoolToStr(saveLastURL));
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", message[0]);
      }

      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElStream stream = new TElMemoryStream();
      TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
      TElWebDAVPropertyInfoList properties = new TElWebDAVPropertyInfoList();

      try {
         if (saveLastURL) {
            this.FLastListedURL = SBWebDAVClient.addSlash(url);
         }

         // The loop bound fixes how many names are taken from WebDAVStandardProperties.
         for (int i = 0; i < 10; ++i) {
            properties.add(new TElWebDAVPropertyInfo("DAV:", SBWebDAVCommon.WebDAVStandardProperties[i], ""));
         }

         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.propFind(this.urlEncodeInt(url), properties, false, depth);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         stream.setPosition(0L);
         response.loadFromStream(stream);

         int last = response.getCount() - 1;
         for (int i = 0; i <= last; ++i) {
            TElWebDAVStorageObject object = new TElWebDAVStorageObject(this, url);
            // getBackLink is consulted only for entries that parsed, because of the short-circuit.
            if (!object.readFromXML(response.getResponse(i)) || !this.FIncludeBackLinks && object.getBackLink()) {
               Object[] holder = new Object[]{object};
               SBUtils.freeAndNil(holder);
               object = (TElWebDAVStorageObject)holder[0];
            } else {
               objects.add(object);
            }
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
         Object[] responseHolder = new Object[]{response};
         SBUtils.freeAndNil(responseHolder);
         response = (TElWebDAVMultistatusResponse)responseHolder[0];
         Object[] propertiesHolder = new Object[]{properties};
         SBUtils.freeAndNil(propertiesHolder);
         properties = (TElWebDAVPropertyInfoList)propertiesHolder[0];
      }

      dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && objects != null) {
         String[] message = new String[]{""};
         ArrayHelper.concat(message, "Objects: ", SBStrUtils.intToStr(objects.getCount()));
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", message[0]);

         int last = objects.getCount() - 1;
         for (int i = 0; i <= last; ++i) {
            message = new String[]{""};
            ArrayHelper.concat(message, "URL: ", objects.getObject(i).getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", message[0]);
            message = new String[]{""};
            ArrayHelper.concat(message, "FullURL: ", objects.getObject(i).getFullURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", message[0]);
            message = new String[]{""};
            ArrayHelper.concat(message, "DisplayName: ", objects.getObject(i).getDisplayName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", message[0]);
            message = new String[]{""};
            ArrayHelper.concat(message, "ParentURL: ", objects.getObject(i).getParentURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", message[0]);
            message = new String[]{""};
            ArrayHelper.concat(message, "CreationDate: ", SBUtils.dateTimeToString(objects.getObject(i).getCreationDate()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "List", message[0]);
         }
      }
   }

   /**
    * Lists the last listed URL again, or the base URL when nothing has been listed with
    * saveLastURL.
    */
   public final void list(TElWebDAVObjectList objects) {
      this.list(!SBStrUtils.stringIsEmpty(this.FLastListedURL) ? this.FLastListedURL : this.FBaseURL, objects);
   }

   /**
    * For a back link entry the parent URL is listed instead of the entry's own URL.
    */
   public final void list(TElWebDAVStorageObject object, TElWebDAVObjectList objects) {
      if (!object.getCollection()) {
         throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
      }

      this.list(!object.getBackLink() ? object.getFullURL() : object.getParentURL(), objects);
   }

   /**
    * PROPFINDs eight principal-related DAV and CardDAV properties at the given depth and appends a
    * TElWebDAVPrincipal to principals for each entry that readFromXML accepts.
    * readCurrentUserPrincipal uses it at depth zero to load one principal.
    */
   public final void listPrincipals(String url, TElWebDAVPrincipalList principals, TSBWebDAVDepth depth) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElStream stream = new TElMemoryStream();
      TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
      TElWebDAVPropertyInfoList properties = new TElWebDAVPropertyInfoList();

      try {
         properties.add(new TElWebDAVPropertyInfo("DAV:", "displayname", ""));
         properties.add(new TElWebDAVPropertyInfo("DAV:", "resourcetype", ""));
         properties.add(new TElWebDAVPropertyInfo("DAV:", "alternate-URI-set", ""));
         properties.add(new TElWebDAVPropertyInfo("DAV:", "principal-URL", ""));
         properties.add(new TElWebDAVPropertyInfo("DAV:", "group-member-set", ""));
         properties.add(new TElWebDAVPropertyInfo("DAV:", "group-membership", ""));
         properties.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "principal-address", ""));
         properties.add(new TElWebDAVPropertyInfo("urn:ietf:params:xml:ns:carddav", "addressbook-home-set", ""));
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.propFind(this.urlEncodeInt(url), properties, false, depth);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         stream.setPosition(0L);
         response.loadFromStream(stream);

         int last = response.getCount() - 1;
         for (int i = 0; i <= last; ++i) {
            TElWebDAVPrincipal principal = new TElWebDAVPrincipal();
            if (!principal.readFromXML(response.getResponse(i))) {
               Object[] holder = new Object[]{principal};
               SBUtils.freeAndNil(holder);
               principal = (TElWebDAVPrincipal)holder[0];
            } else {
               principals.add(principal);
            }
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
         Object[] responseHolder = new Object[]{response};
         SBUtils.freeAndNil(responseHolder);
         response = (TElWebDAVMultistatusResponse)responseHolder[0];
         Object[] propertiesHolder = new Object[]{properties};
         SBUtils.freeAndNil(propertiesHolder);
         properties = (TElWebDAVPropertyInfoList)propertiesHolder[0];
      }
   }

   /**
    * Requests a new lock and returns a TElWebDAVLock that belongs to the caller; it stores the URL
    * as given, before encoding. The owner falls back to FOwner when empty. The token comes from
    * the Lock-Token response header, and when that header is empty it is read from the XML body,
    * which is why the body is kept in memory.
    */
   public final TElWebDAVLock lock(String url, String owner, TSBWebDAVLockScope scope, TSBWebDAVDepth depth, int timeout) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String lockOwner;
      if (!SBStrUtils.stringIsEmpty(owner)) {
         lockOwner = owner;
      } else {
         lockOwner = this.FOwner;
      }

      TElStream stream = new TElMemoryStream();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.lock(this.urlEncodeInt(url), "", lockOwner, scope, depth, timeout);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         TElHTTPSClient client = this.FHTTPSWebDAVClient;
         String token = client.getHeaderByName(client.getResponseHeaders(), "Lock-Token");
         if (SBStrUtils.stringIsEmpty(token)) {
            stream.setPosition(0L);
            token = TElWebDAVLock.readTokenFromXML(stream);
         }

         return new TElWebDAVLock(url, lockOwner, scope, depth, timeout, token);
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
      }
   }

   /**
    * Returns null without any request when the object supports neither exclusive nor shared locks.
    */
   public final TElWebDAVLock lock(TElWebDAVStorageObject object, String owner, TSBWebDAVLockScope scope, TSBWebDAVDepth depth, int timeout) {
      return !object.getSupportsExclusiveLock() && !object.getSupportsSharedLock() ? null : this.lock(object.getFullURL(), owner, scope, depth, timeout);
   }

   /**
    * Moves with depth infinity and the given overwrite flag; a 207 body fills errors before the
    * status check, as in copyObject.
    */
   public final void moveObject(String sourceURL, String destURL, boolean overwrite, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader = locks == null ? "" : locks.getToIfHeader();
      TElStream stream = new TElMemoryStream();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.move(this.urlEncodeInt(sourceURL), this.urlEncodeInt(destURL), TSBWebDAVDepth.wddInfinity, overwrite, ifHeader);
         stream.setPosition(0L);
         if (code == 207 && errors != null) {
            TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
            response.loadFromStream(stream);

            try {
               for (int i = 0; i < response.getCount(); ++i) {
                  errors.add(new TElWebDAVErrorResponse(response.getResponse(i)));
               }
            } finally {
               Object[] holder = new Object[]{response};
               SBUtils.freeAndNil(holder);
               response = (TElWebDAVMultistatusResponse)holder[0];
            }
         }

         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
      }
   }

   /**
    * Clones the source's lock list before merging in the destination's, so neither object's own
    * list changes and the If header covers both resources; the clone is freed in finally.
    */
   public final void moveObject(TElWebDAVStorageObject source, TElWebDAVStorageObject dest, boolean overwrite, TElWebDAVErrorList errors) {
      TElWebDAVLockList locks = source.getLocks().clone_2();
      locks.merge(dest.getLocks());

      try {
         this.moveObject(source.getFullURL(), dest.getFullURL(), overwrite, locks, errors);
      } finally {
         Object[] holder = new Object[]{locks};
         SBUtils.freeAndNil(holder);
         locks = (TElWebDAVLockList)holder[0];
      }
   }

   /**
    * Reads DAV:principal-collection-set and appends its collected hrefs to the caller's list,
    * keeping entries already there.
    */
   public final void principalCollectionSet(String url, TElStringList hrefs) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElWebDAVPropertyInfoList properties = new TElWebDAVPropertyInfoList();

      try {
         properties.add(new TElWebDAVPropertyInfo("DAV:", "principal-collection-set", ""));
         this.readProperties(url, properties);
         TElWebDAVPropertyInfo item = properties.getItem(0);
         if (!SBWebDAVCommon.checkStatusCode(item.getStatus())) {
            throw new EElWebDAVClientError(178436, "Status code error: %s", item.getStatus());
         }

         int last = item.getHrefs().getCount() - 1;
         for (int i = 0; i <= last; ++i) {
            hrefs.add(item.getHrefs().getString(i));
         }
      } finally {
         Object[] holder = new Object[]{properties};
         SBUtils.freeAndNil(holder);
         properties = (TElWebDAVPropertyInfoList)holder[0];
      }
   }

   /**
    * Runs a principal-match REPORT and requires 207. For each entry that parses it appends a
    * storage object, built with the extra true argument that list does not pass, to objects.
    */
   public final void principalMatch(String url, TElWebDAVPropertyInfo principalProperty, TElWebDAVPropertyInfoList properties, TElWebDAVObjectList objects) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElStream stream = new TElMemoryStream();
      TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.aclPrincipalMatchReport(this.urlEncodeInt(url), principalProperty, properties);
         if (code != 207) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         stream.setPosition(0L);
         response.loadFromStream(stream);

         int last = response.getCount() - 1;
         for (int i = 0; i <= last; ++i) {
            TElWebDAVStorageObject object = new TElWebDAVStorageObject(this, url, true);
            if (!object.readFromXML(response.getResponse(i))) {
               Object[] holder = new Object[]{object};
               SBUtils.freeAndNil(holder);
               object = (TElWebDAVStorageObject)holder[0];
            } else {
               objects.add(object);
            }
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
      }
   }

   /**
    * Frees the context created by principalPropertySearchFirst along with its response; a null
    * context is ignored.
    */
   public final void principalPropertySearchClose(EventSender context) {
      if (context != null) {
         TElCardDavReportContext reportContext = (TElCardDavReportContext)context;
         Object[] holder = new Object[]{reportContext.Resp};
         SBUtils.freeAndNil(holder);
         holder = new Object[]{reportContext};
         SBUtils.freeAndNil(holder);
      }
   }

   /**
    * Runs a principal-property-search REPORT built from searchProperties and matches, and fills
    * properties from the first entry. Unlike the other First methods, the context is created and
    * given the response before the emptiness check. It is therefore set even when false is
    * returned, and principalPropertySearchClose is needed to free it.
    */
   public final boolean principalPropertySearchFirst(TSBObject context, String url, TElWebDAVPropertyInfoList searchProperties, TElStringList matches, TElWebDAVPropertyInfoList properties, boolean applyToPrincipalCollectionSet) {
      String status = "";
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElStream stream = new TElMemoryStream();
      TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.principalPropertySearchReport(this.urlEncodeInt(url), searchProperties, matches, properties, applyToPrincipalCollectionSet);
         if (code != 207) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         stream.setPosition(0L);
         response.loadFromStream(stream);
         TSBObject.assign((Object)new TElCardDavReportContext()).fpcDeepCopy(context);
         TElCardDavReportContext reportContext = (TElCardDavReportContext)context.value;
         reportContext.Resp = response;
         reportContext.P = 1;
         if (response.getCount() != 0) {
            for (TElXMLDOMNode node = response.getResponse(0).getFirstChild(); node != null; node = node.getNextSibling()) {
               if (ArrayHelper.compare(node.getLocalName(), "propstat") == 0) {
                  TElXMLDOMElement statusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)node, "status");
                  if (statusElement == null) {
                     throw new EElWebDAVClientError(178177, "Invalid XML structure");
                  }

                  status = statusElement.getTextContent();
                  TElXMLDOMElement propElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)node, "prop");
                  if (propElement == null) {
                     throw new EElWebDAVClientError(178177, "Invalid XML structure");
                  }

                  for (TElXMLDOMNode propNode = propElement.getFirstChild(); propNode != null; propNode = propNode.getNextSibling()) {
                     TElWebDAVPropertyInfo info = properties.find(propNode.getNamespaceURI(), propNode.getLocalName());
                     if (info != null) {
                        info.setStatus(status);
                        info.setValue(((TElXMLDOMElement)propNode).getTextContent());
                        if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)propNode, "href") != null) {
                           SBWebDAVClient.hrefsToList((TElXMLDOMElement)propNode, info.getHrefs(), true);
                        }
                     }
                  }
               }
            }

            return true;
         }

         return false;
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
         String[] statusHolder = new String[]{status};
         SBUtils.releaseString(statusHolder);
      }
   }

   /**
    * Walks the remaining search entries with the same cursor rules and property matching as the
    * other Next methods.
    */
   public final boolean principalPropertySearchNext(EventSender context, TElWebDAVPropertyInfoList properties) {
      TElCardDavReportContext reportContext = (TElCardDavReportContext)context;
      boolean hasNext = reportContext.P >= 0 && reportContext.Resp.getCount() > reportContext.P;

      if (hasNext) {
         TElXMLDOMNode node = reportContext.Resp.getResponse(reportContext.P).getFirstChild();
         ++reportContext.P;

         for (; node != null; node = node.getNextSibling()) {
            if (ArrayHelper.compare(node.getLocalName(), "propstat") == 0) {
               TElXMLDOMElement propstat = (TElXMLDOMElement)node;
               TElXMLDOMElement statusElement = SBXMLUtils.findChildElementByLocalName(propstat, "status");
               if (statusElement == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               String status = statusElement.getTextContent();
               TElXMLDOMElement propElement = SBXMLUtils.findChildElementByLocalName(propstat, "prop");
               if (propElement == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               for (TElXMLDOMNode propNode = propElement.getFirstChild(); propNode != null; propNode = propNode.getNextSibling()) {
                  TElWebDAVPropertyInfo info = properties.find(propNode.getNamespaceURI(), propNode.getLocalName());
                  if (info != null) {
                     info.setStatus(status);
                     TElXMLDOMElement propValue = (TElXMLDOMElement)propNode;
                     info.setValue(propValue.getTextContent());
                     if (SBXMLUtils.findChildElementByLocalName(propValue, "href") != null) {
                        SBWebDAVClient.hrefsToList(propValue, info.getHrefs(), true);
                     }
                  }
               }
            }
         }
      }

      return hasNext;
   }

   /**
    * Asks which properties can be searched and appends one info per entry with namespace, name and
    * description. Success here means exactly 200, not 207. Each entry needs a DAV:prop holding the
    * property element and a DAV:description, otherwise the call throws partway, and entries
    * appended before that stay in the list.
    */
   public final void principalSearchPropertySet(String url, TElWebDAVPropertyInfoList properties) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElStream stream = new TElMemoryStream();
      TElWebDAVPrincipalSearchPropertySetResponse response = new TElWebDAVPrincipalSearchPropertySetResponse();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.principalSearchPropertySetReport(this.urlEncodeInt(url));
         if (code != 200) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         stream.setPosition(0L);
         response.loadFromStream(stream);

         int last = response.getCount() - 1;
         for (int i = 0; i <= last; ++i) {
            TElXMLDOMElement propElement = SBXMLUtils.findElementByName((TElXMLDOMElement)response.getResponse(i), "prop", "DAV:");
            if (propElement == null) {
               throw new EElWebDAVClientError(178177, "Invalid XML structure");
            }

            TElXMLDOMElement property = SBWebDAVCommon.singleChildElement(propElement);
            if (property == null) {
               throw new EElWebDAVClientError(178177, "Invalid XML structure");
            }

            TElXMLDOMElement description = SBXMLUtils.findElementByName((TElXMLDOMElement)response.getResponse(i), "description", "DAV:");
            if (description == null) {
               throw new EElWebDAVClientError(178177, "Invalid XML structure");
            }

            TElWebDAVPropertyInfo info = new TElWebDAVPropertyInfo(property.getNamespaceURI(), property.getLocalName(), "");
            info.setDescription(description.getTextContent());
            properties.add(info);
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
      }
   }

   /**
    * Sends a PROPFIND with the third argument true, where readProperties passes false, at depth
    * one, and fills properties from the first response entry only. Unlike readProperties, every
    * returned property is kept: unknown ones are created and appended. A value whose text is empty
    * falls back to the element's inner XML, so structured properties keep their children without
    * the wrapping element.
    */
   public final void readAllProperties(String url, TElWebDAVPropertyInfoList properties) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElStream stream = new TElMemoryStream();
      TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.propFind(this.urlEncodeInt(url), properties, true, TSBWebDAVDepth.wddOne);
         if (code != 207) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         stream.setPosition(0L);
         response.loadFromStream(stream);
         if (response.getCount() == 0) {
            throw new EElWebDAVClientError(178177, "Invalid XML structure");
         }

         for (TElXMLDOMNode node = response.getResponse(0).getFirstChild(); node != null; node = node.getNextSibling()) {
            if (ArrayHelper.compare(node.getLocalName(), "propstat") == 0) {
               TElXMLDOMElement statusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)node, "status");
               if (statusElement == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               String status = statusElement.getTextContent();
               TElXMLDOMElement propElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)node, "prop");
               if (propElement == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               for (TElXMLDOMNode propNode = propElement.getFirstChild(); propNode != null; propNode = propNode.getNextSibling()) {
                  TElWebDAVPropertyInfo info = properties.find(propNode.getNamespaceURI(), propNode.getLocalName());
                  if (info == null) {
                     info = new TElWebDAVPropertyInfo(propNode.getNamespaceURI(), propNode.getLocalName(), "");
                     properties.add(info);
                  }

                  info.setStatus(status);
                  info.setValue(((TElXMLDOMElement)propNode).getTextContent());
                  String value = info.getValue();
                  if ((value == null ? 0 : value.length()) == 0) {
                     info.setValue(((TElXMLDOMElement)propNode).getInnerXML());
                  }

                  if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)propNode, "href") != null) {
                     SBWebDAVClient.hrefsToList((TElXMLDOMElement)propNode, info.getHrefs(), true);
                  }
               }
            }
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
         Object[] responseHolder = new Object[]{response};
         SBUtils.freeAndNil(responseHolder);
         response = (TElWebDAVMultistatusResponse)responseHolder[0];
      }
   }

   public final void readAllProperties(TElWebDAVStorageObject object, TElWebDAVPropertyInfoList properties) {
      this.readAllProperties(object.getFullURL(), properties);
   }

   /**
    * Clears the class bits, sends OPTIONS to the base URL as stored, and on success reads the
    * features from that response's headers and marks them detected. It does not check for a null
    * HTTP client; setBaseURL, which calls it, does.
    */
   public final void readBaseParameters() {
      this.FSupportedClasses = 0;
      TElMemoryStream stream = new TElMemoryStream();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.options(this.FBaseURL);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         this.detectServerFeatures();
         this.FServerFeaturesDetected = true;
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElMemoryStream)holder[0];
      }
   }

   /**
    * Finds the signed-in principal and its address books. The base URL's current-user-principal
    * must hold exactly one href and no unauthenticated text; that href is made absolute with
    * getFullURL and loaded with listPrincipals at depth zero. Only when exactly one principal
    * comes back is a clone stored and FAuthenticated set. Then each address book home is listed at
    * depth one without touching FLastListedURL, and every collection that is not a back link is
    * appended to FAddressBookURLs; the list is not cleared first.
    */
   public final void readCurrentUserPrincipal() {
      TElWebDAVPropertyInfo info = this.readProperty(this.FBaseURL, "current-user-principal");
      if (info != null) {
         TElDumper dumper = SBDumper.Dumper;
         if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] message = new String[]{""};
            ArrayHelper.concat(message, "Prop NS: ", info.getNS());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "ReadCurrentUserPrincipal", message[0]);
            message = new String[]{""};
            ArrayHelper.concat(message, "Prop Name: ", info.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "ReadCurrentUserPrincipal", message[0]);
            message = new String[]{""};
            ArrayHelper.concat(message, "Prop Value: ", info.getValue());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "ReadCurrentUserPrincipal", message[0]);
            message = new String[]{""};
            ArrayHelper.concat(message, "Prop Status: ", info.getStatus());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "ReadCurrentUserPrincipal", message[0]);
            message = new String[]{""};
            ArrayHelper.concat(message, "Prop Hrefs: ", SBStrUtils.intToStr(info.getHrefs().getCount()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "ReadCurrentUserPrincipal", message[0]);

            int last = info.getHrefs().getCount() - 1;
            for (int i = 0; i <= last; ++i) {
               SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "ReadCurrentUserPrincipal", info.getHrefs().getString(i));
            }

            message = new String[]{""};
            ArrayHelper.concat(message, "Prop Description: ", info.getDescription());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "ReadCurrentUserPrincipal", message[0]);
         }

         // Example: a value with one href and no unauthenticated text proceeds; zero or two hrefs
         // skip everything below, including feature detection.
         if (SBStrUtils.stringIndexOf(info.getValue(), "unauthenticated") < 1 && info.getHrefs().getCount() == 1) {
            TElWebDAVPrincipalList principals = new TElWebDAVPrincipalList();

            try {
               this.listPrincipals(this.getFullURL(info.getHrefs().getString(0)), principals, TSBWebDAVDepth.wddZero);
               if (principals.getCount() == 1) {
                  // A clone is stored because principals is freed in the finally block below.
                  TElWebDAVPrincipal principal = this.FCurrentUserPrincipal = principals.getObject(0).clone_2();
                  this.FAuthenticated = true;

                  int lastHome = principal.getAddressbookHomeSet().getCount() - 1;
                  for (int i = 0; i <= lastHome; ++i) {
                     TElWebDAVObjectList objects = new TElWebDAVObjectList();

                     try {
                        String homeURL = this.getFullURL(this.FCurrentUserPrincipal.getAddressbookHomeSet().getString(i));
                        this.list(homeURL, objects, TSBWebDAVDepth.wddOne, false);
                        String[] homeURLHolder = new String[]{homeURL};
                        SBUtils.releaseString(homeURLHolder);

                        int lastObject = objects.getCount() - 1;
                        for (int j = 0; j <= lastObject; ++j) {
                           TElWebDAVStorageObject object = objects.getObject(j);
                           if (object.getCollection() && !object.getBackLink()) {
                              this.FAddressBookURLs.add(object.getFullURL());
                           }
                        }
                     } finally {
                        Object[] holder = new Object[]{objects};
                        SBUtils.freeAndNil(holder);
                        objects = (TElWebDAVObjectList)holder[0];
                     }
                  }
               }
            } finally {
               Object[] holder = new Object[]{principals};
               SBUtils.freeAndNil(holder);
               principals = (TElWebDAVPrincipalList)holder[0];
            }

            // Detection runs here only if OPTIONS did not succeed earlier; it then reads the DAV
            // headers of the last request sent above.
            if (!this.FServerFeaturesDetected) {
               this.detectServerFeatures();
               this.FServerFeaturesDetected = true;
            }
         }
      }
   }

   /**
    * Sends a depth-zero PROPFIND for the listed properties and writes status, value and hrefs into
    * the matching entries, ignoring properties the server adds on its own. Only 207 is accepted,
    * and the multistatus must not be empty. Properties the server does not return keep whatever
    * status and value they had before.
    */
   public final void readProperties(String url, TElWebDAVPropertyInfoList properties) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElStream stream = new TElMemoryStream();
      TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.propFind(this.urlEncodeInt(url), properties, false, TSBWebDAVDepth.wddZero);
         if (code != 207) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         stream.setPosition(0L);
         response.loadFromStream(stream);
         if (response.getCount() == 0) {
            throw new EElWebDAVClientError(178177, "Invalid XML structure");
         }

         for (TElXMLDOMNode node = response.getResponse(0).getFirstChild(); node != null; node = node.getNextSibling()) {
            if (ArrayHelper.compare(node.getLocalName(), "propstat") == 0) {
               TElXMLDOMElement statusElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)node, "status");
               if (statusElement == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               String status = statusElement.getTextContent();
               TElXMLDOMElement propElement = SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)node, "prop");
               if (propElement == null) {
                  throw new EElWebDAVClientError(178177, "Invalid XML structure");
               }

               for (TElXMLDOMNode propNode = propElement.getFirstChild(); propNode != null; propNode = propNode.getNextSibling()) {
                  TElWebDAVPropertyInfo info = properties.find(propNode.getNamespaceURI(), propNode.getLocalName());
                  if (info != null) {
                     info.setStatus(status);
                     // a single text child is stored as text, anything else as the element's XML
                     if (((TElXMLDOMElement)propNode).getChildNodes().getLength() == 1 && ((TElXMLDOMElement)propNode).getChildNodes().getItem(0).getNodeType() == 3) {
                        // Example: a getcontentlength element holding 512 stores 512, while a
                        // resourcetype holding a collection element stores the whole element as
                        // XML; aclRestrictions, getAcl and getResourceType depend on that form.
                        info.setValue(((TElXMLDOMElement)propNode).getTextContent());
                     } else {
                        info.setValue(((TElXMLDOMElement)propNode).getOuterXML());
                     }

                     if (SBXMLUtils.findChildElementByLocalName((TElXMLDOMElement)propNode, "href") != null) {
                        SBWebDAVClient.hrefsToList((TElXMLDOMElement)propNode, info.getHrefs(), true);
                     }
                  }
               }
            }
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
         Object[] responseHolder = new Object[]{response};
         SBUtils.freeAndNil(responseHolder);
         response = (TElWebDAVMultistatusResponse)responseHolder[0];
      }
   }

   public final void readProperties(TElWebDAVStorageObject object, TElWebDAVPropertyInfoList properties) {
      this.readProperties(object.getFullURL(), properties);
   }

   /**
    * Reads one property in the DAV: namespace only and returns a clone for the caller; the
    * temporary list is freed in finally. The status is not checked here, so the caller must look
    * at getStatus.
    */
   public final TElWebDAVPropertyInfo readProperty(String url, String name) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElWebDAVPropertyInfoList properties = new TElWebDAVPropertyInfoList();

      try {
         properties.add(new TElWebDAVPropertyInfo("DAV:", name, ""));
         this.readProperties(url, properties);
         return properties.getItem(0).clone_2();
      } finally {
         Object[] holder = new Object[]{properties};
         SBUtils.freeAndNil(holder);
         properties = (TElWebDAVPropertyInfoList)holder[0];
      }
   }

   public final TElWebDAVPropertyInfo readProperty(TElWebDAVStorageObject object, String name) {
      return this.readProperty(object.getFullURL(), name);
   }

   /**
    * First appends the names the server reports, then reads their values in a second PROPFIND;
    * properties already in the list before the call are read as well.
    */
   public final void readSupportedProperties(String url, TElWebDAVPropertyInfoList properties) {
      this.getSupportedProperties(url, properties);
      this.readProperties(url, properties);
   }

   public final void readSupportedProperties(TElWebDAVStorageObject object, TElWebDAVPropertyInfoList properties) {
      this.readSupportedProperties(object.getFullURL(), properties);
   }

   /**
    * Refreshes an existing lock by sending LOCK with the lock's If header, an empty owner,
    * exclusive scope, depth infinity and timeout 0; the lock object is not updated from the reply.
    */
   public final void refreshLock(String url, TElWebDAVLock lock) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElMemoryStream stream = new TElMemoryStream();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.lock(this.urlEncodeInt(url), lock.getToIfHeader(), "", TSBWebDAVLockScope.wlsExclusive, TSBWebDAVDepth.wddInfinity, 0);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElMemoryStream)holder[0];
      }
   }

   /**
    * PROPPATCH with only a remove list, built around the single property and the If header from
    * locks.
    */
   public final void removeProperty(String url, TElWebDAVPropertyInfo property, TElWebDAVLockList locks) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader = locks == null ? "" : locks.getToIfHeader();
      TElMemoryStream stream = new TElMemoryStream();
      TElWebDAVPropertyInfoList properties = new TElWebDAVPropertyInfoList();

      try {
         properties.add(property);
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.propPatch(this.urlEncodeInt(url), (TElWebDAVPropertyInfoList)null, properties, ifHeader);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElMemoryStream)holder[0];
         Object[] propertiesHolder = new Object[]{properties};
         SBUtils.freeAndNil(propertiesHolder);
         properties = (TElWebDAVPropertyInfoList)propertiesHolder[0];
      }
   }

   /**
    * Removes the property using the object's full URL and its own locks.
    */
   public final void removeProperty(TElWebDAVStorageObject object, TElWebDAVPropertyInfo property) {
      this.removeProperty(object.getFullURL(), property, object.getLocks());
   }

   /**
    * Renames either by setting DAV:displayname when move is false, which leaves the URL as it is,
    * or by moving the resource to its parent URL plus newName without overwriting. In the move
    * case an EElWebDAVClientError whose error code is 403 is swallowed and the method returns
    * normally; any other error propagates.
    */
   public final void rename(String url, String newName, boolean move, TElWebDAVLockList locks) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      if (!move) {
         this.setProperty(url, new TElWebDAVPropertyInfo("DAV:", "displayname", newName), locks);
      } else {
         try {
            String[] destURL = new String[]{""};
            ArrayHelper.concat(destURL, SBWebDAVCommon.urlExtractParent(url), newName);
            this.moveObject(url, destURL[0], false, locks, (TElWebDAVErrorList)null);
         } catch (EElWebDAVClientError e) {
            if (e.getErrorCode() != 403) {
               throw e;
            }
         }
      }
   }

   public final void rename(TElWebDAVStorageObject object, String newName, boolean move) {
      this.rename(object.getFullURL(), newName, move, object.getLocks());
   }

   /**
    * Replaces the ACL with an ACL request after rejecting, before anything is sent, any ACE
    * flagged protected or inherited. A status other than 200 with a body is parsed as a DAV error
    * element and reported as a failed precondition naming its namespace and value; a non-200 reply
    * without a body goes through the usual httpSuccess check.
    */
   public final void setAcl(String url, TElWebDAVACL acl) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      int last = acl.getCount() - 1;
      for (int i = 0; i <= last; ++i) {
         if (acl.getACE(i).get_Protected() || acl.getACE(i).get_Inherited()) {
            throw new EElWebDAVClientError(178440, "Protected and inherited ACEs can't be used in ACL change request");
         }
      }

      TElMemoryStream stream = new TElMemoryStream();
      TElWebDAVError error = new TElWebDAVError();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.acl(this.urlEncodeInt(url), acl);
         if (code != 200 && stream.getLength() > 0L) {
            TElXMLDOMDocument document = new TElXMLDOMDocument();

            try {
               stream.setPosition(0L);
               document.loadFromStream(stream);
               error.loadFromXML(document.getDocumentElement());
            } finally {
               Object[] holder = new Object[]{document};
               SBUtils.freeAndNil(holder);
               document = (TElXMLDOMDocument)holder[0];
            }

            throw new EElWebDAVClientError(178439, "Precondition failed: %s: %s", error.getNS(), error.getValue());
         }

         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }
      } finally {
         Object[] holder = new Object[]{error};
         SBUtils.freeAndNil(holder);
         error = (TElWebDAVError)holder[0];
         Object[] streamHolder = new Object[]{stream};
         SBUtils.freeAndNil(streamHolder);
         stream = (TElMemoryStream)streamHolder[0];
      }
   }

   public void setAllowHashSignInURL(boolean allow) {
      this.FAllowHashSignInURL = allow;
   }

   public final void setBaseURL(String url) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String trimmedURL = SBStrUtils.stringTrim(url);
      boolean readPrincipal = true;
      if (!SBStrUtils.stringStartsWith(trimmedURL, "http", true)) {
         String[] prefixed = new String[]{trimmedURL};
         if (!this.FHTTPSWebDAVClient.getSSLEnabled()) {
            ArrayHelper.concat(prefixed, "http://", trimmedURL);
         } else {
            ArrayHelper.concat(prefixed, "https://", trimmedURL);
         }
         trimmedURL = prefixed[0];
      }

      this.FHTTPSWebDAVClient.setAllowHashSignInURL(this.FAllowHashSignInURL);
      // FBaseURL is assigned before probing, so it holds the new value even if OPTIONS throws.
      String baseURL = this.FBaseURL = SBWebDAVClient.addSlash(trimmedURL);
      String[] protocol = new String[]{""};
      String[] username = new String[]{""};
      String[] password = new String[]{""};
      String[] host = new String[]{""};
      short[] port = new short[]{(short)0};
      String[] path = new String[]{""};
      String[] anchor = new String[]{""};
      String[] parameters = new String[]{""};
      SBStrUtils.parseURL(baseURL, true, protocol, username, password, host, port, path, anchor, parameters);
      String scheme = protocol[0];
      String hostName = host[0];
      // The mask reads the short as 0..65535, so ports above 32767 are not negative.
      int portNumber = port[0] & 0xffff & 0xffff;
      String[] serverURL = new String[]{this.FServerURL};
      ArrayHelper.concatArray(serverURL, new String[]{scheme, "://", hostName});
      this.FServerURL = serverURL[0];
      if (portNumber == 0) {
         if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(scheme), "https")) {
            String[] withPort = new String[1];
            ArrayHelper.concat(withPort, withPort[0] = this.FServerURL, ":443");
            this.FServerURL = withPort[0];
         }
      } else {
         String[] withPort = new String[]{this.FServerURL};
         ArrayHelper.concatArray(withPort, new String[]{this.FServerURL, ":", SBStrUtils.intToStr(portNumber)});
         this.FServerURL = withPort[0];
      }

      try {
         // readPrincipal starts true and is cleared on success and on library errors that are not
         // unauthorized, so only an exception swallowed by defaultExceptionHandler keeps it true.
         this.readBaseParameters();
         readPrincipal = false;
      } catch (EObnoRixError e) {
         if (SBWebDAVClient.unauthorized(e)) {
            throw e;
         }

         readPrincipal = false;
      } catch (Exception e) {
         if (SBBaseClasses.defaultExceptionHandler(e)) {
            throw e;
         }
      }

      if (readPrincipal || this.FSupportsACL) {
         this.readCurrentUserPrincipal();
      }
   }

   public void setEncodeURL(boolean encode) {
      this.FEncodeURL = encode;
   }

   /**
    * The adapter becomes the client's: Destroy frees it.
    */
   public final void setFileSystemAdapter(TElCustomFileSystemAdapter adapter) {
      this.FFileSystemAdapter = adapter;
   }

   /**
    * Stores the client without freeing any earlier one and points its redirection event at
    * doRedirection by method name and parameter types, so that name and signature must match
    * doRedirection. A null client is stored without registering anything.
    */
   public final void setHTTPSWebDAVClient(TElHTTPSWebDAVClient client) {
      this.FHTTPSWebDAVClient = client;
      if (client != null) {
         client.setOnRedirection(new TSBHTTPRedirectionEvent(this, "doRedirection", new Class[]{EventSender.class, String.class, TSBString.class, TSBBoolean.class}));
      }
   }

   public void setIncludeBackLinks(boolean include) {
      this.FIncludeBackLinks = include;
   }

   /**
    * Copies the given event into the stored one instead of keeping the argument's reference.
    */
   public void setOnData(TSBDataEvent event) {
      event.fpcDeepCopy(this.FOnData);
   }

   public void setOnDynamicDataNeeded(TSBHTTPDynamicDataNeededEvent event) {
      event.fpcDeepCopy(this.FOnDynamicDataNeeded);
   }

   public void setOnRedirection(TSBHTTPRedirectionEvent event) {
      event.fpcDeepCopy(this.FOnRedirection);
   }

   public void setOwner(String owner) {
      this.FOwner = owner;
   }

   /**
    * PROPPATCH with only a set list; rename uses it to change displayname.
    */
   public final void setProperty(String url, TElWebDAVPropertyInfo property, TElWebDAVLockList locks) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader = locks == null ? "" : locks.getToIfHeader();
      TElMemoryStream stream = new TElMemoryStream();
      TElWebDAVPropertyInfoList properties = new TElWebDAVPropertyInfoList();

      try {
         properties.add(property);
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.propPatch(this.urlEncodeInt(url), properties, (TElWebDAVPropertyInfoList)null, ifHeader);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElMemoryStream)holder[0];
         Object[] propertiesHolder = new Object[]{properties};
         SBUtils.freeAndNil(propertiesHolder);
         properties = (TElWebDAVPropertyInfoList)propertiesHolder[0];
      }
   }

   /**
    * Sets the property using the object's full URL and its own locks.
    */
   public final void setProperty(TElWebDAVStorageObject object, TElWebDAVPropertyInfo property) {
      this.setProperty(object.getFullURL(), property, object.getLocks());
   }

   public void setUseOptionsForExistenceCheck(boolean useOptions) {
      this.FUseOptionsForExistenceCheck = useOptions;
   }

   /**
    * Reads DAV:supported-privilege-set and loads its XML into privilegeSet; a failing property
    * status throws first.
    */
   public final void supportedPrivilegeSet(String url, TElWebDAVSupportedPrivilegeSet privilegeSet) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElWebDAVPropertyInfoList properties = new TElWebDAVPropertyInfoList();

      try {
         properties.add(new TElWebDAVPropertyInfo("DAV:", "supported-privilege-set", ""));
         this.readProperties(url, properties);
         TElWebDAVPropertyInfo item = properties.getItem(0);
         if (!SBWebDAVCommon.checkStatusCode(item.getStatus())) {
            throw new EElWebDAVClientError(178436, "Status code error: %s", item.getStatus());
         }

         TElXMLDOMDocument document = new TElXMLDOMDocument();

         try {
            privilegeSet.loadFromXML(SBXMLUtils.parseElementFromXMLString(item.getValue(), document));
         } finally {
            Object[] holder = new Object[]{document};
            SBUtils.freeAndNil(holder);
            document = (TElXMLDOMDocument)holder[0];
         }
      } finally {
         Object[] holder = new Object[]{properties};
         SBUtils.freeAndNil(holder);
         properties = (TElWebDAVPropertyInfoList)holder[0];
      }
   }

   /**
    * Unlocks without collecting multistatus errors.
    */
   public final void unlock(String url, TElWebDAVLock lock) {
      this.unlock(url, lock, (TElWebDAVErrorList)null);
   }

   /**
    * Sends UNLOCK with the token from lock.toString(). A 204 reply marks the lock object unlocked;
    * other success codes leave it as it was. A 207 body fills errors before the status check.
    */
   public final void unlock(String url, TElWebDAVLock lock, TElWebDAVErrorList errors) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElStream stream = new TElMemoryStream();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(stream);
         int code = this.FHTTPSWebDAVClient.unlock(this.urlEncodeInt(url), lock.toString());
         stream.setPosition(0L);
         if (code == 207 && errors != null) {
            TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
            response.loadFromStream(stream);

            try {
               for (int i = 0; i < response.getCount(); ++i) {
                  errors.add(new TElWebDAVErrorResponse(response.getResponse(i)));
               }
            } finally {
               Object[] holder = new Object[]{response};
               SBUtils.freeAndNil(holder);
               response = (TElWebDAVMultistatusResponse)holder[0];
            }
         } else if (code == 204) {
            lock.unlock();
         }

         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
      }
   }

   /**
    * Uploads a local file opened directly with TElFileStream, not through the adapter. The status
    * check comes first here, unlike in copyObject, so 207 entries are collected only when
    * httpSuccess accepts the code. The file stream and the reply buffer are freed in finally.
    */
   public final void upload(String localFile, String url, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
         SBWebDAVClient.tickCounter();
      }

      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader = locks == null ? "" : locks.getToIfHeader();
      TElFileStream fileStream = new TElFileStream(localFile, "r", false);
      TElStream output = new TElMemoryStream();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(output);
         int code = this.FHTTPSWebDAVClient.put(this.urlEncodeInt(url), fileStream, false, ifHeader);
         output.setPosition(0L);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         if (code == 207 && errors != null) {
            TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
            response.loadFromStream(output);

            try {
               for (int i = 0; i < response.getCount(); ++i) {
                  errors.add(new TElWebDAVErrorResponse(response.getResponse(i)));
               }
            } finally {
               Object[] holder = new Object[]{response};
               SBUtils.freeAndNil(holder);
               response = (TElWebDAVMultistatusResponse)holder[0];
            }
         }
      } finally {
         Object[] outputHolder = new Object[]{output};
         SBUtils.freeAndNil(outputHolder);
         output = (TElStream)outputHolder[0];
         Object[] fileHolder = new Object[]{fileStream};
         SBUtils.freeAndNil(fileHolder);
         fileStream = (TElFileStream)fileHolder[0];
      }
   }

   /**
    * The target is the base URL followed by the file name part of localFile; since FBaseURL ends
    * with a slash, a path ending in notes.txt goes to the base plus notes.txt.
    */
   public final void upload(String localFile, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      String[] url = new String[]{""};
      ArrayHelper.concat(url, this.FBaseURL, SBStrUtils.sbExtractFileName(localFile));
      this.upload(localFile, url[0], locks, errors);
   }

   /**
    * Uploads into the collection under the file name part of localFile and sends the collection's
    * locks.
    */
   public final void upload(String localFile, TElWebDAVStorageObject collection, TElWebDAVErrorList errors) {
      if (!collection.getCollection()) {
         throw new EElWebDAVClientError(178433, "Collection object or URL is expected as a parameter");
      }

      String[] url = new String[]{""};
      ArrayHelper.concat(url, collection.getFullURL(), SBStrUtils.sbExtractFileName(localFile));
      this.upload(localFile, url[0], collection.getLocks(), errors);
   }

   /**
    * Uploads from a caller stream. Offset -1 sends it from its current position with no range; a
    * non-negative offset moves the stream there and sets Content-Range from offset to the last
    * byte. Example: a 1000-byte stream with offset 600 gives 600-999. An offset past the stream
    * length throws before any request. Both range fields are reset to -1 in finally, so later
    * requests carry none.
    */
   public final void upload(TElStream stream, String url, long offset, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
         SBWebDAVClient.tickCounter();
      }

      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader = locks == null ? "" : locks.getToIfHeader();
      if (stream.getLength() < offset) {
         throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int)offset);
      }

      if (offset > -1L) {
         stream.setPosition(offset);
         this.FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(offset);
         this.FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(stream.getLength() - 1L);
      }

      TElStream output = new TElMemoryStream();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(output);
         int code = this.FHTTPSWebDAVClient.put(this.urlEncodeInt(url), stream, false, ifHeader);
         output.setPosition(0L);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         if (code == 207 && errors != null) {
            TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
            response.loadFromStream(output);

            try {
               for (int i = 0; i < response.getCount(); ++i) {
                  errors.add(new TElWebDAVErrorResponse(response.getResponse(i)));
               }
            } finally {
               Object[] holder = new Object[]{response};
               SBUtils.freeAndNil(holder);
               response = (TElWebDAVMultistatusResponse)holder[0];
            }
         }
      } finally {
         this.FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1L);
         this.FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1L);
         Object[] holder = new Object[]{output};
         SBUtils.freeAndNil(holder);
         output = (TElStream)holder[0];
      }
   }

   /**
    * Rejects collection objects, then uploads with the object's locks.
    */
   public final void upload(TElStream stream, TElWebDAVStorageObject object, long offset, TElWebDAVErrorList errors) {
      if (object.getCollection()) {
         throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
      }

      this.upload(stream, object.getFullURL(), offset, object.getLocks(), errors);
   }

   /**
    * Uploads count bytes of buffer from start. A non-negative offset sets Content-Range from
    * offset to offset+count-1, for example offset 4096 and count 1024 give 4096-5119; both fields
    * are reset to -1 in finally.
    */
   public final void upload(byte[] buffer, int start, int count, String url, long offset, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
         SBWebDAVClient.tickCounter();
      }

      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader = locks == null ? "" : locks.getToIfHeader();
      if (offset > -1L) {
         this.FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(offset);
         this.FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(offset + count - 1L);
      }

      TElStream output = new TElMemoryStream();

      try {
         this.FHTTPSWebDAVClient.setOutputStream(output);
         int code = this.FHTTPSWebDAVClient.put(this.urlEncodeInt(url), buffer, start, count, ifHeader);
         output.setPosition(0L);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         if (code == 207 && errors != null) {
            TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
            response.loadFromStream(output);

            try {
               for (int i = 0; i < response.getCount(); ++i) {
                  errors.add(new TElWebDAVErrorResponse(response.getResponse(i)));
               }
            } finally {
               Object[] holder = new Object[]{response};
               SBUtils.freeAndNil(holder);
               response = (TElWebDAVMultistatusResponse)holder[0];
            }
         }
      } finally {
         this.FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1L);
         this.FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1L);
         Object[] holder = new Object[]{output};
         SBUtils.freeAndNil(holder);
         output = (TElStream)holder[0];
      }
   }

   /**
    * Rejects collection objects, then uploads the buffer with the object's locks.
    */
   public final void upload(byte[] buffer, int start, int count, TElWebDAVStorageObject object, long offset, TElWebDAVErrorList errors) {
      if (object.getCollection()) {
         throw new EElWebDAVClientError(178434, "Document object or URL is expected as a parameter");
      }

      this.upload(buffer, start, count, object.getFullURL(), offset, object.getLocks(), errors);
   }

   /**
    * Uploads a body produced on demand: a copy of OnDynamicDataNeeded is installed on the HTTP
    * client for the put and replaced by an empty event after put returns. size goes straight to
    * put, and the shorter overload passes -1. The If header travels as a custom header, and all
    * custom headers are cleared in finally.
    */
   public final void uploadDynamic(String url, long size, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
         SBWebDAVClient.tickCounter();
      }

      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader;
      if (locks == null) {
         ifHeader = SBStrUtils.EmptyString;
      } else {
         ifHeader = locks.getToIfHeader();
      }

      TElStream output = new TElMemoryStream();

      try {
         if (!SBStrUtils.stringIsEmpty(ifHeader)) {
            TElStringList customHeaders = this.FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders();
            String[] header = new String[]{""};
            ArrayHelper.concat(header, "If: ", ifHeader);
            customHeaders.add(header[0]);
         }

         this.FHTTPSWebDAVClient.setOutputStream(output);
         this.FHTTPSWebDAVClient.setOnDynamicDataNeeded(this.getOnDynamicDataNeeded());
         int code = this.FHTTPSWebDAVClient.put(this.urlEncodeInt(url), size);
         this.FHTTPSWebDAVClient.setOnDynamicDataNeeded(new TSBHTTPDynamicDataNeededEvent());
         output.setPosition(0L);
         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         if (code == 207 && errors != null) {
            TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
            response.loadFromStream(output);

            try {
               for (int i = 0; i < response.getCount(); ++i) {
                  errors.add(new TElWebDAVErrorResponse(response.getResponse(i)));
               }
            } finally {
               Object[] holder = new Object[]{response};
               SBUtils.freeAndNil(holder);
               response = (TElWebDAVMultistatusResponse)holder[0];
            }
         }
      } finally {
         this.FHTTPSWebDAVClient.getRequestParameters().getCustomHeaders().clear();
         Object[] holder = new Object[]{output};
         SBUtils.freeAndNil(holder);
         output = (TElStream)holder[0];
         String[] ifHeaderHolder = new String[]{ifHeader};
         SBUtils.releaseString(ifHeaderHolder);
      }
   }

   public final void uploadDynamic(String url, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      this.uploadDynamic(url, -1L, locks, errors);
   }

   /**
    * A null locks argument falls back to the object's own locks.
    */
   public final void uploadDynamic(TElWebDAVStorageObject object, long size, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      this.uploadDynamic(object.getFullURL(), size, locks == null ? object.getLocks() : locks, errors);
   }

   public final void uploadDynamic(TElWebDAVStorageObject object, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      if (locks == null) {
         this.uploadDynamic(object.getFullURL(), object.getLocks(), errors);
      } else {
         this.uploadDynamic(object.getFullURL(), locks, errors);
      }
   }

   /**
    * Opens the local file through currentFSAdapter with write sharing denied and passes it to
    * uploadStream with the same mode and offset; the stream is freed afterwards whether
    * uploadStream returns or throws.
    */
   public final void uploadFile(String localFile, String url, TSBFileTransferMode mode, long offset, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      TElCustomFileSystemAdapter adapter = this.currentFSAdapter();
      TElVFSOutputFileStream output = new TElVFSOutputFileStream();
      // A non-zero result is passed to raiseVFSAdapterError with the file name before any request.
      int error = adapter.getFileStream(localFile, 1, TSBFileShareMode.ssmDenyWrite, output);
      TElStream fileStream = output.Stream;
      if (error != 0) {
         SBCustomFSAdapter.raiseVFSAdapterError(error, localFile);
      }

      try {
         this.uploadStream(fileStream, url, mode, offset, locks, errors);
      } finally {
         Object[] holder = new Object[]{fileStream};
         SBUtils.freeAndNil(holder);
         fileStream = (TElStream)holder[0];
      }
   }

   /**
    * No explicit offset, so resuming starts at the remote size.
    */
   public final void uploadFile(String localFile, String url, TSBFileTransferMode mode, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      this.uploadFile(localFile, url, mode, -1L, locks, errors);
   }

   /**
    * Overwrite mode with no offset.
    */
   public final void uploadFile(String localFile, String url, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      this.uploadFile(localFile, url, TSBFileTransferMode.ftmOverwrite, -1L, locks, errors);
   }

   /**
    * Uploads a stream according to mode. Modes 1 to 3 ask for the remote size first; a lookup
    * error swallowed by defaultExceptionHandler counts as a missing remote file, which uploads
    * everything with offset 0. Other modes always upload in full and ignore the offset argument.
    * Content-Range is set only for append or resume with a positive offset, and the range fields
    * are reset to -1 after the put.
    */
   public final void uploadStream(TElStream stream, String url, TSBFileTransferMode mode, long offset, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
         SBWebDAVClient.tickCounter();
      }

      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      String ifHeader = locks == null ? "" : locks.getToIfHeader();
      boolean shouldUpload;
      // modes 1, 2 and 3 depend on the remote file: 1 skips it, 2 appends to it, 3 resumes it
      if (mode.fpcOrdinal() == 1 || mode.fpcOrdinal() == 2 || mode.fpcOrdinal() == 3) {
         long fileSize;
         try {
            fileSize = this.getFileSize(url);
         } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e)) {
               throw e;
            }

            fileSize = -1L;
         }

         if (fileSize != -1L) {
            if (mode.fpcOrdinal() == 1) {
               offset = 0L;
               shouldUpload = false;
            } else if (mode.fpcOrdinal() == 2) {
               offset = fileSize;
               shouldUpload = true;
            } else if (mode.fpcOrdinal() == 3) {
               // Example: remote 300 bytes, local 1000 and offset -1 give offset 300, the stream
               // moved to 300 and a later range of 300-999. A local stream no longer than the
               // remote file is not uploaded.
               shouldUpload = stream.getLength() > fileSize;
               if (offset == -1L) {
                  offset = fileSize;
               }

               // An explicit offset may not exceed the remote size; an offset equal to it is
               // allowed.
               if (fileSize < offset) {
                  throw new EElWebDAVClientError(178438, "Resume offset %d is too large", (int)offset);
               }

               if (offset != 0L) {
                  stream.setPosition(offset);
               }
            } else {
               offset = 0L;
               shouldUpload = true;
            }
         } else {
            offset = 0L;
            shouldUpload = true;
         }
      } else {
         offset = 0L;
         shouldUpload = true;
      }

      if (shouldUpload) {
         if (offset > 0L) {
            TElHTTPParams requestParameters;
            if (mode.fpcOrdinal() != 2) {
               if (mode.fpcOrdinal() == 3) {
                  this.FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(offset);
                  requestParameters = this.FHTTPSWebDAVClient.getRequestParameters();
                  long position = stream.getPosition();
                  // For a resume the stream already sits at offset, so the end works out to length
                  // - 1; a 1000-byte stream gives 999.
                  requestParameters.setContentRangeEnd(stream.getLength() + offset - position - 1L);
               }
            } else {
               // For an append the whole stream goes after the remote data; remote 500 and a
               // 200-byte stream give 500-699. The stream position is not changed here.
               this.FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(offset);
               requestParameters = this.FHTTPSWebDAVClient.getRequestParameters();
               requestParameters.setContentRangeEnd(stream.getLength() + offset - 1L);
            }
         }

         TElStream output = new TElMemoryStream();

         try {
            this.FHTTPSWebDAVClient.setOutputStream(output);
            int code = this.FHTTPSWebDAVClient.put(this.urlEncodeInt(url), stream, false, ifHeader);
            output.setPosition(0L);
            if (!SBWebDAVClient.httpSuccess(code)) {
               throw new EElWebDAVClientError(178441, code, "HTTP error", code);
            }

            if (code == 207 && errors != null) {
               TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();

               try {
                  response.loadFromStream(output);

                  for (int i = 0; i < response.getCount(); ++i) {
                     errors.add(new TElWebDAVErrorResponse(response.getResponse(i)));
                  }
               } finally {
                  Object[] holder = new Object[]{response};
                  SBUtils.freeAndNil(holder);
                  response = (TElWebDAVMultistatusResponse)holder[0];
               }
            }
         } finally {
            Object[] holder = new Object[]{output};
            SBUtils.freeAndNil(holder);
            output = (TElStream)holder[0];
            this.FHTTPSWebDAVClient.getRequestParameters().setContentRangeStart(-1L);
            this.FHTTPSWebDAVClient.getRequestParameters().setContentRangeEnd(-1L);
            this.FHTTPSWebDAVClient.getRequestParameters().setContentRangeFullSize(-1L);
         }
      }
   }

   public final void uploadStream(TElStream stream, String url, TSBFileTransferMode mode, TElWebDAVLockList locks, TElWebDAVErrorList errors) {
      this.uploadStream(stream, url, mode, -1L, locks, errors);
   }

   /**
    * Uploads a vCard body as text/vcard with a conditional PUT. A non-empty eTag is sent as
    * If-Match, so the upload only succeeds against that server version. An empty one sends
    * If-None-Match: *, so only a new resource is created. On success eTag is overwritten with the
    * ETag response header for the next update.
    */
   public final void uploadVCard(String url, TElStream stream, TSBString eTag, TElWebDAVErrorList errors, TElWebDAVLockList locks) {
      if (this.FHTTPSWebDAVClient == null) {
         throw new EElWebDAVClientError(178435, "You must set HTTPSWebDAVClient property first");
      }

      TElStream output = new TElMemoryStream();
      String ifHeader = "";

      try {
         if (locks != null) {
            ifHeader = locks.getToIfHeader();
         }

         this.FHTTPSWebDAVClient.setOutputStream(output);
         this.FHTTPSWebDAVClient.getRequestParameters().setContentType("text/vcard");
         String currentTag = eTag.value;
         if ((currentTag == null ? 0 : currentTag.length()) != 0) {
            this.FHTTPSWebDAVClient.getRequestParameters().setIfMatch(TSBString.assign(eTag));
         } else {
            this.FHTTPSWebDAVClient.getRequestParameters().setIfNoneMatch("*");
         }

         int code = this.FHTTPSWebDAVClient.put(this.urlEncodeInt(url), stream, false, ifHeader);
         output.setPosition(0L);
         // A 207 body fills errors before the status check here.
         if (code == 207 && errors != null) {
            TElWebDAVMultistatusResponse response = new TElWebDAVMultistatusResponse();
            response.loadFromStream(output);

            try {
               for (int i = 0; i < response.getCount(); ++i) {
                  errors.add(new TElWebDAVErrorResponse(response.getResponse(i)));
               }
            } finally {
               Object[] holder = new Object[]{response};
               SBUtils.freeAndNil(holder);
               response = (TElWebDAVMultistatusResponse)holder[0];
            }
         }

         if (!SBWebDAVClient.httpSuccess(code)) {
            throw new EElWebDAVClientError(178441, code, "HTTP error", code);
         }

         TElHTTPSClient client = this.FHTTPSWebDAVClient;
         TSBString.assign(client.getHeaderByName(client.getResponseHeaders(), "ETag")).fpcDeepCopy(eTag);
      } finally {
         Object[] holder = new Object[]{output};
         SBUtils.freeAndNil(holder);
         output = (TElStream)holder[0];
         // These three parameters are cleared so later requests on the shared client do not carry
         // vCard conditions or content type.
         this.FHTTPSWebDAVClient.getRequestParameters().setIfNoneMatch(SBStrUtils.EmptyString);
         this.FHTTPSWebDAVClient.getRequestParameters().setIfMatch(SBStrUtils.EmptyString);
         this.FHTTPSWebDAVClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
         String[] ifHeaderHolder = new String[]{ifHeader};
         SBUtils.releaseString(ifHeaderHolder);
      }
   }

   /**
    * Serialises card into memory, rewinds and delegates; eTag is updated by the stream overload.
    */
   public final void uploadVCard(String url, TElVCard card, TSBString eTag, TElWebDAVErrorList errors, TElWebDAVLockList locks) {
      TElStream stream = new TElMemoryStream();

      try {
         card.saveToStream(stream);
         stream.setPosition(0L);
         this.uploadVCard(url, stream, eTag, errors, locks);
      } finally {
         Object[] holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         stream = (TElStream)holder[0];
      }
   }

   /**
    * Applies urlEncodeEx when FEncodeURL is on, passing FAllowHashSignInURL, and otherwise returns
    * url unchanged. Most request methods pass their URLs through here, but HEAD and OPTIONS in
    * fileExists and directoryExists, and OPTIONS in readBaseParameters, use URLs as given.
    */
   public final String urlEncodeInt(String url) {
      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] message = new String[]{""};
         ArrayHelper.concat(message, "S: ", url);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "URLEncodeInt", message[0]);
      }

      if (this.FEncodeURL) {
         url = SBWebDAVCommon.urlEncodeEx(url, this.FAllowHashSignInURL);
      }

      dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
         String[] message = new String[]{""};
         ArrayHelper.concat(message, "Result: ", url);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBWebDAVClient", "TElWebDAVClient", "URLEncodeInt", message[0]);
      }

      return url;
   }
}
