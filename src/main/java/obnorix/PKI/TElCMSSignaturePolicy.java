/*
 * Represents the signature-policy property of a CMS signature and caches its DER value in FValue.
 * Mutators raise FRecalculateValue so that getValue re-encodes from the fields; otherwise getValue
 * returns a copy of FValue. setValue works the other way round. It clears the object, then parses
 * the bytes into either an implied flag or a policy OID, a hash and a list of
 * TElCMSSigPolicyQualifier objects, which this object creates and frees.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElCMSSignaturePolicy extends TElCMSProperty
{
	static 
	{ 
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

protected boolean FImplied;
protected byte[] FPolicyIdentifier;
/**
 * Owns its qualifiers: clearQualifiers and removeQualifier free them, and Destroy clears them
 * before freeing the list itself.
 */
protected ArrayList FQualifiers = new ArrayList();
/**
 * Returned live by getPolicyHash. Nothing in this class raises FRecalculateValue when the hash is
 * changed through it, and the same holds for qualifiers edited through getQualifier.
 */
protected TElCMSHash FPolicyHash = new TElCMSHash();
@Override
public void Destroy()
{
	// Qualifiers are freed first, while the list still holds them.
	this.clearQualifiers();
	Object[] FQualifiers1 = {FQualifiers};
	SBUtils.freeAndNil(FQualifiers1);
	this.FQualifiers = (ArrayList)(FQualifiers1[0]);
	Object[] FPolicyHash1 = {FPolicyHash};
	SBUtils.freeAndNil(FPolicyHash1);
	this.FPolicyHash = (TElCMSHash)(FPolicyHash1[0]);
	byte[][] FPolicyIdentifier1 = new byte[1][];
	ArrayHelper.fillByteArrays(FPolicyIdentifier1, 0);
	FPolicyIdentifier1[0] = this.FPolicyIdentifier;
	SBUtils.releaseArray(FPolicyIdentifier1);
	this.FPolicyIdentifier = FPolicyIdentifier1[0];
	super.Destroy();
}

public final int addQualifier()
{
	int result = 0;
	result = this.FQualifiers.add_2(new TElCMSSigPolicyQualifier());
	this.FRecalculateValue = true;
	return result;
}

public final void clear()
{
	this.clearQualifiers();
	this.FPolicyIdentifier = SBUtils.emptyArray();
	this.FImplied = false;
	this.FPolicyHash.clear();
	this.FRecalculateValue = true;
}

public final void clearQualifiers()
{
	// Frees every qualifier before emptying the list, so no freed object stays reachable by index.
	for (int i = 0, last = this.getQualifierCount() - 1; i <= last; i++) {
		this.getQualifier(i).Free();
	}
	this.FQualifiers.clear();
	this.FRecalculateValue = true;
}

public boolean getImplied(){
	return this.FImplied;
}

@Override
public byte[] getObjectID(){
	return TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNATURE_POLICY);
}

public TElCMSHash getPolicyHash(){
	return this.FPolicyHash;
}

public byte[] getPolicyIdentifier(){
	return this.FPolicyIdentifier;
}

public final TElCMSSigPolicyQualifier getQualifier(int Index){
	return (TElCMSSigPolicyQualifier)(this.FQualifiers.getItem(Index));
}

public final int getQualifierCount()
{
	int result = 0;
	result = this.FQualifiers.getCount();
	return result;
}

@Override
public byte[] getValue() {
byte[] result = new byte[0];
// Encodes only when a mutator or clear() has raised the flag. getValue itself does not lower it,
// so later calls reuse FValue only after a completed non-implied setValue parse.
if (this.FRecalculateValue) {
	if (!this.FImplied) {
		// Non-implied form: a SEQUENCE of the policy OID, the hash, and a qualifiers SEQUENCE that
		// is added only when at least one qualifier exists.
		TElASN1ConstrainedTag cmsTag = TElASN1ConstrainedTag.createInstance();
		try {
			cmsTag.setTagId((byte)(0x30));
			TElASN1SimpleTag t = (TElASN1SimpleTag)(cmsTag.getField(cmsTag.addField((boolean)(false))));
			t.setTagId((byte)(0x06));
			t.setContent(this.FPolicyIdentifier);
			this.FPolicyHash.saveToTag((TElASN1ConstrainedTag)(cmsTag.getField(cmsTag.addField((boolean)(true)))));
			if (this.getQualifierCount() > 0) {
				TElASN1ConstrainedTag qualifiersTag = (TElASN1ConstrainedTag)(cmsTag.getField(cmsTag.addField((boolean)(true))));
				qualifiersTag.setTagId((byte)(0x30));
				for (int k = 0, last = this.getQualifierCount() - 1; k <= last; k++) {
					this.getQualifier(k).saveToTag((TElASN1ConstrainedTag)(qualifiersTag.getField(qualifiersTag.addField((boolean)(true)))));
				}
			}
			// first pass only yields the required size, second pass writes the data
			byte[][] buffer = new byte[1][];
			ArrayHelper.fillByteArrays(buffer, 0);
			buffer[0] = result;
			int[] bufferSize = new int[1];
			int[] sizeOut = {0};
			cmsTag.saveToBuffer(buffer, sizeOut);
			result = buffer[0];
			int size = sizeOut[0];
			byte[] sized = new byte[size];
			bufferSize[0] = size;
			result = (byte[])ArrayHelper.resizeArray(result, sized, (boolean)(false), (boolean)(true));
			byte[][] buffer2 = new byte[1][];
			ArrayHelper.fillByteArrays(buffer2, 0);
			buffer2[0] = result;
			cmsTag.saveToBuffer(buffer2, bufferSize);
			result = buffer2[0];
			// Trims the result to the length the second pass leaves in bufferSize.
			result = (byte[])ArrayHelper.resizeArray(result, new byte[bufferSize[0]], (boolean)(false), (boolean)(true));
		} finally {
			Object[] tagHolder = {cmsTag};
			SBUtils.freeAndNil(tagHolder);
			cmsTag = (TElASN1ConstrainedTag)(tagHolder[0]);
		}
	} else {
		// An implied policy encodes as the two bytes 05 00, an ASN.1 NULL; setValue recognizes it
		// by the same tag.
		result = (byte[])ArrayHelper.resizeArray(result, new byte[2], (boolean)(false), (boolean)(true));
		result[0] = (byte)(0x05);
		result[1] = (byte)(0x00);
	}
	// Stored for later calls, which return it once the flag is down.
	this.FValue = SBBufferUtils.cloneArray(result);
} else {
	result = SBBufferUtils.cloneArray(this.FValue);
}
return result;
}

public final void removeQualifier(int Index)
{
	((TElCMSSigPolicyQualifier)(this.FQualifiers.getItem(Index))).Free();
	this.FQualifiers.removeAt(Index);
	this.FRecalculateValue = true;
}

public final void setImplied(boolean _value)
{
	this.FImplied = _value;
	this.FRecalculateValue = true;
}

public final void setPolicyIdentifier(byte[] _value)
{
	this.FPolicyIdentifier = SBBufferUtils.cloneArray(_value);
	this.FRecalculateValue = true;
}

@Override
public void setValue(byte[] _value) {
// clear() raises FRecalculateValue and drops the old qualifiers before parsing starts.
this.clear();
super.setValue(_value);
boolean policyParsed = false;
TElASN1ConstrainedTag cmsTag = TElASN1ConstrainedTag.createInstance();
try {
	if (!cmsTag.loadFromBuffer(_value)) {
		throw new EElCMSError(9235, "Invalid signature policy");
	}
	// The loaded buffer must hold exactly one top-level element; any other count fails with error
	// 9235.
	if (cmsTag.getCount() != 1) {
		throw new EElCMSError(9235, "Invalid signature policy");
	}
	// A primitive NULL as that element means an implied policy, and nothing else is read in that
	// case.
	this.FImplied = cmsTag.getField(0).checkType((byte)(0x05), (boolean)(false));
	if (!this.FImplied) {
		if (!cmsTag.getField(0).checkType((byte)(0x30), (boolean)(true))) {
			throw new EElCMSError(9235, "Invalid signature policy");
		}
		TElASN1ConstrainedTag spTag = (TElASN1ConstrainedTag)(cmsTag.getField(0));
		// The policy SEQUENCE holds the OID and the hash, plus an optional qualifiers SEQUENCE, so
		// only two or three elements are valid.
		if (spTag.getCount() < 2 || spTag.getCount() > 3) {
			throw new EElCMSError(9235, "Invalid signature policy");
		}
		if (!spTag.getField(0).checkType((byte)(0x06), (boolean)(false)) || !spTag.getField(1).checkType((byte)(0x30), (boolean)(true))) {
			throw new EElCMSError(9235, "Invalid signature policy");
		}
		this.FPolicyIdentifier = ((TElASN1SimpleTag)(spTag.getField(0))).getContent();
		this.FPolicyHash.loadFromTag((TElASN1ConstrainedTag)(spTag.getField(1)));
		if (spTag.getCount() == 3) {
			if (!spTag.getField(2).checkType((byte)(0x30), (boolean)(true))) {
				throw new EElCMSError(9235, "Invalid signature policy");
			}
			TElASN1ConstrainedTag qTag = (TElASN1ConstrainedTag)(spTag.getField(2));
			for (int k = 0, last = qTag.getCount() - 1; k <= last; k++) {
				if (!qTag.getField(k).checkType((byte)(0x30), (boolean)(true))) {
					throw new EElCMSError(9235, "Invalid signature policy");
				}
				// Each qualifier is added before it is parsed so that it has an index. If loading
				// fails and the default handler does not escalate, that qualifier is removed and
				// parsing goes on, so a bad qualifier is dropped rather than failing the whole
				// policy.
				int qIdx = this.addQualifier();
				try {
					this.getQualifier(qIdx).loadFromTag((TElASN1ConstrainedTag)(qTag.getField(k)));
				} catch (Exception e) {
					if (SBBaseClasses.defaultExceptionHandler(e, "")) { /* Handler returned true -> Escalate */
						throw(e);
					}
					this.removeQualifier(qIdx);
				}
			}
		}
		policyParsed = true;
	}
} finally {
	Object[] tagHolder = {cmsTag};
	SBUtils.freeAndNil(tagHolder);
	cmsTag = (TElASN1ConstrainedTag)(tagHolder[0]);
}
// an implied policy keeps the recalculation flag set by clear()
if (policyParsed) {
	this.FRecalculateValue = false;
}
}
}
