/*
 * Models the unsigned signature properties of an XAdES signature: counter-signatures, timestamp
 * lists, certificate and revocation references and values, and an optional Id. The XAdES version
 * passed at construction decides which timestamp list classes exist and which properties are
 * allowed, and FXAdESForm records a form number. loadFromXML reads child elements into these
 * holders and then works out the form from what was found. saveToXML writes the holders back in a
 * fixed nested order and uses the form to decide how deep that output goes. isEmpty uses the same
 * form to decide which holders it must check.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;
import app.crypto.support.StringUtils;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Timestamp lists and the counter-signature list are created eagerly by the constructors.
 * Reference and value holders start as null and are created on first use by their getters.
 */
public class TElXMLUnsignedSignatureProperties extends TElXMLAdESElement {
	/**
	 * Created by every constructor except the no-argument one, and kept across clear(). isEmpty
	 * and saveToXML read it without a null check.
	 */
	protected TElXMLCounterSignatureList FCounterSignatures;

	protected TElXMLCertificateValues FAttrAuthoritiesCertValues;

	protected TElXMLCompleteCertificateRefs FAttributeCertificateRefs;

	protected TElXMLCompleteRevocationRefs FAttributeRevocationRefs;

	protected TElXMLRevocationValues FAttributeRevocationValues;

	protected TElXMLCertificateValues FCertificateValues;

	protected TElXMLCompleteCertificateRefs FCompleteCertificateRefs;

	protected TElXMLCompleteRevocationRefs FCompleteRevocationRefs;

	protected TElXMLRevocationValues FRevocationValues;

	protected TElXMLCustomTimestampList FSignatureTimestamps;

	protected TElXMLCustomTimestampList FRefsOnlyTimestamps;

	protected TElXMLCustomTimestampList FArchiveTimestamps;

	protected String FID;

	/**
	 * A form number set through setXAdESForm. It is 8 after construction and after clear(), and
	 * loadFromXML recomputes it from the loaded content.
	 */
	protected short FXAdESForm;

	/**
	 * Created by its getter with version 4, whatever FVersion is. It is read and written only when
	 * FVersion is neither 1 nor 2.
	 */
	protected TElXMLCertIDListV2 FCompleteCertificateRefsV2;

	protected TElXMLCertIDListV2 FAttributeCertificateRefsV2;

	/**
	 * Holds archive timestamps found under the fixed v1.4.1 namespace rather than the element's
	 * own namespace. It exists only for versions 3 and 4.
	 */
	protected TElXMLCustomTimestampList FArchiveTimestampsV141;

	protected TElXMLCustomTimestampList FSigAndRefsTimestamps;

	protected TElXMLCustomTimestampList FRefsOnlyTimestampsV2;

	protected TElXMLCustomTimestampList FSigAndRefsTimestampsV2;

	/**
	 * Exists only for versions 3 and 4. loadFromXML skips timestampvalidationdata elements while
	 * it is null.
	 */
	protected TElXMLTimeStampValidationDataList FTimeStampValidationDataList;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Wraps a reflective call to a static factory, so create() can build an instance through
	 * whatever class object it is given.
	 */
	public static final class CreateInvoker extends MethodPointer {
		public CreateInvoker(Object ClassType, String MethodName, Class[] ParamTypes) {
			super(ClassType, MethodName, ParamTypes);
		}

		public CreateInvoker() {
			super();
		}

		public CreateInvoker(ClassTypeDescriptor ctd) {
			super(ctd);
		}

		/**
		 * Boxes the three arguments and casts the reflective result back to this type.
		 */
		public final TElXMLUnsignedSignatureProperties invoke(short ver, String namespaceUri, boolean omit) {
			return (TElXMLUnsignedSignatureProperties) this.invokeObjectFunc(new Object[] { 
				ver, namespaceUri, omit
							 });
		}
	}

	public TElXMLUnsignedSignatureProperties() {
		super();
	}

	/**
	 * The node name is fixed to "UnsignedSignatureProperties" and omit is false. createInstance
	 * uses this constructor.
	 */
	public TElXMLUnsignedSignatureProperties(short ver) {
		super(ver, "UnsignedSignatureProperties", false);
		FID = SBXMLDefs.EmptyXMLString;
		FCounterSignatures = new TElXMLCounterSignatureList();
		// FVersion is read after the base constructor has run. Versions outside 1 to 4 leave every
		// timestamp list null, so the timestamp getters return null for them.
		if (FVersion >= 1) {
			if (FVersion == 1) {
				FSignatureTimestamps = new TElXMLTimestampList();
				FSigAndRefsTimestamps = new TElXMLTimestampList();
				FRefsOnlyTimestamps = new TElXMLTimestampList();
				FArchiveTimestamps = new TElXMLTimestampList();
			}
			else if (FVersion == 2) {
				FSignatureTimestamps = new TElXMLTimestampList_v1_2_2();
				FSigAndRefsTimestamps = new TElXMLTimestampList_v1_2_2();
				FRefsOnlyTimestamps = new TElXMLTimestampList_v1_2_2();
				FArchiveTimestamps = new TElXMLTimestampList_v1_2_2();
			}
			else if (FVersion == 3 || FVersion == 4) {
				FSignatureTimestamps = new TElXMLGenericTimestampList();
				FSigAndRefsTimestamps = new TElXMLGenericTimestampList();
				FRefsOnlyTimestamps = new TElXMLGenericTimestampList();
				FArchiveTimestamps = new TElXMLGenericTimestampList();
				FArchiveTimestampsV141 = new TElXMLGenericTimestampList();
				FTimeStampValidationDataList = new TElXMLTimeStampValidationDataList();
				FSigAndRefsTimestampsV2 = new TElXMLGenericTimestampList();
				FRefsOnlyTimestampsV2 = new TElXMLGenericTimestampList();
			}
		}
		// Every new instance starts at form 8, which is the deepest level checked by the
		// plain-form branch of isEmpty and the deepest level written by saveToXML.
		setXAdESForm((short)(8));
	}

	/**
	 * Same setup as the one-argument constructor, but the element name is supplied by the caller.
	 */
	public TElXMLUnsignedSignatureProperties(short ver, String nodeName) {
		super(ver, nodeName, false);
		FID = SBXMLDefs.EmptyXMLString;
		FCounterSignatures = new TElXMLCounterSignatureList();
		if (FVersion >= 1) {
			if (FVersion == 1) {
				FSignatureTimestamps = new TElXMLTimestampList();
				FSigAndRefsTimestamps = new TElXMLTimestampList();
				FRefsOnlyTimestamps = new TElXMLTimestampList();
				FArchiveTimestamps = new TElXMLTimestampList();
			}
			else if (FVersion == 2) {
				FSignatureTimestamps = new TElXMLTimestampList_v1_2_2();
				FSigAndRefsTimestamps = new TElXMLTimestampList_v1_2_2();
				FRefsOnlyTimestamps = new TElXMLTimestampList_v1_2_2();
				FArchiveTimestamps = new TElXMLTimestampList_v1_2_2();
			}
			else if (FVersion == 3 || FVersion == 4) {
				FSignatureTimestamps = new TElXMLGenericTimestampList();
				FSigAndRefsTimestamps = new TElXMLGenericTimestampList();
				FRefsOnlyTimestamps = new TElXMLGenericTimestampList();
				FArchiveTimestamps = new TElXMLGenericTimestampList();
				FArchiveTimestampsV141 = new TElXMLGenericTimestampList();
				FTimeStampValidationDataList = new TElXMLTimeStampValidationDataList();
				FSigAndRefsTimestampsV2 = new TElXMLGenericTimestampList();
				FRefsOnlyTimestampsV2 = new TElXMLGenericTimestampList();
			}
		}
		setXAdESForm((short)(8));
	}

	/**
	 * The full constructor. create__fpcvirtualclassmethod__ routes through it so that nodeName and
	 * omit reach the base class.
	 */
	public TElXMLUnsignedSignatureProperties(short ver, String nodeName, boolean omit) {
		super(ver, nodeName, omit);
		FID = SBXMLDefs.EmptyXMLString;
		FCounterSignatures = new TElXMLCounterSignatureList();
		if (FVersion >= 1) {
			if (FVersion == 1) {
				FSignatureTimestamps = new TElXMLTimestampList();
				FSigAndRefsTimestamps = new TElXMLTimestampList();
				FRefsOnlyTimestamps = new TElXMLTimestampList();
				FArchiveTimestamps = new TElXMLTimestampList();
			}
			else if (FVersion == 2) {
				FSignatureTimestamps = new TElXMLTimestampList_v1_2_2();
				FSigAndRefsTimestamps = new TElXMLTimestampList_v1_2_2();
				FRefsOnlyTimestamps = new TElXMLTimestampList_v1_2_2();
				FArchiveTimestamps = new TElXMLTimestampList_v1_2_2();
			}
			else if (FVersion == 3 || FVersion == 4) {
				FSignatureTimestamps = new TElXMLGenericTimestampList();
				FSigAndRefsTimestamps = new TElXMLGenericTimestampList();
				FRefsOnlyTimestamps = new TElXMLGenericTimestampList();
				FArchiveTimestamps = new TElXMLGenericTimestampList();
				FArchiveTimestampsV141 = new TElXMLGenericTimestampList();
				FTimeStampValidationDataList = new TElXMLTimeStampValidationDataList();
				FSigAndRefsTimestampsV2 = new TElXMLGenericTimestampList();
				FRefsOnlyTimestampsV2 = new TElXMLGenericTimestampList();
			}
		}
		setXAdESForm((short)(8));
	}

	/**
	 * Looks up the static method named "create__fpcvirtualclassmethod__" on cls, copies that
	 * method pointer into a fresh invoker, and calls it with ver, nodeName and omit.
	 */
	public static TElXMLUnsignedSignatureProperties create(Class cls, short ver, String nodeName, boolean omit) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { 
			Class.class, short.class, String.class, boolean.class
		}).fpcDeepCopy(invoker);
		TElXMLUnsignedSignatureProperties result = invoker.invoke(ver, nodeName, omit);
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * The static target that create() reaches by reflection. The cls argument is ignored here and
	 * an instance of this class is built.
	 */
	public static TElXMLUnsignedSignatureProperties create__fpcvirtualclassmethod__(Class cls, short ver, String nodeName, boolean omit) {
		return new TElXMLUnsignedSignatureProperties(ver, nodeName, omit);
	}

	/**
	 * Releases every owned holder before the base class is destroyed. Each field goes into a
	 * one-element array because freeAndNil works on the array slot, and the field then takes back
	 * whatever value the helper left in that slot.
	 */
	public void Destroy() {
		Object[] setVar = new Object[] { FCounterSignatures };
		SBUtils.freeAndNil(setVar);
		FCounterSignatures = (TElXMLCounterSignatureList) setVar[0];
		setVar = new Object[] { FAttrAuthoritiesCertValues };
		SBUtils.freeAndNil(setVar);
		FAttrAuthoritiesCertValues = (TElXMLCertificateValues) setVar[0];
		setVar = new Object[] { FAttributeCertificateRefs };
		SBUtils.freeAndNil(setVar);
		FAttributeCertificateRefs = (TElXMLCompleteCertificateRefs) setVar[0];
		setVar = new Object[] { FAttributeCertificateRefsV2 };
		SBUtils.freeAndNil(setVar);
		FAttributeCertificateRefsV2 = (TElXMLCertIDListV2) setVar[0];
		setVar = new Object[] { FAttributeRevocationRefs };
		SBUtils.freeAndNil(setVar);
		FAttributeRevocationRefs = (TElXMLCompleteRevocationRefs) setVar[0];
		setVar = new Object[] { FAttributeRevocationValues };
		SBUtils.freeAndNil(setVar);
		FAttributeRevocationValues = (TElXMLRevocationValues) setVar[0];
		setVar = new Object[] { FCompleteCertificateRefs };
		SBUtils.freeAndNil(setVar);
		FCompleteCertificateRefs = (TElXMLCompleteCertificateRefs) setVar[0];
		setVar = new Object[] { FCompleteCertificateRefsV2 };
		SBUtils.freeAndNil(setVar);
		FCompleteCertificateRefsV2 = (TElXMLCertIDListV2) setVar[0];
		setVar = new Object[] { FCompleteRevocationRefs };
		SBUtils.freeAndNil(setVar);
		FCompleteRevocationRefs = (TElXMLCompleteRevocationRefs) setVar[0];
		setVar = new Object[] { FCertificateValues };
		SBUtils.freeAndNil(setVar);
		FCertificateValues = (TElXMLCertificateValues) setVar[0];
		setVar = new Object[] { FRevocationValues };
		SBUtils.freeAndNil(setVar);
		FRevocationValues = (TElXMLRevocationValues) setVar[0];
		setVar = new Object[] { FSignatureTimestamps };
		SBUtils.freeAndNil(setVar);
		FSignatureTimestamps = (TElXMLCustomTimestampList) setVar[0];
		setVar = new Object[] { FSigAndRefsTimestamps };
		SBUtils.freeAndNil(setVar);
		FSigAndRefsTimestamps = (TElXMLCustomTimestampList) setVar[0];
		setVar = new Object[] { FSigAndRefsTimestampsV2 };
		SBUtils.freeAndNil(setVar);
		FSigAndRefsTimestampsV2 = (TElXMLCustomTimestampList) setVar[0];
		setVar = new Object[] { FRefsOnlyTimestamps };
		SBUtils.freeAndNil(setVar);
		FRefsOnlyTimestamps = (TElXMLCustomTimestampList) setVar[0];
		setVar = new Object[] { FRefsOnlyTimestampsV2 };
		SBUtils.freeAndNil(setVar);
		FRefsOnlyTimestampsV2 = (TElXMLCustomTimestampList) setVar[0];
		setVar = new Object[] { FArchiveTimestamps };
		SBUtils.freeAndNil(setVar);
		FArchiveTimestamps = (TElXMLCustomTimestampList) setVar[0];
		setVar = new Object[] { FArchiveTimestampsV141 };
		SBUtils.freeAndNil(setVar);
		FArchiveTimestampsV141 = (TElXMLCustomTimestampList) setVar[0];
		setVar = new Object[] { FTimeStampValidationDataList };
		SBUtils.freeAndNil(setVar);
		FTimeStampValidationDataList = (TElXMLTimeStampValidationDataList) setVar[0];
		// FID is released through the same one-slot array pattern as the object fields above.
		String[] strSetVar = new String[1];
		StringUtils.initArray(strSetVar, 0);
		strSetVar[0] = FID;
		SBUtils.releaseString(strSetVar);
		FID = strSetVar[0];
		// The base destructor runs last, after all fields of this class have been released.
		super.Destroy();
	}

	/**
	 * Copying from another element is not supported; every call throws.
	 */
	public void assign(TElXMLAdESElement source) {
		throw new EElXMLAdESError("Not implemented");
	}

	/**
	 * Returns the element to its just-constructed state while keeping the list objects that the
	 * constructor made. loadFromXML adds into those lists without creating them, so freeing them
	 * here would leave it with null targets.
	 */
	public void clear() {
		super.clear();
		FID = SBXMLDefs.EmptyXMLString;
		// The counter-signature list is emptied rather than freed, because isEmpty, saveToXML and
		// loadFromXML all use it without a null check.
		FCounterSignatures.clear();
		// The lazily created reference and value holders are freed and set back to null. Their
		// getters rebuild them on the next access.
		Object[] setVar = new Object[] { FAttrAuthoritiesCertValues };
		SBUtils.freeAndNil(setVar);
		FAttrAuthoritiesCertValues = (TElXMLCertificateValues) setVar[0];
		setVar = new Object[] { FAttributeCertificateRefs };
		SBUtils.freeAndNil(setVar);
		FAttributeCertificateRefs = (TElXMLCompleteCertificateRefs) setVar[0];
		setVar = new Object[] { FAttributeCertificateRefsV2 };
		SBUtils.freeAndNil(setVar);
		FAttributeCertificateRefsV2 = (TElXMLCertIDListV2) setVar[0];
		setVar = new Object[] { FAttributeRevocationRefs };
		SBUtils.freeAndNil(setVar);
		FAttributeRevocationRefs = (TElXMLCompleteRevocationRefs) setVar[0];
		setVar = new Object[] { FAttributeRevocationValues };
		SBUtils.freeAndNil(setVar);
		FAttributeRevocationValues = (TElXMLRevocationValues) setVar[0];
		setVar = new Object[] { FCompleteCertificateRefs };
		SBUtils.freeAndNil(setVar);
		FCompleteCertificateRefs = (TElXMLCompleteCertificateRefs) setVar[0];
		setVar = new Object[] { FCompleteCertificateRefsV2 };
		SBUtils.freeAndNil(setVar);
		FCompleteCertificateRefsV2 = (TElXMLCertIDListV2) setVar[0];
		setVar = new Object[] { FCompleteRevocationRefs };
		SBUtils.freeAndNil(setVar);
		FCompleteRevocationRefs = (TElXMLCompleteRevocationRefs) setVar[0];
		setVar = new Object[] { FCertificateValues };
		SBUtils.freeAndNil(setVar);
		FCertificateValues = (TElXMLCertificateValues) setVar[0];
		setVar = new Object[] { FRevocationValues };
		SBUtils.freeAndNil(setVar);
		FRevocationValues = (TElXMLRevocationValues) setVar[0];
		// Timestamp lists can be null for versions outside 1 to 4, and the V2 and v1.4.1 lists are
		// also null for versions 1 and 2, hence the checks.
		if (FSignatureTimestamps != null) {
			FSignatureTimestamps.clear();
		}
		if (FSigAndRefsTimestamps != null) {
			FSigAndRefsTimestamps.clear();
		}
		if (FSigAndRefsTimestampsV2 != null) {
			FSigAndRefsTimestampsV2.clear();
		}
		if (FRefsOnlyTimestamps != null) {
			FRefsOnlyTimestamps.clear();
		}
		if (FRefsOnlyTimestampsV2 != null) {
			FRefsOnlyTimestampsV2.clear();
		}
		if (FArchiveTimestamps != null) {
			FArchiveTimestamps.clear();
		}
		if (FArchiveTimestampsV141 != null) {
			FArchiveTimestampsV141.clear();
		}
		if (FTimeStampValidationDataList != null) {
			FTimeStampValidationDataList.clear();
		}
		// The form is reset to 8, the same value the constructors set.
		setXAdESForm((short)(8));
	}

	/**
	 * Builds a fresh instance of the same class with the default element name, for the given
	 * version.
	 */
	public TElXMLAdESElement createInstance(short ver) {
		return new TElXMLUnsignedSignatureProperties(ver);
	}

	public TElXMLCustomTimestampList getArchiveTimestamps() {
		return FArchiveTimestamps;
	}

	public TElXMLCustomTimestampList getArchiveTimestampsV141() {
		return FArchiveTimestampsV141;
	}

	/**
	 * Only available from version 3 onward; versions 1 and 2 throw. The holder is created on first
	 * access with the element name "AttrAuthoritiesCertValues" and then reused.
	 */
	public final TElXMLCertificateValues getAttrAuthoritiesCertValues() {
		if ((FVersion == 1) || (FVersion == 2)) {
			throw new EElXMLAdESError((int)(0xB1507), "Property not supported in specified XAdES version.");
		}
		if (FAttrAuthoritiesCertValues == null) {
			FAttrAuthoritiesCertValues = new TElXMLCertificateValues(FVersion, "AttrAuthoritiesCertValues");
		}
		return FAttrAuthoritiesCertValues;
	}

	/**
	 * Versions 1 and 2 differ here: only version 1 throws, so version 2 can create and load this
	 * holder.
	 */
	public final TElXMLCompleteCertificateRefs getAttributeCertificateRefs() {
		if (FVersion == 1) {
			throw new EElXMLAdESError((int)(0xB1506), "Property not supported in specified XAdES version.");
		}
		if (FAttributeCertificateRefs == null) {
			FAttributeCertificateRefs = new TElXMLCompleteCertificateRefs(FVersion, "AttributeCertificateRefs");
		}
		return FAttributeCertificateRefs;
	}

	/**
	 * Versions 1 and 2 throw. The holder is always built with version 4 and with the omit flag set
	 * to true.
	 */
	public final TElXMLCertIDListV2 getAttributeCertificateRefsV2() {
		if ((FVersion == 1) || (FVersion == 2)) {
			throw new EElXMLAdESError((int)(0xB1507), "Property not supported in specified XAdES version.");
		}
		if (FAttributeCertificateRefsV2 == null) {
			FAttributeCertificateRefsV2 = new TElXMLCertIDListV2((short)4, "AttributeCertificateRefsV2", true);
		}
		return FAttributeCertificateRefsV2;
	}

	/**
	 * Follows the same version rule as getAttributeCertificateRefs: only version 1 is rejected.
	 */
	public final TElXMLCompleteRevocationRefs getAttributeRevocationRefs() {
		if (FVersion == 1) {
			throw new EElXMLAdESError((int)(0xB1506), "Property not supported in specified XAdES version.");
		}
		if (FAttributeRevocationRefs == null) {
			FAttributeRevocationRefs = new TElXMLCompleteRevocationRefs(FVersion, "AttributeRevocationRefs");
		}
		return FAttributeRevocationRefs;
	}

	public final TElXMLRevocationValues getAttributeRevocationValues() {
		if ((FVersion == 1) || (FVersion == 2)) {
			throw new EElXMLAdESError((int)(0xB1507), "Property not supported in specified XAdES version.");
		}
		if (FAttributeRevocationValues == null) {
			FAttributeRevocationValues = new TElXMLRevocationValues(FVersion, "AttributeRevocationValues");
		}
		return FAttributeRevocationValues;
	}

	/**
	 * Available for every version. The holder is created lazily with its default element name,
	 * which makes it non-null from then on.
	 */
	public final TElXMLCertificateValues getCertificateValues() {
		if (FCertificateValues == null) {
			FCertificateValues = new TElXMLCertificateValues(FVersion);
		}
		return FCertificateValues;
	}

	public final TElXMLCompleteCertificateRefs getCompleteCertificateRefs() {
		if (FCompleteCertificateRefs == null) {
			FCompleteCertificateRefs = new TElXMLCompleteCertificateRefs(FVersion);
		}
		return FCompleteCertificateRefs;
	}

	/**
	 * Versions 1 and 2 throw. Like the attribute V2 list, this holder is built with version 4
	 * whatever FVersion is.
	 */
	public final TElXMLCertIDListV2 getCompleteCertificateRefsV2() {
		if ((FVersion == 1) || (FVersion == 2)) {
			throw new EElXMLAdESError((int)(0xB1507), "Property not supported in specified XAdES version.");
		}
		if (FCompleteCertificateRefsV2 == null) {
			FCompleteCertificateRefsV2 = new TElXMLCertIDListV2((short)4, "CompleteCertificateRefsV2", true);
		}
		return FCompleteCertificateRefsV2;
	}

	/**
	 * Available for every version, with no version check, and created on first access.
	 */
	public final TElXMLCompleteRevocationRefs getCompleteRevocationRefs() {
		if (FCompleteRevocationRefs == null) {
			FCompleteRevocationRefs = new TElXMLCompleteRevocationRefs(FVersion);
		}
		return FCompleteRevocationRefs;
	}

	/**
	 * Returns the live list itself. Changes made through it show up in isEmpty and saveToXML.
	 */
	public TElXMLCounterSignatureList getCounterSignatures() {
		return FCounterSignatures;
	}

	public String getID() {
		return FID;
	}

	/**
	 * Returns null for versions outside 1 to 4, because no list is created for them.
	 */
	public TElXMLCustomTimestampList getRefsOnlyTimestamps() {
		return FRefsOnlyTimestamps;
	}

	/**
	 * Returns null unless the version is 3 or 4.
	 */
	public TElXMLCustomTimestampList getRefsOnlyTimestampsV2() {
		return FRefsOnlyTimestampsV2;
	}

	/**
	 * Created lazily for every version, like getCertificateValues.
	 */
	public final TElXMLRevocationValues getRevocationValues() {
		if (FRevocationValues == null) {
			FRevocationValues = new TElXMLRevocationValues(FVersion);
		}
		return FRevocationValues;
	}

	public TElXMLCustomTimestampList getSigAndRefsTimestamps() {
		return FSigAndRefsTimestamps;
	}

	/**
	 * Returns null unless the version is 3 or 4.
	 */
	public TElXMLCustomTimestampList getSigAndRefsTimestampsV2() {
		return FSigAndRefsTimestampsV2;
	}

	public TElXMLCustomTimestampList getSignatureTimestamps() {
		return FSignatureTimestamps;
	}

	/**
	 * Returns null unless the version is 3 or 4. loadFromXML fills this list from
	 * timestampvalidationdata elements.
	 */
	public TElXMLTimeStampValidationDataList getTimeStampValidationDataList() {
		return FTimeStampValidationDataList;
	}

	public short getXAdESForm() {
		return FXAdESForm;
	}

	/**
	 * Only the holders that the current form covers are checked. Each form branch sets form to the
	 * next lower value, so the later branches run as well. Two separate chains exist: 8, 7, 6, 5,
	 * 4 for the plain holders and 16, 15 or 14, 13, 12, 11 for the V2 holders. For example, at
	 * form 6 the sig-and-refs and refs-only timestamps, the four reference holders and the
	 * signature timestamps are checked. At that form the certificate and revocation values and the
	 * archive timestamps are ignored.
	 */
	public boolean isEmpty() {
		short form = getXAdESForm();
		// Emptiness starts from the Id: a null or zero-length FID counts as empty, and any
		// non-empty Id makes the whole result false.
		boolean result = (FID == null ? 0 : FID.length()) == 0;
		// Null holders count as empty, so holders that were never created through their getters
		// pass every check.
		if (form == 8) {
			result = result && (FArchiveTimestamps == null
							 || FArchiveTimestamps.getCount() == 0) && (FArchiveTimestampsV141 == null
							 || FArchiveTimestampsV141.getCount() == 0);
			form = 7;
		}
		if (form == 7) {
			result = result && (FCertificateValues == null
							 || FCertificateValues.isEmpty()) && (FRevocationValues == null
							 || FRevocationValues.isEmpty()) && (FAttrAuthoritiesCertValues == null
							 || FAttrAuthoritiesCertValues.isEmpty()) && (FAttributeRevocationValues == null
							 || FAttributeRevocationValues.isEmpty());
			form = 6;
		}
		if (form == 6) {
			result = result && (FSigAndRefsTimestamps == null
							 || FSigAndRefsTimestamps.getCount() == 0) && (FRefsOnlyTimestamps == null
							 || FRefsOnlyTimestamps.getCount() == 0);
			form = 5;
		}
		if (form == 5) {
			result = result && (FCompleteCertificateRefs == null
							 || FCompleteCertificateRefs.isEmpty()) && (FCompleteRevocationRefs == null
							 || FCompleteRevocationRefs.isEmpty()) && (FAttributeCertificateRefs == null
							 || FAttributeCertificateRefs.isEmpty()) && (FAttributeRevocationRefs == null
							 || FAttributeRevocationRefs.isEmpty());
			form = 4;
		}
		if (form == 4) {
			result = result && (FSignatureTimestamps == null
							 || FSignatureTimestamps.getCount() == 0);
		}
		// The extended chain starts here. A form of 8 or below never reaches these branches,
		// because form ends at 4 after the first chain.
		if (form == 16) {
			result = result && (FArchiveTimestamps == null
							 || FArchiveTimestamps.getCount() == 0) && (FArchiveTimestampsV141 == null
							 || FArchiveTimestampsV141.getCount() == 0);
			form = 15;
		}
		// Form 14 joins 15 here, so both check the value holders and then continue to 13.
		if ((form == 15) || (form == 14)) {
			result = result && (FCertificateValues == null
							 || FCertificateValues.isEmpty()) && (FRevocationValues == null
							 || FRevocationValues.isEmpty()) && (FAttrAuthoritiesCertValues == null
							 || FAttrAuthoritiesCertValues.isEmpty()) && (FAttributeRevocationValues == null
							 || FAttributeRevocationValues.isEmpty());
			form = 13;
		}
		if (form == 13) {
			result = result && (FSigAndRefsTimestampsV2 == null
							 || FSigAndRefsTimestampsV2.getCount() == 0) && (FRefsOnlyTimestampsV2 == null
							 || FRefsOnlyTimestampsV2.getCount() == 0);
			form = 12;
		}
		// In this chain the V2 lists are tested by count, while the revocation references still
		// use isEmpty.
		if (form == 12) {
			result = result && (FCompleteCertificateRefsV2 == null
							 || FCompleteCertificateRefsV2.getCount() == 0) && (FCompleteRevocationRefs == null
							 || FCompleteRevocationRefs.isEmpty()) && (FAttributeCertificateRefsV2 == null
							 || FAttributeCertificateRefsV2.getCount() == 0) && (FAttributeRevocationRefs == null
							 || FAttributeRevocationRefs.isEmpty());
			form = 11;
		}
		if (form == 11) {
			result = result && (FSignatureTimestamps == null
							 || FSignatureTimestamps.getCount() == 0);
		}
		// Counter-signatures are checked for every form, even for forms such as 1, 2, 3, 9 or 10
		// that none of the branches above cover.
		result = result && FCounterSignatures.getCount() == 0;
		return result;
	}

	/**
	 * The output follows a fixed nesting. Each deeper group is written only if the form is not one
	 * of the values that stop at the level above it. Forms 1, 2, 3, 9 and 10 write only the Id and
	 * counter-signatures. Forms 4 and 11 add signature timestamps, 5 and 12 add references, 6 and
	 * 13 add the sig-and-refs and refs-only timestamps, and 7, 14 and 15 add the values. Every
	 * other form value also writes the archive timestamps. Holders that are null or empty are left
	 * out.
	 */
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
		int i;
		TElXMLDOMElement result = super.saveToXML(doc, formatter);
		// Versions 1 and 2 never write an Id attribute, matching setID, which refuses to set one
		// for them.
		if (FVersion != 1 && FVersion != 2) {
			if ((FID == null ? 0 : FID.length()) > 0) {
				result.setAttribStrings("Id", FID);
			}
		}
		// Counter-signatures are written first and for every form.
		for (i = 0; i <= FCounterSignatures.getCount() - 1; i++) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FCounterSignatures.getCounterSignature(i), doc);
		}
		if ((FXAdESForm != 1) && (FXAdESForm != 2) && (FXAdESForm != 3)
				 && (FXAdESForm != 9) && (FXAdESForm != 10)) {
			if (FSignatureTimestamps != null) {
				for (i = 0; i <= FSignatureTimestamps.getCount() - 1; i++) {
					// Each timestamp's FName is overwritten before it is appended, so the element
					// name depends on which list the timestamp sits in, not on how it was loaded.
					FSignatureTimestamps.getTimestamp(i).FName = "SignatureTimeStamp";
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSignatureTimestamps.getTimestamp(i), doc);
				}
			}
			// For example, form 4 or 11 stops after the signature timestamps, so the reference
			// holders below are not written even when they are filled.
			if (getXAdESForm() != 4 && getXAdESForm() != 11) {
				if (FCompleteCertificateRefs != null && !FCompleteCertificateRefs.isEmpty()) {
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FCompleteCertificateRefs, doc);
				}
				if (FCompleteCertificateRefsV2 != null && !FCompleteCertificateRefsV2.isEmpty()) {
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FCompleteCertificateRefsV2, doc);
				}
				if (FCompleteRevocationRefs != null && !FCompleteRevocationRefs.isEmpty()) {
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FCompleteRevocationRefs, doc);
				}
				if (FVersion != 1) {
					if (FAttributeCertificateRefs != null && !FAttributeCertificateRefs.isEmpty()) {
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FAttributeCertificateRefs, doc);
					}
					if (FAttributeCertificateRefsV2 != null && !FAttributeCertificateRefsV2.isEmpty()) {
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FAttributeCertificateRefsV2, doc);
					}
					if (FAttributeRevocationRefs != null && !FAttributeRevocationRefs.isEmpty()) {
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FAttributeRevocationRefs, doc);
					}
				}
				// Form 5 or 12 stops after the reference holders. Any other form continues into
				// the timestamp group below.
				if (getXAdESForm() != 5 && getXAdESForm() != 12) {
					if (FSigAndRefsTimestamps != null) {
						for (i = 0; i <= FSigAndRefsTimestamps.getCount() - 1; i++) {
							FSigAndRefsTimestamps.getTimestamp(i).FName = "SigAndRefsTimeStamp";
							TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSigAndRefsTimestamps.getTimestamp(i), doc);
						}
					}
					if (FSigAndRefsTimestampsV2 != null) {
						for (i = 0; i <= FSigAndRefsTimestampsV2.getCount() - 1; i++) {
							FSigAndRefsTimestampsV2.getTimestamp(i).FName = "SigAndRefsTimeStampV2";
							TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSigAndRefsTimestampsV2.getTimestamp(i), doc);
						}
					}
					if (FRefsOnlyTimestamps != null) {
						for (i = 0; i <= FRefsOnlyTimestamps.getCount() - 1; i++) {
							FRefsOnlyTimestamps.getTimestamp(i).FName = "RefsOnlyTimeStamp";
							TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FRefsOnlyTimestamps.getTimestamp(i), doc);
						}
					}
					if (FRefsOnlyTimestampsV2 != null) {
						for (i = 0; i <= FRefsOnlyTimestampsV2.getCount() - 1; i++) {
							FRefsOnlyTimestampsV2.getTimestamp(i).FName = "RefsOnlyTimeStampV2";
							TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FRefsOnlyTimestampsV2.getTimestamp(i), doc);
						}
					}
					// Form 6 or 13 stops after the sig-and-refs and refs-only timestamps.
					if (getXAdESForm() != 6 && getXAdESForm() != 13) {
						if (FCertificateValues != null && !FCertificateValues.isEmpty()) {
							TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FCertificateValues, doc);
						}
						if (FRevocationValues != null && !FRevocationValues.isEmpty()) {
							TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FRevocationValues, doc);
						}
						if (FVersion != 1 && FVersion != 2) {
							if (FAttrAuthoritiesCertValues != null && !FAttrAuthoritiesCertValues.isEmpty()) {
								TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FAttrAuthoritiesCertValues, doc);
							}
							if (FAttributeRevocationValues != null && !FAttributeRevocationValues.isEmpty()) {
								TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FAttributeRevocationValues, doc);
							}
						}
						// Forms 7, 14 and 15 stop after the value holders, and every other form
						// value writes the archive timestamps as well.
						if (getXAdESForm() != 7 && getXAdESForm() != 14 && getXAdESForm() != 15) {
							if (FArchiveTimestamps != null) {
								for (i = 0; i <= FArchiveTimestamps.getCount() - 1; i++) {
									FArchiveTimestamps.getTimestamp(i).FName = "ArchiveTimeStamp";
									TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FArchiveTimestamps.getTimestamp(i), doc);
								}
							}
							if (FArchiveTimestampsV141 != null) {
								for (i = 0; i <= FArchiveTimestampsV141.getCount() - 1; i++) {
									// Entries from the v1.4.1 list are written with the same
									// element name as the plain archive timestamps, and they
									// follow them in the output.
									FArchiveTimestampsV141.getTimestamp(i).FName = "ArchiveTimeStamp";
									TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FArchiveTimestampsV141.getTimestamp(i), doc);
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * The stored reference is replaced and the previous object is not freed here. The new object
	 * is the one that clear and Destroy later free.
	 */
	public void setAttrAuthoritiesCertValues(TElXMLCertificateValues value) {
		FAttrAuthoritiesCertValues = value;
	}

	public void setAttributeCertificateRefs(TElXMLCompleteCertificateRefs value) {
		FAttributeCertificateRefs = value;
	}

	public void setAttributeCertificateRefsV2(TElXMLCertIDListV2 value) {
		FAttributeCertificateRefsV2 = value;
	}

	public void setAttributeRevocationRefs(TElXMLCompleteRevocationRefs value) {
		FAttributeRevocationRefs = value;
	}

	public void setAttributeRevocationValues(TElXMLRevocationValues value) {
		FAttributeRevocationValues = value;
	}

	public void setCertificateValues(TElXMLCertificateValues value) {
		FCertificateValues = value;
	}

	public void setCompleteCertificateRefs(TElXMLCompleteCertificateRefs value) {
		FCompleteCertificateRefs = value;
	}

	public void setCompleteCertificateRefsV2(TElXMLCertIDListV2 value) {
		FCompleteCertificateRefsV2 = value;
	}

	public void setCompleteRevocationRefs(TElXMLCompleteRevocationRefs value) {
		FCompleteRevocationRefs = value;
	}

	/**
	 * Versions 1 and 2 throw, so FID stays at what the constructor or loadFromXML set for them.
	 */
	public final void setID(String value) {
		if ((FVersion == 1) || (FVersion == 2)) {
			throw new EElXMLAdESError((int)(0xB1507), "Property not supported in specified XAdES version.");
		}
		FID = value;
	}

	public void setRevocationValues(TElXMLRevocationValues value) {
		FRevocationValues = value;
	}

	/**
	 * Checks a form against the version before storing it. A rejected value throws and leaves
	 * FXAdESForm unchanged.
	 */
	public final void setXAdESForm(short value) {
		// Form 1 is accepted only for version 1, and forms 2 and 3 only for versions other than 1.
		if ((value == 1 && FVersion != 1)
				 || ((value == 2 || value == 3) && FVersion == 1)) {
			throw new EElXMLAdESError((int)(0xB1508), "XAdES form not supported by this XAdES version.");
		}
		// Forms that SBXMLAdES reports as extended are refused for versions 1 and 2.
		if ((FVersion == 1 || FVersion == 2) && SBXMLAdES.isExtendedXAdESForm(value)) {
			throw new EElXMLAdESError((int)(0xB1508), "XAdES form not supported by this XAdES version.");
		}
		FXAdESForm = value;
	}

	/**
	 * Adds to the existing state without clearing it first, so loading into an instance that
	 * already holds data appends counter-signatures and timestamps to the ones already there. The
	 * named holders are read first, then a scan of the child nodes fills the repeating elements,
	 * and finally the form is worked out from what is now held.
	 */
	public void loadFromXML(TElXMLDOMElement element) {
		String s = "";
		TElXMLDOMElement Sub = null;
		TElXMLDOMNode Node = null;
		TElXMLCounterSignature CS = null;
		TElXMLTimeStampValidationData TSValData = null;
		super.loadFromXML(element);
		// Versions 1 and 2 have no Id, so any Id attribute on the element is ignored for them.
		if (FVersion == 1 || FVersion == 2) {
			FID = "";
		}
		else {
			FID = ((TElXMLDOMElement) element).getAttribStrings("Id");
		}
		// Single holders are looked up by name in this element's own namespace, and only when a
		// matching child is found. The getter then creates the holder if needed, so a holder that
		// had no matching child stays null.
		Sub = SBXMLSec.findChildElementXAdES(element, "CompleteCertificateRefs", FNamespaceURI);
		if (Sub != null) {
			getCompleteCertificateRefs().loadFromXML(Sub);
		}
		if (FVersion != 1 && FVersion != 2) {
			// The V2 holders are looked up in the fixed v1.4.1 namespace, not in FNamespaceURI.
			Sub = SBXMLSec.findChildElementXAdES(element, "CompleteCertificateRefsV2", "http://uri.etsi.org/01903/v1.4.1#");
			if (Sub != null) {
				getCompleteCertificateRefsV2().loadFromXML(Sub);
			}
		}
		Sub = SBXMLSec.findChildElementXAdES(element, "CompleteRevocationRefs", FNamespaceURI);
		if (Sub != null) {
			getCompleteRevocationRefs().loadFromXML(Sub);
		}
		// Version 2 loads the attribute references but not their V2 list, which matches the
		// version rules in the getters.
		if (FVersion != 1) {
			Sub = SBXMLSec.findChildElementXAdES(element, "AttributeCertificateRefs", FNamespaceURI);
			if (Sub != null) {
				getAttributeCertificateRefs().loadFromXML(Sub);
			}
			if (FVersion != 2) {
				Sub = SBXMLSec.findChildElementXAdES(element, "AttributeCertificateRefsV2", "http://uri.etsi.org/01903/v1.4.1#");
				if (Sub != null) {
					getAttributeCertificateRefsV2().loadFromXML(Sub);
				}
			}
			Sub = SBXMLSec.findChildElementXAdES(element, "AttributeRevocationRefs", FNamespaceURI);
			if (Sub != null) {
				getAttributeRevocationRefs().loadFromXML(Sub);
			}
		}
		Sub = SBXMLSec.findChildElementXAdES(element, "CertificateValues", FNamespaceURI);
		if (Sub != null) {
			getCertificateValues().loadFromXML(Sub);
		}
		Sub = SBXMLSec.findChildElementXAdES(element, "RevocationValues", FNamespaceURI);
		if (Sub != null) {
			getRevocationValues().loadFromXML(Sub);
		}
		// The attribute authority values are loaded only for version 3 and above; for versions 1
		// and 2 the getters would throw.
		if (FVersion != 1 && FVersion != 2) {
			Sub = SBXMLSec.findChildElementXAdES(element, "AttrAuthoritiesCertValues", FNamespaceURI);
			if (Sub != null) {
				getAttrAuthoritiesCertValues().loadFromXML(Sub);
			}
			Sub = SBXMLSec.findChildElementXAdES(element, "AttributeRevocationValues", FNamespaceURI);
			if (Sub != null) {
				getAttributeRevocationValues().loadFromXML(Sub);
			}
		}
		// The repeating elements are matched by lowercased local name in the order they appear, so
		// several timestamps of one kind are added in document order.
		Node = element.getFirstChild();
		try {
			for (; Node != null; Node = Node.getNextSibling()) {
				// Node type 1 is the DOM element type, so text, comments and other nodes are
				// passed over.
				if (Node.getNodeType() == 1) {
					s = SBStrUtils.stringToLowerInvariant(Node.getLocalName());
					if (StringUtils.compareStrings(s, "countersignature") == 0) {
						// Each counter-signature is built with this element's version. If loading
						// it fails, the partly built object is freed and the exception is passed
						// on. Counter-signatures added before the failure stay in the list.
						CS = new TElXMLCounterSignature(FVersion);
						try {
							CS.loadFromXML((TElXMLDOMElement) Node);
							FCounterSignatures.add(CS);
						} catch (Throwable e) {
							Object[] setVar = new Object[] { CS };
							SBUtils.freeAndNil(setVar);
							CS = (TElXMLCounterSignature) setVar[0];
							throw e;
						}
					}
					else if (s.equals("signaturetimestamp")) {
						SBXMLAdES.loadTimestamp(FSignatureTimestamps, (TElXMLDOMElement) Node, FVersion, "SignatureTimeStamp");
					}
					else if (s.equals("sigandrefstimestamp")) {
						SBXMLAdES.loadTimestamp(FSigAndRefsTimestamps, (TElXMLDOMElement) Node, FVersion, "SigAndRefsTimeStamp");
					}
					else if (FSigAndRefsTimestampsV2 != null && !!s.equals("sigandrefstimestampv2") && StringUtils.compareStrings(Node.getNamespaceURI(), "http://uri.etsi.org/01903/v1.4.1#") == 0) {
						SBXMLAdES.loadTimestamp(FSigAndRefsTimestampsV2, (TElXMLDOMElement) Node, (short)4, "SigAndRefsTimeStampV2");
					}
					else if (!!s.equals("refsonlytimestamp")) {
						SBXMLAdES.loadTimestamp(FRefsOnlyTimestamps, (TElXMLDOMElement) Node, FVersion, "RefsOnlyTimeStamp");
					}
					else if (FRefsOnlyTimestampsV2 != null && !!s.equals("refsonlytimestampv2") && StringUtils.compareStrings(Node.getNamespaceURI(), "http://uri.etsi.org/01903/v1.4.1#") == 0) {
						SBXMLAdES.loadTimestamp(FRefsOnlyTimestampsV2, (TElXMLDOMElement) Node, (short)4, "RefsOnlyTimeStampV2");
					}
					else if (s.equals("archivetimestamp")) {
						if (StringUtils.compareStrings(Node.getNamespaceURI(), FNamespaceURI) != 0) {
							if (FArchiveTimestampsV141 == null || StringUtils.compareStrings(Node.getNamespaceURI(), "http://uri.etsi.org/01903/v1.4.1#") != 0) {
								continue;
							}
							SBXMLAdES.loadTimestamp(FArchiveTimestampsV141, (TElXMLDOMElement) Node, (short)4, "ArchiveTimeStamp");
						}
						else {
							SBXMLAdES.loadTimestamp(FArchiveTimestamps, (TElXMLDOMElement) Node, FVersion, "ArchiveTimeStamp");
						}
					}
					else if (s.equals("timestampvalidationdata") && StringUtils.compareStrings(Node.getNamespaceURI(), "http://uri.etsi.org/01903/v1.4.1#") == 0) {
						// For versions 1 and 2 this list is null, so validation data elements are
						// skipped. Otherwise each one is loaded with version 4, and a failure
						// frees the partial object and rethrows.
						if (FTimeStampValidationDataList == null) {
							continue;
						}
						TSValData = new TElXMLTimeStampValidationData((short)4);
						try {
							TSValData.loadFromXML((TElXMLDOMElement) Node);
							FTimeStampValidationDataList.add(TSValData);
						} catch (Throwable e) {
							Object[] setVar = new Object[] { TSValData };
							SBUtils.freeAndNil(setVar);
							TSValData = (TElXMLTimeStampValidationData) setVar[0];
							throw e;
						}
					}
				}
			}
		} finally {
			// The string is released whether the scan finishes or throws.
			String[] setVar = new String[1];
			StringUtils.initArray(setVar, 0);
			setVar[0] = s;
			SBUtils.releaseString(setVar);
		}
		// Derive the XAdES form from the most advanced properties that were loaded
		if (FArchiveTimestampsV141 != null && FArchiveTimestampsV141.getCount() > 0
				 || FArchiveTimestamps != null && FArchiveTimestamps.getCount() > 0) {
			// Archive timestamps take priority: for example, a document with an archive timestamp
			// and a signature timestamp ends at form 8, not 4.
			setXAdESForm((short)(8));
		}
		else if (FCertificateValues != null && !FCertificateValues.isEmpty()
				 || FRevocationValues != null && !FRevocationValues.isEmpty()) {
			setXAdESForm((short)(7));
		}
		else if (FSigAndRefsTimestamps != null && FSigAndRefsTimestamps.getCount() > 0
				 || FRefsOnlyTimestamps != null && FRefsOnlyTimestamps.getCount() > 0) {
			setXAdESForm((short)(6));
		}
		else if (FCompleteCertificateRefs != null && !FCompleteCertificateRefs.isEmpty()
				 || FCompleteRevocationRefs != null && !FCompleteRevocationRefs.isEmpty()) {
			setXAdESForm((short)(5));
		}
		else if (FSignatureTimestamps != null && FSignatureTimestamps.getCount() > 0) {
			setXAdESForm((short)(4));
		}
		else {
			// With nothing above found, version 1 gets form 1 and every other version gets form 3,
			// because setXAdESForm rejects form 1 for versions other than 1.
			setXAdESForm((FVersion == 1) ? (short)(1) : (short)(3));
		}
		// The V2 adjustments apply only to versions 3 and above, because setXAdESForm refuses
		// extended forms for versions 1 and 2.
		if (FVersion != 1 && FVersion != 2) {
			if (FCompleteCertificateRefsV2 != null && !FCompleteCertificateRefsV2.isEmpty()) {
				// If V2 certificate references are present, the form found above is mapped to its
				// extended counterpart by SBXMLAdES.
				setXAdESForm(SBXMLAdES.xAdESFormToExtendedForm(getXAdESForm()));
			}
			if (FSigAndRefsTimestampsV2 != null && FSigAndRefsTimestampsV2.getCount() > 0
					 || FRefsOnlyTimestampsV2 != null && FRefsOnlyTimestampsV2.getCount() > 0) {
				setXAdESForm(SBXMLAdES.xAdESFormToExtendedForm(getXAdESForm()));
				// With V2 timestamps present, the extended form is pushed up to 13 unless it is
				// already 14, 15 or 16. For example, V2 timestamps alongside only signature
				// timestamps end at 13.
				if ((getXAdESForm() != 16) && (getXAdESForm() != 15)
						 && (getXAdESForm() != 14)) {
					setXAdESForm((short)(13));
				}
			}
			else if (getXAdESForm() == 15) {
				setXAdESForm((short)(14));
			}
		}
	}

}
