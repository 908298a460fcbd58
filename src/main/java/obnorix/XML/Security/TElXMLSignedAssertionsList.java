/*
 * List type for signed assertions; its behaviour comes entirely from TElXMLAnyTypeList.
 */
package obnorix.XML.Security;

public class TElXMLSignedAssertionsList extends TElXMLAnyTypeList {
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	} // fpc_init_typed_consts_helper

} // TElXMLSignedAssertionsList class
