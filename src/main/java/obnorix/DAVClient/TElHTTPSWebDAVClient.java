/*
 * Builds and sends WebDAV, WebDAV ACL and CardDAV requests on top of the inherited HTTPS client,
 * and each public method returns the int that the base request call returns. Most methods follow
 * one path: they clear the custom header list in the shared FRequestParameters, add Depth, If,
 * Destination or similar headers, and build an XML body in a TElXMLDOMDocument using a namespace
 * prefix map and a UTF-8 codec. They then save that body into a memory stream, rewind it and pass
 * it to customRequest with the method name. Because the header list is instance state, a method
 * that clears it discards whatever an earlier call added, so headers must be set inside the same
 * call that sends the request. The lock and all-properties paths instead start from a fixed XML
 * template, parse it back, fill it in and serialize it again, while put and delete only add a lock
 * header and defer to the base class.
 */
package obnorix.DAVClient;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElCardDavFilter;
import obnorix.DAVCommon.TElWebDAVACL;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TElWebDAVNamespacePrefixMap;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TElWebDAVPropertyInfoList;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.DAVCommon.TSBWebDAVLockScope;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLUTF8Codec;

public class TElHTTPSWebDAVClient extends TElHTTPSClient 
{
  public TElHTTPSWebDAVClient()
  {
    // The content type is set once here, and no method in this class changes it afterwards, so
    // every XML body built below goes out under this type.
    FRequestParameters.setContentType("application/xml");
  }

  @Override public void Destroy()
  {
    super.Destroy();
  }

  // A string counts as a URL when it has a scheme separator or starts with '/'
  public final boolean isURL(String S)
  {
    boolean result;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "IsURL", "S: " + S);
    // The length test comes first so that a null or empty string yields false before charAt(0) is
    // reached; a string that begins with "://" fails the separator test and counts only if its
    // first character is '/' (code 47).
    result = ((((S == null) ? 0 : S.length()) > 0) && (((SBStrUtils.stringIndexOf(S, "://") > 1) || (S.charAt(0) == 47))));
    return result;
  }

  /**
   * Sends a REPORT at Depth 0 whose body is a DAV acl-principal-prop-set root holding one DAV prop
   * element, with one empty element per requested property; for two properties the prop element
   * gets two children, each named prefix:name from the map.
   */
  public final int aclPrincipalPropSetReport(String URL, TElWebDAVPropertyInfoList PropList)
  {
    int result;
    // Drops headers left by an earlier call on this instance before this request's Depth header is
    // added.
    FRequestParameters.getCustomHeaders().clear();
    FRequestParameters.getCustomHeaders().add("Depth: 0");
    TElMemoryStream Req = new TElMemoryStream();
    try
    {
      TElWebDAVNamespacePrefixMap PrefMap = new TElWebDAVNamespacePrefixMap(true);
      TElXMLDOMDocument Doc = new TElXMLDOMDocument();
      TElXMLCodec XMLCodec = new TElXMLUTF8Codec();
      // Keeps a byte order mark out of the serialized body, so the stream starts directly with the
      // XML text.
      XMLCodec.setWriteBOM(false);
      try
      {
        TElXMLDOMNode RootChild;
        int i;
        TElXMLDOMElement ParamElem;
        TElXMLDOMNode Root = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":acl-principal-prop-set");
        Doc.appendChild(Root);
        RootChild = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":prop");
        Root.appendChild(RootChild);
        // All property namespaces are registered before any element is created, so getPrefix in
        // the next loop has a prefix for every one of them; PropList must not be null here.
        for (i = 0; i <= PropList.getCount() - 1; i++)
          PrefMap.addNS(PropList.getItem(i).getNS());

        for (i = 0; i <= PropList.getCount() - 1; i++)
        {
          ParamElem = Doc.createElementNS(PropList.getItem(i).getNS(), PrefMap.getPrefix(PropList.getItem(i).getNS()) + ":" + PropList.getItem(i).getName());
          RootChild.appendChild(ParamElem);
        }
        // Saving leaves the stream position at the end of the written XML, which is why the stream
        // is rewound further down.
        Doc.saveToStream(Req, (short) 0, XMLCodec);
      }
      finally
      {
        // The document, codec and prefix map are released even if building the XML throws; the
        // finished body lives on only in Req.
        SBUtils.freeAndNil(new Object[] {Doc});
        SBUtils.freeAndNil(new Object[] {XMLCodec});
        SBUtils.freeAndNil(new Object[] {PrefMap});
      }
      // Rewinding lets customRequest read the body from its first byte; left at the end, the
      // stream would appear empty.
      Req.setPosition(0L);
      result = customRequest(URL, "REPORT", Req, false);
    }
    finally
    {
      // Req is released only after customRequest has returned, so the body stays available for the
      // whole request.
      SBUtils.freeAndNil(new Object[] {Req});
    }
    return result;
  }

  /**
   * Sends a principal-match REPORT at Depth 0, matching either the current principal or a named
   * principal property, and optionally asking for a list of properties of each match.
   */
  public final int aclPrincipalMatchReport(String URL, TElWebDAVPropertyInfo Property, TElWebDAVPropertyInfoList PropList)
  {
    int result;
    FRequestParameters.getCustomHeaders().clear();
    FRequestParameters.getCustomHeaders().add("Depth: 0");
    TElMemoryStream Req = new TElMemoryStream();
    try
    {
      TElWebDAVNamespacePrefixMap PrefMap = new TElWebDAVNamespacePrefixMap(true);
      TElXMLDOMDocument Doc = new TElXMLDOMDocument();
      TElXMLCodec XMLCodec = new TElXMLUTF8Codec();
      XMLCodec.setWriteBOM(false);
      try
      {
        TElXMLDOMNode RootChild;
        TElXMLDOMNode PropListNode;
        TElXMLDOMElement ParamElem;
        TElXMLDOMNode Root = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":principal-match");
        Doc.appendChild(Root);
        // With no Property the DAV self element sits directly under the root; otherwise a DAV
        // principal-property element is inserted and the named property goes inside it, so the
        // body is root/self or root/principal-property/prefix:name.
        if (Property == null)
        {
            RootChild = Root;
            PropListNode = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":self");
        }
        else
        {
            PrefMap.addNS(Property.getNS());
            RootChild = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":principal-property");
            Root.appendChild(RootChild);
            PropListNode = Doc.createElementNS(Property.getNS(), PrefMap.getPrefix(Property.getNS()) + ":" + Property.getName());
        }
        RootChild.appendChild(PropListNode);
        // The requested-properties block is optional: with a null PropList the body holds only the
        // match criterion, and otherwise a DAV prop sibling follows it with one empty element per
        // property.
        if (PropList != null)
        {
            for (int i = 0; i <= PropList.getCount() - 1; i++)
                PrefMap.addNS(PropList.getItem(i).getNS());
            PropListNode = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":prop");
            Root.appendChild(PropListNode);
            for (int i = 0; i <= PropList.getCount() - 1; i++)
            {
              ParamElem = Doc.createElementNS(PropList.getItem(i).getNS(), PrefMap.getPrefix(PropList.getItem(i).getNS()) + ":" + PropList.getItem(i).getName());
              PropListNode.appendChild(ParamElem);
            }
        }
        Doc.saveToStream(Req, (short) 0, XMLCodec);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {Doc});
        SBUtils.freeAndNil(new Object[] {XMLCodec});
        SBUtils.freeAndNil(new Object[] {PrefMap});
      }
      Req.setPosition(0L);
      result = customRequest(URL, "REPORT", Req, false);
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {Req});
    }
    return result;
  }

  /**
   * Wraps whatever the ACL object writes into a DAV acl root and sends it with the ACL method; the
   * children of the body come entirely from ACL.saveToXML, so ACL must not be null.
   */
  public final int acl(String URL, TElWebDAVACL ACL)
  {
    int result;
    TElMemoryStream Req = new TElMemoryStream();
    try
    {
      TElWebDAVNamespacePrefixMap PrefMap = new TElWebDAVNamespacePrefixMap(true);
      TElXMLDOMDocument Doc = new TElXMLDOMDocument();
      TElXMLCodec XMLCodec = new TElXMLUTF8Codec();
      XMLCodec.setWriteBOM(false);
      try
      {
        TElXMLDOMNode Root = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":acl");
        Doc.appendChild(Root);
        ACL.saveToXML((TElXMLDOMElement)Root);
        Doc.saveToStream(Req, (short) 0, XMLCodec);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {Doc});
        SBUtils.freeAndNil(new Object[] {XMLCodec});
        SBUtils.freeAndNil(new Object[] {PrefMap});
      }
      Req.setPosition(0L);
      result = customRequest(URL, "ACL", Req, false);
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {Req});
    }
    return result;
  }

  public final int propFind(String URL, TElWebDAVPropertyInfoList PropList, boolean AllProp, TSBWebDAVDepth Depth)
  {
    int result;
    // When AllProp is true the whole request is handed to propFindAll with the same list and
    // depth, and none of the body-building code here runs.
    if (!AllProp)
    {
      FRequestParameters.getCustomHeaders().clear();
      // The Depth header text comes from depthToStr, so whatever depth value the caller passes is
      // sent as its string form.
      FRequestParameters.getCustomHeaders().add("Depth: " + SBWebDAVCommon.depthToStr(Depth));
      TElMemoryStream Req = new TElMemoryStream();
      try
      {
        TElWebDAVNamespacePrefixMap PrefMap = new TElWebDAVNamespacePrefixMap(true);
        TElXMLDOMDocument Doc = new TElXMLDOMDocument();
        TElXMLCodec XMLCodec = new TElXMLUTF8Codec();
        XMLCodec.setWriteBOM(false);
        try
        {
          TElXMLDOMNode PropListNode;
          TElXMLDOMNode Root = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":" + "propfind");
          Doc.appendChild(Root);
          // The prop element is created without a prefix in the root's DAV namespace; appendChild
          // returns the appended node, which then receives the property elements.
          PropListNode = Root.appendChild(Doc.createElementNS(Root.getNamespaceURI(), "prop"));
          // PropList must not be null on this path; an empty list yields an empty prop element.
          for (int i = 0; i <= PropList.getCount() - 1; i++)
              PrefMap.addNS(PropList.getItem(i).getNS());
          for (int i = 0; i <= PropList.getCount() - 1; i++)
            PropListNode.appendChild(Doc.createElementNS(PropList.getItem(i).getNS(), PrefMap.getPrefix(PropList.getItem(i).getNS()) + ":" + PropList.getItem(i).getName()));
          Doc.saveToStream(Req, (short) 0, XMLCodec);
        }
        finally
        {
          SBUtils.freeAndNil(new Object[] {Doc});
          SBUtils.freeAndNil(new Object[] {XMLCodec});
          SBUtils.freeAndNil(new Object[] {PrefMap});
        }
        Req.setPosition(0L);
        result = customRequest(URL, "PROPFIND", Req, false);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {Req});
      }
    }
    else
      result = propFindAll(URL, PropList, Depth);
    return result;
  }

  /**
   * Asks only for property names: the body is a fixed propname request written as raw bytes, with
   * no DOM or prefix map involved.
   */
  public final int propFind(String URL, TSBWebDAVDepth Depth)
  {
    int result;
    byte[] B = new byte[0];
    FRequestParameters.getCustomHeaders().clear();
    FRequestParameters.getCustomHeaders().add("Depth: " + SBWebDAVCommon.depthToStr(Depth));
    TElMemoryStream Req = new TElMemoryStream();
    try
    {
      B = SBUtils.bytesOfString("<?xml version=\"1.0\" encoding=\"utf-8\" ?><propfind xmlns=\"DAV:\"><propname/></propfind>");
      // The null check guards the length argument in case bytesOfString returns null, in which
      // case a zero-length body is written.
      Req.write(B, 0, (B != null) ? B.length : 0);
      Req.setPosition(0L);
      result = customRequest(URL, "PROPFIND", Req, false);
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {Req});
      // The byte array is released together with the stream once the request has finished or
      // failed.
      SBUtils.releaseArray(new byte[][] {B});
    }
    return result;
  }

  /**
   * Sends a PROPPATCH that sets the properties in UpdateProps and removes those in RemoveProps;
   * either list may be null or empty, and each non-empty list yields its own block.
   */
  public final int propPatch(String URL, TElWebDAVPropertyInfoList UpdateProps, TElWebDAVPropertyInfoList RemoveProps, String LockToken)
  {
    int result;
    FRequestParameters.getCustomHeaders().clear();
    // An If header carrying the lock token is added only for a non-empty token; null and "" both
    // send no If header.
    if (((LockToken == null) ? 0 : LockToken.length()) > 0)
      FRequestParameters.getCustomHeaders().add("If: " + LockToken);
    TElMemoryStream Req = new TElMemoryStream();
    try
    {
      TElWebDAVNamespacePrefixMap PrefMap = new TElWebDAVNamespacePrefixMap(false);
      TElXMLDOMDocument Doc = new TElXMLDOMDocument();
      TElXMLCodec XMLCodec = new TElXMLUTF8Codec();
      XMLCodec.setWriteBOM(false);
      try
      {
        TElXMLDOMNode SetNode;
        TElXMLDOMNode PropNode;
        TElXMLDOMElement ParamElem;
        // Namespaces from both lists are registered before the root is created, so every getPrefix
        // call below finds an entry.
        if (UpdateProps != null)
            for (int i = 0; i <= UpdateProps.getCount() - 1; i++)
                PrefMap.addNS(UpdateProps.getItem(i).getNS());
        if (RemoveProps != null)
            for (int i = 0; i <= RemoveProps.getCount() - 1; i++)
                PrefMap.addNS(RemoveProps.getItem(i).getNS());

        TElXMLDOMNode Root = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":" + "propertyupdate");
        Doc.appendChild(Root);
        // The set block is emitted only for a non-empty list; two updates give
        // propertyupdate/set/prop with two named children, each carrying its value.
        if (UpdateProps != null && UpdateProps.getCount() > 0)
        {
            SetNode = Root.appendChild(Doc.createElementNS(Root.getNamespaceURI(), "set"));
            PropNode = SetNode.appendChild(Doc.createElementNS(SetNode.getNamespaceURI(), "prop"));
            for (int i = 0; i <= UpdateProps.getCount() - 1; i++)
            {
                ParamElem = (TElXMLDOMElement)Doc.createElementNS(UpdateProps.getItem(i).getNS(), PrefMap.getPrefix(UpdateProps.getItem(i).getNS()) + ":" + UpdateProps.getItem(i).getName());
                // The value is parsed as inner XML rather than set as text, so markup in it
                // becomes child nodes of the property element.
                ParamElem.setInnerXML(UpdateProps.getItem(i).getValue());
                PropNode.appendChild(ParamElem);
            }
        }
        // The remove block lists property names only; values in RemoveProps are ignored.
        if (RemoveProps != null && RemoveProps.getCount() > 0)
        {
            SetNode = Root.appendChild(Doc.createElementNS(Root.getNamespaceURI(), "remove"));
            PropNode = SetNode.appendChild(Doc.createElementNS(SetNode.getNamespaceURI(), "prop"));
            for (int i = 0; i <= RemoveProps.getCount() - 1; i++)
                PropNode.appendChild(Doc.createElementNS(RemoveProps.getItem(i).getNS(), PrefMap.getPrefix(RemoveProps.getItem(i).getNS()) + ":" + RemoveProps.getItem(i).getName()));
        }
        Doc.saveToStream(Req, (short) 0, XMLCodec);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {Doc});
        SBUtils.freeAndNil(new Object[] {XMLCodec});
        SBUtils.freeAndNil(new Object[] {PrefMap});
      }
      Req.setPosition(0L);
      result = customRequest(URL, "PROPPATCH", Req, false);
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {Req});
    }
    return result;
  }

  /**
   * Adds an If header for a non-empty lock token, then lets the base class perform the DELETE.
   */
  public final int delete(String URL, String LockToken)
  {
    int result;
    FRequestParameters.getCustomHeaders().clear();
    if (((LockToken == null) ? 0 : LockToken.length()) > 0)
      FRequestParameters.getCustomHeaders().add("If: " + LockToken);
    result = super.delete(URL);
    return result;
  }

  public final int lock(String URL, String LockToken, String Owner, TSBWebDAVLockScope LockScope, TSBWebDAVDepth Depth, int Timeout)
  {
    int result;
    byte[] B = new byte[0];
    // Only depth 0 and infinity are allowed for LOCK
    if (Depth.fpcOrdinal() != 0 && Depth.fpcOrdinal() != 2)
        throw new EElWebDAVClientError("Invalid depth parameter");
    FRequestParameters.getCustomHeaders().clear();
    FRequestParameters.getCustomHeaders().add("Depth: " + SBWebDAVCommon.depthToStr(Depth));
    FRequestParameters.getCustomHeaders().add("Timeout: " + TElWebDAVLock.timeoutToString(Timeout));
    // A non-empty token turns the call into a lock refresh: only the If, Depth and Timeout headers
    // are sent, with no XML body.
    if (((LockToken == null) ? 0 : LockToken.length()) > 0)
    {
      FRequestParameters.getCustomHeaders().add("If: " + LockToken);
      result = customRequest(URL, "LOCK");
    }
    else
    {
        TElMemoryStream Req = new TElMemoryStream();
        try
        {
            // The lockinfo template carries empty lockscope and owner elements that the loop below
            // fills in; the lock type is always write.
            B = SBUtils.bytesOfString("<?xml version=\"1.0\" encoding=\"utf-8\" ?><A:lockinfo xmlns:A='DAV:'><A:lockscope></A:lockscope><A:locktype><A:write/></A:locktype><A:owner></A:owner></A:lockinfo>");
            Req.write(B, 0, (B != null) ? B.length : 0);
            Req.setPosition(0L);
            TElXMLDOMDocument Doc = new TElXMLDOMDocument();
            TElXMLCodec XMLCodec = new TElXMLUTF8Codec();
            XMLCodec.setWriteBOM(false);
            try
            {
                // The template is parsed back from the stream just written and rewound, so that
                // the scope and owner can be inserted as DOM nodes.
                Doc.loadFromStream(Req);
                TElXMLDOMNodeList LN = Doc.getFirstChild().getChildNodes();
                if (LN != null)
                {
                    for (int i = 0; i <= LN.getLength() - 1; i++)
                    {
                        TElXMLDOMNode N = LN.getItem(i);
                        if (ArrayHelper.compareStr(N.getLocalName(), "lockscope") == 0)
                        {
                            // Ordinal 0 adds an exclusive element and ordinal 1 adds a shared
                            // element; any other ordinal leaves lockscope empty.
                            switch (LockScope.fpcOrdinal())
                            {
                                case 0:
                                    N.appendChild(Doc.createElementNS(N.getNamespaceURI(), "exclusive"));
                                    break;

                                case 1:
                                    N.appendChild(Doc.createElementNS(N.getNamespaceURI(), "shared"));
                                    break;
                            }
                        }
                        if (ArrayHelper.compareStr(N.getLocalName(), "owner") == 0)
                        {
                            // An owner that looks like a URL by isURL is wrapped in a DAV href
                            // element; any other owner is parsed as inner XML directly into the
                            // owner element.
                            if (isURL(Owner))
                            {
                                TElXMLDOMElement E = Doc.createElementNS(N.getNamespaceURI(), "href");
                                E.setInnerXML(Owner);
                                N.appendChild(E);
                            }
                            else
                                ((TElXMLDOMElement)N).setInnerXML(Owner);
                        }
                    }
                }
                // Truncating before saving replaces the template bytes with the edited document
                // instead of appending it after them.
                Req.setLength(0L);
                Doc.saveToStream(Req, (short) 0, XMLCodec);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {Doc});
                SBUtils.freeAndNil(new Object[] {XMLCodec});
            }
            // Rewinds the rebuilt body so customRequest sends it from the start.
            Req.setPosition(0L);
            result = customRequest(URL, "LOCK", Req, false);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {Req});
            SBUtils.releaseArray(new byte[][] {B});
        }
    }
    return result;
  }

  /**
   * The token is placed in the Lock-Token header exactly as passed, and the UNLOCK request carries
   * no body.
   */
  public final int unlock(String URL, String LockToken)
  {
    int result;
    FRequestParameters.getCustomHeaders().clear();
    FRequestParameters.getCustomHeaders().add("Lock-Token: " + LockToken);
    result = customRequest(URL, "UNLOCK");
    return result;
  }

  /**
   * Sends MOVE with the target in the Destination header and the given depth; the source is URL.
   */
  public final int move(String URL, String Destination, TSBWebDAVDepth Depth, boolean Overwrite, String LockToken)
  {
    int result;
    FRequestParameters.getCustomHeaders().clear();
    FRequestParameters.getCustomHeaders().add("Destination: " + Destination);
    FRequestParameters.getCustomHeaders().add("Depth: " + SBWebDAVCommon.depthToStr(Depth));
    // An Overwrite header is sent only to refuse overwriting; when Overwrite is true no such
    // header is added.
    if (!Overwrite)
      FRequestParameters.getCustomHeaders().add("Overwrite: F");
    if (((LockToken == null) ? 0 : LockToken.length()) > 0)
      FRequestParameters.getCustomHeaders().add("If: " + LockToken);
    result = customRequest(URL, "MOVE");
    return result;
  }

  /**
   * Sends COPY with the target in the Destination header, adding Overwrite and If headers under
   * the same rules as move.
   */
  public final int copy(String URL, String Destination, TSBWebDAVDepth Depth, boolean Overwrite, boolean NoDepth, String LockToken)
  {
    int result;
    FRequestParameters.getCustomHeaders().clear();
    FRequestParameters.getCustomHeaders().add("Destination: " + Destination);
    if (NoDepth)
      FRequestParameters.getCustomHeaders().add("Depth: " + SBWebDAVCommon.depthToStr(Depth));
    if (!Overwrite)
      FRequestParameters.getCustomHeaders().add("Overwrite: F");
    if (((LockToken == null) ? 0 : LockToken.length()) > 0)
      FRequestParameters.getCustomHeaders().add("If: " + LockToken);
    result = customRequest(URL, "COPY");
    return result;
  }

  /**
   * Creates a collection with a bodiless MKCOL, adding an If header only for a non-empty lock
   * token.
   */
  public final int mkCol(String URL, String LockToken)
  {
    int result;
    FRequestParameters.getCustomHeaders().clear();
    if (((LockToken == null) ? 0 : LockToken.length()) > 0)
      FRequestParameters.getCustomHeaders().add("If: " + LockToken);
    result = customRequest(URL, "MKCOL");
    return result;
  }

  /**
   * Builds a principal-property-search REPORT at Depth 0 in which the i-th property in PropList is
   * matched against the i-th string in MatchList, and SearchList names the properties to return
   * for each hit.
   */
  public final int principalPropertySearchReport(String URL, TElWebDAVPropertyInfoList PropList, TElStringList MatchList, TElWebDAVPropertyInfoList SearchList, boolean ApplyToAllPrincipals)
  {
    int result;
    // The two lists are paired by index, so their counts must be equal; for example two properties
    // with one match string raise the error before any header is touched.
    if (MatchList.getCount() != PropList.getCount())
        throw new EElWebDAVClientError("Invalid method parameters");
    FRequestParameters.getCustomHeaders().clear();
    FRequestParameters.getCustomHeaders().add("Depth: 0");
    TElMemoryStream Req = new TElMemoryStream();
    try
    {
      TElWebDAVNamespacePrefixMap PrefMap = new TElWebDAVNamespacePrefixMap(true);
      TElXMLDOMDocument Doc = new TElXMLDOMDocument();
      TElXMLCodec XMLCodec = new TElXMLUTF8Codec();
      XMLCodec.setWriteBOM(false);
      try
      {
        TElXMLDOMNode RootChild;
        TElXMLDOMNode PropListNode;
        TElXMLDOMElement ParamElem;
        for (int i = 0; i <= PropList.getCount() - 1; i++)
          PrefMap.addNS(PropList.getItem(i).getNS());
        for (int i = 0; i <= SearchList.getCount() - 1; i++)
          PrefMap.addNS(SearchList.getItem(i).getNS());
        TElXMLDOMNode Root = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":principal-property-search");
        Doc.appendChild(Root);
        // Each pair becomes its own property-search element; with PropList [p] and MatchList
        // ["abc"] the body gets one property-search holding prop/p and a match element whose text
        // is abc.
        for (int i = 0; i <= PropList.getCount() - 1; i++)
        {
          RootChild = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":property-search");
          Root.appendChild(RootChild);
          PropListNode = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":prop");
          RootChild.appendChild(PropListNode);
          ParamElem = Doc.createElementNS(PropList.getItem(i).getNS(), PrefMap.getPrefix(PropList.getItem(i).getNS()) + ":" + PropList.getItem(i).getName());
          PropListNode.appendChild(ParamElem);
          ParamElem = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":match");
          ParamElem.setTextContent(MatchList.getString(i));
          RootChild.appendChild(ParamElem);
        }
        // The properties to return follow every search element in a single DAV prop element;
        // SearchList must not be null even when it is empty.
        PropListNode = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":prop");
        Root.appendChild(PropListNode);
        for (int i = 0; i <= SearchList.getCount() - 1; i++)
        {
          ParamElem = Doc.createElementNS(SearchList.getItem(i).getNS(), PrefMap.getPrefix(SearchList.getItem(i).getNS()) + ":" + SearchList.getItem(i).getName());
          PropListNode.appendChild(ParamElem);
        }
        // The apply-to-principal-collection-set element is added only on request and is placed
        // last in the root.
        if (ApplyToAllPrincipals)
        {
          ParamElem = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":apply-to-principal-collection-set");
          Root.appendChild(ParamElem);
        }
        Doc.saveToStream(Req, (short) 0, XMLCodec);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {Doc});
        SBUtils.freeAndNil(new Object[] {XMLCodec});
        SBUtils.freeAndNil(new Object[] {PrefMap});
      }
      Req.setPosition(0L);
      result = customRequest(URL, "REPORT", Req, false);
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {Req});
    }
    return result;
  }

  /**
   * Sends a REPORT at Depth 0 whose body is only an empty principal-search-property-set root in
   * the DAV namespace.
   */
  public final int principalSearchPropertySetReport(String URL)
  {
    int result;
    FRequestParameters.getCustomHeaders().clear();
    FRequestParameters.getCustomHeaders().add("Depth: 0");
    TElMemoryStream Req = new TElMemoryStream();
    try
    {
      TElWebDAVNamespacePrefixMap PrefMap = new TElWebDAVNamespacePrefixMap(true);
      TElXMLDOMDocument Doc = new TElXMLDOMDocument();
      TElXMLCodec XMLCodec = new TElXMLUTF8Codec();
      XMLCodec.setWriteBOM(false);
      try
      {
        TElXMLDOMNode Root = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":principal-search-property-set");
        Doc.appendChild(Root);
        Doc.saveToStream(Req, (short) 0, XMLCodec);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {Doc});
        SBUtils.freeAndNil(new Object[] {XMLCodec});
        SBUtils.freeAndNil(new Object[] {PrefMap});
      }
      Req.setPosition(0L);
      result = customRequest(URL, "REPORT", Req, false);
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {Req});
    }
    return result;
  }

  /**
   * Builds a CardDAV addressbook REPORT: a query when no hrefs are given, or a multiget over the
   * listed hrefs, with a chosen property set, an optional filter and an optional result limit.
   */
  public final int addressBookReport(String URL, TElWebDAVPropertyInfoList PropList, TElStringList PropNames, TElCardDavFilter Filter, int MaxResults, TElStringList AddrBookReportList, boolean UseAllProperty, TSBWebDAVDepth Depth)
  {
    int result;
    FRequestParameters.getCustomHeaders().clear();
    FRequestParameters.getCustomHeaders().add("Depth: " + SBWebDAVCommon.depthToStr(Depth));
    TElMemoryStream Req = new TElMemoryStream();
    try
    {
      TElWebDAVNamespacePrefixMap PrefMap = new TElWebDAVNamespacePrefixMap(true);
      TElXMLDOMDocument Doc = new TElXMLDOMDocument();
      TElXMLCodec XMLCodec = new TElXMLUTF8Codec();
      XMLCodec.setWriteBOM(false);
      try
      {
        TElXMLDOMNode PropListNode;
        TElXMLDOMElement ParamElem;
        TElXMLDOMElement AddrDataElem;
        TElXMLDOMElement F;
        // An empty or null AddrBookReportList selects addressbook-query; one or more entries
        // select addressbook-multiget, and those same entries become href elements later.
        String S = ((AddrBookReportList == null) || (AddrBookReportList.getCount() == 0)) ? (PrefMap.getPrefix("urn:ietf:params:xml:ns:carddav") + ":addressbook-query") : PrefMap.getPrefix("urn:ietf:params:xml:ns:carddav") + ":addressbook-multiget";
        TElXMLDOMNode Root = Doc.createElementNS("urn:ietf:params:xml:ns:carddav", S);
        Doc.appendChild(Root);
        // Without UseAllProperty the body holds a DAV prop element with the requested properties
        // plus an address-data element, and PropList and PropNames must not be null; with it only
        // a DAV allprop element is written.
        if (!UseAllProperty)
        {
          PropListNode = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":prop");
          Root.appendChild(PropListNode);
          for (int i = 0; i <= PropList.getCount() - 1; i++)
            PrefMap.addNS(PropList.getItem(i).getNS());
          for (int i = 0; i <= PropList.getCount() - 1; i++)
          {
            ParamElem = Doc.createElementNS(PropList.getItem(i).getNS(), PrefMap.getPrefix(PropList.getItem(i).getNS()) + ":" + PropList.getItem(i).getName());
            PropListNode.appendChild(ParamElem);
          }
          AddrDataElem = Doc.createElementNS("urn:ietf:params:xml:ns:carddav", PrefMap.getPrefix("urn:ietf:params:xml:ns:carddav") + ":address-data");
          PropListNode.appendChild(AddrDataElem);
          // Each name in PropNames becomes a CardDAV prop element with a name attribute inside
          // address-data; an empty PropNames asks for all card properties via a CardDAV allprop
          // element instead.
          if (PropNames.getCount() > 0)
          {
            for (int i = 0; i <= PropNames.getCount() - 1; i++)
            {
              ParamElem = Doc.createElementNS("urn:ietf:params:xml:ns:carddav", PrefMap.getPrefix("urn:ietf:params:xml:ns:carddav") + ":prop");
              ParamElem.setAttribute("name", PropNames.getString(i));
              AddrDataElem.appendChild(ParamElem);
            }
          }
          else
          {
            ParamElem = Doc.createElementNS("urn:ietf:params:xml:ns:carddav", PrefMap.getPrefix("urn:ietf:params:xml:ns:carddav") + ":allprop");
            AddrDataElem.appendChild(ParamElem);
          }
        }
        else
        {
          ParamElem = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":allprop");
          Root.appendChild(ParamElem);
        }
        // The filter element is filled by Filter.saveToXML, and a limit is written only when a
        // filter is present and MaxResults is positive, so MaxResults 10 yields limit/nresults
        // with the text 10, while 0 adds nothing.
        if (Filter != null)
        {
          ParamElem = Doc.createElementNS("urn:ietf:params:xml:ns:carddav", PrefMap.getPrefix("urn:ietf:params:xml:ns:carddav") + ":filter");
          Root.appendChild(ParamElem);
          Filter.saveToXML((TElXMLDOMElement)ParamElem);
          if (MaxResults > 0)
          {
            ParamElem = Doc.createElementNS("urn:ietf:params:xml:ns:carddav", PrefMap.getPrefix("urn:ietf:params:xml:ns:carddav") + ":limit");
            Root.appendChild(ParamElem);
            F = Doc.createElementNS("urn:ietf:params:xml:ns:carddav", PrefMap.getPrefix("urn:ietf:params:xml:ns:carddav") + ":nresults");
            F.setTextContent(SBStrUtils.intToStr(MaxResults));
            ParamElem.appendChild(F);
          }
        }
        // Every entry becomes a DAV href element appended to the root after the filter and limit.
        if (AddrBookReportList != null)
            for (int i = 0; i <= AddrBookReportList.getCount() - 1; i++)
            {
              F = Doc.createElementNS("DAV:", PrefMap.getPrefix("DAV:") + ":href");
              F.setTextContent(AddrBookReportList.getString(i));
              Root.appendChild(F);
            }
        Doc.saveToStream(Req, (short) 0, XMLCodec);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {Doc});
        SBUtils.freeAndNil(new Object[] {XMLCodec});
        SBUtils.freeAndNil(new Object[] {PrefMap});
      }
      Req.setPosition(0L);
      result = customRequest(URL, "REPORT", Req, false);
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {Req});
    }
    return result;
  }

  /**
   * Sends an extended MKCOL that creates an address book collection, setting its resource type,
   * display name and a description tagged with a language.
   */
  public final int mkColEx(String URL, String SrvDisplayName, String SrvDesc, String SrvDescLng, String LockToken)
  {
    int result;
    TElMemoryStream Req = new TElMemoryStream();
    try
    {
      TElXMLDOMDocument Doc = new TElXMLDOMDocument();
      try
      {
        TElXMLDOMElement E;
        TElXMLDOMElement EPropSet;
        TElXMLDOMElement EProp;
        TElXMLDOMElement EElem;
        // The prefixes D and C are written literally here instead of coming from a prefix map, so
        // each element carries one of these two fixed prefixes.
        TElXMLDOMNode Root = Doc.createElementNS("DAV:", "D:mkcol");
        Doc.appendChild(Root);
        EPropSet = Doc.createElementNS("DAV:", "D:set");
        Root.appendChild(EPropSet);
        EProp = Doc.createElementNS("DAV:", "D:prop");
        EPropSet.appendChild(EProp);
        E = Doc.createElementNS("DAV:", "D:resourcetype");
        EProp.appendChild(E);
        E.appendChild(Doc.createElementNS("DAV:", "D:collection"));
        E.appendChild(Doc.createElementNS("urn:ietf:params:xml:ns:carddav", "C:addressbook"));
        EElem = Doc.createElementNS("DAV:", "D:displayname");
        EElem.setTextContent(SrvDisplayName);
        EProp.appendChild(EElem);
        EElem = Doc.createElementNS("urn:ietf:params:xml:ns:carddav", "C:addressbook-description");
        // The language goes into an xml:lang attribute in the XML namespace on the description
        // element.
        EElem.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", SrvDescLng);
        EElem.setTextContent(SrvDesc);
        EProp.appendChild(EElem);
        // This save passes an encoding name rather than a codec object, so no codec is created or
        // released in this method.
        Doc.saveToStream(Req, (short) 0, "utf-8");
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {Doc});
      }
      Req.setPosition(0L);
      // Headers are reset only after the body has been built, right before the request that uses
      // them.
      FRequestParameters.getCustomHeaders().clear();
      if (((LockToken == null) ? 0 : LockToken.length()) > 0)
        FRequestParameters.getCustomHeaders().add("If: " + LockToken);
      result = customRequest(URL, "MKCOL", Req, false);
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {Req});
    }
    return result;
  }

  /**
   * Sends a PROPFIND for all properties and, when PropList has entries, adds them in an include
   * element so the server returns those properties as well.
   */
  public final int propFindAll(String URL, TElWebDAVPropertyInfoList PropList, TSBWebDAVDepth Depth)
  {
    int result;
    byte[] B = new byte[0];
    // Debug output is written only when a dumper exists and its level ordinal is non-zero; it
    // records the URL, each property's name, value and status, and the depth ordinal.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "PropFindAll", "URL: " + URL);
      if (PropList != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "PropFindAll", "Properties: " + SBStrUtils.intToStr(PropList.getCount()));
        for (int i = 0; i <= PropList.getCount() - 1; i++)
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "PropFindAll", "Name : " + PropList.getItem(i).getName());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "PropFindAll", "Value : " + PropList.getItem(i).getValue());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "PropFindAll", "Status : " + PropList.getItem(i).getStatus());
        }
      }
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "PropFindAll", "Depth: " + SBStrUtils.intToStr(Depth.fpcOrdinal()));
    }
    FRequestParameters.getCustomHeaders().clear();
    FRequestParameters.getCustomHeaders().add("Depth: " + SBWebDAVCommon.depthToStr(Depth));
    TElMemoryStream Req = new TElMemoryStream();
    try
    {
      B = SBUtils.bytesOfString("<?xml version=\"1.0\" encoding=\"utf-8\" ?><A:propfind xmlns:A=\"DAV:\"><A:allprop/></A:propfind>");
      Req.write(B, 0, (B != null) ? B.length : 0);
      // The rewind is needed both for loadFromStream below and, when no include list is added, for
      // sending the template as it stands.
      Req.setPosition(0L);
      if (PropList != null && PropList.getCount() > 0)
      {
        TElWebDAVNamespacePrefixMap PrefMap = new TElWebDAVNamespacePrefixMap(true);
        TElXMLDOMDocument Doc = new TElXMLDOMDocument();
        TElXMLCodec XMLCodec = new TElXMLUTF8Codec();
        XMLCodec.setWriteBOM(false);
        try
        {
          TElXMLDOMNode IncludeNode;
          Doc.loadFromStream(Req);
          // The include element is created without a prefix in the DAV namespace and appended to
          // the propfind root after the allprop element.
          IncludeNode = Doc.getDocumentElement().appendChild(Doc.createElementNS("DAV:", "include"));
          for (int i = 0; i <= PropList.getCount() - 1; i++)
            PrefMap.addNS(PropList.getItem(i).getNS());
          for (int i = 0; i <= PropList.getCount() - 1; i++)
            IncludeNode.appendChild(Doc.createElementNS(PropList.getItem(i).getNS(), PrefMap.getPrefix(PropList.getItem(i).getNS()) + ":" + PropList.getItem(i).getName()));

          // The template bytes are dropped so that the re-serialized document alone makes up the
          // body.
          Req.setLength(0L);
          Doc.saveToStream(Req, (short) 0, "utf-8");
          Req.setPosition(0L);
        }
        finally
        {
          SBUtils.freeAndNil(new Object[] {Doc});
          SBUtils.freeAndNil(new Object[] {XMLCodec});
          SBUtils.freeAndNil(new Object[] {PrefMap});
        }
      }
      // With a null or empty PropList the request body is the unchanged allprop template.
      result = customRequest(URL, "PROPFIND", Req, false);
    }
    finally
    {
      SBUtils.freeAndNil(new Object[] {Req});
      SBUtils.releaseArray(new byte[][] {B});
    }
    // The returned value is logged after the stream and the byte array have been released.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "PropFindAll", "Result: " + SBStrUtils.intToStr(result));
    return result;
  }

  /**
   * Adds an If header for a non-empty lock token and lets the base class upload the named file.
   */
  public final int put(String URL, String FileName, String LockToken)
  {
    int result;
    FRequestParameters.getCustomHeaders().clear();
    if (((LockToken == null) ? 0 : LockToken.length()) > 0)
      FRequestParameters.getCustomHeaders().add("If: " + LockToken);
    result = super.put(URL, FileName);
    return result;
  }

  /**
   * Same header rule as the other put overloads; the stream and the CloseStream flag are passed
   * unchanged to the base class.
   */
  public final int put(String URL, TElStream Stream, boolean CloseStream, String LockToken)
  {
    int result;
    FRequestParameters.getCustomHeaders().clear();
    if (((LockToken == null) ? 0 : LockToken.length()) > 0)
      FRequestParameters.getCustomHeaders().add("If: " + LockToken);
    result = super.put(URL, Stream, CloseStream);
    return result;
  }

  /**
   * Uploads Count bytes starting at StartIndex of Buffer through the base class after applying the
   * If header rule.
   */
  public final int put(String URL, byte[] Buffer, int StartIndex, int Count, String LockToken)
  {
    int result;
    FRequestParameters.getCustomHeaders().clear();
    if (((LockToken == null) ? 0 : LockToken.length()) > 0)
      FRequestParameters.getCustomHeaders().add("If: " + LockToken);
    result = super.put(URL, Buffer, StartIndex, Count);
    return result;
  }

  /**
   * Uploads the whole buffer through the base class after applying the If header rule.
   */
  public final int put(String URL, byte[] Buffer, String LockToken)
  {
    int result;
    FRequestParameters.getCustomHeaders().clear();
    if (((LockToken == null) ? 0 : LockToken.length()) > 0)
      FRequestParameters.getCustomHeaders().add("If: " + LockToken);
    result = super.put(URL, Buffer);
    return result;
  }

  /**
   * Runs the typed-constant helper once when the class is loaded; as shown, that helper does no
   * work.
   */
  static
{fpc_init_typed_consts_helper();
}

  public static void fpc_init_typed_consts_helper()
  {
  }

}
