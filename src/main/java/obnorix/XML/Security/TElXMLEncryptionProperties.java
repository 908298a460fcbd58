/*
 * Configures the shared properties container for XML Encryption: name prefix "Encryption", the
 * xmlenc namespace URI and prefix "xenc".
 */
package obnorix.XML.Security;

public class TElXMLEncryptionProperties extends TElXMLProperties {
    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLEncryptionProperties() {
        this.FNamePrefix = "Encryption";
        this.FNamespaceURI = "http://www.w3.org/2001/04/xmlenc#";
        this.FPrefix = "xenc";
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
