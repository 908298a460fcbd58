/*
 * Holds a trusted list (TrustServiceStatusList) in memory. loadFromXML parses a DOM document into
 * scheme information, service providers and an optional XML signature, and saveToXML rebuilds the
 * DOM from those parts when no document is held. The held document, its ownership flag and the
 * signature are shared state: clear, removeSignature and updateTSL discard the document so the
 * next save regenerates it, while setTSLVersion and internalSaveToXML refuse to run while a
 * signature or a document blocks them. findTSPService searches the providers' services for a
 * certificate and memoizes the answer per certificate hash.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TMessageDigest256;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;

public class TElTrustServiceStatusList extends TSBBaseObject
{
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected TSBXMLFormatElementEvent FOnFormatElement = new TSBXMLFormatElementEvent();
	protected TSBXMLFormatTextEvent FOnFormatText = new TSBXMLFormatTextEvent();
	protected TElXMLDOMDocument FXMLDocument = null;
	/**
	 * True only when this object created the held document, either as a clone on load or as a new
	 * one on save; clearXMLDocument frees the document only in that case and otherwise just drops
	 * the reference.
	 */
	protected boolean FOwnXMLDocument = false;
	/**
	 * Null when the list has no signature; while it is set, setTSLVersion, addXMLSignature and
	 * updateTSL on a held document all throw.
	 */
	protected TElTSLXMLSignature FXMLSignature = null;
	protected TElTSLSchemeInformation FSchemeInformation = new TElTSLSchemeInformation();
	protected TElTSLTrustServiceProviderList FTrustServiceProviderList = new TElTSLTrustServiceProviderList();
	/**
	 * Starts at 5 and clear resets it to 5; loadFromXML narrows it to a value from 1 to 5 using
	 * the namespace, TSLTag and TSLVersionIdentifier, and saving uses it to pick the root
	 * namespace URI.
	 */
	protected short FTSLVersion = 5;

    
	/**
	 * Written as the TSLTag attribute on save; loadFromXML reads it from the document, and
	 * setTSLVersion replaces it according to the version.
	 */
	protected String FTSLTag;

	/**
	 * Saved as the Id attribute only when it is non-empty and the version is not 1; loadFromXML
	 * reads it only for the v2 namespace.
	 */
	protected String FTSLId;

	protected String FTSLPrefix;	//	Prefix(es) bound to the TSL namespace, separated by spaces

	protected TElXMLNamespaceMap FTSLNSMap;	//	Namespace map with namespaces used across the TrustedList

	protected TElStringList FCachedResults;	//	Cached findTSPService results, keyed by the certificate SHA-256 hash 

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Both constructors set the same defaults; the cache and the namespace map are created here
	 * once because clear and loadFromXML empty and refill them rather than recreate them.
	 */
	public TElTrustServiceStatusList()
	{
		FTSLTag = "http://uri.etsi.org/19612/TSLTag";
		FTSLId = SBStrUtils.EmptyString;
		FTSLPrefix = "tsl";
		FTSLNSMap = new TElXMLNamespaceMap(true, true);
		FCachedResults = new TElStringList();
		FCachedResults.setSorted(true);
	}
		
	/**
	 * Forwards to the user handler only when one is assigned; with none set, the call does
	 * nothing.
	 */
	public final void handleFormatElement(DestructibleObject sender, TElXMLDOMElement element, int flags, String filter, TElXMLFormatElementParams formatElementParams)
	{
		TSBXMLFormatElementEvent event = FOnFormatElement;
		if (event.method.method != null)
			event.invoke(sender, element, flags, filter, formatElementParams);
	}

	/**
	 * Returns the handler's replacement text, or the input text unchanged when no handler is
	 * assigned.
	 */
	public final String handleFormatText(DestructibleObject sender, String text, short encodingType, int flags, String filter)
	{
		TSBXMLFormatTextEvent event = FOnFormatText;
		return event.method.method != null ? event.invoke(sender, text, encodingType, flags, filter) : text;
	}

	/**
	 * Loads without cloning, so the list refers to the caller's document and never frees it.
	 */
	public final void loadFromXML(TElXMLDOMDocument XMLDocument)
	{
		loadFromXML(XMLDocument, false);	
	}

	public TElTrustServiceStatusList(TSBBaseObject owner)
	{
		FTSLTag = "http://uri.etsi.org/19612/TSLTag";
		FTSLId = SBStrUtils.EmptyString;
		FTSLPrefix = "tsl";
		FTSLNSMap = new TElXMLNamespaceMap(true, true);
		FCachedResults = new TElStringList();
		FCachedResults.setSorted(true);
	}

	/**
	 * Clears all state first, so content from a previous load never mixes with the new one; the
	 * document is attached before the checks below, and any failing check throws EElTSLXMLError or
	 * EElTSLError.
	 */
	public final void loadFromXML(TElXMLDOMDocument XMLDocument, boolean clone)
	{
		TElXMLDOMAttr attr;
		clear();
		if (XMLDocument == null)
			throw new EElTSLXMLError(741644, "No XML document available.");
		if (!clone)
		{
			FXMLDocument = XMLDocument;
			FOwnXMLDocument = false;
		}
		else
		{
            FXMLDocument = XMLDocument.clone_2();
			FOwnXMLDocument = true;
		}

		TElXMLDOMElement documentElement = FXMLDocument.getDocumentElement();
		// Only the local name is checked here; the namespace check that follows also fixes the
		// version family: the v2 namespace gives 5, the v1.1.1 namespace gives 1, and any other
		// namespace throws.
		if (!documentElement.getLocalName().equals("TrustServiceStatusList"))
			throw new EElTSLXMLError(741645, "Invalid XML element: expected %s:%s element", "tsl", "TrustServiceStatusList");
		if (!documentElement.getNamespaceURI().equals("http://uri.etsi.org/02231/v2#"))
		{
			if (!documentElement.getNamespaceURI().equals("http://uri.etsi.org/02231/v1.1.1#"))
				throw new EElTSLError("Invalid TrustedList namespace URI");
			else
				FTSLVersion = 1;
		}
		else
			FTSLVersion = 5;
		// For version 1 the tag is kept as read; for the v2 namespace the 02231 tag lowers the
		// version to 4, and any tag other than the 19612 one throws.
		FTSLTag = documentElement.getAttribStrings("TSLTag");
		if (FTSLVersion == 5)
		{
			//	check the TSLTag value
			if (FTSLTag.equals("http://uri.etsi.org/02231/TSLTag"))
				FTSLVersion = 4;
			else
			{
				if (!FTSLTag.equals("http://uri.etsi.org/19612/TSLTag"))
					throw new EElTSLError("Invalid TSLTag value");
			}
			FTSLId = documentElement.getAttribStrings("Id");
		}
		//	initialize FTSLPrefix, FTSLNSMap 
		
		int i = 0;
		// Each xmlns attribute bound to the list's own namespace is appended to a space-separated
		// prefix string, with #default standing for an empty local name; declarations of other
		// namespaces go into FTSLNSMap. Example: xmlns:tsl bound to the list namespace plus
		// xmlns:ds bound to another namespace gives FTSLPrefix "tsl" and one map entry, ds.
		FTSLPrefix = "";
		for (int stop = documentElement.getAttributes().getCount() - 1; i <= stop; i++) 
		{
			attr = (TElXMLDOMAttr)(documentElement.getAttributes().getItem_2(i));
			if (!attr.getPrefix().equals("xmlns"))
				continue;
			if (documentElement.getNamespaceURI().equals(attr.getNodeValue()))
			{
				// Prefix bound to the TSL namespace
				if ((FTSLPrefix != null) && (FTSLPrefix.length() > 0))
				{
					String[] str = new String[1];
					ArrayHelper.initString(str, 0);
					str[0] = FTSLPrefix;
					ArrayHelper.concat(str[0], " ", str);
					FTSLPrefix = str[0];
				}
				if (attr.getLocalName() == null || attr.getLocalName().length() == 0)
				{
					String[] str = new String[1];
					ArrayHelper.initString(str, 0);
					str[0] = FTSLPrefix;
					ArrayHelper.concat(str[0], "#default", str);
					FTSLPrefix = str[0];
				}
				else
				{
					String[] str = new String[1];
					ArrayHelper.initString(str, 0);
					str[0] = FTSLPrefix;
					ArrayHelper.concat(str[0], attr.getLocalName(), str);
					FTSLPrefix = str[0];
				}
				
			}
			else 
			{
				// A default declaration of another namespace has an empty local name and is
				// skipped, because the map stores prefixes.
				if ((attr.getLocalName() != null) && (attr.getLocalName().length() > 0))
					FTSLNSMap.addNamespace(attr.getLocalName(), attr.getNodeValue());
			}
		}

		//	SchemeInformation
		TElXMLDOMElement xmlInputElement = SBXMLUtils.findChildElement(documentElement, "SchemeInformation", documentElement.getNamespaceURI());
		if (xmlInputElement == null)
			throw new EElTSLError("XML element not found (tsl:SchemeInformation element)");

		// The child is looked up in the namespace that matches the version decided so far, which
		// is 1, 4 or 5.
		TElXMLDOMElement versionElem = SBXMLUtils.findChildElement(xmlInputElement, "TSLVersionIdentifier", SBTrustedListCore.getTSLNamespaceURI(FTSLVersion));
		if (versionElem == null)
			throw new EElTSLError("XML element not found (tsl:TSLVersionIdentifier element)");

		// A missing or non-numeric value becomes 0, and 0 fails every branch of the checks below.
		int version = SBStrUtils.strToIntDef(SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(versionElem)), 0);
		if ((FTSLVersion == 1) && (version != 1))
			throw new EElTSLError("Invalid TrustedList version");

		// Reconciles the identifier with the tag: under the 02231 tag (version 4) identifiers 2,
		// 3, 4 and 5 become the version, and under the 19612 tag (version 5) only 4 and 5 are
		// accepted. Example: v2 namespace, 02231 tag and identifier 3 end with FTSLVersion 3.
		switch (FTSLVersion)
		{
			case 4:
				if (version == 2)
					FTSLVersion = 2;
				else if (version == 3)
					FTSLVersion = 3;
				else if (version == 5)
					FTSLVersion = 5;
				else if (version != 4)
					throw new EElTSLError("Invalid TrustedList version");
				break;
                
            case 5:
                if (version == 4)
					FTSLVersion = 4;
				else
				{
    				if (version != 5)
    					throw new EElTSLError("Invalid TrustedList version");
				}
                break;
			
			default:
				break;
		}
		// The scheme information is required and is parsed with the final version; the provider
		// list below is optional.
		FSchemeInformation.loadFromXML(xmlInputElement, FTSLVersion);

		//	TrustServiceProviderList
		xmlInputElement = SBXMLUtils.findChildElement(documentElement, "TrustServiceProviderList", documentElement.getNamespaceURI());
		if (xmlInputElement != null)
			FTrustServiceProviderList.loadFromXML(xmlInputElement);

		// The signature is looked up as an XML-DSig child of the root; if parsing it throws, the
		// half-built signature is passed to freeAndNil and the field takes the value written back
		// before the exception is rethrown.
		xmlInputElement = SBXMLUtils.findChildElement(documentElement, "Signature", "http://www.w3.org/2000/09/xmldsig#");
		if (xmlInputElement != null)
		{
			FXMLSignature = new TElTSLXMLSignature();
			try 
			{
				FXMLSignature.loadFromXML(xmlInputElement, this);
			}
			catch (Throwable e)
			{
				Object[] obj = {FXMLSignature};
				SBUtils.freeAndNil(obj);
				FXMLSignature = ((TElTSLXMLSignature)obj[0]);
				throw e;
			}
		}
	}

	/**
	 * Returns a formatter only when at least one of the two handlers is assigned, and null
	 * otherwise; internalSaveToXML passes that null on to push, pop and appendElement.
	 */
	public static final TElXMLCustomFormatter createFormatter(TrustServiceStatusContext _fpcvar)
	{
		TElXMLCustomFormatter result;
		if ((_fpcvar.$self.FOnFormatText.method.method != null) || (_fpcvar.$self.FOnFormatElement.method.method != null))
		{
			result = new TElXMLFormatter();
			((TElXMLFormatter)(result)).setOnFormatElement(_fpcvar.$self.FOnFormatElement);
			((TElXMLFormatter)(result)).setOnFormatText(_fpcvar.$self.FOnFormatText);
		}
		else
			result = null;
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
		// Nothing.
	}

	/**
	 * Calls clear first, so the signature and any owned document are released before the parts
	 * clear itself uses are freed; super.Destroy runs last.
	 */
	@Override
	public void Destroy()
	{
		Object[] obj;
		clear();
		obj = new Object[] {FSchemeInformation};
		SBUtils.freeAndNil(obj);
		FSchemeInformation = ((TElTSLSchemeInformation)obj[0]);
		obj = new Object[] {FTrustServiceProviderList};
		SBUtils.freeAndNil(obj);
		FTrustServiceProviderList = ((TElTSLTrustServiceProviderList)obj[0]);
		obj = new Object[] {FTSLNSMap};
		SBUtils.freeAndNil(obj);
		FTSLNSMap = ((TElXMLNamespaceMap)obj[0]);
		obj = new Object[] {FCachedResults};
		SBUtils.freeAndNil(obj);
		FCachedResults = ((TElStringList)obj[0]);
		String str1_1[] = new String[1];
		ArrayHelper.initString(str1_1, 0);
		str1_1[0] = FTSLPrefix;
		SBUtils.releaseString(str1_1);
		FTSLPrefix = str1_1[0];
		String str1_2[] = new String[1];
		ArrayHelper.initString(str1_2, 0);
		str1_2[0] = FTSLTag;
		SBUtils.releaseString(str1_2);
		FTSLTag = str1_2[0];
		String str1_3[] = new String[1];
		ArrayHelper.initString(str1_3, 0);
		str1_3[0] = FTSLId;
		SBUtils.releaseString(str1_3);
		FTSLId = str1_3[0];
		super.Destroy();
	}

	/**
	 * Creates an empty signature tied back to this list; it throws if one already exists, so
	 * removeSignature must run first to replace a signature.
	 */
	public final void addXMLSignature()
	{
		if (FXMLSignature != null)
			throw new EElTSLError("The TrustedList already has an XML signature");
		FXMLSignature = new TElTSLXMLSignature();
		FXMLSignature.FTSL = this;
	}

	/**
	 * Resets to a fresh version-5 list: empties the cache, scheme and providers, drops or frees
	 * the document, frees the signature, and restores the default prefix and tag. The namespace
	 * map and cache objects are emptied, not replaced.
	 */
	public final void clear()
	{
		SBTrustedList.clearCachedResults(FCachedResults);
		FSchemeInformation.clear();
		FTrustServiceProviderList.clear();
		FTSLVersion = 5;
		FTSLTag = "http://uri.etsi.org/19612/TSLTag";
		FTSLId = SBStrUtils.EmptyString;
		clearXMLDocument();
		Object[] obj = {FXMLSignature};
		SBUtils.freeAndNil(obj);
		FXMLSignature = ((TElTSLXMLSignature)obj[0]);
		FTSLPrefix = "tsl";
		FTSLNSMap.clear();
	}

	/**
	 * Frees the document only when this list owns it; a borrowed document is only dereferenced. In
	 * both cases ownership is reset afterwards.
	 */
	public final void clearXMLDocument()
	{
		TElXMLDOMDocument documentToClear;
		if (FOwnXMLDocument &&  (FXMLDocument != null))
		{
			Object[] obj = {FXMLDocument};
			SBUtils.freeAndNil(obj);
			documentToClear = ((TElXMLDOMDocument)obj[0]);
		}
		else
			documentToClear = null;
		FXMLDocument = documentToClear;
		FOwnXMLDocument = false;
	}

	/**
	 * Returns null when the certificate is null or nothing matches, one TElTSPFindResult for a
	 * single match, and an ArrayList of results for two or more. A service counts as a match when
	 * its digital identity matches the certificate or reports it as issued, and keyMatch records
	 * which test succeeded. Results, including null, are cached under the hex SHA-256 of the
	 * certificate, so later calls skip the scan.
	 */
	public final Object findTSPService(TElX509Certificate certificate)
	{
		Object result = null;
	
		if (certificate != null)
		{
			TMessageDigest256 certHash = certificate.getHashSHA256();
			String hashStr = SBBufferUtils.digestToStr256(certHash, true);
			int pos = FCachedResults.indexOf(hashStr);
			if (pos < 0)
			{
            	Object obj = null;
				Object obj2 = null;                                
                // Once the cache holds 10000 entries, it is emptied completely before the new
                // entry is added.
                if (FCachedResults.getCount() >= 10000)
					SBTrustedList.clearCachedResults(FCachedResults);
            	try				
				{
    				int forLoopTo0 = FTrustServiceProviderList.getCount() - 1;
    				for (int i = 0; i <= forLoopTo0; i++)
    				{
    					TElTSLTSPType provider = FTrustServiceProviderList.getTrustServiceProvider(i);
                        int forLoopTo1 = provider.getTSPServices().getCount() - 1;
    					for (int j = 0; j <= forLoopTo1; j++)
    					{
    						TElTSLTSPService service = provider.getTSPServices().getTSPService(j);
                            boolean keyMatch = service.getServiceInformation().getServiceDigitalIdentity().isMatch(certificate);
    						if (keyMatch || service.getServiceInformation().getServiceDigitalIdentity().isIssued(certificate))
    						{
    							Object resultValue = new TElTSPFindResult(provider, service, keyMatch);
    							if (result == null)
    								result = resultValue;
    							else
    							{
    								// On the second match, a list is created that holds the first
    								// result; obj2 keeps that list, so every later match is
    								// appended to it and result points to it. Example: three
    								// matches give an ArrayList of three results.
    								if (obj2 != null)
										obj = obj2;
                                	else 
									{
										// second match found: switch to a list of results
										obj = new ArrayList();
										obj2 = obj;
										((ArrayList)obj).add(result);
									}
    								((ArrayList)obj2).add(resultValue);
									result = obj2;
    							}
    						}
    					}
    				}
    			}
				finally
				{
					// Runs even when the scan throws, and stores whatever result was collected so
					// far under the hash.
					FCachedResults.addObject(hashStr, result);
				}
            }
			else
				result = FCachedResults.getObject(pos);
        }
        return result;
    }

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}


	/**
	 * Hands out a fresh event object filled by fpcDeepCopy rather than the field itself;
	 * getOnFormatText does the same.
	 */
	public TSBXMLFormatElementEvent getOnFormatElement()
	{
		TSBXMLFormatElementEvent result = new TSBXMLFormatElementEvent();
		FOnFormatElement.fpcDeepCopy(result);
		return result;
	}


	public TSBXMLFormatTextEvent getOnFormatText()
	{
		TSBXMLFormatTextEvent result = new TSBXMLFormatTextEvent();
		FOnFormatText.fpcDeepCopy(result);
		return result;
	}


	public TElTSLSchemeInformation getSchemeInformation()
	{
		return FSchemeInformation;
	}


	public String getTSLId()
	{
		return FTSLId;
	}


	public TElXMLNamespaceMap getTSLNamespaces()
	{
		return FTSLNSMap;
	}


	public String getTSLPrefix()
	{
		return FTSLPrefix;
	}


	public String getTSLTag()
	{
		return FTSLTag;
	}


	public short getTSLVersion()
	{
		return FTSLVersion;
	}


	public TElTSLTrustServiceProviderList getTrustServiceProviderList()
	{
		return FTrustServiceProviderList;
	}


	public TElXMLDOMDocument getXMLDocument()
	{
		return FXMLDocument;
	}


	public TElTSLXMLSignature getXMLSignature()
	{
		return FXMLSignature;
	}

	/**
	 * Builds a new owned document from the in-memory parts and throws if a document is already
	 * held. The root gets the TSL namespace for FTSLVersion, prefix declarations from FTSLPrefix
	 * and FTSLNSMap, and the Id and TSLTag attributes, followed by the scheme information and,
	 * when non-empty, the provider list.
	 */
	public final void internalSaveToXML()
	{
		TElXMLDOMElement newChild1 = null;
        
		TrustServiceStatusContext _fpcvar = new TrustServiceStatusContext();
		_fpcvar.$self = this;
		if (FXMLDocument != null)
			throw new EElTSLError("The signature should be removed prior updating TrustedList");
		FXMLDocument = new TElXMLDOMDocument();
		FOwnXMLDocument = true;
		TElXMLCustomFormatter formatter = createFormatter(_fpcvar);
		try 
		{
			TElXMLDOMElement tslElement = FXMLDocument.createElementNS(SBTrustedListCore.getTSLNamespaceURI(_fpcvar.$self.FTSLVersion), "TrustServiceStatusList");
			TElTrustServiceStatusList self = (_fpcvar.$self);
			SBXMLUtils.addPrefixes(tslElement, self.FTSLPrefix, SBTrustedListCore.getTSLNamespaceURI(self.FTSLVersion));
			int i = 0;
			for (int stop = (_fpcvar.$self).FTSLNSMap.getCount() - 1; i <= stop; i++) 
			{
				String[] str = new String[1];
				ArrayHelper.initString(str, 0);
				str[0] = "";
				ArrayHelper.concat("xmlns:", (_fpcvar.$self).FTSLNSMap.getPrefix(i), str);
				tslElement.setAttributeNS("", str[0], (_fpcvar.$self).FTSLNSMap.getURI(i));
			}
			(_fpcvar.$self).FXMLDocument.appendChild(tslElement);
			if ((_fpcvar.$self).FTSLVersion != 1 && (_fpcvar.$self).FTSLId != null && (_fpcvar.$self).FTSLId.length() > 0)
				tslElement.setAttribStrings("Id", (_fpcvar.$self).FTSLId);
			tslElement.setAttribStrings("TSLTag", (_fpcvar.$self).FTSLTag);
			// Each child is saved between a push and a pop of the root element on the formatter,
			// then attached through appendElement.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, tslElement);
			TElXMLDOMElement schemeElement = (_fpcvar.$self).FSchemeInformation.saveToXML((_fpcvar.$self).FXMLDocument, formatter, (_fpcvar.$self).FTSLVersion);
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, tslElement, schemeElement);
		
			if (!(_fpcvar.$self).FTrustServiceProviderList.isEmpty())
			{
				TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, tslElement);
				newChild1 = (_fpcvar.$self).FTrustServiceProviderList.saveToXML((_fpcvar.$self).FXMLDocument, formatter, (_fpcvar.$self).FTSLVersion);
				TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, tslElement, newChild1);
			}		
		}
		finally
		{
			// The formatter is freed even if saving fails; the new document stays assigned in that
			// case.
			Object[] obj = {formatter};
			SBUtils.freeAndNil(obj);
			formatter = ((TElXMLCustomFormatter)obj[0]);
		}
	}

	/**
	 * Drops the held document and frees the signature, after which the list can be edited and
	 * saved again.
	 */
	public final void removeSignature()
	{
		if (FXMLDocument != null)
			clearXMLDocument();
		Object[] obj = {FXMLSignature};
		SBUtils.freeAndNil(obj);
		FXMLSignature = ((TElTSLXMLSignature)obj[0]);
	}

	/**
	 * A signature that exists must already be calculated. The document is built only when none is
	 * held, so repeated calls reuse it; the caller gets clone_2 of it, not the held instance.
	 */
	public final TElXMLDOMDocument saveToXML()
	{
		if (FXMLSignature != null && !FXMLSignature.getIsCalculated())
			throw new EElTSLError("The signing is not complete");

		if (FXMLDocument == null)
			internalSaveToXML();

		return FXMLDocument.clone_2();
		
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}


	/**
	 * Copies the passed event into the existing field with fpcDeepCopy instead of storing the
	 * reference; setOnFormatText works the same way.
	 */
	public void setOnFormatElement(TSBXMLFormatElementEvent value)
	{
		value.fpcDeepCopy(FOnFormatElement);
	}


	public void setOnFormatText(TSBXMLFormatTextEvent value)
	{
		value.fpcDeepCopy(FOnFormatText);
	}


	public void setTSLId(String value)
	{
		FTSLId = value;
	}


	public void setTSLPrefix(String value)
	{
		FTSLPrefix = value;
	}


	public void setTSLTag(String value)
	{
		FTSLTag = value;
	}


	/**
	 * Throws while a signature exists. Each version from 1 to 5 writes its number into the
	 * scheme's TSLVersionIdentifier; versions 4 and 5 also set the 19612 tag, and 1 to 3 set the
	 * 02231 tag. Any other value changes only FTSLVersion.
	 */
	public final void setTSLVersion(short value)
	{
		if (FXMLSignature != null)
			throw new EElTSLError("The signature should be removed prior updating TrustedList");

		FTSLVersion = value;
		if (value >= 1)
		{
			switch (value)
			{
				case 5:
					FSchemeInformation.setTSLVersionIdentifier(5);
					FTSLTag = "http://uri.etsi.org/19612/TSLTag";
					break;
				
				case 4:
					FSchemeInformation.setTSLVersionIdentifier(4);
					FTSLTag = "http://uri.etsi.org/19612/TSLTag";
					break;
				
                case 3:
                    FSchemeInformation.setTSLVersionIdentifier(3);
					FTSLTag = "http://uri.etsi.org/02231/TSLTag";
					break;
                
                case 2:
                    FSchemeInformation.setTSLVersionIdentifier(2);
					FTSLTag = "http://uri.etsi.org/02231/TSLTag";
					break;
                
                case 1:
                    FSchemeInformation.setTSLVersionIdentifier(1);
					FTSLTag = "http://uri.etsi.org/02231/TSLTag";
					break;
				
				default:
					break;
			}
		}
	}

	/**
	 * Discards the held document so the next saveToXML regenerates it from the edited parts; it
	 * throws when a signature is present and does nothing when no document is held.
	 */
	public final void updateTSL()
	{
		if (FXMLDocument != null)
		{
			if (FXMLSignature != null)
				throw new EElTSLError("The signature should be removed prior updating TrustedList");
			clearXMLDocument();
		}
	}


	
}
