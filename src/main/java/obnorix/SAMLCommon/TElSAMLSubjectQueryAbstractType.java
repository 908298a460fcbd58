/*
 * Base for SAML 2.0 protocol queries that carry one Subject element alongside the request fields
 * handled by the parent type. Loading lets the parent read the request first, then requires a
 * Subject child and parses it into a new TElSAMLSubjectElement. Saving appends that subject after
 * the parent's output. The subject is owned by this object, since clear and Destroy free it.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLSubjectQueryAbstractType extends TElSAMLRequestAbstractType 
{
	protected TElSAMLSubjectElement FSubject;

	private final void cleanup() 
	{
	    Object[] t = new Object[]{FSubject};
	    SBUtils.freeAndNil(t);
	    FSubject = (TElSAMLSubjectElement)t[0];
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}	
	    
	
	@Override
	public void Destroy()
	{
		cleanup();
	    super.Destroy();
	}
	
	@Override
	public void clear()
	{
	    cleanup();
	    super.clear();
	}
	
	// Specifies the subject of the query.
	//    
	public TElSAMLSubjectElement getSubject()
	{
	    return FSubject;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement XMLElement)
	{
	    TElXMLDOMElement SubjectElem = null;
	    // The parent reads the request part first; only after that is the Subject child looked up,
	    // and if it is absent, error 725009 is raised.
	    super.loadFromXML(XMLElement);
	    SubjectElem = SBXMLSAMLCore.samlFindChildElement(XMLElement, "Subject", "urn:oasis:names:tc:SAML:2.0:assertion");
	    if (SubjectElem == null)
	    {
	        throw new EElSAMLError(725009, "Invalid XML element.");
	    }
	    FSubject = new TElSAMLSubjectElement();
	    FSubject.loadFromXML(SubjectElem);
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter OptionalFormatting)
	{
	    TElXMLDOMElement result;
	    result = super.saveToXML(Document, OptionalFormatting);
	    // FSubject must be set before saving. It is appended before doAfterSave so that hook sees
	    // the complete element.
	    result.appendChild(FSubject.saveToXML(Document, OptionalFormatting));
	    doAfterSave(Document, result);
	    {
	        TElDumper Dumper = SBDumper.Dumper;
	        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
	        {
	            String[] ss = new String[1];
	            ArrayHelper.fillEmpty(ss, 0);
	            ss[0] = "";
	            ArrayHelper.concat(ss, "Result: ", result.getInnerXML());
	            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLSubjectQueryAbstractType", "SaveToXML", ss[0]);
	        }
	    }
	    return result;
	}
	
	// Specifies the subject of the query.
	//    
	public void setSubject(TElSAMLSubjectElement Value)
	{
	    // The object assigned here becomes owned by this query and is freed by clear or Destroy.
	    FSubject = Value;
	}
	
	public TElSAMLSubjectQueryAbstractType()
	{
	    super();
	    FVersion = "2.0";
	}
	
	static
	{
	    fpc_init_typed_consts_helper();
	}
}
