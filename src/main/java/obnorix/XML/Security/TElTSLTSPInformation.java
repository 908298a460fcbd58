/*
 * Models the TSPInformation element of a trusted list as a node that owns five sub-nodes: name,
 * trade name, address, information URIs and extensions. Each sub-node is created with the object
 * and keyed by its element name. loadFromXML lets the base class read the element first, then
 * looks up each child by local name in the namespace for the scheme version and hands it to the
 * matching sub-node. saveToXML works the other way: it pushes this node's FTSLVersion into each
 * child before appending it. assign, clear, isEmpty and Destroy each go over the same five
 * sub-nodes.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLTSPInformation extends TElTSLNode {
    /**
     * Each sub-node is built eagerly with the element name it loads from and writes under, so the
     * getters return a live object from construction on.
     */
    protected TElTSLInternationalNames FTSPName = new TElTSLInternationalNames("TSPName");
    protected TElTSLInternationalNames FTSPTradeName = new TElTSLInternationalNames("TSPTradeName");
    protected TElTSLAddress FTSPAddress = new TElTSLAddress("TSPAddress");
    protected TElTSLMultiLangURIList FTSPInformationURI = new TElTSLMultiLangURIList("TSPInformationURI");
    protected TElTSLExtensionList FTSPInformationExtensions = new TElTSLExtensionList("TSPInformationExtensions");

    static {
        fpc_init_typed_consts_helper();
    }

    public TElTSLTSPInformation() {
        // The no-argument form uses the default element name, while the overload below lets a
        // caller choose another one.
        super("TSPInformation");
    }

    public TElTSLTSPInformation(String nodeName) {
        super(nodeName);
    }

    // Dispatches by reflection to create__fpcvirtualclassmethod__ of the given class.
    public static TElTSLTSPInformation create(Class fpcSelf, String nodeName) {
        // This empty invoker receives, through fpcDeepCopy, the state of the one bound to
        // fpcSelf's method, and then calls that method with nodeName.
        TElTSLTSPInformation.CreateInvoker createInvoker = new TElTSLTSPInformation.CreateInvoker();
        (new TElTSLTSPInformation.CreateInvoker(fpcSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class})).fpcDeepCopy(createInvoker);
        return createInvoker.invoke(nodeName);
    }

    public static TElTSLTSPInformation create__fpcvirtualclassmethod__(Class fpcSelf, String nodeName) {
        // fpcSelf is ignored here, so this method always builds a TElTSLTSPInformation.
        return new TElTSLTSPInformation(nodeName);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // freeAndNil takes its argument through a one-element holder, and reading slot 0 back
        // stores whatever it leaves there; all five sub-nodes are released before the base class
        // is destroyed.
        Object[] nameHolder = new Object[]{this.FTSPName};
        SBUtils.freeAndNil(nameHolder);
        this.FTSPName = (TElTSLInternationalNames) nameHolder[0];
        Object[] tradeNameHolder = new Object[]{this.FTSPTradeName};
        SBUtils.freeAndNil(tradeNameHolder);
        this.FTSPTradeName = (TElTSLInternationalNames) tradeNameHolder[0];
        Object[] addressHolder = new Object[]{this.FTSPAddress};
        SBUtils.freeAndNil(addressHolder);
        this.FTSPAddress = (TElTSLAddress) addressHolder[0];
        Object[] uriHolder = new Object[]{this.FTSPInformationURI};
        SBUtils.freeAndNil(uriHolder);
        this.FTSPInformationURI = (TElTSLMultiLangURIList) uriHolder[0];
        Object[] extensionsHolder = new Object[]{this.FTSPInformationExtensions};
        SBUtils.freeAndNil(extensionsHolder);
        this.FTSPInformationExtensions = (TElTSLExtensionList) extensionsHolder[0];
        super.Destroy();
    }

    @Override
    public void assign(TElTSLNode source) {
        // Any other node type throws EElTSLError 741381 before any state changes; on a match, each
        // sub-node's own assign is called with the source's counterpart, so this object keeps its
        // own sub-node instances.
        if (source instanceof TElTSLTSPInformation) {
            super.assign(source);
            this.FTSPName.assign(((TElTSLTSPInformation) source).FTSPName);
            this.FTSPTradeName.assign(((TElTSLTSPInformation) source).FTSPTradeName);
            this.FTSPAddress.assign(((TElTSLTSPInformation) source).FTSPAddress);
            this.FTSPInformationURI.assign(((TElTSLTSPInformation) source).FTSPInformationURI);
            this.FTSPInformationExtensions.assign(((TElTSLTSPInformation) source).FTSPInformationExtensions);
        } else {
            throw new EElTSLError(741381, "Invalid type cast");
        }
    }

    @Override
    public void clear() {
        // The sub-nodes are reset, not replaced, so references handed out by the getters stay
        // valid.
        super.clear();
        this.FTSPName.clear();
        this.FTSPTradeName.clear();
        this.FTSPAddress.clear();
        this.FTSPInformationURI.clear();
        this.FTSPInformationExtensions.clear();
    }

    public TElTSLAddress getTSPAddress() {
        return this.FTSPAddress;
    }

    public TElTSLExtensionList getTSPInformationExtensions() {
        return this.FTSPInformationExtensions;
    }

    public TElTSLMultiLangURIList getTSPInformationURI() {
        return this.FTSPInformationURI;
    }

    public TElTSLInternationalNames getTSPName() {
        return this.FTSPName;
    }

    public TElTSLInternationalNames getTSPTradeName() {
        return this.FTSPTradeName;
    }

    @Override
    public boolean isEmpty() {
        // This is true only when all five sub-nodes are empty; base-class state is not consulted,
        // so a node that holds only base data still counts as empty.
        return this.FTSPName.isEmpty() && this.FTSPTradeName.isEmpty() && this.FTSPAddress.isEmpty() && this.FTSPInformationURI.isEmpty() && this.FTSPInformationExtensions.isEmpty();
    }

    @Override
    public void loadFromXML(TElXMLDOMElement node, short SchemeVersion) {
        super.loadFromXML(node, SchemeVersion);
        // Children are looked up by local name within the namespace that getTSLNamespaceURI
        // returns for SchemeVersion.
        String namespaceURI = SBTrustedListCore.getTSLNamespaceURI(SchemeVersion);
        TElXMLDOMElement child = SBXMLUtils.findChildElement(node, "TSPName", namespaceURI);
        // A missing child leaves the matching sub-node as it was, not cleared, so call clear first
        // if a load must start fresh.
        if (child != null) {
            this.FTSPName.loadFromXML(child, SchemeVersion);
        }

        child = SBXMLUtils.findChildElement(node, "TSPTradeName", namespaceURI);
        if (child != null) {
            this.FTSPTradeName.loadFromXML(child, SchemeVersion);
        }

        child = SBXMLUtils.findChildElement(node, "TSPAddress", namespaceURI);
        if (child != null) {
            this.FTSPAddress.loadFromXML(child, SchemeVersion);
        }

        child = SBXMLUtils.findChildElement(node, "TSPInformationURI", namespaceURI);
        if (child != null) {
            this.FTSPInformationURI.loadFromXML(child, SchemeVersion);
        }

        child = SBXMLUtils.findChildElement(node, "TSPInformationExtensions", namespaceURI);
        if (child != null) {
            this.FTSPInformationExtensions.loadFromXML(child, SchemeVersion);
        }

    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter s) {
        // The base class creates the element, and children are then appended in a fixed order:
        // name, trade name, address, URI, extensions.
        TElXMLDOMElement element = super.saveToXML(doc, s);
        SBTrustedListCore.getTSLNamespaceURI(this.FTSLVersion);
        TElTSLNode child = this.FTSPName;
        // Each child receives this node's version before it is appended, so it writes itself under
        // the same scheme version.
        child.FTSLVersion = this.FTSLVersion;
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, s, element, child, doc);
        // Trade name and extensions are left out when empty, while name, address and URI are
        // written every time, even if empty.
        if (!this.FTSPTradeName.isEmpty()) {
            child = this.FTSPTradeName;
            child.FTSLVersion = this.FTSLVersion;
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, s, element, child, doc);
        }

        child = this.FTSPAddress;
        child.FTSLVersion = this.FTSLVersion;
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, s, element, child, doc);
        child = this.FTSPInformationURI;
        child.FTSLVersion = this.FTSLVersion;
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, s, element, child, doc);
        if (!this.FTSPInformationExtensions.isEmpty()) {
            child = this.FTSPInformationExtensions;
            child.FTSLVersion = this.FTSLVersion;
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, s, element, child, doc);
        }

        return element;
    }

    /**
     * Typed wrapper over VirtualClassMethodInvoker; invoke casts the generic result to
     * TElTSLTSPInformation, so a target returning another type fails with ClassCastException.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateInvoker() {
        }

        public final TElTSLTSPInformation invoke(String nodeName) {
            return (TElTSLTSPInformation) this.invokeObjectFunc(new Object[]{nodeName});
        }
    }
}
