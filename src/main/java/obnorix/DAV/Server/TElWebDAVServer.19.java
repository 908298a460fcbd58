package obnorix.DAV.Server;
import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLUTF8Codec;

public class TElWebDAVServer extends TElTransportControlBase
{
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElCustomFileSystemAdapter FFSAdapter;
	protected String FRespXML;
	protected TSBWebDAVListSubresourcesEvent FOnListSubresources = new TSBWebDAVListSubresourcesEvent();
	protected TSBWebDAVBeforeReadPropertiesEvent FOnBeforeReadProperties = new TSBWebDAVBeforeReadPropertiesEvent();
	protected TSBWebDAVAfterReadPropertiesEvent FOnAfterReadProperties = new TSBWebDAVAfterReadPropertiesEvent();
	/**
	 * FData holds the request body; FResponse receives the serialized multistatus.
	 */
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElMemoryStream FResponse = new TElMemoryStream();
	/**
	 * When true, PROPFIND with infinite depth is allowed on collections.
	 */
	protected boolean FAllowInfinity;

	/**
	 * Answers a PROPFIND, or a CardDAV/CalDAV query or multiget report, by building a multistatus
	 * document. RequestElement, when given, replaces parsing the body from FData.
	 */
	public final void processPropfindReq(final TElXMLDOMElement RequestElement, boolean DefaultZeroDepth, final int StatusCodeProc)
	{
		try
		{
			PropfindScope locals = new PropfindScope();
			TSBBoolean ResourceView = new TSBBoolean();
			TSBInteger DefPrivs = new TSBInteger();
			TSBInteger ReadProcStatus = new TSBInteger();
			TSBInteger ReadSubresProcStatus = new TSBInteger();
			TSBInteger StatusCode = new TSBInteger();
			TSBWebDAVPropfindMode mode = TSBWebDAVPropfindMode.pfmProp;
			TSBWebDAVDepth depth = TSBWebDAVDepth.wddZero;
			TSBFileType ResourceType = TSBFileType.sftUnknown;
			locals.owner = this;
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				if (RequestElement != null)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, locals.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPropfindReq", ("" + "Root: " + RequestElement.getInnerXML()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, locals.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPropfindReq", ("" + "DefaultZeroDepth: " + SBUtils.sbBoolToStr(DefaultZeroDepth)));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, locals.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPropfindReq", ("" + "FCurrentRequest URL: " + locals.owner.FCurrentRequest.getURL()));
			}

			// A nonzero StatusCodeProc is used as the read status for the request URL and every
			// subresource, and the before/after read events are never raised.
			if (StatusCodeProc != 0)
			{
				TSBInteger.assign(StatusCodeProc).fpcDeepCopy(ReadProcStatus);
			}
			else
			{
				// Status 1 is the default. A handler may change it, and 3 answers 503 at once,
				// before any status is reported from the finally below.
				ReadProcStatus = TSBInteger.assign(1);
				if (locals.owner.FOnBeforeReadProperties.method.handler != null)
				{
					locals.owner.FOnBeforeReadProperties.invoke(locals.owner, locals.owner.FCurrentRequest.getURL(), ReadProcStatus);
					if (TSBInteger.equal(ReadProcStatus,  3))
					{
						locals.owner.doStatusCode(503);
						return /* from method */;
					}
				}
			}

			// StatusCode starts at 400, so any return below that does not set it ends as a bad
			// request.
			StatusCode = TSBInteger.assign(400);
			mode = TSBWebDAVPropfindMode.pfmAllprop;
			TElXMLDOMDocument Resp = new TElXMLDOMDocument();
			TElStringList AlreadyIn = new TElStringList();
			ArrayList Props = new ArrayList();
			TSBObjectList PI = new TSBObjectList();
			TElWebDAVExtendedRequest WebDAVExtendedRequest = null;
			TElXMLDOMElement Multistatus = null;

			// a return below still runs the enclosing finally blocks
			try
			{
				try
				{
					try
					{
						String hdrval = TElHTTPUtils.getHeaderByName(locals.owner.FCurrentRequest.getCustomHeaders(), "Depth");
						depth = SBWebDAVCommon.strToDepth(hdrval);
					}
					catch (Exception E)
					{
						if (SBBaseClasses.defaultExceptionHandler(E, locals.owner.getInternalObjectID()))
							throw E;
						// A Depth header that fails to parse falls back to zero or infinity as the
						// caller chose.
						if (!DefaultZeroDepth)
							depth = TSBWebDAVDepth.wddInfinity;
						else
							depth = TSBWebDAVDepth.wddZero;
					}

					// Existence, privilege and depth checks apply only to status 1. ResourceView
					// and ResourceType are set only on this path.
					if (TSBInteger.equal(ReadProcStatus,  1))
					{
						if (!locals.owner.resourceExists(locals.owner.FCurrentRequest.getURL(), ResourceView))
						{
							StatusCode = TSBInteger.assign(404);
							return;
						}

						// -1 has every privilege bit set. If doGetUserPrivileges returns false,
						// the read check is skipped and -1 is passed on unchanged.
						TSBInteger.assign(-1).fpcDeepCopy(DefPrivs);
						if (locals.owner.doGetUserPrivileges(locals.owner.FCurrentRequest.getURL(), DefPrivs))
						{
							if (TSBInteger.not_equal(TSBInteger.and(DefPrivs, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead))
							{
								locals.owner.reportNeedPrivileges(locals.owner.FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
								return;
							}
						}

						// A resource view cannot be listed to infinite depth, so it is refused
						// with a propfind-finite-depth error body.
						if (TSBBoolean.and(ResourceView, depth == TSBWebDAVDepth.wddInfinity))
						{
							locals.owner.FRespXML = "" + "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:propfind-finite-depth><D:href>" + escapeXMLText(locals.owner.FCurrentRequest.getURL()) + "</D:href>" + "</D:propfind-finite-depth>" + "</D:error>";
							StatusCode = TSBInteger.assign(403);
							return;
						}

						ResourceType = locals.owner.resourceType(locals.owner.FCurrentRequest.getURL());
						// ordinal 2: the resource is a collection
						if ((!locals.owner.FAllowInfinity) && ((ResourceType.fpcOrdinal() == 2) && (depth == TSBWebDAVDepth.wddInfinity)))
						{
							// Infinite depth on a collection is refused unless FAllowInfinity is
							// set.
							locals.owner.FRespXML = "" + "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:propfind-finite-depth><D:href>" + escapeXMLText(locals.owner.FCurrentRequest.getURL()) + "</D:href>" + "</D:propfind-finite-depth>" + "</D:error>";
							StatusCode = TSBInteger.assign(403);
							return;
						}
					}

					TElXMLDOMDocument ReqDoc = null;
					TElXMLDOMElement ReqElem = null;
					TElXMLDOMElement RSN = null;
					TElXMLDOMNode Ticcn = null;
					String Filter = "*";
					boolean CuraaClient = false, CaldavClient = false;

					// A document created here from FData is freed in the finally below; a caller's
					// document is left alone.
					if (RequestElement == null)
						ReqDoc = new TElXMLDOMDocument();
					else
						ReqDoc = RequestElement.getOwnerDocument();

					try
					{
						// An empty body means allprop.
						if (SBStreams.streamSize(locals.owner.FData) > 0)
						{
							if (RequestElement == null)
							{
								try
								{
									// Rewound so the whole body is parsed whatever the stream's
									// current position.
									locals.owner.FData.setPosition(0);
									ReqDoc.loadFromStream(locals.owner.FData);
								}
								catch (Exception E)
								{
									if (SBBaseClasses.defaultExceptionHandler(E, locals.owner.getInternalObjectID()))
										throw E;
									StatusCode = TSBInteger.assign(400);
									return;
								}
							}
							ReqElem = ReqDoc.getDocumentElement();
							if (ReqElem == null)
							{
								StatusCode = TSBInteger.assign(400);
								return;
							}

							// Only the CardDAV and CalDAV query/multiget roots or DAV: propfind
							// are accepted; any other root answers 400.
							if (((ArrayHelper.compare(ReqElem.getLocalName(), "addressbook-query") == 0) || (ArrayHelper.compare(ReqElem.getLocalName(), "addressbook-multiget") == 0)) && (ArrayHelper.compare(ReqElem.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav") == 0))
							{
								CuraaClient = true;
							}
							else if (((ArrayHelper.compare(ReqElem.getLocalName(), "calendar-query") == 0) || (ArrayHelper.compare(ReqElem.getLocalName(), "calendar-multiget") == 0)) && (ArrayHelper.compare(ReqElem.getNamespaceURI(), "urn:ietf:params:xml:ns:caldav") == 0))
							{
								CaldavClient = true;
							}
							else if ((ArrayHelper.compare(ReqElem.getLocalName(), "propfind") != 0) || (ArrayHelper.compare(ReqElem.getNamespaceURI(), "DAV:") != 0))
							{
								StatusCode = TSBInteger.assign(400);
								return;
							}

							if (CuraaClient || CaldavClient)
							{
								if (CuraaClient)
									WebDAVExtendedRequest = new TElWebDAVAddressBookRequest();
								else if (CaldavClient)
									WebDAVExtendedRequest = new TElWebDAVCalendarRequest();

								// A parse failure or exception answers 400; the exception is
								// logged and not rethrown.
								try
								{
									if (!WebDAVExtendedRequest.loadFromXML(ReqElem))
									{
										StatusCode = TSBInteger.assign(400);
										return;
									}
								}
								catch (Exception E)
								{
									if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
									{
										SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, locals.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPropfindReq", E);
									}

									StatusCode = TSBInteger.assign(400);
									return;
								}
							}

							// Precedence: an empty root, then allprop, then propname, then prop. A
							// root whose children match none of these is rejected.
							if (ReqElem.getFirstChild() == null)
							{
								mode = TSBWebDAVPropfindMode.pfmAllprop;
							}
							else if (SBXMLUtils.findChildElementByLocalName(ReqElem, "allprop") != null)
							{
								mode = TSBWebDAVPropfindMode.pfmAllprop;
							}
							else if (SBXMLUtils.findChildElementByLocalName(ReqElem,"propname") != null)
							{
								mode = TSBWebDAVPropfindMode.pfmPropname;
							}
							else if (SBXMLUtils.findChildElementByLocalName(ReqElem, "prop") != null)
							{
								mode = TSBWebDAVPropfindMode.pfmProp;
							}
							else
							{
								StatusCode = TSBInteger.assign(400);
								return;
							}
						}
						else
							mode = TSBWebDAVPropfindMode.pfmAllprop;

						// A CardDAV report needs a collection and a depth other than zero.
						if ((TSBInteger.equal(ReadProcStatus,  1)) && (CuraaClient && ((ResourceType.fpcOrdinal() != 2) || (depth == TSBWebDAVDepth.wddZero))))
						{
							StatusCode = TSBInteger.assign(400);
							return;
						}

						if ((TSBInteger.equal(ReadProcStatus,  1)) && (mode == TSBWebDAVPropfindMode.pfmAllprop))
						{
							// The first ten standard DAV: properties must all be registered; a
							// missing one answers 500.
							for (int j = 0; j < 10; j++)
							{
								TElWebDAVProperty prop = locals.owner.getProperty("DAV:", SBWebDAVCommon.WebDAVStandardProperties[j]);
								if (prop == null)
								{
									StatusCode = TSBInteger.assign(500);
									return;
								}

								Props.add_2(prop);
							}

							for (int j = 0; j <= (locals.owner.getPropertiesCount() - 1); j++)
							{
								TElWebDAVProperty prop = locals.owner.getPropertyByIndex(j);
								if (!prop.getLive())
								{
									Props.add_2(prop);
								}
							}

							String NS = "";

							if (CuraaClient)
								NS = "urn:ietf:params:xml:ns:carddav";
							else if (CaldavClient)
								NS = "urn:ietf:params:xml:ns:caldav";

							if ((CuraaClient) || (CaldavClient))
							{
								for (int j = 0; j <= (locals.owner.getPropertiesCount() - 1); j++)
								{
									TElWebDAVProperty prop = locals.owner.getPropertyByIndex(j);
									if (SBStrUtils.stringEquals(prop.getNS(), NS))
									{
										Props.add_2(prop);
									}
								}
							}

							// An include element only adds known properties not already listed;
							// unknown names are ignored.
							if ((ReqElem != null) && ((ReqElem.getFirstChild() != null) && ((RSN = SBXMLUtils.findChildElementByLocalName(ReqElem, "include")) != null)))
							{
								Ticcn = RSN.getFirstChild();
								while (Ticcn != null)
								{
									// element nodes only
									if (Ticcn.getNodeType() == 1)
									{
										TElWebDAVProperty prop = locals.owner.getProperty(Ticcn.getNamespaceURI(), Ticcn.getLocalName());
										if ((prop != null) && (Props.indexOf(prop) < 0))
										{
											Props.add_2(prop);
										}
									}

									Ticcn = Ticcn.getNextSibling();
								}
							}
						}

						if (mode == TSBWebDAVPropfindMode.pfmProp)
						{
							// This child is known to exist: pfmProp is only chosen after it was
							// found. Unknown names go to PI with an empty value instead of failing
							// the request.
							for (Ticcn = SBXMLUtils.findChildElementByLocalName(ReqElem,"prop").getFirstChild(); Ticcn != null; Ticcn = Ticcn.getNextSibling())
							{
								// element nodes only
								if (Ticcn.getNodeType() == 1)
								{
									TElWebDAVProperty prop = locals.owner.getProperty(Ticcn.getNamespaceURI(), Ticcn.getLocalName());
									if (prop == null)
										PI.add_2(new TElWebDAVPropertyInfo(Ticcn.getNamespaceURI(), Ticcn.getLocalName(), ""));
									else
										Props.add_2(prop);
								}
							}
						}
					}
					finally
					{
						if (RequestElement == null)
						{
							Object[] __temp0 = { ReqDoc };
							SBUtils.freeAndNil(__temp0);
							ReqDoc = ((TElXMLDOMDocument)__temp0[0]);
						}
					}

					Multistatus = Resp.createElementNS("DAV:", locals.owner.appendPrefix("DAV:", "multistatus"));
					Resp.appendChild(Multistatus);

					// An extended report does not describe the request URL itself; only its hrefs
					// or listed subresources are reported.
					if (WebDAVExtendedRequest == null)
					{
						StatusCode = TSBInteger.assign(buildResourceProperties(locals, locals.owner.FCurrentRequest.getURL(), TSBInteger.assign(ReadProcStatus), mode, Props, PI, Resp, Multistatus, null, TSBInteger.assign(DefPrivs)));
					}
					else
					{
						StatusCode = TSBInteger.assign(207);
					}

					// Multiget reports, whose names do not end in "-query", report exactly the
					// hrefs they carry.
					if ((WebDAVExtendedRequest != null) && (!SBStrUtils.stringEndsWith(WebDAVExtendedRequest.getReportName(), "-query")))
					{
						for (int j = 0; j <= ((WebDAVExtendedRequest).getHrefs().getCount() - 1); j++)
							AlreadyIn.add((WebDAVExtendedRequest).getHrefs().getString(j));
					}
					else if (TSBInteger.equal(ReadProcStatus,  2) && (depth != TSBWebDAVDepth.wddZero))
					{
						TSBInteger.assign(0).fpcDeepCopy(ReadSubresProcStatus);
						if (locals.owner.FOnListSubresources.method.handler == null)
						{
							// Without a handler the status is set to a nonzero value, so a missing
							// subresource lister ends the request with 500.
							TSBInteger.assign(103474).fpcDeepCopy(ReadSubresProcStatus);
						}
						else
						{
							locals.owner.FOnListSubresources.invoke(locals.owner, locals.owner.FCurrentRequest.getURL(), depth == TSBWebDAVDepth.wddInfinity, AlreadyIn, ReadSubresProcStatus);
						}

						if (TSBInteger.not_equal(ReadSubresProcStatus,  0))
						{
							StatusCode = TSBInteger.assign(500);
							return;
						}
					}
					else if ((TSBInteger.equal(ReadProcStatus,  1)) && (TSBBoolean.not(ResourceView) && ((ResourceType.fpcOrdinal() == 2) && (depth != TSBWebDAVDepth.wddZero))))
					{
						TElVFSEntryInformationList Entries = new TElVFSEntryInformationList();
						try
						{
							if (locals.owner.FFSAdapter.enumDirectoryEntries(locals.owner.FCurrentRequest.getURL(), Filter, depth == TSBWebDAVDepth.wddInfinity, Entries) != 0)
							{
								StatusCode = TSBInteger.assign(500);
								return;
							}

							String FN = "";
							if (Entries.getCount() > 0)
							{
								for (int j = 0; j <= (Entries.getCount() - 1); j++)
								{
									// For infinite depth the entry's full name is used as a rooted
									// path. For depth 1 it is joined to the request URL: "/docs"
									// and "a.txt" give "/docs/a.txt", and a collection "sub" gives
									// "/docs/sub/".
									if (depth == TSBWebDAVDepth.wddInfinity)
									{
										FN = SBWebDAVCommon.urlAddPrefixSlash(SBWebDAVCommon.urlFixSlashes(Entries.getItem(j).getFullName()));
									}
									else
									{
										FN = FN + SBWebDAVCommon.urlAddPostfixSlash(locals.owner.FCurrentRequest.getURL()) + SBWebDAVCommon.urlFixSlashes(Entries.getItem(j).getFullName());
									}

									// collections get a trailing slash
									if (Entries.getItem(j).getFileType().fpcOrdinal() == 2)
										FN = FN + "/";

									AlreadyIn.add(FN);

									// Reset is needed because the depth-1 branch appends to FN.
									FN = "";
								}
							}
						}
						finally
						{
							Object[] __temp0 = { Entries };
							SBUtils.freeAndNil(__temp0);
							Entries = ((TElVFSEntryInformationList)__temp0[0]);
						}
					}
				}
				finally
				{
					// The after-read event for the request URL also fires when the block above
					// returns early (404, 403, 400, 500), with the status set at that point.
					if (StatusCodeProc == 0)
					{
						if (locals.owner.FOnAfterReadProperties.method.handler != null)
						{
							locals.owner.FOnAfterReadProperties.invoke(locals.owner, locals.owner.FCurrentRequest.getURL(), StatusCode);
						}
					}
				}

				// Status is checked before each entry, so the first failed entry stops the loop;
				// an earlier failure skips it entirely.
				for (int j = 0; j <= (AlreadyIn.getCount() - 1); j++)
				{
					if (!SBWebDAVServer.webDAVStatusCodeToBool(TSBInteger.assign(StatusCode)))
						return;
					else if ((WebDAVExtendedRequest != null) && ((SBStrUtils.stringEquals(WebDAVExtendedRequest.getReportName(), "addressbook-query")) && ((((TElWebDAVAddressBookRequest)WebDAVExtendedRequest).getLimit() > 0) && (((TElWebDAVAddressBookRequest)WebDAVExtendedRequest).getLimit() ==  j))))
					{
						Multistatus.appendChild(buildInsufficientStorageElement(locals, Resp, locals.owner.FCurrentRequest.getURL()));
						break;
					}
					else if (StatusCodeProc != 0)
					{
						TSBInteger.assign(StatusCodeProc).fpcDeepCopy(ReadProcStatus);
					}
					else
					{
						ReadProcStatus = TSBInteger.assign(1);
						if (locals.owner.FOnBeforeReadProperties.method.handler != null)
						{
							locals.owner.FOnBeforeReadProperties.invoke(locals.owner, AlreadyIn.getString(j), ReadProcStatus);
							if (TSBInteger.equal(ReadProcStatus,  3))
							{
								locals.owner.doStatusCode(503);
								return /* from method */;
							}
						}
					}

					try
					{
						StatusCode = TSBInteger.assign(buildResourceProperties(locals, AlreadyIn.getString(j), TSBInteger.assign(ReadProcStatus), mode, Props, PI, Resp, Multistatus, WebDAVExtendedRequest, TSBInteger.assign(DefPrivs)));
					}
					finally
					{
						if (StatusCodeProc == 0)
						{
							if (locals.owner.FOnAfterReadProperties.method.handler != null)
							{
								locals.owner.FOnAfterReadProperties.invoke(locals.owner, AlreadyIn.getString(j), StatusCode);
							}
						}
					}
				}

				// The multistatus body is written only on success, as UTF-8 without a byte order
				// mark.
				if (SBWebDAVServer.webDAVStatusCodeToBool(TSBInteger.assign(StatusCode)))
				{
					TElXMLCodec Codec = new TElXMLUTF8Codec();
					Codec.setWriteBOM(false);
					try
					{
						Resp.saveToStream(locals.owner.FResponse, (short)0, Codec);
					}
					finally
					{
						Object[] __temp0 = { Codec };
						SBUtils.freeAndNil(__temp0);
						Codec = ((TElXMLCodec)__temp0[0]);
					}
				}
			}
			finally
			{
				// Status is reported here on every path that got past the before-read check,
				// including the early returns above, which leave StatusCode at 400 unless they set
				// it. clearPropList must run before Props is freed, because it is given that list.
				locals.owner.doStatusCode( TSBInteger.assign(StatusCode));
				if (WebDAVExtendedRequest != null)
				{
					Object[] __temp0 = { WebDAVExtendedRequest };
					SBUtils.freeAndNil(__temp0);
					WebDAVExtendedRequest = ((TElWebDAVExtendedRequest)__temp0[0]);
				}

				clearPropList(locals, TSBInteger.assign(ReadProcStatus), mode, Props);
				Object[] __temp0 = { Props };
				SBUtils.freeAndNil(__temp0);
				Props = ((ArrayList)__temp0[0]);
				Object[] __temp1 = { PI };
				SBUtils.freeAndNil(__temp1);
				PI = ((TSBObjectList)__temp1[0]);
				Object[] __temp2 = { AlreadyIn };
				SBUtils.freeAndNil(__temp2);
				AlreadyIn = ((TElStringList)__temp2[0]);
				Object[] __temp3 = { Resp };
				SBUtils.freeAndNil(__temp3);
				Resp = ((TElXMLDOMDocument)__temp3[0]);
			}
		}
		catch (Throwable undeclared)
		{
			// lets checked exceptions pass without a throws clause
			throw rethrow(undeclared);
		}
	}

	/**
	 * Escapes the five XML special characters so a URL can go inside an element, e.g. "a&b"
	 * becomes "a&amp;b". Null is returned as null.
	 */
	private static String escapeXMLText(String s)
	{
		if (s == null)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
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
