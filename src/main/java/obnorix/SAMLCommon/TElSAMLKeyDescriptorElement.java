/*
 * Holds one SAML metadata KeyDescriptor: an optional XML-signature KeyInfo, a key use value and a
 * list of EncryptionMethod entries, and moves them to and from a DOM element. loadFromXML clears
 * the object, then reads the use attribute, the KeyInfo child and each md:EncryptionMethod child.
 * saveToXML writes the same parts back in the order use, KeyInfo, encryption methods. init builds
 * the KeyInfo from an X.509 certificate instead of from XML. clear and Destroy share cleanup, but
 * only Destroy also releases the list object.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XMLSecurity.TElXMLKeyInfo;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;

public class TElSAMLKeyDescriptorElement extends TElSAMLElement{

	public TElSAMLKeyDescriptorElement()
	{
		// A new descriptor starts with use skuNone, no KeyInfo and an empty method list; clear
		// restores the same use value.
		this.FUse = TSBSAMLKeyUse.skuNone;
		this.FEncryptionMethods = new ArrayList();
	}
	protected TElXMLKeyInfo FKeyInfo;
	protected TSBSAMLKeyUse FUse;
	/**
	 * Must hold only TElSAMLEncryptionMethodType items, since saveToXML casts each entry to that
	 * type.
	 */
	protected ArrayList FEncryptionMethods;

	public ArrayList getEncryptionMethods(){
		return this.FEncryptionMethods;
	}

	public void setEncryptionMethods(ArrayList value){
		this.FEncryptionMethods = value;
	}

	public TElXMLKeyInfo getKeyInfo(){
		return this.FKeyInfo;
	}

	public void setKeyInfo(TElXMLKeyInfo value){
		this.FKeyInfo = value;
	}

	public TSBSAMLKeyUse getUse(){
		return this.FUse;
	}

	public void setUse(TSBSAMLKeyUse value){
		this.FUse = value;
	}

	private void  cleanup(){
		// freeAndNil works on a one-element array so it can replace the reference, and the result
		// is written back into the field.
		Object[] tempVar = new Object[1];
		tempVar[0] = (Object)(this.FKeyInfo);
		SBUtils.freeAndNil(tempVar);
		this.FKeyInfo = (TElXMLKeyInfo)(tempVar[0]);
		// The list field itself stays in place because loadFromXML appends to it right after
		// clear; Destroy releases the list object separately.
		SBXMLSAMLCore.freeList(this.FEncryptionMethods);
	}

	public void  Destroy(){
		this.cleanup();
		Object[] tempVar = new Object[1];
		tempVar[0] = (Object)(this.FEncryptionMethods);
		SBUtils.freeAndNil(tempVar);
		this.FEncryptionMethods = (ArrayList)(tempVar[0]);
		super.Destroy();
	}

	/**
	 * Any previous KeyInfo is released first, so the descriptor ends with one KeyInfo holding a
	 * single X509Data for the certificate without a KeyValue; use and encryption methods are left
	 * unchanged.
	 */
	public void init(TElX509Certificate certificate){
		if (this.FKeyInfo != null)
		{
			Object[] tempVar = new Object[1];
			tempVar[0] = (Object)(this.FKeyInfo);
			SBUtils.freeAndNil(tempVar);
			this.FKeyInfo = (TElXMLKeyInfo)(tempVar[0]);
		}
		TElXMLKeyInfoX509Data data = new TElXMLKeyInfoX509Data(false);
		data.setCertificate(certificate);
		data.setIncludeKeyValue(false);
		data.setIncludeDataParams((short)8);
		this.FKeyInfo = new TElXMLKeyInfo();
		this.FKeyInfo.setKeyData(data);
	}

	public void  clear(){
		this.cleanup();
		this.FUse = TSBSAMLKeyUse.skuNone;
		super.clear();
	}

	public void  loadFromXML(TElXMLDOMElement e){
		// Tracing runs before the null check, and only when a dumper is installed with a nonzero
		// level.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && e != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"SAMLCommon","SBXMLSAMLMetadata","TElSAMLKeyDescriptorElement","LoadFromXML","Element: " + e.getInnerXML());
		}
		if (e == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		// Only the local name is compared, so a KeyDescriptor element in any namespace passes this
		// check.
		if (ArrayHelper.compareStrings(e.getLocalName(), "KeyDescriptor") != 0)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// Clearing happens only after both checks pass, so a rejected element leaves the current
		// contents untouched.
		this.clear();
		this.FXMLElement = e;
		TElXMLDOMNode attrUse = e.getAttributes().getNamedItem("use");
		// Without a use attribute, the value stays at skuNone as set by clear.
		if (attrUse != null)
		{
			this.FUse = SBXMLSAMLMetadata.strToKeyUsage(((TElXMLDOMAttr)attrUse).getValue());
		}
		TElXMLDOMElement keyInfoElement = SBXMLSAMLCore.samlFindChildElement(e,"KeyInfo","http://www.w3.org/2000/09/xmldsig#");
		if (keyInfoElement != null)
		{
			this.FKeyInfo = new TElXMLKeyInfo();
			this.FKeyInfo.loadFromXML(keyInfoElement);
		}
		// The md prefix makes the selection match EncryptionMethod children in the SAML 2.0
		// metadata namespace. For example, two such children give a count of 2 and stop of 1, so
		// the loop loads entries 0 and 1 in document order.
		TElXMLNamespaceMap map = new TElXMLNamespaceMap();
		TElXMLNodeSet selectedNodes = null;
		try
		{
			map.addNamespace("md","urn:oasis:names:tc:SAML:2.0:metadata");
			selectedNodes = e.selectNodes("md:EncryptionMethod",map);
			if (selectedNodes != null)
			{
				int stop = selectedNodes.getCount() - 1;
				for (int LI = 0; LI <= stop; LI++)
				{
					TElSAMLEncryptionMethodType method = new TElSAMLEncryptionMethodType();
					// If one entry fails to load, the entries already appended stay in the list,
					// and the exception propagates after the finally block has released the node
					// set and map.
					method.loadFromXML((TElXMLDOMElement)selectedNodes.getNode(LI));
					this.FEncryptionMethods.add_2(method);
				}
			}
		}
		finally
		{
			Object[] tempVar_2 = new Object[1];
			tempVar_2[0] = (Object)(selectedNodes);
			SBUtils.freeAndNil(tempVar_2);
			selectedNodes = (TElXMLNodeSet)(tempVar_2[0]);
			Object[] tempVar_3 = new Object[1];
			tempVar_3[0] = (Object)(map);
			SBUtils.freeAndNil(tempVar_3);
			map = (TElXMLNamespaceMap)(tempVar_3[0]);
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter){
		TElXMLDOMElement result;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && doc != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"SAMLCommon","SBXMLSAMLMetadata","TElSAMLKeyDescriptorElement","SaveToXML","Document: " + doc.getInnerXML());
		}
		result = SBXMLSAMLCore.createElementNS(doc,"urn:oasis:names:tc:SAML:2.0:metadata","KeyDescriptor");
		// The use attribute is written only when the use value's ordinal is nonzero.
		if (FUse.fpcOrdinal() != 0)
		{
			result.setAttribute("use",SBXMLSAMLMetadata.keyUsageToStr(FUse));
		}
		if (FKeyInfo != null)
		{
			result.appendChild(FKeyInfo.saveToXML(doc));
		}
		int stop = FEncryptionMethods.getCount() - 1;
		for (int I = 0; I <= stop; I++)
		{
			result.appendChild(((TElSAMLEncryptionMethodType)FEncryptionMethods.getItem(I)).saveToXML(doc));
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"SAMLCommon","SBXMLSAMLMetadata","TElSAMLKeyDescriptorElement","SaveToXML","Result: " + result.getInnerXML());
		}
		return result;
	}
}
