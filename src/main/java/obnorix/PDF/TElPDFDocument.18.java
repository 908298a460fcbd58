package obnorix.PDF;

import runtime.ArrayHelper;
import runtime.PdfSigner;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

/**
 * Document-level signing state: the signature entries, the backing file, and the encryption flags
 * consulted when new strings are added.
 */
public class TElPDFDocument extends TSBBaseObject {
    protected ArrayList FSignatureEntries = new ArrayList();
    protected TElPDFFile FPDFFile = new TElPDFFile(null);
    protected boolean FDecrypted = false;
    protected boolean FSignAndEncrypt = false;
    protected boolean FAdobe8Compatibility;

    /*
     * Prepares the AcroForm, the signature field and its widget annotation for the
     * first signature entry that has not been calculated yet.
     */
    public final void preCalculateSignatures(boolean reCalculate) {
        // All render state starts empty, so nothing carries over from a previous call.
        try {
            SignatureRenderState state = new SignatureRenderState();
            TSBBoolean signatureValueExists = new TSBBoolean();
            state.signerCaption = "";
            state.algorithmCaption = "";
            state.header = "";
            state.algorithmInfo = "";
            state.dateValue = "";
            String[] sa0 = new String[0];
            ArrayHelper.initStrings(sa0, 0);
            state.signerInfoLines = sa0;
            state.encodingDiffCache = new int[0];
            TElPDFObject[] widgets = new TElPDFObject[0];
            state.acroFormCache = null;
            state.pageCache = null;
            state.widgetWidthCache = 0;
            state.widgetHeightCache = 0;
            state.widgetRotateCache = 0;
            state.encodingCount = 0;
            state.firstCharCache = 0;
            TSBPDFWidgetPositionAnchor positionAnchorCache = TSBPDFWidgetPositionAnchor.ppaDefault;
            state.document = this;
            state.FirstChar = 0x20;
            // EncodingDiff gets 128 entries, and the finally block releases it.
            state.EncodingDiff = (int[]) ArrayHelper.resizeArray(state.EncodingDiff, new int[128], false, true);
            ArrayList signatureObjects = new ArrayList();
            String sigName = "";
            try {
                TElPDFObject obj;
                TElPDFObject fieldsObj;
                TElPDFObject sigFlagsObj;
                TElPDFDictionary signature;
                TElPDFSignature currentSig = null;
                TElPDFObject annots;
                TElPDFDictionary fieldLock;
                int N;
                int i;
                int objNumber = 0;
                int genNumber = 0;
                // Lines written through FPDFFile end with CR LF.
                FPDFFile.setNewLine("\r\n");
                i = 0;
                // This finds the first entry of type 1 or 2. i equals the count when there is
                // none.
                while ((FSignatureEntries.getCount() > i) && (((TElPDFSignature) FSignatureEntries.getItem(i)).getSignatureType()
                        != 2) && (((TElPDFSignature) FSignatureEntries.getItem(i)).getSignatureType() != 1)) {
                    i++;
                }
                N = FSignatureEntries.getCount() - 1;
                // An uncalculated type 2 entry is allowed only as the first entry of type 1 or 2.
                // One found later raises 721181. The loop runs only when at least one entry
                // follows.
                if (N >= i + 1) do {                /* There could be only one MDP signature */
                    i = i + 1;
                    if (((TElPDFSignature) FSignatureEntries.getItem(i)).getSignatureType() == 2) {
                        if (!(((TElPDFSignature) FSignatureEntries.getItem(i)).FCalculated)) {
                            String emsg = "There is only one MDP signature allowed (it should be a first signature over a document)";
                            throw new EElPDFError(721181, emsg);
                        }
                    }
                } while (!(N <= i));
                // Root must be a reference to a dictionary. Anything else fails with 720970 before
                // AcroForm is touched.
                obj = FPDFFile.getTrailer().getItemByName("Root");
                if ((obj != null) && (obj instanceof TElPDFRef) && (((TElPDFRef) obj).getObj() != null) && (((TElPDFRef) obj).getObj().getObj() instanceof TElPDFDictionary)) {
                    /* Read the contents of the Root dictionary reference */
                    ((TElPDFRef) obj).getObj().xrefAdd();
                    obj = ((TElPDFRef) obj).getObj().getObj();
                    ((TElPDFDictionary) obj).setRender(true);
                } else {
                    throw new EElPDFDocumentError(720970, "Invalid ROOT entry");
                }
                state.AcroForm = ((TElPDFDictionary) obj).getItemByName("AcroForm");
                // AcroForm is accepted as a direct dictionary or a reference to one, and a
                // reference to anything else raises 720969. A missing entry, or a reference with
                // no object, gets a new indirect dictionary linked from Root.
                if ((state.AcroForm != null) && (!(state.AcroForm instanceof TElPDFRef)
                        || (((TElPDFRef) state.AcroForm).getObj() != null))) {
                    if ((state.AcroForm instanceof TElPDFRef) && (((TElPDFRef) state.AcroForm).getObj() != null)
                            && (((TElPDFRef) state.AcroForm).getObj().getObj() instanceof TElPDFDictionary)) {
                        ((TElPDFRef) state.AcroForm).getObj().xrefAdd();
                        state.AcroForm = ((TElPDFRef) state.AcroForm).getObj().getObj();
                    } else if (!(state.AcroForm instanceof TElPDFDictionary)) {
                        /* unsupported format, throw exception */
                        throw new EElPDFDocumentError(720969, "Invalid AcroForm entry");
                    }
                } else {
                    /* If AcroForm is a reference without contents - remove it */
                    if (((state.AcroForm) instanceof TElPDFRef) && (
                            ((TElPDFRef) state.AcroForm).getObj() == null)) {
                        ((TElPDFDictionary) obj).removeItemByName("AcroForm");
                    }
                    /* Create Dictionary */
                    state.AcroForm = new TElPDFDictionary(FPDFFile);
                    /* And assign reference from Root to the AcroForm dictionary */
                    int[] objNumbers = {objNumber};
                    int[] genNumbers = {genNumber};
                    // createIndirectObject returns the new object and generation numbers through
                    // the one-element arrays. objNumber and genNumber always hold those of the
                    // last object created.
                    createIndirectObject(state.AcroForm, objNumbers, genNumbers);
                    objNumber = objNumbers[0];
                    genNumber = genNumbers[0];
                    ((TElPDFDictionary) obj).add(SBUtils.bytesOfString("AcroForm"), createReference(objNumber, genNumber));
                    ((TElPDFDictionary) obj).setRender(true);
                }
                ((TElPDFDictionary) state.AcroForm).setRender(true);
                // DA is added only when it is missing or not a string.
                boolean daEntryExist = ((TElPDFDictionary) state.AcroForm).getItemByName("DA") instanceof TElPDFString;
                if (!daEntryExist) {
                    SBPDFCore.addStringObjectToDictionary(((TElPDFDictionary) state.AcroForm),
                            "DA", SBUtils.bytesOfString("/Helv 0 Tf 0 g "), TPDFStringEncoding.seBinary);
                }
                /* Fields is an array entry, create it if necessary */
                fieldsObj = ((TElPDFDictionary) state.AcroForm).getItemByName("Fields");
                // A missing Fields entry becomes a new indirect array referenced from AcroForm.
                if (fieldsObj == null) {
                    /* Add an empty array and a reference */
                    fieldsObj = new TElPDFArray(FPDFFile);
                    int[] objNumbers = {objNumber};
                    int[] genNumbers = {genNumber};
                    createIndirectObject(fieldsObj, objNumbers, genNumbers);
                    objNumber = objNumbers[0];
                    genNumber = genNumbers[0];
                    ((TElPDFDictionary) state.AcroForm).add(SBUtils.bytesOfString("Fields"), createReference(objNumber, genNumber));
                } else {
                    /* Read the contents of the Fields array reference */
                    if ((((fieldsObj) instanceof TElPDFRef) && (
                            ((TElPDFRef) fieldsObj).getObj() != null) && (
                            ((TElPDFRef) fieldsObj).getObj().getObj() instanceof TElPDFArray))) {
                        ((TElPDFRef) fieldsObj).getObj().xrefAdd();
                        fieldsObj = ((TElPDFRef) fieldsObj).getObj().getObj();
                    } else {
                        /* Direct array object in the dictionary? assure it's marked as OK for render */
                        if ((fieldsObj instanceof TElPDFArray)) {
                            ((TElPDFArray) fieldsObj).setRender(true);
                        } else {
                            // A Fields entry that is neither an array nor a reference to one fails
                            // with the same code as a bad AcroForm.
                            throw new EElPDFDocumentError(720969, "Invalid AcroForm entry");
                        }
                    }
                }
                ((TElPDFArray) fieldsObj).setBetween(SBUtils.bytesOfString(PdfSigner.literal(" ")));
                ((TElPDFArray) fieldsObj).setRender(true);
                // SigFlags must be a number if present, and any other type fails. It is always set
                // to 3, the SignaturesExist and AppendOnly bits of the PDF SigFlags entry.
                sigFlagsObj = ((TElPDFDictionary) state.AcroForm).getItemByName("SigFlags");
                if (sigFlagsObj instanceof TElPDFObject) {
                    if (!((sigFlagsObj) instanceof TElPDFReal)) {
                        throw new EElPDFDocumentError(720969, "Invalid AcroForm entry");
                    } else {
                        ((TElPDFReal) sigFlagsObj).setIntValue(3L);
                    }
                } else {
                    sigFlagsObj = new TElPDFReal(FPDFFile);
                    ((TElPDFReal) sigFlagsObj).setIntValue(3L);
                    ((TElPDFDictionary) state.AcroForm).add(SBUtils.bytesOfString("SigFlags"), sigFlagsObj);
                }
                // The Acrobat workaround runs only when bit 1 of the assembly options is set.
                if ((state.document.getAssemblyOptions() & 1) == 1) {
                    setupAcrobatWorkaroundForSignature(state, (TElPDFDictionary) state.AcroForm);
                }
                /* Take the first signature that is not calculated yet */
                N = FSignatureEntries.getCount() - 1;
                // i is reused and now holds the index of the first entry not calculated yet, which
                // is currentSig.
                for (i = 0; i <= N; i++) {
                    if (!(((TElPDFSignature) FSignatureEntries.getItem(i)).FCalculated)) {
                        currentSig = (TElPDFSignature) FSignatureEntries.getItem(i);
                        break;
                    }
                }
                // With nothing left to calculate, AcroForm, Fields and SigFlags have still been
                // prepared above, and the finally block still runs.
                if (currentSig == null) {
                    return;
                }
                // Empty fields need no handler. All others must have a signing handler, which is
                // prepared before any field is built.
                if (!(currentSig.FEmptyField)) {
                    if (currentSig.getHandler() == null) {
                        throw new EElPDFDocumentError(721157, "Security handler is not assigned");
                    }
                    if (!(currentSig.getHandler().isSignatureHandler())) {
                        throw new EElPDFDocumentError(721162, "Security handler not intended for signing");
                    }
                    currentSig.getHandler().preInitializeSigning(FPDFFile);
                }
                /* Repeated while the OnPrepareSignatureWidget handler clears the flag; each pass adds
                   another field that refers to the same signature value */
                while (true) {
                    // On every pass after the first, the field object and the name are dropped.
                    // The handler may then supply a field; otherwise a new field with a generated
                    // name is made.
                    if (signatureObjects.getCount() > 0) {
                        currentSig.FObject = null;
                        currentSig.setSignatureName("");
                    }
                    // The flag is reset to true before each call, so a handler that does nothing
                    // ends the loop after one field.
                    TSBBoolean.assign(true).fpcDeepCopy(signatureValueExists);
                    if (state.document.getOnPrepareSignatureWidget().method.target != null) {
                        state.document.getOnPrepareSignatureWidget().invoke(state.document,
                                currentSig, signatureValueExists);
                    }
                    // A second pass is refused for MDP signatures, so they always have exactly one
                    // field.
                    if ((signatureObjects.getCount() > 0) && (currentSig.getSignatureType() == 2)) {
                        throw new EElPDFError(721181,
                                "There is only one MDP signature allowed (it should be a first signature over a document)");
                    }
                    TElPDFRef ref;
                    if (currentSig.FObject != null) {
                        /* If signature field exists, use it */
                        signature = ((TElPDFDictionary) currentSig.FObject);
                        // An existing indirect field is added to Fields only if not listed yet,
                        // which keeps Fields free of duplicates. ref stays null, so no Annots
                        // entry is added for it.
                        if ((signature.getParent() instanceof TElPDFIndirect)
                                && !fieldIsPresentInFields(state, fieldsObj, signature)) {
                            ((TElPDFArray) fieldsObj).add(createReference(((TElPDFIndirect) signature.getParent()).getObjNumber(),
                                    ((TElPDFIndirect) signature.getParent()).getGenNumber()));
                        }
                        if (signature.getParent() instanceof TElPDFIndirect) {
                            ((TElPDFIndirect) signature.getParent()).xrefAdd();
                        }
                        ref = null;
                    } else {
                        /* Create a "signature" object in PDF */
                        signature = new TElPDFDictionary(FPDFFile);
                        signature.setRender(true);
                        int[] objNumbers = {objNumber};
                        int[] genNumbers = {genNumber};
                        createIndirectObject(signature, objNumbers, genNumbers);
                        objNumber = objNumbers[0];
                        genNumber = genNumbers[0];
                        ((TElPDFArray) fieldsObj).add(createReference(objNumber, genNumber));
                        // Each new field is listed in Fields and, through ref, later in the page's
                        // Annots. These are two separate references to the same object.
                        int length = (widgets != null) ? widgets.length : 0;
                        widgets = (TElPDFObject[]) ArrayHelper.resizeArray(widgets, new TElPDFObject[length + 1], false, true);
                        ref = createReference(objNumber, genNumber);
                        widgets[length] = ref;
                        currentSig.FObject = signature;
                    }
                    signature.setRender(true);
                    /* If the signature already has a name, use it. If not, generate a new one. */
                    sigName = currentSig.FSignatureName;
                    // For a preserved field, a differing non-empty name overwrites T. An empty
                    // name takes the field's T for this pass without storing it in currentSig.
                    // Matching empty names get a generated name written to both.
                    if (currentSig.FPreserveFieldInfo) {
                        String fieldName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(
                                signature, "T", false));
                        if (ArrayHelper.compareStrings(fieldName, sigName) != 0) {
                            if ((sigName != null) && (sigName.length() > 0)) {
                                SBPDFCore.addStringObjectToDictionary(signature, "T",
                                        SBPDFCore.encodeTextString(sigName),
                                        TPDFStringEncoding.seBinary, true);
                            } else {
                                sigName = fieldName;
                            }
                        } else if ((sigName == null) || (sigName.length() == 0)) {
                            sigName = generateSignatureName(state);
                            currentSig.FSignatureName = sigName;
                            SBPDFCore.addStringObjectToDictionary(signature, "T",
                                    SBPDFCore.encodeTextString(sigName),
                                    TPDFStringEncoding.seBinary, true);
                        }
                    } else {
                        // Without preservation, every existing entry of the field is dropped
                        // before FT, T, TM and TU are written.
                        signature.clear();
                        SBPDFCore.addNameObjectToDictionary(signature, "FT", "Sig");
                        if ((sigName == null) || (sigName.length() == 0)) {
                            sigName = generateSignatureName(state);
                            currentSig.FSignatureName = sigName;
                        }
                        byte[] bs = SBPDFCore.encodeTextString(sigName);
                        TPDFStringEncoding seBinary = TPDFStringEncoding.seBinary;
                        SBPDFCore.addStringObjectToDictionary(signature, "T", bs, seBinary);
                        if (!SBStrUtils.stringIsEmpty(currentSig.FMappingName)) {
                            SBPDFCore.addStringObjectToDictionary(signature, "TM",
                                    SBPDFCore.encodeTextString(currentSig.FMappingName), seBinary);
                        }
                        if (!SBStrUtils.stringIsEmpty(currentSig.FAlternateName)) {
                            SBPDFCore.addStringObjectToDictionary(signature, "TU",
                                    SBPDFCore.encodeTextString(currentSig.FAlternateName), seBinary);
                        }
                    }
                    /* Fill the first empty lock field entry with the signature name */
                    N = currentSig.getLockFields().getCount() - 1;
                    for (int j = 0; j <= N; j++) {
                        String lockField = currentSig.getLockFields().getString(j);
                        if ((lockField == null) || (lockField.length() == 0)) {
                            currentSig.getLockFields().setString(j, sigName);
                            break;
                        }
                    }
                    fieldLock = null;
                    if (currentSig.getSignatureType() == 2) {
                        fieldLock = new TElPDFDictionary(FPDFFile);
                        // An MDP signature always gets a lock entry. An explicit element signature
                        // gets action 1 with P 1. A lock action other than 0xFF is used with the
                        // lock fields. Otherwise action 2 names only this signature's own field.
                        if (currentSig.FExplicitElementSignature) {
                            SBPDF.addFieldMDPActionToDictionary(fieldLock, (short) 1);
                            SBPDFCore.addIntObjectToDictionary(fieldLock, "P", 1);
                        } else if (currentSig.getLockAction() != 0xFF) {
                            SBPDF.addFieldMDPActionToDictionary(fieldLock, currentSig.getLockAction());
                            SBPDF.addFieldMDPFieldsToDictionary(state.document, fieldLock, currentSig.getLockFields());
                        } else {
                            SBPDF.addFieldMDPActionToDictionary(fieldLock, (short) 2);
                            SBPDF.addFieldMDPFieldsToDictionary(state.document, fieldLock, currentSig.FSignatureName);
                        }
                    } else if ((currentSig.getSignatureType() == 1) && (currentSig.getLockAction() != 0xFF)) {
                        fieldLock = new TElPDFDictionary(FPDFFile);
                        SBPDF.addFieldMDPActionToDictionary(fieldLock, currentSig.getLockAction());
                        SBPDF.addFieldMDPFieldsToDictionary(state.document, fieldLock, currentSig.getLockFields());
                        SBPDFCore.addIntObjectToDictionary(fieldLock, "P",
                                signatureAllowedChangesToInt(state, currentSig.getLockAllowedChanges()));
                    }
                    if (fieldLock != null) {
                        SBPDFCore.addNameObjectToDictionary(fieldLock, "Type", "SigFieldLock");
                        fieldLock.setRender(true);
                        int[] objNumbers = {objNumber};
                        int[] genNumbers = {genNumber};
                        createIndirectObject(fieldLock, objNumbers, genNumbers);
                        objNumber = objNumbers[0];
                        genNumber = genNumbers[0];
                        // Any previous Lock entry is removed before the reference to the new lock
                        // dictionary is added.
                        TElPDFObject lockItem = signature.getItemByName("Lock");
                        if (lockItem != null) {
                            signature.remove(lockItem);
                        }
                        SBPDFCore.addReferenceToDictionary(signature, "Lock",
                                createReference(objNumber, genNumber));
                    }
                    /* Preserve the page of the existing field */
                    if (currentSig.FPreserveFieldInfo) {
                        N = state.document.getEmptySignatureFieldCount() - 1;
                        for (int j = 0; j <= N; j++) {
                            if (state.document.getEmptySignatureField(j).FAnnotObject == currentSig.FObject) {
                                currentSig.setPage(state.document.getEmptySignatureField(j).getPage());
                                break;
                            }
                        }
                    }
                    /* No page? Just add it on page 1. */
                    if (currentSig.getPage() < 0) {
                        currentSig.setPage(0);
                    }
                    // An out-of-range page moves to the last one, so page 7 of a 3-page document
                    // becomes page 2. With no pages the index becomes -1, pageInfo and state.Page
                    // end up null, and the widget part is skipped.
                    if (state.document.getPageInfoCount() <= currentSig.getPage()) {
                        currentSig.setPage(state.document.getPageInfoCount() - 1);
                    }
                    TElPDFPageInfo pageInfo;
                    if ((currentSig.getPage() >= 0) && (currentSig.getPage() < state.document.getPageInfoCount())) {
                        pageInfo = state.document.getPageInfo(currentSig.getPage());
                        state.Page = pageInfo.FPageObj;
                        state.Page = state.Page.getParent();
                        // state.Page is the indirect object holding the page dictionary. A page
                        // stored as a direct object gets no widget, Annots or P entry.
                        if (!(state.Page instanceof TElPDFIndirect)) {
                            state.Page = null;
                        }
                    } else {
                        pageInfo = null;
                        state.Page = null;
                    }
                    // Duplicate Annots references on the page are excluded unless the widget is
                    // placed on several pages. For MDP signatures they are always excluded.
                    if (!(currentSig.getWidgetProps().showOnMoreThanOnePage())
                            || (currentSig.getSignatureType() == 2)) {
                        excludeDuplicateAnnotsReferences(state, state.Page);
                    }
                    // Widget setup needs a page. A preserved field that keeps its existing
                    // appearance is left as it is.
                    if ((state.Page != null) && !((currentSig.FPreserveFieldInfo)
                            && !currentSig.getWidgetProps().FIgnoreExistingAppearance)) {
                        /* An existing field that is not an annotation itself: use its first widget kid */
                        if (currentSig.FPreserveFieldInfo && (ArrayHelper.compareStrings(SBPDFCore.getNameObjectFromDictionary(
                                signature, "Type", "", false), "Annot") != 0)) {
                            // Kids may be a direct array or a reference to one. Only the first kid
                            // of Type Annot is used.
                            TElPDFObject kids = SBPDFCore.getArrayObjectFromDictionary(signature, "Kids", false);
                            if ((kids instanceof TElPDFRef) && (((TElPDFRef) kids).getObj() != null)) {
                                kids = ((TElPDFRef) kids).getObj().getObj();
                            }
                            if (kids instanceof TElPDFArray) {
                                int last = (int) (((TElPDFArray) kids).getCount() - 1L);
                                for (int j = 0; j <= last; j++) {
                                    TElPDFObject kid = ((TElPDFArray) kids).getItem(j);
                                    if ((kid instanceof TElPDFRef) && (((TElPDFRef) kid).getObj() != null)) {
                                        kid = ((TElPDFRef) kid).getObj().getObj();
                                    }
                                    if ((kid instanceof TElPDFDictionary) && (ArrayHelper.compareStrings(
                                            SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary) kid, "Type", "", false),
                                            "Annot") == 0)) {
                                        // From here on signature is the widget kid, while
                                        // currentSig.FObject and signatureObjects still hold the
                                        // field. The widget gets Type, F, P, the appearance and
                                        // Rect, and the field gets V.
                                        signature = (TElPDFDictionary) kid;
                                        if (kid.getParent() instanceof TElPDFIndirect) {
                                            ((TElPDFIndirect) kid.getParent()).xrefAdd();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        SBPDFCore.addNameObjectToDictionary(signature, "Type", "Annot", true);
                        SBPDFCore.addNameObjectToDictionary(signature, "Subtype", "Widget", true);
                        // i is the index of currentSig here, set by the search for the first
                        // uncalculated entry, not by the MDP check. This branch applies when a
                        // type 2 signature sits first in the list and the current one comes after
                        // it.
                        if ((i > 0) && (((TElPDFSignature) FSignatureEntries.getItem(0)).FSignatureType == 2)) {
                            if (!(currentSig.FPreserveFieldInfo)) {
                                if (!state.document.FAdobe8Compatibility) {
                                    SBPDFCore.addIntObjectToDictionary(signature, "F",
                                            encodeWidgetProps(state, currentSig.getWidgetProps()), true);
                                } else {
                                    if (!currentSig.getInvisible()) {
                                        throw new EElPDFSignatureError(721182,
                                                "Current signature settings will make existent MDP signature invalid in Adobe Acrobat 8 and lower. Please either disable compatibility mode (Adobe8Compatibility property) or make signature invisible.");
                                    }
                                    /* Hidden widget for the existing MDP signature */
                                    SBPDFCore.addIntObjectToDictionary(signature, "F", 128, true);
                                }
                            }
                        } else if ((i == 0) || !(currentSig.FPreserveFieldInfo)) {
                            SBPDFCore.addIntObjectToDictionary(signature, "F",
                                    encodeWidgetProps(state, currentSig.getWidgetProps()), true);
                        }
                        // state.Page is non-null here because of the check guarding this block.
                        SBPDFCore.addReferenceToDictionary(signature, "P",
                                createReference(((TElPDFIndirect) state.Page).getObjNumber(),
                                        ((TElPDFIndirect) state.Page).getGenNumber()), true);
                        double offsetX;
                        double offsetY;
                        double right;
                        double top;
                        /* Generate the signature image data. Note, it is only required if the signature is to be shown */
                        if (currentSig.getInvisible()) {
                            createInvisibleSignatureWidgetAppearance(state, signature);
                            offsetX = 0.0;
                            offsetY = 0.0;
                            right = 0.0;
                            top = 0.0;
                        } else {
                            // The widget size is either the explicit values, a fixed 70x70 for
                            // auto size with auto font size, or a square derived from the font
                            // sizes.
                            if (!(currentSig.getWidgetProps().getAutoSize())) {
                                state.WidgetWidth = (double) currentSig.getWidgetProps().getWidthReal();
                                state.WidgetHeight = (double) currentSig.getWidgetProps().getHeightReal();
                            } else if (currentSig.getWidgetProps().getAutoFontSize()) {
                                state.WidgetWidth = 70.0;
                                state.WidgetHeight = 70.0;
                            } else {
                                /* Compute the signature height from the font sizes */
                                int height;
                                if (!(currentSig.getWidgetProps().getUseLegacyVisualStyle())) {
                                    // Example: section text 7.5, title 10 and section title 9 give
                                    // (45 + 20 + 18) * 66 / 59 + 4 = 96.85, rounded up to 97.
                                    height = (int) Math.ceil((currentSig.getWidgetProps().getSectionTextFontSize() * 6.0
                                            + (currentSig.getWidgetProps().getTitleFontSize() * 2.0
                                            + currentSig.getWidgetProps().getSectionTitleFontSize() * 2.0)) * 66.0 / 59.0 + 4.0);
                                } else {
                                    // Legacy style rounds each size up first and adds 8. The same
                                    // sizes give 8*6 + 10*2 + 9*2 + 8 = 94.
                                    height = (int) (Math.ceil(currentSig.getWidgetProps().getSectionTextFontSize()) * 6.0
                                            + (Math.ceil(currentSig.getWidgetProps().getTitleFontSize()) * 2.0
                                            + Math.ceil(currentSig.getWidgetProps().getSectionTitleFontSize()) * 2.0)) + 8;
                                }
                                state.WidgetHeight = height;
                                state.WidgetWidth = state.WidgetHeight;
                            }
                            state.WidgetRotate = currentSig.getWidgetProps().getRotate();
                            if (currentSig.getWidgetProps().getAutoRotate()) {
                                // AutoRotate cancels the page rotation. Rotate 0 on a page turned
                                // by 90 gives 270, and rotate 90 on a page turned by 270 gives
                                // 180.
                                state.WidgetRotate = (state.WidgetRotate + (360 - pageInfo.getRotate())) % 360;
                            }
                            // At 90 or 270 degrees the widget's width and height trade places.
                            if (state.WidgetRotate % 180 == 90) {
                                double swap = state.WidgetWidth;
                                state.WidgetWidth = state.WidgetHeight;
                                state.WidgetHeight = swap;
                            }
                            // The existing field's size is applied after the swap, so it is used
                            // as stored, unrotated.
                            if ((currentSig.FPreserveFieldInfo)
                                    && (currentSig.getWidgetProps().getAutoSize() && (currentSig.getWidgetProps().getUseExistingSize()))) {
                                N = state.document.getEmptySignatureFieldCount() - 1;
                                for (int j = 0; j <= N; j++) {
                                    if (state.document.getEmptySignatureField(j).FAnnotObject == currentSig.FObject) {
                                        state.WidgetWidth = state.document.getEmptySignatureField(j).getWidth();
                                        state.WidgetHeight = state.document.getEmptySignatureField(j).getHeight();
                                        break;
                                    }
                                }
                            }
                            // pageURX and pageURY bound the anchored positions. They come from the
                            // crop box when one is set, else from the page size.
                            double pageURX;
                            double pageURY;
                            if (!pageInfo.cropBoxEmpty()) {
                                pageURX = pageInfo.getCropURX();
                                pageURY = pageInfo.getCropURY();
                            } else {
                                pageURX = pageInfo.getWidth();
                                pageURY = pageInfo.getHeight();
                            }
                            /* Until the swap below, offsetX holds the vertical offset and offsetY the horizontal one */
                            TSBPDFWidgetPositionAnchor a;
                            if (!currentSig.getWidgetProps().getAutoPos()) {
                                a = currentSig.getWidgetProps().getPositionAnchor();
                                // The user X offset goes into offsetY and the user Y offset into
                                // offsetX. The swap further down puts them back, except for a
                                // non-default anchor on a page turned by 90 or 270 degrees.
                                offsetY = currentSig.getWidgetProps().getOffsetXReal();
                                offsetX = currentSig.getWidgetProps().getOffsetYReal();
                            } else if (!currentSig.getWidgetProps().getAutoRotate()) {
                                a = TSBPDFWidgetPositionAnchor.ppaDefault;
                                double pageTop;
                                if (!pageInfo.cropBoxEmpty()) {
                                    // Automatic placement without AutoRotate computes lower-left
                                    // coordinates directly, 55 units from the right edge and 45
                                    // from the top. For example, a 612x792 page and a 100x100
                                    // widget give x = 457, y = 647. A page smaller than the widget
                                    // plus margins clamps to 0.
                                    offsetY = SBUtils.max(0.0,
                                            (int) ArrayHelper.round(pageInfo.getCropURX()) - state.WidgetWidth - 55.0);
                                    pageTop = (int) ArrayHelper.round(pageInfo.getCropURY());
                                } else {
                                    offsetY = SBUtils.max(0.0, pageInfo.getWidth() - state.WidgetWidth - 55.0);
                                    pageTop = pageInfo.getHeight();
                                }
                                offsetX = SBUtils.max(0.0, pageTop - state.WidgetHeight - 45.0);
                            } else {
                                // With AutoRotate the same 55 and 45 margins are given as offsets
                                // from the top-right anchor, which the rotation switch then
                                // remaps.
                                a = TSBPDFWidgetPositionAnchor.ppaTopRight;
                                offsetX = 45.0;
                                offsetY = 55.0;
                            }
                            /* Adjust the anchor, or the offsets, to the page rotation */
                            switch (a.fpcOrdinal()) {
                                case 1:
                                    switch (pageInfo.getRotate()) {
                                        case 90:
                                            a = TSBPDFWidgetPositionAnchor.ppaBottomRight;
                                            break;
                                        case 180:
                                            a = TSBPDFWidgetPositionAnchor.ppaTopRight;
                                            break;
                                        case 270:
                                            a = TSBPDFWidgetPositionAnchor.ppaTopLeft;
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (pageInfo.getRotate()) {
                                        case 90:
                                            a = TSBPDFWidgetPositionAnchor.ppaTopRight;
                                            break;
                                        case 180:
                                            a = TSBPDFWidgetPositionAnchor.ppaTopLeft;
                                            break;
                                        case 270:
                                            a = TSBPDFWidgetPositionAnchor.ppaBottomLeft;
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (pageInfo.getRotate()) {
                                        case 90:
                                            a = TSBPDFWidgetPositionAnchor.ppaBottomLeft;
                                            break;
                                        case 180:
                                            a = TSBPDFWidgetPositionAnchor.ppaBottomRight;
                                            break;
                                        case 270:
                                            a = TSBPDFWidgetPositionAnchor.ppaTopRight;
                                            break;
                                    }
                                    break;
                                case 4:
                                    switch (pageInfo.getRotate()) {
                                        case 90:
                                            a = TSBPDFWidgetPositionAnchor.ppaTopLeft;
                                            break;
                                        case 180:
                                            a = TSBPDFWidgetPositionAnchor.ppaBottomLeft;
                                            break;
                                        case 270:
                                            a = TSBPDFWidgetPositionAnchor.ppaBottomRight;
                                            break;
                                    }
                                    break;
                                case 5:
                                    switch (pageInfo.getRotate()) {
                                        case 90:
                                            offsetX = -offsetX;
                                            break;
                                        case 180:
                                            offsetY = -offsetY;
                                            offsetX = -offsetX;
                                            break;
                                        case 270:
                                            offsetY = -offsetY;
                                            break;
                                    }
                                    break;
                            }
                            /* The offsets stay swapped only for a non-default anchor on a page turned by 90 or 270 degrees */
                            if ((a.fpcOrdinal() == 0) || (pageInfo.getRotate() % 180 != 90)) {
                                double swap = offsetX;
                                offsetX = offsetY;
                                offsetY = swap;
                            }
                            /* Turn the offsets into a position relative to the page's lower left corner */
                            switch (a.fpcOrdinal()) {
                                case 2:
                                    offsetX = SBUtils.max(0.0, pageURX - state.WidgetWidth - offsetX);
                                    break;
                                case 3:
                                    offsetY = SBUtils.max(0.0, pageURY - state.WidgetHeight - offsetY);
                                    break;
                                case 4:
                                    offsetX = SBUtils.max(0.0, pageURX - state.WidgetWidth - offsetX);
                                    offsetY = SBUtils.max(0.0, pageURY - state.WidgetHeight - offsetY);
                                    break;
                                case 5:
                                    // For example, pageURX 612, width 100 and offsetX 10 give (612
                                    // - 100) * 0.5 + 10 = 266.
                                    offsetX = SBUtils.max(0.0, (pageURX - state.WidgetWidth) * 0.5 + offsetX);
                                    offsetY = SBUtils.max(0.0, (pageURY - state.WidgetHeight) * 0.5 + offsetY);
                                    break;
                            }
                            // Rect is given as lower-left and upper-right corners. For an
                            // invisible signature all four values are 0.
                            right = state.WidgetWidth + offsetX;
                            top = state.WidgetHeight + offsetY;
                            createSignatureWidgetAppearance(state, currentSig, signature);
                            if (!(currentSig.FPreserveFieldInfo)) {
                                SBPDFCore.addStringObjectToDictionary(signature, "DA",
                                        SBUtils.bytesOfString("/Helv 0 Tf 0 g "), TPDFStringEncoding.seBinary);
                            }
                            if (signature.getItemByName("MK") == null) {
                                TElPDFDictionary mk = new TElPDFDictionary(FPDFFile);
                                mk.setRender(true);
                                signature.add(SBUtils.bytesOfString("MK"), mk);
                            }
                        }
                        /* Add the widget to its page. An invisible signature gets no widget there
                           unless option 2 is set. */
                        if ((!currentSig.getInvisible()) || ((currentSig.getOptions() & 2) == 2)) {
                            // Only a newly created field, the one with ref set, is appended to the
                            // page's Annots. An existing field is not appended.
                            if ((ref != null) && (state.Page != null)) {
                                annots = ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).getItemByName("Annots");
                                // An Annots reference with no object behind it is dropped, and a
                                // new direct array is created.
                                if ((annots instanceof TElPDFRef) && (((TElPDFRef) annots).getObj() == null)) {
                                    ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).removeItemByName("Annots");
                                    annots = null;
                                }
                                if (annots == null) {
                                    annots = new TElPDFArray(FPDFFile);
                                    ((TElPDFArray) annots).add(ref);
                                    ((TElPDFArray) annots).setRender(true);
                                    ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).add(SBUtils.bytesOfString("Annots"), annots);
                                } else {
                                    /* The page gets a direct copy of a referenced Annots array */
                                    if ((annots instanceof TElPDFRef) && (((TElPDFRef) annots).getObj() != null)) {
                                        // An Annots reference to something other than an array is
                                        // replaced by a new empty array before the widget is
                                        // added.
                                        TElPDFObject annotsObj = ((TElPDFRef) annots).getObj().getObj();
                                        if (!(annotsObj instanceof TElPDFArray)) {
                                            annots = new TElPDFArray(FPDFFile);
                                        } else {
                                            annots = ((TElPDFArray) annotsObj).createCopy();
                                        }
                                        ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).removeItemByName("Annots");
                                        ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).add(SBUtils.bytesOfString("Annots"), annots);
                                    }
                                    if (annots instanceof TElPDFArray) {
                                        ((TElPDFArray) annots).add(ref);
                                        ((TElPDFArray) annots).setRender(true);
                                        if ((annots.getParent() != null) && (annots.getParent() instanceof TElPDFIndirect)) {
                                            ((TElPDFIndirect) ((TElPDFArray) annots).getParent()).xrefAdd();
                                        }
                                    }
                                }
                                if (annots instanceof TElPDFArray) {
                                    ((TElPDFArray) annots).setBetween(SBUtils.bytesOfString(PdfSigner.literal(" ")));
                                }
                            } else if (state.Page != null) {
                                annots = ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).getItemByName("Annots");
                                if ((annots instanceof TElPDFRef) && (((TElPDFRef) annots).getObj() != null)) {
                                    TElPDFObject annotsObj = ((TElPDFRef) annots).getObj().getObj();
                                    TElPDFObject annotsCopy;
                                    if (!(annotsObj instanceof TElPDFArray)) {
                                        annotsCopy = new TElPDFArray(FPDFFile);
                                    } else {
                                        annotsCopy = ((TElPDFArray) annotsObj).createCopy();
                                    }
                                    ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).removeItemByName("Annots");
                                    ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).add(SBUtils.bytesOfString("Annots"), annotsCopy);
                                    ((TElPDFArray) annotsCopy).setBetween(SBUtils.bytesOfString(PdfSigner.literal(" ")));
                                }
                            }
                        }
                        // A preserved field with automatic position keeps its Rect. Every other
                        // widget gets a fresh Rect, with the old one removed first.
                        if (!(currentSig.FPreserveFieldInfo) || !(currentSig.getWidgetProps().getAutoPos())) {
                            if (signature.getItemByName("Rect") != null) {
                                signature.removeItemByName("Rect");
                            }
                            SBPDFCore.addRealRectangleObjectToDictionary(signature, "Rect", offsetX, offsetY, right, top);
                        }
                        ((TElPDFIndirect) state.Page).xrefAdd();
                    }
                    /* Add the widget to the pages mentioned in PagesToPlaceOn */
                    if (currentSig.getWidgetProps().showOnMoreThanOnePage()) {
                        // annotsArrays records the arrays already given the widget, so an array
                        // reached from several pages gets it only once.
                        ArrayList annotsArrays = new ArrayList();
                        try {
                            annots = ((TElPDFDictionary) ((TElPDFIndirect) state.Page).getObj()).getItemByName("Annots");
                            if ((annots instanceof TElPDFRef) && (((TElPDFRef) annots).getObj() != null)) {
                                annotsArrays.add(((TElPDFRef) annots).getObj().getObj());
                            }
                            N = state.document.getPageInfoCount() - 1;
                            for (int j = 0; j <= N; j++) {
                                if (currentSig.getWidgetProps().getPagesToPlaceOn(j)) {
                                    TElPDFObject page = state.document.getPageInfo(j).FPageObj.getParent();
                                    if ((state.Page != page) && (page instanceof TElPDFIndirect)) {
                                        // Only a new field is added to other pages. Every listed
                                        // page other than the main one is still passed to xrefAdd.
                                        if (ref != null) {
                                            TElPDFObject pageAnnots = ((TElPDFDictionary) ((TElPDFIndirect) page).getObj()).getItemByName("Annots");
                                            if (pageAnnots != null) {
                                                if ((pageAnnots instanceof TElPDFRef) && (((TElPDFRef) pageAnnots).getObj() != null)) {
                                                    TElPDFObject annotsObj = ((TElPDFRef) pageAnnots).getObj().getObj();
                                                    if (!(annotsObj instanceof TElPDFArray)) {
                                                        pageAnnots = new TElPDFArray(FPDFFile);
                                                    } else {
                                                        pageAnnots = ((TElPDFArray) annotsObj).createCopy();
                                                    }
                                                    ((TElPDFDictionary) ((TElPDFIndirect) page).getObj()).removeItemByName("Annots");
                                                    ((TElPDFDictionary) ((TElPDFIndirect) page).getObj()).add(SBUtils.bytesOfString("Annots"), pageAnnots);
                                                }
                                                /* An Annots array shared between pages gets the widget only once */
                                                int index = annotsArrays.indexOf(pageAnnots);
                                                if ((pageAnnots instanceof TElPDFArray) && (index < 0)) {
                                                    ((TElPDFArray) pageAnnots).add(ref);
                                                    ((TElPDFArray) pageAnnots).setRender(true);
                                                    if ((pageAnnots.getParent() != null) && (pageAnnots.getParent() instanceof TElPDFIndirect)) {
                                                        ((TElPDFIndirect) ((TElPDFArray) pageAnnots).getParent()).xrefAdd();
                                                    }
                                                    annotsArrays.add(pageAnnots);
                                                }
                                            } else {
                                                /* Add a fresh new array to the page */
                                                pageAnnots = new TElPDFArray(FPDFFile);
                                                ((TElPDFArray) pageAnnots).add(ref);
                                                ((TElPDFArray) pageAnnots).setRender(true);
                                                ((TElPDFDictionary) ((TElPDFIndirect) page).getObj()).add(SBUtils.bytesOfString("Annots"), pageAnnots);
                                            }
                                            if (pageAnnots instanceof TElPDFArray) {
                                                ((TElPDFArray) pageAnnots).setBetween(SBUtils.bytesOfString(PdfSigner.literal(" ")));
                                            }
                                        }
                                        ((TElPDFIndirect) page).xrefAdd();
                                    }
                                }
                            }
                        } finally {
                            Object[] os = {annotsArrays};
                            SBUtils.freeAndNil(os);
                        }
                    }
                    // Every pass adds its field here, including passes that continue the loop.
                    signatureObjects.add(currentSig.FObject);
                    // A non-MDP signature whose handler cleared the flag goes round again. Its
                    // field is already in signatureObjects, so the value created on the final pass
                    // is referenced from every field. MDP signatures always stop after one pass.
                    if ((currentSig.getSignatureType() != 2) && !TSBBoolean.assign(signatureValueExists)) {
                        continue;
                    }
                    // A signature created as an empty field gets no signature value.
                    if (!currentSig.FEmptyField) {
                        /* The signature value dictionary, referenced from every field collected above */
                        TElPDFDictionary signatureValue = new TElPDFDictionary(FPDFFile);
                        signatureValue.setRender(true);
                        setupSignatureInfo(state, currentSig, signatureValue);
                        int[] objNumbers = {objNumber};
                        int[] genNumbers = {genNumber};
                        createIndirectObject(signatureValue, objNumbers, genNumbers);
                        int valueObjNumber = objNumbers[0];
                        int valueGenNumber = genNumbers[0];
                        // All fields from all passes refer to the same value object.
                        N = signatureObjects.getCount() - 1;
                        for (int j = 0; j <= N; j++) {
                            ((TElPDFDictionary) signatureObjects.getItem(j)).add(SBUtils.bytesOfString(PdfSigner.literal("V")),
                                    createReference(valueObjNumber, valueGenNumber));
                        }
                        if (currentSig.getSignatureType() == 1) {
                            currentSig.clearByteRanges();
                        } else if (currentSig.getSignatureType() == 2) {
                            // obj still holds the Root dictionary taken at the start, and nothing
                            // in between reassigns it. DocMDP lands in Root's Perms only because
                            // of that, so keep obj untouched in the code above.
                            TElPDFDictionary perms = SBPDFCore.getDictionaryObjectFromDictionary((TElPDFDictionary) obj,
                                    "Perms", false);
                            if (perms == null) {
                                TElPDFDictionary newPerms = new TElPDFDictionary(FPDFFile);
                                newPerms.add(SBUtils.bytesOfString("DocMDP"), createReference(valueObjNumber, valueGenNumber));
                                newPerms.setRender(true);
                                ((TElPDFDictionary) obj).add(SBUtils.bytesOfString("Perms"), newPerms);
                            } else {
                                perms.add(SBUtils.bytesOfString("DocMDP"), createReference(valueObjNumber, valueGenNumber));
                                perms.setRender(true);
                            }
                            /* Some annotations could be unnamed. Name them. */
                            N = state.document.getPageInfoCount() - 1;
                            for (int j = 0; j <= N; j++) {
                                TElPDFObject pageAnnots = state.document.getPageInfo(j).FPageObj.getItemByName("Annots");
                                if ((pageAnnots instanceof TElPDFRef) && (((TElPDFRef) pageAnnots).getObj() != null)) {
                                    pageAnnots = ((TElPDFRef) pageAnnots).getObj().getObj();
                                }
                                if (pageAnnots instanceof TElPDFArray) {
                                    int last = (int) (((TElPDFArray) pageAnnots).getCount() - 1L);
                                    for (int k = 0; k <= last; k++) {
                                        TElPDFObject annot = ((TElPDFArray) pageAnnots).getItem(k);
                                        if ((annot instanceof TElPDFRef) && (((TElPDFRef) annot).getObj() != null)) {
                                            annot = ((TElPDFRef) annot).getObj().getObj();
                                        }
                                        if ((annot instanceof TElPDFDictionary)
                                                && (ArrayHelper.compareStrings(SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary) annot,
                                                "FT", "", false), "Sig") != 0)) {
                                            byte[] annotName = SBPDFCore.getStringObjectFromDictionary((TElPDFDictionary) annot,
                                                    "NM", false);
                                            if ((annotName != null) && (annotName.length != 0)) {
                                                continue;
                                            }
                                            TElPDFString nameString = SBPDFCore.addStringObjectToDictionary((TElPDFDictionary) annot,
                                                    "NM", SBUtils.bytesOfString(SBUtils.generateGUID()),
                                                    TPDFStringEncoding.seBinary);
                                            if (((TElPDFDictionary) annot).getParent() instanceof TElPDFIndirect) {
                                                ((TElPDFIndirect) ((TElPDFDictionary) annot).getParent()).xrefAdd();
                                            }
                                            // The new NM string goes through encryptCallback only
                                            // when the document is signed and encrypted, or was
                                            // decrypted.
                                            if (state.document.FSignAndEncrypt || state.document.FDecrypted) {
                                                state.document.encryptCallback(nameString);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            } finally {
                // signatureObjects, the encoding table and sigName are released on normal exit, on
                // early return and on exceptions.
                Object[] os = {signatureObjects};
                SBUtils.freeAndNil(os);
                int[][] encodingDiff = new int[1][];
                ArrayHelper.initIntArrays(encodingDiff, 0);
                encodingDiff[0] = state.EncodingDiff;
                SBUtils.releaseArray(encodingDiff, 0);
                state.EncodingDiff = encodingDiff[0];
                String[] names = new String[1];
                ArrayHelper.initStrings(names, 0);
                names[0] = sigName;
                SBUtils.releaseString(names);
            }
        } catch (Throwable e) {
            // Every throwable, checked or not, leaves through rethrow.
            throw rethrow(e);
        }
    }
}
