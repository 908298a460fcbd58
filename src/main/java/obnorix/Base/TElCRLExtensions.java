/*
 * Collects the extensions of a CRL: five known kinds each held in its own field, plus a list of
 * any other extensions. A bit in FIncluded marks which known kinds are present, and addExtension
 * sets that bit while it routes each OID either to a fresh known-kind object or to the other list.
 * loadFromTag parses an ASN.1 [0] wrapper holding the extension entries and passes each entry
 * through addExtension. saveToTag writes the present extensions back in a fixed order. assign
 * copies another instance by saving it into a temporary tag and loading that tag.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElCRLExtensions extends DestructibleObject
{
	
	/**
	 * Bit set of known extensions present: 1 authority key identifier, 2 issuer alternative name,
	 * 4 CRL number, 8 delta CRL indicator, 16 issuing distribution point; saveToTag writes only
	 * the kinds whose bit is set.
	 */
	int FIncluded;
	/**
	 * Extensions whose OID matches none of the known kinds, in the order they were added; this
	 * object frees them in clearList and setOtherCount.
	 */
	ArrayList FOtherExtensions = new ArrayList();
	
	TElAlternativeNameExtension FIssuerAlternativeName = new TElAlternativeNameExtension(true);
	TElAuthorityKeyIdentifierCRLExtension FAuthorityKeyIdentifier = new TElAuthorityKeyIdentifierCRLExtension();
	TElCRLNumberCRLExtension FCRLNumber = new TElCRLNumberCRLExtension();
	TElDeltaCRLIndicatorCRLExtension FDeltaCRLIndicator = new TElDeltaCRLIndicatorCRLExtension();
	TElIssuingDistributionPointCRLExtension FDistributionPoint = new TElIssuingDistributionPointCRLExtension();
	/**
	 * Copied onto each extension just before it is saved, so a change takes effect on the next
	 * saveToTag call.
	 */
	boolean FSaveDefaultASN1Tags = false;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// Frees the other extensions before the list that holds them is freed below.
		clearList();
		Object[] tempVar = {FIssuerAlternativeName};
		obnorix.Base.SBUtils.freeAndNil(tempVar);
		FIssuerAlternativeName = (TElAlternativeNameExtension)tempVar[0];
		Object[] tempVar2 = {FAuthorityKeyIdentifier};
		obnorix.Base.SBUtils.freeAndNil(tempVar2);
		FAuthorityKeyIdentifier = (TElAuthorityKeyIdentifierCRLExtension)tempVar2[0];
		Object[] tempVar3 = {FCRLNumber};
		obnorix.Base.SBUtils.freeAndNil(tempVar3);
		FCRLNumber = (TElCRLNumberCRLExtension)tempVar3[0];
		Object[] tempVar4 = {FDistributionPoint};
		obnorix.Base.SBUtils.freeAndNil(tempVar4);
		FDistributionPoint = (TElIssuingDistributionPointCRLExtension)tempVar4[0];
		Object[] tempVar5 = {FDeltaCRLIndicator};
		obnorix.Base.SBUtils.freeAndNil(tempVar5);
		FDeltaCRLIndicator = (TElDeltaCRLIndicatorCRLExtension)tempVar5[0];
		Object[] tempVar6 = {FOtherExtensions};
		obnorix.Base.SBUtils.freeAndNil(tempVar6);
		FOtherExtensions = (ArrayList)tempVar6[0];
		super.Destroy();
	}
	
	/**
	 * Compares OID with each known extension OID in turn. On a match, the old field object is
	 * freed and replaced by a fresh one, and its FIncluded bit is set, so a second entry with the
	 * same OID replaces the first. Any other OID gets a new generic extension appended to
	 * FOtherExtensions. The returned value is 0 on every path.
	 */
	public final int addExtension(byte [] OID, boolean isCritical, byte [] value)
	{
		int result = 0;
		
		TElCustomExtension ext = null;
		
		if (obnorix.Base.SBBufferUtils.compareContent(OID, obnorix.Base.SBCRL.SB_OID_EXT_AUTHORITYKEYIDENTIFIER))
		{
			Object[] tempVar = {FAuthorityKeyIdentifier};
			obnorix.Base.SBUtils.freeAndNil(tempVar);
			FAuthorityKeyIdentifier = (TElAuthorityKeyIdentifierCRLExtension)tempVar[0];
			TElAuthorityKeyIdentifierCRLExtension temp2 = new TElAuthorityKeyIdentifierCRLExtension();
			ext = temp2;
			FAuthorityKeyIdentifier = temp2;
			FIncluded = FIncluded | 1;
		}
		else if (obnorix.Base.SBBufferUtils.compareContent(OID, obnorix.Base.SBCRL.SB_OID_EXT_ISSUERALTERNATIVENAME))
		{
			Object[] tempVar2 = {FIssuerAlternativeName};
			obnorix.Base.SBUtils.freeAndNil(tempVar2);
			FIssuerAlternativeName = (TElAlternativeNameExtension)tempVar2[0];
			TElAlternativeNameExtension temp3 = new TElAlternativeNameExtension(true);
			ext = temp3;
			FIssuerAlternativeName = temp3;
			FIncluded = FIncluded | 2;
		}
		else if (obnorix.Base.SBBufferUtils.compareContent(OID, obnorix.Base.SBCRL.SB_OID_EXT_CRLNUMBER))
		{
			Object[] tempVar3 = {FCRLNumber};
			obnorix.Base.SBUtils.freeAndNil(tempVar3);
			FCRLNumber = (TElCRLNumberCRLExtension)tempVar3[0];
			TElCRLNumberCRLExtension temp4 = new TElCRLNumberCRLExtension();
			ext = temp4;
			FCRLNumber = temp4;
			FIncluded = FIncluded | 4;
		}
		else if (obnorix.Base.SBBufferUtils.compareContent(OID, obnorix.Base.SBCRL.SB_OID_EXT_DELTACRLINDICATOR))
		{
			Object[] tempVar4 = {FDeltaCRLIndicator};
			obnorix.Base.SBUtils.freeAndNil(tempVar4);
			FDeltaCRLIndicator = (TElDeltaCRLIndicatorCRLExtension)tempVar4[0];
			TElDeltaCRLIndicatorCRLExtension temp5 = new TElDeltaCRLIndicatorCRLExtension();
			ext = temp5;
			FDeltaCRLIndicator = temp5;
			FIncluded = FIncluded | 8;
		}
		else if (obnorix.Base.SBBufferUtils.compareContent(OID, obnorix.Base.SBCRL.SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT))
		{
			Object[] tempVar5 = {FDistributionPoint};
			obnorix.Base.SBUtils.freeAndNil(tempVar5);
			FDistributionPoint = (TElIssuingDistributionPointCRLExtension)tempVar5[0];
			TElIssuingDistributionPointCRLExtension temp6 = new TElIssuingDistributionPointCRLExtension();
			ext = temp6;
			FDistributionPoint = temp6;
			FIncluded = FIncluded | 16;
		}
		else
		{
			ext = new TElCustomExtension();
			FOtherExtensions.add(ext);
		}
		
		// Value and OID are stored as copies, so the caller's arrays can be reused; for the CRL
		// number kind, setValue decodes the number from these bytes.
		ext.setCritical(isCritical);
		ext.setValue(obnorix.Base.SBBufferUtils.cloneArray(value));
		ext.setOID(obnorix.Base.SBBufferUtils.cloneArray(OID));
		
		return result;
	}
	
	/**
	 * A null source leaves this object unchanged. Known kinds present in source replace those held
	 * here, while source's other extensions are appended after any already held.
	 */
	public final void assign(TElCRLExtensions source)
	{
		if (source != null)
		{
			TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();
			try
			{
				// Tag 160 is the [0] wrapper that loadFromTag requires, holding exactly one child
				// that source fills.
				tag.setTagId((byte)(160));
				source.saveToTag((TElASN1ConstrainedTag)tag.getField(tag.addField(true)));
				loadFromTag(tag);
			}
			finally
			{
				// now, free the tag
				Object[] tempVar = {tag};
				obnorix.Base.SBUtils.freeAndNil(tempVar);
				tag = (TElASN1ConstrainedTag)tempVar[0];
			}
		}
	}
	
	/**
	 * Frees each other extension, then empties the list; the known-kind fields and FIncluded are
	 * left as they are.
	 */
	public final void clearList()
	{
		{
			int stop1 = FOtherExtensions.getCount() - 1;
			int i1 = 0;
			if (i1 <= stop1)
			{
				do
				{
					Object[] tempVar = {(TElCustomExtension)(FOtherExtensions.getItem(i1))};
					obnorix.Base.SBUtils.freeAndNil(tempVar);
					i1++;
				}
				while (!(i1 > stop1));
			}
		}
		FOtherExtensions.clear();
	}
	
	public TElAuthorityKeyIdentifierCRLExtension getAuthorityKeyIdentifier()
	{
		return FAuthorityKeyIdentifier;
	}
	
	public TElCRLNumberCRLExtension getCRLNumber()
	{
		return FCRLNumber;
	}
	
	public TElDeltaCRLIndicatorCRLExtension getDeltaCRLIndicator()
	{
		return FDeltaCRLIndicator;
	}
	
	public int getIncluded()
	{
		return FIncluded;
	}
	
	public TElAlternativeNameExtension getIssuerAlternativeName()
	{
		return FIssuerAlternativeName;
	}
	
	public TElIssuingDistributionPointCRLExtension getIssuingDistributionPoint()
	{
		return FDistributionPoint;
	}
	
	public final int getOtherCount()
	{
		int result = FOtherExtensions.getCount();
		return result;
	}
	
	public final TElCustomExtension getOtherExtension(int index)
	{
		TElCustomExtension result = null;
		result = (TElCustomExtension)(FOtherExtensions.getItem(index));
		return result;
	}
	
	public boolean getSaveDefaultASN1Tags()
	{
		return FSaveDefaultASN1Tags;
	}
	
	/**
	 * Returns 0 on success, or 8705 as soon as any element has the wrong shape; extensions parsed
	 * before the failing one stay added.
	 */
	public final int loadFromTag(TElASN1ConstrainedTag tag)
	{
		int result = 0;
		// The outer tag must be a [0] (160) tag with exactly one child, which holds the extension
		// entries.
		if (tag.getCount() != 1 || (tag.getTagId() & 255) != 160)
		{
			result = 8705;
			return result;
		}
		
		TElASN1ConstrainedTag extensions = (TElASN1ConstrainedTag)tag.getField(0);
		{
			int stop2 = extensions.getCount() - 1;
			int i2 = 0;
			if (i2 <= stop2)
			{
				do
				{
					// Each entry must be a constructed SEQUENCE (48).
					if (!extensions.getField(i2).getIsConstrained() || ((extensions.getField(i2).getTagId() & 255) != 48))
					{
						result = 8705;
						return result;
					}
					TElASN1ConstrainedTag ext = (TElASN1ConstrainedTag)extensions.getField(i2);
					// An entry needs an OID (universal tag 6) first and at least one more child
					// after it.
					if (ext.getCount() < 2 || ext.getField(0).getIsConstrained() || ((ext.getField(0).getTagId() & 255) != 6))
					{
						result = 8705;
						return result;
					}
					byte [] OID = ((TElASN1SimpleTag)ext.getField(0)).getContent();
					boolean critical = false;
					int valueIndex = 1;
					// With three children, the middle one must be a BOOLEAN (tag 1) giving the
					// critical flag, and the value moves to index 2; with any other count critical
					// stays false and the value is read from index 1.
					if (ext.getCount() == 3)
					{
						if (ext.getField(1).getIsConstrained() || ((ext.getField(1).getTagId() & 255) != 1))
						{
							result = 8705;
							return result;
						}
						
						// Critical is true when the boolean's first content byte is non-zero; null
						// or empty content counts as false.
						critical = ((TElASN1SimpleTag)ext.getField(1)).getContent() != null && ((TElASN1SimpleTag)ext.getField(1)).getContent().length != 0 && ((TElASN1SimpleTag)ext.getField(1)).getContent()[0] != 0;
						valueIndex++;
					}
					// The extension value must be a primitive OCTET STRING (tag 4); its content
					// bytes, not the tag, are passed on.
					if (ext.getField(valueIndex).getIsConstrained() || ((ext.getField(valueIndex).getTagId() & 255) != 4))
					{
						result = 8705;
						return result;
					}
					
					addExtension(OID, critical, ((TElASN1SimpleTag)ext.getField(valueIndex)).getContent());
					
					i2++;
				}
				while (!(i2 > stop2));
			}
		}
		
		return result;
	}
	
	/**
	 * Makes out a SEQUENCE (48) with one child per present extension: known kinds in bit order 1,
	 * 2, 4, 8, 16, then the others in list order. For FIncluded = 5 the output holds the authority
	 * key identifier, then the CRL number, then any others.
	 */
	public final void saveToTag(TElASN1ConstrainedTag out)
	{
		out.setTagId((byte)(48));
		if ((FIncluded & 1) == 1)
		{
			TElASN1ConstrainedTag temp = (TElASN1ConstrainedTag)out.getField(out.addField(true));
		    
			FAuthorityKeyIdentifier.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FAuthorityKeyIdentifier.saveToTag(temp);
		}
		
		if ((FIncluded & 2) == 2)
		{
			TElASN1ConstrainedTag temp = (TElASN1ConstrainedTag)out.getField(out.addField(true));
		    
			// The issuer alternative name is given its OID on every save, whatever OID the object
			// held before.
			FIssuerAlternativeName.setOID(TByteArrayConst.assign_2(obnorix.Base.SBCRL.SB_OID_EXT_ISSUERALTERNATIVENAME));
			FIssuerAlternativeName.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FIssuerAlternativeName.saveToTag(temp);
		}
		
		if ((FIncluded & 4) == 4)
		{
			TElASN1ConstrainedTag temp = (TElASN1ConstrainedTag)out.getField(out.addField(true));
			FCRLNumber.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FCRLNumber.saveToTag(temp);
		}
		
		if ((FIncluded & 8) == 8)
		{
			TElASN1ConstrainedTag temp = (TElASN1ConstrainedTag)out.getField(out.addField(true));
		    
			FDeltaCRLIndicator.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FDeltaCRLIndicator.saveToTag(temp);
		}
		
		if ((FIncluded & 16) == 16)
		{
			TElASN1ConstrainedTag temp = (TElASN1ConstrainedTag)out.getField(out.addField(true));
		    
			FDistributionPoint.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FDistributionPoint.saveToTag(temp);
		}
		
		{
			int stop3 = getOtherCount() - 1;
			int i3 = 0;
			if (i3 <= stop3)
			{
				do
				{
					TElASN1ConstrainedTag temp = (TElASN1ConstrainedTag)out.getField(out.addField(true));
				    
					getOtherExtension(i3).setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
					getOtherExtension(i3).saveToTag(temp);
					i3++;
				}
				while (!(i3 > stop3));
			}
		}
	}
	
	/**
	 * Lets a caller mark known kinds as present directly, for example after filling one through
	 * its getter, so that saveToTag includes it.
	 */
	public void setIncluded(int value)
	{
		FIncluded = value;
	}
	
	/**
	 * Grows the list with new empty generic extensions, or shrinks it by freeing the entries at
	 * index value and above and then removing them. For a list of 5 and value 3, entries 3 and 4
	 * are freed and removed.
	 */
	public final void setOtherCount(int value)
	{
		while (FOtherExtensions.getCount() < value)
			FOtherExtensions.add(new TElCustomExtension());
		
		if (FOtherExtensions.getCount() > value)
		{
			{
				int stop4 = FOtherExtensions.getCount() - 1;
				int i4 = value;
				if (i4 <= stop4)
				{
					do
					{
						Object[] tempVar = {(TElCustomExtension)(FOtherExtensions.getItem(i4))};
						obnorix.Base.SBUtils.freeAndNil(tempVar);
						i4++;
					}
					while (!(i4 > stop4));
				}
			}
			FOtherExtensions.removeRange(value, FOtherExtensions.getCount());
		}
	}
	
	public void setSaveDefaultASN1Tags(boolean value)
	{
		FSaveDefaultASN1Tags = value;
	}
	
}
