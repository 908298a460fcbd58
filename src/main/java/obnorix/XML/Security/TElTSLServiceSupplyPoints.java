/*
 * Keeps an ordered list of service supply points, each an owned TElTSLAttributedURI element named
 * "ServiceSupplyPoint" that carries a URI and an optional type. add and insert wrap strings into
 * new entries, the index getters and delete check bounds, and every removal path frees the entries
 * it drops. loadFromXML appends one entry per matching child element. saveToXML writes full
 * attributed elements when FTSLVersion is 5 and plain URI text elements otherwise.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLServiceSupplyPoints extends TElTSLNode {
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public final TElTSLServiceSupplyPoints invoke(String name) {
            return (TElTSLServiceSupplyPoints) invokeObjectFunc(new Object[]{name});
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

    /**
     * Holds TElTSLAttributedURI objects owned by this node; within this class entries are added
     * only through add, insert and loadFromXML.
     */
    protected ArrayList FPoints;

    public TElTSLServiceSupplyPoints(String nodeName) {
        super(nodeName);
        FPoints = new ArrayList();
    }

    public TElTSLServiceSupplyPoints() {
        this("ServiceSupplyPoints");
    }

    /**
     * Each call creates a new entry without looking for an equal URI, so adding the same URI twice
     * yields two entries. The result is whatever FPoints.add_2 returns.
     */
    public final int add(String pointURI) {
        TElTSLAttributedURI Point;

        Point = new TElTSLAttributedURI("ServiceSupplyPoint");
        Point.setURI(pointURI);
        return FPoints.add_2(Point);
    }

    public final int add(String pointURI, String type) {
        TElTSLAttributedURI Point;

        Point = new TElTSLAttributedURI("ServiceSupplyPoint");
        Point.setURI(pointURI);
        Point.setURIType(type);
        return FPoints.add_2(Point);
    }

    /**
     * Unlike delete and the getters, insert does no bounds check of its own; Index goes straight
     * to FPoints.insert.
     */
    public final void insert(int Index, String pointURI) {
        TElTSLAttributedURI Point;

        Point = new TElTSLAttributedURI("ServiceSupplyPoint");
        Point.setURI(pointURI);
        FPoints.insert(Index, Point);
    }

    public final void insert(int Index, String pointURI, String type) {
        TElTSLAttributedURI Point;

        Point = new TElTSLAttributedURI("ServiceSupplyPoint");
        Point.setURI(pointURI);
        Point.setURIType(type);
        FPoints.insert(Index, Point);
    }

    /**
     * After the type check, existing entries are freed and new ones are built from each source
     * entry's URI and URI type, so the two nodes never share entry objects.
     */
    @Override
    public void assign(TElTSLNode Source) {
        TElTSLServiceSupplyPoints _Source;

        if ((Source instanceof TElTSLServiceSupplyPoints)) {
            _Source = (TElTSLServiceSupplyPoints) Source;
        } else {
            throw new EElTSLError(741381, "Invalid type cast");
        }

        super.assign(Source);

        clearPoints();

        int last = _Source.getCount() - 1;
        for (int i = 0; i <= last; i++) {
            TElTSLAttributedURI point = _Source.getAttrPoint(i);
            add(point.getURI(), point.getURIType());
        }
    }

    @Override
    public void clear() {
        super.clear();

        clearPoints();
    }

    /**
     * Each entry is freed and its slot set to null before the list is emptied; clear, assign and
     * Destroy all rely on this.
     */
    public final void clearPoints() {
        int last = FPoints.getCount() - 1;
        for (int i = 0; i <= last; i++) {
            ((TElTSLAttributedURI) FPoints.getItem(i)).Free();
            FPoints.setItem(i, null);
        }

        FPoints.clear();
    }

    /**
     * Entries are freed before the list that holds them, and the base class is destroyed last.
     */
    @Override
    public void Destroy() {
        clearPoints();
        Object[] obj_local = new Object[1];

        obj_local[0] = FPoints;
        SBUtils.freeAndNil(obj_local);
        FPoints = (ArrayList) obj_local[0];

        super.Destroy();
    }

    /**
     * Valid indexes run from 0 to getCount() - 1, so with three points index 3 or -1 throws. The
     * entry is freed before removeAt drops it from the list.
     */
    public final void delete(int Index) {
        if (Index < 0 || (getCount() <= Index)) {

            throw new EElTSLError(741379, "Index out of bounds (%d).", Index);
        }

        ((TElTSLAttributedURI) FPoints.getItem(Index)).Free();
        FPoints.removeAt(Index);
    }

    /**
     * Returns the live entry, so changes made to it show up in later saveToXML output.
     */
    public final TElTSLAttributedURI getAttrPoint(int Index) {
        if (Index < 0 || (getCount() <= Index)) {

            throw new EElTSLError(741379, "Index out of bounds (%d).", Index);
        }

        return (TElTSLAttributedURI) FPoints.getItem(Index);
    }

    public final int getCount() {
        return (int) FPoints.getCount();
    }

    public final String getPoint(int Index) {
        if (Index < 0 || (getCount() <= Index)) {

            throw new EElTSLError(741379, "Index out of bounds (%d).", Index);
        }

        return ((TElTSLAttributedURI) FPoints.getItem(Index)).getURI();
    }

    @Override
    public boolean isEmpty() {
        return FPoints.getCount() == 0;
    }

    /**
     * Only direct children are scanned. Non-element nodes are skipped, and names are matched by
     * local name without checking the namespace. Entries are appended, so points already present
     * stay. If an entry fails to load, it is freed and the error rethrown, so the list never holds
     * a half-loaded point.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement Element, short TSLVersion) {
        TElXMLDOMNode DOMNode;
        TElTSLAttributedURI Point;

        super.loadFromXML(Element, TSLVersion);

        DOMNode = Element.getFirstChild();
        while ((DOMNode != null)) {
            // node type 1 is an element node
            if (DOMNode.getNodeType() == 1) {
                if (DOMNode.getLocalName().equals("ServiceSupplyPoint")) {
                    Point = new TElTSLAttributedURI("ServiceSupplyPoint");
                    try {
                        Point.loadFromXML((TElXMLDOMElement) DOMNode, TSLVersion);
                        FPoints.add_2(Point);
                    } catch (Throwable e) {
                        Object[] obj_local = new Object[1];

                        obj_local[0] = Point;
                        SBUtils.freeAndNil(obj_local);
                        Point = (TElTSLAttributedURI) obj_local[0];
                        throw e;
                    }
                }
            }
            DOMNode = DOMNode.getNextSibling();
        }
    }

    /**
     * For version 5 each entry receives FTSLVersion and is appended as a node through
     * appendElement. For any other version only the URI text goes into a new ServiceSupplyPoint
     * element in the version namespace, so URI types are not written. With two points, either
     * branch yields two child elements.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement Element;
        int last;
        String uri;
        TElTSLNode Point;

        Element = super.saveToXML(doc, formatter);
        if (FTSLVersion != 5) {
            uri = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
            last = FPoints.getCount() - 1;
            for (int i = 0; i <= last; i++) {
                TElXMLCustomFormatter
                        .appendElementWithText(TElXMLCustomFormatter.class,
                                formatter, Element,
                                doc.createElementNS(uri, "ServiceSupplyPoint"),
                                SBXMLUtils.stringToXMLString(((TElTSLAttributedURI) FPoints.getItem(i)).getURI()), (short) 0);
            }
        } else {
            last = FPoints.getCount() - 1;
            for (int i = 0; i <= last; i++) {
                Point = (TElTSLAttributedURI) FPoints.getItem(i);
                Point.FTSLVersion = FTSLVersion;
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Element, Point, doc);
            }
        }

        return Element;
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection.
    public static TElTSLServiceSupplyPoints create(Class _cls, String nodeName) {
        // A temporary invoker bound to the static create__fpcvirtualclassmethod__(Class, String)
        // found on _cls is deep-copied into invoker, which then runs it with nodeName.
        TElTSLServiceSupplyPoints.CreateInvoker invoker = new TElTSLServiceSupplyPoints.CreateInvoker();
        (new TElTSLServiceSupplyPoints.CreateInvoker(_cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class})).fpcDeepCopy(invoker);
        return invoker.invoke(nodeName);
    }

    /**
     * Ignores _cls and always returns a new TElTSLServiceSupplyPoints with the given node name.
     */
    public static TElTSLServiceSupplyPoints create__fpcvirtualclassmethod__(Class _cls, String nodeName) {
        return new TElTSLServiceSupplyPoints(nodeName);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
