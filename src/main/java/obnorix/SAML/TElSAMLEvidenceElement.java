/*
 * Holds a SAML Evidence element as an ordered list of assertion objects that it owns. Assertions
 * come in through addAssertion, or through loadFromXML, which builds one object for each
 * recognised child. saveToXML writes them back as children of a new Evidence element. FAssertions
 * is the shared state: cleanup frees every assertion in it and empties it, and both clear and
 * Destroy run cleanup before passing on to the base class. loadFromXML calls clear first, so a
 * load replaces earlier contents instead of adding to them.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLEvidenceElement extends TElSAMLElement {
    /**
     * Assertion objects in insertion order. Objects in this list are freed by cleanup, so an
     * object added here belongs to this element.
     */
    protected ArrayList FAssertions;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Frees each assertion, then empties the list. The loop runs from index 0 to count-1: with 3
     * items for_limit is 2 and i takes 0, 1, 2; with an empty list for_limit is -1 and the body
     * never runs.
     */
    private final void cleanup() {
        int i;
        {
            i = -1;
            {
                final int for_limit = (int) (FAssertions.getCount() - 1);


                if (i < for_limit) do {
                    i++;
                    TElSAMLAssertionType assertion[] = {(TElSAMLAssertionType) FAssertions.getItem(i)};
                    SBUtils.freeAndNil(assertion);
                    assertion[0] = (TElSAMLAssertionType) assertion[0];

                }
                while (!(i >= for_limit));
            }
        }

        // Clearing after the frees leaves no freed objects behind in the list.
        FAssertions.clear();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElSAMLEvidenceElement() {
        super();


        FAssertions = new ArrayList();
    }

    /**
     * Destroys the object.
     */
    @Override
    public void Destroy() {
        // The items are freed before the list itself, because after freeAndNil the list reference
        // is gone.
        cleanup();
        Object temp[] = {FAssertions};
        SBUtils.freeAndNil(temp);
        FAssertions = (ArrayList) temp[0];
        super.Destroy();

    }

    /**
     * Adds an assertion to the evidence element.
     */
    public final int addAssertion(TElSAMLAssertionType assertion) {
        // Once added, the assertion is freed by cleanup on clear or Destroy together with the
        // others.
        return FAssertions.add_2(assertion);

    }

    /**
     * Clears the element.
     */
    @Override
    public void clear() {
        cleanup();
        super.clear();
    }

    public final TElSAMLAssertionType getAssertion(int index) {
        TElSAMLAssertionType result = null;

        // An out-of-range index yields null instead of an exception; with 2 assertions, index 2 or
        // -1 returns null.
        if (index < 0 || FAssertions.getCount() <= index)
            return result;

        result = (TElSAMLAssertionType) (FAssertions.getItem(index));
        return result;
    }

    /**
     * Returns the number of assertions inside the evidence.
     */
    public final int getAssertionCount() {
        return FAssertions.getCount();
    }

    public final ArrayList getAssertions() {
        // Returns the live list, so changes made through it change this element and bypass the
        // index checks of the other accessors.
        return FAssertions;
    }

    /**
     * Removes an assertion from the evidence.
     */
    public final void removeAssertion(int index) {
        // Out-of-range indexes are ignored. The entry is only taken out of the list; unlike
        // cleanup, this does not free it.
        if (index < 0 || FAssertions.getCount() <= index)
            return;

        FAssertions.removeAt(index);
    }

    /**
     * Loads an object from an XML element.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement ParentElement) {
        TElXMLDOMNode child;
        TElSAMLElement tempAssertion;
        TElDumper dumper = SBDumper.Dumper;
        // Tracing runs only when a dumper exists with a nonzero level and the element is non-null,
        // so the null check below still decides the error.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && ParentElement != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEvidenceElement", "LoadFromXML", "Element: " + ParentElement.getInnerXML());
        if (ParentElement == null)
            throw new EElSAMLError(725003, "No XML element available.");

        // Only the local name is checked; the namespace of the Evidence element itself is not
        // compared.
        if (!ParentElement.getLocalName().equals("Evidence"))
            throw new EElSAMLError(725009, "Invalid XML element.");

        // Frees the assertions from an earlier load so that the new children replace them.
        clear();

        FXMLElement = ParentElement;

        child = ParentElement.getFirstChild();

        while (child != null) {
            // Only element children in the SAML assertion namespace are read; text, comments and
            // elements of other namespaces are passed over.
            if (child instanceof TElXMLDOMElement && !!child.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion")) {
                tempAssertion = null;
                // The local name picks the class. An unknown name in this namespace aborts the
                // load with error 725009, and any assertions read before it stay in the list.
                if (child.getLocalName().equals("AssertionIDRef"))
                    tempAssertion = new TElSAMLAssertionIDRefElement();

                else if (child.getLocalName().equals("AssertionURIRef"))
                    tempAssertion = new TElSAMLAssertionURIRefElement();

                else if (child.getLocalName().equals("Assertion"))
                    tempAssertion = new TElSAMLAssertionElement();

                else if (child.getLocalName().equals("EncryptedAssertion"))
                    tempAssertion = new TElSAMLEncryptedAssertionElement();

                else
                    throw new EElSAMLError(725009, "Invalid XML element.");

                // Each assertion parses its own subtree before it is added, so one that throws
                // while loading is never added.
                tempAssertion.loadFromXML((TElXMLDOMElement) child);
                FAssertions.add_2(tempAssertion);

            }

            child = child.getNextSibling();

        }

    }

    /**
     * Creates an XML element representing this object.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter customFormatter) {
        TElXMLDOMElement result = null;
        TElXMLDOMElement resultElement;
        int i;

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Document != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEvidenceElement", "SaveToXML", "Document: " + Document.getInnerXML());
        // The Evidence element is created in the assertion namespace with this element's custom
        // prefix.
        resultElement = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:assertion", "Evidence", FCustomPrefix);

        {
            i = -1;
            {
                final int for_limit = (int) (FAssertions.getCount() - 1);


                // Before saving, each child's custom prefix is overwritten with this element's, so
                // all assertions are written with the parent's prefix; children are appended in
                // list order.
                if (i < for_limit) do {
                    i++;
                    ((TElSAMLAssertionType) FAssertions.getItem(i)).setCustomPrefix(FCustomPrefix);
                    resultElement.appendChild(((TElSAMLAssertionType) FAssertions.getItem(i)).saveToXML(Document, customFormatter));

                }
                while (!(i >= for_limit));
            }
        }

        TElDumper resultDumper = SBDumper.Dumper;
        if (resultDumper != null && resultDumper.getLevel().fpcOrdinal() != 0 && resultElement != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLEvidenceElement", "SaveToXML", "Result: " + resultElement.getInnerXML());
        result = resultElement;
        return result;
    }

}
