package obnorix.DAVServer;

import m.ArrayHelper;
import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLUTF8Codec;

/**
*  WebDAV request dispatching and response formatting in server side. 
 **/

public class TElWebDAVServer extends TElTransportControlBase {

	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElCustomFileSystemAdapter FFSAdapter;
	protected String FRespXML;
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElMemoryStream FResponse = new TElMemoryStream();
	protected boolean FAllowInfinity;

	/**
	 * Handles a PROPFIND request (or a CardDAV / CalDAV report) and writes a multistatus response.
	 */
	public final void processPropfindReq(TElXMLDOMElement root, boolean defaultZeroDepth) {
		try {
			PropfindContext context = new PropfindContext();
			TSBBoolean resourceFlag = new TSBBoolean();
			TSBInteger privileges = new TSBInteger();
			context.owner = this;
			TElDumper dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				if (root != null) {
					String[] message = new String[1];
					ArrayHelper.initElement(message, 0);
					message[0] = "";
					ArrayHelper.concat(message, "Root: ", root.getInnerXML());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer",
							"TElWebDAVServer", "ProcessPropfindReq", message[0]);
				}
				String[] message = new String[1];
				ArrayHelper.initElement(message, 0);
				message[0] = "";
				ArrayHelper.concat(message, "DefaultZeroDepth: ", SBUtils.sbBoolToStr(defaultZeroDepth));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "ProcessPropfindReq", message[0]);
				String[] urlMessage = new String[1];
				ArrayHelper.initElement(urlMessage, 0);
				urlMessage[0] = "";
				ArrayHelper.concat(urlMessage, "FCurrentRequest URL: ", FCurrentRequest.getURL());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer",
						"TElWebDAVServer", "ProcessPropfindReq", urlMessage[0]);
			}

			if (!resourceExists(FCurrentRequest.getURL(), resourceFlag)) {
				doStatusCode(404);
				return;
			}

			TSBInteger.assign(-1).fpcDeepCopy(privileges);
			if (doGetUserPrivileges(FCurrentRequest.getURL(), privileges)
					&& TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpRead),
					SBWebDAVServer.wdpRead)) {
				reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
				return;
			}

			TElVFSEntryInformationList entries;
			if (TSBBoolean.not(resourceFlag)) {
				entries = new TElVFSEntryInformationList();
			} else {
				entries = null;
			}

			TSBWebDAVDepth depth;
			try {
				depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(),
						"Depth"));
			} catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e)) {
					throw e;
				}
				// missing or malformed Depth header
				if (defaultZeroDepth) {
					depth = TSBWebDAVDepth.wddZero;
				} else {
					depth = TSBWebDAVDepth.wddInfinity;
				}
			}

			TSBFileType type = null;
			boolean finiteDepthRequired = TSBBoolean.and(resourceFlag, depth.fpcOrdinal() == 2);
			if (!finiteDepthRequired) {
				type = resourceType(FCurrentRequest.getURL());
				finiteDepthRequired = !FAllowInfinity && type.fpcOrdinal() == 2 && depth.fpcOrdinal() == 2;
			}
			if (finiteDepthRequired) {
				String[] respXML = new String[1];
				ArrayHelper.initElement(respXML, 0);
				respXML[0] = FRespXML;
				String[] parts = new String[5];
				ArrayHelper.initElement(parts, 0);
				parts[0] = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:propfind-finite-depth><D:href>";
				parts[1] = encodeXMLText(FCurrentRequest.getURL());
				parts[2] = "</D:href>";
				parts[3] = "</D:propfind-finite-depth>";
				parts[4] = "</D:error>";
				ArrayHelper.concatAll(respXML, parts);
				FRespXML = respXML[0];
				doStatusCode(403);
				return;
			}

			TElXMLDOMDocument document = root == null ? new TElXMLDOMDocument() : root.getOwnerDocument();
			TElXMLDOMDocument responseDocument = new TElXMLDOMDocument();
			TElStringList hrefs = new TElStringList();
			TElXMLCodec codec = new TElXMLUTF8Codec();
			codec.setWriteBOM(false);
			TElWebDAVExtendedRequest request = null;
			try {
				boolean isAddressBook;
				boolean isCalendar;
				boolean isReport;
				TElXMLDOMElement documentElement;
				TSBWebDAVPropfindMode mode;
				if (FData.getLength() > 0L) {
					if (root == null) {
						try {
							FData.setPosition(0L);
							document.loadFromStream(FData);
						} catch (Exception e) {
							if (SBBaseClasses.defaultExceptionHandler(e)) {
								throw e;
							}
							doStatusCode(400);
							return;
						}
					}
					documentElement = document.getDocumentElement();
					if (documentElement == null) {
						doStatusCode(400);
						return;
					}
					if ((ArrayHelper.compareStrings(documentElement.getLocalName(), "addressbook-query") == 0
							|| ArrayHelper.compareStrings(documentElement.getLocalName(), "addressbook-multiget") == 0)
							&& ArrayHelper.compareStrings(documentElement.getNamespaceURI(),
							"urn:ietf:params:xml:ns:carddav") == 0) {
						isAddressBook = true;
						isCalendar = false;
					} else if ((ArrayHelper.compareStrings(documentElement.getLocalName(), "calendar-query") == 0
							|| ArrayHelper.compareStrings(documentElement.getLocalName(), "calendar-multiget") == 0)
							&& ArrayHelper.compareStrings(documentElement.getNamespaceURI(),
							"urn:ietf:params:xml:ns:caldav") == 0) {
						isAddressBook = false;
						isCalendar = true;
					} else {
						if (ArrayHelper.compareStrings(documentElement.getLocalName(), "propfind") != 0
								|| ArrayHelper.compareStrings(documentElement.getNamespaceURI(), "DAV:") != 0) {
							doStatusCode(400);
							return;
						}
						isAddressBook = false;
						isCalendar = false;
					}
					isReport = isAddressBook || isCalendar;
					if (isAddressBook) {
						request = new TElWebDAVAddressBookRequest();
					} else if (isCalendar) {
						request = new TElWebDAVCalendarRequest();
					}

					if (isReport) {
						try {
							if (!request.loadFromXML(documentElement)) {
								doStatusCode(400);
								return;
							}
						} catch (Exception e) {
							TElDumper exceptionDumper = SBDumper.Dumper;
							if (exceptionDumper != null && exceptionDumper.getLevel().fpcOrdinal() != 0) {
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "DAVServer",
										"SBWebDAVServer", "TElWebDAVServer", "ProcessPropfindReq", e);
							}
							doStatusCode(400);
							return;
						}
					}

					if (documentElement.getFirstChild() != null
							&& SBXMLUtils.findChildElementByLocalName(documentElement, "allprop") == null) {
						if (SBXMLUtils.findChildElementByLocalName(documentElement, "propname") != null) {
							mode = TSBWebDAVPropfindMode.pfmPropname;
						} else if (SBXMLUtils.findChildElementByLocalName(documentElement, "prop") != null) {
							mode = TSBWebDAVPropfindMode.pfmProp;
						} else {
							doStatusCode(400);
							return;
						}
					} else {
						mode = TSBWebDAVPropfindMode.pfmAllprop;
					}
				} else {
					// an empty body means allprop
					isCalendar = false;
					isReport = false;
					documentElement = null;
					isAddressBook = false;
					mode = TSBWebDAVPropfindMode.pfmAllprop;
				}

				if (isAddressBook && (type.fpcOrdinal() != 2 || depth.fpcOrdinal() == 0)) {
					doStatusCode(400);
					return;
				}

				if (!isReport) {
					hrefs.add(FCurrentRequest.getURL());
				}
				if (isReport && !SBStrUtils.stringEndsWith(request.getReportName(), "-query")) {
					// multiget reports list the requested resources themselves
					int lastHref = request.getHrefs().getCount() - 1;
					for (int i = 0; i <= lastHref; i++) {
						hrefs.add(request.getHrefs().getString(i));
					}
				} else if (TSBBoolean.not(resourceFlag) && type.fpcOrdinal() == 2 && depth.fpcOrdinal() != 0) {
					try {
						if (FFSAdapter.enumDirectoryEntries(FCurrentRequest.getURL(), "*", depth.fpcOrdinal() == 2,
								entries) != 0) {
							doStatusCode(500);
							return;
						}
						if (entries != null) {
							int lastEntry = entries.getCount() - 1;
							for (int i = 0; i <= lastEntry; i++) {
								String href;
								if (depth.fpcOrdinal() != 2) {
									String[] joined = new String[1];
									ArrayHelper.initElement(joined, 0);
									joined[0] = "";
									ArrayHelper.concat(joined, SBWebDAVCommon.urlAddPostfixSlash(FCurrentRequest.getURL()),
											SBWebDAVCommon.urlFixSlashes(entries.getItem(i).getFullName()));
									href = joined[0];
								} else {
									href = SBWebDAVCommon.urlAddPrefixSlash(SBWebDAVCommon.urlFixSlashes(entries.getItem(i)
											.getFullName()));
								}
								// collections get a trailing slash
								if (entries.getItem(i).getFileType().fpcOrdinal() == 2) {
									String[] joined = new String[1];
									ArrayHelper.initElement(joined, 0);
									joined[0] = href;
									ArrayHelper.concat(joined, href, "/");
									href = joined[0];
								}
								hrefs.add(href);
							}
						}
					} finally {
						SBUtils.freeAndNil(new Object[] {entries});
					}
				}

				TElXMLDOMNode multistatus = responseDocument.createElementNS("DAV:", appendPrefix("DAV:", "multistatus"));
				responseDocument.appendChild(multistatus);
				int lastResponse = hrefs.getCount() - 1;
				String reportNamespace = "";
				for (int index = 0; index <= lastResponse; index++) {
					// an address book query stops once its result limit is reached
					if (isReport && SBStrUtils.stringEquals(request.getReportName(), "addressbook-query")
							&& ((TElWebDAVAddressBookRequest) request).getLimit() > 0
							&& ((TElWebDAVAddressBookRequest) request).getLimit() == index) {
						multistatus.appendChild(buildInsufficientStorageElement(context, responseDocument,
								FCurrentRequest.getURL()));
						break;
					}

					int modeOrdinal = mode.fpcOrdinal();
					if (modeOrdinal == 2) {
						// allprop: standard properties, dead properties, report properties and included ones
						ArrayList properties = new ArrayList();
						try {
							for (int k = 1; k <= 10; k++) {
								TElWebDAVProperty property = getProperty("DAV:",
										SBWebDAVCommon.WebDAVStandardProperties[k - 1]);
								if (property == null) {
									doStatusCode(500);
									return;
								}
								properties.add_2(property);
							}
							int lastProperty = getPropertiesCount() - 1;
							for (int k = 0; k <= lastProperty; k++) {
								TElWebDAVProperty property = getPropertyByIndex(k);
								if (!property.getLive()) {
									properties.add_2(property);
								}
							}
							if (isAddressBook) {
								reportNamespace = "urn:ietf:params:xml:ns:carddav";
							} else if (isCalendar) {
								reportNamespace = "urn:ietf:params:xml:ns:caldav";
							}
							if (isReport) {
								int lastReportProperty = getPropertiesCount() - 1;
								for (int k = 0; k <= lastReportProperty; k++) {
									TElWebDAVProperty property = getPropertyByIndex(k);
									if (SBStrUtils.stringEquals(property.getNS(), reportNamespace)) {
										properties.add_2(property);
									}
								}
							}
							if (documentElement != null && documentElement.getFirstChild() != null) {
								TElXMLDOMElement include = SBXMLUtils.findChildElementByLocalName(documentElement,
										"include");
								if (include != null) {
									TElXMLDOMNode child = include.getFirstChild();
									while (child != null) {
										if (child.getNodeType() == 1) {
											TElWebDAVProperty property = getProperty(child.getNamespaceURI(),
													child.getLocalName());
											if (property != null && properties.indexOf(property) < 0) {
												properties.add_2(property);
											}
										}
										child = child.getNextSibling();
									}
								}
							}
							TElXMLDOMElement response = buildResponseElement(context, responseDocument,
									hrefs.getString(index), TSBInteger.assign(privileges), properties, null, true, false,
									request);
							if (response != null) {
								multistatus.appendChild(response);
							}
						} finally {
							SBUtils.freeAndNil(new Object[] {properties});
						}
					} else if (modeOrdinal == 1) {
						// propname: names only
						ArrayList properties = new ArrayList();
						try {
							buildPropnameList(hrefs.getString(index), properties);
							String href = hrefs.getString(index);
							int privilegeMask = TSBInteger.assign(privileges);
							boolean multiget = request != null
									&& SBStrUtils.stringEndsWith(request.getReportName(), "-multiget");
							TElXMLDOMElement response = buildResponseElement(context, responseDocument, href,
									privilegeMask, properties, null, false, multiget, request);
							if (response != null) {
								multistatus.appendChild(response);
							}
						} finally {
							SBUtils.freeAndNil(new Object[] {properties});
						}
					} else if (modeOrdinal == 0) {
						// prop: the requested properties, unknown ones are reported as missing
						ArrayList properties = new ArrayList();
						TSBObjectList missing = new TSBObjectList();
						try {
							TElXMLDOMNode child = SBXMLUtils.findChildElementByLocalName(documentElement, "prop")
									.getFirstChild();
							while (child != null) {
								if (child.getNodeType() == 1) {
									TElWebDAVProperty property = getProperty(child.getNamespaceURI(),
											child.getLocalName());
									if (property == null) {
										missing.add_2(new TElWebDAVPropertyInfo(child.getNamespaceURI(),
												child.getLocalName(), ""));
									} else {
										properties.add_2(property);
									}
								}
								child = child.getNextSibling();
							}
							String href = hrefs.getString(index);
							int privilegeMask = TSBInteger.assign(privileges);
							boolean multiget = request != null
									&& SBStrUtils.stringEndsWith(request.getReportName(), "-multiget");
							TElXMLDOMElement response = buildResponseElement(context, responseDocument, href,
									privilegeMask, properties, missing, true, multiget, request);
							if (response != null) {
								multistatus.appendChild(response);
							}
						} finally {
							SBUtils.freeAndNil(new Object[] {properties});
							SBUtils.freeAndNil(new Object[] {missing});
						}
					}
				}

				responseDocument.saveToStream(FResponse, (short) 0, codec);
				doStatusCode(207);
			} finally {
				if (request != null) {
					SBUtils.freeAndNil(new Object[] {request});
				}
				if (root == null) {
					SBUtils.freeAndNil(new Object[] {document});
				}
				SBUtils.freeAndNil(new Object[] {hrefs});
				SBUtils.freeAndNil(new Object[] {responseDocument});
				SBUtils.freeAndNil(new Object[] {codec});
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	private static String encodeXMLText(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
