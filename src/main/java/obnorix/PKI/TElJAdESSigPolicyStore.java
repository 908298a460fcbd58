/*
 * Holds a signature policy store: the raw policy document bytes, a local URI string and a nested
 * object-id document spec. These map to the JSON keys "sigPolDoc", "sigPolLocalURI" and "spDSpec".
 * loadFromJSON resets all three and then reads whichever keys are present. saveToJSON writes the
 * document and URI every time, but writes the spec only when it is non-empty.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESSigPolicyStore extends TElJAdESBaseObject {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	byte[] FPolicyDocument = SBUtils.emptyArray();
	String FPolicyLocalURI = SBStrUtils.EmptyString;
	/**
	 * Created once with the store; clear resets its contents in place, so the object returned by
	 * getSPDocumentSpec stays the same one until Destroy.
	 */
	TElJAdESObjectId FSPDocumentSpec = new TElJAdESObjectId();

	@Override
	public void Destroy() {
		// fields are released through single-element reference arrays
		Object[] refSPDocumentSpec = {FSPDocumentSpec};
		SBUtils.freeAndNil(refSPDocumentSpec);
		FSPDocumentSpec = (TElJAdESObjectId) refSPDocumentSpec[0];
		byte[][] refPolicyDocument = new byte[1][];
		ArrayHelper.initByteArrays(refPolicyDocument, 0);
		refPolicyDocument[0] = FPolicyDocument;
		SBUtils.releaseArray(refPolicyDocument);
		FPolicyDocument = refPolicyDocument[0];
		String[] refPolicyLocalURI = new String[1];
		ArrayHelper.initStrings(refPolicyLocalURI, 0);
		refPolicyLocalURI[0] = FPolicyLocalURI;
		SBUtils.releaseString(refPolicyLocalURI);
		FPolicyLocalURI = refPolicyLocalURI[0];
		super.Destroy();
	}

	@Override
	public void clear() {
		FPolicyDocument = SBUtils.emptyArray();
		FPolicyLocalURI = SBStrUtils.EmptyString;
		// The spec is cleared rather than replaced, which keeps earlier references from
		// getSPDocumentSpec pointing at the live object.
		FSPDocumentSpec.clear();
	}

	public byte[] getPolicyDocument() {
		byte[] Result;
		Result = FPolicyDocument;
		return Result;
	}

	public String getPolicyLocalURI() {
		String Result;
		Result = FPolicyLocalURI;
		return Result;
	}

	public TElJAdESObjectId getSPDocumentSpec() {
		TElJAdESObjectId Result;
		Result = FSPDocumentSpec;
		return Result;
	}

	@Override
	public boolean isEmpty() {
		boolean Result;
		// A null or zero-length document counts as empty, and the spec is not consulted; a store
		// with only spDSpec filled still reports empty.
		Result = (((FPolicyDocument == null) || (FPolicyDocument.length == 0)) && SBStrUtils.stringIsEmpty(FPolicyLocalURI));
		return Result;
	}

	@Override
	public void loadFromJSON(TElJsonObject jo, short version) {
		// Clearing comes before the null check, so a null jo leaves the store empty when the error
		// is thrown.
		clear();
		TElJsonObject subobj;
		if (jo == null) {
			throw new EElJAdESError(738565, "No JSON object available.");
		}
		FPolicyDocument = SBJWCrypto.getJSONByteArrayUrl(jo, "sigPolDoc", false);
		// A missing "sigPolLocalURI" key leaves the URI as the empty string.
		FPolicyLocalURI = SBJWCrypto.getJSONValueIfExists(jo, "sigPolLocalURI", SBStrUtils.EmptyString);
		subobj = jo.getObjectIfExists("spDSpec");
		// Without an "spDSpec" key the spec keeps the cleared state from the clear call above.
		if (subobj != null) {
			FSPDocumentSpec.loadFromJSON(subobj, version);
		}
	}

	@Override
	public TElJsonObject saveToJSON(short version) {
		TElJsonObject Result;
		Result = new TElJsonObject();
		SBJWCrypto.saveByteArrayToJSON(Result, "sigPolDoc", FPolicyDocument);
		SBJWCrypto.saveStringToJSON(Result, "sigPolLocalURI", FPolicyLocalURI);
		// An empty spec is left out of the output, so loading that output back leaves the spec
		// cleared.
		if (!FSPDocumentSpec.isEmpty()) {
			Result.setValue("spDSpec", FSPDocumentSpec.saveToJSON(version));
		}
		return Result;
	}

	public void setPolicyDocument(byte[] value) {
		// The array reference is stored as given, so later changes to the caller's array show
		// through getPolicyDocument.
		FPolicyDocument = value;
	}

	public void setPolicyLocalURI(String value) {
		FPolicyLocalURI = value;
	}

	public TElJAdESSigPolicyStore() {
		super();
	}
}
