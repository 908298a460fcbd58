package obnorix.PDF;

import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.DC.TElDCParameters;

public class TElPDFDocument extends TSBBaseObject {
	protected TElPDFFile FPDFFile = new TElPDFFile(null);
	protected TSBBoolean FDestroyTempStream = new TSBBoolean();
	protected ArrayList FSignatureEntries = new ArrayList();
	protected ArrayList FRemovedSignatures = new ArrayList();
	protected TElPDFSecurityHandler FHandler;
	protected TElStringList FUsedSignatureNames = new TElStringList();
	protected boolean FOwnActivatedSecurityHandlers;
	protected ArrayList FActivatedSecurityHandlers = new ArrayList();
	
	protected ArrayList FDocumentRequirements;
	protected ArrayList FPageInfos;
	protected boolean FCompress;
	protected ArrayList FEmptySigFields;
	protected ArrayList FAttachedFiles;
	protected ArrayList FRemovedAttachedFiles;
	protected int FAssemblyOptions;
	protected boolean FSignatureUpdatePerformed;
	protected boolean FDocChangedBySecHandler;
	protected short FDecryptionMode;
	protected boolean FAdobe8Compatibility;
	protected boolean FExtractSignaturesFromPages;
	protected TElPDFLegalContentAttestation FLegalContentAttestation;
	protected String FSignatureCustomDataName;
	protected int FLastObjectNum;
	protected boolean FAsyncMode;
	protected TSBDCAsyncSignMethod FAsyncSignMethod;
	protected TElDCParameters FAsyncPars;
	protected TElDCAsyncState FAsyncState;
	protected byte[] FAsyncUserData;
	protected TElPDFPublicKeyRevocationInfo FDSSRevocationInfo;
	
	/**
	 * Returns a copy of the first attribute value stored under SB_OID_DC_PDF_USER_DATA in the
	 * handler's async data, or an empty array when that data is empty or has no such attribute.
	 */
	public static byte[] extractAdditionalDataFromAsyncState(TElPDFSecurityHandler secHandler, TElDCAsyncState asyncState) {	
		byte[] Result;
		byte[] tmp = null;
		TElRelativeDistinguishedName attributes;
		Result = SBUtils.emptyArray();
		tmp = secHandler.extractAsyncData(asyncState);
		attributes = new TElRelativeDistinguishedName();
		try {
			if ((tmp != null) && (tmp.length > 0)) {
				attributes.loadFromBuffer(tmp, 0, tmp != null ? tmp.length : 0, false);
			}
			// Only lookup failures are mapped to error 721211; a parse failure in loadFromBuffer
			// is outside this block and passes through unchanged.
			try {
				for (int i = 0, stop = attributes.getCount() - 1; i <= stop; i++) {
					if (SBBufferUtils.compareContent(attributes.getOID(i),SBPDF.SB_OID_DC_PDF_USER_DATA)) {
						// Cloned because attributes is freed in the finally block below.
						Result = SBBufferUtils.cloneArray(attributes.getValue(i));
						break;
					}
				}
				return Result;
			} catch (java.lang.Exception e) {
				if (!SBBaseClasses.defaultExceptionHandler(e, ""))
					throw new EElPDFError(721211,
					"Bad asynchronous operation state");
				throw e;
			}
		} finally {
			Object[] os = {attributes};
			SBUtils.freeAndNil(os);
			attributes = (TElRelativeDistinguishedName) os[0];
			byte[][] tmpHolder = new byte[1][];
			ArrayHelper.initByteArrayItem(tmpHolder, 0);
			tmpHolder[0] = tmp;
			SBUtils.releaseArray(tmpHolder);
		}
	}
	
	// Removes form fields bound to deleted signatures from the field tree under Root;
	// returns true when Parent was changed and has to be written out again.
	public final static boolean processFields(RemovalState State, TElPDFObject Root, TElPDFArray Parent) {
		boolean result;
		TElPDFObject fieldObj;
		TElPDFArray fields;
		TElPDFObject obj;
		TElPDFObject fprop;
		TElPDFObject sigContents;
		TElPDFObject fieldContents;
		TElPDFRef aRef;
		int i;
		boolean Remove;
		boolean Matched;
		result = false;
		if (Root instanceof TElPDFRef) {
			aRef = ((TElPDFRef) Root);
			if (aRef.getObj() != null)
				fprop = aRef.getObj().getObj();
			else
				fprop = Root;
		} else
			fprop = Root;
		// Processed keeps shared or cyclic field dictionaries from being visited twice.
		if ((fprop instanceof TElPDFDictionary) && State.Processed.indexOf(fprop) < 0) {
			State.Processed.add(fprop);
			fieldObj = ((TElPDFDictionary) fprop).getItemByName("Kids");
			if (fieldObj instanceof TElPDFRef) {
				aRef = ((TElPDFRef) fieldObj);
				if (aRef.getObj() != null)
					fieldObj = aRef.getObj().getObj();
			}
			if (fieldObj instanceof TElPDFArray) {
				fields = ((TElPDFArray) fieldObj);
				Remove = false;
				// Walks backwards because a recursive call can remove its child from fields, which
				// would shift the later indices. Once one child reports a change, the lower-index
				// kids are not visited in this pass.
				for (i = (int) (fields.getCount() - 1); i >= 0; i--)
					if (Remove || processFields(State, fields.getItem(i), fields)) {
						Remove = true;
					}
				// The change is absorbed at the nearest indirect object, which gets re-added to
				// the xref. Only when Kids and the field are both direct does it propagate,
				// through Parent.setRender and a true result.
				if (Remove) {
					fieldObj = ((TElPDFDictionary) fprop).getItemByName("Kids");
					if ((fieldObj instanceof TElPDFRef) && (((TElPDFRef) fieldObj).getObj() != null)) {
						((TElPDFRef) fieldObj).getObj().xrefAdd();
						Remove = false;
					} else {
						((TElPDFDictionary) fprop).setRender(true);
						if (Root instanceof TElPDFRef) {
							aRef = ((TElPDFRef) Root);
							if (aRef.getObj() != null) {
								aRef.getObj().xrefAdd();
								Remove = false;
							} else
								Parent.setRender(true);
						} else
							Parent.setRender(true);
					}
				}
				result = Remove;
			}
			fieldObj = ((TElPDFDictionary) fprop).getItemByName("V");
			if (fieldObj instanceof TElPDFRef) {
				aRef = ((TElPDFRef) fieldObj);
				if (aRef.getObj() != null)
					fieldObj = aRef.getObj().getObj();
			}
			for (i = 0; i <= State.owner.FRemovedSignatures.getCount() - 1; i++) {
				Matched = false;
				if ((fieldObj instanceof TElPDFDictionary) && (((TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures.getItem(i)).getSignature() != null)) {
					sigContents = ((TElPDFDictionary) ((TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures
							.getItem(i)).getSignature().FObject).getItemByName("Contents");
					fieldContents = ((TElPDFDictionary) fieldObj).getItemByName("Contents");
					// A field matches a removed signature by the same signature object, or by
					// byte-equal Contents when the objects differ.
					if ((((TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures.getItem(i)).getSignature().FObject == fieldObj)
							|| ((sigContents != null) && (fieldContents != null) && SBBufferUtils.compareMem(sigContents.getData(), fieldContents.getData()))) {
						obj = ((TElPDFDictionary) fprop).getItemByName("V");
						if (obj instanceof TElPDFRef) {
							aRef = ((TElPDFRef) obj);
							if (aRef.getObj() != null) aRef.getObj().xrefFree();
						}
						Matched = true;
					}
				} else
					Matched = (((TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures.getItem(i)).getSignatureInfo() != null) && (((TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures.getItem(i)).getSignatureInfo().FAnnotObject == fprop);
				if (Matched) {
					switch(((TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures.getItem(i)).getRemoveOption())
					{
						// Options 0 and 1 both strip the appearance dictionary and free its
						// indirect objects. Other values keep AP.
						case 0:
						case 1:
							obj = ((TElPDFDictionary) fprop).getItemByName("AP");
							if (obj != null) {
								if (obj instanceof TElPDFRef) {
									aRef = ((TElPDFRef) obj);
									if (aRef.getObj() != null) {
										aRef.getObj().xrefFree();
										obj = aRef.getObj().getObj();
									}
								}
								if (obj instanceof TElPDFDictionary) {
									fieldObj = ((TElPDFDictionary) obj).getItemByName("N");
									if (fieldObj instanceof TElPDFRef) {
										aRef = ((TElPDFRef) fieldObj);
										if (aRef.getObj() != null) aRef.getObj().xrefFree();
									}
								}
								((TElPDFDictionary) fprop).removeItemByName("AP");
							}
							break;
					}
					// Option 0 also frees the field object itself and records its reference in
					// State.Removed, so removeReferences can later drop pointers to it.
					if (((TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures.getItem(i)).getRemoveOption() == 0) {
						if (Root instanceof TElPDFRef) {
							aRef = ((TElPDFRef) Root);
							if (aRef.getObj() != null) {
								aRef.getObj().xrefFree();
								State.Removed.add(Root);
							}
						}
					}
					Parent.setRender(true);
					Parent.remove(Root);
					// Each matched entry is freed and dropped from FRemovedSignatures, so one
					// removal is applied to at most one field. The break keeps removeAt from
					// disturbing the loop index.
					Object[] os = {(TElPDFRemovedSignatureInfo) State.owner.FRemovedSignatures.getItem(i)};
					SBUtils.freeAndNil(os);
					State.owner.FRemovedSignatures.removeAt(i);
					State.Changed = true;
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	// Drops references to removed objects below Container; returns true when the caller
	// has to write Container out again.
	public final static boolean removeReferences(RemovalState State, TElPDFObject Container) {
		boolean result;
		TElPDFObject LinkObj;
		TElPDFArray ContContent;
		int i, j;
		TElPDFObject item;
		boolean Remove;
		boolean Found;
		TElPDFObject dict;
		TElPDFRef aRef;
		result = false;
		if (!(Container instanceof TElPDFRef)) {
			LinkObj = Container;
		} else {
			aRef = ((TElPDFRef) Container);
			if (aRef.getObj() == null)
				LinkObj = null;
			else
				LinkObj = aRef.getObj().getObj();
		}
		// May add null when the reference is not resolved. This still marks it processed.
		State.Processed.add(LinkObj);
		if (LinkObj instanceof TElPDFArray) {
			ContContent = ((TElPDFArray) LinkObj);
			Remove = false;
			// Backwards for the same reason as in processFields: matched items are removed from
			// the array in place.
			for (i = (int) (ContContent.getCount() - 1); i >= 0; i--) {
				item = ContContent.getItem(i);
				if (item instanceof TElPDFRef)
					aRef = (TElPDFRef) item;
				else
					aRef = null;
				Found = false;
				if (aRef != null) {
					// References match on both object and generation number.
					for (j = 0; j <= State.Removed.getCount() - 1; j++) {
						if (((TElPDFRef) State.Removed.getItem(j)).getObjNumber() == aRef.getObjNumber()
								&& ((TElPDFRef) State.Removed.getItem(j)).getGenNumber() == aRef.getGenNumber()) {
							Found = true;
							break;
						}
					}
				}
				if (Found) {
					dict = LinkObj;
					if ((LinkObj instanceof TElPDFDictionary) && (SBStrUtils.compareStr(SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary) dict, "Type", "", false), "OBJR") == 0)) {
						((TElPDFArray) dict).clear();
						if (dict.getParent() == null || !(dict.getParent() instanceof TElPDFArray)) {
							if (Container instanceof TElPDFRef)
								State.Removed.add(Container);
						} else
							((TElPDFArray) dict.getParent()).remove(dict);
						Remove = true;
						break;
					} else {
						// A reference to a removed object is dropped from the array.
						ContContent.remove(item);
						Remove = true;
					}
				} else {
					try {
						// Recurses only into items not yet processed, following a reference only
						// when its object is loaded.
						if ((item instanceof TElPDFRef) && ((TElPDFRef) item).getObj() != null && State.Processed.indexOf(((TElPDFRef) item).getObj().getObj()) < 0 || (!(item instanceof TElPDFRef) && State.Processed.indexOf(item) < 0)) {
							if (Remove || removeReferences(State, item)) {
								Remove = true;
							}
						}
					} 
					catch (Exception E) {
						// The exception propagates only when the default handler returns true.
						// Otherwise the failing branch is skipped and scanning continues.
						if (SBBaseClasses.defaultExceptionHandler(E, State.owner.getInternalObjectID()))
							throw E;
					}
				}
			}
			if (Remove)
				ContContent.setRender(true);
		} else {
			// For a stream, only its dictionary is searched.
			if ((LinkObj instanceof TElPDFStream)) {
				Remove = removeReferences(State, ((TElPDFStream) LinkObj).getDict());
			} else
				Remove = false;
		}
		// Remove is true only when LinkObj was resolved, so getObj() is non-null here for a
		// reference. An indirect container absorbs the change; a direct one reports it to the
		// caller.
		if (Remove && (Container instanceof TElPDFRef))
			((TElPDFRef) Container).getObj().xrefAdd();
		else
			result = Remove;
		return result;
	}
	
	public TElPDFDocument() {
		TSBBoolean.assign(false).fpcDeepCopy(FDestroyTempStream);
		FOwnActivatedSecurityHandlers = true;
		FDocumentRequirements = new ArrayList();
		FPageInfos = new ArrayList();
		FCompress = false;
		FEmptySigFields = new ArrayList();
		FAttachedFiles = new ArrayList();
		FRemovedAttachedFiles = new ArrayList();
		FAssemblyOptions = 1;
		FSignatureUpdatePerformed = false;
		FDocChangedBySecHandler = false;
		FDecryptionMode = 0;
		FAdobe8Compatibility = false;
		FExtractSignaturesFromPages = true;
		FLegalContentAttestation = new TElPDFLegalContentAttestation();
		FSignatureCustomDataName = "EldoS.ObnoRix.AttachedData";
		FLastObjectNum = 0;
		FAsyncMode = false;
		FAsyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
		FAsyncPars = null;
		FAsyncState = null;
		FAsyncUserData = SBUtils.emptyArray();
		FDSSRevocationInfo = new TElPDFPublicKeyRevocationInfo();
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	@Override
	public void Destroy() {
		// The document is closed before the file object and owned lists are freed.
		close(false);
		Object[] os = {FPDFFile};
		SBUtils.freeAndNil(os);
		FPDFFile = (TElPDFFile) os[0];
		// Each clear call frees the items before the list itself is freed.
		clearSignatures();
		Object[] os1 = {FSignatureEntries};
		SBUtils.freeAndNil(os1);
		FSignatureEntries = (ArrayList) os1[0];
		clearRemovedSignatures();
		Object[] os2 = {FRemovedSignatures};
		SBUtils.freeAndNil(os2);
		FRemovedSignatures = (ArrayList) os2[0];
		Object[] os3 = {FUsedSignatureNames};
		SBUtils.freeAndNil(os3);
		FUsedSignatureNames = (TElStringList) os3[0];
		clearActivatedSecurityHandlers();
		Object[] os4 = {FActivatedSecurityHandlers};
		SBUtils.freeAndNil(os4);
		FActivatedSecurityHandlers = (ArrayList) os4[0];
		clearDocumentRequirements();
		Object[] os5 = {FDocumentRequirements};
		SBUtils.freeAndNil(os5);
		FDocumentRequirements = (ArrayList) os5[0];
		clearPageInfos();
		Object[] os6 = {FPageInfos};
		SBUtils.freeAndNil(os6);
		FPageInfos = (ArrayList) os6[0];
		clearEmptySignatureFields();
		Object[] os7 = {FEmptySigFields};
		SBUtils.freeAndNil(os7);
		FEmptySigFields = (ArrayList) os7[0];
		clearAttachedFiles();
		Object[] os8 = {FAttachedFiles};
		SBUtils.freeAndNil(os8);
		FAttachedFiles = (ArrayList) os8[0];
		Object[] os9 = {FRemovedAttachedFiles};
		SBUtils.freeAndNil(os9);
		FRemovedAttachedFiles = (ArrayList) os9[0];
		Object[] os10 = {FLegalContentAttestation};
		SBUtils.freeAndNil(os10);
		FLegalContentAttestation = (TElPDFLegalContentAttestation) os10[0];
		Object[] os11 = {FDSSRevocationInfo};
		SBUtils.freeAndNil(os11);
		FDSSRevocationInfo = (TElPDFPublicKeyRevocationInfo) os11[0];
		String[] nameHolder = new String[1];
		ArrayHelper.initStringItem(nameHolder, 0);
		nameHolder[0] = FSignatureCustomDataName;
		SBUtils.releaseString(nameHolder);
		FSignatureCustomDataName = nameHolder[0];
		// Only the reference is dropped; the async state is not freed here.
		FAsyncState = null;
		super.Destroy();
	}
	
	/**
	 * Returns the index of the new attachment. Adding fails once a signature update has been
	 * performed.
	 */
	public final int addAttachedFile() {
		int result;
		if (FSignatureUpdatePerformed)
			throw new EElPDFSignatureError(721175,
				"Cannot modify document after signature update");
		result = FAttachedFiles.add(new TElPDFFileAttachment());
		return result;
	}
	
	public final void clearActivatedSecurityHandlers() {
		// Handlers are freed only when owned. Otherwise the list is just emptied.
		if (FOwnActivatedSecurityHandlers) {
			// Cleared first so FHandler never points at a handler freed below.
			FHandler = null;
			for (int i = 0, stop = FActivatedSecurityHandlers.getCount() - 1; i <= stop; i++) {
				TElPDFSecurityHandler cached = (TElPDFSecurityHandler)FActivatedSecurityHandlers.getItem(i);
				// The slot is nulled before freeing so the list never holds a freed object.
				FActivatedSecurityHandlers.setItem(i, null);
				Object[] os = {cached};
				SBUtils.freeAndNil(os);
			}
		}
		FActivatedSecurityHandlers.clear();
	}
	
	public final void clearAttachedFiles() {
		int i;
		for (i = 0; i <= FAttachedFiles.getCount() - 1; i++) {
			TElPDFFileAttachment cached = (TElPDFFileAttachment)FAttachedFiles.getItem(i);
			FAttachedFiles.setItem(i, null);
			Object[] os = {cached};
			SBUtils.freeAndNil(os);
		}
		// Attachments queued for removal are freed as well.
		for (i = 0; i <= FRemovedAttachedFiles.getCount() - 1; i++) {
			TElPDFFileAttachment cached = (TElPDFFileAttachment)FRemovedAttachedFiles.getItem(i);
			FRemovedAttachedFiles.setItem(i, null);
			Object[] os = {cached};
			SBUtils.freeAndNil(os);
		}
		FAttachedFiles.clear();
		FRemovedAttachedFiles.clear();
	}
	
	public final void clearDocumentRequirements() {
		for (int i = 0, stop = FDocumentRequirements.getCount() - 1; i <= stop; i++) {
			TElPDFRequirement cached = (TElPDFRequirement)FDocumentRequirements.getItem(i);
			FDocumentRequirements.setItem(i, null);
			Object[] os = {cached};
			SBUtils.freeAndNil(os);
		}
		FDocumentRequirements.clear();
	}
	
	public final void clearEmptySignatureFields() {
		int i;
		for (i = 0; i <= FEmptySigFields.getCount() - 1; i++) {
			TElPDFSignatureInfo cached = (TElPDFSignatureInfo)FEmptySigFields.getItem(i);
			FEmptySigFields.setItem(i, null);
			Object[] os = {cached};
			SBUtils.freeAndNil(os);
		}
		FEmptySigFields.clear();
	}
	
	public final void clearPageInfos() {
		for (int i = 0, stop = FPageInfos.getCount() - 1; i <= stop; i++) {
			TElPDFPageInfo cached = (TElPDFPageInfo)FPageInfos.getItem(i);
			FPageInfos.setItem(i, null);
			Object[] os = {cached};
			SBUtils.freeAndNil(os);
		}
		FPageInfos.clear();
	}
	
	public final void clearRemovedSignatures() {
		int i;
		for (i = 0; i <= FRemovedSignatures.getCount() - 1; i++) {
			TElPDFRemovedSignatureInfo cached = (TElPDFRemovedSignatureInfo)FRemovedSignatures.getItem(i);
			FRemovedSignatures.setItem(i, null);
			Object[] os = {cached};
			SBUtils.freeAndNil(os);
		}
		FRemovedSignatures.clear();
	}
	
	public final void clearSecurityInformation() {
		int i;
		if (FHandler != null) {
			// Removed from the activated list before freeing, so the list never holds the freed
			// handler. It is freed whether or not the handlers are owned.
			i = FActivatedSecurityHandlers.indexOf(FHandler);
			if (i >= 0) {
				FActivatedSecurityHandlers.removeAt(i);
			}
			Object[] os = {FHandler};
			SBUtils.freeAndNil(os);
			FHandler = (TElPDFSecurityHandler) os[0];
		}
	}
	
	public final void clearSignatures() {
		for (int i = 0, stop = FSignatureEntries.getCount() - 1; i <= stop; i++) {
			TElPDFSignature cached = (TElPDFSignature)FSignatureEntries.getItem(i);
			FSignatureEntries.setItem(i, null);
			Object[] os = {cached};
			SBUtils.freeAndNil(os);
		}
		FSignatureEntries.clear();
	}
	
}
