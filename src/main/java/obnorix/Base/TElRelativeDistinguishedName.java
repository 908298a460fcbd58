/*
 * Holds the attributes of a relative distinguished name as five parallel lists indexed together:
 * OID bytes, value bytes, a cached string slot, a group number and an ASN.1 tag byte.
 * loadFromBuffer parses bytes and passes the first constructed element to loadFromTag, which fills
 * the lists from a SEQUENCE of SETs of OID/value pairs. saveToTag and saveToBuffer rebuild that
 * structure, starting a new SET wherever the group number changes between neighbouring entries.
 * Every mutator keeps the five lists the same length, and setValue and setTag empty the cached
 * string of the entry they touch. Conversion to and from DN text goes through TElRDNConverter.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import obnorix.Base.TaggedFields;
import obnorix.Base.ListEndRemover;

public class TElRelativeDistinguishedName extends TSBBaseObject {
    /**
     * Attribute type OIDs as raw content bytes; the length of this list is the entry count that
     * getCount reports and that every loop uses as its bound.
     */
    TElByteArrayList FTypes = new TElByteArrayList();
    /**
     * Attribute values, stored without their tag and length when loadFromTag could re-parse them;
     * the tag byte for each value is kept in FTags at the same index.
     */
    TElByteArrayList FValues = new TElByteArrayList();
    /**
     * Cached string per entry; it is "" when the entry is added and whenever that entry's value or
     * tag changes.
     */
    TElStringList FNormValues = new TElStringList();
    /**
     * Group number per entry; saveToTag writes neighbouring entries that have equal numbers into
     * one SET.
     */
    ArrayList FGroups = new ArrayList();
    /**
     * Unsigned ASN.1 tag byte per entry, in the range 0..255; entries created by setCount get 4.
     */
    ArrayList FTags = new ArrayList();

    /**
     * Same as the two-argument overload with Encoding false: the first matching value, decoded but
     * not escaped.
     */
    public final String getFirstStringValueByOID(byte[] OID_) {
        String Result = "";
    	Result = getFirstStringValueByOID(OID_, false);
    	return Result;
    }

    /**
     * Joins every value for the OID with "," as the separator and applies no escaping.
     */
    public final String getStringValuesByOID(byte[] OID_) {
	    String Result = "";
        Result = getStringValuesByOID(OID_, ",", false);
        return Result;
    }

    public final boolean saveToTag(TElASN1ConstrainedTag Tag) {
        boolean Result = false;
	    TElASN1ConstrainedTag tgSet = null;
	    int LastGroup = 0;
	    TElASN1ConstrainedTag tgAVA = null;
	    TElASN1SimpleTag t = null;
	    TElASN1SimpleTag t1 = null;
        // SEQUENCE
        Tag.setTagId((byte)48);
        int stop = FTypes.getCount() - 1;
        // An empty RDN leaves Tag as an empty SEQUENCE, and the method returns true in every case.
        if (stop >= 0) {
            int index = -1;
            LastGroup = -1;
            tgSet = null;
            do {
                index++;
                // A new SET opens whenever an entry's group differs from the previous entry's, so
                // only adjacent equal groups merge: groups [0,0,1] give two SETs holding 2 and 1
                // AVAs, while [0,1,0] give three SETs.
                if (getGroup(index) != LastGroup || tgSet == null) {
                    tgSet = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
                    // SET
                    tgSet.setTagId((byte)49);
                    LastGroup = getGroup(index);
                }
                // Each entry becomes an AVA SEQUENCE: the OID tag comes first, followed by a
                // simple tag that carries the stored value under its stored tag byte.
                tgAVA = (TElASN1ConstrainedTag)tgSet.getField(tgSet.addField(true));
                t = (TElASN1SimpleTag)TaggedFields.addTaggedField(tgAVA, (byte)48, false);
                // OBJECT IDENTIFIER
                t.setTagId((byte)6);
                t.setContent(FTypes.getItem(index));
                t1 = (TElASN1SimpleTag)tgAVA.getField(tgAVA.addField(false));
                // The stored int is narrowed to a byte; values above 127 keep their bit pattern.
                t1.setTagId((byte)((int)FTags.get(index)));
                t1.setContent(FValues.getItem(index));
            } while (stop > index);
        }
	    Result = true;
        return Result;
    }

    public final void setCount(final int ACount) {
        // New entries get a null OID and value, an empty cached string, tag 4, and a group one
        // above the last entry's group (0 for the first entry), so each new entry starts its own
        // SET. For example, growing groups [0,0] to a count of 3 adds group 1.
        while (FTypes.getCount() < ACount) {
            int Group = FTypes.getCount() != 0 ? getGroup(FTypes.getCount() - 1) + 1 : 0;
            FTypes.add(null);
            FValues.add(null);
            FNormValues.add("");
            // OCTET STRING
            FTags.add_2(4);
            FGroups.add_2(Group);
        }
        // A count of zero clears all five lists at once; any other smaller count trims entries
        // from the end.
        if (ACount == 0 && FTypes.getCount() > 0) {
            FTypes.clear();
            FValues.clear();
            FTags.clear();
            FGroups.clear();
            FNormValues.clear();
        }
        else 
	        while (FTypes.getCount() > ACount) {
	            FTypes.delete(FTypes.getCount() - 1);
	            FValues.delete(FValues.getCount() - 1);
	            FNormValues.removeAt(FNormValues.getCount() - 1);
	            // FGroups and FTags are trimmed through ListEndRemover, one element each pass, so
	            // all five lists stay the same length.
	            ListEndRemover.removeFromEnd(FGroups, 1);
	            ListEndRemover.removeFromEnd(FTags, 1);
	        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
	public void Destroy() {
		// Each list goes through freeAndNil inside a one-element array so the helper can replace
		// the reference, and the field takes back whatever the helper left there. The base Destroy
		// runs last.
		Object[] tempVar = {FTypes};
		SBUtils.freeAndNil(tempVar);
		FTypes = (TElByteArrayList)tempVar[0];
        tempVar = new Object[] {FValues};
		SBUtils.freeAndNil(tempVar);
		FValues = (TElByteArrayList)tempVar[0];
		tempVar = new Object[] {FNormValues};
		SBUtils.freeAndNil(tempVar);
		FNormValues = (TElStringList)tempVar[0];
		tempVar = new Object[] {FGroups};
		SBUtils.freeAndNil(tempVar);
		FGroups = (ArrayList)tempVar[0];
		tempVar = new Object[] {FTags};
		SBUtils.freeAndNil(tempVar);
		FTags = (ArrayList)tempVar[0];
		super.Destroy();
    }

    /**
     * Appends one entry and returns its index, which is the old count. setCount has already
     * assigned the next group, and setGroup applies the same rule again. A tag of 0 is replaced by
     * 4. For example, on groups [0,1], add returns 2 and the new entry gets group 2.
     */
    public final int add(byte[] ARDNType, byte[] ARDNValue, byte ATag) {
        int Result = 0;        
        int T1;
        T1 = ATag;
        Result = getCount();
        setCount(getCount() + 1);
        setOID(Result, SBBufferUtils.cloneArray(ARDNType));
        setValue(Result, SBBufferUtils.cloneArray(ARDNValue));
        setGroup(Result, Result != 0 ? getGroup(Result - 1) + 1 : 0);
        setTag(Result, T1 == 0 ? (byte)4 : (byte)T1);
        return Result;
    }

    /**
     * Replaces this RDN's entries with ARDN's. The lists are cleared first so nothing of the old
     * content remains. The byte lists and the string list are filled through their own assign, and
     * tags and groups are copied one element at a time.
     */
    public final void assign(TElRelativeDistinguishedName ARDN) {
        int I = 0;
        int Stop = 0;
        FTypes.clear();
        FValues.clear();
        FNormValues.clear();
        FGroups.clear();
        FTags.clear();
        FTypes.assign(ARDN.FTypes);
        FValues.assign(ARDN.FValues);
        FNormValues.assign(ARDN.FNormValues);
        Stop = ARDN.FTags.getCount() - 1;
        if (Stop >= 0) {
            I = -1;
            do {
                I++;
                FTags.add_2(ARDN.FTags.getItem(I));
            } while (Stop > I);
        }
        Stop = ARDN.FGroups.getCount() - 1;
        if (Stop >= 0) {
            I = -1;
		    do {
                I++;
			    FGroups.add_2(ARDN.FGroups.getItem(I));
		    } while (Stop > I);
	    }
    }

    /**
     * The null checks let this run even when a list field is null.
     */
    public final void clear() {
        if (FTypes != null)
            FTypes.clear();
        if (FValues != null)
            FValues.clear();
        if (FNormValues != null)
            FNormValues.clear();
        if (FGroups != null)
            FGroups.clear();
        if (FTags != null)
            FTags.clear();
    }

    /**
     * Returns true when every entry of ARDN matches some entry here with equal OID and value bytes
     * and, unless AReencode is set, the same unsigned tag. Order and groups are ignored, and
     * several ARDN entries may match the same entry here. An empty ARDN gives true; a non-empty
     * ARDN checked against an empty RDN gives false at once. For example, {CN=a, O=b} contains
     * {O=b}, but not the reverse.
     */
    public final boolean contains(TElRelativeDistinguishedName ARDN, boolean AReencode) {
        boolean Result = false;
        byte[] RDNType_ = null;
        byte[] RDNValue = null;
        int T = 0;
        int I = 0;
        int Stop = 0;
        int J = 0;
        Result = true;
        Stop = ARDN.getCount() - 1;
        if (Stop >= 0) {
            I = -1;
            do {
                I++;
                RDNType_ = ARDN.getOID(I);
                RDNValue = ARDN.getValue(I);
                // Tags are compared masked with 0xff because getTag returns a signed byte.
                T = ARDN.getTag(I) & 0xff;
		        int stop = getCount() - 1;
                if (stop < 0) {
                    Result = false;
                    return Result;
                }
                J = -1;
                boolean Found = false;
		        do {
                    J++;
			        if (SBBufferUtils.compareContent(getOID(J), RDNType_) && SBBufferUtils.compareContent(getValue(J), RDNValue) 
                            && (AReencode || (getTag(J) & 0xff) == T)) {
                        Found = true;
				        break;
                    }
                } while (stop > J);
                if (!Found) {
                    Result = false;
                    break;
                }
            } while (Stop > I);
        }
        return Result;        
    }

    /**
     * Appends to ARDN without clearing it. Group numbers are copied as they are, so they may equal
     * groups already in ARDN and join that SET on save if they end up adjacent.
     */
    public final void copyTo(TElRelativeDistinguishedName ARDN) {
        int I = 0;
        int Stop = 0;
        Stop = getCount() - 1;
        if (Stop >= 0) {
            I = -1;
            do {
                I++;
                ARDN.FTypes.add(FTypes.getItem(I));
                ARDN.FValues.add(FValues.getItem(I));
                ARDN.FNormValues.add(FNormValues.getString(I));
                ARDN.FTags.add_2(FTags.getItem(I));
                ARDN.FGroups.add_2(FGroups.getItem(I));
            } while (Stop > I);
        }
    }

    /**
     * The count comes from FTypes alone; the other four lists are kept at the same length.
     */
    public final int getCount() {
        return FTypes.getCount();
    }

    /**
     * Collects every match into a temporary list and returns the first one, or the empty array
     * when there is none. The temporary list is freed in finally, even if getValuesByOID throws.
     */
    public final byte[] getFirstValueByOID(byte[] ARDNType) {
        byte[] Result = SBUtils.emptyArray();
        TElByteArrayList ST = null;
    	try {
            ST = new TElByteArrayList();
            getValuesByOID(ARDNType, ST);
            if (ST.getCount() <= 0) {
                Result = SBUtils.emptyArray();
                return Result;
            }
            Result = ST.getItem(0);
	    }
	    finally {
            Object[] tempVar = {ST};
            SBUtils.freeAndNil(tempVar);
            ST = (TElByteArrayList)tempVar[0];
	    }
        return Result;
    }

    public final int getGroup(final int AIndex) {
        int Result = 0;
        // The index is not range-checked here.
        Result = (int)FGroups.get(AIndex);
        return Result;
    }

    public final String getNormValue(final int AIndex) {
        String Result = "";
        Result = FNormValues.getString(AIndex);
        return Result;        
    }
  
    public final byte[] getOID(int AIndex) {
        byte[] Result = SBUtils.emptyArray();
        Result = FTypes.getItem(AIndex);
        return Result;
    }

    /**
     * The value is narrowed to a byte, so tags 128..255 come back negative; callers such as
     * contains and getFirstStringValueByOID mask the result with 0xff.
     */
    public final byte getTag(int AIndex) {
        byte Result = 0;
        Result = (byte)((int)FTags.get(AIndex));
        return Result;
    }

    public final byte[] getValue(int AIndex) {
        byte[] Result = SBUtils.emptyArray();
        Result = FValues.getItem(AIndex);
        return Result;
    }

    public final void getValuesByOID(byte[] ARDNType, TElByteArrayList AValues) {
        int I = 0;
        int Stop = 0;
        // A null AValues does nothing. Otherwise the list is cleared first and then receives every
        // value whose OID bytes match, in entry order.
        if (AValues == null)
            return;
        AValues.clear();
        Stop = FTypes.getCount() - 1;
        if (Stop >= 0) {
            I = -1;
            do {
                I++;
                if (SBBufferUtils.compareContent(FTypes.getItem(I), ARDNType)) {
                    AValues.add(FValues.getItem(I));
                }    	      
            } while (Stop > I);
        }
    }

    /**
     * Returns the index of the first entry with matching OID bytes, or -1 when there is none or
     * the RDN is empty.
     */
    public final int indexOf(byte[] ARDNType) {
        int Result = 0;
        int I = 0;
        int Stop = 0;
        Result = -1;
        Stop = FTypes.getCount() - 1;
        if (Stop >= 0) {
            I = -1;
            do {
                I++;
                if (SBBufferUtils.compareContent(FTypes.getItem(I), ARDNType)) {
                    Result = I;
                    break;
                }
            } while (Stop > I);
        }
        return Result;
    }

    /**
     * Parses ASize bytes of ABuffer, starting at AIndex, into a wrapper tag whose field 0 is the
     * outermost element. It returns false if parsing fails, if nothing was read, or if that
     * element is not constructed. The wrapper is freed in finally, whatever loadFromTag returns.
     */
    public final boolean loadFromBuffer(byte[] ABuffer, int AIndex, int ASize, boolean AReencode) {
        boolean Result = false;
        TElASN1ConstrainedTag t = null;
    	try {
            t = new TElASN1ConstrainedTag();
            if (!t.loadFromBuffer(ABuffer, AIndex, ASize)) 
                return Result;
            if (t.getCount() < 1 || !t.getField(0).getIsConstrained()) 
                return Result;
            Result = loadFromTag((TElASN1ConstrainedTag)t.getField(0), AReencode);
        }
        finally {
            Object[] tempVar = {t};
            SBUtils.freeAndNil(tempVar);
            t = (TElASN1ConstrainedTag)tempVar[0];
        }
	    return Result;
		   
        
    }

    /**
     * Parses the text with '/' as the separator and returns true once the converter finishes. The
     * inner finally frees the converter before any exception reaches defaultExceptionHandler. The
     * exception is rethrown when the handler returns true; otherwise it is swallowed and the
     * result stays false.
     */
    public final boolean loadFromDNString(String ADN, boolean AReencode) {
	    boolean Result = false;
	    TElRDNConverter RDNC = null;
	    try {
		    RDNC = new TElRDNConverter();                                      
    		try {
			    RDNC.FSeparator = "/";
			    RDNC.loadFromDNString(this, ADN, AReencode);    		    
		    }
		    finally {
                Object[] tempVar = {RDNC};
                SBUtils.freeAndNil(tempVar);
                RDNC = (TElRDNConverter)tempVar[0];
		    }
		    Result = true;
	    }
    	catch (Exception e) {
    		if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;	    		
	    }
	    return Result;        
    }

    /**
     * Without AReencode the outer tag must be a SEQUENCE; with it, any tag id is accepted.
     * Existing entries are dropped before parsing. Each child must be a constructed SET, and each
     * SET member must be a constructed SEQUENCE of exactly two fields whose first field is a
     * primitive OID. An entry's group is the index of its SET, so the AVAs of one SET share a
     * group.
     */
    public final boolean loadFromTag(TElASN1ConstrainedTag ATag, boolean AReencode) {
        boolean Result = false;
	    TElASN1ConstrainedTag tgSet = null;
	    TElASN1ConstrainedTag tgAVA = null;
	    TElASN1ConstrainedTag t = null;
	    TElASN1SimpleTag al = null;
	    byte[] OID_ = null;
	    byte[] TempData = SBUtils.emptyArray();
	    int T1 = 0;
	    int J = 0;
    	int Stop = 0;
	    int ItemID = 0;
	    int ItemCount = 0;
	    int Status = 0;
    	Result = false;
        if (!AReencode && (ATag.getTagId() & 0xff) != 48) {
            return Result;
        }
        setCount(0);
        // helper tag used to strip the header of a nested value
        t = TElASN1ConstrainedTag.createInstance();
        try {
            ItemCount = ATag.getCount() - 1;
		    ItemID = 0;
            if (ItemCount >= 0) {
                ItemID = -1;
                ItemLoop:
                do {
                    ItemID++;
                    // On the first malformed element, Status becomes 2 and both loops end. Entries
                    // already read stay in the lists, but the method returns false.
                    if (!ATag.getField(ItemID).getIsConstrained() || (ATag.getField(ItemID).getTagId() & 0xff) != 49) {
                        Status = 2;
                        break;
                    }
                    tgSet = (TElASN1ConstrainedTag)ATag.getField(ItemID);
                    Stop = tgSet.getCount() - 1;
                    if (Stop >= 0) {
                        J = -1;
                        do {
                            J++;
                            if (!tgSet.getField(J).getIsConstrained() || (tgSet.getField(J).getTagId() & 0xff) != 48) {
                                Status = 2;
                                break ItemLoop;
                            } 
                            else {
                                tgAVA = (TElASN1ConstrainedTag)tgSet.getField(J);
                                if (tgAVA.getCount() != 2 || tgAVA.getField(0).getIsConstrained() || (tgAVA.getField(0).getTagId() & 0xff) != 6) {
                                    Status = 2;
                                    break ItemLoop;
                                }
                                al = (TElASN1SimpleTag)tgAVA.getField(0);
                                OID_ = al.getContent();
                                // The value field is serialized in two calls. The first call, into
                                // an empty buffer with a size of 0, reports the size it needs. The
                                // buffer is grown to that size, the second call writes into it,
                                // and the result is trimmed to the size written.
                                TempData = (byte[]) ArrayHelper.resizeArray(TempData, new byte[0], false, true);
                                TElASN1CustomTag atcField = tgAVA.getField(1);
                                byte[][] promoted_TempData = new byte[1][];
                                ArrayHelper.initByteArrays(promoted_TempData, 0);
                                promoted_TempData[0] = TempData;
                                int[] alltcTagSize = new int[1];
                                int[] lastTcTagSize = {0};
                                atcField.saveToBuffer(promoted_TempData, lastTcTagSize);
                                TempData = promoted_TempData[0];
                                TempData = (byte[]) ArrayHelper.resizeArray(TempData, new byte[alltcTagSize[0] = lastTcTagSize[0]], false, true);

                                TElASN1CustomTag atcField1 = tgAVA.getField(1);
                                byte[][] promoted_TempData1 = new byte[1][];
                                ArrayHelper.initByteArrays(promoted_TempData1, 0);
                                promoted_TempData1[0] = TempData;
                                atcField1.saveToBuffer(promoted_TempData1, alltcTagSize);
                                TempData = promoted_TempData1[0];
                                TempData = (byte[]) ArrayHelper.resizeArray(TempData, new byte[alltcTagSize[0]], false, true);
                                
                                // The default tag is the value field's own tag id. It is kept when
                                // the encoding cannot be re-parsed, and TempData then holds the
                                // whole encoding, header included.
                                T1 = tgAVA.getField(1).getTagId() & 0xff;
                                // t is reused for every AVA, so it is cleared here to make field 0
                                // the current value only.
                                t.clear();
                                if (t.loadFromBuffer(TempData) && t.getCount() > 0) {
                                    // After a successful re-parse, the tag becomes the first
                                    // encoded byte and the value is re-serialized with WriteHeader
                                    // false before being stored. For example, the encoding 0C 02
                                    // 68 69 gives tag 12 and value 68 69.
                                    T1 = TempData[0] & 0xff;
                                    TempData = (byte[]) ArrayHelper.resizeArray(TempData, new byte[0], false, true);

                                    TElASN1CustomTag atcField2 = t.getField(0);
                                    byte[][] promoted_TempData2 = new byte[1][];
                                    ArrayHelper.initByteArrays(promoted_TempData2, 0);
                                    promoted_TempData2[0] = TempData;
                                    int[] alltcTagSize2 = new int[1];
                                    int[] lastTcTagSize2 = {0};
                                    atcField2.saveToBuffer(promoted_TempData2, lastTcTagSize2);
                                    TempData = promoted_TempData2[0];
                                    TempData = (byte[]) ArrayHelper.resizeArray(TempData, new byte[alltcTagSize2[0] = lastTcTagSize2[0]], false, true);

                                    t.getField(0).setWriteHeader(false);

                                    TElASN1CustomTag atcField3 = t.getField(0);
                                    byte[][] promoted_TempData3 = new byte[1][];
                                    ArrayHelper.initByteArrays(promoted_TempData3, 0);
                                    promoted_TempData3[0] = TempData;
                                    atcField3.saveToBuffer(promoted_TempData3, alltcTagSize2);
                                    TempData = promoted_TempData3[0];
                                    TempData = (byte[]) ArrayHelper.resizeArray(TempData, new byte[alltcTagSize2[0]], false, true);

                                }
                                // The five lists are appended together so they stay aligned, and
                                // the group recorded is the SET index ItemID.
                                FValues.add(TempData);
                                FNormValues.add("");
                                FTypes.add(OID_);
                                FGroups.add_2(ItemID);
                                FTags.add_2(T1);
                            }
                        } while (Stop > J);
                    }
                } while (ItemCount > ItemID);
            }
        }
        finally {
            // The helper tag is freed even when parsing throws; Status then decides the result.
            Object[] tempVar = {t};
            SBUtils.freeAndNil(tempVar);
            t = (TElASN1ConstrainedTag)tempVar[0];
        }
        if (Status != 0)
            return Result;
        Result = true;
        return Result;
    }

    public final void remove(int AIndex) {
        // An out-of-range index is ignored. The remaining entries keep their groups, and gaps in
        // the numbering are harmless because saveToTag compares only neighbouring entries.
        if (AIndex < 0 || FTypes.getCount() <= AIndex)
            return;
        FTypes.delete(AIndex);
        FValues.delete(AIndex);
        FNormValues.removeAt(AIndex);
        FGroups.removeAt(AIndex);
        FTags.removeAt(AIndex);
    }

    /**
     * Builds the SEQUENCE through saveToTag and serializes it in two calls. Because b is fixed to
     * false, both offset arguments and the starting size are 0. If the writing call fails, an
     * empty array is returned. The tag is freed in finally on every path.
     */
    public final byte[] saveToBuffer() {
	    byte[] Result = SBUtils.emptyArray();
	    byte[] TempData = new byte[0];
	    TElASN1ConstrainedTag t = null;
	    t = new TElASN1ConstrainedTag();
	    try {
		    saveToTag(t);

            // first pass queries the size, second pass writes the data
            TElASN1ConstrainedTag atcField = t;
            byte[][] promoted_TempData = new byte[1][];
            ArrayHelper.initByteArrays(promoted_TempData, 0);
            promoted_TempData[0] = TempData;
            int[] alltcTagSize = new int[1];
            boolean b = false;
            int[] lastTcTagSize = {b ? 1 : 0};
            atcField.saveToBuffer(promoted_TempData, b ? 1 : 0, lastTcTagSize);
            TempData = promoted_TempData[0];
            TempData = (byte[]) ArrayHelper.resizeArray(TempData, new byte[alltcTagSize[0] = lastTcTagSize[0]], false, true);

            TElASN1ConstrainedTag atcField1 = t;
            byte[][] promoted_TempData1 = new byte[1][];
            ArrayHelper.initByteArrays(promoted_TempData1, 0);
            promoted_TempData1[0] = TempData;
            boolean atb = atcField1.saveToBuffer(promoted_TempData1, 0, alltcTagSize);
            TempData = promoted_TempData1[0];

		    if (!atb) 
			    return new byte[0];
            TempData = (byte[]) ArrayHelper.resizeArray(TempData, new byte[alltcTagSize[0]], false, true);
            Result = TempData;
            return Result;
        }
	    finally {
            Object[] tempVar = {t};
            SBUtils.freeAndNil(tempVar);
            t = (TElASN1ConstrainedTag)tempVar[0];
	    }
	    
    }

    /**
     * Unlike loadFromDNString, this leaves the converter's separator as the converter sets it.
     */
    public final String saveToDNString() {
        String Result = "";
        TElRDNConverter RDNC = null;
        RDNC = new TElRDNConverter();
        try {
            Result = RDNC.saveToDNString(this);
        }
        finally {
            Object[] tempVar = {RDNC};
            SBUtils.freeAndNil(tempVar);
            RDNC = (TElRDNConverter)tempVar[0];
        }
        return Result;
    }

    public final void setGroup(final int AIndex, final int AValue) {
        FGroups.set(AIndex, AValue);
    }

    /**
     * The string is stored directly. setOID leaves this cache untouched, while setValue and setTag
     * empty it.
     */
    public final void setNormValue(final int AIndex, String AValue) {
        FNormValues.setString(AIndex, AValue);
    }

    public final void setOID(final int AIndex, byte[] AValue) {
        FTypes.setItem(AIndex, AValue);
    }

    public final void setTag(final int AIndex, byte AValue) {
        // Stored unsigned, in 0..255; the entry's cached string is cleared as well.
        FTags.set(AIndex, AValue & 0xff);
        FNormValues.setString(AIndex, "");
    }

    public final void setValue(final int AIndex, byte[] AValue) {
        FValues.setItem(AIndex, AValue);
        FNormValues.setString(AIndex, "");
    }

    /**
     * Only the first entry with matching OID bytes is read. Its value is decoded by asn1ReadString
     * using its unsigned tag, and escaped by rdnEncodeSpecialCharacters when Encoding is set. No
     * match returns EmptyString.
     */
    public final String getFirstStringValueByOID(byte[] OID_, boolean Encoding) {
        String Result = "";
        int I = 0;
        int Stop = 0;
        Result = SBStrUtils.EmptyString;
        Stop = FTypes.getCount() - 1;
        if (Stop >= 0) {
            I = -1;
            do {
                I++;
                if (SBBufferUtils.compareContent(FTypes.getItem(I), OID_)) {
                    Result = SBASN1Tree.asn1ReadString(getValue(I), (int)(getTag(I) & 0xff));
                    if (!Encoding) return Result;
                    else return SBRDN.rdnEncodeSpecialCharacters(Result);
                }

            } while (Stop > I);
        }
        return Result;
    }

    /**
     * Decodes each matching value the same way as the first-value lookup and appends it in entry
     * order.
     */
    public final String getStringValuesByOID(byte[] OID_, String Separator, boolean Encoding) {
        String Result = "";
	    String S = "";
        int I = 0;
        int Stop = 0;
        Result = SBStrUtils.EmptyString;
        Stop = FTypes.getCount() - 1;
	    if (Stop >= 0) {
            I = -1;
            do {
                I++;
                if (SBBufferUtils.compareContent(FTypes.getItem(I), OID_)) {
                    // The separator step runs only when Result is already non-empty. So "a" and
                    // "b" with "," give "a,b", while an empty first value followed by "b" gives
                    // just "b".
                    if (Result != null && Result.length() > 0) {
                        String[] promoted_Result = new String[1];
                        ArrayHelper.initStrings(promoted_Result, 0);
                        promoted_Result[0] = Result;
                        String[] altempStrings = new String[1];
                        altempStrings[0] = promoted_Result[0];
                        ArrayHelper.concat(Result, Separator, altempStrings);
                        promoted_Result[0] = altempStrings[0];
                        Result = promoted_Result[0];
                    }
                    S = SBASN1Tree.asn1ReadString(getValue(I), (int)(getTag(I) & 0xff));
                    if (Encoding)
                        S = SBRDN.rdnEncodeSpecialCharacters(S);

                    String[] promoted_Result1 = new String[1];
                    ArrayHelper.initStrings(promoted_Result1, 0);
                    promoted_Result1[0] = Result;
                    String[] altempStrings1 = new String[1];
                    altempStrings1[0] = promoted_Result1[0];
                    ArrayHelper.concat(Result, S, altempStrings1);
                    promoted_Result1[0] = altempStrings1[0];
                    Result = promoted_Result1[0];

                }
            } while (Stop > I);
	    }
        return Result;
    }

}
