package obnorix.DAV.Server;

import support.StringOps;
import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XML.TElXMLUTF8Codec;

public class TElWebDAVServer extends TElTransportControlBase 
{
  protected TElMemoryStream FResponse = new TElMemoryStream();
  
  protected ArrayList FPropList = new ArrayList();
  
  /**
   * Answers a principal-property-search report. Only depth ordinal 0 is accepted, and the request
   * URL must be an existing collection unless apply-to-principal-collection-set is present.
   * Otherwise, or on any malformed property-search, the reply is 400 with no body.
   */
  public final void processPrincipalPropertySearchReport(TSBWebDAVDepth depth, TElXMLDOMElement ref, int privileges)
  {
    TElXMLDOMElement setElement;
    TElWebDAVProperty searchProp;
    TElXMLDOMElement propElement;
    $SBWebDAVServer$$_fpc_nestedvars$1534 nestedVars = new $SBWebDAVServer$$_fpc_nestedvars$1534();
    boolean hasApplyToAll;
    TElXMLNamespaceMap nsMap;
    TElXMLNodeSet matchNodes;
    ArrayList props;
    TElXMLDOMNode node;
    TElWebDAVProperty wdProp;
    int i;
    boolean handled;
    TSBObjectList propValues;
    TElStringList principals;
    TElStringList validPrincipals;
    TElStringList currentPrincipalList;
    TElStringList principalList;
    int j;
    TElXMLDOMDocument doc;
    TElXMLCodec codec;
    ArrayList responseProps;
    
    //init nested vars context
    nestedVars.$self = this;
    
    // trace the request when the dumper is active
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] msg = new String[1];
      StringOps.initArray(msg, 0);
      msg[0] = "";
      StringOps.concat("Depth: ", SBStrUtils.intToStr(depth.fpcOrdinal()), msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalPropertySearchReport", msg[0]);
      msg = new String[1];
      StringOps.initArray(msg, 0);
      msg[0] = "";
      StringOps.concat("Base LocalName: ", ref.getLocalName(), msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalPropertySearchReport", msg[0]);
      msg = new String[1];
      StringOps.initArray(msg, 0);
      msg[0] = "";
      StringOps.concat("Base: ", ref.getInnerXML(), msg);
      // Inner XML of the request element is written only at trace level, while the other values
      // are written at debug level.
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, nestedVars.$self.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalPropertySearchReport", msg[0]);
      msg = new String[1];
      StringOps.initArray(msg, 0);
      msg[0] = "";
      StringOps.concat("Privileges: ", SBStrUtils.intToStr(privileges), msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalPropertySearchReport", msg[0]);
      msg = new String[1];
      StringOps.initArray(msg, 0);
      msg[0] = "";
      StringOps.concat("FCurrentRequest URL: ", nestedVars.$self.FCurrentRequest.getURL(), msg);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.$self.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalPropertySearchReport", msg[0]);
    }
    
    if (depth.fpcOrdinal() == 0)
    {
      // This flag picks the search scope: every collection in the principal collection set,
      // instead of only the request URL.
      hasApplyToAll = (SBXMLUtils.findChildElement(ref, "apply-to-principal-collection-set", "DAV:", "") != null);
      if (hasApplyToAll || nestedVars.$self.getACLOptions().getPrincipalBackend().collectionExists(nestedVars.$self.FCurrentRequest.getURL()))
      {
        props = new ArrayList();
        currentPrincipalList = new TElStringList();
        try
        {
          try
          {
            nsMap = new TElXMLNamespaceMap();
            try
            {
              matchNodes = null;
              try
              {
                nsMap.addNamespace("D", "DAV:");
                matchNodes = ref.selectNodes("D:property-search", nsMap);
                // A report with no property-search element is rejected. The early returns below
                // still run every enclosing finally block, so the lists and namespace map are
                // freed.
                if (matchNodes.getCount() == 0)
                {
                  doStatusCode(400 /* scStatusBadRequest */);
                  return;
                }
                i = -1;
                int lastSearch = matchNodes.getCount() - 1;
                if (lastSearch >= 0)
                {
                  do
                  {
                    i++;
                    node = matchNodes.getNode(i);
                    setElement = SBXMLUtils.findChildElement((TElXMLDOMElement) node, "prop", "DAV:", "");
                    if (setElement == null)
                    {
                      doStatusCode(400 /* scStatusBadRequest */);
                      return;
                    }
                    propElement = SBWebDAVCommon.singleChildElement(setElement);
                    searchProp = nestedVars.$self.getProperty(propElement.getNamespaceURI(), propElement.getLocalName());
                    // The searched name must be a property registered on this server. An unknown
                    // name rejects the whole report, not just that search.
                    if (searchProp == null)
                    {
                      doStatusCode(400 /* scStatusBadRequest */);
                      return;
                    }
                    else
                    {
                      node = matchNodes.getNode(i);
                      setElement = SBXMLUtils.findChildElement((TElXMLDOMElement) node, "match", "DAV:", "");
                      if (setElement == null)
                      {
                        doStatusCode(400 /* scStatusBadRequest */);
                        return;
                      }
                      else
                      {
                        // checking match element
                        props.add_2(searchProp);
                        // props and currentPrincipalList are parallel lists: the search property
                        // at index k is checked against the match text at the same index k, so
                        // both must always be appended together and in the same order.
                        currentPrincipalList.add(setElement.getTextContent());
                      }
                    }
                  }
                  while (!(i == lastSearch));
                }
              }
              finally
              {
                // freeAndNil takes a one-slot array so the variable can be set back to null after
                // the object is freed.
                java.lang.Object __tempf1__[] = {(Object) matchNodes};
                SBUtils.freeAndNil(__tempf1__);
                matchNodes = (TElXMLNodeSet) __tempf1__[0];
              }
            }
            finally
            {
              java.lang.Object __tempf2__[] = {(Object) nsMap};
              SBUtils.freeAndNil(__tempf2__);
              nsMap = (TElXMLNamespaceMap) __tempf2__[0];
            }
            principals = new TElStringList();
            try
            {
              validPrincipals = new TElStringList();
              try
              {
                if (!(hasApplyToAll))
                {
                  nestedVars.$self.getACLOptions().getPrincipalBackend().enumPrincipals(nestedVars.$self.FCurrentRequest.getURL(), principals);
                }
                else
                {
                  principalList = new TElStringList();
                  try
                  {
                    // Principals from every collection in the set are appended to one list, and no
                    // duplicates are removed here.
                    nestedVars.$self.getACLOptions().getPrincipalBackend().getPrincipalCollectionSet(nestedVars.$self.FCurrentRequest.getURL(), principalList);
                    j = -1;
                    int lastCollection = principalList.getCount() - 1;
                    if (lastCollection >= 0)
                    {
                      do
                      {
                        j++;
                        nestedVars.$self.getACLOptions().getPrincipalBackend().enumPrincipals(principalList.getString(j), principals);
                      }
                      while (!(j == lastCollection));
                    }
                  }
                  finally
                  {
                    java.lang.Object __tempf3__[] = {(Object) principalList};
                    SBUtils.freeAndNil(__tempf3__);
                    principalList = (TElStringList) __tempf3__[0];
                  }
                }
                // a principal is kept only if every property search matches it
                i = -1;
                int lastPrincipal = principals.getCount() - 1;
                if (lastPrincipal >= 0)
                {
                  do
                  {
                    i++;
                    // handled becomes true at the first search that fails, which rejects the
                    // principal. A principal is added only when no search failed.
                    handled = false;
                    for (int k = 0, lastProp = props.getCount() - 1; k <= lastProp; k++)
                    {
                      searchProp = ((TElWebDAVProperty) (props.getItem(k)));
                      if (!($processPrincipalPropertySearchReport$4917$propertySearchCheck(nestedVars, principals.getString(i), searchProp, currentPrincipalList.getString(k))))
                      {
                        handled = true;
                        break;
                      }
                    }
                    if (!(handled))
                    {
                      validPrincipals.add(principals.getString(i));
                    }
                  }
                  while (!(i == lastPrincipal));
                }
                // creating response XML
                doc = new TElXMLDOMDocument();
                codec = new TElXMLUTF8Codec();
                // The UTF-8 output is written without a byte order mark.
                codec.setWriteBOM(false);
                try
                {
                  responseProps = new ArrayList();
                  propValues = new TSBObjectList();
                  try
                  {
                    // The properties returned for each principal come from the top-level DAV:prop,
                    // not from the searches. Names with no registered property go to propValues
                    // with an empty value, and registered ones go to responseProps. Text and other
                    // non-element children are skipped. Without DAV:prop both lists stay empty.
                    setElement = SBXMLUtils.findChildElement(ref, "prop", "DAV:", "");
                    if (setElement != null)
                    {
                      node = setElement.getFirstChild();
                      while (node != null)
                      {
                        if (node.getNodeType() == 1 /* ntElement */)
                        {
                          wdProp = nestedVars.$self.getProperty(node.getNamespaceURI(), node.getLocalName());
                          if (wdProp == null)
                          {
                            propValues.add_2(new TElWebDAVPropertyInfo(node.getNamespaceURI(), node.getLocalName(), ""));
                          }
                          else
                          {
                            responseProps.add_2(wdProp);
                          }
                        }
                        node = node.getNextSibling();
                      }
                    }
                    // The multistatus root is always created, so with no matching principals the
                    // reply is an empty 207.
                    setElement = doc.createElementNS("DAV:", appendPrefix("DAV:", "multistatus"));
                    doc.appendChild(setElement);
                    i = -1;
                    int lastValid = validPrincipals.getCount() - 1;
                    if (lastValid >= 0)
                    {
                      do
                      {
                        i++;
                        // The limit is compared with the zero-based index, so with a limit of 2
                        // and 5 valid principals, responses are built for principals 0 and 1, then
                        // one insufficient-storage element is added and the loop stops. With
                        // exactly 2 valid principals the index never reaches 2, so no marker is
                        // added. A limit of 0 yields only the marker, and a negative limit never
                        // matches, so there is no cap.
                        if (nestedVars.$self.getACLOptions().getMatchingPrincipalsLimit() == i)
                        {
                          setElement.appendChild($processPrincipalPropertySearchReport$4917$buildInsufficientStorageElement(nestedVars, doc, nestedVars.$self.FCurrentRequest.getURL()));
                          break;
                        }
                        else
                        {
                          // making response element per match
                          setElement.appendChild(($processPrincipalPropertySearchReport$4917$buildResponseElement(nestedVars, doc, validPrincipals.getString(i), privileges, responseProps, propValues)));
                        }
                      }
                      while (!(i == lastValid));
                    }
                  }
                  finally
                  {
                    java.lang.Object __tempf4__[] = {(Object) responseProps};
                    SBUtils.freeAndNil(__tempf4__);
                    responseProps = (ArrayList) __tempf4__[0];
                    java.lang.Object __tempf5__[] = {(Object) propValues};
                    SBUtils.freeAndNil(__tempf5__);
                    propValues = (TSBObjectList) __tempf5__[0];
                  }
                  // The document must be saved before the finally below frees it. The status is
                  // set only after the body is in FResponse.
                  doc.saveToStream(nestedVars.$self.FResponse, (short) 0, codec);
                  doStatusCode(207 /* scStatusMutliStatus */);
                }
                finally
                {
                  java.lang.Object __tempf6__[] = {(Object) codec};
                  SBUtils.freeAndNil(__tempf6__);
                  codec = (TElXMLCodec) __tempf6__[0];
                  java.lang.Object __tempf7__[] = {(Object) doc};
                  SBUtils.freeAndNil(__tempf7__);
                  doc = (TElXMLDOMDocument) __tempf7__[0];
                }
              }
              finally
              {
                java.lang.Object __tempf8__[] = {(Object) validPrincipals};
                SBUtils.freeAndNil(__tempf8__);
                validPrincipals = (TElStringList) __tempf8__[0];
              }
            }
            finally
            {
              java.lang.Object __tempf9__[] = {(Object) principals};
              SBUtils.freeAndNil(__tempf9__);
              principals = (TElStringList) __tempf9__[0];
            }
          }
          finally
          {
            java.lang.Object __tempf11__[] = {(Object) currentPrincipalList};
            SBUtils.freeAndNil(__tempf11__);
            currentPrincipalList = (TElStringList) __tempf11__[0];
          }
        }
        finally
        {
          java.lang.Object __tempf10__[] = {(Object) props};
          SBUtils.freeAndNil(__tempf10__);
          props = (ArrayList) __tempf10__[0];
        }
        // Skips the 400 below once a multistatus has been produced or an error status has been
        // sent.
        return;
      }
    }
    // Reached when the depth is not 0, or when there is neither apply-to-all nor an existing
    // collection at the request URL.
    doStatusCode(400 /* scStatusBadRequest */);
  }
  
  /**
   * Lists every registered property whose search flag is set, each with its description, its
   * language and an empty element naming it. Depth ordinal 0 only, otherwise 400. With no
   * searchable properties the reply is an empty set with 200.
   */
  public final void processPrincipalSearchPropertySetReport(TSBWebDAVDepth depth, TElXMLDOMElement ref)
  {
    TElXMLDOMDocument doc;
    TElXMLCodec codec;
    TElXMLDOMElement setElement;
    TElXMLDOMElement element;
    TElXMLDOMNode node;
    TElXMLDOMNode propNode;
    int i;
    TElWebDAVProperty prop;
    
    if (depth.fpcOrdinal() == 0)
    {
      doc = new TElXMLDOMDocument();
      codec = new TElXMLUTF8Codec();
      codec.setWriteBOM(false);
      try
      {
        setElement = doc.createElementNS("DAV:", appendPrefix("DAV:", "principal-search-property-set"));
        doc.appendChild(setElement);
        i = -1;
        // The count comes from FPropList while items come from getPropertyByIndex, so both are
        // assumed to index the same list.
        int last = FPropList.getCount() - 1;
        if (last >= 0)
        {
          do
          {
            i++;
            prop = getPropertyByIndex(i);
            if (prop.getSearch())
            {
              node = doc.createElementNS("DAV:", appendPrefix("DAV:", "principal-search-property"));
              setElement.appendChild(node);
              element = doc.createElementNS("DAV:", appendPrefix("DAV:", "description"));
              element.setTextContent(prop.getDescription());
              // The language is written as xml:lang, in the fixed XML namespace.
              element.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", prop.getDescLang());
              node.appendChild(element);
              propNode = doc.createElementNS("DAV:", appendPrefix("DAV:", "prop"));
              node.appendChild(propNode);
              propNode.appendChild(doc.createElementNS(prop.getNS(), appendPrefix(prop.getNS(), prop.getName())));
            }
          }
          while (!(i == last));
        }
        doc.saveToStream(FResponse, (short) 0, codec);
        doStatusCode(200 /* scStatusOK */);
      }
      finally
      {
        java.lang.Object __tempf1__[] = {(Object) codec};
        SBUtils.freeAndNil(__tempf1__);
        codec = (TElXMLCodec) __tempf1__[0];
        java.lang.Object __tempf2__[] = {(Object) doc};
        SBUtils.freeAndNil(__tempf2__);
        doc = (TElXMLDOMDocument) __tempf2__[0];
      }
    }
    else
    {
      doStatusCode(400 /* scStatusBadRequest */);
    }
  }
  
}
