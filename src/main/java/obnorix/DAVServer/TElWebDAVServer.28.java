package obnorix.DAVServer;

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
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XML.TElXMLUTF8Codec;

/**
 * WebDAV server control. Report bodies are built as XML and written into FResponse, and the status
 * goes out through doStatusCode.
 */
public class TElWebDAVServer extends TElTransportControlBase {
	protected TElMemoryStream FResponse = new TElMemoryStream();
	protected ArrayList FPropList = new ArrayList();

	/**
	 * Handles the DAV:principal-property-search report. Only Depth 0 is accepted; any other depth,
	 * or a malformed body, gets status 400 and no body.
	 */
	public final void processPrincipalPropertySearchReport(TSBWebDAVDepth depth, TElXMLDOMElement input, int allowedMethodsMask) {
		try {
			SearchVars searchVars = new SearchVars();
			searchVars.server = this;
			// Used as a flag. It stays at 400 unless every DAV:property-search element parses. The
			// early return sits outside the inner finally so that nodes and nsmap are freed first.
			int httpStatusCode = 400;
			boolean isCollection;
			TElXMLNamespaceMap nsmap = null;
			TElXMLNodeSet nodes = null;

			TElDumper dbg = SBDumper.Dumper;
			if (dbg != null && dbg.getLevel().fpcOrdinal() != 0) {
				dbg.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer",
						"SBWebDAVServer", "TElWebDAVServer",
						"ProcessPrincipalPropertySearchReport",
						new StringBuilder().append("Depth: ")
								.append(SBStrUtils.intToStr(depth.fpcOrdinal()))
								.toString());
				dbg.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer",
						"SBWebDAVServer", "TElWebDAVServer",
						"ProcessPrincipalPropertySearchReport",
						new StringBuilder().append("Base LocalName: ")
								.append(input.getLocalName()).toString());
				dbg.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer",
						"SBWebDAVServer", "TElWebDAVServer",
						"ProcessPrincipalPropertySearchReport",
						new StringBuilder().append("Base: ")
								.append(input.getInnerXML()).toString());
				dbg.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer",
						"SBWebDAVServer", "TElWebDAVServer",
						"ProcessPrincipalPropertySearchReport",
						new StringBuilder().append("Privileges: ")
								.append(SBStrUtils.intToStr(allowedMethodsMask))
								.toString());
				dbg.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer",
						"SBWebDAVServer", "TElWebDAVServer",
						"ProcessPrincipalPropertySearchReport",
						new StringBuilder().append("FCurrentRequest URL: ")
								.append(searchVars.server.FCurrentRequest.getURL())
								.toString());
			}

			if (depth.fpcOrdinal() != 0) {
				doStatusCode(400);
			} else {
				// Without DAV:apply-to-principal-collection-set, the request URL itself must be a
				// principal collection known to the backend. Otherwise the request is refused with
				// 400.
				isCollection = SBXMLUtils.findChildElement(input,
						"apply-to-principal-collection-set", "DAV:", "") != null;
				if (isCollection
						|| this.getACLOptions()
								.getPrincipalBackend()
								.collectionExists(searchVars.server.FCurrentRequest.getURL())) {
					ArrayList matchList = new ArrayList();
					TElStringList matches = new TElStringList();
					try {
						nsmap = new TElXMLNamespaceMap();
						try {
							nsmap.addNamespace("D", "DAV:");

							nodes = input.selectNodes("D:property-search", nsmap);
							if (nodes.getCount() == 0) {
								doStatusCode(400);
							} else {

								if (nodes.getCount() - 1 >= 0) {
									for (int i = 0, stop_1 = nodes.getCount() - 1; i <= stop_1; i++) {
										TElXMLDOMElement propElem = SBXMLUtils
												.findChildElement(
														(TElXMLDOMElement) nodes
																.getNode(i),
														"prop", "DAV:", "");
										// Returning here still runs every enclosing finally, so
										// the lists and XML helpers are freed. The 400 status has
										// already been set.
										if (propElem == null) {
											doStatusCode(400);
											return;
										}
										TElXMLDOMElement propChild = SBWebDAVCommon
												.singleChildElement(propElem);
										TElWebDAVProperty prop = searchVars.server
												.getProperty(
														propChild.getNamespaceURI(),
														propChild.getLocalName());
										if (prop == null) {
											doStatusCode(400);
											return;
										}
										TElXMLDOMElement matchElem = SBXMLUtils
												.findChildElement(
														(TElXMLDOMElement) nodes
																.getNode(i),
														"match", "DAV:", "");
										if (matchElem == null) {
											doStatusCode(400);
											return;
										}
										// matchList and matches are parallel lists. Entry j of one
										// belongs with entry j of the other, and the filter loop
										// below depends on that pairing.
										matchList.add_2(prop);
										matches.add(matchElem.getTextContent());

									}
								}

								httpStatusCode = 0;
							}
						} finally {
							Object[] __tempObj = {nodes};
							nodes = null;
							SBUtils.freeAndNil(__tempObj);
							Object[] __tempObj2 = {nsmap};
							nsmap = null;
							SBUtils.freeAndNil(__tempObj2);
						}
						if (httpStatusCode != 0) {
							return;
						}

						TElStringList principals = new TElStringList();
						TElStringList matchingPrincipals = new TElStringList();
						try {
							// In collection-set mode, principals from every collection in the set
							// are appended to one list, in backend order.
							if (isCollection) {
								TElStringList col = new TElStringList();
								try {
									searchVars.server
											.getACLOptions()
											.getPrincipalBackend()
											.getPrincipalCollectionSet(
													searchVars.server.FCurrentRequest
															.getURL(), col);
									if (col.getCount() - 1 >= 0) {
										for (int i = 0, stop_2 = col.getCount() - 1; i <= stop_2; i++) {
											searchVars.server
													.getACLOptions()
													.getPrincipalBackend()
													.enumPrincipals(col.getString(i),
															principals);
										}
									}
								} finally {
									Object[] __tempObj4 = {col};
									col = null;
									SBUtils.freeAndNil(__tempObj4);
								}
							} else {
								searchVars.server
										.getACLOptions()
										.getPrincipalBackend()
										.enumPrincipals(
												this.FCurrentRequest.getURL(),
												principals);
							}

							// keep only the principals that satisfy every property-search condition
							if (principals.getCount() - 1 >= 0) {
								for (int i = 0, stop_3 = principals.getCount() - 1; i <= stop_3; i++) {
									// A principal is kept only if every condition matches.
									// matchList is never empty at this point, because at least one
									// DAV:property-search element was required.
									boolean check = true;
									if (matchList.getCount() - 1 >= 0) {
										for (int j = 0, stop_4 = matchList
												.getCount() - 1; j <= stop_4; j++) {
											if (!propertySearchCheck(searchVars,
													principals.getString(i),
													(TElWebDAVProperty) matchList
															.getItem(j),
													matches.getString(j))) {
												check = false;
												break;
											}
										}
									}
									if (check) {
										matchingPrincipals.add(principals.getString(i));
									}
								}
							}

							TElXMLDOMDocument doc = new TElXMLDOMDocument();
							TElXMLCodec codec = new TElXMLUTF8Codec();
							codec.setWriteBOM(false);
							try {
								ArrayList props = new ArrayList();
								TSBObjectList missingprops = new TSBObjectList();
								try {
									TElXMLDOMElement propelem = SBXMLUtils
											.findChildElement(input, "prop",
													"DAV:", "");
									if (propelem != null) {
										TElXMLDOMNode tempNode = propelem
												.getFirstChild();
										while (tempNode != null) {
											// element nodes only
											if (tempNode.getNodeType() == 1) {
												TElWebDAVProperty prop = searchVars.server
														.getProperty(tempNode
																.getNamespaceURI(),
																tempNode.getLocalName());
												if (prop == null) {
													// Requested properties the server does not define
													// are not an error here. They are collected with an
													// empty value and passed on separately from the
													// known ones.
													missingprops
															.add_2(new TElWebDAVPropertyInfo(
																	tempNode.getNamespaceURI(),
																	tempNode.getLocalName(),
																	""));
												} else {
													props.add_2(prop);
												}
											}
											tempNode = tempNode.getNextSibling();
										}
									}
									// The multistatus root is always written, so zero matching
									// principals still gives a 207 response with an empty
									// multistatus.
									TElXMLDOMNode respnode = doc
											.createElementNS(
													"DAV:",
													appendPrefix("DAV:",
															"multistatus"));
									doc.appendChild(respnode);
									if (matchingPrincipals.getCount() - 1 >= 0) {
										for (int i = 0, stop_5 = matchingPrincipals.getCount() - 1; i <= stop_5; i++) {
											// stop once the configured limit of matching principals is reached
											if (searchVars.server.getACLOptions()
													.getMatchingPrincipalsLimit() == i) {
												respnode.appendChild(buildInsufficientStorageElement(
														searchVars, doc,
														searchVars.server.FCurrentRequest
																.getURL()));
												break;
											} else {
												respnode.appendChild(buildResponseElement(
														searchVars,
														doc,
														matchingPrincipals.getString(i),
														allowedMethodsMask, props,
														missingprops));
											}
										}
									}

								} finally {
									Object[] __tempObj7 = {props};
									props = null;
									SBUtils.freeAndNil(__tempObj7);
									Object[] __tempObj6 = {missingprops};
									missingprops = null;
									SBUtils.freeAndNil(__tempObj6);
								}
								// The body is serialized into FResponse before the status is set.
								// The codec is UTF-8 without a BOM.
								doc.saveToStream(searchVars.server.FResponse, (short) 0, codec);
								doStatusCode(207);

							} finally {
								Object[] __tempObj3 = {codec};
								codec = null;
								SBUtils.freeAndNil(__tempObj3);
								Object[] __tempObj8 = {doc};
								doc = null;
								SBUtils.freeAndNil(__tempObj8);
							}
						} finally {
							Object[] __tempObj11 = {matchingPrincipals};
							matchingPrincipals = null;
							SBUtils.freeAndNil(__tempObj11);
							Object[] __tempObj5 = {principals};
							principals = null;
							SBUtils.freeAndNil(__tempObj5);
						}

					} finally {
						Object[] __tempObj9 = {matches};
						matches = null;
						SBUtils.freeAndNil(__tempObj9);

						Object[] __tempObj10 = {matchList};
						matchList = null;
						SBUtils.freeAndNil(__tempObj10);

					}

				} else {
					doStatusCode(400);
				}

			}
		} catch (Throwable undeclared) {
			// Any throwable, checked ones included, leaves the method through rethrow.
			throw rethrow(undeclared);
		}

	}

	/**
	 * Handles the DAV:principal-search-property-set report. Only Depth 0 is accepted. The reply
	 * lists every registered property whose search flag is set, with its description, and returns
	 * 200 even if none qualify.
	 */
	public final void processPrincipalSearchPropertySetReport(
			TSBWebDAVDepth depth, TElXMLDOMElement input) {
		if (depth.fpcOrdinal() != 0) {
			doStatusCode(400);
		} else {
			TElXMLDOMDocument xml = new TElXMLDOMDocument();
			TElXMLCodec codec = new TElXMLUTF8Codec();
			codec.setWriteBOM(false);
			try {
				TElXMLDOMNode respnode = xml.createElementNS("DAV:",
						appendPrefix("DAV:", "principal-search-property-set"));
				xml.appendChild(respnode);
				if (FPropList.getCount() - 1 >= 0) {
					for (int i = 0, stop_1 = FPropList.getCount() - 1; i <= stop_1; i++) {
						TElWebDAVProperty prop = getPropertyByIndex(i);
						if (prop.getSearch()) {
							TElXMLDOMNode n1 = xml.createElementNS("DAV:",
									appendPrefix("DAV:",
											"principal-search-property"));
							respnode.appendChild(n1);
							TElXMLDOMElement d = xml.createElementNS("DAV:",
									appendPrefix("DAV:", "description"));
							d.setTextContent(prop.getDescription());
							// The description language goes out as xml:lang in the XML namespace.
							d.setAttributeNS(
									"http://www.w3.org/XML/1998/namespace",
									"lang", prop.getDescLang());
							n1.appendChild(d);
							TElXMLDOMNode p1 = xml.createElementNS("DAV:",
									appendPrefix("DAV:", "prop"));
							n1.appendChild(p1);
							p1.appendChild(xml.createElementNS(prop.getNS(),
									appendPrefix(prop.getNS(), prop.getName())));
						}

					}
				}
				xml.saveToStream(FResponse, (short) 0, codec);
				doStatusCode(200);
			} finally {
				Object[] __tempObj2 = {codec};
				codec = null;
				SBUtils.freeAndNil(__tempObj2);
				Object[] __tempObj = {xml};
				xml = null;
				SBUtils.freeAndNil(__tempObj);
			}

		}

	}

	/**
	 * Runs PROPFIND processing with a null first argument and false as the second.
	 */
	public final void processPropfindReq() {
		processPropfindReq(null, false);
	}

}
