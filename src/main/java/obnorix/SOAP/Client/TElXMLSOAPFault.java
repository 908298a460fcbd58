/*
 * Reads a SOAP fault element into four strings: fault code, fault string, fault actor and detail.
 * loadFromXML picks between two layouts by FVersion: unqualified lower-case children, or
 * namespace-qualified nested children when FVersion is 2. The static create overloads pass their
 * arguments to create__fpcvirtualclassmethod__ through an invoker looked up by name and parameter
 * types against AClass. saveToXML never writes anything, so the fault is only filled by loading or
 * by the setters, and Destroy releases the four strings before the base element.
 */
package obnorix.SOAP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.SOAP.EElXMLSOAPError;
import obnorix.SOAP.TElXMLSOAPElement;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSOAPFault extends TElXMLSOAPElement {
    /**
     * Every argument-taking constructor starts these four strings as EmptyXMLString, so the
     * getters return that empty value until loadFromXML or a setter replaces it.
     */
    protected String FFaultActor;
    protected String FFaultCode;
    protected String FFaultString;
    protected String FDetail;

    /**
     * invoke boxes the version into a Short, passes the five values as an object array to
     * invokeObjectFunc and casts the result back to a fault.
     */
    public static final class FullFaultInvoker extends VirtualClassMethodInvoker {
        public FullFaultInvoker(MethodRecord MethodRec) {
            super(MethodRec);
        }

        public FullFaultInvoker(Object Inst, String MethName, Class[] MethParamTypes) {
            super(Inst, MethName, MethParamTypes);
        }

        public FullFaultInvoker() {
            super();
        }

        public final TElXMLSOAPFault invoke(TElXMLDOMElement lAParentElement, TElXMLDOMElement lAParentDocument, short lAVersion, String lANamespaceURI, String lALocalName) {
            return (TElXMLSOAPFault) invokeObjectFunc(new Object[]{lAParentElement, lAParentDocument, Short.valueOf(lAVersion), lANamespaceURI, lALocalName});
        }
    }

    /**
     * Binds an invoker to AClass for create__fpcvirtualclassmethod__ with the six-parameter
     * signature, copies it into Invoker through fpcDeepCopy, then calls Invoker with the five
     * remaining values.
     */
    public static TElXMLSOAPFault create(Class AClass, TElXMLDOMElement lAParentElement, TElXMLDOMElement lAParentDocument, short lAVersion, String lANamespaceURI, String lALocalName) {
        TElXMLSOAPFault.FullFaultInvoker Invoker = new TElXMLSOAPFault.FullFaultInvoker();
        new TElXMLSOAPFault.FullFaultInvoker(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElXMLDOMElement.class, TElXMLDOMElement.class, Short.TYPE, String.class, String.class}).fpcDeepCopy(Invoker);
        TElXMLSOAPFault TmpFunc = (TElXMLSOAPFault) Invoker.invoke(lAParentElement, lAParentDocument, lAVersion, lANamespaceURI, lALocalName);
        return TmpFunc;
    }

    /**
     * Target of the lookup in the six-parameter create; AClass is not used, and a TElXMLSOAPFault
     * is always built with the given parent, document, version and names.
     */
    public static TElXMLSOAPFault create__fpcvirtualclassmethod__(Class AClass, TElXMLDOMElement lAParentElement, TElXMLDOMElement lAParentDocument, short lAVersion, String lANamespaceURI, String lALocalName) {
        TElXMLSOAPFault Result = new TElXMLSOAPFault(lAParentElement, lAParentDocument, lAVersion, lANamespaceURI, lALocalName);
        return Result;
    }

    public static final class ShortFaultInvoker extends VirtualClassMethodInvoker {
        public ShortFaultInvoker(MethodRecord MethodRec) {
            super(MethodRec);
        }

        public ShortFaultInvoker(Object Inst, String MethName, Class[] MethParamTypes) {
            super(Inst, MethName, MethParamTypes);
        }

        public ShortFaultInvoker() {
            super();
        }

        public final TElXMLSOAPFault invoke(short lAVersion, String lANamespaceURI, String lALocalName) {
            return (TElXMLSOAPFault) invokeObjectFunc(new Object[]{Short.valueOf(lAVersion), lANamespaceURI, lALocalName});
        }
    }

    /**
     * Same route as the longer create, but with the four-parameter signature and no parent element
     * or document.
     */
    public static TElXMLSOAPFault create(Class AClass, short lAVersion, String lANamespaceURI, String lALocalName) {
        TElXMLSOAPFault.ShortFaultInvoker Invoker = new TElXMLSOAPFault.ShortFaultInvoker();
        new TElXMLSOAPFault.ShortFaultInvoker(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, String.class}).fpcDeepCopy(Invoker);
        TElXMLSOAPFault TmpFunc = (TElXMLSOAPFault) Invoker.invoke(lAVersion, lANamespaceURI, lALocalName);
        return TmpFunc;
    }

    /**
     * AClass is not used; this builds a fault with no parent through the three-argument
     * constructor.
     */
    public static TElXMLSOAPFault create__fpcvirtualclassmethod__(Class AClass, short lAVersion, String lANamespaceURI, String lALocalName) {
        TElXMLSOAPFault Result = new TElXMLSOAPFault(lAVersion, lANamespaceURI, lALocalName);
        return Result;
    }

    public TElXMLSOAPFault(TElXMLDOMElement lAParentElement, TElXMLDOMElement lAParentDocument, short lAVersion, String lANamespaceURI, String lALocalName) {
        super(lAParentElement, lAParentDocument, lAVersion, lANamespaceURI, lALocalName);
        this.FFaultActor = SBXMLDefs.EmptyXMLString;
        this.FFaultCode = SBXMLDefs.EmptyXMLString;
        this.FFaultString = SBXMLDefs.EmptyXMLString;
        this.FDetail = SBXMLDefs.EmptyXMLString;
    }

    /**
     * The local name is fixed to Fault and the parent document is passed as null, so the caller
     * supplies only the parent element, version and namespace.
     */
    public TElXMLSOAPFault(TElXMLDOMElement lAParentElement, short lAVersion, String lANamespaceURI) {
        super(lAParentElement, (TElXMLDOMElement) null, lAVersion, lANamespaceURI, "Fault");
        this.FFaultActor = SBXMLDefs.EmptyXMLString;
        this.FFaultCode = SBXMLDefs.EmptyXMLString;
        this.FFaultString = SBXMLDefs.EmptyXMLString;
        this.FDetail = SBXMLDefs.EmptyXMLString;
    }

    /**
     * Fault with no parent, its local name fixed to Fault.
     */
    public TElXMLSOAPFault(short lAVersion, String lANamespaceURI) {
        super(lAVersion, lANamespaceURI, "Fault");
        this.FFaultActor = SBXMLDefs.EmptyXMLString;
        this.FFaultCode = SBXMLDefs.EmptyXMLString;
        this.FFaultString = SBXMLDefs.EmptyXMLString;
        this.FDetail = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLSOAPFault(short lAVersion, String lANamespaceURI, String lALocalName) {
        super(lAVersion, lANamespaceURI, lALocalName);
        this.FFaultActor = SBXMLDefs.EmptyXMLString;
        this.FFaultCode = SBXMLDefs.EmptyXMLString;
        this.FFaultString = SBXMLDefs.EmptyXMLString;
        this.FDetail = SBXMLDefs.EmptyXMLString;
    }

    /**
     * Unlike the other constructors, this one assigns none of the four fault strings itself.
     */
    public TElXMLSOAPFault() {
    }

    @Override
    public void Destroy() {
        // Each string is released through a one-element holder array
        String[] FaultActorRef = new String[1];
        ArrayHelper.initStrings(FaultActorRef, 0);
        FaultActorRef[0] = this.FFaultActor;
        SBUtils.releaseString(FaultActorRef);
        // Writing the holder back lets the field take whatever reference releaseString leaves; all
        // four strings are handled this way before super.Destroy runs.
        this.FFaultActor = FaultActorRef[0];
        String[] FaultCodeRef = new String[1];
        ArrayHelper.initStrings(FaultCodeRef, 0);
        FaultCodeRef[0] = this.FFaultCode;
        SBUtils.releaseString(FaultCodeRef);
        this.FFaultCode = FaultCodeRef[0];
        String[] FaultStringRef = new String[1];
        ArrayHelper.initStrings(FaultStringRef, 0);
        FaultStringRef[0] = this.FFaultString;
        SBUtils.releaseString(FaultStringRef);
        this.FFaultString = FaultStringRef[0];
        String[] DetailRef = new String[1];
        ArrayHelper.initStrings(DetailRef, 0);
        DetailRef[0] = this.FDetail;
        SBUtils.releaseString(DetailRef);
        this.FDetail = DetailRef[0];
        super.Destroy();
    }

    @Override
    public void clear() {
        // Resets the four fault strings to the same empty value the constructors use.
        this.FFaultActor = SBXMLDefs.EmptyXMLString;
        this.FFaultCode = SBXMLDefs.EmptyXMLString;
        this.FFaultString = SBXMLDefs.EmptyXMLString;
        this.FDetail = SBXMLDefs.EmptyXMLString;
    }

    public String getDetail() {
        return this.FDetail;
    }

    public String getFaultActor() {
        return this.FFaultActor;
    }

    public String getFaultCode() {
        return this.FFaultCode;
    }

    public String getFaultString() {
        return this.FFaultString;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement Elem) {
        // The base element loads first. Nothing is cleared here, so any field whose element is
        // missing keeps the value it held before this call.
        super.loadFromXML(Elem);
        TElXMLDOMElement FaultElem = null;
        // Any version other than 2 looks for the children faultcode, faultstring, faultactor and
        // detail, with empty strings for the last two lookup arguments; each text found is trimmed
        // before it is stored.
        if (this.FVersion != 2) {
            FaultElem = SBXMLUtils.findChildElement(Elem, "faultcode", "", "");
            if (FaultElem != null) {
                this.FFaultCode = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(FaultElem));
            }

            FaultElem = SBXMLUtils.findChildElement(Elem, "faultstring", "", "");
            if (FaultElem != null) {
                this.FFaultString = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(FaultElem));
            }

            FaultElem = SBXMLUtils.findChildElement(Elem, "faultactor", "", "");
            if (FaultElem != null) {
                this.FFaultActor = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(FaultElem));
            }

            // The detail element itself supplies the text read at the end of the method; if it is
            // missing, FDetail stays unchanged.
            FaultElem = SBXMLUtils.findChildElement(Elem, "detail", "", "");
            if (FaultElem == null) {
                return;
            }
        } else {
            // Version 2 reads children qualified by FNamespaceURI: the code from Code/Value and
            // the string from Reason/Text. No actor is read on this path.
            TElXMLDOMElement InterElem = null;
            FaultElem = SBXMLUtils.findChildElement(Elem, "Code", this.FNamespaceURI, "");
            if (FaultElem != null) {
                InterElem = SBXMLUtils.findChildElement(FaultElem, "Value", this.FNamespaceURI, "");
                if (InterElem != null) {
                    this.FFaultCode = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(InterElem));
                }
            }

            FaultElem = SBXMLUtils.findChildElement(Elem, "Reason", this.FNamespaceURI, "");
            if (FaultElem != null) {
                InterElem = SBXMLUtils.findChildElement(FaultElem, "Text", this.FNamespaceURI, "");
                if (InterElem != null) {
                    this.FFaultString = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(InterElem));
                }
            }

            // Detail text comes from Detail/Text, so FaultElem must end up pointing at that inner
            // element; if Detail or Text is missing, the method returns early and FDetail stays
            // unchanged.
            InterElem = SBXMLUtils.findChildElement(Elem, "Detail", this.FNamespaceURI, "");
            if (InterElem == null) {
                return;
            }

            FaultElem = SBXMLUtils.findChildElement(InterElem, "Text", this.FNamespaceURI, "");
            if (FaultElem == null) {
                return;
            }
        }

        // Both paths reach this line with FaultElem set to the detail source. For example, text '
        // boom ' is stored as 'boom'.
        this.FDetail = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(FaultElem));
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter FormatSettings) {
        // Every call throws EElXMLSOAPError, so a fault can be read but never serialised.
        throw new EElXMLSOAPError(729093, "This operation is not supported");
    }

    public void setDetail(String aDetail) {
        this.FDetail = aDetail;
    }

    public void setFaultActor(String aFaultActor) {
        this.FFaultActor = aFaultActor;
    }

    public void setFaultCode(String aFaultCode) {
        this.FFaultCode = aFaultCode;
    }

    public void setFaultString(String aFaultString) {
        this.FFaultString = aFaultString;
    }

    static {
        initTypedConstants();
    }

    public static void initTypedConstants() {
    }
}
