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
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLUTF8Codec;

public class TElWebDAVServer extends TElTransportControlBase 
{
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElCustomFileSystemAdapter FFSAdapter;
    protected TElWebDAVPrincipal FPrincipal;
    protected TSBWebDAVBeforeCreateCollectionEvent FOnBeforeCreateCollection = new TSBWebDAVBeforeCreateCollectionEvent();
    protected TSBWebDAVCreateCollectionEvent FOnCreateCollection = new TSBWebDAVCreateCollectionEvent();
    protected TSBWebDAVAfterCreateCollectionEvent FOnAfterCreateCollection = new TSBWebDAVAfterCreateCollectionEvent();
    protected TElMemoryStream FData = new TElMemoryStream();
    protected TElMemoryStream FResponse = new TElMemoryStream();
    
	public final void processMkColReq()
	{
		ProcessMkColReqNestedVars nestedVars = new ProcessMkColReqNestedVars();
		TSBBoolean vResExists = new TSBBoolean();
		TSBBoolean vIsCol = new TSBBoolean();
		TSBInteger prevPerm = new TSBInteger();
		TSBBoolean handled = new TSBBoolean();
		TSBInteger createResult = new TSBInteger();
		TSBInteger beforeCreateResult = new TSBInteger();
		TSBInteger afterCreateResult = new TSBInteger();
		
		try 
		{ 
			nestedVars.owner = this;
			// Debug output is written only when a dumper exists and its level ordinal is non-zero.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] urlMessage = new String[1];
				ArrayHelper.register(urlMessage, 0);
				urlMessage[0] = "";
				ArrayHelper.concat("FCurrentRequest URL: ", nestedVars.owner.FCurrentRequest.getURL(), urlMessage);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, nestedVars.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"ProcessMkColReq", urlMessage[0]);
			}
			
			boolean haveContent = SBStreams.streamSize(nestedVars.owner.FData) > 0L;
			// a request body is only accepted as an extended MKCOL of CardDAV
			if ((nestedVars.owner.getCardDAVOptions().getUseCardDAV())
				|| (!haveContent))
			{
				// A CardDAV request with a body needs AllowExtendedMkCol, otherwise it gets 403.
				if (!(nestedVars.owner.getCardDAVOptions().getUseCardDAV())
					|| (!(haveContent))
					|| (nestedVars.owner.getCardDAVOptions().getAllowExtendedMkCol()))
				{
					// The default is 1. A before-create handler may set 3 to refuse with 503, or 2
					// to create the collection itself through OnCreateCollection.
					TSBInteger.assign(1).fpcDeepCopy(beforeCreateResult);
					if (nestedVars.owner.FOnBeforeCreateCollection.method.b != null)
					{
						nestedVars.owner.FOnBeforeCreateCollection.invoke(nestedVars.owner,nestedVars.owner.FCurrentRequest.getURL(),beforeCreateResult);
						if (TSBInteger.equal(beforeCreateResult,3))
						{
							nestedVars.owner.doStatusCode(503);
							
							return;
						}
					}
					
					try 
					{ 
						if (TSBInteger.equal(beforeCreateResult,2))
						{
							if (nestedVars.owner.FOnCreateCollection.method.b != null)
							{
								TSBInteger.assign(0).fpcDeepCopy(createResult);
								nestedVars.owner.FOnCreateCollection.invoke(nestedVars.owner,nestedVars.owner.FCurrentRequest.getURL(),createResult);
							}
							else
							{
								// With no create handler, this non-zero result ends up as 500
								// below.
								TSBInteger.assign(103474).fpcDeepCopy(createResult);
							}
						}
						else if (nestedVars.owner.resourceExists(nestedVars.owner.FCurrentRequest.getURL(),vResExists))
						{
							TSBInteger.assign(405).fpcDeepCopy(afterCreateResult);
							
							return;
						}
						else
						{
							String parentDir = SBWebDAVCommon.urlExtractParent(nestedVars.owner.FCurrentRequest.getURL());
							boolean Granted;
							
							try 
							{ 
								// If no privilege information is returned, creation is allowed.
								// Otherwise the parent must carry the wdpBind bit.
								if (nestedVars.owner.doGetUserPrivileges(parentDir,prevPerm))
								{
									if (TSBInteger.not_equal(TSBInteger.and(prevPerm,SBWebDAVServer.wdpBind),SBWebDAVServer.wdpBind))
									{
										nestedVars.owner.reportNeedPrivileges(parentDir,SBWebDAVServer.wdpBind);
										
										Granted = false;
									}
									else
									{
										Granted = true;
									}
								}
								else
								{
									Granted = true;
								}
							} 
							finally 
							{ 
								// The parent path is released whether or not the privilege check
								// throws.
								String[] parentDirRef = new String[1];
								ArrayHelper.register(parentDirRef, 0);
								parentDirRef[0] = parentDir;
								SBUtils.releaseString(parentDirRef);
							} 
							
							if (Granted)
							{
								if (haveContent)
								{
									String[] pathArr = SBStrUtils.stringSplit(nestedVars.owner.FCurrentRequest.getURL(),'/',true); 
									// Every element of the split URL is checked through
									// currentPath. A hit that is a collection with resource type
									// ordinal 2 ends the request with 403 before anything is
									// created.
									for(int i = 0, stop = (pathArr != null ? pathArr.length : 0) - 1; i <= stop; i++)
									{
										int k = i + 1;
										String subPath = nestedVars.owner.currentPath(pathArr,k);
										
										if (TSBBoolean.and(nestedVars.owner.resourceType(subPath,vResExists,vIsCol).fpcOrdinal() == 2,(vIsCol)))
										{
											TSBInteger.assign(403).fpcDeepCopy(afterCreateResult);
											
											return;
										}
										
										String[] subPathRef = new String[1];
										ArrayHelper.register(subPathRef, 0);
										subPathRef[0] = subPath;
										SBUtils.releaseString(subPathRef);
									}
								}
								
								TSBInteger.assign(nestedVars.owner.FFSAdapter.directoryMake(nestedVars.owner.FCurrentRequest.getURL())).fpcDeepCopy(createResult);
							}
							else
							{
								return;
							}
						}
						
						TElXMLDOMDocument reqXML = null;
						TElXMLDOMDocument respXML = null;
						TElXMLUTF8Codec utf8Codec = null;
						ArrayList propset = null;
						TElStringList propval = null;
						boolean needToRemove = false;
						try 
						{ 
							TElXMLDOMNode nsNode;
							// A non-zero createResult of 103427 maps to 409; any other non-zero
							// value maps to 500.
							if (TSBInteger.not_equal(createResult,0))
							{
								(TSBInteger.equal(createResult,103427) ? TSBInteger.assign(409) : TSBInteger.assign(500)).fpcDeepCopy(afterCreateResult);
							}
							else
							{
								// The initial properties are written only on success. The content
								// type marks a directory, the language is copied from the request
								// header, the etag is random and the display name is the last URL
								// segment.
								nestedVars.owner.getProperty("DAV:", "getcontenttype").write(nestedVars.owner.FCurrentRequest.getURL(),TSBInteger.assign(beforeCreateResult),"httpd/unix-directory");
								nestedVars.owner.getProperty("DAV:", "getcontentlanguage").write(nestedVars.owner.FCurrentRequest.getURL(),TSBInteger.assign(beforeCreateResult),TElHTTPUtils.getHeaderByName(nestedVars.owner.FCurrentRequest.getCustomHeaders(),"Content-Language"));
								String newETagValue = SBWebDAVCommon.generateRandomStr(20);
								nestedVars.owner.getProperty("DAV:", "getetag").write(nestedVars.owner.FCurrentRequest.getURL(),TSBInteger.assign(beforeCreateResult),newETagValue);
								nestedVars.owner.getProperty("DAV:", "displayname").write(nestedVars.owner.FCurrentRequest.getURL(),TSBInteger.assign(beforeCreateResult),SBWebDAVCommon.urlExtractResourceName(nestedVars.owner.FCurrentRequest.getURL()));
								TSBInteger.assign(201).fpcDeepCopy(afterCreateResult);
							}
							
							if (haveContent && TSBInteger.equal(createResult,0))
							{
								// the new collection is removed again unless the request body is processed completely
								needToRemove = true;
								reqXML = new TElXMLDOMDocument();
								respXML = new TElXMLDOMDocument();
								utf8Codec = new TElXMLUTF8Codec();
								utf8Codec.setWriteBOM(false);
								propset = new ArrayList();
								propval = new TElStringList();
								try 
								{ 
									reqXML.loadFromStream(nestedVars.owner.FData);
								} 
								catch (Exception E)
								{
									// If the default handler claims the exception, it is rethrown.
									// Otherwise a malformed body gives 400, and the directory is
									// removed in the finally block.
									if (SBBaseClasses.defaultExceptionHandler(E,nestedVars.owner.getInternalObjectID()))
									{
										throw E;
									}
									TSBInteger.assign(400).fpcDeepCopy(afterCreateResult);
									return;
								} 
								
								TElXMLDOMElement docElem = reqXML.getDocumentElement();
								if (docElem == null || !docElem.getLocalName().equals("mkcol") || !docElem.getNamespaceURI().equals("DAV:"))
								{
									TSBInteger.assign(400).fpcDeepCopy(afterCreateResult);
								}
								else
								{
									nsNode = respXML.createElementNS("DAV:",nestedVars.owner.appendPrefix("DAV:","mkcol-response"));
									respXML.appendChild(nsNode);
									TElXMLDOMElement setTag = SBXMLUtils.findChildElementByLocalName(docElem,"set");
									if (setTag == null)
									{
										TSBInteger.assign(400).fpcDeepCopy(afterCreateResult);
									}
									else
									{
										TElXMLDOMElement propTag = SBXMLUtils.findChildElementByLocalName(setTag,"prop");
										TElXMLDOMElement collTag = SBXMLUtils.findChildElementByLocalName(propTag,"resourcetype");
										if (collTag == null)
										{
											TSBInteger.assign(400).fpcDeepCopy(afterCreateResult);
										}
										else if ((SBXMLUtils.findChildElement(collTag,"collection","DAV:","D") == null) || (SBXMLUtils.findChildElement(collTag,"addressbook","urn:ietf:params:xml:ns:carddav","C") == null))
										{
											TSBInteger.assign(400).fpcDeepCopy(afterCreateResult);
										}
										else
										{
											// DAV: properties that are protected, or already
											// written above, are skipped. Every other child,
											// including unknown properties with a null entry, is
											// kept, so propset and propval stay index-aligned.
											for(TElXMLDOMNode propNode = propTag.getFirstChild(); propNode != null; propNode = propNode.getNextSibling())
											{
												TElWebDAVProperty currentProperty = nestedVars.owner.getProperty(propNode.getNamespaceURI(),propNode.getLocalName());
												if (currentProperty != null && SBStrUtils.stringEquals(currentProperty.getNS(),"DAV:"))
												{
													if (currentProperty.getProtect())
													{
														continue;
													}
													else if (SBStrUtils.stringEquals(currentProperty.getName(),"getcontentlanguage"))
													{
														continue;
													}
													else if (SBStrUtils.stringEquals(currentProperty.getName(),"getetag"))
													{
														continue;
													}
													else if (SBStrUtils.stringEquals(currentProperty.getName(),"displayname"))
													{
														continue;
													}
												}
												propset.add_2(currentProperty);
												propval.add(((TElXMLDOMElement)(propNode)).getInnerXML());
											}
											
											if (nestedVars.owner.getCardDAVOptions().getOnSetAsAddressBook().method.b != null)
											{
												// The URL gets a trailing slash for the address
												// book. If the handler leaves handled false, the
												// result is 500 and the new collection is removed.
												nestedVars.owner.getCardDAVOptions().getOnSetAsAddressBook().invoke(nestedVars.owner,SBWebDAVCommon.urlAddPostfixSlash(nestedVars.owner.FCurrentRequest.getURL()),nestedVars.owner.FPrincipal,handled);
												if (TSBBoolean.not(handled))
												{
													TSBInteger.assign(500).fpcDeepCopy(afterCreateResult);
													return;
												}
											}
											
											TElXMLDOMElement respNode = processMkColReqBuildResponseElement(nestedVars, respXML,nestedVars.owner.FCurrentRequest.getURL(),TSBInteger.assign(beforeCreateResult),propset,propval);
											nsNode.appendChild(respNode);
											respXML.saveToStream(nestedVars.owner.FResponse,(short) 0,utf8Codec);
											TSBInteger.assign(201).fpcDeepCopy(afterCreateResult);
											// Cleared only after the response is serialised, so
											// the collection is kept only on full success.
											needToRemove = false;
										}
									}
								}
							}
						} 
						finally 
						{ 
							// Removal happens only while a body was being processed and failed
							// part-way. When beforeCreateResult is 2 the collection came from
							// OnCreateCollection, so the server leaves it in place.
							if (needToRemove && TSBInteger.not_equal(beforeCreateResult,2))
							{
								nestedVars.owner.FFSAdapter.directoryRemove(nestedVars.owner.FCurrentRequest.getURL());
							}
							
							// Each object is passed in a one-element array so freeAndNil can nil
							// the reference, and the local is read back afterwards.
							Object[] reqXMLRef = new Object[1];
							reqXMLRef[0] = reqXML;
							SBUtils.freeAndNil(reqXMLRef);
							reqXML = (TElXMLDOMDocument) reqXMLRef[0];
							Object[] respXMLRef = new Object[1];
							respXMLRef[0] = respXML;
							SBUtils.freeAndNil(respXMLRef);
							respXML = (TElXMLDOMDocument) respXMLRef[0];
							Object[] utf8CodecRef = new Object[1];
							utf8CodecRef[0] = utf8Codec;
							SBUtils.freeAndNil(utf8CodecRef);
							utf8Codec = (TElXMLUTF8Codec) utf8CodecRef[0];
							Object[] propsetRef = new Object[1];
							propsetRef[0] = propset;
							SBUtils.freeAndNil(propsetRef);
							propset = (ArrayList) propsetRef[0];
							Object[] propvalRef = new Object[1];
							propvalRef[0] = propval;
							SBUtils.freeAndNil(propvalRef);
							propval = (TElStringList) propvalRef[0];
						} 
					} 
					finally 
					{ 
						if (nestedVars.owner.FOnAfterCreateCollection.method.b != null)
						{
							nestedVars.owner.FOnAfterCreateCollection.invoke(nestedVars.owner,nestedVars.owner.FCurrentRequest.getURL(),afterCreateResult);
						}
						nestedVars.owner.doStatusCode(TSBInteger.assign(afterCreateResult));
					} 
					
					return;
				}
				
				nestedVars.owner.doStatusCode(403);
				return;
			}
			
			nestedVars.owner.doStatusCode(400);
			
			return;
		} 
		catch (Throwable thrown) 
		{ 
			throw rethrow$(thrown);
		} 
	}
    public final void processPropfindReq()
    {
        // Default overload: passes null, false and 0.
        processPropfindReq(null,false, 0);
    }
}
