/*
 * Document-fragment node that reports type 11 and name "#document-fragment", writes nothing when
 * saved, and whose parseFromStream always returns false.
 */
package obnorix.XML;

public class TElXMLDOMDocumentFragment extends TElXMLDOMNode {
    public TElXMLDOMDocumentFragment(TElXMLDOMDocument document) {
        super(document);
    }

    public TElXMLDOMDocumentFragment() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }

    public String getLocalName() {
        return "#document-fragment";
    }

    public int getNodeType() {
        //DOCUMENT_FRAGMENT_NODE = 11;
        return 11;
    }

    public void internalSaveToStream(short mode) {
    }

    public boolean parseFromStream(short options, boolean useSaved) {
        return false;
    }
}
