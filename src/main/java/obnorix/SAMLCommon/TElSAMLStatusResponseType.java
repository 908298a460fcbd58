/*
 * Models the shared part of SAML 2.0 protocol responses: the ID, Version, IssueInstant,
 * InResponseTo, Destination and Consent attributes plus the Issuer, Signature, Extensions and
 * Status children. Two static factories pick the concrete response subclass, either from an
 * element's local name or from the kind of request being answered. loadFromXML checks the incoming
 * element's local name against FElementName, clears state while keeping that name, then reads
 * attributes and children; saveToXML writes them back under the protocol namespace. Signing goes
 * through FHandler: loadFromXML calls unprotect when a Signature child exists, and doAfterSave
 * calls protect when FSigned is set.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.TElXMLSignature;

/**
 * FElementName drives both directions: loadFromXML rejects elements whose local name differs from
 * it, and saveToXML uses it as the name of the element it creates.
 */
public class TElSAMLStatusResponseType extends TElSAMLElement
{
	protected String FElementName;
	protected String FID;
	protected String FInResponseTo;
	protected String FVersion;
	protected Date FIssueInstant;
	protected String FDestination;
	protected String FConsent;
	protected TElSAMLIssuerElement FIssuer;
	protected TElXMLSignature FSignature;
	protected TElSAMLExtensionsElement FExtensions;
	protected TElSAMLStatusElement FStatus;
	/**
	 * Set by loadFromXML when a Signature child is present, and read by doAfterSave to decide
	 * whether the handler's protect is called.
	 */
	protected boolean FSigned;
	
    /**
     * Each string and object field is wrapped in a one-element array so the SBUtils helpers can
     * replace the reference, and the slot is copied back into the field afterwards. FVersion and
     * FIssueInstant are not touched here.
     */
    private final void cleanup()
{
String[] Str = new String[]{FElementName};
SBUtils.releaseString(Str);
FElementName = Str[0];
Str = new String[]{FID};
SBUtils.releaseString(Str);
FID = Str[0];
Str = new String[]{FInResponseTo};
SBUtils.releaseString(Str);
FInResponseTo = Str[0];
Str = new String[]{FDestination};
SBUtils.releaseString(Str);
FDestination = Str[0];
Str = new String[]{FConsent};
SBUtils.releaseString(Str);
FConsent = Str[0];
Object[] Obj = new Object[]{FIssuer};
SBUtils.freeAndNil(Obj);
FIssuer = (TElSAMLIssuerElement)Obj[0];
Obj = new Object[]{FSignature};
SBUtils.freeAndNil(Obj);
FSignature = (TElXMLSignature)Obj[0];
Obj = new Object[]{FExtensions};
SBUtils.freeAndNil(Obj);
FExtensions = (TElSAMLExtensionsElement)Obj[0];
Obj = new Object[]{FStatus};
SBUtils.freeAndNil(Obj);
FStatus = (TElSAMLStatusElement)Obj[0];
// Consent ends up as the empty string, whatever releaseString left, matching its constructor
// default, so saveToXML omits the Consent attribute after a reset.
FConsent = SBStrUtils.EmptyString;
FSigned = false;
}
	
	/**
	 * Holds the four child element names handled here, in the order Issuer, Signature, Extensions,
	 * Status, filled in by the constructor.
	 */
	protected String[] FBaseElementNames;
	/**
	 * Only Name selects the subclass, matched exactly with stringEquals. For example,
	 * "ArtifactResponse" yields a new TElSAMLArtifactResponseElement, while a prefixed name such
	 * as "samlp:Response" matches none of the branches.
	 */
	public static TElSAMLStatusResponseType createByName(Class AClass , String Name)
{
TElSAMLStatusResponseType getResult = null;
TElSAMLStatusResponseType Response = null;
// Logging runs only when a dumper is installed and its level ordinal is nonzero.
if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
{
	SBDumper.Dumper.writeString (TSBDumperDetailLevel.ddlDebug, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusResponseType", "CreateByName", "Name: " + Name + "");
}
if ( ( SBStrUtils.stringEquals(Name, "Response") ) )
{
Response = new TElSAMLResponseElement() ;
}
else if ( ( SBStrUtils.stringEquals(Name, "LogoutResponse") ) )
{
Response = new TElSAMLLogoutResponseElement() ;
}
else if ( ( SBStrUtils.stringEquals(Name, "ArtifactResponse") ) )
{
Response = new TElSAMLArtifactResponseElement() ;
}
else if ( ( SBStrUtils.stringEquals(Name, "ManageNameIDResponse") ) )
{
Response = new TElSAMLManageNameIDResponseElement() ;
}
else if ( ( SBStrUtils.stringEquals(Name, "NameIDMappingResponse") ) )
{
Response = new TElSAMLNameIDMappingResponseElement() ;
}
else
{
// Any name outside the five listed ones raises EElSAMLError, so no object is returned for it.
throw new EElSAMLError("Wrong response name") ;
}
getResult = Response;
return getResult;
}
	
	
	/**
	 * Maps the request being answered to its response type. Assertion ID requests, subject,
	 * authentication, attribute and authorization decision queries, and authentication requests
	 * all get a plain TElSAMLResponseElement. Logout, artifact resolve, manage name ID and name ID
	 * mapping requests get their matching response classes.
	 */
	public static TElSAMLStatusResponseType createByRequest(Class AClass , TElSAMLRequestAbstractType Request)
{
TElSAMLStatusResponseType getResult = null;
TElSAMLStatusResponseType Response = null;
if ( Request instanceof TElSAMLAssertionIDRequestElement )
{
Response = new TElSAMLResponseElement() ;
}
else if ( Request instanceof TElSAMLSubjectQueryElement )
{
Response = new TElSAMLResponseElement() ;
}
else if ( Request instanceof TElSAMLAuthnQueryElement )
{
Response = new TElSAMLResponseElement() ;
}
else if ( Request instanceof TElSAMLAttributeQueryElement )
{
Response = new TElSAMLResponseElement() ;
}
else if ( Request instanceof TElSAMLAuthzDecisionQueryElement )
{
Response = new TElSAMLResponseElement() ;
}
else if ( Request instanceof TElSAMLAuthnRequestElement )
{
Response = new TElSAMLResponseElement() ;
}
else if ( Request instanceof TElSAMLLogoutRequestElement )
{
Response = new TElSAMLLogoutResponseElement() ;
}
else if ( Request instanceof TElSAMLArtifactResolveElement )
{
Response = new TElSAMLArtifactResponseElement() ;
}
else if ( Request instanceof TElSAMLManageNameIDRequestElement )
{
Response = new TElSAMLManageNameIDResponseElement() ;
}
else if ( Request instanceof TElSAMLNameIDMappingRequestElement )
{
Response = new TElSAMLNameIDMappingResponseElement() ;
}
else
{
// An unlisted request type, or a null Request, fails every instanceof test and ends here with
// EElSAMLError.
throw new EElSAMLError("Wrong request type") ;
}
getResult = Response;
return getResult;
}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
/**
 * Starts with Version "2.0", the current UTC time as IssueInstant, and empty InResponseTo and
 * Consent.
 */
public  TElSAMLStatusResponseType ()
{
super ();
FVersion = "2.0";
FSigned = false;
FIssueInstant = SBUtils.utcNow() ;
FInResponseTo = SBStrUtils.EmptyString;
FConsent = FInResponseTo;
String[] Names = new String[4];
ArrayHelper.initArray(Names, 0);
// Copies the four-slot array into FBaseElementNames so the four indices written below exist.
FBaseElementNames = (String[])ArrayHelper.copyArray(FBaseElementNames, Names, false, true);
FBaseElementNames[0] = "Issuer";
FBaseElementNames[1] = "Signature";
FBaseElementNames[2] = "Extensions";
FBaseElementNames[3] = "Status";
}

/**
 * Only a TElSAMLSignatureHandler is asked to protect; when FSigned is false, there is no handler,
 * or the handler is another type, the element is left as it is.
 */
public final void doAfterSave(TElXMLDOMDocument Doc, TElXMLDOMElement Element)
{
if ( FSigned && FHandler != null )
{
if ( FHandler instanceof TElSAMLSignatureHandler )
{
FHandler.protect(Doc, Element) ;
}
}
}


	
	@Override
	public void Destroy()
{
// FVersion is released only here, so clear() keeps the version and the element name while resetting
// everything else.
cleanup() ;
String[] Str = new String[]{FVersion};
SBUtils.releaseString(Str);
FVersion = Str[0];
super.Destroy() ;
}
	
	
	@Override
	public void clear()
{
// The element name is saved before cleanup and restored afterwards, so a cleared object can still
// be loaded from, or saved to, an element of the same name.
String Name = FElementName;
cleanup() ;
FElementName = Name;
super.clear() ;
}
	
    
    public String getConsent() {
    	return FConsent;
	}
	
    public String getDestination() {
    	return FDestination;
	}
	
    public String getElementName() {
    	return FElementName;
	}
	
    public TElSAMLExtensionsElement getExtensions() {
    	return FExtensions;
	}
	
    
    public String getID() {
    	return FID;
	}
	
    public String getInResponseTo() {
    	return FInResponseTo;
	}
	
    public Date getIssueInstant() {
    	return FIssueInstant;
	}
	
    public TElSAMLIssuerElement getIssuer() {
    	return FIssuer;
	}
	
    public TElXMLSignature getSignature() {
    	return FSignature;
	}
	
    public boolean getSigned() {
    	return FSigned;
	}
	
    public TElSAMLStatusElement getStatus() {
    	return FStatus;
	}
	
    public String getVersion() {
    	return FVersion;
	}
	
	
    @Override
    public void loadFromXML(TElXMLDOMElement Element)
{
TElXMLDOMElement Child = null;
if ( (SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
{
if ( Element != null )
{
SBDumper.Dumper.writeString (TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusResponseType", "LoadFromXML", "Element: " + Element.getInnerXML() + "");
}
}
if ( Element == null )
{
throw new EElSAMLError(725003, "No XML element available.") ;
}
// The local name is compared exactly against FElementName, so a namespace prefix is ignored, and
// the namespace URI is not checked here.
if ( ( ArrayHelper.compareStrings(Element.getLocalName(), FElementName) != 0 ) )
{
throw new EElSAMLError(725009, "Invalid XML element.") ;
}
// Clearing happens only after both checks pass, so a rejected element leaves the previous contents
// intact.
clear() ;
FXMLElement =  Element;
TElXMLDOMAttr ID;
ID = (TElXMLDOMAttr)(Element.getAttributes()).getNamedItem("ID");
if ( ID != null )
{
FID = ID.getValue();
}
else
{
// ID, Version and IssueInstant are required. A missing one throws after clear has already run,
// leaving the object partly filled.
throw new EElSAMLError("Missing required attribute") ;
}
TElXMLDOMAttr InResponseTo;
InResponseTo = (TElXMLDOMAttr)(Element.getAttributes()).getNamedItem("InResponseTo");
if ( InResponseTo != null )
{
FInResponseTo = InResponseTo.getValue();
}
TElXMLDOMAttr Version;
Version = (TElXMLDOMAttr)(Element.getAttributes()).getNamedItem("Version");
if ( Version != null )
{
FVersion = Version.getValue();
}
else
{
throw new EElSAMLError("Missing required attribute") ;
}
TElXMLDOMAttr IssueInstant;
IssueInstant = (TElXMLDOMAttr)(Element.getAttributes()).getNamedItem("IssueInstant");
if ( IssueInstant != null )
{
// The attribute text is parsed as an XML date-time by xmlStringToDateTime.
FIssueInstant = SBXMLUtils.xmlStringToDateTime(IssueInstant.getValue());
}
else
{
throw new EElSAMLError("Missing required attribute") ;
}
TElXMLDOMAttr Destination;
Destination = (TElXMLDOMAttr)(Element.getAttributes()).getNamedItem("Destination");
if ( Destination != null )
{
FDestination = Destination.getValue();
}
TElXMLDOMAttr Consent;
Consent = (TElXMLDOMAttr)(Element.getAttributes()).getNamedItem("Consent");
if ( Consent != null )
{
FConsent = Consent.getValue();
}
Child = SBXMLSAMLCore.samlFindChildElement(Element, "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion") ;
if ( Child != null )
{
FIssuer = new TElSAMLIssuerElement() ;
FIssuer.loadFromXML(Child) ;
}
// A Signature child marks the response as signed. When the handler is a TElSAMLSignatureHandler,
// it is also given the owning document, the element and a one-slot output array whose content is
// not read afterwards.
Child = SBXMLSAMLCore.samlFindChildElement(Element, "Signature", "http://www.w3.org/2000/09/xmldsig#") ;
if ( Child != null )
{
FSigned = true;
FSignature = new TElXMLSignature() ;
FSignature.loadFromXML(Child) ;
if ( ( FHandler != null ) && ( FHandler instanceof TElSAMLSignatureHandler ) )
{
FHandler.unprotect(Element.getOwnerDocument(), Element, new TElXMLDOMElement[1]) ;
}
}
Child = SBXMLSAMLCore.samlFindChildElement(Element, "Extensions", "urn:oasis:names:tc:SAML:2.0:protocol") ;
if ( Child != null )
{
FExtensions = new TElSAMLExtensionsElement() ;
FExtensions.loadFromXML(Child) ;
}
// Status is the only mandatory child. Without it, the element is rejected with the same 725009
// code as a wrong element name, after the attributes and earlier children have already been read.
Child = SBXMLSAMLCore.samlFindChildElement(Element, "Status", "urn:oasis:names:tc:SAML:2.0:protocol") ;
if ( Child == null )
{
throw new EElSAMLError(725009, "Invalid XML element.") ;
}
FStatus = new TElSAMLStatusElement() ;
FStatus.loadFromXML(Child) ;
}
	
	

	@Override
	public TElXMLDOMElement  saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
{
TElXMLDOMElement getResult = null;
TElXMLDOMElement Result = null;
if ( ( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) )
{
if ( Doc != null )
{
SBDumper.Dumper.writeString (TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusResponseType", "SaveToXML", "Document: " + Doc.getInnerXML() + "");
}
}
Result = SBXMLSAMLCore.createElementNS(Doc, "urn:oasis:names:tc:SAML:2.0:protocol", FElementName) ;
Result.setAttribute("ID", FID) ;
Result.setAttribute("Version", FVersion) ;
Result.setAttribute("IssueInstant", SBXMLSAMLCore.dateTimeToString(FIssueInstant)) ;
// Optional attributes are emitted only when they differ from the empty string, so the constructor
// or clear defaults produce no InResponseTo or Consent attribute.
if ( ( ArrayHelper.compareStrings(FInResponseTo, SBStrUtils.EmptyString) != 0 ) )
{
Result.setAttribute("InResponseTo", FInResponseTo) ;
}
if ( ( ArrayHelper.compareStrings(FDestination, SBStrUtils.EmptyString) != 0 ) )
{
Result.setAttribute("Destination", FDestination) ;
}
if ( ( ArrayHelper.compareStrings(FConsent, SBStrUtils.EmptyString) != 0 ) )
{
Result.setAttribute("Consent", FConsent) ;
}
if ( FIssuer != null )
{
Result.appendChild(FIssuer.saveToXML(Doc, Formatter)) ;
}
if ( FExtensions != null )
{
Result.appendChild(FExtensions.saveToXML(Doc, Formatter)) ;
}
// Children are appended in the order Issuer, Extensions, Status. FStatus is dereferenced without a
// null check, so it must be set by loading or by setStatus before saving.
Result.appendChild(FStatus.saveToXML(Doc, Formatter)) ;
if ( ( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) )
{
SBDumper.Dumper.writeString (TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLStatusResponseType", "SaveToXML", "Result: " + Result.getInnerXML() + "");
}
getResult = Result;
return getResult;
}
	
	public void setConsent(String Value) {
		FConsent = Value;
	}
	
	public void setDestination(String Value) {
		FDestination = Value;
	}
	
	public void setElementName(String Value) {
		FElementName = Value;
	}
	
	public void setExtensions(TElSAMLExtensionsElement Value) {
		FExtensions = Value;
	}
	
	public void setID(String Value) {
		FID = Value;
	}
	
	public void setInResponseTo(String Value) {
		FInResponseTo = Value;
	}
	
	public void setIssueInstant(Date Value) {
		FIssueInstant = Value;
	}
	
	public void setIssuer(TElSAMLIssuerElement Value) {
		FIssuer = Value;
	}
	
	/**
	 * This flag only matters in doAfterSave; saveToXML itself does not read it.
	 */
	public void setSigned(boolean Value) {
		FSigned = Value;
	}
	
	public void setStatus(TElSAMLStatusElement Value) {
		FStatus = Value;
	}
	
	public void setVersion(String Value) {
		FVersion = Value;
	}

}
