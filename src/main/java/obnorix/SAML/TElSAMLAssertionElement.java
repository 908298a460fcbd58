/*
 * Holds one SAML assertion as an object tree and converts it to and from XML. loadFromXML checks
 * the root element and reads the Version, ID and IssueInstant attributes. It then builds child
 * objects for Issuer, Signature, Subject, Conditions, Advice and each recognised statement,
 * accepting either the SAML 2.0 or the SAML 1.0 namespace. saveToXML writes the same parts back
 * under the SAML 2.0 namespace and asks the signature handler to protect the result when the
 * assertion is marked signed. cleanup frees the owned child objects and the statement list
 * entries; clear and Destroy both go through it, and loadFromXML calls clear first unless told not
 * to.
 */
package obnorix.SAML;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXMLSignature;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAssertionElement
    extends TElSAMLAssertionType  
{
    /**
     * Statement objects in the order they were found in the XML or added; cleanup frees every
     * entry before emptying the list.
     */
    protected ArrayList FStatements = new ArrayList();
    protected TElSAMLIssuerElement FIssuer;
    protected TElSAMLConditionsElement FConditions;
    protected TElSAMLSubjectElement FSubject;
    /**
     * Defaults to 2.0. A SAML 1.0 assertion without a Version attribute leaves this field at
     * whatever it held before loading.
     */
    protected String FVersion = "2.0";
    protected String FID;
    protected Date FIssueInstant;
    /**
     * Set when a Signature child is loaded, or through setSigned; saveToXML asks the handler to
     * protect the output only while this is true.
     */
    protected boolean FSigned;
    protected TElXMLSignature FSignature;
    protected TElSAMLAdviceElement FAdvice;
    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        // Delegates with clearFirst true, so earlier content is discarded before parsing.
        loadFromXML(element, true);
    }
    
    public final void loadFromXML(TElXMLDOMElement element, boolean clearFirst) {
        TElSAMLStatementAbstractType statement;
        TElXMLDOMNode attr;
        TElXMLDOMNode node;
        TElXMLDOMNode child;
        // Tracing runs only when a dumper exists, its level has a non-zero ordinal and there is an
        // element whose inner XML can be printed.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionElement", "LoadFromXML", "Element: " + (element.getInnerXML()));
        }
        
        if (element == null) throw new EElSAMLError(725003, "No XML element available.");
        // Only the local name is checked here, so an Assertion element in any namespace passes
        // this test.
        if (!(element.getLocalName().equals("Assertion"))) throw new EElSAMLError(725009, "Invalid XML element.");
        // With clearFirst false, earlier fields stay unless replaced below, and newly found
        // statements are appended after the existing ones.
        if (clearFirst)
            clear();
        
        FXMLElement = element;
        
        attr = element.getAttributes().getNamedItem("Version");
        // Version is optional only in the SAML 1.0 assertion namespace; an element in any other
        // namespace that lacks it is rejected.
        if (attr == null) {
            if (!(element.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.0:assertion"))) throw new EElSAMLError("Missing required attribute");
        } else 
            FVersion = ((TElXMLDOMAttr) attr).getValue();
        
        attr = element.getAttributes().getNamedItem("ID");
        if (attr == null) {
            // SAML 1.x assertions carry AssertionID instead of ID
            if (!!(element.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.0:assertion")))
                attr = element.getAttributes().getNamedItem("AssertionID");
            
            // Example: a 1.0 assertion with AssertionID="a1" and no ID ends with FID = "a1", while
            // a 2.0 assertion without ID throws here.
            if (attr == null) throw new EElSAMLError("Missing required attribute");
        }
        FID = ((TElXMLDOMAttr) attr).getValue();
        
        attr = element.getAttributes().getNamedItem("IssueInstant");
        if (attr == null) throw new EElSAMLError("Missing required attribute");
        // The attribute text is converted by xmlStringToDateTime, and the resulting date is not
        // range-checked here.
        FIssueInstant = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr) attr).getValue());
        
        TElXMLDOMElement el_0;
        // Issuer is looked up as a child element, first in the SAML 2.0 namespace and then in SAML
        // 1.0.
        el_0 = SBXMLSAMLCore.samlFindChildElement(element, "Issuer", "urn:oasis:names:tc:SAML:2.0:assertion");
        if (el_0 == null) {
            el_0 = SBXMLSAMLCore.samlFindChildElement(element, "Issuer", "urn:oasis:names:tc:SAML:1.0:assertion");
        }
        
        if (el_0 == null) {
            // A SAML 1.0 assertion may instead carry the issuer as an attribute, which is wrapped
            // in a new issuer object holding only that value.
            if (!!(element.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.0:assertion"))) {
                attr = element.getAttributes().getNamedItem("Issuer");
                if (attr != null) {
                    FIssuer = new TElSAMLIssuerElement();
                    FIssuer.setValue(((TElXMLDOMAttr) attr).getValue());
                }
            }
            
            // Throws when FIssuer is still null after both the element lookup and the attribute
            // lookup.
            if (FIssuer == null) throw new EElSAMLError("Missing required element");
        } else {
            FIssuer = new TElSAMLIssuerElement();
            FIssuer.loadFromXML(el_0);
        }
        
        // Only a Signature child in the XML-DSig namespace marks the assertion as signed and is
        // parsed into FSignature.
        child = SBXMLSAMLCore.samlFindChildElement(element, "Signature", "http://www.w3.org/2000/09/xmldsig#");
        if (child != null) {
            FSigned = true;
            FSignature = new TElXMLSignature();
            FSignature.loadFromXML((TElXMLDOMElement) child);
            
            // Only a TElSAMLSignatureHandler is asked to unprotect. This happens before Subject,
            // Conditions, Advice and the statements are read, so they are read from the element as
            // it stands after that call.
            if (FHandler != null && FHandler instanceof TElSAMLSignatureHandler) {
                FHandler.unprotect(element.getOwnerDocument(), element, new TElXMLDOMElement[1]);
            }
        }
        
        // Subject, Conditions and Advice each try the SAML 2.0 child first and fall back to SAML
        // 1.0; when both are absent the field is left unset.
        child = SBXMLSAMLCore.samlFindChildElement(element, "Subject", "urn:oasis:names:tc:SAML:2.0:assertion");
        if (child == null) {
            child = SBXMLSAMLCore.samlFindChildElement(element, "Subject", "urn:oasis:names:tc:SAML:1.0:assertion");
        }
        
        if (child != null) {
            FSubject = new TElSAMLSubjectElement();
            FSubject.loadFromXML((TElXMLDOMElement) child);
        }
        
        child = SBXMLSAMLCore.samlFindChildElement(element, "Conditions", "urn:oasis:names:tc:SAML:2.0:assertion");
        if (child == null) {
            child = SBXMLSAMLCore.samlFindChildElement(element, "Conditions", "urn:oasis:names:tc:SAML:1.0:assertion");
        }
        if (child != null) {
            FConditions = new TElSAMLConditionsElement();
            FConditions.loadFromXML((TElXMLDOMElement) child);
        }
        
        child = SBXMLSAMLCore.samlFindChildElement(element, "Advice", "urn:oasis:names:tc:SAML:2.0:assertion");
        if (child == null) {
            child = SBXMLSAMLCore.samlFindChildElement(element, "Advice", "urn:oasis:names:tc:SAML:1.0:assertion");
        }
        
        if (child != null) {
            FAdvice = new TElSAMLAdviceElement();
            FAdvice.loadFromXML((TElXMLDOMElement) child);
        }
        
        // Walks the direct children in document order, so statements keep their XML order in
        // FStatements.
        node = element.getFirstChild();
        while (node != null) {
            if (node instanceof TElXMLDOMElement) {
                statement = null;
                // The authentication statement has a different name in each version:
                // AuthnStatement in 2.0 and AuthenticationStatement in 1.0. The other two
                // statement kinds use one name in both namespaces.
                if ((node.getLocalName().equals("AuthnStatement")) && (node.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion")) || 
                (node.getLocalName().equals("AuthenticationStatement")) && (node.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.0:assertion"))) {
                    statement = new TElSAMLAuthnStatementElement();
                    statement.loadFromXML((TElXMLDOMElement) node);
                } else 
                if ((node.getLocalName().equals("AuthzDecisionStatement")) && ((node.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion")) || 
                (node.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.0:assertion")))) {
                    statement = new TElSAMLAuthzDecisionStatementElement();
                    statement.loadFromXML((TElXMLDOMElement) node);
                } else 
                if ((node.getLocalName().equals("AttributeStatement")) && ((node.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion")) || 
                (node.getNamespaceURI().equals("urn:oasis:names:tc:SAML:1.0:assertion")))) {
                    statement = new TElSAMLAttributeStatementElement();
                    statement.loadFromXML((TElXMLDOMElement) node);
                }
                
                // Children with any other name, such as Issuer or Subject, leave statement null
                // and are skipped here.
                if (statement != null)
                    FStatements.add_2(statement);
            }
            
            node = node.getNextSibling();
        }
        
    }
    
    
    /**
     * Each one-element array lets freeAndNil return the reference it leaves behind, and that
     * reference is copied back into the field.
     */
    private void cleanup() {
        int i;
        
        Object[] tempObject_0 = {FIssuer};
        SBUtils.freeAndNil(tempObject_0);
        FIssuer = (TElSAMLIssuerElement) tempObject_0[0];
        Object[] tempObject_1 = {FSignature};
        SBUtils.freeAndNil(tempObject_1);
        FSignature = (TElXMLSignature) tempObject_1[0];
        Object[] tempObject_2 = {FSubject};
        SBUtils.freeAndNil(tempObject_2);
        FSubject = (TElSAMLSubjectElement) tempObject_2[0];
        Object[] tempObject_3 = {FConditions};
        SBUtils.freeAndNil(tempObject_3);
        FConditions = (TElSAMLConditionsElement) tempObject_3[0];
        Object[] tempObject_4 = {FAdvice};
        SBUtils.freeAndNil(tempObject_4);
        FAdvice = (TElSAMLAdviceElement) tempObject_4[0];
        
        FSigned = false;
        String[] tempString_0 = {FVersion};
        SBUtils.releaseString(tempString_0);
        FVersion = tempString_0[0];
        String[] tempString_1 = {FID};
        SBUtils.releaseString(tempString_1);
        FID = tempString_1[0];
        
        // Statements are freed through a temporary array only; their entries are dropped from the
        // list afterwards by clear.
        for (i = 0; i < FStatements.getCount(); i++) {
            Object[] tempObject_5 = {(TElSAMLStatementAbstractType) FStatements.getItem(i)};
            SBUtils.freeAndNil(tempObject_5);
            
        }
        FStatements.clear();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    static {
        fpc_init_typed_consts_helper(); 
    }
    
    @Override
    public void Destroy() {
        // cleanup empties the list first; then the list object itself is freed and the version
        // string released before the base class tears down.
        cleanup();
        Object[] tempObject_0 = {FStatements};
        SBUtils.freeAndNil(tempObject_0);
        FStatements = (ArrayList) tempObject_0[0];
        String[] tempString_0 = {FVersion};
        SBUtils.releaseString(tempString_0);
        FVersion = tempString_0[0];
        super.Destroy();
    }
    
    /**
     * Appends without any type or duplicate check and returns the value reported by add_2.
     */
    public final int addStatement(TElSAMLStatementAbstractType statement) {
        int result;
        result = FStatements.add_2(statement);
        return result;
    }
    
    @Override
    public void clear() {
        // Releases local state before the base class clears its own fields.
        cleanup();
        super.clear();
    }
    
    public TElSAMLAdviceElement getAdvice() {
        return FAdvice;
    }
    
    public TElSAMLConditionsElement getConditions() {
        return FConditions;
    }
    
    public String getID() {
        return FID;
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
        boolean result;
        result = FSigned;
        return result;
    }
    
    /**
     * Indexes out of range, including negative ones, return null instead of raising an error.
     */
    public final TElSAMLStatementAbstractType getStatement(int index) {
        TElSAMLStatementAbstractType result;
        if ((index < 0) || (FStatements.getCount() <= index)) {
            result = null;
            return result;
        }
        result = (TElSAMLStatementAbstractType) FStatements.getItem(index);
        return result;
    }
    
    public final int getStatementCount() {
        int result;
        result = FStatements.getCount();
        return result;
    }
    
    public TElSAMLSubjectElement getSubject() {
        return FSubject;
    }
    
    public String getVersion() {
        return FVersion;
    }
    
    /**
     * Indexes out of range are ignored silently.
     */
    public final void removeStatement(int index) {
        if ((index >= 0) && (FStatements.getCount() > index))
            FStatements.removeAt(index);
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result;
        int i;
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && doc != null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionElement", "SaveToXML", "Document: " + (doc.getInnerXML()));
        }
        
        // The root is always written in the SAML 2.0 namespace with an ID attribute, even when the
        // content was loaded from a 1.0 assertion.
        result = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:assertion", "Assertion", FCustomPrefix);
        result.setAttribute("Version", FVersion);
        result.setAttribute("ID", FID);
        result.setAttribute("IssueInstant", SBXMLSAMLCore.dateTimeToString(FIssueInstant));
        
        // FIssuer is dereferenced without a null check, so an issuer must be set before saving.
        FIssuer.setCustomPrefix(FCustomPrefix);
        result.appendChild(FIssuer.saveToXML(doc));
        // Children are written in the order Issuer, Subject, Conditions, Advice and then the
        // statements, and each takes this element's custom prefix.
        if (FSubject != null) {
            FSubject.setCustomPrefix(FCustomPrefix);
            result.appendChild(FSubject.saveToXML(doc));
        }
        
        if (FConditions != null) {
            FConditions.setCustomPrefix(FCustomPrefix);
            result.appendChild(FConditions.saveToXML(doc));
        }
        
        if (FAdvice != null) {
            FAdvice.setCustomPrefix(FCustomPrefix);
            result.appendChild(FAdvice.saveToXML(doc));
        }
        
        for (i = 0; i < FStatements.getCount(); i++) {
            // Any attribute statement adds xsi and xs namespace declarations to the assertion
            // root; with several attribute statements the same two attributes are simply set
            // again.
            if (((TElSAMLStatementAbstractType) FStatements.getItem(i)) instanceof TElSAMLAttributeStatementElement) {
                result.setAttributeNS("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                result.setAttributeNS("", "xmlns:xs", "http://www.w3.org/2001/XMLSchema");
            }
            
            ((TElSAMLStatementAbstractType) FStatements.getItem(i)).setCustomPrefix(FCustomPrefix);
            result.appendChild(((TElSAMLStatementAbstractType) FStatements.getItem(i)).saveToXML(doc));
        }
        
        // Protection runs last, after every child is appended, so the handler receives the
        // complete assertion. Without a TElSAMLSignatureHandler nothing is protected, even when
        // FSigned is true.
        if (FSigned) {
            if (FHandler != null && FHandler instanceof TElSAMLSignatureHandler) {
                FHandler.protect(doc, result);
            }
        }
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionElement", "SaveToXML", "Result: " + (result.getInnerXML()));
        }
        
        return result;
    }
    
    /**
     * Setters store the reference as given, and cleanup later frees whatever object is held.
     */
    public void setAdvice(TElSAMLAdviceElement value) {
        FAdvice = value;
    }
    
    public void setConditions(TElSAMLConditionsElement value) {
        FConditions = value;
    }
    
    public void setID(String value) {
        FID = value;
    }
    
    public void setIssueInstant(Date value) {
        FIssueInstant = value;
    }
    
    public void setIssuer(TElSAMLIssuerElement value) {
        FIssuer = value;
    }
    
    public void setSigned(boolean value) {
        FSigned = value;
    }
    
    public void setSubject(TElSAMLSubjectElement value) {
        FSubject = value;
    }
    
    public void setVersion(String value) {
        FVersion = value;
    }
    
}
