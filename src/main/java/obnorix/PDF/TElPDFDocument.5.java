package obnorix.PDF;

import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBMD;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TMessageDigest128;
import obnorix.Base.TSBBaseObject;

public class TElPDFDocument extends TSBBaseObject {

    /**
     * Walks the list breadth-first while appending the children of each container to the same
     * list, so the count is re-read on every pass. Strings and streams are collected into list1
     * only once each, and only when the matching Include flag is set.
     */
    public static final void unwindComplexObjects(StringEnumState o, ArrayList list, ArrayList list1) {
        int i = 0;
        int j = 0;
        do {
            if (list.getCount() <= i) {
                return;
            }
            TElPDFObject obj = (TElPDFObject) list.getItem(i);
            if ((obj instanceof TElPDFString) && app.ui.theme.IncludeStrings && list1.indexOf(obj) < 0) {
                list1.add_2(obj);
            } else {
                TElPDFStream tElPDFStream;
                TElPDFDictionary tElPDFDictionary;
                TElPDFArray tElPDFArray;
                if ((obj instanceof TElPDFStream) && (tElPDFStream = (TElPDFStream) obj) != null) {
                    if (app.ui.theme.IncludeStreams && (list1.indexOf(tElPDFStream) < 0)) {
                        list1.add_2(tElPDFStream);
                    }
                    tElPDFArray = tElPDFStream.getDict();
                    for (int k = -1, l = (int) (tElPDFArray.getCount() - 1L); l > k; )
                        list.add_2(tElPDFArray.getItem(++k));
                } else if ((obj instanceof TElPDFDictionary) && (tElPDFDictionary = (TElPDFDictionary) obj) != null) {
                    for (int i1 = -1, j1 = (int) (tElPDFDictionary.getCount() - 1L); j1 > i1; )
                        list.add_2(tElPDFDictionary.getItem(++i1));

                } else if ((obj instanceof TElPDFArray) && (tElPDFArray = (TElPDFArray) obj) != null) {
                    for (int j2 = -1, k2 = (int) (tElPDFArray.getCount() - 1L); k2 > j2; )
                        list.add_2(tElPDFArray.getItem(++j2));

                }
            }
            i++;
            // The multiply is done in long so a large index cannot overflow. The percentage can
            // drop as the list grows, so j keeps the highest value seen and progress never moves
            // backwards.
            int l1 = (int) (((long) i * 100L) / (long) list.getCount());
            j = j >= l1 ? j : l1;
        } while (o.$self.doProgress((j * 39) / 100 + 45));
        throw new EElPDFDocumentError(720901, "Operation was interrupted by user");
    }

    /**
     * Builds a dotted full field name by prepending the T name of each Parent up the chain. For
     * example, a parent named "form" and s = "sig" give "form.sig".
     */
    public static final String composeFullSigName(SignatureNameState o, TElPDFDictionary tElPDFDictionary, String s) {
        while (tElPDFDictionary != null)  {
            Object obj = tElPDFDictionary.getItemByName("Parent");
            TElPDFDictionary tElPDFDictionary1 = null;
            if ((obj instanceof TElPDFRef)
                    && ((TElPDFRef) obj).getObj().getObj() instanceof TElPDFDictionary)
                tElPDFDictionary1 = (TElPDFDictionary) ((TElPDFRef) obj).getObj().getObj();
            else if (obj instanceof TElPDFDictionary)
                tElPDFDictionary1 = (TElPDFDictionary) obj;
            // A dictionary that names itself as its Parent stops the walk instead of looping
            // forever.
            if (tElPDFDictionary1 != tElPDFDictionary)
                tElPDFDictionary = tElPDFDictionary1;
            else
                tElPDFDictionary = null;
            if (tElPDFDictionary != null) {
                String s1 = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(tElPDFDictionary, "T", false));
                // A parent with an empty or missing T is skipped, so no empty segment or extra dot
                // is added.
                if (s1 != null && s1.length() > 0) {
                    // strings are passed by reference through one-element arrays
                    String[] ss = new String[1];
                    ArrayHelper.initStrings(ss, 0);
                    ss[0] = s;
                    String[] parts = new String[3];
                    ArrayHelper.initStrings(parts, 0);
                    parts[0] = s1;
                    parts[1] = ".";
                    parts[2] = s;
                    ArrayHelper.concatAll(ss, parts);
                    s = ss[0];
                }
            } else {
                return s;
            }
        }
        return s;
    }

    public static final boolean isSignatureProcessed(SignatureNameState o, TElPDFObject obj) {
        for(int i = -1, j = o.$self.FSignatureEntries.getCount() - 1; j > i; )
            if (((TElPDFSignature) o.$self.FSignatureEntries.getItem(++i)).FObject == obj)
                return true;
        return false;
    }

    /**
     * Returns null when there is no catalog or no Requirements entry. Throws when the entry
     * resolves to anything but an array.
     */
    public static final TElPDFArray getDocumentRequirementsArray(RequirementsState o) {
        TElPDFArray tElPDFArray = null;
        TElPDFDictionary tElPDFDictionary = o.$self.getDocumentCatalog();
        if (tElPDFDictionary != null) {
            Object obj = tElPDFDictionary.getItemByName("Requirements");
            if (obj != null) {
                // Follows a chain of references until it reaches a non-reference or a reference
                // that does not resolve. An unresolved reference is left as a TElPDFRef and fails
                // the array check below.
                do {
                    if (!(obj instanceof TElPDFRef))
                        break;
                    TElPDFRef tElPDFRef = (TElPDFRef) obj;
                    if (tElPDFRef.getObj() == null)
                        break;
                    obj = tElPDFRef.getObj().getObj();
                } while (true);
                if (obj instanceof TElPDFArray)
                    tElPDFArray = (TElPDFArray) obj;
                else
                    throw new EElPDFDocumentError(720976, "Invalid document (%s)", "Invalid requirements dictionary");
            }
        }
        return tElPDFArray;
    }

    /**
     * Every entry must resolve, through at most one reference, to a dictionary, or the whole call
     * throws. When there are several entries, the last one's digest method is the one kept.
     */
    public static final void extractSignatureReferenceInformation(SignatureInfoState o, TElPDFArray tElPDFArray, TElPDFSignature tElPDFSignature) {
        TElPDFSigRefEntry tElPDFSigRefEntry = null;
        int i = -1;
        for(int j = (int) (tElPDFArray.getCount() - 1L); j > i;) {
            Object obj = tElPDFArray.getItem(++i);
            if ((obj instanceof TElPDFRef) && ((TElPDFRef) obj).getObj() != null)
                obj = ((TElPDFRef) obj).getObj().getObj();
            if (obj instanceof TElPDFDictionary) {
                TElPDFDictionary dictionary = (TElPDFDictionary) obj;
                tElPDFSigRefEntry = tElPDFSignature.addEntry();
                tElPDFSigRefEntry.loadFromDictionary(dictionary);
                tElPDFSignature.FMDPHashAlgorithm = tElPDFSigRefEntry.getDigestMethod();
                // Only transform method 1 carries the P value used for the allowed-changes level.
                if (tElPDFSigRefEntry.getTransformMethod() == 1)
                    tElPDFSignature.setAllowedChanges(signatureAllowedChangesFromInt(o, tElPDFSigRefEntry.FP));
            } else {
                throw new EElPDFDocumentError(721186, "Invalid signature information");
            }
        }

    }

    /**
     * Goes Root, then AcroForm, then Fields, and returns null as soon as any link is missing or
     * has the wrong type.
     */
    public static final TElPDFDictionary findSignatureWidget(SignatureInfoState o) {
        TElPDFDictionary tElPDFDictionary = null;
        Object obj = o.$self.FPDFFile.getTrailer().getItemByName("Root");
        if (obj != null && (obj instanceof TElPDFRef)) {
            TElPDFRef tElPDFRef = (TElPDFRef) obj;
            if (tElPDFRef.getObj() != null && (tElPDFRef.getObj().getObj() instanceof TElPDFDictionary)) {
                obj = ((TElPDFDictionary) tElPDFRef.getObj().getObj()).getItemByName("AcroForm");
                if ((obj instanceof TElPDFRef)
                        && ((TElPDFRef) obj).getObj() != null
                        && (((TElPDFRef) obj).getObj().getObj() instanceof TElPDFDictionary)) {
                    obj = ((TElPDFRef) obj).getObj().getObj();
                } else if (!(obj instanceof TElPDFDictionary)) {
                    return tElPDFDictionary;
                }
                obj = ((TElPDFDictionary) obj).getItemByName("Fields");
                if ((obj instanceof TElPDFRef)
                        && ((TElPDFRef) obj).getObj() != null
                        && (((TElPDFRef) obj).getObj().getObj() instanceof TElPDFArray)) {
                    obj = ((TElPDFRef) obj).getObj().getObj();
                } else if (!(obj instanceof TElPDFArray)) {
                     return tElPDFDictionary;
                 }
                // Processed records visited field dictionaries so that cyclic Kids links cannot
                // recurse endlessly. It is freed in finally, even when the search throws.
                app.ui.theme.Processed = new ArrayList();
                try {
                    // fields are searched from the last one to the first
                    for(int i = (int) (((TElPDFArray) obj).getCount() - 1L) + 1; i-- > 0 && tElPDFDictionary == null; )
                        tElPDFDictionary = processFields(o, ((TElPDFArray) obj).getItem(i), (TElPDFArray) obj);
                } finally {
                    Object[] __temp = {app.ui.theme.Processed};
                    SBUtils.freeAndNil(__temp);
                    app.ui.theme.Processed = (ArrayList) __temp[0];
                }
            }
            return tElPDFDictionary;
        } else {
            return tElPDFDictionary;
        }
    }

    /**
     * Descends into Kids before checking the field's own V. The first match wins, and a field
     * counts as a match only when its V is the very same object as app.ui.theme.Dictionary.
     */
    public static final TElPDFDictionary processFields(SignatureInfoState o, TElPDFObject obj, TElPDFArray tElPDFArray) {
        TElPDFDictionary tElPDFDictionary = null;
        Object obj1 = null;
        TElPDFRef tElPDFRef;
        if (obj instanceof TElPDFRef && (tElPDFRef = (TElPDFRef) obj) != null)
            obj = tElPDFRef.getObj() == null ? null : tElPDFRef.getObj().getObj();
        if ((obj instanceof TElPDFDictionary) && app.ui.theme.Processed.indexOf(obj) < 0) {
            TElPDFDictionary dictionary = (TElPDFDictionary) obj;
            app.ui.theme.Processed.add_2(obj);
            obj1 = dictionary.getItemByName("Kids");
            if (obj1 instanceof TElPDFRef)
                if ((tElPDFRef = (TElPDFRef) obj1) != null && tElPDFRef.getObj() != null)
                    obj1 = tElPDFRef.getObj().getObj();
            if (obj1 instanceof TElPDFArray) {
                TElPDFArray array = (TElPDFArray) obj1;
                for (int i = (int) (array.getCount() - 1L) + 1; i-- > 0; )
                    if ((tElPDFDictionary = processFields(o, array.getItem(i), array)) != null)
                        return tElPDFDictionary;
            }
            obj1 = dictionary.getItemByName("V");
            if (obj1 instanceof TElPDFRef)
                if ((tElPDFRef = (TElPDFRef) obj1) != null && tElPDFRef.getObj() != null)
                    obj1 = tElPDFRef.getObj().getObj();
            if ((obj1 instanceof TElPDFDictionary) && app.ui.theme.Dictionary == obj1)
                tElPDFDictionary = dictionary;
        }
        return tElPDFDictionary;
    }

    /**
     * P = 2 maps to 1 and P = 3 maps to 3. Every other value, including 1, maps to 0.
     */
    public static final short signatureAllowedChangesFromInt(SignatureInfoState o, int i) {
        short word0 = 0;
        switch (i) {
            case 2:
                word0 = 1;
                break;

            case 3:
                word0 = 3;
                break;
        }
        return word0;
    }

    /**
     * Seeds MD5 with the current time, the stream size and the tick count as 8 hex digits. Both ID
     * elements get the same 16-byte digest, written as hex strings.
     */
    public static final void generateDocumentID(DocumentIdState o, TElPDFArray tELPDFArray) {
        TMessageDigest128 tMessageDigest128 = new TMessageDigest128();
        String s = "";
        byte abyte0[] = new byte[0];
        Object obj1 = new TElPDFString(o.$self.FPDFFile);
        Object obj2 = new TElPDFString(o.$self.FPDFFile);
        try {
            s = SBDateUtils.dateTimeToString(SBDateUtils.dateTimeNow());
            // strings are passed by reference through one-element arrays
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = s;
            ArrayHelper.concat(s, SBStrUtils.intToStr(SBStreams.streamSize(o.$self.FStream)), ss);
            s = ss[0];
            int i = (int) SBDateUtils.getTickCount();
            String[] ss1 = new String[1];
            ArrayHelper.initStrings(ss1, 0);
            ss1[0] = s;
            ArrayHelper.concat(s, SBUtils.intToHex(i, 8), ss1);
            s = ss1[0];
            SBMD.hashMD5(SBUtils.bytesOfString(s)).fpcDeepCopy(tMessageDigest128);
            abyte0 = (byte[]) ArrayHelper.resizeArray(abyte0, new byte[16], false, true);
            SBBufferUtils.sbMove(SBBufferUtils.digestToByteArray128(tMessageDigest128), 0, abyte0, 0, 16);
            ((TElPDFString) (obj1)).setEncoding(TPDFStringEncoding.seHexadecimal);
            ((TElPDFString) (obj2)).setEncoding(TPDFStringEncoding.seHexadecimal);
            ((TElPDFString) (obj1)).setBinaryValue(abyte0);
            ((TElPDFString) (obj2)).setBinaryValue(abyte0);
            tELPDFArray.setRender(true);
            tELPDFArray.add(((TElPDFObject) (obj1)));
            tELPDFArray.add(((TElPDFObject) (obj2)));
        } finally {
            String[] ss = new String[1];
            ArrayHelper.initStrings(ss, 0);
            ss[0] = s;
            SBUtils.releaseString(ss);
            byte[][] bs1 = new byte[1][];
            ArrayHelper.initByteArrays(bs1, 0);
            bs1[0] = abyte0;
            SBUtils.releaseArray(bs1);
        }
    }

    public static final void hashStreamChunk(HashChunkState o, TElPDFSecurityHandler tElPDFSecurityHandler, int i, int i1) {
        byte abyte0[] = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[8192], false, true);
        try {
            o.$self.FStream.setPosition(i);
            int read;
            do {
                // A non-positive length hashes nothing.
                if (i1 <= 0)
                    return;
                // Reads at most the 8192-byte buffer size or the bytes still owed, whichever is
                // smaller.
                int j = (int) SBUtils.min((long) i1, (long) (abyte0 == null ? 0 : abyte0.length));
                TElStream stream = o.$self.FStream;
                byte[][] buffer = new byte[1][];
                ArrayHelper.initByteArrays(buffer, 0);
                buffer[0] = abyte0;
                read = SBStreams.streamReadAvailable(stream, buffer, 0, j);
                abyte0 = buffer[0];
                // Only the bytes actually read are hashed, because a read may return fewer than
                // requested.
                tElPDFSecurityHandler.hashBlock(abyte0, 0, read);
                i1 -= read;
            } while (read != 0);
        } finally {
            byte[][] bs1 = new byte[1][];
            ArrayHelper.initByteArrays(bs1, 0);
            bs1[0] = abyte0;
            SBUtils.releaseArray(bs1);
        }
    }

    public static final void createInvisibleSignatureWidgetAppearance(SignatureRenderState o, TElPDFDictionary tElPDFDictionary) {
        TElPDFArray tElPDFDictionary1 = new TElPDFDictionary(o.$self.FPDFFile);
        tElPDFDictionary1.setRender(true);
        // Any existing AP entry is removed first, so the new empty dictionary takes its place.
        if (tElPDFDictionary.getItemByName("AP") != null)
            tElPDFDictionary.removeItemByName("AP");
        tElPDFDictionary.add(SBUtils.bytesOfString("AP"), tElPDFDictionary1);
    }

}
