package obnorix.XML.Security;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;
import support.ArrayHelper;

public abstract class TElXAdESProcessor extends TSBBaseObject
{
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected short FTimestampCanonicalizationMethod = 1;
	protected short FXAdESVersion = 1;
	protected short FXAdESForm = 1;
	protected TElXMLQualifyingProperties FQualifyingProperties = null;
	protected TElXMLReferenceList FReferences = null;
	
	/**
	 * Adds a timestamp of the given kind to the unsigned signature properties and returns the
	 * timestamping result, where 0 means the timestamp was inserted and the properties were
	 * reloaded. Throws EElXMLAdESError when the kind cannot be added to a signature of the current
	 * form.
	 */
	public final int addUnsignedPropertiesTimestamp(TElCustomTSPClient tspClient, int timestampKind, TElXMLCustomFormatter customFormatter)
	{
		int result = 0;
		// A signature timestamp (kind 1) is refused for forms 8 and 16. It is also refused for
		// forms above 5 once any SigAndRefs timestamp, V1 or V2, is already present.
		if ((timestampKind == 1) && 
			((FXAdESForm == 8) || (FXAdESForm == 16) || (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5) && 
			((FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps().getCount() > 0) || 
			(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() > 0)))))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
		if (((timestampKind == 2) || (timestampKind == 64) || (timestampKind == 3) || (timestampKind == 65)) && 
			((FXAdESForm == 8) || (FXAdESForm == 16)))
			throw new EElXMLAdESError(726291, "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
		// This must run before the unsigned signature properties are read below.
		ensureUnsignedSignatureProperties(customFormatter);
		// Extended forms and XAdES version 4 use the V2/V3 timestamp kinds
		if ((timestampKind == 7) && ((FXAdESVersion == 4) || SBXMLAdES.isExtendedXAdESForm(FXAdESForm)))
			timestampKind = 103;
		if (SBXMLAdES.isExtendedXAdESForm(FXAdESForm) && (timestampKind == 2))
		  timestampKind = 64;
		if (SBXMLAdES.isExtendedXAdESForm(FXAdESForm) && (timestampKind == 3))
		  timestampKind = 65;
		// Every remapped kind forces version 4, so such a call always takes the generic timestamp
		// branch further down.
		if ((timestampKind == 103) || (timestampKind == 64) || (timestampKind == 65))
		  FXAdESVersion = 4;
		// This node set is owned here and freed in the outer finally block, whatever the outcome.
		TElXMLNodeSet objectsToStamp = getUnsignedObjectsForTimestamping(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), null, timestampKind);
		// A kind that no case below matches leaves the element name empty.
		String timestampName = "";
		switch (timestampKind)
		{
			case 1 :
			{
				timestampName = "SignatureTimeStamp";
				break;
			}
			case 2 :
			{
				timestampName = "RefsOnlyTimeStamp";
				break;
			}
			case 3 :
			{
				timestampName = "SigAndRefsTimeStamp";
				break;
			}
			case 64 :
			{
				timestampName = "RefsOnlyTimeStampV2";
				break;
			}
			case 65 :
			{
				timestampName = "SigAndRefsTimeStampV2";
				break;
			}
			case 7 :
			{
				timestampName = "ArchiveTimeStamp";
				break;
			}
			case 103 :
			{
				timestampName = "ArchiveTimeStamp";
				break;
			}
		}
		// The new timestamp is inserted before the first property that is not allowed to precede it
		TElXMLDOMElement referenceNode = null;
		// Each kind may only follow a fixed set of property names. The new element goes before the
		// first element child outside that set. If there is no such child, referenceNode stays
		// null and the timestamp is appended.
		if (timestampKind == 1)
		{
			TElXMLDOMElement usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
			if (usp != null)
				for (TElXMLDOMNode pChild = usp.getFirstChild(); pChild != null; pChild = pChild.getNextSibling())
				{
					if (pChild.getNodeType() == 1)
					{
						String localName = (pChild).getLocalName();
						int flags = ArrayHelper.flags;
						if ((!localName.equals("CounterSignature")) && (!localName.equals("SignaturePolicyStore")) && (!localName.equals("SignatureTimeStamp")) && (!localName.equals("TimeStampValidationData")))
						{
							referenceNode = (TElXMLDOMElement)pChild;
							break;
						}
					}
				}
		}
		else
			if ((timestampKind == 2) || (timestampKind == 3))
			{
				TElXMLDOMElement usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
				if (usp != null)
					for (TElXMLDOMNode pChild = usp.getFirstChild(); pChild != null; pChild = pChild.getNextSibling())
					{
						if (pChild.getNodeType() == 1) 
						{
							String localName = (pChild).getLocalName();
							int flags = ArrayHelper.flags;
							if ((!localName.equals("CounterSignature")) && (!localName.equals("SignaturePolicyStore")) && (!localName.equals("TimeStampValidationData")) &&
									(!localName.equals("SignatureTimeStamp")) && (!localName.equals("RefsOnlyTimeStamp")) && (!localName.equals("SigAndRefsTimeStamp")) && 
									(!localName.equals("CompleteCertificateRefs")) && 
									(!localName.equals("CompleteRevocationRefs")) && (!localName.equals("AttributeCertificateRefs")) && (!localName.equals("AttributeRevocationRefs")))
							{
								referenceNode = (TElXMLDOMElement)pChild;
								break;
							}
						}
					}
			}
		else
			if ((timestampKind == 64) || (timestampKind == 65))
			{
				TElXMLDOMElement usp = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement();
				if (usp != null)
					for (TElXMLDOMNode pChild = usp.getFirstChild(); pChild != null; pChild = pChild.getNextSibling())
					{
						if (pChild.getNodeType() == 1) 
						{
							String localName = (pChild).getLocalName();
							int flags = ArrayHelper.flags;
							if ((!localName.equals("CounterSignature")) && (!localName.equals("SignaturePolicyStore")) && (!localName.equals("TimeStampValidationData")) &&
									(!localName.equals("SignatureTimeStamp")) && (!localName.equals("RefsOnlyTimeStamp")) && (!localName.equals("SigAndRefsTimeStamp")) && 
									(!localName.equals("RefsOnlyTimeStampV2")) && (!localName.equals("SigAndRefsTimeStampV2")) &&
									(!localName.equals("CompleteCertificateRefs")) && (!localName.equals("CompleteCertificateRefsV2")) && 
									(!localName.equals("CompleteRevocationRefs")) && (!localName.equals("AttributeCertificateRefs")) && (!localName.equals("AttributeCertificateRefsV2")) && (!localName.equals("AttributeRevocationRefs")))
							{
								referenceNode = (TElXMLDOMElement)pChild;
								break;
							}
						}
					}
			}

		try
		{
			// The version picks the timestamp class. A version other than 1 to 4 creates no
			// timestamp and leaves result at 0.
			if (FXAdESVersion == 1)
			{
				TElXMLTimestamp timestamp = new TElXMLTimestamp(FXAdESVersion, timestampName);
				try
				{
					// An archive timestamp also covers every signature reference, ahead of the
					// unsigned objects.
					if (timestampKind == 7)
						for (int i = 0, stop = FReferences.getCount() - 1; i <= stop; i++)
						{
							TElXMLHashDataInfo info = new TElXMLHashDataInfo(FXAdESVersion);
							// The chain made by the constructor is freed before it is replaced by
							// a clone in the XAdES namespace.
							info.getTransformChain().Free();
							info.setTransformChain(FReferences.getReference(i).getTransformChain().cloneTransforms(SBXMLAdES.getXAdESNamespaceURI(FXAdESVersion)));
							info.setURI(FReferences.getReference(i).getURI());
							info.setURIData(FReferences.getReference(i).getURIData());
							info.setURINode(FReferences.getReference(i).getURINode());
							timestamp.getHashDataInfos().add(info);
						}
					for (int i = 0, stop = objectsToStamp.getCount() - 1; i <= stop; i++)
					{
						TElXMLHashDataInfo info = new TElXMLHashDataInfo(FXAdESVersion);
						TElXMLDOMElement pNode = (TElXMLDOMElement)objectsToStamp.getNode(i);
						String id = pNode.getAttribStrings("Id");
						// Nodes without an Id get a random one so they can be referenced by URI
						if ((id == null) || (id.length() == 0))
						{
							String[] newId = new String[1];
							ArrayHelper.initElement(newId, 0);
							newId[0] = "";
							// The mask keeps the value non-negative as a long, so the Id reads
							// like "id-123456789".
							long randomValue = SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL;
							ArrayHelper.concat("id-", SBStrUtils.intToStr(randomValue), newId);
							pNode.setAttribStrings("Id", newId[0]);
						}
						String[] uri = new String[1];
						ArrayHelper.initElement(uri, 0);
						uri[0] = "";
						ArrayHelper.concat("#", pNode.getAttribStrings("Id"), uri);
						info.setURI(uri[0]);
						info.setURINode(pNode);
						timestamp.getHashDataInfos().add(info);
					}
					// The timestamp reaches the document only when the call returns 0.
					result = timestamp.timestamp(tspClient, FCryptoProviderManager, null);
					if (result == 0)
					{
						if (referenceNode == null)
							appendUnsignedSignatureProperty(timestamp, customFormatter);
						else
							insertBeforeUnsignedSignatureProperty(timestamp, referenceNode, customFormatter);
					}
				}
				finally
				{
					// freeAndNil takes an array slot so it can clear the reference after freeing
					// it.
					Object[] os = {timestamp};
					SBUtils.freeAndNil(os);
					timestamp = (TElXMLTimestamp) os[0];
				}
			}
			else if (FXAdESVersion == 2)
			{
				TElXMLTimestamp_v1_2_2 timestamp = new TElXMLTimestamp_v1_2_2(FXAdESVersion, timestampName);
				try
				{
					timestamp.setCanonicalizationMethod(FTimestampCanonicalizationMethod);
					if (timestampKind == 7)
						for (int i = 0, stop = FReferences.getCount() - 1; i <= stop; i++)
						{
							TElXMLInclude include = new TElXMLInclude(FXAdESVersion);
							include.setReferencedData(true);
							String[] uri = new String[1];
							ArrayHelper.initElement(uri, 0);
							uri[0] = "";
							// Version 2 points at each reference through its ID, for example
							// "#ref-1".
							ArrayHelper.concat("#", FReferences.getReference(i).getID(), uri);
							include.setURI(uri[0]);
							include.setURIReference(FReferences.getReference(i));
							timestamp.getIncludes().add(include);
						}
					for (int i = 0, stop = objectsToStamp.getCount() - 1; i <= stop; i++)
					{
						TElXMLInclude include = new TElXMLInclude(FXAdESVersion);
						TElXMLDOMElement pNode = (TElXMLDOMElement)objectsToStamp.getNode(i);
						String id = pNode.getAttribStrings("Id");
						// Nodes without an Id get a random one so they can be referenced by URI
						if ((id == null) || (id.length() == 0))
						{
							String[] newId = new String[1];
							ArrayHelper.initElement(newId, 0);
							newId[0] = "";
							ArrayHelper.concat("id-", SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xFFFFFFFFL), newId);
							pNode.setAttribStrings("Id", newId[0]);
						}
						String[] uri = new String[1];
						ArrayHelper.initElement(uri, 0);
						uri[0] = "";
						ArrayHelper.concat("#", pNode.getAttribStrings("Id"), uri);
						include.setURI(uri[0]);
						include.setURINode(pNode);
						timestamp.getIncludes().add(include);
					}
					result = timestamp.timestamp(tspClient, FCryptoProviderManager, null);
					if (result == 0)
					{
						if (referenceNode == null)
							appendUnsignedSignatureProperty(timestamp, customFormatter);
						else
							insertBeforeUnsignedSignatureProperty(timestamp, referenceNode, customFormatter);
					}
				}
				finally
				{
					Object[] os = {timestamp};
					SBUtils.freeAndNil(os);
					timestamp = (TElXMLTimestamp_v1_2_2) os[0];
				}
			}
			else if ((FXAdESVersion == 3) || (FXAdESVersion == 4))
			{
				TElXMLGenericTimestamp genericTimestamp;
				// Masking with 7 catches both archive kinds: 7 & 7 = 7 and 103 & 7 = 7.
				if ((FXAdESVersion == 4) && (((timestampKind & 7) == 7) || (timestampKind == 64) 
				  || (timestampKind == 65)))
					genericTimestamp = new TElXMLGenericTimestamp((short) 4, timestampName, true);
				else
					genericTimestamp = new TElXMLGenericTimestamp(FXAdESVersion, timestampName);
				try
				{
					genericTimestamp.setCryptoProviderManager(FCryptoProviderManager);
					// The TSP client is added to the timestamp's own list rather than passed to
					// timestamp().
					genericTimestamp.getTSPClients().add(tspClient);
					genericTimestamp.setCanonicalizationMethod(FTimestampCanonicalizationMethod);
					if ((timestampKind & 7) == 7)
						for (int i = 0, stop = FReferences.getCount() - 1; i <= stop; i++)
							genericTimestamp.addTimestampData(FReferences.getReference(i));
					for (int i = 0, stop = objectsToStamp.getCount() - 1; i <= stop; i++)
						genericTimestamp.addTimestampData(objectsToStamp.getNode(i));
					result = genericTimestamp.timestamp();
					if (result == 0)
					{
						if (referenceNode == null)
							appendUnsignedSignatureProperty(genericTimestamp, customFormatter);
						else
							insertBeforeUnsignedSignatureProperty(genericTimestamp, referenceNode, customFormatter);
					}
				}
				finally
				{
					Object[] os = {genericTimestamp};
					SBUtils.freeAndNil(os);
					genericTimestamp = (TElXMLGenericTimestamp) os[0];
				}
			}
		}
		finally
		{
			Object[] os = {objectsToStamp};
			SBUtils.freeAndNil(os);
			objectsToStamp = (TElXMLNodeSet) os[0];
			// The element name string is released together with the node set.
			String[] names = new String[1];
			ArrayHelper.initElement(names, 0);
			names[0] = timestampName;
			SBUtils.releaseString(names);
		}
		// The reload runs only on success, so the in-memory properties pick up the inserted
		// element.
		if (result == 0)
			reloadUnsignedSignatureProperties();
		return result;
	}
	
	/**
	 * This forwards to the full overload with null first and last arguments, every flag true and
	 * (short) 1.
	 */
	public final TSBXAdESValidity addValidationDataRefs()
	{
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		result = addValidationDataRefs(null, true, true, true, true, true, true, (short) 1, true, null);
			return result;
	}
	
	/**
	 * This forwards to the full overload with null first and last arguments and every flag true.
	 */
	public final TSBXAdESValidity addValidationDataValues()
	{
		TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
		result = addValidationDataValues(null, true, true, true, true, true, true, true, null);
			return result;
	}
}
