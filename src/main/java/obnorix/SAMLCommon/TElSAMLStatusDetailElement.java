/*
 * Holds the children of a SAML protocol StatusDetail element as a list of generic TElSAMLElement
 * objects that this instance owns. loadFromXML turns every element child of the DOM node into one
 * such object, in document order. saveToXML writes them back in list order under a new
 * StatusDetail element, and assign rebuilds the list from another instance. cleanup frees every
 * listed object and empties the list; clear, assign and Destroy all call it, so objects added
 * through addElement are released with this container.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLStatusDetailElement extends TElSAMLElement
{
    @Override
    public void Destroy() {
        // The items are freed first because cleanup reads FList; only after that is the list
        // itself passed to freeAndNil and the result stored back.
        cleanup();
        Object[] tmpobj = new Object[1];
        tmpobj[0] = FList;
        SBUtils.freeAndNil(tmpobj);
        FList = (ArrayList) tmpobj[0];
        super.Destroy();
    }

    protected ArrayList FList;
    private void cleanup() {
        // The loop runs only when the list has at least one item. With three items, instance takes
        // 0, 1 and 2 and stops once wend equals instance plus one; each item is passed to
        // freeAndNil before the list is emptied.
        int wend = FList.getCount(); int instance = -1;
        if ((wend - 1) >= (instance + 1 )) 
        {
            do {
                instance++;
                Object[] tmpobj = new Object[1];
                tmpobj[0] = (TElSAMLElement) FList.getItem(instance);
                SBUtils.freeAndNil(tmpobj);
                TElSAMLElement element = (TElSAMLElement) tmpobj[0];
            } while (!(wend == instance + 1));
        }
        FList.clear();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElSAMLStatusDetailElement() {
        super();
        FList = new ArrayList();
    }

    /**
     * The element is stored as given, not copied, so the next clear, assign, load or Destroy
     * passes it to freeAndNil.
     */
    public final int addElement(TElSAMLElement element) {
        int result;
        result = FList.add_2(element);
        return result;
    }

    @Override
    public void assign(TElSAMLElement source) {
        if (!(source instanceof TElSAMLStatusDetailElement))
            throw new EElSAMLError("Invalid type cast");
        super.assign(source);
        cleanup();
        TElSAMLStatusDetailElement src = (TElSAMLStatusDetailElement) source;
        // Each source item is copied into a fresh TElSAMLElement through assign, so the two
        // containers never share list items; an empty source leaves this list empty after cleanup.
        int wend = src.FList.getCount(); int instance = -1;
        if ((wend - 1) >= (instance + 1 )) 
        {
            do {
                instance++;
                TElSAMLElement element = new TElSAMLElement();
                element.assign((TElSAMLElement) src.FList.getItem(instance));
                FList.add_2(element);
            } while (!(wend == instance + 1));
        }
    }

    @Override
    public void clear() {
        cleanup();
        super.clear();
    }

    /**
     * Indices outside 0 to count minus one give null instead of an error.
     */
    public final TElSAMLElement getElement(int index) {
        if ((index >= 0) && (FList.getCount() > index))
            return (TElSAMLElement) (FList.getItem(index));
        else
            return null;
    }

    public final int getElementCount() {
        return FList.getCount();
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (element != null)) {
            String[] tmpVar = new String[1];
            ArrayHelper.init(tmpVar, 0);
            tmpVar[0] = "";
            ArrayHelper.append(tmpVar,"Element: ", element.getInnerXML());
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", 
                "TElSAMLStatusDetailElement", "LoadFromXML", tmpVar[0]);
        }
        if (element == null)
            throw new EElSAMLError(725003, "No XML element available.");
        if (ArrayHelper.compare(element.getLocalName(), "StatusDetail") != 0)
            throw new EElSAMLError(725009, "Invalid XML element.");
        clear();
        FXMLElement = element;
        // Text, comment and other non-element children are skipped; every element child is loaded
        // as a generic TElSAMLElement, whatever its name or namespace.
        TElXMLDOMNode child = element.getFirstChild();
        while (child != null) {
            if (child instanceof TElXMLDOMElement) {
                TElSAMLElement childObj = new TElSAMLElement();
                childObj.loadFromXML((TElXMLDOMElement) child);
                FList.add_2(childObj);
            }
            child = child.getNextSibling();
        }
    }

    public final void removeElement(int index) {
        // Out-of-range indices are ignored; only the list entry is removed, and unlike in cleanup
        // the element is not passed to freeAndNil.
        if ((index >= 0) && (FList.getCount() > index))
            FList.removeAt(index);
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0) && (document != null)) {
            String[] tmpVar = new String[1];
            ArrayHelper.init(tmpVar, 0);
            tmpVar[0] = "";
            ArrayHelper.append(tmpVar,"Document: ", document.getInnerXML());
            dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", 
                "TElSAMLStatusDetailElement", "SaveToXML", tmpVar[0]);
        }
        TElXMLDOMElement result;
        result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:protocol", "StatusDetail");
        // The post-increment in the loop test compares before stepping. With two items wend is 1:
        // index 0 is saved, 1 == 0 fails and instance becomes 1, then index 1 is saved and 1 == 1
        // ends the loop. An empty list gives wend -1, so the loop is skipped.
        int wend = FList.getCount() - 1;
        int instance = 0;
        if (wend >= instance)
        {
            do {
                result.appendChild(((TElSAMLElement) FList.getItem(instance)).saveToXML(document, formatter));
            } while (!(wend == instance++));
        }
        TElDumper dumper1 = SBDumper.Dumper;
        if ((dumper1 != null) && (dumper1.getLevel().fpcOrdinal() != 0) && (result != null)) {
            String[] tmpVar1 = new String[1];
            ArrayHelper.init(tmpVar1, 0);
            tmpVar1[0] = "";
            ArrayHelper.append(tmpVar1,"Result: ", result.getInnerXML());
            dumper1.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", 
                "TElSAMLStatusDetailElement", "SaveToXML", tmpVar1[0]);
        }
        return result;
    }

}
