/*
 * Holds one entry of an Open Packaging relationships part: its id, type, target and target mode.
 * loadFromXML reads these from a Relationship element in the package relationships namespace, and
 * saveToXML writes them into a new element of that kind. Setters mark the entry as modified.
 */
package obnorix.Office;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeOpenXMLRelationship extends TElOfficeOpenXMLElement
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Clearing first means a rejected element leaves the default values behind. A null element, or
	 * one with the wrong local name or namespace, throws.
	 */
	public void loadFromXML(TElXMLDOMElement element)
	{
		this.clear();
		if (element == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		if ((!(element instanceof TElXMLDOMElement))
									||  ((!element.getLocalName().equals("Relationship"))
									|| (!element.getNamespaceURI().equals("http://schemas.openxmlformats.org/package/2006/relationships"))))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		FXMLElement = element;
		FID = element.getAttribStrings("Id");
		FRelType = element.getAttribStrings("Type");
		FTarget = element.getAttribStrings("Target");
		// Any TargetMode other than exactly "External", including a missing one, becomes internal.
		FTargetMode = element.getAttribStrings("TargetMode").equals("External") ? TSBOfficeOpenXMLTargetMode.tmExternal : TSBOfficeOpenXMLTargetMode.tmInternal;
	}
	
	String FID;
	String FRelType;
	String FTarget;
	TSBOfficeOpenXMLTargetMode FTargetMode;
	
	/**
	 * Starts with empty id, type and target and an internal target mode, the same state clear
	 * restores.
	 */
	public TElOfficeOpenXMLRelationship()
	{
		super();
		FID = SBXMLDefs.EmptyXMLString;
		FRelType = SBXMLDefs.EmptyXMLString;
		FTarget = SBXMLDefs.EmptyXMLString;
		FTargetMode = TSBOfficeOpenXMLTargetMode.tmInternal;
	}
	
	public void Destroy()
	{
		String[] idRef = {FID};
		SBUtils.releaseString(idRef);
		FID = idRef[0];
		String[] relTypeRef = {FRelType};
		SBUtils.releaseString(relTypeRef);
		FRelType = relTypeRef[0];
		String[] targetRef = {FTarget};
		SBUtils.releaseString(targetRef);
		FTarget = targetRef[0];
		super.Destroy();
	}
	
	public void clear()
	{
		super.clear();
		FID = SBXMLDefs.EmptyXMLString;
		FRelType = SBXMLDefs.EmptyXMLString;
		FTarget = SBXMLDefs.EmptyXMLString;
		FTargetMode = TSBOfficeOpenXMLTargetMode.tmInternal;
	}
	
	public String getID()
	{
		String Result;
		Result = FID;
		return Result;
	}
	
	public String getRelationshipType()
	{
		String Result;
		Result = FRelType;
		return Result;
	}
	
	public String getTarget()
	{
		String Result;
		Result = FTarget;
		return Result;
	}
	
	public TSBOfficeOpenXMLTargetMode getTargetMode()
	{
		TSBOfficeOpenXMLTargetMode Result;
		Result = TSBOfficeOpenXMLTargetMode.tmInternal;
		Result = FTargetMode;
		return Result;
	}
	
	/**
	 * Creates a new element on each call and remembers it as FXMLElement. TargetMode is always
	 * written: "External" for ordinal 1 and "Internal" otherwise.
	 */
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customizer)
	{
		TElXMLDOMElement Result;
		if (document == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
		Result = document.createElementNS("http://schemas.openxmlformats.org/package/2006/relationships", "Relationship");
		FXMLElement = Result;
		Result.setAttribStrings("Id", FID);
		Result.setAttribStrings("Type", FRelType);
		Result.setAttribStrings("Target", FTarget);
		Result.setAttribStrings("TargetMode", FTargetMode.fpcOrdinal() == 1 ? "External" : "Internal");
		return Result;
	}
	
	/**
	 * Each setter flags the entry as modified.
	 */
	public final void setID(String value)
	{
		FID = value;
		FModified = true;
	}
	
	public final void setRelType(String value)
	{
		FRelType = value;
		FModified = true;
	}
	
	/**
	 * Alias of setRelType, so both names set the same field.
	 */
	public final void setRelationshipType(String value)
	{
		this.setRelType(value);
	}
	
	public final void setTarget(String value)
	{
		FTarget = value;
		FModified = true;
	}
	
	public final void setTargetMode(TSBOfficeOpenXMLTargetMode value)
	{
		FTargetMode = value;
		FModified = true;
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
}
