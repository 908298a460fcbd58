package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/** 
 * An encapsulating object for SOAP Envelope element
 */
public class TElXMLSOAPEnvelope extends TElXMLSOAPElement 
{
    /**
     * Child wrappers owned by this envelope. clear() frees them and nulls them, and loadFromXML
     * rebuilds them from the DOM.
     */
    TElXMLSOAPBody FBody;
    TElXMLSOAPHeader FHeader;
    public TElXMLSOAPEnvelope()
    {
        super();
    }

    /** 
     * Creates a SOAP Envelope element and adds it as the document element of the given document.
     * @param AParentDocument A document without a document element.
     */
    public TElXMLSOAPEnvelope(TElXMLDOMDocument AParentDocument, short AVersion, String ANamespaceURI)
    {
        super(AVersion, ANamespaceURI, "Envelope");
        /* Non existing document object passed */
        if(AParentDocument == null)
        {
            throw new EElXMLSOAPError(725002, "No XML document available.");
        }
        /* Document object already have an assigned document element */
        if(AParentDocument.getDocumentElement() != null)
        {
            // A document has at most one document element, so this works only on an empty
            // document. Otherwise it throws before the document is modified.
            throw new EElXMLSOAPError(729099, "The XML document already contains a DocumentElement");
        }

        /* Perform a document element construction */
        FXMLElement = AParentDocument.createElementNS(FNamespaceURI, FName);
        /* and add it to the specified document */
        AParentDocument.appendChild(FXMLElement);
    }

    /** 
     * Creates a named SOAP envelope element and adds it as the document element of the given document.
     * @param AParentDocument A document without a document element.
     */
    public TElXMLSOAPEnvelope(TElXMLDOMDocument AParentDocument, short AVersion, String ANamespaceURI, String AQName)
    {
        super(AVersion, ANamespaceURI, AQName);
        /* Non existing document object passed */
        if(AParentDocument == null)
        {
            throw new EElXMLSOAPError(725002, "No XML document available.");
        }
        /* Document object already have an assigned document element */
        if(AParentDocument.getDocumentElement() != null)
        {
            // Same rule as the default-named constructor: the document must be empty, or nothing
            // is created.
            throw new EElXMLSOAPError(729099, "The XML document already contains a DocumentElement");
        }

        /* Perform a document element construction */
        FXMLElement = AParentDocument.createElementNS(FNamespaceURI, FName);
        /* and add it to the specified document */
        AParentDocument.appendChild(FXMLElement);
    }

    /** 
     * Creates a SOAP envelope element under the given parent element.
     * @param AParentElement Parent XML element.
     * @param APreviousSiblingElement The sibling element before which the new element is inserted; null to append.
     * @param AQName A QName of the element.
     * @param ANamespaceURI A namespace URI
     * @param AVersion A SOAP version.
     */
    public TElXMLSOAPEnvelope(TElXMLDOMElement AParentElement, TElXMLDOMElement APreviousSiblingElement, short AVersion, String ANamespaceURI, String AQName)
    {
        super(AParentElement, APreviousSiblingElement, AVersion, ANamespaceURI, AQName);
    }

    /** 
     * Creates a SOAP Envelope element appended to the given parent element.
     * @param AParentElement Parent XML element.
     * @param ANamespaceURI A namespace URI
     * @param AVersion A SOAP version.
     */
    public TElXMLSOAPEnvelope(TElXMLDOMElement AParentElement, short AVersion, String ANamespaceURI)
    {
        // A null sibling means the envelope is appended as the last child of AParentElement.
        super(AParentElement, null, AVersion, ANamespaceURI, "Envelope");
    }

    /** 
     * Creates a SOAP Envelope object that is not attached to a document.
     */
    public TElXMLSOAPEnvelope(short AVersion, String ANamespaceURI)
    {
        super(AVersion, ANamespaceURI, "Envelope");
    }

    /** 
     * Creates a named SOAP envelope object that is not attached to a document.
     */
    public TElXMLSOAPEnvelope(short AVersion, String ANamespaceURI, String AQName)
    {
        super(AVersion, ANamespaceURI, AQName);
    }

    /**
     * Dispatches on FinalClass. The base target builds a plain TElXMLSOAPEnvelope attached under
     * AParentElement.
     */
    public static TElXMLSOAPEnvelope create(Class FinalClass, TElXMLDOMElement AParentElement, TElXMLDOMElement APreviousSiblingElement, short AVersion, String ANamespaceURI, String AQName) 
    {
        CreateEnvelopeWithRefMethod localP = new CreateEnvelopeWithRefMethod();
        new CreateEnvelopeWithRefMethod(FinalClass, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, TElXMLDOMElement.class, TElXMLDOMElement.class, Short.TYPE, String.class, String.class }).fpcDeepCopy(localP);
        return localP.invoke(AParentElement, APreviousSiblingElement, AVersion, ANamespaceURI, AQName);
    }

    public static TElXMLSOAPEnvelope create(Class FinalClass, short AVersion, String ANamespaceURI, String AQName) 
    {
        CreateEnvelopeMethod localP = new CreateEnvelopeMethod();
        new CreateEnvelopeMethod(FinalClass, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Short.TYPE, String.class, String.class }).fpcDeepCopy(localP);
        return localP.invoke(AVersion, ANamespaceURI, AQName);
    }

    public static TElXMLSOAPEnvelope create__fpcvirtualclassmethod__(Class FinalClass, TElXMLDOMElement AParentElement, TElXMLDOMElement APreviousSiblingElement, short AVersion, String ANamespaceURI, String AQName) 
    {
        return new TElXMLSOAPEnvelope(AParentElement, APreviousSiblingElement, AVersion, ANamespaceURI, AQName);
    }

    public static TElXMLSOAPEnvelope create__fpcvirtualclassmethod__(Class FinalClass, short AVersion, String ANamespaceURI, String AQName) 
    {
        return new TElXMLSOAPEnvelope(AVersion, ANamespaceURI, AQName);
    }

    public static void initTypedConsts() 
    {
    }

    @Override
    public void Destroy() 
    {
        // clear() frees the Header and Body wrappers before the inherited teardown.
        clear(); 
        super.Destroy(); 
    }

    /** 
     * Clears the SOAP envelope data.
     */
    @Override
    public void clear() 
    {
        // After the inherited clear, Header and Body are freed. The nulled reference in each slot
        // is written back to its field.
        super.clear();
        Object[] FHeader__TempArray__ = new Object[1];
        FHeader__TempArray__[0] = FHeader;
        SBUtils.freeAndNil(FHeader__TempArray__);
        FHeader = (TElXMLSOAPHeader) FHeader__TempArray__[0];

        Object[] FBody__TempArray__ = new Object[1];
        FBody__TempArray__[0] = FBody;
        SBUtils.freeAndNil(FBody__TempArray__);
        FBody = (TElXMLSOAPBody)FBody__TempArray__[0];
    }

    public final void createBody() 
    {
        // An envelope holds at most one Body. A second call throws instead of replacing the
        // wrapper.
        if(FBody != null)
        {
            throw new EElXMLSOAPError(729100, "SOAP envelope already contain a Body element");
        }

        // The Body is added under this envelope's element with the same SOAP version and namespace
        // URI.
        FBody = new TElXMLSOAPBody(getXMLElement(), getSOAPVersion(), getNamespaceURI());
    }

    public final void createHeader() 
    {
        if(FHeader != null)
        {
            throw new EElXMLSOAPError(729101, "SOAP envelope already contain a Header element");
        }

        /* If there is a SOAP body in the message, then create the Header before the body. */
        if(getBody() == null)
        {
            FHeader = new TElXMLSOAPHeader(getXMLElement(), getSOAPVersion(), getNamespaceURI());
        }
        else
        {
            // The Body's element is passed as the reference sibling so the Header is placed ahead
            // of it.
            FHeader = new TElXMLSOAPHeader(getXMLElement(), getBody().getXMLElement(), getSOAPVersion(), getNamespaceURI(), "Header");
        }

    }

    /** 
     * Returns a SOAP Body object of the envelope
     */
    public TElXMLSOAPBody getBody() 
    {
        return FBody;
    }

    /** 
     * Returns a SOAP Header object of the envelope
     */
    public TElXMLSOAPHeader getHeader() 
    {
        return FHeader;
    }

    /** 
     * Loads the envelope, together with its Header and Body, from the specified element.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement AXMLElement) 
    {
        // super.loadFromXML validates the element and calls clear(), which dispatches to this
        // class's override. Any previous Header and Body are therefore freed before scanning, and
        // an absent child leaves its field null.
        TElXMLDOMElement tmp = null;
        /* Load basic set of properties */
        super.loadFromXML(AXMLElement);
        /* Now, scan for Header first ... */
        tmp = (SBXMLUtils.findChildElement(AXMLElement, "Header", FNamespaceURI, ""));
        // Children are found by local name in the envelope's namespace only, whatever their order.
        // A Header or Body in another namespace is not picked up.
        if(tmp != null)
        {
            /* Header element found - parse it */
            FHeader = new TElXMLSOAPHeader(FVersion, FNamespaceURI);
            // If loading the Header throws, the Body is never scanned. FBody stays null and
            // FHeader keeps the wrapper whose load failed.
            FHeader.loadFromXML(tmp);
        }

        /* ... then for Body ... */
        tmp = (SBXMLUtils.findChildElement(AXMLElement, "Body", FNamespaceURI, ""));
        if(tmp != null)
        {
            /* Body element found - parse it */
            FBody = new TElXMLSOAPBody(FVersion, FNamespaceURI);
            FBody.loadFromXML(tmp);
        }

    }

    static
    {
        initTypedConsts();
    }

    public static final class CreateEnvelopeWithRefMethod extends MethodPointer
    {
        public CreateEnvelopeWithRefMethod() 
        {
        }

        public CreateEnvelopeWithRefMethod(Object aObj, String aMethodName, Class<?>[] aParameters) 
        {
            super(aObj, aMethodName, aParameters);
        }

        public CreateEnvelopeWithRefMethod(ClassTypeDescriptor classTypeDescriptor) 
        {
            super(classTypeDescriptor);
        }

        public final TElXMLSOAPEnvelope invoke(TElXMLDOMElement AParentElement, TElXMLDOMElement APreviousSiblingElement, short AVersion, String ANamespaceURI, String AQName) 
        {
            return (TElXMLSOAPEnvelope) invokeObjectFunc(new Object[]{AParentElement, APreviousSiblingElement, AVersion, ANamespaceURI, AQName});
        }
    }

    public static final class CreateEnvelopeMethod extends MethodPointer
    {
        public CreateEnvelopeMethod() 
        {
        }

        public CreateEnvelopeMethod(Object aObj, String aMethodName, Class<?>[] aParameters) 
        {
            super(aObj, aMethodName, aParameters);
        }

        public CreateEnvelopeMethod(ClassTypeDescriptor classTypeDescriptor) 
        {
            super(classTypeDescriptor);
        }

        public final TElXMLSOAPEnvelope invoke(short AVersion, String ANamespaceURI, String AQName) 
        {
            return (TElXMLSOAPEnvelope) invokeObjectFunc(new Object[]{AVersion, ANamespaceURI, AQName});
        }
    }

}
