/*
 * Holds one signature-policy qualifier and converts it to and from an ASN.1 tree. loadFromTag
 * reads an OID plus a second element and turns it into one of three kinds: a URI, a user notice
 * (organization, notice numbers, explicit text) or opaque custom bytes. saveToTag rebuilds the
 * same shape from the fields. The qualifier type decides which fields are read or written, and
 * fields of the other kinds are ignored on save. loadFromTag starts with clear(), so loading
 * replaces all earlier state, and Destroy releases the list, arrays and strings before the base
 * class runs.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElCMSSigPolicyQualifier extends DestructibleObject
{
	static 
	{ 
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

protected byte[] FCustomData;
protected String FExplicitText;
protected byte[] FID;
protected String FOrganization;
protected String FURI;
/**
 * Default kind, which clear() restores; loadFromTag only overwrites it after every check has
 * passed.
 */
protected TSBSigPolicyQualifierType FQualifierType = TSBSigPolicyQualifierType.spqtCustom;
/**
 * Notice numbers are read back as Integer by getNoticeNumber, while addNoticeNumber inserts an
 * empty slot that setNoticeNumber fills.
 */
protected ArrayList FNoticeNumbers = new ArrayList();
/**
 * One flag governs the string tag of both the organization and the explicit text. On load the last
 * string read sets it; on save both are written with tag 0x0C or both with tag 0x1A.
 */
protected boolean FUseUTF8 = false;
@Override
public void Destroy()
{
	// Each field goes through a one-element array so the SBUtils helper can replace the reference,
	// and the result is copied back into the field.
	Object[] NoticeNumbers = {FNoticeNumbers};
	SBUtils.freeAndNil(NoticeNumbers);
	FNoticeNumbers = (ArrayList)(NoticeNumbers[0]);
	byte[][] FID1 = new byte[1][];
	ArrayHelper.fillByteArrays(FID1, 0);
	FID1[0] = this.FID;
	byte[][] FCustomData1 = new byte[1][];
	ArrayHelper.fillByteArrays(FCustomData1, 0);
	FCustomData1[0] = this.FCustomData;
	SBUtils.releaseArrays(FID1, FCustomData1);
	this.FID = FID1[0];
	this.FCustomData = FCustomData1[0];
	String[] FURI1 = new String[1];
	ArrayHelper.fillStrings(FURI1, 0);
	FURI1[0] = this.FURI;
	SBUtils.releaseString(FURI1);
	this.FURI = FURI1[0];
	String[] FExplicitText1 = new String[1];
	ArrayHelper.fillStrings(FExplicitText1, 0);
	FExplicitText1[0] = this.FExplicitText;
	SBUtils.releaseString(FExplicitText1);
	this.FExplicitText = FExplicitText1[0];
	String[] FOrganization1 = new String[1];
	ArrayHelper.fillStrings(FOrganization1, 0);
	FOrganization1[0] = this.FOrganization;
	SBUtils.releaseString(FOrganization1);
	this.FOrganization = FOrganization1[0];
	super.Destroy();
}

public final int addNoticeNumber()
{
	int result = 0;
	// Adds a null placeholder and returns its index; loadFromTag fills it at once through
	// setNoticeNumber.
	result = FNoticeNumbers.add((byte[])null);
	return result;
}

public final void clear()
{
	this.clearNoticeNumbers();
	this.FID = SBUtils.emptyArray();
	this.FQualifierType = TSBSigPolicyQualifierType.spqtCustom;
	this.FURI = "";
	this.FExplicitText = "";
	this.FOrganization = "";
	this.FCustomData = SBUtils.emptyArray();
	this.FUseUTF8 = false;
}

public final void clearNoticeNumbers()
{
	this.FNoticeNumbers.clear();
}

public byte[] getCustomData(){
	return this.FCustomData;
}

public String getExplicitText(){
	return this.FExplicitText;
}

public byte[] getID(){
	return this.FID;
}

public final int getNoticeNumber(int Index)
{
	int result = 0;
	result = (Integer)this.FNoticeNumbers.getItem(Index);
	return result;
}

public final int getNoticeNumberCount()
{
	int result = 0;
	result = this.FNoticeNumbers.getCount();
	return result;
}

public String getOrganization(){
	return this.FOrganization;
}

public TSBSigPolicyQualifierType getQualifierType(){
	TSBSigPolicyQualifierType unusedType = TSBSigPolicyQualifierType.spqtURI;
	return this.FQualifierType;
}

public String getURI(){
	return this.FURI;
}

public boolean getUseUTF8(){
	return this.FUseUTF8;
}

public final void loadFromTag(TElASN1ConstrainedTag CurTag) {
this.clear();
// The qualifier must be a SEQUENCE of exactly two elements whose first is a primitive OID;
// anything else fails with error 9234 while the object is still in its cleared state.
if (((CurTag.getTagId() & 0xFF) != (byte)(0x30)) 
|| (CurTag.getCount() != 2) || (!CurTag.getField(0).checkType((byte)(0x06), (boolean)(false)))) {
	throw new EElCMSError(9234, "Invalid policy qualifier");
}
this.FID = ((TElASN1SimpleTag)(CurTag.getField(0))).getContent();
TSBSigPolicyQualifierType _type = TSBSigPolicyQualifierType.spqtCustom;
// The OID picks the kind: the two known OIDs get structured parsing, and any other OID keeps the
// second element as raw custom bytes.
if (SBBufferUtils.compareContent(this.FID, SBCMS.SB_OID_SPQ_URI)) {
	_type = TSBSigPolicyQualifierType.spqtURI;
	if (!CurTag.getField(1).checkType((byte)(0x16), (boolean)(false))) {
		throw new EElCMSError(9234, "Invalid policy qualifier");
	}
	this.FURI = SBUtils.stringOfBytes(((TElASN1SimpleTag)(CurTag.getField(1))).getContent());
} else if (SBBufferUtils.compareContent(this.FID, SBCMS.SB_OID_SPQ_UNOTICE)) {
	_type = TSBSigPolicyQualifierType.spqtUserNotice;
	if (!CurTag.getField(1).checkType((byte)(0x30), (boolean)(true))) {
		throw new EElCMSError(9234, "Invalid policy qualifier");
	}
	TElASN1ConstrainedTag ut = (TElASN1ConstrainedTag)(CurTag.getField(1));
	int i = 0;
	// A user-notice SEQUENCE may hold an optional constructed notice reference followed by an
	// optional primitive explicit text. i counts the elements the reference used, so with no
	// reference the text is read from index 0.
	if (ut.getCount() > i) {
		if (ut.getField(i).getIsConstrained()) {
			if (!ut.getField(i).checkType((byte)(0x30), (boolean)(true))) {
				throw new EElCMSError(9234, "Invalid policy qualifier");
			}
			TElASN1ConstrainedTag nr = (TElASN1ConstrainedTag)(ut.getField(i));
			// The reference must be exactly a primitive organization string followed by a SEQUENCE
			// of numbers.
			if (nr.getCount() != 2 || nr.getField(0).getIsConstrained() || !nr.getField(1).checkType((byte)(0x30), (boolean)(true))) {
				throw new EElCMSError(9234, "Invalid policy qualifier");
			}
			// Only tag 0x0C is decoded as UTF-8; any other string tag is read with stringOfBytes.
			if (((nr.getField(0).getTagId() & 0xff) == (byte)(0x0C))) {
				this.FUseUTF8 = true;
			} else {
				this.FUseUTF8 = false;
			}
			if (!this.FUseUTF8) {
				this.FOrganization = SBUtils.stringOfBytes(((TElASN1SimpleTag)(nr.getField(0))).getContent());
			} else {
				this.FOrganization = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(nr.getField(0))).getContent());
			}
			TElASN1ConstrainedTag noticeNumbersTag = (TElASN1ConstrainedTag)(nr.getField(1));
			for (int k = 0, last = noticeNumbersTag.getCount() - 1; k <= last; k++) {
				// Elements that are not INTEGERs are skipped without error, so the stored count
				// can be lower than the encoded element count.
				if (noticeNumbersTag.getField(k).checkType((byte)(0x02), (boolean)(false))) {
					this.setNoticeNumber(this.addNoticeNumber(), SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)(noticeNumbersTag.getField(k)))));
				}
			}
			i += 1;
		}
	}
	if (ut.getCount() > i) {
		if (!ut.getField(i).getIsConstrained()) {
			// The explicit text's tag overwrites the flag set by the organization, so when both
			// are present the text decides. Example: a 0x0C organization with 0x1A text leaves
			// FUseUTF8 false.
			if (((ut.getField(i).getTagId() & 0xff) == (byte)(0x0C))) {
				this.FUseUTF8 = true;
			} else {
				this.FUseUTF8 = false;
			}
			byte[] buf = ((TElASN1SimpleTag)(ut.getField(i))).getContent();
			if (!this.FUseUTF8) {
				this.FExplicitText = SBUtils.stringOfBytes(buf);
			} else {
				this.FExplicitText = SBStrUtils.utf8ToStr(buf);
			}
		}
	}
} else {
	// first pass only yields the required size, second pass writes the data
	byte[][] buffer = new byte[1][];
	ArrayHelper.fillByteArrays(buffer, 0);
	buffer[0] = this.FCustomData;
	int[] bufferSize = new int[1];
	int[] sizeOut = {0};
	(CurTag.getField(1)).saveToBuffer(buffer, sizeOut);
	this.FCustomData = buffer[0];
	int size = sizeOut[0];
	byte[] sized = new byte[size];
	bufferSize[0] = size;
	this.FCustomData = (byte[])ArrayHelper.resizeArray(this.FCustomData, sized, (boolean)(false), (boolean)(true));
	byte[][] buffer2 = new byte[1][];
	ArrayHelper.fillByteArrays(buffer2, 0);
	buffer2[0] = this.FCustomData;
	(CurTag.getField(1)).saveToBuffer(buffer2, bufferSize);
	this.FCustomData = buffer2[0];
	// The final resize trims the array to the length the second call leaves in bufferSize.
	this.FCustomData = (byte[])ArrayHelper.resizeArray(this.FCustomData, new byte[bufferSize[0]], (boolean)(false), (boolean)(true));
}
// Assigned last, so an exception during parsing leaves the custom kind from clear() in place,
// while FID may already hold the OID that was read.
this.FQualifierType = _type;
}

public final void removeNoticeNumber(int Index)
{
	this.FNoticeNumbers.removeAt(Index);
}

public final void saveToTag(TElASN1ConstrainedTag CurTag) {
byte[] buf = new byte[0];
byte[][] buf1 = new byte[1][];
try {
CurTag.setTagId((byte)(0x30));
TElASN1SimpleTag ot = (TElASN1SimpleTag)(CurTag.getField(CurTag.addField((boolean)(false))));
ot.setTagId((byte)(0x06));
// Branches on the enum ordinal, and each case writes the OID and then the element its kind needs.
// An ordinal outside 0 to 2 leaves only the OID tag, with no content set.
switch (this.FQualifierType.fpcOrdinal()) {
case 0:
ot.setContent(TByteArrayConst.assign_2(SBCMS.SB_OID_SPQ_URI));
ot = (TElASN1SimpleTag)(CurTag.getField(CurTag.addField((boolean)(false))));
ot.setTagId((byte)(0x16));
buf = SBUtils.bytesOfString(this.FURI);
ot.setContent(buf);
break;
case 1:
ot.setContent(TByteArrayConst.assign_2(SBCMS.SB_OID_SPQ_UNOTICE));
TElASN1ConstrainedTag ut = (TElASN1ConstrainedTag)(CurTag.getField(CurTag.addField((boolean)(true))));
ut.setTagId((byte)(0x30));
// The notice reference is written when there is an organization or at least one notice number.
// With numbers but an empty organization, an empty string element is still emitted.
if (((this.FOrganization != null) && (this.FOrganization.length() > 0)) || (this.getNoticeNumberCount() > 0)) {
	TElASN1ConstrainedTag nr = (TElASN1ConstrainedTag)(ut.getField(ut.addField((boolean)(true))));
	nr.setTagId((byte)(0x30));
	ot = (TElASN1SimpleTag)(nr.getField(nr.addField((boolean)(false))));
	if (!this.FUseUTF8) {
		ot.setTagId((byte)(0x1A));
		buf = SBUtils.bytesOfString(this.FOrganization);
	} else {
		ot.setTagId((byte)(0x0C));
		buf = SBStrUtils.strToUTF8(this.FOrganization);
	}
	ot.setContent(buf);
	TElASN1ConstrainedTag noticeNumbersTag = (TElASN1ConstrainedTag)(nr.getField(nr.addField((boolean)(true))));
	noticeNumbersTag.setTagId((byte)(0x30));
	for (int i = 0, last = this.getNoticeNumberCount() - 1; i <= last; i++) {
		ot = (TElASN1SimpleTag)(noticeNumbersTag.getField(noticeNumbersTag.addField((boolean)(false))));
		ot.setTagId((byte)(0x02));
		SBASN1Tree.asn1WriteInteger(ot, this.getNoticeNumber(i));
	}
}
// Explicit text is omitted when null or empty, matching the optional text that loadFromTag
// accepts.
if ((this.FExplicitText != null) && (this.FExplicitText.length() > 0)) {
	ot = (TElASN1SimpleTag)(ut.getField(ut.addField((boolean)(false))));
	if (!this.FUseUTF8) {
		ot.setTagId((byte)(0x1A));
		buf = SBUtils.bytesOfString(this.FExplicitText);
	} else {
		ot.setTagId((byte)(0x0C));
		buf = SBStrUtils.strToUTF8(this.FExplicitText);
	}
	ot.setContent(buf);
}
break;
case 2:
ot.setContent(this.FID);
ot = (TElASN1SimpleTag)(CurTag.getField(CurTag.addField((boolean)(false))));
// The custom bytes already carry their own header, because loadFromTag stores the full element, so
// the tag's own header is switched off to avoid wrapping them twice.
ot.setWriteHeader((boolean)(false));
ot.setContent(this.FCustomData);
break;
}
} finally {
// buf holds whichever encoding was produced last; this runs even when encoding throws.
ArrayHelper.fillByteArrays(buf1, 0);
buf1[0] = buf;
SBUtils.releaseArray(buf1);
}
}

public final void setCustomData(byte[] _value)
{
	this.FCustomData = SBBufferUtils.cloneArray(_value);
}

public void setExplicitText(String _value){
	this.FExplicitText = _value;
}

public final void setID(byte[] _value)
{
	this.FID = SBBufferUtils.cloneArray(_value);
}

public final void setNoticeNumber(int Index, int _value)
{
	// Boxes the int into the slot; Index must refer to an existing entry, such as one returned by
	// addNoticeNumber.
	this.FNoticeNumbers.setItem(Index, _value);
}

public void setOrganization(String _value){
	this.FOrganization = _value;
}

public void setQualifierType(TSBSigPolicyQualifierType _value){
	this.FQualifierType = _value;
}

public void setURI(String _value){
	this.FURI = _value;
}

public void setUseUTF8(boolean _value){
	this.FUseUTF8 = _value;
}
}
