/*
 * Base for SAML protocol queries that concern a subject: the inherited request handling covers the
 * common request part, and this class adds one owned Subject child. Loading requires that child in
 * the SAML 2.0 assertion namespace; saving appends it after the inherited output and then runs
 * doAfterSave.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLSubjectQueryAbstractType extends TElSAMLRequestAbstractType
{
	protected TElSAMLSubjectElement FSubject;
	private final void cleanup()
	{
		final Object[] holder = {FSubject};
		SBUtils.freeAndNil(holder);
		FSubject = (TElSAMLSubjectElement) holder[0];
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public void Destroy()
	{
		cleanup();
		super.Destroy();
	}
	
	public TElSAMLSubjectQueryAbstractType()
	{
		super();
		// Defaults for a new query; subclasses may overwrite the element name in their own
		// constructors.
		FVersion = "2.0";
		FElementName = "SubjectQuery";
	}
	
	public void clear()
	{
		cleanup();
		super.clear();
	}
	
	public TElSAMLSubjectElement getSubject()
	{
		return FSubject;
	}
	
	public void loadFromXML(TElXMLDOMElement AElement)
	{
		super.loadFromXML(AElement);
		TElXMLDOMElement FSubj;
		// The Subject child is mandatory here: without it loading fails, after the inherited part
		// has already been read.
		FSubj = SBXMLSAMLCore.samlFindChildElement(AElement, "Subject", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (FSubj == null) throw new EElSAMLError(725009, "Invalid XML element.: Subject entry not found");
		FSubject = new TElSAMLSubjectElement();
		FSubject.loadFromXML(FSubj);
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter ACustomFormatter)
	{
		TElXMLDOMElement result;
		result = super.saveToXML(ADocument, ACustomFormatter);
		if (FSubject != null)
		{
			result.appendChild(FSubject.saveToXML(ADocument, ACustomFormatter));
		}
		// doAfterSave runs only once the Subject is appended, so it receives the complete element.
		doAfterSave(ADocument, result);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLSubjectQueryAbstractType", "SaveToXML", "Result: " + result.getInnerXML());
		return result;
	}
	
	public void setSubject(TElSAMLSubjectElement value)
	{
		FSubject = value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
