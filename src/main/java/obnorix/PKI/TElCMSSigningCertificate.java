/*
 * Holds the list of certificate identifiers carried in a CMS signing-certificate attribute, and
 * encodes or decodes that attribute in one of three forms. FSigningCertificateType picks the form:
 * it sets the object identifier reported by getObjectID and the identifier type applied to each
 * TElCMSSignerIdentifier before it is saved or loaded. Mutators set FRecalculateValue, and
 * getValue rebuilds the encoding only while that flag is set, otherwise returning a copy of the
 * cached FValue. The type must be set before setValue is called, because it decides how each
 * parsed identifier is read.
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
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElX509Certificate;

public class TElCMSSigningCertificate extends TElCMSProperty {
	/**
	 * Owns its TElCMSSignerIdentifier items: they are freed when cleared or removed.
	 */
	protected ArrayList FCertIDs = new ArrayList();
	protected TSBCMSSigningCertificateType FSigningCertificateType = TSBCMSSigningCertificateType.sctESSSigningCertificate;
	
	@Override
	public void Destroy() {
		// The identifiers are freed through clear before the list itself is released.
		clear();
		Object[] tempVar = new Object[]{FCertIDs};
		SBUtils.freeAndNil(tempVar);
		FCertIDs = (ArrayList) tempVar[0];
		super.Destroy();
	}
	
	public final int addCertID() {
		int result = 0;
		int idx;
		idx = FCertIDs.add_2(new TElCMSSignerIdentifier());
		FRecalculateValue = true;
		result = idx;
		return result;
	}
	
	public final void clear() {
		// Each item is freed before the list is emptied, since the list only holds references to
		// them. clearCertIDs does the same thing.
		for (int i = 0, tmpVar = FCertIDs.getCount() - 1; i <= tmpVar; i++)
		{
			((TElCMSSignerIdentifier) FCertIDs.getItem(i)).Free();
		} 
		FCertIDs.clear();
		FRecalculateValue = true;
	}
	
	public final void clearCertIDs() {
		for (int i = 0, tmpVar = FCertIDs.getCount() - 1; i <= tmpVar; i++)
		{
			((TElCMSSignerIdentifier) FCertIDs.getItem(i)).Free();
		} 
		FCertIDs.clear();
		FRecalculateValue = true;
	}
	
	/**
	 * Only the first identifier is checked against the certificate. An empty list always gives
	 * false.
	 */
	public final boolean corresponds(TElX509Certificate cert) {
		boolean result = false;
		if (FCertIDs.getCount() > 0)
		{
			result = ((TElCMSSignerIdentifier) FCertIDs.getItem(0)).corresponds(cert);
		} 
		else
		{
			result = false;
		} 
		return result;
	}
	
	public final TElCMSSignerIdentifier getCertID(int index) {
		TElCMSSignerIdentifier result = null;
		result = (TElCMSSignerIdentifier) FCertIDs.getItem(index);
		return result;
	}
	
	public final int getCertIDCount() {
		int result = 0;
		result = FCertIDs.getCount();
		return result;
	}
	
	@Override
	public byte[] getObjectID() {
		byte[] result = null;
		byte[] oid = null;
		// Ordinal 0 selects the signing-certificate OID, 1 the other-signing-certificate OID and 2
		// the V2 OID, as getValue picks the identifier form.
		if (FSigningCertificateType.fpcOrdinal() != 0)
		{
			if (FSigningCertificateType.fpcOrdinal() != 1)
			{
				oid = TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_CERTIFICATEV2);			
			}
			else
			{
				oid = TByteArrayConst.assign_2(SBConstants.SB_OID_OTHER_SIGNING_CERTIFICATE);
			}
		}
		else
		{
			oid = TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_CERTIFICATE);			
		}
		result = oid;
		return result;
	}
	
	public TSBCMSSigningCertificateType getSigningCertificateType() {
		return FSigningCertificateType;
	}
	
	@Override
	public byte[] getValue() {
		byte[] result = new byte[0];
		TElASN1ConstrainedTag SC = null;
		TElASN1ConstrainedTag asubtag = null;
		TElASN1SimpleTag ci = null;
		byte[] encoded = null;
		// The result is a SEQUENCE holding one inner SEQUENCE of identifiers and nothing else.
		if (!(FRecalculateValue))
		{
			result = SBBufferUtils.cloneArray(FValue);
			return result;
		} 
		SC = TElASN1ConstrainedTag.createInstance();
		try
		{
			SC.setTagId((byte) 48);
			asubtag = (TElASN1ConstrainedTag) (SC.getField(SC.addField(true)));
			asubtag.setTagId((byte) 48);
			for (int i1 = 0, tmpVar = getCertIDCount() - 1; i1 <= tmpVar; i1++)
			{				
				// Ordinal 0 maps to sitESSCertID, 2 to sitESSCertIDV2, and any other value to
				// sitOtherCertID. Because the type is applied to each identifier here on every
				// rebuild, stored identifiers follow the current form.
				if (FSigningCertificateType.fpcOrdinal() != 0)
				{
					if (FSigningCertificateType.fpcOrdinal() != 2)
					{
						getCertID(i1).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);						
					}
					else
					{
						getCertID(i1).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertIDV2);						
					}
				}
				else
				{
					getCertID(i1).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertID);					
				}
				encoded = getCertID(i1).save();
				ci = (TElASN1SimpleTag) (asubtag.getField(asubtag.addField(false)));
				// Each identifier is saved to its full encoding, which goes in unchanged because
				// the header is switched off.
				ci.setWriteHeader(false);
				ci.setContent(encoded);
				byte[][] tempVar0X;
                tempVar0X = new byte[1][];
                ArrayHelper.clear(tempVar0X, 0);
                tempVar0X[0] = encoded;
                SBUtils.releaseArray(tempVar0X);
                encoded = tempVar0X[0];
			} 
			// the first call only reports the size the buffer needs
			byte[][] tempVar1;
			tempVar1 = new byte[1][];
            ArrayHelper.clear(tempVar1, 0);
			tempVar1[0] = result;
            int[] tempVar2 = new int[1];
            int[] tempVar3 = {0};
			SC.saveToBuffer(tempVar1, tempVar3);
            result = tempVar1[0];
            tempVar2[0] = tempVar3[0];
			// The buffer is sized from the first call's reported length; the second call writes
			// into it and returns the written length, and the last copy trims to that length.
			result = (byte[]) ArrayHelper.copyArray(result, new byte[tempVar2[0]], false, true);
			byte[][] tempVar4;
            tempVar4 = new byte[1][];
            ArrayHelper.clear(tempVar4, 0);
            tempVar4[0] = result;
			SC.saveToBuffer(tempVar4, tempVar2);
            result = tempVar4[0];
            result = (byte[]) ArrayHelper.copyArray(result, new byte[tempVar2[0]], false, true);
		}
		finally { 
            {
                Object[] tempVar0X = new Object[]{SC};
                SBUtils.freeAndNil (tempVar0X);
                SC = (TElASN1ConstrainedTag) tempVar0X[0];
            }
        }
		// The cache stores its own copy of the bytes.
		FValue = SBBufferUtils.cloneArray(result);
		return result;
	}
	
	/**
	 * The index must be valid for both getItem and removeAt; the item is freed before it leaves
	 * the list.
	 */
	public final void removeCertID(int index) {
		((TElCMSSignerIdentifier) FCertIDs.getItem(index)).Free();
		FCertIDs.removeAt(index);
		FRecalculateValue = true;
	}
	
	/**
	 * This does not set FRecalculateValue. getObjectID reflects the new type at once, while
	 * getValue re-encodes with it only after some other change has marked the value stale.
	 */
	public void setSigningCertificateType(TSBCMSSigningCertificateType value) {
		FSigningCertificateType = value;
	}
	
	@Override
	public void setValue(byte[] newValue) {
		TElASN1ConstrainedTag Wrap = null;
		TElASN1ConstrainedTag SC = null;
		TElASN1CustomTag SubTagCopy = null;
		byte[] bts = new byte[0];
		int certIndex;
		// Existing identifiers are freed first, so the parsed list replaces them rather than
		// adding to them.
		clear();
		super.setValue(newValue);
		Wrap = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!Wrap.loadFromBuffer(newValue))
			{
				throw new EElCMSError(9239, "Invalid signing certificate");
			}
			if (!(Wrap.getCount() == 1 && Wrap.getField(0).checkType((byte) 48, true)))
			{
				throw new EElCMSError(9239, "Invalid signing certificate");
			}
			SC = (TElASN1ConstrainedTag) Wrap.getField(0);
			// The attribute SEQUENCE must hold one or two elements, and the first must be a
			// SEQUENCE. Only that first element is read; a second element is accepted but ignored.
			if (SC.getCount() < 1 || SC.getCount() > 2)
			{
				throw new EElCMSError(9239, "Invalid signing certificate");
			}
			if (!SC.getField(0).checkType((byte) 48, true))
			{
				throw new EElCMSError(9239, "Invalid signing certificate");
			}
			SC = (TElASN1ConstrainedTag) SC.getField(0);
			for (int I = 0, tmpVar = SC.getCount() - 1; I <= tmpVar; I++)
			{
				SubTagCopy = SC.getField(I);
				byte[][] tempVar;
				tempVar = new byte[1][];
				ArrayHelper.clear(tempVar, 0);
				tempVar[0] = bts;
				int[] tempVar1 = new int[1];
                int[] tempVar2 = {0};
				// Each child is serialised in two passes, size first and then content, to get the
				// bytes that the new identifier loads.
				SubTagCopy.saveToBuffer(tempVar, tempVar2);
                bts = tempVar[0];
                tempVar1[0] = tempVar2[0];
				byte[] value = (byte[]) ArrayHelper.copyArray(bts, new byte[tempVar1[0]], false, true);
				SubTagCopy = SC.getField(I);
				byte[][] tempVar3 = new byte[1][];
                ArrayHelper.clear(tempVar3, 0);
                tempVar3[0] = value;
				SubTagCopy.saveToBuffer(tempVar3, tempVar1);
                value = tempVar3[0];
				value = (byte[]) ArrayHelper.copyArray(value, new byte[tempVar1[0]], false, true);
				// The identifier type is assigned straight to the field before load, using the
				// same ordinal mapping as getValue, so load reads the matching form.
				certIndex = addCertID();
                if (getSigningCertificateType().fpcOrdinal() != 0)
                {
                    if (getSigningCertificateType().fpcOrdinal() != 2)
                    {
                        getCertID(certIndex).FSignerIdentifierType = TSBCMSSignerIdentifierType.sitOtherCertID;
                    }
                    else
                    {
                        getCertID(certIndex).FSignerIdentifierType = TSBCMSSignerIdentifierType.sitESSCertIDV2;
                    }
                }
                else
                {
                    getCertID(certIndex).FSignerIdentifierType = TSBCMSSignerIdentifierType.sitESSCertID;
                }
                try
                {
                    getCertID(certIndex).load(value);
                }
                catch (Exception tempObject)
                {
                    // If the default handler returns true, the error propagates and the rest of
                    // the list is not read. Otherwise, the failed entry is removed and parsing
                    // goes on with the next child.
                    if (SBBaseClasses.defaultExceptionHandler(tempObject, ""))
                    {
                        throw tempObject;
                    }
                    removeCertID(certIndex);
                }

				byte[][] tempVar4;
                tempVar4 = new byte[1][];
                ArrayHelper.clear(tempVar4, 0);
                tempVar4[0] = value;
				SBUtils.releaseArray(tempVar4);
                bts = tempVar4[0];
			}
		}
		finally { 
            {
                Object[] tempVar0X = new Object[]{Wrap};
                SBUtils.freeAndNil (tempVar0X);
                Wrap = (TElASN1ConstrainedTag) tempVar0X[0];
            }
        }
		// Clearing the flag makes the next getValue return the parsed input from the cache.
		FRecalculateValue = false;
	}
	
	public static void fpc_init_typed_consts_helper(){
    }
	
	static{
        fpc_init_typed_consts_helper();
	}
}
