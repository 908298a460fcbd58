/*
 * Reads and writes a SAML 2.0 metadata IDPSSODescriptor element: its optional
 * WantAuthnRequestsSigned flag, lists of single sign-on, name ID mapping and assertion ID request
 * endpoints, attribute profile strings and saml:Attribute children. loadFromXML lets the base type
 * read its part first, then queries the element once per child kind and appends a newly loaded
 * object or string for each match. saveToXML asks the base type for the element and appends the
 * children back. Both directions reject an element with no single sign-on service, and clear and
 * Destroy share cleanup to release the list contents.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLIDPSSODescriptorElement extends TElSAMLSSODescriptorType
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Holds the WantAuthnRequestsSigned value, but saveToXML writes it only when
	 * FUseWantAuthnRequestsSigned is true.
	 */
	protected boolean FWantAuthnRequestsSigned;
	/**
	 * Presence flag for the attribute: false after construction and cleanup, set by loadFromXML
	 * when the attribute is found or by setUseWantAuthnRequestsSigned, and left unchanged by
	 * setWantAuthnRequestsSigned.
	 */
	protected boolean FUseWantAuthnRequestsSigned;
	protected ArrayList FSingleSignOnServices;
	protected ArrayList FNameIDMappingServices;
	protected ArrayList FAssertionIDRequestServices;
	/**
	 * Text content of each md:AttributeProfile child, one string per element in document order.
	 */
	protected TElStringList FAttributeProfiles;
	/**
	 * TElSAMLAttributeElement objects read from saml:Attribute children, which sit in the
	 * assertion namespace rather than the metadata one.
	 */
	protected ArrayList FAttributes;
	
	public TElSAMLIDPSSODescriptorElement()
	{
		FElementName = "IDPSSODescriptor";
		FUseWantAuthnRequestsSigned = false;
		FSingleSignOnServices = new ArrayList();
		FNameIDMappingServices = new ArrayList();
		FAssertionIDRequestServices = new ArrayList();
		FAttributeProfiles = new TElStringList();
		FAttributes = new ArrayList();
	}
	
	/**
	 * Hands each of the four object lists to SBXMLSAMLCore.freeList and empties the profile
	 * strings, keeping the list objects themselves for reuse; only the presence flag is reset,
	 * FWantAuthnRequestsSigned keeps its value.
	 */
	private void cleanup()
	{
		FUseWantAuthnRequestsSigned = false;
		SBXMLSAMLCore.freeList(FSingleSignOnServices);
		SBXMLSAMLCore.freeList(FNameIDMappingServices);
		SBXMLSAMLCore.freeList(FAssertionIDRequestServices);
		SBXMLSAMLCore.freeList(FAttributes);
		FAttributeProfiles.clear();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// cleanup runs while the lists still exist; each list is then passed in a one-element
		// array so freeAndNil can replace the reference, which is copied back into the field.
		cleanup();
		Object[] ssoServices = {FSingleSignOnServices};
		SBUtils.freeAndNil(ssoServices);
		FSingleSignOnServices = (ArrayList) ssoServices[0];
		Object[] mappingServices = {FNameIDMappingServices};
		SBUtils.freeAndNil(mappingServices);
		FNameIDMappingServices = (ArrayList) mappingServices[0];
		Object[] requestServices = {FAssertionIDRequestServices};
		SBUtils.freeAndNil(requestServices);
		FAssertionIDRequestServices = (ArrayList) requestServices[0];
		Object[] profiles = {FAttributeProfiles};
		SBUtils.freeAndNil(profiles);
		FAttributeProfiles = (TElStringList) profiles[0];
		Object[] attributes = {FAttributes};
		SBUtils.freeAndNil(attributes);
		FAttributes = (ArrayList) attributes[0];
		// The element name goes through the same holder pattern for releaseString, and the base
		// class is destroyed last.
		String[] name = new String[1];
		ArrayHelper.initStrings(name, 0);
		name[0] = FElementName;
		SBUtils.releaseString(name);
		FElementName = name[0];
		super.Destroy();
	}
	
	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}
	
	public ArrayList getAssertionIDRequestServices()
	{
		return FAssertionIDRequestServices;
	}
	
	public TElStringList getAttributeProfiles()
	{
		return FAttributeProfiles;
	}
	
	public ArrayList getAttributes()
	{
		return FAttributes;
	}
	
	public ArrayList getNameIDMappingServices()
	{
		return FNameIDMappingServices;
	}
	
	public ArrayList getSingleSignOnServices()
	{
		return FSingleSignOnServices;
	}
	
	public boolean getUseWantAuthnRequestsSigned()
	{
		return FUseWantAuthnRequestsSigned;
	}
	
	public boolean getWantAuthnRequestsSigned()
	{
		return FWantAuthnRequestsSigned;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement aElement)
	{
		// The base type reads its shared content first; everything below is appended on top of
		// that.
		super.loadFromXML(aElement);
		TElXMLDOMNode node = aElement.getAttributes().getNamedItem("WantAuthnRequestsSigned");	
		if (node != null)
		{
			FWantAuthnRequestsSigned = SBXMLSAMLCore.xmlStrToBool(
				((TElXMLDOMAttr) node).getValue());
			// Records that the attribute was explicitly given, so saveToXML writes it back.
			FUseWantAuthnRequestsSigned = true;
		}	
		// Each child kind gets its own namespace map and node set, both released in the finally
		// block even when a child's loadFromXML throws.
		TElXMLNamespaceMap ns = new TElXMLNamespaceMap();
		TElXMLNodeSet nodes  = null;
		try		
		{
			ns.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nodes = aElement.selectNodes("md:SingleSignOnService", ns);		
			// x runs alongside i as the node index: with three matches, last is 2 and nodes 0, 1
			// and 2 are loaded and appended in document order.
			int x = -1;
			if ((nodes) != null && (nodes.getCount() - 1 >= 0))
			{
				int last = nodes.getCount() - 1;
				for (int i = 0; i <= last; i++)
				{
					x++;
					TElSAMLEndpointType res = new TElSAMLSingleSignOnServiceElement();
					res.loadFromXML((TElXMLDOMElement) nodes.getNode(x));
					FSingleSignOnServices.add_2(res);
				}
			}
		}
		finally
		{
			Object[] nodesRef = {nodes};
			SBUtils.freeAndNil(nodesRef);
			nodes = (TElXMLNodeSet) nodesRef[0];
			Object[] nsRef = {ns};
			SBUtils.freeAndNil(nsRef);
			ns = (TElXMLNamespaceMap) nsRef[0];
		}	
		// Checked after the query resources are freed: without at least one SingleSignOnService
		// child the element is rejected with error 725009.
		if (FSingleSignOnServices.getCount() < 1)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}	
		ns = new TElXMLNamespaceMap();
		try		
		{
			ns.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nodes = aElement.selectNodes("md:AssertionIDRequestService", ns);		
			// This loop tests at its end: with one match, last is 0, node 0 is loaded, then last >
			// x is false and it breaks; the count check above keeps it from running on an empty
			// set.
			int x = -1;
			if (nodes != null)
				if (nodes.getCount() - 1 >= 0)
					for (int last = nodes.getCount() - 1; true; )
					{
						x++;
						TElSAMLEndpointType res = new TElSAMLAssertionIDRequestServiceElement();
						res.loadFromXML((TElXMLDOMElement) nodes.getNode(x));
						FAssertionIDRequestServices.add_2(res);
						if (!(last > x))
						{
							break;
						}
					}
			
		}
		finally
		{
			Object[] nodesRef = {nodes};
			SBUtils.freeAndNil(nodesRef);
			nodes = (TElXMLNodeSet) nodesRef[0];
			Object[] nsRef = {ns};
			SBUtils.freeAndNil(nsRef);
			ns = (TElXMLNamespaceMap) nsRef[0];
		}
		ns = new TElXMLNamespaceMap();
		try		
		{
			ns.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nodes = aElement.selectNodes("md:NameIDMappingService", ns);
			int x = -1;
			if ((nodes) != null && (nodes.getCount() - 1 >= 0))
			{
				int last = nodes.getCount() - 1;
				for (int i = 0; i <= last; i++)
				{
					x++;
					TElSAMLEndpointType res = new TElSAMLNameIDMappingServiceElement();
					res.loadFromXML((TElXMLDOMElement) nodes.getNode(x));
					FNameIDMappingServices.add_2(res);
				}
			}
		}
		finally
		{
			Object[] nodesRef = {nodes};
			SBUtils.freeAndNil(nodesRef);
			nodes = (TElXMLNodeSet) nodesRef[0];
			Object[] nsRef = {ns};
			SBUtils.freeAndNil(nsRef);
			ns = (TElXMLNamespaceMap) nsRef[0];
		}
		ns = new TElXMLNamespaceMap();
		try		
		{
			ns.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nodes = aElement.selectNodes("md:AttributeProfile", ns);
			int x = -1;
			if (nodes != null)
				if (nodes.getCount() - 1 >= 0)
					for (int last = nodes.getCount() - 1; true; )
					{
						x++;
						// Profiles are kept as plain text content, not as element objects.
						FAttributeProfiles.add(
							((TElXMLDOMElement) nodes.getNode(x)).getTextContent());
						if (!(last > x))
						{
							break;
						}
					}
			
		}
		finally
		{
			Object[] nodesRef = {nodes};
			SBUtils.freeAndNil(nodesRef);
			nodes = (TElXMLNodeSet) nodesRef[0];
			Object[] nsRef = {ns};
			SBUtils.freeAndNil(nsRef);
			ns = (TElXMLNamespaceMap) nsRef[0];
		}	
		ns = new TElXMLNamespaceMap();
		try		
		{
			// Attributes are looked up in the SAML assertion namespace, so this map binds the
			// prefix saml instead of md.
			ns.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			nodes = aElement.selectNodes("saml:Attribute", ns);
			int x = -1;
			if (nodes != null)
				if (nodes.getCount() - 1 >= 0)
					for (int last = nodes.getCount() - 1; true; )
					{
						x++;
						TElSAMLAttributeElement res = new TElSAMLAttributeElement();
						res.loadFromXML((TElXMLDOMElement) nodes.getNode(x));
						FAttributes.add_2(res);
						if (!(last > x))
						{
							break;
						}
					}
			
		}
		finally
		{
			Object[] nodesRef = {nodes};
			SBUtils.freeAndNil(nodesRef);
			nodes = (TElXMLNodeSet) nodesRef[0];
			Object[] nsRef = {ns};
			SBUtils.freeAndNil(nsRef);
			ns = (TElXMLNamespaceMap) nsRef[0];
		}	
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDoc, TElXMLCustomFormatter aFormatter)
	{
		TElXMLDOMElement result  = null;
		TElXMLDOMElement node  = null;	
		result = super.saveToXML(aDoc, aFormatter);	
		// An object whose presence flag was never set leaves the attribute out even when
		// FWantAuthnRequestsSigned is true.
		if (FUseWantAuthnRequestsSigned)
		{
			result.setAttribute("WantAuthnRequestsSigned", SBXMLSAMLCore.boolToXMLStr(FWantAuthnRequestsSigned));
		}	
		// Same rule as on load: writing is refused when there is no single sign-on service, before
		// any child is appended.
		if (FSingleSignOnServices.getCount() < 1)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}	
		// Children are written in a fixed order: single sign-on, name ID mapping, assertion ID
		// request, attribute profiles, attributes. Moving these blocks changes the output
		// document.
		if (FSingleSignOnServices.getCount() - 1 >= 0)
		{
			int last = FSingleSignOnServices.getCount() - 1;
			for (int i = 0; i <= last; i++)
				result.appendChild(((TElSAMLElement) FSingleSignOnServices.getItem(i)).saveToXML(aDoc));
		}	
		if (FNameIDMappingServices.getCount() - 1 >= 0)
		{
			int last = FNameIDMappingServices.getCount() - 1;
			for (int i = 0; i <= last; i++)
				result.appendChild(((TElSAMLElement) FNameIDMappingServices.getItem(i)).saveToXML(aDoc));
		}	
		if (FAssertionIDRequestServices.getCount() - 1 >= 0)
		{
			int last = FAssertionIDRequestServices.getCount() - 1;
			for (int i = 0; i <= last; i++)
				result.appendChild(((TElSAMLElement) FAssertionIDRequestServices.getItem(i)).saveToXML(aDoc));
		}	
		if (FAttributeProfiles.getCount() - 1 >= 0)
		{
			int last = FAttributeProfiles.getCount() - 1;
			for (int i = 0; i <= last; i++)
			{
				// Only strings are stored for profiles, so their elements are built here in the
				// metadata namespace.
				node = SBXMLSAMLCore.createElementNS(aDoc, "urn:oasis:names:tc:SAML:2.0:metadata", 
					"AttributeProfile");
				node.setTextContent(FAttributeProfiles.getString(i));
				result.appendChild(node);
			}
		}	
		if (FAttributes.getCount() - 1 >= 0)
		{
			int last = FAttributes.getCount() - 1;
			for (int i = 0; i <= last; i++)
			{
				result.appendChild(((TElSAMLElement) FAttributes.getItem(i)).saveToXML(aDoc));
			}
		}	
		TElDumper dumper = SBDumper.Dumper;
		// Trace logging runs only when a global dumper exists and its level ordinal is not 0; then
		// the result's inner XML is written at trace level.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlTrace, 
				"SAMLCommon", 
				"SBXMLSAMLMetadata", 
				"TElSAMLIDPSSODescriptorElement", 
				"SaveToXML", 
				text[0]);
		}
		return result;
	}
	
	/**
	 * Controls whether saveToXML writes WantAuthnRequestsSigned; the value itself comes from
	 * setWantAuthnRequestsSigned.
	 */
	public void setUseWantAuthnRequestsSigned(boolean aValue)
	{
		FUseWantAuthnRequestsSigned = aValue;
	}
	
	public void setWantAuthnRequestsSigned(boolean aValue)
	{
		FWantAuthnRequestsSigned = aValue;
	}
	
}
