package obnorix.PDF;

import support.ArrayHelper;
import support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.DC.TElDCParameters;

/**
 * A PDF document being signed. It keeps the signature entries, the empty signature fields and a
 * record of every removed signature or field. Once FSignatureUpdatePerformed is set, the add and
 * remove methods refuse any further change.
 */
public class TElPDFDocument extends TSBBaseObject
{
    protected TSBPDFProgressEvent FOnProgress = new TSBPDFProgressEvent();
    protected ArrayList FSignatureEntries = new ArrayList();
    protected ArrayList FRemovedSignatures = new ArrayList();
    protected TElPDFFile FPDFFile = new TElPDFFile(null);
    protected boolean FEncrypted = false;
    protected boolean FDecrypted = false;
    protected ArrayList FEmptySigFields;
    protected boolean FSignatureUpdatePerformed;
    protected short FDecryptionMode;

    // Collects the /Contents strings of all signatures, followed by the DigestValue strings of their references
    public final void getSignatureContentsObj(ArrayList list)
    {
        try
        {
            // Whatever the caller's list held is discarded. On return it holds only the strings
            // found in this document.
            list.clear();
            if (!FEncrypted)
            {
                // Only the catalog tree is followed here: Perms/UR3 first, then AcroForm/Fields.
                // Signatures that are not reachable from those entries are not reported.
                TElPDFObject obj = FPDFFile.getTrailer().getItemByName("Root");
                if (obj != null && (obj instanceof TElPDFRef))
                {
                    TElPDFRef objRef = (TElPDFRef)obj;

                    if (objRef.getObj().getObj() instanceof TElPDFDictionary)
                    {
                        TElPDFObject obj1 = ((TElPDFDictionary)objRef.getObj().getObj()).getItemByName("Perms");

                        if (obj1 instanceof TElPDFRef)
                            obj1 = ((TElPDFRef)obj1).getObj().getObj();

                        if (obj1 != null)
                        {
                            if (obj1 instanceof TElPDFDictionary)
                            {
                                obj1 = ((TElPDFDictionary)obj1).getItemByName("UR3");

                                if (obj1 instanceof TElPDFRef)
                                    obj1 = ((TElPDFRef)obj1).getObj().getObj();

                                if (obj1 instanceof TElPDFDictionary)
                                {
                                    TElPDFObject obj2 = ((TElPDFDictionary)obj1).getItemByName("Contents");

                                    if (obj2 instanceof TElPDFString)
                                    {
                                        list.add(obj2);
                                    }
                                }
                            }
                        }

                        TElPDFObject obj3 = ((TElPDFDictionary)objRef.getObj().getObj()).getItemByName("AcroForm");
                        if (obj3 instanceof TElPDFRef)
                            obj3 = ((TElPDFRef)obj3).getObj().getObj();

                        if (obj3 != null)
                        {
                            if (obj3 instanceof TElPDFDictionary)
                            {
                                obj3 = ((TElPDFDictionary)obj3).getItemByName("Fields");

                                if (obj3 != null)
                                {
                                    if (obj3 instanceof TElPDFRef)
                                    {
                                        TElPDFRef fieldsRef = (TElPDFRef)obj3;

                                        if (fieldsRef.getObj().getObj() instanceof TElPDFArray)
                                            obj3 = fieldsRef.getObj().getObj();
                                    }
                                }

                                if (obj3 != null && (obj3 instanceof TElPDFArray))
                                {
                                    TElPDFArray fields = (TElPDFArray)obj3;

                                    ArrayList fieldsToCheck = new ArrayList();
                                    try
                                    {

                                        // An empty Fields array gives lastField = -1, and the loop
                                        // body is skipped. With 3 fields, lastField = 2 and
                                        // indices 0, 1, 2 are visited.
                                        int lastField = (int)(fields.getCount() - 1);
                                        int firstField = 0;
                                        if (firstField <= lastField)
                                        {
                                            int fieldIndex = firstField;
                                            do
                                            {
                                                TElPDFObject val;
                                                if (!(fields.getItem(fieldIndex) instanceof TElPDFRef))
                                                    val = fields.getItem(fieldIndex);
                                                else
                                                    val = ((TElPDFRef)fields.getItem(fieldIndex)).getObj().getObj();

                                                // Only field dictionaries are kept. Array items of
                                                // any other type are dropped before expandFields
                                                // sees the list.
                                                if (val instanceof TElPDFDictionary)
                                                    fieldsToCheck.add(val);

                                                ++fieldIndex;
                                            } while (lastField > fieldIndex - 1);

                                        }

                                        expandFields(fieldsToCheck);

                                        int lastCheck = fieldsToCheck.getCount() - 1;
                                        int firstCheck = 0;
                                        if (firstCheck <= lastCheck)
                                        {
                                            int checkIndex = firstCheck;
                                            do
                                            {
                                                TElPDFObject fval = (TElPDFObject)fieldsToCheck.getItem(checkIndex);
                                                if (fval instanceof TElPDFRef)
                                                    fval = ((TElPDFRef)fval).getObj().getObj();

                                                if (fval instanceof TElPDFDictionary)
                                                {
                                                    TElPDFObject obj4 = ((TElPDFDictionary)fval).getItemByName("FT");
                                                    // The field type is lower-cased before comparison,
                                                    // so "Sig", "SIG" and "sig" all match.
                                                    if (obj4 instanceof TElPDFName
                                                            && SBStrUtils.stringToLowerInvariant(((TElPDFName)obj4).getName()).equals("sig"))
                                                    {
                                                        TElPDFObject obj5 = ((TElPDFDictionary)fval).getItemByName("V");
                                                        if (obj5 instanceof TElPDFRef)
                                                            obj5 = ((TElPDFRef)obj5).getObj().getObj();

                                                        if (obj5 instanceof TElPDFDictionary)
                                                        {
                                                            TElPDFObject obj6 = ((TElPDFDictionary)obj5).getItemByName("Contents");
                                                            // Fields with a V value but no Contents string, or
                                                            // with V missing, add nothing.
                                                            if (obj6 instanceof TElPDFString)
                                                            {
                                                                list.add(obj6);
                                                            }
                                                        }
                                                    }
                                                }
                                                ++checkIndex;
                                            } while (lastCheck > checkIndex - 1);

                                        }
                                    }
                                    finally
                                    {
                                        {
                                            // freeAndNil takes its argument by reference
                                            Object[] holder = {fieldsToCheck};
                                            SBUtils.freeAndNil(holder);
                                            fieldsToCheck = (ArrayList)holder[0];
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                String typeName = "";
                try
                {
                    int lastObject = (int)(FPDFFile.getRoot().getCount() - 1);

                    // Encrypted documents are not walked from the catalog. Every object in the
                    // file root is examined instead, and signature dictionaries are picked out by
                    // their keys.
                    int objectIndex = -1;
                    if (lastObject >= 0)
                    {
                        typeName = "";
                        do
                        {
                            // objectIndex starts at -1 and is advanced at the top of the loop. The
                            // continue statements below then jump to the while test with the index
                            // already moved on. Moving the increment to the bottom would turn
                            // every continue into an endless loop.
                            ++objectIndex;
                            TElPDFObject obj10 = FPDFFile.getRoot().getItem(objectIndex);

                            if (!(obj10 instanceof TElPDFRef))
                            {
                                if (obj10 instanceof TElPDFIndirect)
                                    obj10 = ((TElPDFIndirect)obj10).getObj();
                            }
                            else
                            {
                                try
                                {
                                    if (((TElPDFRef)obj10).getObj() != null)
                                        obj10 = ((TElPDFRef)obj10).getObj().getObj();
                                    else
                                        obj10 = null;
                                }
                                catch (Exception e2)
                                {
                                    // When the default handler returns true the exception is
                                    // rethrown. Otherwise an unreadable reference counts as
                                    // absent, and the scan goes on with the next object.
                                    if (SBBaseClasses.defaultExceptionHandler(e2, getInternalObjectID()))
                                        throw e2;

                                    obj10 = null;
                                }
                            }

                            if (obj10 instanceof TElPDFDictionary)
                            {
                                // Type is tried first and FT only as a fallback, so a field
                                // dictionary with FT but no Type still gets a name to test.
                                typeName = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)obj10, "Type", "", false);
                                if (typeName == null || typeName.length() == 0)
                                    typeName = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)obj10, "FT", "", false);

                                // The catalog is swapped for its Perms entry and handled like any
                                // other dictionary. Perms must be a direct dictionary here; a
                                // reference to one is skipped.
                                if (SBStrUtils.compareStr(typeName, "Catalog") == 0)
                                {
                                    obj10 = ((TElPDFDictionary)obj10).getItemByName("Perms");
                                    if (!(obj10 instanceof TElPDFDictionary))
                                        continue;

                                    // typeName is cleared so that the UR3 lookup below runs on the
                                    // Perms dictionary.
                                    typeName = "";
                                }

                                if (typeName == null || typeName.length() == 0)
                                {
                                    TElPDFObject obj12 = ((TElPDFDictionary)obj10).getItemByName("UR3");
                                    if (obj12 != null)
                                    {
                                        // UR3 must be a direct dictionary here. When it is, its
                                        // own Type replaces typeName and UR3 becomes the object
                                        // whose Contents is taken.
                                        if (!(obj12 instanceof TElPDFDictionary))
                                            continue;

                                        typeName = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)obj12, "Type", "", false);
                                        obj10 = obj12;
                                    }
                                }

                                // Sig and DocTimeStamp dictionaries qualify. So does any
                                // dictionary that has both SubFilter and ByteRange, whatever its
                                // type name.
                                if ((SBStrUtils.compareStr(typeName, "Sig") == 0)
                                        || ((SBStrUtils.compareStr(typeName, "DocTimeStamp") == 0))
                                        || (((TElPDFDictionary)obj10).getItemByName("SubFilter") != null && ((TElPDFDictionary)obj10).getItemByName("ByteRange") != null))
                                {
                                    obj10 = ((TElPDFDictionary)obj10).getItemByName("Contents");
                                    if (obj10 instanceof TElPDFString)
                                    {
                                        list.add(obj10);
                                    }
                                }
                            }
                        } while (lastObject > objectIndex);

                    }

                }
                finally
                {
                    {
                        // releaseString takes its argument by reference
                        String[] holder = new String[1];
                        ArrayHelper.initialize(holder, 0);
                        holder[0] = typeName;
                        SBUtils.releaseString(holder);
                    }
                }
            }

            // Digests are gathered in a separate list and appended only after the scan. The result
            // is all Contents strings first, then all DigestValue strings. lastContents is fixed
            // before the loop, so appended digests are never scanned for further references.
            ArrayList hashList = new ArrayList();
            try
            {
                int lastContents = list.getCount() - 1;

                int contentsIndex = 0;
                if (contentsIndex <= lastContents)
                {
                    do
                    {
                        if ((DestructibleObject)list.getItem(contentsIndex) instanceof TElPDFString)
                        {
                            // A Contents string's parent is the signature dictionary that holds
                            // it. Its Reference array lists the signature reference dictionaries.
                            TElPDFObject obj18 = ((TElPDFString)list.getItem(contentsIndex)).getParent();
                            if (obj18 instanceof TElPDFDictionary)
                            {
                                TElPDFArray referenceArr = SBPDFCore.getArrayObjectFromDictionary((TElPDFDictionary)obj18, "Reference", false);
                                if (referenceArr instanceof TElPDFArray)
                                {
                                    int lastReference = (int)(referenceArr.getCount() - 1);

                                    int referenceIndex = 0;
                                    if (referenceIndex <= lastReference)
                                    {
                                        do
                                        {
                                            TElPDFObject obj20 = referenceArr.getItem(referenceIndex);

                                            if (obj20 instanceof TElPDFRef)
                                                obj20 = ((TElPDFRef)obj20).getObj().getObj();

                                            if (obj20 instanceof TElPDFDictionary)
                                            {
                                                TElPDFObject obj21 = ((TElPDFDictionary)obj20).getItemByName("DigestValue");
                                                if (obj21 instanceof TElPDFString)
                                                {
                                                    hashList.add(obj21);
                                                }
                                            }
                                            ++referenceIndex;
                                        } while (lastReference > referenceIndex - 1);

                                    }
                                }
                            }
                        }
                        ++contentsIndex;
                    } while (lastContents > contentsIndex - 1);

                }

                int lastHash = hashList.getCount() - 1;

                int hashIndex = 0;
                if (hashIndex <= lastHash)
                {
                    do
                    {
                        list.add(hashList.getItem(hashIndex));
                        ++hashIndex;
                    } while (lastHash > hashIndex - 1);

                }

            }
            finally
            {
                {
                    Object[] holder = {hashList};
                    SBUtils.freeAndNil(holder);
                    hashList = (ArrayList)holder[0];
                }
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }

    }

    public final boolean handlePDFFileProgress(DestructibleObject sender, int progressType)
    {
        // With no progress handler assigned, the result is false. Otherwise the handler's own
        // result is returned. sender is not used.
        if (FOnProgress.method.code == null)
            return false;
        else
            return FOnProgress.invoke(this, progressType);
    }

    public final TElDCAsyncState initiateAsyncOperation()
    {
        // This overload defaults to the PKCS#1 method, no DC parameters and an empty attribute
        // digest.
        Object signMethod = TSBDCAsyncSignMethod.asmPKCS1;
        Object params = null;
        return internalInitiateAsyncOperation((TSBDCAsyncSignMethod)signMethod, (TElDCParameters)params, SBUtils.emptyArray());
    }

    public final void removeEmptySignatureField(int index)
    {
        // Removal with a reason code of 0.
        short reason = 0;
        removeEmptySignatureField(index, reason);
    }

    public final void removeSignature(int index)
    {
        short reason = 0;
        removeSignature(index, reason);
    }

    public final int addSignature(int index)
    {
        // Checks run in this order. Encrypted documents are refused. A decrypted one is allowed
        // only in decryption mode 2. No change is allowed after a signature update.
        if (getEncrypted())
            throw new EElPDFDocumentError(721169, "Cannot sign encrypted document");

        if (FDecrypted)
            if (FDecryptionMode != 2)
                throw new EElPDFDocumentError(721174, "Cannot sign encrypted document. Invalid decryption mode.");

        if (FSignatureUpdatePerformed)
            throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");

        int lastEntry = FSignatureEntries.getCount() - 1;

        int entryIndex = 0;
        if (entryIndex <= lastEntry)
        {
            do
            {
                // Any signature entry that is not yet calculated blocks a new one, so at most one
                // pending signature exists at a time.
                if (!((TElPDFSignature)FSignatureEntries.getItem(entryIndex)).FCalculated)
                {
                    throw new EElPDFDocumentError(721185, "Cannot add more than one signature");
                }
                ++entryIndex;
            } while (lastEntry > entryIndex - 1);

        }

        // An index outside the empty-field range returns -1 rather than throwing, unlike the
        // remove methods.
        int result = -1;
        if (index >= 0 && getEmptySignatureFieldCount() > index)
        {
            // The field's data is copied into the new signature. The field itself stays in
            // FEmptySigFields.
            TElPDFSignatureInfo info = getEmptySignatureField(index);

            TElPDFSignature signature = new TElPDFSignature(this);
            // Signing time is taken as the current UTC time when the signature is added, not when
            // it is computed.
            signature.setSigningTime(SBDateUtils.dateTimeUtcNow());

            // The returned value is the new signature's position in FSignatureEntries.
            result = FSignatureEntries.add(signature);
            // The new signature reuses the empty field's annotation object and keeps its field
            // names, page and lock settings.
            signature.FObject = info.FAnnotObject;
            signature.FPreserveFieldInfo = true;
            signature.setInvisible(false);
            signature.FSignatureName = info.FFieldName;
            signature.FAlternateName = info.FAlternateName;
            signature.FMappingName = info.FMappingName;
            signature.setPage(info.getPage());
            signature.setLockAction(info.getRequiredLockAction());
            signature.getLockFields().setText(info.getRequiredLockFields().getText());
            signature.setLockAllowedChanges(info.getRequiredAllowedChanges());
        }
        return result;
    }

    public final TElDCAsyncState initiateAsyncOperation(TSBDCAsyncSignMethod method)
    {
        Object params = null;
        return internalInitiateAsyncOperation(method, (TElDCParameters)params, SBUtils.emptyArray());
    }

    public final void removeEmptySignatureField(int index, short reason)
    {
        if (FSignatureUpdatePerformed)
            throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");

        // An out-of-range index throws, and neither list is changed.
        if (index < 0 || FEmptySigFields.getCount() <= index)
            throw new EElPDFError(720899, "Index out of bounds (%d)", index);

        // The field is recorded in FRemovedSignatures, with its reason, before it is taken out of
        // the list. The removal is therefore still known after the index is gone.
        TElPDFRemovedSignatureInfo removedInfo = new TElPDFRemovedSignatureInfo((TElPDFSignatureInfo)FEmptySigFields.getItem(index), reason);
        FRemovedSignatures.add(removedInfo);

        FEmptySigFields.removeAt(index);
    }

    public final void removeSignature(int index, short reason)
    {
        if (FSignatureUpdatePerformed)
            throw new EElPDFSignatureError(721175, "Cannot modify document after signature update");

        if (index < 0 || FSignatureEntries.getCount() <= index)
            throw new EElPDFError(720899, "Index out of bounds (%d)", index);

        // A removed signature is recorded with its reason before it leaves FSignatureEntries.
        TElPDFRemovedSignatureInfo removedInfo = new TElPDFRemovedSignatureInfo((TElPDFSignature)FSignatureEntries.getItem(index), reason);
        FRemovedSignatures.add(removedInfo);

        FSignatureEntries.removeAt(index);
    }

    public final TElDCAsyncState initiateAsyncOperation(TSBDCAsyncSignMethod method, byte[] cadesAttrDigest)
    {
        Object params = null;
        return internalInitiateAsyncOperation(method, (TElDCParameters)params, cadesAttrDigest);
    }

    public final TElDCAsyncState initiateAsyncOperation(TElDCParameters DCParams)
    {
        TSBDCAsyncSignMethod signMethod = TSBDCAsyncSignMethod.asmPKCS1;
        return internalInitiateAsyncOperation(signMethod, DCParams, SBUtils.emptyArray());
    }

    public final TElDCAsyncState initiateAsyncOperation(TElDCParameters DCParams, byte[] cadesAttrDigest)
    {
        TSBDCAsyncSignMethod signMethod = TSBDCAsyncSignMethod.asmPKCS1;

        return internalInitiateAsyncOperation(signMethod, DCParams, cadesAttrDigest);
    }

    public final TElDCAsyncState initiateAsyncOperation(byte[] cadesAttrDigest)
    {
        Object params = null;
        TSBDCAsyncSignMethod signMethod = TSBDCAsyncSignMethod.asmPKCS1;
        return internalInitiateAsyncOperation(signMethod, (TElDCParameters)params, cadesAttrDigest);
    }

    // Re-reads the file information and rebinds the annotation objects of empty fields and signatures to the reloaded file
    public static final void reloadInfo(SBPDFReloadNestedVars frame)
    {
        // The used signature names are saved before extractFileInformation and set back after it.
        // Names recorded before the reload therefore survive it.
        String currentName = frame.self.FUsedSignatureNames.getText();
        try
        {
            frame.self.extractFileInformation();
            frame.self.FUsedSignatureNames.setText(currentName);
        }
        finally
        {
            {
                String[] holder = new String[1];
                ArrayHelper.initialize(holder, 0);
                holder[0] = currentName;
                SBUtils.releaseString(holder);
            }
        }

        // Cached annotation objects still belong to the previous parse. Each one is looked up
        // again by object and generation number in the reloaded file.
        int lastField = frame.self.FEmptySigFields.getCount() - 1;

        int fieldIndex = 0;
        if (fieldIndex <= lastField)
        {
            do
            {
                if (((TElPDFSignatureInfo)frame.self.FEmptySigFields.getItem(fieldIndex)).FAnnotObject != null)
                {
                    TElPDFObject obj1 = ((TElPDFSignatureInfo)frame.self.FEmptySigFields.getItem(fieldIndex)).FAnnotObject;

                    // Objects whose parent is not an indirect object have no number to look up,
                    // and they are left as they are.
                    if (obj1.getParent() instanceof TElPDFIndirect)
                    {
                        TElPDFRef objRef = frame.self.getPDFFile().findObj(((TElPDFIndirect)obj1.getParent()).getObjNumber(), ((TElPDFIndirect)obj1.getParent()).getGenNumber());
                        if (objRef != null)
                            ((TElPDFSignatureInfo)frame.self.FEmptySigFields.getItem(fieldIndex)).FAnnotObject = objRef.getObj().getObj();
                        else
                        {
                            // An object missing from the reloaded file is an error. Keeping the
                            // stale object would point the field at a discarded tree.
                            throw  new EElPDFSignatureError(721179, "Failed to reload a signature");
                        }
                    }

                }
                ++fieldIndex;
            } while (lastField > fieldIndex - 1);

        }

        int lastSignature = frame.self.FSignatureEntries.getCount() - 1;

        int signatureIndex = 0;
        if (signatureIndex <= lastSignature)
        {
            do
            {
                // Signatures go through the same rebinding as empty fields, with the same failure
                // when the object is gone.
                if (((TElPDFSignature)frame.self.FSignatureEntries.getItem(signatureIndex)).FObject != null)
                {
                    TElPDFObject obj3 = ((TElPDFSignature)frame.self.FSignatureEntries.getItem(signatureIndex)).FObject;

                    if (obj3.getParent() instanceof TElPDFIndirect)
                    {
                        TElPDFRef objRef = frame.self.getPDFFile().findObj(((TElPDFIndirect)obj3.getParent()).getObjNumber(), ((TElPDFIndirect)obj3.getParent()).getGenNumber());
                        if (objRef != null)
                            ((TElPDFSignature)frame.self.FSignatureEntries.getItem(signatureIndex)).FObject = objRef.getObj().getObj();
                        else
                        {
                            throw  new EElPDFSignatureError(721179, "Failed to reload a signature");
                        }
                    }
                }
                ++signatureIndex;
            } while (lastSignature > signatureIndex - 1);

        }

    }

    public static final void reloadPDFFile(SBPDFReloadNestedVars frame, boolean saveModifiedFile, boolean decryptContent)
    {
        // The stream is rewound before both the save and the load, so each starts at offset 0.
        frame.self.FTempStream.setPosition(0L);

        if (saveModifiedFile)
            frame.self.FPDFFile.save();

        // The parsed tree is cleared and loaded again from the stream. References obtained earlier
        // are stale until reloadInfo rebinds them.
        frame.self.FPDFFile.clear(false);
        frame.self.FPDFFile.load();
        // After the reload, the file is set to append changes rather than rewrite the body.
        frame.self.FPDFFile.setAssembleType(TPDFAssembleType.atAppendChanges);

        // For an encrypted file, the information is read only after decryption, inside the
        // decryptContent branch. With an encrypted file and decryptContent false, reloadInfo is
        // not called at all.
        if (!frame.self.FPDFFile.getEncrypted())
        {
            reloadInfo(frame);

        }

        if (decryptContent)
        {
            frame.self.extractSecurityInformation(false);
            frame.self.FPDFFile.setOnDecryptStream(new TSBPDFCallbackFunc(frame.self, "decryptCallback", new Class[]{TElPDFObject.class}));
            frame.self.enumerateStringsAndStreams(new TSBPDFCallbackFunc(frame.self, "decryptCallback", new Class[]{TElPDFObject.class}), true, false, 0, false, null, true);
            frame.self.FPDFFile.setOnDecryptStream(new TSBPDFCallbackFunc(frame.self, "decryptCallback", new Class[]{TElPDFObject.class}));
            // The number of objects present after decryption is recorded here.
            frame.self.FDecryptedObjectsCount = (int)frame.self.getDocumentRoot().getCount();

            reloadInfo(frame);
            // After the information is reloaded from the decrypted content, strings and streams
            // are passed through the encrypt callback.
            frame.self.enumerateStringsAndStreams(new TSBPDFCallbackFunc(frame.self, "encryptCallback", new Class[]{TElPDFObject.class}), true, false, 0, false, null, false);
        }
    }

    public static final TElPDFStream createNStream(SBPDFSignatureWidgetNestedVars frame)
    {
        // A form XObject with an identity matrix [1 0 0 1 0 0] and a 100 by 100 bounding box from
        // the origin. FormType is 1, and the only entry in ProcSet is /PDF.
        TElPDFStream stream = SBPDFCore.createStream(frame.parentFp.self.FPDFFile);
        TElPDFStream result = stream;

        SBPDFCore.addNameObjectToDictionary(result.getDict(), "Subtype", "Form");

        TElPDFArray mtx = new TElPDFArray(frame.parentFp.self.FPDFFile);

        SBPDFCore.addRealObjectToArray(mtx, 1.0);
        SBPDFCore.addRealObjectToArray(mtx, 0.0);
        SBPDFCore.addRealObjectToArray(mtx, 0.0);
        SBPDFCore.addRealObjectToArray(mtx, 1.0);

        SBPDFCore.addRealObjectToArray(mtx, 0.0);
        SBPDFCore.addRealObjectToArray(mtx, 0.0);

        result.getDict().add(SBUtils.bytesOfString("Matrix"), mtx);

        SBPDFCore.addNameObjectToDictionary(result.getDict(), "Type", "XObject");

        TElPDFArray bb = new TElPDFArray(frame.parentFp.self.FPDFFile);

        SBPDFCore.addRealObjectToArray(bb, 0.0);
        SBPDFCore.addRealObjectToArray(bb, 0.0);
        SBPDFCore.addRealObjectToArray(bb, 100.0);
        SBPDFCore.addRealObjectToArray(bb, 100.0);
        result.getDict().add(SBUtils.bytesOfString("BBox"), bb);

        SBPDFCore.addIntObjectToDictionary(result.getDict(), "FormType", 1);

        TElPDFDictionary rs = new TElPDFDictionary(frame.parentFp.self.FPDFFile);
        rs.setRender(true);
        result.getDict().add(SBUtils.bytesOfString("Resources"), rs);
        TElPDFArray procs = new TElPDFArray(frame.parentFp.self.FPDFFile);


        SBPDFCore.addNameObjectToArray(procs, "PDF");
        rs.add(SBUtils.bytesOfString("ProcSet"), procs);

        return result;
    }

    // Removes the object and, recursively, everything it contains from the list
    public static final void excludeObjects(SBPDFEnumerateNestedVars frame, ArrayList appearances, TElPDFObject obj)
    {
        // Only the first occurrence of the object is removed from the list.
        int foundIndex = appearances.indexOf(obj);
        if (foundIndex >= 0)
        {
            appearances.removeAt(foundIndex);
        }

        // Stream dictionaries, dictionaries and arrays are walked recursively. References are not
        // followed, so objects reached only through a reference stay in the list.
        if (obj instanceof TElPDFStream)
        {
            TElPDFArray dict = ((TElPDFStream)obj).getDict();

            int lastItem = (int)(dict.getCount() - 1);

            int itemIndex = 0;
            if (itemIndex <= lastItem)
            {
                do
                {
                    excludeObjects(frame, appearances, dict.getItem(itemIndex));
                    ++itemIndex;
                } while (lastItem > itemIndex - 1);

            }

        }
        else
            if (obj instanceof TElPDFDictionary)
            {
                TElPDFDictionary dict = (TElPDFDictionary)obj;

                int lastItem = (int)(dict.getCount() - 1);

                int itemIndex = 0;
                if (itemIndex <= lastItem)
                {
                    do
                    {
                        excludeObjects(frame, appearances, dict.getItem(itemIndex));
                        ++itemIndex;
                    } while (lastItem > itemIndex - 1);

                }

            }
            else
                if (obj instanceof TElPDFArray)
                {
                    TElPDFArray dict = (TElPDFArray)obj;

                    int lastItem = (int)(dict.getCount() - 1);

                    int itemIndex = 0;
                    if (itemIndex <= lastItem)
                    {
                        do
                        {
                            excludeObjects(frame, appearances, dict.getItem(itemIndex));
                            ++itemIndex;
                        } while (lastItem > itemIndex - 1);

                    }

                }

    }
}
