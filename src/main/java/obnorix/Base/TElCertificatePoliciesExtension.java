/*
 * Holds a certificate policies extension as an ordered list of policy-information entries that
 * setValue rebuilds from DER bytes. setValue clears the list and parses the outer SEQUENCE of
 * policies. For each policy that starts with an OID it appends an entry, then attaches CPS URI and
 * user notice qualifiers, passing notice parsing to readUserNotice. clearList, setCount, remove
 * and Destroy each free an entry before dropping it from FList. getCount and getPolicyInformation
 * read the result back.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import obnorix.Base.ListEndAccessor;
import obnorix.Base.ListEndRemover;

public class TElCertificatePoliciesExtension extends TElCustomExtension
{
	/**
	 * Owns its TElSinglePolicyInformation entries: every removal path frees the entry before
	 * dropping its slot.
	 */
	protected ArrayList	FList;
	
	/**
	 * Empties the list from the tail, freeing each entry before removing it, so no freed object
	 * stays reachable in FList.
	 */
	public final void clearList()
	{
		while (FList.getCount() > 0)
		{
			{
				Object[] TempObjects = new Object[] {((TElSinglePolicyInformation) (Object) ListEndAccessor.getItemFromEnd(FList, 1))};
				SBUtils.freeAndNil(TempObjects);
			}
			ListEndRemover.removeFromEnd(FList, 1);
		}
	}

	/**
	 * Grows the list with new empty policy entries or shrinks it from the tail. With 3 entries,
	 * setCount(1) frees and removes index 2 and then index 1, and setCount(3) changes nothing.
	 */
	public final void setCount(int Value)
	{
		if (FList.getCount() <= Value)
		{
			while (FList.getCount() < Value)
			{
				FList.add_2(new TElSinglePolicyInformation());
			}
		}
		else
		{
			while (FList.getCount() > Value)
			{
				{
					Object[] TempObjects1 = new Object[] {((TElSinglePolicyInformation) (Object) ListEndAccessor.getItemFromEnd(FList, 1))};
					SBUtils.freeAndNil(TempObjects1);
				}
				ListEndRemover.removeFromEnd(FList, 1);
			}
		}
	}

	/**
	 * Fills notice from a UserNotice SEQUENCE: an optional noticeRef SEQUENCE of an organization
	 * string plus a SEQUENCE of INTEGER notice numbers, then an optional explicit text string. The
	 * vars argument is not read here.
	 */
	public static final void readUserNotice(SBX509ExtNestedVars vars, TElASN1ConstrainedTag tag, TElUserNotice notice)
	{
		int i;
		int cnt;
		int v;

		if ((tag.getCount() > 0) && (tag.getField(0).checkType((byte) 48, true)))
		{
			int TempInt1 = 0;
			TElASN1ConstrainedTag TempObject = (TElASN1ConstrainedTag) tag.getField(0);
			// The noticeRef is read only when it has exactly two fields; otherwise the
			// organization and the numbers stay untouched.
			if (((TElASN1ConstrainedTag) TempObject).getCount() == 2)
			{
				v = ((TElASN1ConstrainedTag) TempObject).getField(0).getTagId() & 0xff;
				// UTF8String, IA5String or VisibleString
				if ((v == 12 || v == 22 || v == 26) && (!((TElASN1ConstrainedTag) TempObject).getField(0).getIsConstrained() && ((TElASN1ConstrainedTag) TempObject).getField(1).checkType((byte) 48, true)))
				{					
					
					notice.FOrganization = SBASN1Tree.asn1ReadString(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) TempObject).getField(0)).getContent(), ((TElASN1ConstrainedTag) TempObject).getField(0).getTagId() & 0xff);
					cnt = ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) TempObject).getField(1)).getCount();
					
					if ((i = 0) < (cnt))
					{
						do
						{
							// Non-INTEGER entries are skipped; each INTEGER widens FNoticeNumbers
							// by one, so the numbers 1 and 3 yield an array of length 2 holding
							// {1, 3}.
							if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) TempObject).getField(1)).getField(i).checkType((byte) 2, false))
							{
								// A null array counts as length 0, so the first number creates a
								// one-element array.
								int TempInt = notice.FNoticeNumbers != null ? notice.FNoticeNumbers.length : 0;
								int[] TempArray5 = new int[TempInt + 1];
								notice.FNoticeNumbers = (int[]) ArrayHelper.copyArray(notice.FNoticeNumbers, TempArray5, false, true);								
								int number = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) TempObject).getField(1)).getField(i));								
								notice.FNoticeNumbers[TempInt] = number;								
							}
							i++;
						} while (!(!(i < (cnt))));
					}
				}
			}
			// Once field 0 is a SEQUENCE it counts as the noticeRef whether or not its contents
			// parsed, so the explicit text is looked for at index 1; otherwise it is looked for at
			// index 0.
			TempInt1 = 1;

			i = TempInt1;
		}
		else
		{
			i = 0;
		}
		// Only a primitive field is read as explicit text, and its own tag id picks the string
		// decoding; for example, [SEQUENCE, UTF8String] reads field 1 and [VisibleString] reads
		// field 0.
		if (tag.getCount() > i && !tag.getField(i).getIsConstrained())
		{
			notice.FExplicitText = SBASN1Tree.asn1ReadString(((TElASN1SimpleTag) tag.getField(i)).getContent(), tag.getField(i).getTagId() & 0xff);
		}
	}

	@Override
	public void Destroy()
	{
		// Entries are freed before the list object itself is released.
		clearList();
		{
			Object[] TempObjects5 = new Object[] {FList};
			SBUtils.freeAndNil(TempObjects5);
			// Writes the slot back so FList holds whatever freeAndNil left in the array.
			FList = (ArrayList) TempObjects5[0];
		}
		super.Destroy();
	}

	@Override
	public void clear()
	{
		clearList();
	}

	public final int getCount()
	{
		return FList.getCount();
	}

	@Override
	public byte[] getOID()
	{
		return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_CERTIFICATE_POLICIES);
	}

	public final TElSinglePolicyInformation getPolicyInformation(int Index)
	{
		// Index goes straight to FList with no range check here.
		return (TElSinglePolicyInformation) FList.getItem(Index);
	}

	/**
	 * Frees the entry at Index, then removes its slot, so later entries shift down by one.
	 */
	public final void remove(int Index)
	{
		{
			Object[] TempObjects6 = new Object[] {(TElSinglePolicyInformation) (Object) FList.getItem(Index)};
			SBUtils.freeAndNil(TempObjects6);
		}
		FList.removeAt(Index);
	}

	@Override
	public void setOID(byte[] Value)
	{
		
	}

	@Override
	public void setValue(byte[] Value)
	{
		SBX509ExtNestedVars vars = new SBX509ExtNestedVars();

		TElASN1ConstrainedTag subTag;
		TElASN1ConstrainedTag tag = null;
		byte[] policyIdentifier;
		TElSinglePolicyQualifier qualifier;
		int i;
		int j;
		int policyNum;
		int qualCnt;
		int qCnt;

		// Stores the raw bytes through the base class, then drops previously parsed policies
		// before parsing again.
		super.setValue(Value);
		clearList();
		SBUtils.emptyArray();
		tag = TElASN1ConstrainedTag.createInstance();
		// tr keeps the root tag because tag is reassigned to its child below; the finally block
		// frees the whole tree through tr.
		TElASN1ConstrainedTag tr = tag;
		try
		{
			// The value must load and consist of exactly one SEQUENCE, the list of policies.
			if (!tag.loadFromBuffer(Value) || tag.getCount() != 1 || !tag.getField(0).checkType((byte) 48, true))
			{
				raiseInvalidExtensionError();
			}
			else
			{
				tag = (TElASN1ConstrainedTag) tag.getField(0);
				policyNum = tag.getCount();				
				if ((i = 0) < (policyNum))
				{
					do
					{
						if (!tag.getField(i).checkType((byte) 48, true))
						{
							raiseInvalidExtensionError();
						}
						else
						{
							subTag = (TElASN1ConstrainedTag) tag.getField(i);
							// A policy whose first field is not an OID is skipped without adding
							// an entry.
							if (subTag.getCount() > 0 && subTag.getField(0).checkType((byte) 6, false))
							{
								policyIdentifier = (((TElASN1SimpleTag) subTag.getField(0)).getContent());
								// Each parsed policy is added to the end of the list.
								j = FList.add_2(new TElSinglePolicyInformation());
								(((TElSinglePolicyInformation) FList.getItem(j))).setPolicyIdentifier(policyIdentifier);
								// Qualifiers are optional; without a SEQUENCE in field 1 the entry
								// keeps only its identifier.
								if (subTag.getCount() > 1 && subTag.getField(1).checkType((byte) 48, true))
								{
									qCnt = ((TElASN1ConstrainedTag) subTag.getField(1)).getCount();
									// every qualifier is looked up under field 1
									if ((qualCnt = 0) < (qCnt))
									{
										do
										{
											if (((TElASN1ConstrainedTag) subTag.getField(1)).getField(qualCnt).checkType((byte) 48, true))
											{
												TElASN1ConstrainedTag t = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) subTag.getField(1)).getField(qualCnt);
												if (t.getCount() > 0 && t.getField(0).checkType((byte) 6, false))
												{
													// Reuses policyIdentifier for the qualifier's OID;
													// the entry already received its own identifier
													// above.
													policyIdentifier = (((TElASN1SimpleTag) t.getField(0)).getContent());

													if (t.getCount() > 1)
													{
														// A CPS qualifier needs an IA5String URI and a user
														// notice qualifier needs a SEQUENCE; qualifiers with
														// other OIDs or mismatched types are ignored.
														if (SBBufferUtils.compareContent(policyIdentifier, SBConstants.SB_OID_QT_CPS) && (t.getField(1).checkType((byte) 22, false)))
														{
															qualifier = new TElSinglePolicyQualifier();
															qualifier.FCPSURI = SBUtils.stringOfBytes(((TElASN1SimpleTag) t.getField(1)).getContent());
															
															(((TElSinglePolicyInformation) FList.getItem(j))).FPolicyQualifiers.add_2(qualifier);
														}
														else if (SBBufferUtils.compareContent(policyIdentifier, SBConstants.SB_OID_QT_UNOTICE) && (t.getField(1).checkType((byte) 48, true)))
														{
															qualifier = new TElSinglePolicyQualifier();
															readUserNotice(vars, ((TElASN1ConstrainedTag) t.getField(1)), qualifier.FUserNotice);
															(((TElSinglePolicyInformation) FList.getItem(j))).FPolicyQualifiers.add_2(qualifier);
														}
													}
												}
											}
											qualCnt++;
										} while (!(!(qualCnt < (qCnt))));
									}
								}
							}
						}
						i++;
					} while (!(!(i < (policyNum))));
				}
			}
		}
		finally
		{
			{
				Object[] TempObjects = new Object[] {tr};
				SBUtils.freeAndNil(TempObjects);
				tr = (TElASN1ConstrainedTag) TempObjects[0];
			}
		}
	}

	static
	{
		initTypedConstsHelper();
	}

	public static void initTypedConstsHelper()
	{
	}

	public TElCertificatePoliciesExtension()
	{
		super();
		FList = new ArrayList();
	}
}
