package obnorix.PDF;

import runtime.StringArrays;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 * Document object whose attachment list FAttachedFiles is filled from the EmbeddedFiles name tree.
 */
public class TElPDFDocument extends TSBBaseObject {
    protected ArrayList FAttachedFiles;

    // Reads the embedded file attachments listed in the document's name tree and records each one.
    public final void extractAttachedFilesInformation() {
        try {
            String fname = "";
            String funame = "";
            String Type = "";
            String fdesc = "";
            String frname = "";
            String fdate = "";

            TElPDFDictionary dict = getDocumentNameDictionary();
            // Without a name dictionary nothing is recorded and FAttachedFiles is left as it was.
            if (dict != null) {
                try {
                    TElPDFObject obj = dict.getItemByName("EmbeddedFiles");
                    if (obj != null) {
                        // Follows a chain of references to the object it ends at. A reference
                        // whose target is not loaded stays a TElPDFRef and fails the dictionary
                        // check below.
                        while ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null))
                            obj = ((TElPDFRef)obj).getObj().getObj();

                        TElPDFObject embeddedFiles = obj;
                        // An EmbeddedFiles entry that is not a dictionary ends the method. The
                        // outer finally still releases the working strings.
                        if (!(embeddedFiles instanceof TElPDFDictionary))
                            return;

                        ArrayList kids = expandKids(obj);
                        try {
                            frname = "";
                            funame = "";
                            Type = "";
                            fname = "";
                            fdesc = "";
                            fdate = "";

                            // Each kid is cast to TElPDFDictionary without a check, so a kid of
                            // another type throws.
                            for (int kidIndex = 0, lastKid = kids.getCount() - 1; kidIndex <= lastKid; kidIndex++) {
                                int i = kidIndex;
                                TElPDFArray names = SBPDFCore.getArrayObjectFromDictionary(
                                    (TElPDFDictionary)kids.getItem(i), "Names", false);
                                if (names != null) {
                                    // the Names array holds pairs of (name, file specification)
                                    for (int pairIndex = 0, lastPair = (int)((names.getCount() >>> 1) - 1); pairIndex <= lastPair; pairIndex++) {
                                        int j = pairIndex;
                                        // Pair j uses items 2j and 2j+1, so j = 1 reads items 2
                                        // and 3.
                                        TElPDFObject name = names.getItem(((long)2 * j));
                                        obj = names.getItem(((long)2 * j + 1));

                                        while ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null))
                                            obj = ((TElPDFRef)obj).getObj().getObj();

                                        TElPDFObject fileSpec = obj;
                                        // A value that is not a dictionary, or is an unloaded
                                        // reference, is skipped without a record.
                                        if (!(fileSpec instanceof TElPDFDictionary))
                                            continue;

                                        Type = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)obj, "Type", "", false);

                                        int filespecCmp = SBStrUtils.compareStr(Type, "Filespec");
                                        // A missing Type defaults to "", so the entry is skipped.
                                        // Only "Filespec" or "F" is accepted.
                                        if ((filespecCmp == 0) || (SBStrUtils.compareStr(Type, "F") == 0)) {
                                            fname = SBPDFCore.decodeTextString(
                                                SBPDFCore.getStringObjectFromDictionary((TElPDFDictionary)obj, "F", false));
                                            funame = SBPDFCore.decodeTextString(
                                                SBPDFCore.getStringObjectFromDictionary((TElPDFDictionary)obj, "UF", false));
                                            TElPDFDictionary efDict = SBPDFCore.getDictionaryObjectFromDictionary(
                                                (TElPDFDictionary)obj, "EF", false);
                                            fdesc = SBPDFCore.decodeTextString(
                                                SBPDFCore.getStringObjectFromDictionary((TElPDFDictionary)obj, "Desc", false));
                                            frname = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)obj, "AFRelationship", "", false);

                                            if (efDict != null) {
                                                TElPDFObject contObj = null;
                                                // The UF stream is tried only when a Unicode
                                                // filename was found. Otherwise, or if UF is absent,
                                                // the F stream is used.
                                                if ((funame != null) && (funame.length() > 0))
                                                    contObj = efDict.getItemByName("UF");
                                                if (contObj == null)
                                                    contObj = efDict.getItemByName("F");

                                                if (contObj != null) {
                                                    while ((contObj instanceof TElPDFRef) && (((TElPDFRef)contObj).getObj() != null))
                                                        contObj = ((TElPDFRef)contObj).getObj().getObj();

                                                    TElPDFObject content = contObj;
                                                    if (!(content instanceof TElPDFStream))
                                                        continue;

                                                    TElPDFFileAttachment att = new TElPDFFileAttachment();
                                                    // A key that is not a string gives an empty object
                                                    // name. The attachment is still recorded.
                                                    if (!(name instanceof TElPDFString))
                                                        att.FObjectName = SBStrUtils.EmptyString;
                                                    else
                                                        att.FObjectName = SBPDFCore.decodeTextString(
                                                            ((TElPDFString)name).getBinaryValue());

                                                    att.FFilename = fname;
                                                    att.FUnicodeFilename = funame;
                                                    att.FDescription = fdesc;
                                                    att.FStreamObj = (TElPDFStream)contObj;
                                                    att.FAttObj = (TElPDFDictionary)obj;
                                                    att.FAssociatedFileRelationshipName = frname;

                                                    // 0 = none given, 1..4 = known relationships, 5 = any other name
                                                    if ((frname == null) || (frname.length() == 0))
                                                        att.FAssociatedFileRelationship = 0;
                                                    else
                                                        if (frname.equals("Source"))
                                                            att.FAssociatedFileRelationship = 1;
                                                        else
                                                            if (frname.equals("Data"))
                                                                att.FAssociatedFileRelationship = 2;
                                                            else
                                                                if (frname.equals("Alternative"))
                                                                    att.FAssociatedFileRelationship = 3;
                                                                else
                                                                    if (frname.equals("Supplement"))
                                                                        att.FAssociatedFileRelationship = 4;
                                                                    else
                                                                        att.FAssociatedFileRelationship = 5;

                                                    att.FNamesObj = names;
                                                    att.FSubType = SBPDFCore.getNameObjectFromDictionary(
                                                        ((TElPDFStream)contObj).getDict(), "Subtype", "", false);

                                                    TElPDFDictionary paramsObj = SBPDFCore.getDictionaryObjectFromDictionary(
                                                        ((TElPDFStream)contObj).getDict(), "Params", false);

                                                    if (paramsObj == null) {
                                                        // -1 and empty dates mark values that were not
                                                        // given, because the Params dictionary is missing.
                                                        att.FSize = -1;
                                                        att.FCreationDate = SBDateUtils.emptyDateTime();
                                                        att.FModificationDate = att.FCreationDate;
                                                    } else {
                                                        // A missing Size also gives -1, so -1 never tells
                                                        // which of the two cases applied.
                                                        att.FSize = SBPDFCore.getIntObjectFromDictionary(
                                                            paramsObj, "Size", -1, false);
                                                        String dateStr = SBPDFCore.decodeTextString(
                                                            SBPDFCore.getStringObjectFromDictionary(
                                                            paramsObj, "CreationDate", false));
                                                        fdate = dateStr;
                                                        // An empty or missing date string becomes an empty
                                                        // date instead of being passed to decodePDFDate.
                                                        if ((fdate == null) || (fdate.length() <= 0))
                                                            att.FCreationDate = SBDateUtils.emptyDateTime();
                                                        else
                                                            att.FCreationDate = SBPDFCore.decodePDFDate(fdate);

                                                        dateStr = SBPDFCore.decodeTextString(
                                                            SBPDFCore.getStringObjectFromDictionary(
                                                            paramsObj, "ModDate", false));
                                                        fdate = dateStr;
                                                        if ((fdate == null) || (fdate.length() <= 0))
                                                            att.FModificationDate = SBDateUtils.emptyDateTime();
                                                        else
                                                            att.FModificationDate = SBPDFCore.decodePDFDate(fdate);

                                                        // The checksum is kept as it is returned. It is not
                                                        // passed through decodeTextString like the text
                                                        // fields.
                                                        att.FMD5Checksum = SBPDFCore.getStringObjectFromDictionary(paramsObj, "CheckSum", false);
                                                    }

                                                    // Nothing here clears FAttachedFiles or checks for
                                                    // duplicates, so a second call appends the same
                                                    // attachments again.
                                                    FAttachedFiles.add_2(att);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } finally {
                            // The one-element array lets freeAndNil take kids by reference. It
                            // runs even when a pair throws.
                            Object[] kidsRef = {kids};
                            SBUtils.freeAndNil(kidsRef);
                        }
                    }
                } finally {
                    // Releases the last values held by the working strings on every exit,
                    // including early return and exceptions.
                    for (String str : new String[] {fname, funame, Type, fdesc, frname, fdate}) {
                        String[] strRef = new String[1];
                        StringArrays.prepare(strRef, 0);
                        strRef[0] = str;
                        SBUtils.releaseString(strRef);
                    }
                }
            }
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }
}
