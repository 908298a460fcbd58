/*
 * Builds WebDAV, WebDAV ACL and CardDAV requests on top of the inherited HTTPS client and sends
 * each one through customRequest or through the inherited put and delete, returning whatever those
 * calls return. Most request methods first clear the custom header list in the shared
 * FRequestParameters and then add the Depth, If, Destination, Overwrite, Timeout or Lock-Token
 * headers their request needs, so the header list always describes the request being built. The
 * methods that send a body build it as an XML DOM document, sometimes starting from a fixed
 * template that is parsed into the DOM. They take element prefixes from a namespace prefix map,
 * serialize the document into a memory stream, rewind the stream and pass it to customRequest. The
 * document, codec and map are freed before the request is sent, and the stream is freed only after
 * customRequest returns.
 */
package obnorix.DAV.Client;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElCardDavFilter;
import obnorix.DAV.TElWebDAVACL;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TElWebDAVNamespacePrefixMap;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TElWebDAVPropertyInfoList;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.DAV.TSBWebDAVLockScope;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLUTF8Codec;

public class TElHTTPSWebDAVClient extends TElHTTPSClient
{

	/**
	 * The static initializer calls fpc_init_typed_consts_helper, whose body is empty, so loading
	 * the class runs nothing more.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElHTTPSWebDAVClient()
	{
		super();
		// The content type is stored once in FRequestParameters, the same object whose custom
		// header list the methods below reset; none of them sets the content type again.
		FRequestParameters.setContentType("application/xml");
	}

	public TElHTTPSWebDAVClient(TSBBaseObject AOwner)
	{
		super();
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Sends a LOCK request for the given URL.
	 * Only the depth values with ordinal 0 and 2 are accepted. Without an If header a lockinfo
	 * body with the given scope and owner is sent; with one, only the If header is sent.
	*/
	public final int lock(String URL, String ifHeader, String ownerName, TSBWebDAVLockScope scope, TSBWebDAVDepth depth, int timeout)
	{
		// Returns the result of customRequest. The depth check runs before any header is touched,
		// so an invalid depth throws EElWebDAVClientError and leaves the previous custom headers
		// in place.
		int result = 0;
		byte[] s = new byte[0];
		TElXMLDOMDocument reqDoc;
		TElXMLCodec codec;
		TElMemoryStream stream;
		TElXMLDOMNodeList children;
		TElXMLDOMNode node;
		// Only depth ordinals 0 and 2 pass; every other ordinal goes to the default branch and
		// throws.
		switch (depth.fpcOrdinal())
		{
			case 0:
			case 2:
				;  break;
			default: 
				throw new EElWebDAVClientError("Invalid depth parameter");
		}
		// Clearing first drops headers left by an earlier call on this client, since every method
		// shares the one list; Depth and Timeout are then sent on both branches below.
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add(concat("Depth: ", SBWebDAVCommon.depthToStr(depth)));
		FRequestParameters.getCustomHeaders().add(concat("Timeout: ",  TElWebDAVLock.timeoutToString(timeout)));
		// A null or empty If header sends a new lock with a lockinfo body; a non-empty one sends
		// only the headers and no body, which is how WebDAV refreshes an existing lock.
		if ((ifHeader == null || (ifHeader.length() <= 0)))
		{
			stream = new TElMemoryStream();
			try
			{
				// The template has an empty lockscope and an empty owner, which are filled in
				// through the DOM below rather than by splicing strings into the XML.
				s = SBUtils.bytesOfString("<?xml version=\"1.0\" encoding=\"utf-8\" ?><A:lockinfo xmlns:A='DAV:'><A:lockscope></A:lockscope><A:locktype><A:write/></A:locktype><A:owner></A:owner></A:lockinfo>");
				stream.write(s, 0, (s != null) ? s.length : 0);
				stream.setPosition(0);
				reqDoc = new TElXMLDOMDocument();
				codec = new TElXMLUTF8Codec();
				// The codec writes UTF-8 without a byte order mark and is only used when the
				// edited document is saved back to the stream.
				codec.setWriteBOM(false);
				try
				{
					reqDoc.loadFromStream(stream);
					// Only the direct children of the root lockinfo element are visited, and they
					// are matched by local name, so the A: prefix in the template does not affect
					// the match.
					children = reqDoc.getFirstChild().getChildNodes();
					if (children != null)
					{
						int i = 0;
						int stop = children.getLength() - 1;
						if (stop >= i)
							do 
							{
								node =  children.getItem(i);
								if (node.getLocalName().equals("lockscope"))
								{
									// Ordinal 0 adds an exclusive element and ordinal 1 adds a
									// shared element, both in lockscope's namespace; any other
									// ordinal leaves lockscope empty.
									switch (scope.fpcOrdinal())
									{
										case 0: 
											node.appendChild(reqDoc.createElementNS(node.getNamespaceURI(), "exclusive"));
												;  break;
										case 1: 
											node.appendChild(reqDoc.createElementNS(node.getNamespaceURI(), "shared"));
												;  break;
									}
								}
								if (node.getLocalName().equals("owner"))
								{
									if (!isURL(ownerName))
									{
										((TElXMLDOMElement) node).setInnerXML(ownerName);
									}
									else
									{
										TElXMLDOMElement href = reqDoc.createElementNS(node.getNamespaceURI(), "href");
										href.setInnerXML(ownerName);
										node.appendChild(href);
									}
								}
								i++;
							}
							while (stop >= i);
					}
					// The template bytes are dropped before saving, so the stream holds only the
					// edited document and no leftover template bytes can trail it.
					stream.setLength(0);
					reqDoc.saveToStream(stream, (short) 0, codec);
				}
				finally
				{
					// The document and codec are freed here, before the request, because only the
					// serialized bytes in the stream are needed from now on. Each freeAndNil call
					// receives the local in a one-element array, and the slot is read back into
					// the local afterwards.
					Object[] o_reqDoc = new Object[] {reqDoc};
					SBUtils.freeAndNil(o_reqDoc);reqDoc = (TElXMLDOMDocument) o_reqDoc[0];
					Object[] o_codec = new Object[] {codec};
					SBUtils.freeAndNil(o_codec);codec = (TElXMLCodec) o_codec[0];
				}
				// Rewinds the stream so the LOCK body is read from its first byte.
				stream.setPosition(0);
				result = customRequest(URL, "LOCK", stream, false);
			}
			finally
			{
				// The stream is freed only after customRequest has returned, since the request
				// reads from it. The template byte array is passed to releaseArray through a
				// one-element array in the same way.
				Object[] o_stream = new Object[] {stream};
				SBUtils.freeAndNil(o_stream);stream = (TElMemoryStream) o_stream[0];
				byte[][] o_s = new byte[1][];
				ArrayHelper.initByteArrays(o_s, 0);
				o_s[0] = s;
				SBUtils.releaseArray(o_s);
			}
		}
		else
		{
			FRequestParameters.getCustomHeaders().add(concat("If: ", ifHeader));
			result = customRequest(URL, "LOCK");
		}
		return result;
	}

	/**
	 * Asks server about resource or folder properties
	*/
	public final int propFind(String URL, TElWebDAVPropertyInfoList info, boolean allProps, TSBWebDAVDepth depth)
	{
			// With allProps false, a propfind body is built whose prop element lists each entry of
			// info by namespace and name, and info must be non-null because its count is read.
			// With allProps true, the call goes to propFindAll, which sets its own headers.
			int result;
		if (!allProps)
		{
			int i;
			int stop;
			TElXMLDOMElement el;
			TElXMLDOMNode prop;
			FRequestParameters.getCustomHeaders().clear();
			FRequestParameters.getCustomHeaders().add(concat("Depth: ", SBWebDAVCommon.depthToStr(depth)));
			TElStream stream = new TElMemoryStream();
			try
			{
				TElWebDAVNamespacePrefixMap map = new TElWebDAVNamespacePrefixMap(true);
				TElXMLDOMDocument reqDoc = new TElXMLDOMDocument();
				TElXMLCodec codec = new TElXMLUTF8Codec();
				codec.setWriteBOM(false);
				try
				{
					// The root takes whatever prefix the map returns for DAV:, and the prop child
					// is created with the root's namespace URI and an unprefixed name.
					el = reqDoc.createElementNS("DAV:", concatThree(map.getPrefix("DAV:"), ":", "propfind"));
					reqDoc.appendChild(el);
					prop = el.appendChild(reqDoc.createElementNS(el.getNamespaceURI(), "prop"));
					i = 0;
					stop = info.getCount() - 1;
					if (stop >= i)
						do 
						{
							// The first pass adds every property namespace to the map before any
							// property element exists, so each getPrefix call in the second pass
							// runs after all namespaces have been added.
							map.addNS(info.getItem(i).getNS());
							i++;
						}
						while (stop >= i);
					i = 0;
					stop = info.getCount() - 1;
					if (stop >= i)
						do 
						{
							// Example: an entry with namespace "urn:x" and name "size" becomes an
							// element named with the map's prefix for "urn:x" plus ":size", in
							// namespace "urn:x". An empty info list leaves prop empty.
							prop.appendChild(reqDoc.createElementNS(info.getItem(i).getNS(), concatThree(map.getPrefix(info.getItem(i).getNS()), ":", info.getItem(i).getName())));
							i++;
						}
						while (stop >= i);
					reqDoc.saveToStream(stream, (short) 0, codec);
				}
				finally
				{
					Object[] o_reqDoc = new Object[] {reqDoc};
					SBUtils.freeAndNil(o_reqDoc);reqDoc = (TElXMLDOMDocument) o_reqDoc[0];
					Object[] o_codec = new Object[] {codec};
					SBUtils.freeAndNil(o_codec);codec = (TElXMLCodec) o_codec[0];
					Object[] o_map = new Object[] {map};
					SBUtils.freeAndNil(o_map);map = (TElWebDAVNamespacePrefixMap) o_map[0];
				}
				// Rewinds the stream after saving so the PROPFIND body is sent from its start.
				stream.setPosition(0);
				result = customRequest(URL, "PROPFIND", stream, false);
			}
			finally
			{
				Object[] o_stream = new Object[] {stream};
				SBUtils.freeAndNil(o_stream);stream = (TElStream) o_stream[0];
			}
		}
		else
		{
			result = propFindAll(URL, info, depth);
		}
		return result;
	}

	/**
	 * Asks server for the names of the properties of a resource or folder
	*/
	public final int propFind(String URL, TSBWebDAVDepth depth)
	{
		// Sends a fixed propname body, which asks the server for property names only, with the
		// Depth header taken from depth; no DOM is built on this path.
		int result = 0;
		byte[] s = new byte[0];
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add(concat("Depth: ", SBWebDAVCommon.depthToStr(depth)));
		TElMemoryStream stream = new TElMemoryStream();
		try
		{
			s = SBUtils.bytesOfString("<?xml version=\"1.0\" encoding=\"utf-8\" ?><propfind xmlns=\"DAV:\"><propname/></propfind>");
			stream.write(s, 0, (s != null) ? s.length : 0);
			stream.setPosition(0);
			result = customRequest(URL, "PROPFIND", stream, false);
		}
		finally
		{
			Object[] o_stream = new Object[] {stream};
			SBUtils.freeAndNil(o_stream);stream = (TElMemoryStream) o_stream[0];
			byte[][] o_s = new byte[1][];
			ArrayHelper.initByteArrays(o_s, 0);
			o_s[0] = s;
			SBUtils.releaseArray(o_s);
		}
		return result;
	}

	/**
	 * Puts stream on server
	*/
	public final int put(String URL, TElStream stream, boolean deleteAfter, String ifHeader)
	{
		// Clears the shared headers and adds If only for a non-empty ifHeader, then calls the
		// inherited put with that header list still in place; stream and deleteAfter are passed on
		// unchanged.
		int result;
		FRequestParameters.getCustomHeaders().clear();
		if ((ifHeader != null && (ifHeader.length() > 0)))
		{
			FRequestParameters.getCustomHeaders().add(concat("If: ", ifHeader));
		}
		result = put(URL,  stream, deleteAfter);
		return result;
	}

	/**
	 * Puts bytes on server
	*/
	public final int put(String URL, byte[] content, int offset, int size, String ifHeader)
	{
			// Same header handling as the stream overload; content, offset and size go unchanged
			// to the inherited put.
			int result;
		FRequestParameters.getCustomHeaders().clear();
		if ((ifHeader != null && (ifHeader.length() > 0)))
		{
			FRequestParameters.getCustomHeaders().add(concat("If: ", ifHeader));
		}
		result = put(URL,  content, offset, size);
		return result;
	}

	/**
	 * Puts bytes on server
	*/
	public final int put(String URL, byte[] content, String ifHeader)
	{
			// Same header handling; the whole content array goes to the inherited put.
			int result;
		FRequestParameters.getCustomHeaders().clear();
		if ((ifHeader != null && (ifHeader.length() > 0)))
		{
			FRequestParameters.getCustomHeaders().add(concat("If: ", ifHeader));
		}
		result = put(URL,  content);
		return result;
	}

	/**
	 * Puts string on server
	*/
	public final int put(String URL, String data, String ifHeader)
	{
			// Same header handling; the string data goes to the inherited put.
			int result;
		FRequestParameters.getCustomHeaders().clear();
		if ((ifHeader != null && (ifHeader.length() > 0)))
		{
			FRequestParameters.getCustomHeaders().add(concat("If: ", ifHeader));
		}
		result = put(URL,  data);
		return result;
	}

	public final int acl(String objURL, TElWebDAVACL acl)
	{
			// Builds a body whose root is the DAV: acl element and lets the TElWebDAVACL object
			// write its entries into that root, then sends it with the ACL method and returns the
			// customRequest result.
			int result;
		TElStream aclStream = new TElMemoryStream();
		try
		{
			TElWebDAVNamespacePrefixMap map = new TElWebDAVNamespacePrefixMap(true);
			TElXMLDOMDocument reqDoc = new TElXMLDOMDocument();
			TElXMLCodec codec = new TElXMLUTF8Codec();
			codec.setWriteBOM(false);
			try
			{
				TElXMLDOMElement aclElem = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":acl"));
				reqDoc.appendChild(aclElem);
				// saveToXML fills aclElem before the document is serialized, so everything it adds
				// becomes part of the body.
				acl.saveToXML(aclElem);
				reqDoc.saveToStream(aclStream, (short) 0, codec);
			}
			finally
			{
				Object[] o_reqDoc = new Object[] {reqDoc};
				SBUtils.freeAndNil(o_reqDoc);reqDoc = (TElXMLDOMDocument) o_reqDoc[0];
				Object[] o_codec = new Object[] {codec};
				SBUtils.freeAndNil(o_codec);codec = (TElXMLCodec) o_codec[0];
				Object[] o_map = new Object[] {map};
				SBUtils.freeAndNil(o_map);map = (TElWebDAVNamespacePrefixMap) o_map[0];
			}
			// Rewinds the stream so the ACL body is read from its first byte.
			aclStream.setPosition(0);
			result = customRequest(objURL, "ACL", aclStream, false);
		}
		finally
		{
			Object[] o_aclStream = new Object[] {aclStream};
			SBUtils.freeAndNil(o_aclStream);aclStream = (TElStream) o_aclStream[0];
		}
		return result;
	}

	public final int aclPrincipalMatchReport(String URL, TElWebDAVPropertyInfo propElem, TElWebDAVPropertyInfoList props)
	{
			// Sends a principal-match REPORT with Depth fixed at "0"; the body names either the
			// current principal or a principal property, optionally followed by the properties to
			// return.
			int result;
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Depth: 0");
		TElStream reportStream = new TElMemoryStream();
		try
		{
			TElWebDAVNamespacePrefixMap map = new TElWebDAVNamespacePrefixMap(true);
			TElXMLDOMDocument reqDoc = new TElXMLDOMDocument();
			TElXMLCodec codec = new TElXMLUTF8Codec();
			codec.setWriteBOM(false);
			try
			{
				TElXMLDOMNode report = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":principal-match"));
				reqDoc.appendChild(report);
				TElXMLDOMNode propNode;
				TElXMLDOMElement matchElem;
				// With no propElem, the match target is an empty self element placed directly
				// under principal-match. Otherwise a principal-property element holds an empty
				// element named after propElem, in propElem's namespace.
				if (propElem == null)
				{
					matchElem = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":self"));
					propNode = report;
				}
				else
				{
					// propElem's namespace is added to the map before its prefix is requested for
					// matchElem a few lines below.
					map.addNS(propElem.getNS());
					propNode = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":principal-property"));
					report.appendChild(propNode);
					matchElem = reqDoc.createElementNS(propElem.getNS(), concatThree(map.getPrefix(propElem.getNS()), ":", propElem.getName()));
				}
				// propNode is either the report root or the principal-property element chosen
				// above, so matchElem is always attached to the parent that branch selected.
				propNode.appendChild(matchElem);
				// A null props list leaves out the prop element entirely; an empty non-null list
				// still writes an empty prop element.
				if (props != null)
				{
					int i = 0;
					int stop = props.getCount() - 1;
					if (stop >= i)
						do 
						{
							// All property namespaces are added before the loop that builds the
							// property elements, the same two-pass order used in propFind.
							map.addNS(props.getItem(i).getNS());
							i++;
						}
						while (stop >= i);
					TElXMLDOMNode prop = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":prop"));
					report.appendChild(prop);
					i = 0;
					stop = props.getCount() - 1;
					if (stop >= i)
						do 
						{
							prop.appendChild(reqDoc.createElementNS(props.getItem(i).getNS(), concatThree(map.getPrefix(props.getItem(i).getNS()), ":", props.getItem(i).getName())));
							i++;
						}
						while (stop >= i);
				}
				reqDoc.saveToStream(reportStream, (short) 0, codec);
			}
			finally
			{
				Object[] o_reqDoc = new Object[] {reqDoc};
				SBUtils.freeAndNil(o_reqDoc);reqDoc = (TElXMLDOMDocument) o_reqDoc[0];
				Object[] o_codec = new Object[] {codec};
				SBUtils.freeAndNil(o_codec);codec = (TElXMLCodec) o_codec[0];
				Object[] o_map = new Object[] {map};
				SBUtils.freeAndNil(o_map);map = (TElWebDAVNamespacePrefixMap) o_map[0];
			}
			reportStream.setPosition(0);
			result = customRequest(URL, "REPORT", reportStream, false);
		}
		finally
		{
			Object[] o_reportStream = new Object[] {reportStream};
			SBUtils.freeAndNil(o_reportStream);reportStream = (TElStream) o_reportStream[0];
		}
		return result;
	}

	public final int aclPrincipalPropSetReport(String URL, TElWebDAVPropertyInfoList props)
	{
			// Sends an acl-principal-prop-set REPORT at Depth "0" asking for the listed
			// properties. props must be non-null, and an empty list produces an empty prop
			// element.
			int result;
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Depth: 0");
		TElStream reportStream = new TElMemoryStream();
		try
		{
			TElWebDAVNamespacePrefixMap map = new TElWebDAVNamespacePrefixMap(true);
			TElXMLDOMDocument reqDoc = new TElXMLDOMDocument();
			TElXMLCodec codec = new TElXMLUTF8Codec();
			codec.setWriteBOM(false);
			try
			{
				TElXMLDOMNode report = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":acl-principal-prop-set"));
				reqDoc.appendChild(report);
				TElXMLDOMNode propNode = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":prop"));
				report.appendChild(propNode);
				int i = 0;
				int stop = props.getCount() - 1;
				if (stop >= i)
					do 
					{
						map.addNS(props.getItem(i).getNS());
						i++;
					}
					while (stop >= i);
				i = 0;
				stop = props.getCount() - 1;
				if (stop >= i)
					do 
					{
						propNode.appendChild(reqDoc.createElementNS(props.getItem(i).getNS(), concatThree(map.getPrefix(props.getItem(i).getNS()), ":", props.getItem(i).getName())));
						i++;
					}
					while (stop >= i);
				reqDoc.saveToStream(reportStream, (short) 0, codec);
			}
			finally
			{
				Object[] o_reqDoc = new Object[] {reqDoc};
				SBUtils.freeAndNil(o_reqDoc);reqDoc = (TElXMLDOMDocument) o_reqDoc[0];
				Object[] o_codec = new Object[] {codec};
				SBUtils.freeAndNil(o_codec);codec = (TElXMLCodec) o_codec[0];
				Object[] o_map = new Object[] {map};
				SBUtils.freeAndNil(o_map);map = (TElWebDAVNamespacePrefixMap) o_map[0];
			}
			// Rewinds the stream so the REPORT body is read from its first byte.
			reportStream.setPosition(0);
			result = customRequest(URL, "REPORT", reportStream, false);
		}
		finally
		{
			Object[] o_reportStream = new Object[] {reportStream};
			SBUtils.freeAndNil(o_reportStream);reportStream = (TElStream) o_reportStream[0];
		}
		return result;
	}

	/**
	 * Sends a CardDAV addressbook-query REPORT, or an addressbook-multiget REPORT
	 * when recipients are given.
	*/
	public final int addressBookReport(String objURL, TElWebDAVPropertyInfoList props, TElStringList propNames, TElCardDavFilter filter, int limit, TElStringList recipients, boolean isAll, TSBWebDAVDepth depth)
	{
			// Returns the customRequest result for a REPORT whose body is shaped by isAll, filter,
			// limit and recipients; the Depth header comes from depth.
			int result;
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add(concat("Depth: ", SBWebDAVCommon.depthToStr(depth)));
		TElStream reqStream = new TElMemoryStream();
		try
		{
			TElWebDAVNamespacePrefixMap map = new TElWebDAVNamespacePrefixMap(true);
			TElXMLDOMDocument reqDoc = new TElXMLDOMDocument();
			TElXMLCodec codec = new TElXMLUTF8Codec();
			codec.setWriteBOM(false);
			try
			{
				String reportName;
				// The report kind depends only on recipients: a non-null, non-empty list selects
				// addressbook-multiget, and anything else selects addressbook-query. The root is
				// in the CardDAV namespace.
				if ((recipients != null && recipients.getCount() != 0))
				{
					reportName = concat(map.getPrefix("urn:ietf:params:xml:ns:carddav"), ":addressbook-multiget");
				}
				else
				{
					reportName = concat(map.getPrefix("urn:ietf:params:xml:ns:carddav"), ":addressbook-query");
				}
				TElXMLDOMNode addressbook = reqDoc.createElementNS("urn:ietf:params:xml:ns:carddav", reportName);
				reqDoc.appendChild(addressbook);
				TElXMLDOMNode prop;
				int i;
				int stop;
				// With isAll false, props and propNames must be non-null, and prop lists each
				// entry of props followed by an address-data element. With isAll true, neither
				// list is read and a DAV: allprop element takes the place of prop.
				if (!isAll)
				{
					prop = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":prop"));
					addressbook.appendChild(prop);
					i = 0;
					stop = props.getCount() - 1;
					if (stop >= i)
						do 
						{
							map.addNS(props.getItem(i).getNS());
							i++;
						}
						while (stop >= i);
					i = 0;
					stop = props.getCount() - 1;
					if (stop >= i)
						do 
						{
							prop.appendChild(reqDoc.createElementNS(props.getItem(i).getNS(), concatThree(map.getPrefix(props.getItem(i).getNS()), ":", props.getItem(i).getName())));
							i++;
						}
						while (stop >= i);
					TElXMLDOMNode addressData = reqDoc.createElementNS("urn:ietf:params:xml:ns:carddav", concat(map.getPrefix("urn:ietf:params:xml:ns:carddav"), ":address-data"));
					prop.appendChild(addressData);
					// An empty propNames puts allprop inside address-data. Otherwise each name
					// becomes a CardDAV prop element carrying it in its name attribute; for
					// example, names "FN" and "EMAIL" give two prop elements.
					if (propNames.getCount() <= 0)
					{
						addressData.appendChild(reqDoc.createElementNS("urn:ietf:params:xml:ns:carddav", concat(map.getPrefix("urn:ietf:params:xml:ns:carddav"), ":allprop")));
					}
					else
					{
						i = 0;
						stop = propNames.getCount() - 1;
						if (stop >= i)
							do 
							{
								TElXMLDOMElement propElem = reqDoc.createElementNS("urn:ietf:params:xml:ns:carddav", concat(map.getPrefix("urn:ietf:params:xml:ns:carddav"), ":prop"));
								propElem.setAttribute("name", propNames.getString(i));
								addressData.appendChild(propElem);
								i++;
							}
							while (stop >= i);
					}
				}
				else
				{
					addressbook.appendChild(reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":allprop")));
				}
				// A limit is written only together with a filter, so limit is ignored when filter
				// is null. Example: a filter with limit 10 appends limit/nresults with text "10";
				// a limit of 0 or below writes no limit element.
				if (filter != null)
				{
					TElXMLDOMElement filterElem = reqDoc.createElementNS("urn:ietf:params:xml:ns:carddav", concat(map.getPrefix("urn:ietf:params:xml:ns:carddav"), ":filter"));
					addressbook.appendChild(filterElem);
					filter.saveToXML(filterElem);
					if (limit > 0)
					{
						TElXMLDOMNode limitElem = reqDoc.createElementNS("urn:ietf:params:xml:ns:carddav", concat(map.getPrefix("urn:ietf:params:xml:ns:carddav"), ":limit"));
						addressbook.appendChild(limitElem);
						TElXMLDOMElement nresult = reqDoc.createElementNS("urn:ietf:params:xml:ns:carddav", concat(map.getPrefix("urn:ietf:params:xml:ns:carddav"), ":nresults"));
						nresult.setTextContent(SBStrUtils.intToStr(limit));
						limitElem.appendChild(nresult);
					}
				}
				// A recipients list with count 0 adds no href, which agrees with the query choice
				// above. Children end up in the order prop or allprop, filter, limit, then one
				// DAV: href per recipient.
				if (recipients != null)
				{
					stop = recipients.getCount() - 1;
					if (stop >= 0)
					{
						i = 0;
						do 
						{
							TElXMLDOMElement hrefElem = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":href"));
							hrefElem.setTextContent(recipients.getString(i));
							addressbook.appendChild(hrefElem);
							i++;
						}
						while (stop >= i);
					}
				}
				// The finished body is serialized once; the stream is rewound after the inner
				// finally has freed the document, codec and map.
				reqDoc.saveToStream(reqStream, (short) 0, codec);
			}
			finally
			{
				Object[] o_reqDoc = new Object[] {reqDoc};
				SBUtils.freeAndNil(o_reqDoc);reqDoc = (TElXMLDOMDocument) o_reqDoc[0];
				Object[] o_codec = new Object[] {codec};
				SBUtils.freeAndNil(o_codec);codec = (TElXMLCodec) o_codec[0];
				Object[] o_map = new Object[] {map};
				SBUtils.freeAndNil(o_map);map = (TElWebDAVNamespacePrefixMap) o_map[0];
			}
			reqStream.setPosition(0);
			result = customRequest(objURL, "REPORT", reqStream, false);
		}
		finally
		{
			Object[] o_reqStream = new Object[] {reqStream};
			SBUtils.freeAndNil(o_reqStream);reqStream = (TElStream) o_reqStream[0];
		}
		return result;
	}

	/**
	 * Creates copy of resource 
	 * @param destURL the new location of the copied object.
	 * @param depth the depth of the copy, sent only when useDepth is set.
	 * @param overwrite if false, an existing resource is not overwritten.
	*/
	public final int copy(String objURL, String destURL, TSBWebDAVDepth depth, boolean overwrite, boolean useDepth, String ifHeader)
	{
		// Destination is always sent. Depth is sent only when useDepth is set, so depth is
		// otherwise ignored. Overwrite: F is added only when overwrite is false; when it is true,
		// no Overwrite header is sent at all.
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add(concat("Destination: ", destURL));
		if (useDepth)
		{
			FRequestParameters.getCustomHeaders().add(concat("Depth: ", SBWebDAVCommon.depthToStr(depth)));
		}
		if (!overwrite)
		{
			FRequestParameters.getCustomHeaders().add("Overwrite: F");
		}
		if ((ifHeader != null && (ifHeader.length() > 0)))
		{
			FRequestParameters.getCustomHeaders().add(concat("If: ", ifHeader));
		}
		// COPY carries no body; only the headers set above describe the request.
		return customRequest(objURL, "COPY");
	}

	/**
	 * Removes resource from folder
	*/
	public final int delete(String URL, String ifHeader)
	{
			// Adds an If header only for a non-empty ifHeader and then calls the inherited delete
			// with the header list left as set here.
			int result;
		FRequestParameters.getCustomHeaders().clear();
		if ((ifHeader != null && (ifHeader.length() > 0)))
		{
			FRequestParameters.getCustomHeaders().add(concat("If: ", ifHeader));
		}
		result = delete(URL);
		return result;
	}

	/**
	 * Tells whether the string looks like a URL (contains "://") or an absolute path.
	*/
	public final boolean isURL(String s)
	{
			boolean result;
		// Logs the input only when a dumper is installed and its level ordinal is not 0; the
		// logging does not affect the result.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "IsURL", concat("S: ", s));
		}
		result = true;
		if (s == null || (s.length() <= 0) || (SBStrUtils.stringIndexOf(s, "://") <= 1 && s.charAt(0) != 0x2F))
			result = false;
		return result;
	}

	/**
	 * Creates a collection
	*/
	public final int mkCol(String URL, String ifHeader)
	{
			// Sends MKCOL with no body; the only header that can be set is an optional If.
			int result;
		FRequestParameters.getCustomHeaders().clear();
		if ((ifHeader != null && (ifHeader.length() > 0)))
		{
			FRequestParameters.getCustomHeaders().add(concat("If: ", ifHeader));
		}
		result = customRequest(URL, "MKCOL");
		return result;
	}

	/**
	 * Extended version of MkCol method that creates an address book collection
	*/
	public final int mkColEx(String objURL, String displayName, String description, String language, String ifHeader)
	{
			// Builds an extended MKCOL body that sets resourcetype to a DAV: collection plus a
			// CardDAV addressbook, together with displayname and addressbook-description, and
			// returns the customRequest result. The prefixes D: and C: are written literally here
			// instead of coming from a prefix map.
			int result;
		TElStream stream = new TElMemoryStream();
		try
		{
			TElXMLDOMDocument doc = new TElXMLDOMDocument();
			try
			{
				TElXMLDOMNode xmlMkCol = doc.createElementNS("DAV:", "D:" + "mkcol");
				doc.appendChild(xmlMkCol);
				TElXMLDOMNode xmlSet = doc.createElementNS("DAV:", "D:" + "set");
				xmlMkCol.appendChild(xmlSet);
				TElXMLDOMNode xmlProp = doc.createElementNS("DAV:", "D:" + "prop");
				xmlSet.appendChild(xmlProp);
				TElXMLDOMElement resourceType = doc.createElementNS("DAV:", "D:" + "resourcetype");
				resourceType.appendChild(doc.createElementNS("DAV:", "D:" + "collection"));
				resourceType.appendChild(doc.createElementNS("urn:ietf:params:xml:ns:carddav", "C:" + "addressbook"));
				xmlProp.appendChild(resourceType);
				TElXMLDOMElement dispName = doc.createElementNS("DAV:", "D:" + "displayname");
				dispName.setTextContent(displayName);
				xmlProp.appendChild(dispName);
				TElXMLDOMElement addressbookDescription = doc.createElementNS("urn:ietf:params:xml:ns:carddav", "C:" + "addressbook-description");
				// The language is written as an xml:lang attribute, in the XML namespace, on the
				// description element.
				addressbookDescription.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang", language);
				addressbookDescription.setTextContent(description);
				xmlProp.appendChild(addressbookDescription);
				// Saves with the "utf-8" encoding name rather than a codec object, and rewinds
				// inside the try so the stream is ready before doc is freed.
				doc.saveToStream(stream, (short) 0, "utf-8");
				stream.setPosition(0);
			}
			finally
			{
				Object[] o_doc = new Object[] {doc};
				SBUtils.freeAndNil(o_doc);doc = (TElXMLDOMDocument) o_doc[0];
			}
			// Headers are cleared only after the body has been built, so an exception while
			// building leaves the previous headers untouched.
			FRequestParameters.getCustomHeaders().clear();
			if ((ifHeader != null && (ifHeader.length() > 0)))
			{
				FRequestParameters.getCustomHeaders().add(concat("If: ", ifHeader));
			}
			result = customRequest(objURL, "MKCOL", stream, false);
		}
		finally
		{
			Object[] o_stream = new Object[] {stream};
			SBUtils.freeAndNil(o_stream);stream = (TElStream) o_stream[0];
		}
		return result;
	}

	/**
	 * Moves resource from one location to another
	*/
	public final int move(String sourceURL, String destURL, TSBWebDAVDepth depth, boolean overwrite, String ifHeader)
	{
			// Unlike copy, Depth is always sent here. Destination, Depth and the optional
			// Overwrite: F and If headers make up the whole request, because MOVE carries no body.
			int result;
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add(concat("Destination: ", destURL));
		FRequestParameters.getCustomHeaders().add(concat("Depth: ", SBWebDAVCommon.depthToStr(depth)));
		if (!overwrite)
		{
			FRequestParameters.getCustomHeaders().add("Overwrite: F");
		}
		if ((ifHeader != null && (ifHeader.length() > 0)))
		{
			FRequestParameters.getCustomHeaders().add(concat("If: ", ifHeader));
		}
		result = customRequest(sourceURL, "MOVE");
		return result;
	}

	public final int principalPropertySearchReport(String URL, TElWebDAVPropertyInfoList props, TElStringList values, TElWebDAVPropertyInfoList searchProp, boolean applyToPrincipalCollectionSet)
	{
			int result;
		// props and values are parallel lists: entry i of values is the match text for entry i of
		// props. Different counts throw before any header is touched; searchProp must be non-null
		// as well.
		if (values.getCount() != props.getCount())
			throw new EElWebDAVClientError("Invalid method parameters");
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Depth: 0");
		TElStream reportStream = new TElMemoryStream();
		try
		{
			TElWebDAVNamespacePrefixMap map = new TElWebDAVNamespacePrefixMap(true);
			TElXMLDOMDocument reqDoc = new TElXMLDOMDocument();
			TElXMLCodec codec = new TElXMLUTF8Codec();
			codec.setWriteBOM(false);
			try
			{
				int i = 0;
				int stop = props.getCount() - 1;
				if (stop >= i)
					do 
					{
						// Namespaces from both props and searchProp are added to the map before
						// the root and the property elements are created.
						map.addNS(props.getItem(i).getNS());
						i++;
					}
					while (stop >= i);
				i = 0;
				stop = searchProp.getCount() - 1;
				if (stop >= i)
					do 
					{
						map.addNS(searchProp.getItem(i).getNS());
						i++;
					}
					while (stop >= i);
				TElXMLDOMNode report = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":principal-property-search"));
				reqDoc.appendChild(report);
				i = 0;
				stop = props.getCount() - 1;
				if (stop >= i)
					do 
					{
						// Each pair becomes its own property-search element holding one prop and
						// one match. Example: props [displayname] and values ["abc"] give
						// property-search/prop/displayname followed by match "abc".
						TElXMLDOMNode propSearch = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":property-search"));
						report.appendChild(propSearch);
						TElXMLDOMNode prop = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":prop"));
						propSearch.appendChild(prop);
						prop.appendChild(reqDoc.createElementNS(props.getItem(i).getNS(), concatThree(map.getPrefix(props.getItem(i).getNS()), ":", props.getItem(i).getName())));
						TElXMLDOMElement match = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":match"));
						match.setTextContent(values.getString(i));
						propSearch.appendChild(match);
						i++;
					}
					while (stop >= i);
				// After all the property-search elements comes a single prop element listing
				// searchProp; an empty searchProp leaves it empty.
				TElXMLDOMNode prop = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":prop"));
				report.appendChild(prop);
				i = 0;
				stop = searchProp.getCount() - 1;
				if (stop >= i)
					do 
					{
						prop.appendChild(reqDoc.createElementNS(searchProp.getItem(i).getNS(), concatThree(map.getPrefix(searchProp.getItem(i).getNS()), ":", searchProp.getItem(i).getName())));
						i++;
					}
					while (stop >= i);
				// When the flag is set, an empty apply-to-principal-collection-set element is
				// appended last.
				if (applyToPrincipalCollectionSet)
				{
					report.appendChild(reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":apply-to-principal-collection-set")));
				}
				reqDoc.saveToStream(reportStream, (short) 0, codec);
			}
			finally
			{
				Object[] o_reqDoc = new Object[] {reqDoc};
				SBUtils.freeAndNil(o_reqDoc);reqDoc = (TElXMLDOMDocument) o_reqDoc[0];
				Object[] o_codec = new Object[] {codec};
				SBUtils.freeAndNil(o_codec);codec = (TElXMLCodec) o_codec[0];
				Object[] o_map = new Object[] {map};
				SBUtils.freeAndNil(o_map);map = (TElWebDAVNamespacePrefixMap) o_map[0];
			}
			reportStream.setPosition(0);
			result = customRequest(URL, "REPORT", reportStream, false);
		}
		finally
		{
			Object[] o_reportStream = new Object[] {reportStream};
			SBUtils.freeAndNil(o_reportStream);reportStream = (TElStream) o_reportStream[0];
		}
		return result;
	}

	public final int principalSearchPropertySetReport(String resURL)
	{
			// Sends a REPORT at Depth "0" whose body is only an empty
			// principal-search-property-set root; no parameter changes the body.
			int result;
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add("Depth: 0");
		TElStream reportStream = new TElMemoryStream();
		try
		{
			TElWebDAVNamespacePrefixMap map = new TElWebDAVNamespacePrefixMap(true);
			TElXMLDOMDocument reqDoc = new TElXMLDOMDocument();
			TElXMLCodec codec = new TElXMLUTF8Codec();
			codec.setWriteBOM(false);
			try
			{
				reqDoc.appendChild(reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":principal-search-property-set")));
				reqDoc.saveToStream(reportStream, (short) 0, codec);
			}
			finally
			{
				Object[] o_reqDoc = new Object[] {reqDoc};
				SBUtils.freeAndNil(o_reqDoc);reqDoc = (TElXMLDOMDocument) o_reqDoc[0];
				Object[] o_codec = new Object[] {codec};
				SBUtils.freeAndNil(o_codec);codec = (TElXMLCodec) o_codec[0];
				Object[] o_map = new Object[] {map};
				SBUtils.freeAndNil(o_map);map = (TElWebDAVNamespacePrefixMap) o_map[0];
			}
			reportStream.setPosition(0);
			result = customRequest(resURL, "REPORT", reportStream, false);
		}
		finally
		{
			Object[] o_reportStream = new Object[] {reportStream};
			SBUtils.freeAndNil(o_reportStream);reportStream = (TElStream) o_reportStream[0];
		}
		return result;
	}

	/**
	 * Sends a PROPFIND allprop request; the given properties are listed in an include element.
	*/
	public final int propFindAll(String URL, TElWebDAVPropertyInfoList info, TSBWebDAVDepth depth)
	{
			// Sends a PROPFIND allprop request and, when info has entries, adds an include element
			// listing them. The dumper calls only log and do not change what is sent.
			int result;
		byte[] s = new byte[0];
		int i;
		int stop;
		// Logging runs only with a dumper whose level ordinal is not 0, and it writes the name,
		// value and status of every entry in info.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "PropFindAll", concat("URL: ", URL));
			if ((info) != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "PropFindAll", concat("Properties: ", SBStrUtils.intToStr(info.getCount())));
				i = 0;
				stop = info.getCount() - 1;
				if (stop >= i)
					do 
					{
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "PropFindAll", concat("Name : ", info.getItem(i).getName()));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "PropFindAll", concat("Value : ", info.getItem(i).getValue()));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "PropFindAll", concat("Status : ", info.getItem(i).getStatus()));
						i++;
					}
					while (stop >= i);
			}
			// The depth is logged as its ordinal number, not as the header text sent to the
			// server.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "PropFindAll", concat("Depth: ", SBStrUtils.intToStr(depth.fpcOrdinal())));
		}
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add(concat("Depth: ", SBWebDAVCommon.depthToStr(depth)));
		TElMemoryStream stream = new TElMemoryStream();
		try
		{
			s = SBUtils.bytesOfString("<?xml version=\"1.0\" encoding=\"utf-8\" ?><A:propfind xmlns:A=\"DAV:\"><A:allprop/></A:propfind>");
			stream.write(s, 0, (s != null) ? s.length : 0);
			// Rewinding lets loadFromStream parse the template below, and it also leaves the
			// unchanged template ready to send when no entries are added.
			stream.setPosition(0);
			// A null or empty list sends the fixed allprop template unchanged.
			if (info != null && info.getCount() > 0)
			{
				TElWebDAVNamespacePrefixMap map = new TElWebDAVNamespacePrefixMap(true);
				TElXMLDOMDocument reqDoc = new TElXMLDOMDocument();
				TElXMLCodec codec = new TElXMLUTF8Codec();
				codec.setWriteBOM(false);
				try
				{
					reqDoc.loadFromStream(stream);
					// include is appended after allprop in the root, created in DAV: with an
					// unprefixed name.
					TElXMLDOMNode include = reqDoc.getDocumentElement().appendChild(reqDoc.createElementNS("DAV:", "include"));
					i = 0;
					stop = info.getCount() - 1;
					if (stop >= i)
						do 
						{
							// Namespaces are added in a first pass so that every getPrefix call in
							// the second pass runs after all of them have been added.
							map.addNS(info.getItem(i).getNS());
							i++;
						}
						while (stop >= i);
					i = 0;
					stop = info.getCount() - 1;
					if (stop >= i)
						do 
						{
							include.appendChild(reqDoc.createElementNS(info.getItem(i).getNS(), concatThree(map.getPrefix(info.getItem(i).getNS()), ":", info.getItem(i).getName())));
							i++;
						}
						while (stop >= i);
					// Drops the template bytes so that only the re-saved document is sent, saves
					// it with the "utf-8" encoding name, and rewinds for the request.
					stream.setLength(0);
					reqDoc.saveToStream(stream, (short) 0, "utf-8");
					stream.setPosition(0);
				}
				finally
				{
					Object[] o_reqDoc = new Object[] {reqDoc};
					SBUtils.freeAndNil(o_reqDoc);reqDoc = (TElXMLDOMDocument) o_reqDoc[0];
					Object[] o_codec = new Object[] {codec};
					SBUtils.freeAndNil(o_codec);codec = (TElXMLCodec) o_codec[0];
					Object[] o_map = new Object[] {map};
					SBUtils.freeAndNil(o_map);map = (TElWebDAVNamespacePrefixMap) o_map[0];
				}
			}
			// Both paths reach this point with the stream at position 0.
			result = customRequest(URL, "PROPFIND", stream, false);
		}
		finally
		{
			Object[] o_stream = new Object[] {stream};
			SBUtils.freeAndNil(o_stream);stream = (TElMemoryStream) o_stream[0];
			byte[][] o_s = new byte[1][];
			ArrayHelper.initByteArrays(o_s, 0);
			o_s[0] = s;
			SBUtils.releaseArray(o_s);
		}
		// The result is logged after the stream and the template bytes have been released.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVClient", "SBHTTPSWebDAVClient", "TElHTTPSWebDAVClient", "PropFindAll", concat("Result: ", SBStrUtils.intToStr(result)));
		}
		return result;
	}

	/**
	 * Method sets properties values to a resource
	 * remove - can be nil
	*/
	public final int propPatch(String URL, TElWebDAVPropertyInfoList set, TElWebDAVPropertyInfoList remove, String ifHeader)
	{
			// Builds a propertyupdate body with a set section for set and a remove section for
			// remove, in that order, sends it as PROPPATCH and returns the customRequest result.
			int result;
		FRequestParameters.getCustomHeaders().clear();
		if ((ifHeader != null && (ifHeader.length() > 0)))
		{
			FRequestParameters.getCustomHeaders().add(concat("If: ", ifHeader));
		}
		TElStream reqStream = new TElMemoryStream();
		try
		{
			// This map is created with false, unlike the true passed by the other builders in this
			// class.
			TElWebDAVNamespacePrefixMap map = new TElWebDAVNamespacePrefixMap(false);
			TElXMLDOMDocument reqDoc = new TElXMLDOMDocument();
			TElXMLCodec codec = new TElXMLUTF8Codec();
			codec.setWriteBOM(false);
			try
			{
				TElXMLDOMNode prop;
				TElXMLDOMElement nsprefs;
				TElXMLDOMNode setElem;
				TElXMLDOMNode removeElem;
				int i;
				int stop;
				// Namespaces from both lists are added to the map before the root asks for the
				// DAV: prefix.
				if (set != null)
				{
					i = 0;
					stop = set.getCount() - 1;
					if (stop >= i)
						do 
						{
							map.addNS(set.getItem(i).getNS());
							i++;
						}
						while (stop >= i);
				}
				if (remove != null)
				{
					i = 0;
					stop = remove.getCount() - 1;
					if (stop >= i)
						do 
						{
							map.addNS(remove.getItem(i).getNS());
							i++;
						}
						while (stop >= i);
				}
				TElXMLDOMElement propupdate = reqDoc.createElementNS("DAV:", concat(map.getPrefix("DAV:"), ":propertyupdate"));
				reqDoc.appendChild(propupdate);
				// A null or empty set writes no set element; if remove is also null or empty, the
				// body is an empty propertyupdate.
				if (set == null || (set.getCount() <= 0))
				{
				}
				else
				{
					// set and its prop child take the root's namespace URI and unprefixed names.
					setElem = propupdate.appendChild(reqDoc.createElementNS(propupdate.getNamespaceURI(), "set"));
					prop = setElem.appendChild(reqDoc.createElementNS(setElem.getNamespaceURI(), "prop"));
					i = 0;
					stop = set.getCount() - 1;
					if (stop >= i)
						do 
						{
							nsprefs = reqDoc.createElementNS(set.getItem(i).getNS(), concatThree(map.getPrefix(set.getItem(i).getNS()), ":", set.getItem(i).getName()));
							// Each value becomes the inner XML of its property element, which is
							// named with the map's prefix and the entry's name.
							nsprefs.setInnerXML(set.getItem(i).getValue());
							prop.appendChild(nsprefs);
							i++;
						}
						while (stop >= i);
				}
				if (remove == null)
				{
				}
				else
				{
					// An empty remove list writes no remove element, just as a null one does.
					if (!(remove.getCount() > 0))
					{
					}
					else
					{
						setElem = propupdate.appendChild(reqDoc.createElementNS(propupdate.getNamespaceURI(), "remove"));
						removeElem = setElem.appendChild(reqDoc.createElementNS(setElem.getNamespaceURI(), "prop"));
						i = 0;
						stop = remove.getCount() - 1;
						if (stop >= i)
							do 
							{
								// Remove entries contribute only their namespace and name; their
								// values are not read.
								removeElem.appendChild(reqDoc.createElementNS(remove.getItem(i).getNS(), concatThree(map.getPrefix(remove.getItem(i).getNS()), ":", remove.getItem(i).getName())));
								i++;
							}
							while (stop >= i);
					}
				}
				reqDoc.saveToStream(reqStream, (short) 0, codec);
			}
			finally
			{
				Object[] o_reqDoc = new Object[] {reqDoc};
				SBUtils.freeAndNil(o_reqDoc);reqDoc = (TElXMLDOMDocument) o_reqDoc[0];
				Object[] o_codec = new Object[] {codec};
				SBUtils.freeAndNil(o_codec);codec = (TElXMLCodec) o_codec[0];
				Object[] o_map = new Object[] {map};
				SBUtils.freeAndNil(o_map);map = (TElWebDAVNamespacePrefixMap) o_map[0];
			}
			reqStream.setPosition(0);
			result = customRequest(URL, "PROPPATCH", reqStream, false);
		}
		finally
		{
			Object[] o_reqStream = new Object[] {reqStream};
			SBUtils.freeAndNil(o_reqStream);reqStream = (TElStream) o_reqStream[0];
		}
		return result;
	}

	/**
	 * Unlocks resource
	*/
	public final int unlock(String objURL, String LockToken)
	{
		// Sends LockToken after "Lock-Token: " exactly as it is given, so the caller must supply
		// any brackets the server expects.
		FRequestParameters.getCustomHeaders().clear();
		FRequestParameters.getCustomHeaders().add(concat("Lock-Token: ", LockToken));
		return customRequest(objURL, "UNLOCK");
	}

	/**
	 * Concatenates two strings through the runtime string helper.
	*/
	private static String concat(String first, String second)
	{
		// The result slot is set to an empty string before ArrayHelper.concat writes first joined
		// with second into it.
		String[] result = new String[1];
		ArrayHelper.initStrings(result, 0);
		result[0] = "";
		ArrayHelper.concat(first, second, result);
		return result[0];
	}

	/**
	 * Concatenates three strings through the runtime string helper.
	*/
	private static String concatThree(String first, String second, String third)
	{
		// Places the three parts in an array in order and lets concatAll write their join into
		// result[0]; for example, "D", ":" and "prop" give "D:prop", the form used for prefixed
		// element names throughout this class.
		String[] result = new String[1];
		ArrayHelper.initStrings(result, 0);
		result[0] = "";
		String[] parts = new String[3];
		ArrayHelper.initStrings(parts, 0);
		parts[0] = first;
		parts[1] = second;
		parts[2] = third;
		ArrayHelper.concatAll(result, parts);
		return result[0];
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
