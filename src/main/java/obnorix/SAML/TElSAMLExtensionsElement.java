/*
 * Reads a protocol Extensions element only as far as checking its local name, clearing this object
 * and keeping a reference to the element. None of its children are parsed into fields.
 */
package obnorix.SAML;

import obnorix.Base.SBDumper;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLExtensionsElement extends TElSAMLElement {
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElSAMLExtensionsElement() {
        super();

    }

    /**
     * A null element throws error 725003. A wrong local name throws 725009, with both the found
     * name and the expected name in the message; the namespace is not checked.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement ParentElement) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && ParentElement != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLExtensionsElement", "LoadFromXML", "Element: " + ParentElement.getInnerXML());
        if (ParentElement == null)
            throw new EElSAMLError(725003, "No XML element available.");

        if (!ParentElement.getLocalName().equals("Extensions"))
            throw new EElSAMLError(725009, "Invalid XML element." + ": the element name is " + ParentElement.getLocalName() + ", expected: Extensions");

        clear();

        FXMLElement = ParentElement;
    }
}
