/*
 * Holds the core document properties of an Office Open XML package and maps them to and from a
 * coreProperties element. Five properties are plain strings. Six are Dublin Core literal objects
 * that load from XML through their own loadFromXML. loadFromXML fills both kinds from matching
 * child elements, and saveToXML writes only the non-empty ones in a fixed order. The setters and
 * the literals track changes, and getIsModified and setIsModified combine this object's own flag
 * with the flags of the six literals.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeOpenXMLCoreProperties extends TElOfficeOpenXMLElement
{
	/**
	 * The plain-string properties start as the empty XML string and clear resets them to it.
	 * saveToXML writes one only when it is neither null nor empty.
	 */
	String FCategory;
	String FContentStatus;
	/**
	 * Each literal is created once with its element name and kept until Destroy. clear and
	 * loadFromXML empty it in place rather than replacing it, so references handed out by
	 * getCreator and the other getters stay valid across both.
	 */
	TElOfficeXMLDCSimpleLiteral FCreator = new TElOfficeXMLDCSimpleLiteral("creator");
	TElOfficeXMLDCSimpleLiteral FDescription = new TElOfficeXMLDCSimpleLiteral("description");
	TElOfficeXMLDCSimpleLiteral FIdentifier = new TElOfficeXMLDCSimpleLiteral("identifier");
	TElOfficeXMLDCSimpleLiteral FLanguage = new TElOfficeXMLDCSimpleLiteral("language");
	String FLastModifiedBy;
	String FRevision;
	TElOfficeXMLDCSimpleLiteral FSubject = new TElOfficeXMLDCSimpleLiteral("subject");
	TElOfficeXMLDCSimpleLiteral FTitle = new TElOfficeXMLDCSimpleLiteral("title");
	String FVersion;

	public TElOfficeOpenXMLCoreProperties()
	{
		super();
		FVersion = SBXMLDefs.EmptyXMLString;
		FRevision = SBXMLDefs.EmptyXMLString;
		FLastModifiedBy = SBXMLDefs.EmptyXMLString;
		FContentStatus = SBXMLDefs.EmptyXMLString;
		FCategory = SBXMLDefs.EmptyXMLString;
	}


	@Override
	public void Destroy()
	{
		// Each reference goes through a one-element array so the helper can replace it, and the
		// field then takes back whatever the helper left in the slot. All six literals are handled
		// before super.Destroy runs.
		Object[] temp = new Object[]{FTitle};
		SBUtils.freeAndNil(temp);
		FTitle = (TElOfficeXMLDCSimpleLiteral) temp[0];
		Object[] temp1 = new Object[]{FSubject};
		SBUtils.freeAndNil(temp1);
		FSubject = (TElOfficeXMLDCSimpleLiteral) temp1[0];
		Object[] temp2 = new Object[]{FLanguage};
		SBUtils.freeAndNil(temp2);
		FLanguage = (TElOfficeXMLDCSimpleLiteral) temp2[0];
		Object[] temp3 = new Object[]{FIdentifier};
		SBUtils.freeAndNil(temp3);
		FIdentifier = (TElOfficeXMLDCSimpleLiteral) temp3[0];
		Object[] temp4 = new Object[]{FDescription};
		SBUtils.freeAndNil(temp4);
		FDescription = (TElOfficeXMLDCSimpleLiteral) temp4[0];
		Object[] temp5 = new Object[]{FCreator};
		SBUtils.freeAndNil(temp5);
		FCreator = (TElOfficeXMLDCSimpleLiteral) temp5[0];
		// The string fields follow the same pattern: the value goes into slot 0 of a fresh array,
		// the helper releases it, and the field reads it back.
		final String[] temp6 = new String[1];
		ArrayHelper.initStrings(temp6, 0);
		temp6[0] = FCategory;
		SBUtils.releaseString(temp6);
		FCategory = temp6[0];
		final String[] temp7 = new String[1];
		ArrayHelper.initStrings(temp7, 0);
		temp7[0] = FContentStatus;
		SBUtils.releaseString(temp7);
		FContentStatus = temp7[0];
		final String[] temp8 = new String[1];
		ArrayHelper.initStrings(temp8, 0);
		temp8[0] = FLastModifiedBy;
		SBUtils.releaseString(temp8);
		FLastModifiedBy = temp8[0];
		final String[] temp9 = new String[1];
		ArrayHelper.initStrings(temp9, 0);
		temp9[0] = FRevision;
		SBUtils.releaseString(temp9);
		FRevision = temp9[0];
		final String[] temp10 = new String[1];
		ArrayHelper.initStrings(temp10, 0);
		temp10[0] = FVersion;
		SBUtils.releaseString(temp10);
		FVersion = temp10[0];
		super.Destroy();
	}
	
	@Override
	public void clear()
	{
		// The base clear resets the modified flag, and then every property is reset. The literals
		// are cleared in place, not reallocated.
		super.clear();
		FCategory = SBXMLDefs.EmptyXMLString;
		FContentStatus = SBXMLDefs.EmptyXMLString;
		FCreator.clear();
		FDescription.clear();
		FIdentifier.clear();
		FLanguage.clear();
		FLastModifiedBy = SBXMLDefs.EmptyXMLString;
		FRevision = SBXMLDefs.EmptyXMLString;
		FSubject.clear();
		FTitle.clear();
		FVersion = SBXMLDefs.EmptyXMLString;
	}

	public String getCategory()
	{
		return FCategory;
	}

	public String getContentStatus()
	{
		return FContentStatus;
	}

	public TElOfficeXMLDCSimpleLiteral getCreator()
	{
		return FCreator;
	}

	public TElOfficeXMLDCSimpleLiteral getDescription()
	{
		return FDescription;
	}

	public TElOfficeXMLDCSimpleLiteral getIdentifier()
	{
		return FIdentifier;
	}

	@Override
	public boolean getIsModified()
	{
		// This short-circuits: if the own flag is set, the literals are not asked. Otherwise one
		// modified literal is enough, so editing only the title through getTitle still reports
		// true.
		boolean result = super.getIsModified();
		if (!result)
			result = FCreator.getIsModified() || FDescription.getIsModified() || FIdentifier.getIsModified() || FLanguage.getIsModified() || FSubject.getIsModified() || FTitle.getIsModified();
		return result;
	}

	public TElOfficeXMLDCSimpleLiteral getLanguage()
	{
		return FLanguage;
	}

	public String getLastModifiedBy()
	{
		return FLastModifiedBy;
	}

	public String getRevision()
	{
		return FRevision;
	}

	public TElOfficeXMLDCSimpleLiteral getSubject()
	{
		return FSubject;
	}

	public TElOfficeXMLDCSimpleLiteral getTitle()
	{
		return FTitle;
	}

	public String getVersion()
	{
		return FVersion;
	}

	/**
	 * Creates the child in the context's document under the given namespace. It then has the
	 * context's formatter append that child under parent, with value as its text.
	 */
	public static final void addStringElement(SaveContext context, TElXMLDOMElement parent, String namespace, String name, String value)
	{
		final Class<TElXMLCustomFormatter> temp0 = TElXMLCustomFormatter.class;
		TElXMLDOMElement temp1 = null;
		temp1 = context.Document.createElementNS(namespace, name);
		TElXMLCustomFormatter.appendElementWithText(temp0, context.Formatter, parent, temp1, value, (short) 0);
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// Clearing first means a property absent from the element ends up empty instead of keeping
		// an earlier value. It also means the object is already cleared when either exception
		// below is thrown.
		clear();
		if (element == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		// The element must have the local name coreProperties and belong to the core-properties
		// namespace. Anything else fails with code 734210.
		if (!(element instanceof TElXMLDOMElement) || (!(0 == element.getLocalName().compareTo("coreProperties")))||(!(0 == element.getNamespaceURI().compareTo("http://schemas.openxmlformats.org/package/2006/metadata/core-properties"))))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		FXMLElement = element;
		TElXMLDOMElement temp = null;
		// Each property is looked up by local name and namespace. category, contentStatus,
		// lastModifiedBy, revision and version are in the core-properties namespace, and the rest
		// are in the Dublin Core elements namespace. A missing child leaves the empty value set by
		// clear.
		temp = SBXMLUtils.findChildElement(element, "category", "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "");
		if (temp != null)
			FCategory = SBXMLUtils.getStrictTextFromXMLElement(temp);
		temp = null;
		temp = SBXMLUtils.findChildElement(element, "contentStatus", "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "");
		if (temp != null)
			FContentStatus = SBXMLUtils.getStrictTextFromXMLElement(temp);
		temp = null;
		temp = SBXMLUtils.findChildElement(element, "creator", "http://purl.org/dc/elements/1.1/", "");
		if (temp != null)
			FCreator.loadFromXML(temp);
		temp = null;
		temp = SBXMLUtils.findChildElement(element, "description", "http://purl.org/dc/elements/1.1/", "");
		if (temp != null)
			FDescription.loadFromXML(temp);
		temp = null;
		temp = SBXMLUtils.findChildElement(element, "identifier", "http://purl.org/dc/elements/1.1/", "");
		if (temp != null)
			FIdentifier.loadFromXML(temp);
		temp = null;
		temp = SBXMLUtils.findChildElement(element, "language", "http://purl.org/dc/elements/1.1/", "");
		if (temp != null)
			FLanguage.loadFromXML(temp);
		temp = null;
		temp = SBXMLUtils.findChildElement(element, "lastModifiedBy", "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "");
		if (temp != null)
			FLastModifiedBy = SBXMLUtils.getStrictTextFromXMLElement(temp);
		temp = null;
		temp = SBXMLUtils.findChildElement(element, "revision", "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "");
		if (temp != null)
			FRevision = SBXMLUtils.getStrictTextFromXMLElement(temp);
		temp = null;
		temp = SBXMLUtils.findChildElement(element, "subject", "http://purl.org/dc/elements/1.1/", "dc");
		if (temp != null)
			FSubject.loadFromXML(temp);
		temp = null;
		temp = SBXMLUtils.findChildElement(element, "title", "http://purl.org/dc/elements/1.1/", "dc");
		if (temp != null)
			FTitle.loadFromXML(temp);
		temp = null;
		temp = SBXMLUtils.findChildElement(element, "version", "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "");
		if (temp != null)
			FVersion = SBXMLUtils.getStrictTextFromXMLElement(temp);
	}
	
	/**
	 * Every setter marks the object modified, even when the value is unchanged. null is stored as
	 * given, and saveToXML later skips it.
	 */
	public final void setCategory(String value)
	{
		FCategory = value;
		FModified = true;
	}

	public final void setContentStatus(String value)
	{
		FContentStatus = value;
		FModified = true;
	}

	@Override
	public void setIsModified(boolean value)
	{
		// Only clearing is passed down: false also resets the six literals. true sets only this
		// object's flag, which getIsModified reads first.
		super.setIsModified(value);
		if (value == false)
		{
			FCreator.setIsModified(false);
			FDescription.setIsModified(false);
			FIdentifier.setIsModified(false);
			FLanguage.setIsModified(false);
			FSubject.setIsModified(false);
			FTitle.setIsModified(false);
		}
	}

	public final void setLastModifiedBy(String value)
	{
		FLastModifiedBy = value;
		FModified = true;
	}

	public final void setRevision(String value)
	{
		FRevision = value;
		FModified = true;
	}

	public final void setVersion(String value)
	{
		FVersion = value;
		FModified = true;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		// The context bundles the document and the formatter so that addStringElement receives
		// both in one argument.
		SaveContext context = new SaveContext();
		context.Formatter = formatter;
		context.Document = document;
		if (document == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
		// A new element is built on every call, and it becomes the element this object refers to.
		TElXMLDOMElement element = document.createElementNS("http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "coreProperties");
		FXMLElement = element;
		// The dc, dcterms and xsi namespace declarations are written whether or not any child uses
		// them.
		element.setAttributeNS("", "dc", "http://purl.org/dc/elements/1.1/");
		element.setAttributeNS("", "dcterms", "http://purl.org/dc/terms/");
		element.setAttributeNS("", "xsi", "http://www.w3.org/2001/XMLSchema-instance");
		// Children are written in a fixed order: category, contentStatus, creator, description,
		// identifier, language, lastModifiedBy, revision, subject, title, version. For example, if
		// only the title is set, the result is coreProperties with its three declarations and a
		// single title child.
		if (FCategory != null && FCategory.length() > 0)
			addStringElement(context, element, "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "category", FCategory);
		if (FContentStatus != null && FContentStatus.length() > 0)
			addStringElement(context, element, "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "contentStatus", FContentStatus);
		// A literal is skipped when isEmpty is true. Otherwise the formatter appends it, receiving
		// the literal itself and the document.
		if (!FCreator.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, element, FCreator, context.Document);
		if (!FDescription.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, element, FDescription, context.Document);
		if (!FIdentifier.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, element, FIdentifier, context.Document);
		if (!FLanguage.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, element, FLanguage, context.Document);
		if (FLastModifiedBy != null && FLastModifiedBy.length() > 0)
			addStringElement(context, element, "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "lastModifiedBy", FLastModifiedBy);
		if (FRevision != null && FRevision.length() > 0)
			addStringElement(context, element, "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "revision", FRevision);
		if (!FSubject.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, element, FSubject, context.Document);
		if (!FTitle.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, element, FTitle, context.Document);
		if (FVersion != null && FVersion.length() > 0)
			addStringElement(context, element, "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "version", FVersion);
		return element;
	}
	
static 
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

}
