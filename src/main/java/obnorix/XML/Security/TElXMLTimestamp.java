/*
 * Represents a time-stamp element that covers a list of hash data inputs and carries either an
 * encapsulated time-stamp token or an XML time-stamp. timestamp hashes the non-empty hash data of
 * every entry, in list order, with the TSP client's algorithm, sends the digest to the client and
 * stores the reply CMS in the encapsulated token. checkTimestamp repeats the same hashing with the
 * algorithm and imprint parsed from a time-stamp info and compares the two imprints, so both
 * methods depend on the hash data list being unchanged between them. loadFromXML and saveToXML map
 * the three parts to and from child elements, and the object owns all three parts.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElTSPReply;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLTimestamp extends TElXMLCustomTimestamp {

	/**
	 * Created by each argument-taking constructor and kept for the object's lifetime; clear
	 * empties it, only Destroy frees it.
	 */
	protected TElXMLHashDataInfoList FHashDataInfos;

	protected TElXMLEncapsulatedPKIData FEncapsulatedTimestamp;

	protected TElXMLAnyType FXMLTimestamp;

	static {
		fpc_init_typed_consts_helper();
	}

	public final static class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord fpcDeepCopy) {
			super(fpcDeepCopy);
		}

		public CreateInvoker(Object obj, String methName, Class[] parTypes) {
			super(obj, methName, parTypes);
		}

		public CreateInvoker() {
			super();
		}

		public final TElXMLTimestamp invoke(short AVersion, String NS, boolean IsInput) {
			return (TElXMLTimestamp) this.invokeObjectFunc(
					new Object[] { Short.valueOf(AVersion), NS, Boolean.valueOf(IsInput) });
		}
	}

	public TElXMLTimestamp(short AVersion) {
		super(AVersion, "TimeStamp", false);
		this.FHashDataInfos = new TElXMLHashDataInfoList();
		this.FEncapsulatedTimestamp = null;
		this.FXMLTimestamp = null;
	}

	public TElXMLTimestamp(short AVersion, String NS) {
		super(AVersion, NS, false);
		this.FHashDataInfos = new TElXMLHashDataInfoList();
		this.FEncapsulatedTimestamp = null;
		this.FXMLTimestamp = null;
	}

	public TElXMLTimestamp(short AVersion, String NS, boolean IsInput) {
		super(AVersion, NS, IsInput);
		this.FHashDataInfos = new TElXMLHashDataInfoList();
		this.FEncapsulatedTimestamp = null;
		this.FXMLTimestamp = null;
	}

	public TElXMLTimestamp() {
	}

	// Dispatches by reflection to the create__fpcvirtualclassmethod__ of the given class.
	public static TElXMLTimestamp create(Class __cls, short AVersion, String NS,
			boolean IsInput) {
		CreateInvoker inv = new CreateInvoker();
		new CreateInvoker(__cls, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, Short.TYPE, String.class, Boolean.TYPE }).fpcDeepCopy(inv);
		return inv.invoke(AVersion, NS, IsInput);
	}

	public static TElXMLTimestamp create__fpcvirtualclassmethod__(Class __cls, short AVersion, String NS,
			boolean IsInput) {
		TElXMLTimestamp result = new TElXMLTimestamp(AVersion, NS, IsInput);
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public void Destroy() {
		// The two optional children are freed before the list, and each freed field is set back
		// from the slot that freeAndNil writes, before the base class is destroyed.
		Object[] tmpArray1 = new Object[] { this.FEncapsulatedTimestamp };
		SBUtils.freeAndNil(tmpArray1);
		this.FEncapsulatedTimestamp = (TElXMLEncapsulatedPKIData) tmpArray1[0];
		tmpArray1[0] = this.FXMLTimestamp;
		SBUtils.freeAndNil(tmpArray1);
		this.FXMLTimestamp = (TElXMLAnyType) tmpArray1[0];
		tmpArray1[0] = this.FHashDataInfos;
		SBUtils.freeAndNil(tmpArray1);
		this.FHashDataInfos = (TElXMLHashDataInfoList) tmpArray1[0];
		super.Destroy();
	}

	public void assign(TElXMLAdESElement Source) {
		throw new EElXMLAdESError("Not implemented");
	}

	public boolean checkTimestamp(TElClientTSPInfo TSPInfo, TElCustomCryptoProviderManager CryptoProviderManager,
			TElCustomCryptoProvider CryptoProvider) {
		boolean result = false;
		TElHashFunction TSPHash = null;
		byte[] TestImprint = new byte[0];
		byte[] ThisImprint = new byte[0];
		byte[] V = new byte[0];
		int AAlgorithm = 0;
		int I = 0;
		result = false;
		TestImprint = new byte[0];
		ThisImprint = new byte[0];
		V = new byte[0];
		if (TSPInfo == null) {
			return result;
		}
		byte[][] tmpImprint = new byte[1][];
		ArrayHelper.initByteArrays(tmpImprint, 0);
		tmpImprint[0] = ThisImprint;
		// The parser fills tmpImprint[0] with the imprint from the time-stamp and returns its hash
		// algorithm; a result of 0 means nothing usable was found and the check fails.
		AAlgorithm = SBXMLAdES.parseTimestampMessageImprint(TSPInfo, tmpImprint);
		ThisImprint = tmpImprint[0];
		if (AAlgorithm == 0) {
			return result;
		}
		TSPHash = new TElHashFunction(AAlgorithm, (TElCPParameters) null, CryptoProviderManager, CryptoProvider);
		try {
			I = 0;
			// Only non-empty hash data is fed in, in list order; for example entries holding 3
			// bytes, nothing and 5 bytes hash as one 8-byte input, the same way timestamp builds
			// its digest.
			for (int I_2 = 0, stop_I_2 = this.FHashDataInfos.getCount() - 1; I_2 <= stop_I_2; I_2++) {
				I = I_2;
				V = this.FHashDataInfos.getHashDataInfo(I).getHashData();
				if ((V != null) && (V.length > 0)) {
					TSPHash.update(V, 0, (V) != null ? (V).length : 0);
				}
			}
			TestImprint = TSPHash.finish();
			// Lengths are compared first, so imprints of different sizes fail without a content
			// comparison.
			if (((ThisImprint) != null ? (ThisImprint).length : 0) == ((TestImprint) != null ? (TestImprint).length : 0)
					&& SBBufferUtils.compareContent(ThisImprint, TestImprint)) {
				result = true;
			} else {
				result = false;
			}
		} finally {
			// Runs on both outcomes, freeing the hash function and releasing the three byte
			// arrays.
			Object[] tmpArray1 = new Object[] { TSPHash };
			SBUtils.freeAndNil(tmpArray1);
			TSPHash = (TElHashFunction) tmpArray1[0];
			byte[][] tmpArray2 = new byte[1][];
			ArrayHelper.initByteArrays(tmpArray2, 0);
			tmpArray2[0] = V;
			SBUtils.releaseArray(tmpArray2);
			V = tmpArray2[0];
			tmpArray2[0] = ThisImprint;
			SBUtils.releaseArray(tmpArray2);
			ThisImprint = tmpArray2[0];
			tmpArray2[0] = TestImprint;
			SBUtils.releaseArray(tmpArray2);
			TestImprint = tmpArray2[0];
		}
		return result;
	}

	public void clear() {
		super.clear();
		// The list is emptied but kept, while both optional children are freed and nulled, so the
		// getters recreate them on next use.
		this.FHashDataInfos.clear();
		Object[] tmpArray1 = new Object[] { this.FEncapsulatedTimestamp };
		SBUtils.freeAndNil(tmpArray1);
		this.FEncapsulatedTimestamp = (TElXMLEncapsulatedPKIData) tmpArray1[0];
		tmpArray1[0] = this.FXMLTimestamp;
		SBUtils.freeAndNil(tmpArray1);
		this.FXMLTimestamp = (TElXMLAnyType) tmpArray1[0];
	}

	public TElXMLAdESElement createInstance(short AVersion) {
		TElXMLTimestamp result = new TElXMLTimestamp(AVersion);
		return result;
	}

	public final TElXMLEncapsulatedPKIData getEncapsulatedTimestamp() {
		if (this.FEncapsulatedTimestamp == null) {
			this.FEncapsulatedTimestamp = new TElXMLEncapsulatedPKIData(this.FVersion, "EncapsulatedTimeStamp");
		}
		return this.FEncapsulatedTimestamp;
	}

	public TElXMLHashDataInfoList getHashDataInfos() {
		TElXMLHashDataInfoList result;
		result = this.FHashDataInfos;
		return result;
	}

	public TElClientTSPInfo getTimestampInfo() {
		TElClientTSPInfo result = null;
		result = null;
		// Parses only an existing encapsulated token and gives null otherwise; unlike the getters
		// it never creates one.
		if (this.FEncapsulatedTimestamp != null) {
			result = SBXMLAdES.parseTimestampInfo(this.FEncapsulatedTimestamp.getData());
		}
		return result;
	}

	public final TElXMLAnyType getXMLTimestamp() {
		if (this.FXMLTimestamp == null) {
			this.FXMLTimestamp = new TElXMLAnyType(this.FVersion, "XMLTimeStamp");
		}
		return this.FXMLTimestamp;
	}

	public boolean isEmpty() {
		// Empty means no hash data entries and neither timestamp form holding data; a child that
		// exists but is empty does not count.
		if ((this.FHashDataInfos.getCount() == 0) && ((this.FXMLTimestamp == null) || this.FXMLTimestamp.isEmpty())) {
			if ((this.FEncapsulatedTimestamp == null) || this.FEncapsulatedTimestamp.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public void loadFromXML(TElXMLDOMElement ADOMObj) {
		super.loadFromXML(ADOMObj);
		TElXMLDOMElement tmpXML = null;
		TElXMLDOMNode Ptr = null;
		TElXMLHashDataInfo HashDataInfo = null;
		HashDataInfo = null;
		// Both timestamp forms are looked up in this element's own namespace and loaded through
		// the lazy getters, so a child is created only when its element is present.
		tmpXML = SBXMLSec.findChildElementXAdES(ADOMObj, "EncapsulatedTimeStamp", this.FNamespaceURI);
		if (tmpXML != null) {
			this.getEncapsulatedTimestamp().loadFromXML(tmpXML);
		}
		tmpXML = SBXMLSec.findChildElementXAdES(ADOMObj, "XMLTimeStamp", this.FNamespaceURI);
		if (tmpXML != null) {
			this.getXMLTimestamp().loadFromXML(tmpXML);
		}
		// Entries are appended to the list as it stands, in document order, without clearing
		// earlier ones; only element nodes (node type 1) are considered.
		Ptr = ADOMObj.getFirstChild();
		while (Ptr != null) {
			if ((Ptr.getNodeType() == 1) && XMLNodeNameMatcher.matchesLocalName(Ptr, "hashdatainfo")) {
	    		HashDataInfo = new TElXMLHashDataInfo(this.FVersion);
	    		try {
	    			HashDataInfo.loadFromXML((TElXMLDOMElement) Ptr);
	    			this.FHashDataInfos.add(HashDataInfo);
	    		} catch (Throwable E) {
	    			Object[] tmp2 = new Object[] { HashDataInfo };
	    			SBUtils.freeAndNil(tmp2);
	    			HashDataInfo = (TElXMLHashDataInfo) tmp2[0];
	    			throw (E);
	    		}
			} else if ((Ptr.getNodeType() == 1) && XMLNodeNameMatcher.matchesLocalName(Ptr, "include")) {
				HashDataInfo = new TElXMLHashDataInfo(this.FVersion);
				HashDataInfo.setURI(((TElXMLDOMElement) Ptr).getAttribStrings("URI"));
				this.FHashDataInfos.add(HashDataInfo);
			}

			Ptr = Ptr.getNextSibling();
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter) {
		TElXMLDOMElement resultElement = super.saveToXML(Doc, Formatter);
		int I = 0;

		// Every hash data entry is written in list order, whether empty or not, before the two
		// timestamp forms, each of which is written only when it holds data.
		for (int I_2 = 0, stop_I_2 = this.FHashDataInfos.getCount() - 1; I_2 <= stop_I_2; I_2++) {
			I = I_2;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, resultElement,
					this.FHashDataInfos.getHashDataInfo(I), Doc);
		}

		if ((this.FEncapsulatedTimestamp != null) && (!this.FEncapsulatedTimestamp.isEmpty())) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, resultElement,
					this.FEncapsulatedTimestamp, Doc);
		}

		if ((this.FXMLTimestamp != null) && (!this.FXMLTimestamp.isEmpty())) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, resultElement, this.FXMLTimestamp, Doc);
		}

		return resultElement;
	}

	public void setEncapsulatedTimestamp(TElXMLEncapsulatedPKIData Value) {
		this.FEncapsulatedTimestamp = Value;
	}

	public void setXMLTimestamp(TElXMLAnyType Value) {
		this.FXMLTimestamp = Value;
	}

	public int timestamp(TElCustomTSPClient TSPClient, TElCustomCryptoProviderManager CryptoProviderManager,
			TElCustomCryptoProvider CryptoProvider) {
		int result = 0;
		int AAlgorithm = 0;
		TElHashFunction TSPHash = null;
		TElTSPReply TS = new TElTSPReply();
		int I = 0;
		byte[] V = new byte[0];
		result = 0;
		// The token is created if needed and its data cleared up front, so a null client or a
		// failed request leaves it empty rather than holding an older reply.
		if (this.FEncapsulatedTimestamp == null) {
			this.FEncapsulatedTimestamp = new TElXMLEncapsulatedPKIData(this.FVersion, "EncapsulatedTimeStamp");
		}
		this.FEncapsulatedTimestamp.FData = new byte[0];
		V = new byte[0];
		// With no client the method returns 0 while storing nothing.
		if (TSPClient == null) {
			return result;
		}
		try {
			AAlgorithm = TSPClient.getHashAlgorithm();
			// The digest uses the client's hash algorithm, and the same non-empty-only, list-order
			// rule as checkTimestamp, so a token made here can be checked against the same
			// entries.
			TSPHash = new TElHashFunction(AAlgorithm, (TElCPParameters) null, CryptoProviderManager, CryptoProvider);
			try {
				I = 0;
				for (int I_2 = 0, stop_I_2 = this.FHashDataInfos.getCount() - 1; I_2 <= stop_I_2; I_2++) {
					I = I_2;
					V = this.FHashDataInfos.getHashDataInfo(I).getHashData();
					if ((V != null) && (V.length > 0)) {
						TSPHash.update(V, 0, (V) != null ? (V).length : 0);
					}
				}

				V = TSPHash.finish();
			} finally {
				// The hash function is freed before the client is called; V now holds the finished
				// digest rather than the last input.
				Object[] tmpArray1 = new Object[] { TSPHash };
				SBUtils.freeAndNil(tmpArray1);
				TSPHash = (TElHashFunction) tmpArray1[0];
			}

			result = TSPClient.timestamp(V, TS);
			// The reply is stored only on a zero result; any other result is returned to the
			// caller with the token left empty.
			if (result == 0) {
				this.FEncapsulatedTimestamp.FData = TS.ReplyCMS;
			}
		} finally {
			byte[][] tmpArray2 = new byte[1][];
			ArrayHelper.initByteArrays(tmpArray2, 0);
			tmpArray2[0] = V;
			SBUtils.releaseArray(tmpArray2);
			V = tmpArray2[0];
		}
		return result;
	}

}
