/*
 * Holds one service history entry of a trusted list: a type identifier, international names, a
 * digital identity list, a status string, a status starting time and an extension list. The three
 * child nodes are created in the constructor and owned by the instance. assign copies into them
 * instead of swapping references, and Destroy frees them. loadFromXML fills fields from matching
 * child elements in the namespace for the given TSL version. saveToXML writes them back in a fixed
 * order after stamping this node's FTSLVersion onto each child node.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

public class TElTSLServiceHistoryInstance extends TElTSLNode {
    /**
     * Typed wrapper over VirtualClassMethodInvoker: invoke passes the node name as the single
     * argument and casts the reflective result to this class.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public final TElTSLServiceHistoryInstance invoke(String name) {
            return (TElTSLServiceHistoryInstance) invokeObjectFunc(new Object[]{name});
        }

        public CreateInvoker(MethodRecord method) {
            super(method);
        }

        public CreateInvoker(Object obj_local, String methodName, Class[] args) {
            super(obj_local, methodName, args);
        }

        public CreateInvoker() {
            super();
        }
    }

    protected String FServiceTypeIdentifier;
    /**
     * The three child-node fields are never replaced outside Destroy, so their getters hand out
     * the live objects and callers edit them in place.
     */
    protected TElTSLInternationalNames FServiceName;
    protected TElTSLDigitalIdentityList FServiceDigitalIdentity;
    protected String FServiceStatus;
    protected Date FStatusStartingTime;
    protected TElTSLExtensionList FServiceInformationExtensions;

    /**
     * Child node element names are fixed here ("ServiceName", "ServiceInformationExtensions");
     * only this node's own element name comes from nodeName.
     */
    public TElTSLServiceHistoryInstance(String nodeName) {
        super(nodeName);
        FServiceTypeIdentifier = SBStrUtils.EmptyString;
        FServiceName = new TElTSLInternationalNames("ServiceName");
        FServiceDigitalIdentity = new TElTSLDigitalIdentityList();
        FServiceStatus = SBStrUtils.EmptyString;
        FStatusStartingTime = SBDateUtils.emptyDateTime();
        FServiceInformationExtensions = new TElTSLExtensionList("ServiceInformationExtensions");
    }

    public TElTSLServiceHistoryInstance() {
        this("ServiceHistoryInstance");
    }

    /**
     * The type check comes first, so a wrong source throws EElTSLError before anything is changed.
     * Strings and the Date are copied by reference, while child nodes are copied through their own
     * assign.
     */
    @Override
    public void assign(TElTSLNode Source) {
        TElTSLServiceHistoryInstance _Source;
        if ((Source instanceof TElTSLServiceHistoryInstance)) {
            _Source = (TElTSLServiceHistoryInstance) Source;
        } else {
            throw new EElTSLError(741381, "Invalid type cast");
        }

        super.assign(Source);

        FServiceTypeIdentifier = _Source.FServiceTypeIdentifier;
        FServiceName.assign(_Source.FServiceName);
        FServiceDigitalIdentity.assign(_Source.FServiceDigitalIdentity);
        FServiceStatus = _Source.FServiceStatus;
        FStatusStartingTime = _Source.FStatusStartingTime;
        FServiceInformationExtensions.assign(_Source.FServiceInformationExtensions);
    }

    @Override
    public void clear() {
        super.clear();

        // Each string is passed through a one-element array so SBUtils.releaseString can replace
        // it, and whatever it leaves in slot 0 is written back to the field. The same pattern
        // repeats for FServiceStatus and in Destroy.
        String[] serviceTypeIdentifier_PendingVar = new String[1];
        ArrayHelper.initStrings(serviceTypeIdentifier_PendingVar, 0);
        serviceTypeIdentifier_PendingVar[0] = FServiceTypeIdentifier;
        SBUtils.releaseString(serviceTypeIdentifier_PendingVar);
        FServiceTypeIdentifier = serviceTypeIdentifier_PendingVar[0];
        FServiceName.clear();
        FServiceDigitalIdentity.clear();

        String[] serviceStatus_PendingVar = new String[1];
        ArrayHelper.initStrings(serviceStatus_PendingVar, 0);
        serviceStatus_PendingVar[0] = FServiceStatus;
        SBUtils.releaseString(serviceStatus_PendingVar);
        FServiceStatus = serviceStatus_PendingVar[0];
        // The starting time goes back to emptyDateTime rather than null, so saveToXML still has a
        // Date to format.
        FStatusStartingTime = SBDateUtils.emptyDateTime();
        FServiceInformationExtensions.clear();
    }

    /**
     * freeAndNil works on an array slot, so each child field is routed through obj_local and takes
     * back whatever the call leaves there. Own members are released before super.Destroy runs.
     */
    @Override
    public void Destroy() {
        Object[] obj_local = new Object[1];

        obj_local[0] = FServiceName;
        SBUtils.freeAndNil(obj_local);
        FServiceName = (TElTSLInternationalNames) obj_local[0];
        obj_local[0] = FServiceDigitalIdentity;
        SBUtils.freeAndNil(obj_local);
        FServiceDigitalIdentity = (TElTSLDigitalIdentityList) obj_local[0];
        obj_local[0] = FServiceInformationExtensions;
        SBUtils.freeAndNil(obj_local);
        FServiceInformationExtensions = (TElTSLExtensionList) obj_local[0];

        String[] serviceTypeIdentifier_PendingVar = new String[1];
        ArrayHelper.initStrings(serviceTypeIdentifier_PendingVar, 0);
        serviceTypeIdentifier_PendingVar[0] = FServiceTypeIdentifier;
        SBUtils.releaseString(serviceTypeIdentifier_PendingVar);
        FServiceTypeIdentifier = serviceTypeIdentifier_PendingVar[0];

        String[] serviceStatus_PendingVar = new String[1];
        ArrayHelper.initStrings(serviceStatus_PendingVar, 0);
        serviceStatus_PendingVar[0] = FServiceStatus;
        SBUtils.releaseString(serviceStatus_PendingVar);
        FServiceStatus = serviceStatus_PendingVar[0];

        super.Destroy();
    }

    public TElTSLDigitalIdentityList getServiceDigitalIdentity() {
        return FServiceDigitalIdentity;
    }

    public TElTSLExtensionList getServiceInformationExtensions() {
        return FServiceInformationExtensions;
    }

    public TElTSLInternationalNames getServiceName() {
        return FServiceName;
    }

    public String getServiceStatus() {
        return FServiceStatus;
    }

    public String getServiceTypeIdentifier() {
        return FServiceTypeIdentifier;
    }

    public Date getStatusStartingTime() {
        return FStatusStartingTime;
    }

    /**
     * Null and zero-length strings both count as empty. FStatusStartingTime is not checked, so an
     * entry with only a starting time set still reports empty.
     */
    @Override
    public boolean isEmpty() {
        return (FServiceTypeIdentifier == null || FServiceTypeIdentifier.length() == 0) &&
                FServiceName.isEmpty() &&
                FServiceDigitalIdentity.isEmpty() &&
                (FServiceStatus == null || FServiceStatus.length() == 0) &&
                FServiceInformationExtensions.isEmpty();
    }

    /**
     * The base class reads first; then each child is looked up by local name in the namespace for
     * TSLVersion. A missing child leaves its field unchanged, so loading into an instance that was
     * not cleared keeps the earlier values.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement Element, short TSLVersion) {
        super.loadFromXML(Element, TSLVersion);

        String uri = SBTrustedListCore.getTSLNamespaceURI(TSLVersion);
        TElXMLDOMElement Elt;

        Elt = SBXMLUtils.findChildElement(Element, "ServiceTypeIdentifier", uri);
        if (Elt != null) {
            FServiceTypeIdentifier = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(Elt));
        }
        Elt = SBXMLUtils.findChildElement(Element, "ServiceName", uri);
        if (Elt != null) {
            FServiceName.loadFromXML(Elt, TSLVersion);
        }
        Elt = SBXMLUtils.findChildElement(Element, "ServiceDigitalIdentity", uri);
        if (Elt != null) {
            FServiceDigitalIdentity.loadFromXML(Elt, TSLVersion);
        }
        Elt = SBXMLUtils.findChildElement(Element, "ServiceStatus", uri);
        if (Elt != null) {
            FServiceStatus = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(Elt));
        }
        Elt = SBXMLUtils.findChildElement(Element, "StatusStartingTime", uri);
        if (Elt != null) {
            FStatusStartingTime = SBXMLUtils.xmlStringToDateTime(SBXMLUtils.getStrictTextFromXMLElement(Elt));
        }
        Elt = SBXMLUtils.findChildElement(Element, "ServiceInformationExtensions", uri);
        if (Elt != null) {
            FServiceInformationExtensions.loadFromXML(Elt, TSLVersion);
        }
    }

    /**
     * The base call creates the element. Each child node gets this node's FTSLVersion before being
     * appended, so it writes into the same namespace. Type identifier, name, digital identity,
     * status and starting time are always written, even when empty, in that order.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement Element;
        TElTSLNode node;
        String uri;

        Element = super.saveToXML(doc, formatter);
        uri = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);

        TElXMLCustomFormatter
                .appendElementWithText(TElXMLCustomFormatter.class,
                        formatter, Element,
                        doc.createElementNS(uri, "ServiceTypeIdentifier"),
                        SBXMLUtils.stringToXMLString(FServiceTypeIdentifier), (short) 0);
        node = FServiceName;
        node.FTSLVersion = FTSLVersion;
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Element, node, doc);
        node = FServiceDigitalIdentity;
        node.FTSLVersion = FTSLVersion;
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Element, node, doc);
        TElXMLCustomFormatter
                .appendElementWithText(TElXMLCustomFormatter.class,
                        formatter, Element,
                        doc.createElementNS(uri, "ServiceStatus"),
                        SBXMLUtils.stringToXMLString(FServiceStatus), (short) 0);
        // The time is formatted with xdfDateTimeWithSeconds, and because this write is
        // unconditional an emptyDateTime value is emitted too.
        TElXMLCustomFormatter
                .appendElementWithText(TElXMLCustomFormatter.class,
                        formatter, Element,
                        doc.createElementNS(uri, "StatusStartingTime"),
                        SBXMLUtils.dateTimeToXMLString(FStatusStartingTime, TSBXMLDateTimeFormat.xdfDateTimeWithSeconds), (short) 0);
        // Extensions are the only part left out of the output when empty.
        if (!FServiceInformationExtensions.isEmpty()) {
            node = FServiceInformationExtensions;
            node.FTSLVersion = FTSLVersion;
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Element, node, doc);
        }

        return Element;
    }

    /**
     * Setters store the value as given with no check; isEmpty treats a null value the same as an
     * empty one.
     */
    public void setServiceStatus(String newValue) {
        FServiceStatus = newValue;
    }

    public void setServiceTypeIdentifier(String newValue) {
        FServiceTypeIdentifier = newValue;
    }

    public void setStatusStartingTime(Date newValue) {
        FStatusStartingTime = newValue;
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection.
    public static TElTSLServiceHistoryInstance create(Class _cls, String nodeName) {
        // invoker starts blank and receives a deep copy of a temporary invoker bound to the static
        // create__fpcvirtualclassmethod__(Class, String) looked up on _cls, so the class passed in
        // decides which factory builds the object.
        TElTSLServiceHistoryInstance.CreateInvoker invoker = new TElTSLServiceHistoryInstance.CreateInvoker();
        (new TElTSLServiceHistoryInstance.CreateInvoker(_cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class})).fpcDeepCopy(invoker);
        return invoker.invoke(nodeName);
    }

    /**
     * This factory ignores _cls and always returns a new TElTSLServiceHistoryInstance with the
     * given node name.
     */
    public static TElTSLServiceHistoryInstance create__fpcvirtualclassmethod__(Class _cls, String nodeName) {
        return new TElTSLServiceHistoryInstance(nodeName);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
