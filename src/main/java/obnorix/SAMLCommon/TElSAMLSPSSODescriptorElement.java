/*
 * Holds the service-provider SSO descriptor of SAML 2.0 metadata. It has two signing flags, each
 * paired with a Use flag that records whether the attribute is present, plus lists of assertion
 * consumer and attribute consuming service elements. loadFromXML reads the flags from attributes
 * and builds one child object per matching md-namespace child element. saveToXML writes the flags
 * and serializes both lists after the base class output. Both directions require at least one
 * assertion consumer service and throw EElSAMLError 725009 otherwise. cleanup is shared by clear
 * and Destroy to reset the flags and release the list items.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLSPSSODescriptorElement extends TElSAMLSSODescriptorType
{	
	/**
	 * Value of the AuthnRequestsSigned attribute; it is written only when FUseAuthnRequestsSigned
	 * is true.
	 */
	protected boolean FAuthnRequestsSigned;
	/**
	 * Set when the attribute was found on load, and it controls whether saveToXML writes the
	 * attribute; false means the attribute is left out, not written as false.
	 */
	protected boolean FUseAuthnRequestsSigned;
	protected boolean FWantAssertionsSigned;
	protected boolean FUseWantAssertionsSigned;
	/**
	 * Holds TElSAMLAssertionConsumerServiceElement objects; saveToXML casts its items to that type
	 * when it assigns indexes.
	 */
	protected ArrayList FAssertionConsumerServices;
	protected ArrayList FAttributeConsumingServices;

	
	private void cleanup()
	{
		FAuthnRequestsSigned = false;
		FUseAuthnRequestsSigned = false;
		FWantAssertionsSigned = false;
		FUseWantAssertionsSigned = false;
		// Hands the lists to freeList but keeps the list objects, so after clear they can still
		// take a later load.
		SBXMLSAMLCore.freeList(FAssertionConsumerServices);
		SBXMLSAMLCore.freeList(FAttributeConsumingServices);
	}
	
	@Override
	public void Destroy()
	{
		// cleanup runs before the lists themselves are freed, so their items are released first.
		cleanup();
		Object[] os = {FAssertionConsumerServices};
		SBUtils.freeAndNil(os);
		FAssertionConsumerServices = (ArrayList) os[0];
		Object[] os1 = {FAttributeConsumingServices};
		SBUtils.freeAndNil(os1);
		FAttributeConsumingServices = (ArrayList) os1[0];
		String[] nameRef = new String[1];
		ArrayHelper.initStringSlot(nameRef, 0);
		nameRef[0] = FElementName;
		SBUtils.releaseString(nameRef);
		// Writes the released name slot back into the field, as is done for the lists above.
		FElementName = nameRef[0];
		super.Destroy();
	}
	
	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}
	
	public ArrayList getAssertionConsumerServices()
	{
		return FAssertionConsumerServices;
	}
	
	public ArrayList getAttributeConsumingServices()
	{
		return FAttributeConsumingServices;
	}
	
	public boolean getAuthnRequestsSigned()
	{
		return FAuthnRequestsSigned;
	}
	
	public boolean getUseAuthnRequestsSigned()
	{
		return FUseAuthnRequestsSigned;
	}
	
	public boolean getUseWantAssertionsSigned()
	{
		return FUseWantAssertionsSigned;
	}
	
	public boolean getWantAssertionsSigned()
	{
		return FWantAssertionsSigned;
	}

	// loadFromXML loads the current element data 
	// from the specified XML element.
	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// The base class is loaded first. New service objects are appended to the existing lists,
		// so loading into an element that already holds services keeps the old entries unless
		// clear was called.
		super.loadFromXML(element);
		TElXMLDOMNode attr = element.getAttributes().getNamedItem("AuthnRequestsSigned");
		// A missing attribute leaves both the value and its Use flag unchanged.
		if (attr != null)
		{
			FAuthnRequestsSigned = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr)(attr)).getValue());
			FUseAuthnRequestsSigned = true;
		}
		attr = element.getAttributes().getNamedItem("WantAssertionsSigned");
		if (attr != null)
		{
			FWantAssertionsSigned = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr)(attr)).getValue());
			FUseWantAssertionsSigned = true;
		}
		TElXMLNamespaceMap xnm = new TElXMLNamespaceMap();
		int i;				
		TElXMLNodeSet nodes = null;
		try
		{
			// Service children are matched by the SAML 2.0 metadata namespace bound to the md
			// prefix; elements in other namespaces are ignored.
			xnm.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			nodes = element.selectNodes("md:AssertionConsumerService", xnm);
            if (nodes != null)
                if (nodes.getCount() - 1 >= 0)
                {
                    // The counter starts at -1 and is incremented first, so the loop visits
                    // indexes 0 to count-1; the count check above skips the loop for an empty node
                    // set.
                    i = -1;
                    do
                    {
                        i++;
                        TElSAMLIndexedEndpointType assertionConsumerService = new TElSAMLAssertionConsumerServiceElement();
                        assertionConsumerService.loadFromXML((TElXMLDOMElement)(nodes.getNode(i)));
                        FAssertionConsumerServices.add_2(assertionConsumerService);
                    } while (!(i == nodes.getCount() - 1));
                }
		}
		finally
		{
			Object[] os = {nodes};
			SBUtils.freeAndNil(os);
			Object[] os1 = {xnm};
			SBUtils.freeAndNil(os1);
		}
		// This check runs after the node set is freed. An element with no assertion consumer
		// service is rejected before any attribute consuming services are loaded.
		if (FAssertionConsumerServices.getCount() < 1)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
			
		TElXMLNamespaceMap xnm2 = new TElXMLNamespaceMap();
		try
		{
			TElXMLNodeSet nodes2 = null;
			xnm2.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
			try
			{
				// Attribute consuming services are optional; if none are found, the list stays as
				// it was.
				nodes2 = element.selectNodes("md:AttributeConsumingService", xnm2);
                if (nodes2 != null)
                    if (nodes2.getCount() - 1 >= 0)
                    {
                        i = -1;
                        do
                        {
                            i++;
                            TElSAMLAttributeConsumingServiceElement attributeConsumingService = new TElSAMLAttributeConsumingServiceElement();
                            attributeConsumingService.loadFromXML((TElXMLDOMElement)(nodes2.getNode(i)));
                            FAttributeConsumingServices.add_2(attributeConsumingService);
                        } while (!(i == nodes2.getCount() - 1));
                    }
			}
			finally
			{
				Object[] os = {nodes2};
				SBUtils.freeAndNil(os);
			}
		}
		finally
		{
			Object[] os = {xnm2};
			SBUtils.freeAndNil(os);
		}
	}
		
	// saveToXML stores the current element data
	// into an XML element of the specified document.
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		TSBDumperDetailLevel level;
		result = super.saveToXML(document, formatter);
		// Attributes are set only when their Use flag is on, e.g. an element loaded without
		// WantAssertionsSigned is also saved without it.
		if (FUseAuthnRequestsSigned) result.setAttribute("AuthnRequestsSigned", SBXMLSAMLCore.boolToXMLStr(FAuthnRequestsSigned));
		if (FUseWantAssertionsSigned) result.setAttribute("WantAssertionsSigned", SBXMLSAMLCore.boolToXMLStr(FWantAssertionsSigned));
		// Validated after the base element and its attributes are built but before any child is
		// appended; the partly built result is not returned.
		if (FAssertionConsumerServices.getCount() < 1)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		int i = -1;
		if (FAssertionConsumerServices.getCount() - 1 >= 0)
		{
			i = -1;
			do 
			{
				i++;
				// With automatic indexes each service gets its 1-based position, e.g. three
				// services are saved with indexes 1, 2 and 3, which overwrite any loaded values.
				if (FAutoAssignIndexes)
				{
					((TElSAMLAssertionConsumerServiceElement)(FAssertionConsumerServices.getItem(i))).set_Index(i + 1);
				}
				result.appendChild(((TElSAMLElement)(FAssertionConsumerServices.getItem(i))).saveToXML(document));
			} while (!(i == FAssertionConsumerServices.getCount() - 1));
		}

		// In the output, attribute consuming services come after all assertion consumer services.
		if (FAttributeConsumingServices.getCount() - 1 >= 0)
		{
			i = -1;
			do 
			{
				i++;
				result.appendChild(((TElSAMLElement)(FAttributeConsumingServices.getItem(i))).saveToXML(document));
			} while (!(i == FAttributeConsumingServices.getCount() - 1));
		}

		// Logs the inner XML at trace level only when a dumper exists and its level is nonzero.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
		{
			level = TSBDumperDetailLevel.ddlTrace;
			String[] message = new String[1];
			ArrayHelper.initStringSlot(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "Result: ", result.getInnerXML());
			SBDumper.Dumper.writeString(level, "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLSPSSODescriptorElement", "SaveToXML", message[0]);
		}

		return result;
	}

    public TElSAMLSPSSODescriptorElement()
    {
        super();
    	this.FAuthnRequestsSigned = false;
    	this.FUseAuthnRequestsSigned = false;
    	this.FWantAssertionsSigned = false;
    	this.FUseWantAssertionsSigned = false;
        // Element name that the base class uses when saving.
        FElementName = "SPSSODescriptor";
        FAssertionConsumerServices = new ArrayList();
        FAttributeConsumingServices = new ArrayList();
    }
    
    public void setAuthnRequestsSigned(boolean value)
    {
    	FAuthnRequestsSigned = value;
    }
    
    public void setUseAuthnRequestsSigned(boolean value)
    {
    	FUseAuthnRequestsSigned = value;
    }
    
    public void setUseWantAssertionsSigned(boolean value)
    {
    	FUseWantAssertionsSigned = value;
    }
    
    public void setWantAssertionsSigned(boolean value)
    {
    	FWantAssertionsSigned = value;
    }

    static
    {
    	fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
}
