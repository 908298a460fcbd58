/*
 * Builds and parses the CMS signer-location attribute, which holds a country name, a locality name
 * and a list of postal address lines as directory strings. Each mutator sets FRecalculateValue.
 * getValue rebuilds the ASN.1 encoding only while that flag is set; otherwise it returns a copy of
 * the cached FValue, and it refreshes that cache after each rebuild. setValue first clears every
 * field, then parses the bytes back into the same fields, and finally resets the flag so the
 * parsed input is served from the cache.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElCMSSignerLocation extends TElCMSProperty 
{
	protected TElASN1DirectoryString FCountryName = new TElASN1DirectoryString();
	protected TElASN1DirectoryString FLocalityName = new TElASN1DirectoryString();
	/**
	 * Holds one TElASN1DirectoryString per postal address line, in the order they are added or
	 * parsed.
	 */
	protected ArrayList FPostalAddress = new ArrayList();
	
	@Override
	public void Destroy() {
		// Fields are emptied before being released. freeAndNil receives a one-element array so it
		// can replace the reference, and each field is then read back from slot 0.
		clear();
		Object[] tempVar = new Object[]{FCountryName};
		SBUtils.freeAndNil(tempVar);
		FCountryName = (TElASN1DirectoryString) tempVar[0];
		Object[] tempVar1 = new Object[]{FLocalityName};
		SBUtils.freeAndNil(tempVar1);
		FLocalityName = (TElASN1DirectoryString) tempVar1[0];
		Object[] tempVar2 = new Object[]{FPostalAddress};
		SBUtils.freeAndNil(tempVar2);
		FPostalAddress = (ArrayList) tempVar2[0];
		super.Destroy();
	}
	
	public final int addPostalAddressLine() {
		int result = 0;
		int idx;
		// The returned index is the new line's position, which callers pass to
		// getPostalAddressLine to fill it in.
		idx = FPostalAddress.add_2(new TElASN1DirectoryString());
		FRecalculateValue = true;
		result = idx;
				
		return result;
	}
	
	public final void clear() {
		// An empty FValue later tells getValue to omit that element entirely.
		FCountryName.FValue = "";
		FLocalityName.FValue = "";
		clearPostalAddressLines();
		FRecalculateValue = true;
	}
	
	public final void clearPostalAddressLines() {
		FPostalAddress.clear();
		FRecalculateValue = true;
	}
	
	public TElASN1DirectoryString getCountryName() {
		return FCountryName;
	}
	
	public TElASN1DirectoryString getLocalityName() {
		return FLocalityName;
	}
	
	@Override
	public byte[] getObjectID() {
		byte[] result = TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNER_LOCATION);
		return result;
	}
	
	/**
	 * The index is passed straight to the list, so it must lie in 0 to getPostalAddressLineCount()
	 * minus 1.
	 */
	public final TElASN1DirectoryString getPostalAddressLine(int index) {
		TElASN1DirectoryString result = null;
		result = (TElASN1DirectoryString) FPostalAddress.getItem(index);
		return result;
	}
	
	public final int getPostalAddressLineCount() {
		int result = 0;
		result = FPostalAddress.getCount();
		return result;
	}
	
	@Override
	public byte[] getValue() {
		byte[] result = new byte[0];
		TElASN1ConstrainedTag Loc = null;
		int j = 0;
		int tmpVar;
		int tmpVar1;
		int tmpVar2;
		TElASN1SimpleTag PA = null;
		TElASN1ConstrainedTag PAs = null;
		TElASN1SimpleTag PAsi = null;
		TElASN1ConstrainedTag PAli = null;
		if (!(FRecalculateValue))
		{
			result = SBBufferUtils.cloneArray(FValue);
			return result;
		} 
		Loc = TElASN1ConstrainedTag.createInstance();
		try
		{
			Loc.setTagId((byte) 48);
			// The country is written as a [0] tag whose content is the directory string's own
			// encoding. When the string is null or empty, the element is left out rather than
			// written empty.
			if (FCountryName.FValue != null && FCountryName.FValue.length() > 0)
			{				
				PA = (TElASN1SimpleTag) (Loc.getField(Loc.addField(false)));
				PA.setTagId((byte) 0xA0);
				PA.setContent(FCountryName.encode());
			} 
			if (FLocalityName.FValue != null && FLocalityName.FValue.length() > 0)
			{			
				PA = (TElASN1SimpleTag) (Loc.getField(Loc.addField(false)));
				PA.setTagId((byte) 0xA1);
				PA.setContent(FLocalityName.encode());
			} 
			// With no lines, the whole [2] element is omitted, which also keeps the loop below
			// from running on a count of -1.
			if (FPostalAddress.getCount() > 0)
			{				
				PAli = (TElASN1ConstrainedTag) (Loc.getField(Loc.addField(true)));
				PAli.setTagId((byte) 0xA2);
				PAs = (TElASN1ConstrainedTag) (PAli.getField(PAli.addField(true)));
				PAs.setTagId((byte) 48);
				// For example, with eight stored lines tmpVar is 7 and min(7, 5) gives 5, so j
				// runs from 0 to 5. Lines beyond the sixth stay in the list but are not encoded.
				tmpVar = FPostalAddress.getCount() - 1;
				// at most six postal address lines are written
				tmpVar1 = (int) SBUtils.min(tmpVar, 5L);
				tmpVar2 = tmpVar1;
				j = 0;
				if (j <= tmpVar2)
				{
					do 
					{		
						PAsi = (TElASN1SimpleTag) (PAs.getField(PAs.addField(false)));
						// With the header switched off, each line's encoded bytes are emitted
						// exactly as returned by encode(), with no extra tag and length.
						PAsi.setWriteHeader(false);
						PAsi.setContent(((TElASN1DirectoryString) FPostalAddress.getItem(j)).encode());
						j++;
					} while (!(j > tmpVar2));			
				} 
			} 
			// the first call only reports the size the buffer needs
			byte[][] tempVar;
			tempVar = new byte[1][];
			ArrayHelper.clear(tempVar, 0);
			tempVar[0] = result;
			int[] tempVar1 = new int[1];
            int[] tempVar2 = {0};
			Loc.saveToBuffer(tempVar, tempVar2);
            result = tempVar[0];
            tempVar1[0] = tempVar2[0];
			// The buffer is resized to the reported size, so the second saveToBuffer has room to
			// write the whole tree. tempVar1 carries that size in and the written length out.
			result = (byte[]) ArrayHelper.copyArray(result, new byte[tempVar1[0]], false, true);
			byte[][] tempVar3;
            tempVar3 = new byte[1][];
            ArrayHelper.clear(tempVar3, 0);
            tempVar3[0] = result;
			Loc.saveToBuffer(tempVar3, tempVar1);
            result = tempVar3[0];
            // The final copy trims the buffer to the length actually written.
            result = (byte[]) ArrayHelper.copyArray(result, new byte[tempVar1[0]], false, true);
		}
		finally { 
            {
                Object[] tempVar0X = new Object[]{Loc};
                SBUtils.freeAndNil (tempVar0X);
                Loc = (TElASN1ConstrainedTag) tempVar0X[0];
            }
        }
		
		// The cache keeps its own copy, so a caller changing the returned array cannot alter later
		// cached results.
		FValue = SBBufferUtils.cloneArray(result);
		return result;
		
	}
	
	public final void removePostalAddressLine(int index) {
		FPostalAddress.removeAt(index);
		FRecalculateValue = true;
	}
	
	@Override
	public void setValue(byte[] newValue) {
		TElASN1ConstrainedTag Prop = null;
		TElASN1ConstrainedTag Loc = null;
		TElASN1ConstrainedTag PAs = null;
		TElASN1CustomTag PA = null;
		int I = 0;
		byte b = 0;
		byte[] nextValue = new byte[0];
		// The old contents are cleared first, so an exception thrown below leaves the object empty
		// rather than half-filled with the previous value.
		clear();
		super.setValue(newValue);
		Prop = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!Prop.loadFromBuffer(newValue))
			{
				throw new EElCMSError(9238, "Invalid signer location");
			}
			// The input must be exactly one SEQUENCE (tag 48). Inside it, no more than three
			// elements are accepted: country, locality and postal address.
			if (!(Prop.getCount() == 1 && Prop.getField(0).checkType((byte) 48, true)))
			{
				throw new EElCMSError(9238, "Invalid signer location");
			}
			Loc = (TElASN1ConstrainedTag) Prop.getField(0);
			if (Loc.getCount() > 3)
			{
				throw new EElCMSError(9238, "Invalid signer location");
			}
			I = 0;
			if (Loc.getCount() > 0)
			{
				if (Loc.getField(0).checkType((byte) 0xA0, true))
				{					
					PAs = (TElASN1ConstrainedTag) Loc.getField(I);
					// A [0] wrapper that does not hold exactly one primitive child is still
					// consumed, but the country then stays empty.
					if (PAs.getCount() == 1 && !PAs.getField(0).getIsConstrained())
					{
						PA = PAs.getField(0);
						byte[][] tempVar;
						tempVar = new byte[1][];
						ArrayHelper.clear(tempVar, 0);
						tempVar[0] = nextValue;
						int[] tempVar1 = new int[1];
	                    int[] tempVar2 = {0};
						// This is the same two-pass serialisation as in getValue: the first call
						// sizes the buffer and the second fills it. The child's full encoding is
						// then decoded into FCountryName.
						PA.saveToBuffer(tempVar, tempVar2);
	                    nextValue = tempVar[0];
	                    tempVar1[0] = tempVar2[0];
						byte[] value = (byte[]) ArrayHelper.copyArray(nextValue, new byte[tempVar1[0]], false, true);
						PA = PAs.getField(0);
						byte[][] tempVar3 = new byte[1][];
	                    ArrayHelper.clear(tempVar3, 0);
	                    tempVar3[0] = value;
						PA.saveToBuffer(tempVar3, tempVar1);
	                    value = tempVar3[0];
						value = (byte[]) ArrayHelper.copyArray(value, new byte[tempVar1[0]], false, true);
						FCountryName.decode(value);
						byte[][] tempVar4;
	                    tempVar4 = new byte[1][];
	                    ArrayHelper.clear(tempVar4, 0);
	                    tempVar4[0] = value;
						SBUtils.releaseArray(tempVar4);
	                    nextValue = tempVar4[0];
					} 
					I++;
				} 
				else if (!Loc.getField(0).getIsConstrained())
				{					
					b = (byte) (Loc.getField(0).getTagId() & 0xFF);
					if (b == 12 || b == 19 || b == 28 || b == 30)
					{						
						FCountryName.decode((TElASN1SimpleTag) Loc.getField(0));
						I++;
					} 
				} 
			} 
			if (Loc.getCount() > I)
			{
				if (Loc.getField(I).checkType((byte) 0xA1, true))
				{					
					PAs = (TElASN1ConstrainedTag) Loc.getField(I);
					if (PAs.getCount() == 1 && !PAs.getField(0).getIsConstrained())
					{
						PA = PAs.getField(0);
						byte[][] tempVar5;
						tempVar5 = new byte[1][];
						ArrayHelper.clear(tempVar5, 0);
						tempVar5[0] = nextValue;
						int[] tempVar6 = new int[1];
	                    int[] tempVar7 = {0};
						PA.saveToBuffer(tempVar5, tempVar7);
	                    nextValue = tempVar5[0];
	                    tempVar6[0] = tempVar7[0];
						byte[] value = (byte[]) ArrayHelper.copyArray(nextValue, new byte[tempVar6[0]], false, true);
						PA = PAs.getField(0);
						byte[][] tempVar8;
	                    tempVar8 = new byte[1][];
	                    ArrayHelper.clear(tempVar8, 0);
	                    tempVar8[0] = value;
						PA.saveToBuffer(tempVar8, tempVar6);
	                    value = tempVar8[0];
						value = (byte[]) ArrayHelper.copyArray(value, new byte[tempVar6[0]], false, true);
						FLocalityName.decode(value);
						byte[][] tempVar9;
	                    tempVar9 = new byte[1][];
	                    ArrayHelper.clear(tempVar9, 0);
	                    tempVar9[0] = value;
						SBUtils.releaseArray(tempVar9);
	                    nextValue = tempVar9[0];
					} 
					I++;
				} 
				else if (!Loc.getField(I).getIsConstrained())
				{
					b = (byte) (Loc.getField(I).getTagId() & 0xFF);
					if (b == 12 || b == 19 || b == 28 || b == 30)
					{
						FLocalityName.decode((TElASN1SimpleTag) Loc.getField(I));
						I++;
					}
				}
				// Locality parsing mirrors the country parsing above, with the [1] wrapper and
				// FLocalityName.
				if (Loc.getCount() > I)
				{
					if (Loc.getField(I).checkType((byte) 0xA2, true))
					{						
						PAs = (TElASN1ConstrainedTag) Loc.getField(I);
						// Postal lines are read either from a [2] wrapper holding exactly one
						// SEQUENCE, or from a bare SEQUENCE. Any other shape leaves PAs null and
						// adds no lines.
						if (PAs.getCount() == 1 && PAs.getField(0).checkType((byte) 48, true))
						{
							PAs = (TElASN1ConstrainedTag) PAs.getField(0);
						} 
						else
						{
							PAs = null;
						}
					} 
					else if (Loc.getField(I).checkType((byte) 48, true))
					{
						// postal address lines given without the explicit wrapper
						PAs = (TElASN1ConstrainedTag) Loc.getField(I);
					}
					else
					{
						PAs = null;
					}
					if (PAs != null)
					{
						// Every primitive child becomes a new line, with no six-line limit on
						// reading. Constructed children are skipped.
						for (int I1 = 0,tmpVar = PAs.getCount() - 1; I1 <= tmpVar; I1++)
						{
							if (PAs.getField(I1).getIsConstrained())
							{
								continue;
							}
							PA = PAs.getField(I1);
							byte[][] tempVar10;
							tempVar10 = new byte[1][];
							ArrayHelper.clear(tempVar10, 0);
							tempVar10[0] = nextValue;
							int[] tempVar11 = new int[1];
                            int[] tempVar12 = {0};
							PA.saveToBuffer(tempVar10, tempVar12);
                            nextValue = tempVar10[0];
                            tempVar11[0] = tempVar12[0];
							byte[] value = (byte[]) ArrayHelper.copyArray(nextValue, new byte[tempVar11[0]], false, true);
							PA = PAs.getField(I1);
							byte[][] tempVar13 = new byte[1][];
                            ArrayHelper.clear(tempVar13, 0);
                            tempVar13[0] = value;
							PA.saveToBuffer(tempVar13, tempVar11);
                            value = tempVar13[0];
							value = (byte[]) ArrayHelper.copyArray(value, new byte[tempVar11[0]], false, true);
							// addPostalAddressLine sets FRecalculateValue again here. The reset at
							// the end of setValue is what clears it afterwards.
							getPostalAddressLine(addPostalAddressLine()).decode(value);
							byte[][] tempVar14;
                            tempVar14 = new byte[1][];
                            ArrayHelper.clear(tempVar14, 0);
                            tempVar14[0] = value;
							SBUtils.releaseArray(tempVar14);
                            nextValue = tempVar14[0];
						} 
					} 
				} 
				else
				{
					// Both early returns skip the final reset of FRecalculateValue, although the
					// finally block still frees Prop. They are taken when Loc has no element left
					// after the country or after the locality.
					return;
				}
			} 
			else
			{
				return;
			}
		}
		finally { 
            {
                Object[] tempVar0X = new Object[]{Prop};
                SBUtils.freeAndNil (tempVar0X);
                Prop = (TElASN1ConstrainedTag) tempVar0X[0];
            }
        }
		FRecalculateValue = false;
	}
	
	/**
	 * Empty; the static block calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper(){
    }
	
	static{
        fpc_init_typed_consts_helper();
	}
}
