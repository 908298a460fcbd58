package obnorix.DAVServer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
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
	protected TElWebDAVPrincipal FPrincipal;

	protected TElMemoryStream FResponse = new TElMemoryStream();
	/**
	 * Answers a principal-match REPORT with a 207 multistatus listing the resources whose matched
	 * property equals the current principal's URL. Failures set 401, 400 or 500 and write no body.
	 */
	public final void processPrincipalMatchReport(TSBWebDAVDepth depth, TElXMLDOMElement report, int privileges)
	{
		try
		{
			TElXMLDOMElement childNode;
			TElXMLDOMElement propNode;
			TSBObjectList propertyLName;
			ArrayList propertyNamespace;
			TElXMLDOMDocument doc;
			TElXMLCodec codec;
			TElVFSEntryInformationList files;
			TElStringList urls;
			TElWebDAVProperty property;
			TElWebDAVProperty requestedProperty;
			TElXMLDOMNode element;
			TElXMLDOMNode multistatusNode;
			$SBWebDAVServer$$_fpc_nestedvars$1193 nestedVars = new $SBWebDAVServer$$_fpc_nestedvars$1193();
			TSBBoolean isCollectionFlag = new TSBBoolean();
			TSBFileType sfType;
			TSBString principalUrl = new TSBString();

			nestedVars.$self = this;

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalMatchReport", "Depth: " + SBStrUtils.intToStr(depth.fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalMatchReport", "Base: " + report.getInnerXML());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalMatchReport", "Privileges: " + SBStrUtils.intToStr(privileges));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessPrincipalMatchReport", "FCurrentRequest URL: " + nestedVars.$self.FCurrentRequest.getURL());
			}
			// Stays unknown when the principal backend owns the URL, so the branch below
			// enumerates principals instead of directory entries.
			sfType = TSBFileType.sftUnknown;

			if (nestedVars.$self.FPrincipal == null)
			{
				nestedVars.$self.doStatusCode(401);
				return;
			}

			if (depth.fpcOrdinal() != 0)
			{
				/* Invalid Depth */
				nestedVars.$self.doStatusCode(400);
				return;
			}
			// A report that gives only self passes this check but still gets 400 further down,
			// because a principal-property child is required there.
			if (SBXMLUtils.findChildElementByLocalName(report, "principal-property") == null && SBXMLUtils.findChildElementByLocalName(report, "self") == null)
			{
				/* Neither principal-property nor self given */
				nestedVars.$self.doStatusCode(400);
				return;
			}

			/* If the principal backend has no such collection, the URL is taken from the file system */
			if (!nestedVars.$self.getACLOptions().getPrincipalBackend().collectionExists(nestedVars.$self.FCurrentRequest.getURL()))
			{
				sfType = nestedVars.$self.resourceType(nestedVars.$self.FCurrentRequest.getURL(), isCollectionFlag);
				// Outside the principal backend, only a resource of file-type ordinal 2 is
				// accepted.
				if (sfType.fpcOrdinal() != 2)
				{
					nestedVars.$self.doStatusCode(400);
					return;
				}
			}

			urls = new TElStringList();
			try
			{
				if (sfType.fpcOrdinal() != 2)
				{
					nestedVars.$self.getACLOptions().getPrincipalBackend().enumPrincipals(nestedVars.$self.FCurrentRequest.getURL(), urls);
				}
				else
				{
					files = new TElVFSEntryInformationList();
					try
					{
						// A nonzero result means the enumeration failed. The finally block still
						// frees the list on this early return.
						if (nestedVars.$self.FFSAdapter.enumDirectoryEntries(nestedVars.$self.FCurrentRequest.getURL(), "*", true, files) != 0)
						{
							nestedVars.$self.doStatusCode(500);
							return;
						}
						for (int i = 0; i <= files.getCount() - 1; i++)
						{
							urls.add(SBWebDAVCommon.urlAddPostfixSlash(nestedVars.$self.FCurrentRequest.getURL()) + SBWebDAVCommon.urlFixSlashes(files.getItem(i).getFullName()));
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {files});
					}
				}

				doc = new TElXMLDOMDocument();
				codec = new TElXMLUTF8Codec();
				// The XML body is written without a byte order mark.
				codec.setWriteBOM(false);
				try
				{
					propertyNamespace = new ArrayList();
					propertyLName = new TSBObjectList();
					try
					{
						childNode = SBXMLUtils.findChildElement(report, "principal-property", "DAV:", "");
						if (childNode != null)
						{
							childNode = SBWebDAVCommon.singleChildElement(childNode);
						}
						// A missing principal-property element, or a null from singleChildElement,
						// both give 400.
						if (childNode == null)
						{
							nestedVars.$self.doStatusCode(400);
							return;
						}
						property = nestedVars.$self.getProperty(childNode.getNamespaceURI(), childNode.getLocalName());
						// Only properties flagged for principal matching can serve as the match
						// key.
						if (property == null || !property.getPrincipalMatch())
						{
							nestedVars.$self.doStatusCode(400);
							return;
						}

						/* Requested properties: known ones and unknown ones are collected apart */
						propNode = SBXMLUtils.findChildElementByLocalName(report, "prop");
						if (propNode != null)
						{
							for (element = propNode.getFirstChild(); element != null; element = element.getNextSibling())
							{
								/* element nodes only */
								if (element.getNodeType() != 1)
								{
									continue;
								}
								requestedProperty = nestedVars.$self.getProperty(element.getNamespaceURI(), element.getLocalName());
								// Unknown names go to propertyLName as namespace and local name,
								// and known properties go to propertyNamespace. This keeps the two
								// kinds apart when each response is built.
								if (requestedProperty == null)
								{
									propertyLName.add_2(new TElWebDAVPropertyInfo(element.getNamespaceURI(), element.getLocalName(), ""));
								}
								else
								{
									propertyNamespace.add_2(requestedProperty);
								}
							}
						}

						multistatusNode = doc.createElementNS("DAV:", nestedVars.$self.appendPrefix("DAV:", "multistatus"));
						doc.appendChild(multistatusNode);
						for (int i = 0; i <= urls.getCount() - 1; i++)
						{
							// read fills principalUrl for this resource, and the same holder is
							// reused on every pass. A resource is listed only on an exact string
							// match with the principal's URL.
							property.read(urls.getString(i), principalUrl);
							if (SBStrUtils.stringEquals(TSBString.assign(principalUrl), nestedVars.$self.FPrincipal.getURL()))
							{
								multistatusNode.appendChild($processPrincipalMatchReport$3505$buildResponseElement(nestedVars, doc, urls.getString(i), privileges, propertyNamespace, propertyLName));
							}
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {propertyNamespace});
						SBUtils.freeAndNil(new Object[] {propertyLName});
					}
					// This is reached only when no 400 return happened above. An empty match list
					// still yields a 207 with an empty multistatus.
					doc.saveToStream(nestedVars.$self.FResponse, (short)0, codec);
					nestedVars.$self.doStatusCode(207);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {codec});
					SBUtils.freeAndNil(new Object[] {doc});
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {urls});
			}
		}
		catch (Throwable undeclared$)
		{
			// Rethrows any throwable, checked ones included, without declaring them.
			throw rethrow$(undeclared$);
		}
	}
}
