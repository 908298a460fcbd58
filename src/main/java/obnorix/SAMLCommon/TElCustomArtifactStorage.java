/*
 * Base artifact storage with no storage of its own: every data operation throws an Exception with
 * SBXMLSAMLCore.SNotImplemented, so a working store must override add, clear, get and getCount.
 */
package obnorix.SAMLCommon;

import obnorix.Base.TSBBaseObject;

public class TElCustomArtifactStorage extends TSBBaseObject {

	public TElCustomArtifactStorage() {
		super();

	}

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() {

	}

	public boolean add(byte[] request, String artifact) throws Exception {
		throw new Exception(SBXMLSAMLCore.SNotImplemented);
	}

	public void clear() throws Exception {

		throw new Exception(SBXMLSAMLCore.SNotImplemented);
	}

	public String get(byte[] artifact) throws Exception {
		throw new Exception(SBXMLSAMLCore.SNotImplemented);
	}

	public int getCount() throws Exception {
		throw new Exception(SBXMLSAMLCore.SNotImplemented);
	}

}
