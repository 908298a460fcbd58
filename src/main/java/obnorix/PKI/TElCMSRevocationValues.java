/*
 * Holds revocation data (CRLs, OCSP responses and an optional other-type pair) and converts it to
 * and from one ASN.1 SEQUENCE used as a CMS property value. Every mutator sets FRecalculateValue,
 * which makes getValue rebuild the encoding instead of returning a copy of the cached FValue.
 * setValue empties both lists, then parses the SEQUENCE for optional elements tagged [0], [1] and
 * [2], in that order, and creates one CRL or OCSP object per encoded item. CRL objects are freed
 * by clear, clearCRLs, removeCRL and Destroy, and OCSP objects by clear, clearOCSPResponses and
 * Destroy.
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
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TSBInteger;

public class TElCMSRevocationValues extends TElCMSProperty
{
	/**
	 * Entries are TElAbstractCRL objects that this property frees when they are cleared, removed
	 * or destroyed.
	 */
	protected ArrayList FCRLs;
	protected ArrayList FOCSPResponses;

	/**
	 * Content bytes of an object identifier, without tag or length. When it is null or empty,
	 * getValue writes no [2] element, even if FOtherRevValues is set.
	 */
	protected byte[] FOtherRevType;
		
	/**
	 * A complete encoded value that getValue writes as-is after FOtherRevType.
	 */
	protected byte[] FOtherRevValues;
	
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
		// Entries are freed first. freeAndNil then disposes of the emptied lists and hands the
		// nulled reference back through the one-element wrapper array.
		clearCRLs();
		clearOCSPResponses();
		Object[] inArray0 = new Object[]{FCRLs};
		SBUtils.freeAndNil(inArray0);
		FCRLs = (ArrayList)inArray0[0];
		Object[] inArray1 = new Object[]{FOCSPResponses};
		SBUtils.freeAndNil(inArray1);
		FOCSPResponses = (ArrayList)inArray1[0];
		byte[][] inArray2 = new byte[][] { FOtherRevType };
		byte[][] outArray2 = new byte[][] { FOtherRevValues };
		// Both arrays are passed by reference, so the fields are reassigned from the wrapper slots
		// to pick up what the call left there.
		SBUtils.releaseArrays(inArray2, outArray2);
		FOtherRevType = inArray2[0];
		FOtherRevValues = outArray2[0];
		super.Destroy();
	}
	
	public  TElCMSRevocationValues()
	{
		super();
		FCRLs = new ArrayList();
		FOCSPResponses = new ArrayList();
	}
	
	public final int addCRL()
	{
		int Result =0;
		// The new CRL starts empty. The returned index is the one getCRL expects, and the caller
		// fills the object afterwards.
		Result = FCRLs.add_2(new TElCertificateRevocationList(null));
		FRecalculateValue = true;
		return Result;
	}
	
	public final int addOCSPResponse()
	{
		int Result =0;
		Result = FOCSPResponses.add_2(new TElOCSPResponse());
		FRecalculateValue = true;
		return Result;
	}
	
	public final void clear()
	{
		clearCRLs();
		clearOCSPResponses();
		FRecalculateValue = true;
	}
	
	public final void clearCRLs()
	{
		// Each CRL is freed before the list is cleared, because clear only drops the references.
		for (int i = 0; i <= FCRLs.getCount() - 1; i++)
			((TElAbstractCRL)FCRLs.getItem(i)).Free();
		FCRLs.clear();
		FRecalculateValue = true;
	}
	
	public final void clearOCSPResponses()
	{
		for (int i = 0; i <= FOCSPResponses.getCount() - 1; i++)
			((TElOCSPResponse)FOCSPResponses.getItem(i)).Free();
		FOCSPResponses.clear();
		FRecalculateValue = true;
	}
	
	public final TElAbstractCRL getCRL(int index)
	{
		TElAbstractCRL Result =null;
		Result = (TElAbstractCRL)FCRLs.getItem(index);
		return Result;
	}
	
	public final int getCRLCount()
	{
		int Result =0;
		Result = FCRLs.getCount();
		return Result;
	}
	
	public final TElOCSPResponse getOCSPResponse(int index)
	{
		TElOCSPResponse Result =null;
		Result = (TElOCSPResponse)FOCSPResponses.getItem(index);
		return Result;
	}
	
	public final int getOCSPResponseCount()
	{
		int Result =0;
		Result = FOCSPResponses.getCount();
		return Result;
	}
	
	@Override
	public byte[] getObjectID()
	{
		byte[] Result =null;
		Result = TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_VALUES);
		return Result;
	}
	
	public byte[] getOtherRevType()
	{
		byte[] Result =null;
		// Returns the stored array itself, while setOtherRevType stores a clone of its input.
		Result = FOtherRevType;
		return Result;
	}
	
	public byte[] getOtherRevValues()
	{
		byte[] Result =null;
		Result = FOtherRevValues;
		return Result;
	}
	
	@Override
	public byte[] getValue()
	{
		byte[] Result =null;
		int i = 0;
		TElASN1ConstrainedTag tmpASN1Tag = null;
		TElASN1ConstrainedTag tmpRevocationTag = null;
		TElASN1ConstrainedTag tmpRevocationListTag = null;
		TElASN1SimpleTag tmpASN1STag = null;
		byte[] outBuf = new byte[0];
		byte[] tmp = SBUtils.emptyArray();
		byte[] ptmp = null;
		TSBInteger o = new TSBInteger();
		
		try
		{
			// When nothing has changed since the last encode or parse, a clone of FValue is
			// returned so the caller cannot alter the cache.
			if (FRecalculateValue)
			{
				tmpASN1Tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					// 0x30: SEQUENCE
					tmpASN1Tag.setTagId((byte)0x30);
					
					// Each part is written only when it has data, so an empty object encodes as an
					// empty SEQUENCE. With one CRL and nothing else, the result is SEQUENCE { [0]
					// { SEQUENCE { crl } } }.
					if (getCRLCount() > 0)
					{
						tmpRevocationTag = (TElASN1ConstrainedTag)tmpASN1Tag.getField(tmpASN1Tag.addField(true));
						// 0x80 | 0x20 | 0 = 0xA0 is the context-specific constructed tag [0]. The
						// OCSP and other branches use 1 (0xA1) and 2 (0xA2).
						tmpRevocationTag.setTagId((byte)(0x80 | 0x20/*(tcClass_ContextSpecific) << 6*/ | 0));
						tmpRevocationListTag = (TElASN1ConstrainedTag)tmpRevocationTag.getField(tmpRevocationTag.addField(true));
						tmpRevocationListTag.setTagId((byte)0x30);
						for (i = 0; i <= getCRLCount() - 1; i++)
						{
							tmpASN1STag = (TElASN1SimpleTag)tmpRevocationListTag.getField(tmpRevocationListTag.addField(false));
							// Header writing is off because the content set below is the CRL's own
							// complete saved encoding.
							tmpASN1STag.setWriteHeader(false);
							// This is a two-pass save. o is reset to 0 and the CRL is saved into
							// the current tmp, which reports the needed size in o. A buffer of
							// that size is then allocated and the second call fills it.
							TSBInteger.assign(0).fpcDeepCopy(o);
							getCRL(i).saveToBuffer(tmp, o);
							ptmp = (byte[])ArrayHelper.copyInto(tmp, new byte[TSBInteger.assign(o)], false, true);
							try
							{
								getCRL(i).saveToBuffer(ptmp, o);
								tmp = ptmp;
								// The result is copied into a fresh array of exactly o bytes, so
								// each tag gets its own array.
								tmp = new byte[TSBInteger.assign(o)];
								tmp = (byte[])ArrayHelper.copyInto(ptmp, tmp , false, true);
							}
							catch (Throwable e)
							{
								tmp = ptmp;
								throw e;
							}
							tmpASN1STag.setContent(tmp);
						}
					}
					
					if (getOCSPResponseCount() > 0)
					{
						tmpRevocationTag = (TElASN1ConstrainedTag)tmpASN1Tag.getField(tmpASN1Tag.addField(true));
						tmpRevocationTag.setTagId((byte)(0x80 | 0x20/*(tcClass_ContextSpecific) << 6*/ | 1));
						tmpRevocationListTag = (TElASN1ConstrainedTag)tmpRevocationTag.getField(tmpRevocationTag.addField(true));
						tmpRevocationListTag.setTagId((byte)0x30);
						for (i = 0; i <= getOCSPResponseCount() - 1; i++)
						{
							tmpASN1STag = (TElASN1SimpleTag)tmpRevocationListTag.getField(tmpRevocationListTag.addField(false));
							tmpASN1STag.setWriteHeader(false);
							TSBInteger.assign(0).fpcDeepCopy(o);
							// saveBasic at offset 0 follows the same size-query-then-fill pattern
							// as the CRL loop.
							getOCSPResponse(i).saveBasic(tmp, 0, o);
							ptmp = (byte[])ArrayHelper.copyInto(tmp, new byte[TSBInteger.assign(o)], false, true);
							try
							{
								getOCSPResponse(i).saveBasic(ptmp, 0, o);
								tmp = ptmp;
								tmp = new byte[TSBInteger.assign(o)];
								tmp = (byte[])ArrayHelper.copyInto(ptmp, tmp , false, true);
							}
							catch (Throwable e)
							{
								tmp = ptmp;
								throw e;
							}
							tmpASN1STag.setContent(tmp);
						}
					}
					
					if (!(FOtherRevType == null) && (FOtherRevType.length > 0))
					{
						tmpRevocationTag = (TElASN1ConstrainedTag)tmpASN1Tag.getField(tmpASN1Tag.addField(true));
						tmpRevocationTag.setTagId((byte)(0x80 | 0x20/*(tcClass_ContextSpecific) << 6*/ | 2));
						tmpRevocationListTag = (TElASN1ConstrainedTag)tmpRevocationTag.getField(tmpRevocationTag.addField(true));
						tmpRevocationListTag.setTagId((byte)0x30);
						tmpASN1STag = (TElASN1SimpleTag)tmpRevocationListTag.getField(tmpRevocationListTag.addField(false));
						// 0x06: OBJECT IDENTIFIER
						tmpASN1STag.setTagId((byte)0x06);
						tmpASN1STag.setContent(FOtherRevType);
						tmpASN1STag = (TElASN1SimpleTag)tmpRevocationListTag.getField(tmpRevocationListTag.addField(false));
						tmpASN1STag.setWriteHeader(false);
						// Written with header writing off, so FOtherRevValues must already carry
						// its own tag and length.
						tmpASN1STag.setContent(FOtherRevValues);
					}
					
					// The whole tree is encoded with the same two passes: query the size into o,
					// allocate, then fill.
					TSBInteger.assign(0).fpcDeepCopy(o);
					tmpASN1Tag.saveToBuffer(outBuf, o);
					ptmp = (byte[])ArrayHelper.copyInto(outBuf, new byte[TSBInteger.assign(o)], false, true);
					tmpASN1Tag.saveToBuffer(ptmp, o);
					outBuf = (byte[])ArrayHelper.copyInto(ptmp, new byte[TSBInteger.assign(o)], false, true);
				}
				finally
				{
					// The ASN.1 tree is freed on every path, including when a CRL or OCSP save
					// throws.
					Object[] inArray3 = new Object[]{tmpASN1Tag};
					SBUtils.freeAndNil(inArray3);
					tmpASN1Tag = (TElASN1ConstrainedTag)inArray3[0];
				}
				byte[][] valueArray = new byte[][] { FValue };
				SBUtils.releaseArray(valueArray);
				FValue = valueArray[0];
				// FValue gets its own clone, so the array returned to the caller is separate from
				// the cache.
				FValue = SBBufferUtils.cloneArray(outBuf);
				Result = outBuf;
			}
			else
				Result = SBBufferUtils.cloneArray(FValue);
		}
		finally
		{
			// tmp is released on both the cached and the rebuilt path.
			byte[][] tmpArray = new byte[][] { tmp };
			SBUtils.releaseArray(tmpArray);
		}
		return Result;
	}
	
	public final void removeCRL(int index)
	{
		((TElAbstractCRL)FCRLs.getItem(index)).Free();
		// The CRL object is freed before its slot is removed, so later entries shift down by one.
		FCRLs.removeAt(index);
		FRecalculateValue = true;
	}
	
	public final void removeOCSPResponse(int index)
	{
		FOCSPResponses.removeAt(index);
		FRecalculateValue = true;
	}
	
	public final void setOtherRevType(byte[] value)
	{
		// The input is cloned, so later changes to the caller's array do not affect the encoding.
		FOtherRevType = SBBufferUtils.cloneArray(value);
		FRecalculateValue = true;
	}
	
	public final void setOtherRevValues(byte[] value)
	{
		FOtherRevValues = SBBufferUtils.cloneArray(value);
		FRecalculateValue = true;
	}
	
	@Override
	public void setValue(byte[] value)
	{
		int i = 0;
		int j = 0;
		int index = 0;
		int size = 0;
		boolean success = false;
		TElASN1ConstrainedTag tmpASN1Tag = null;
		TElASN1ConstrainedTag tmpRevocationTag = null;
		TElASN1ConstrainedTag tmpRevocationListTag = null;
		byte[] tmp = null;
		byte[][] bufRef = null;
		int[] sizeRef = null;
		
		// clear() frees earlier entries and sets FRecalculateValue. If the parse does not reach
		// success, the next getValue re-encodes from whatever was loaded.
		clear();
		super.setValue(value);
		success = false;
		tmp = SBUtils.emptyArray();
		tmpASN1Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The buffer must decode to exactly one element, a constructed SEQUENCE. Anything
			// else, including a load failure, raises error 9219.
			if (!tmpASN1Tag.loadFromBuffer(value) || !((tmpASN1Tag.getCount() == 1) && tmpASN1Tag.getField(0).checkType((byte)0x30, true)))
				throw new EElCMSError(9219, "Invalid revocation values");
			
			tmpRevocationListTag = (TElASN1ConstrainedTag)tmpASN1Tag.getField(0);
			
			if (tmpRevocationListTag.getCount() > 0)
			{
				// j holds the position of the next expected element: 1 after a [0] element,
				// otherwise 0. This lets [1] and [2] each be absent while keeping their order.
				if (tmpRevocationListTag.getField(0).checkType((byte)(0x80 | 0x20/*(tcClass_ContextSpecific) << 6*/ | 0), true))
				{
					tmpRevocationTag = (TElASN1ConstrainedTag)tmpRevocationListTag.getField(0);
					if ((tmpRevocationTag.getCount() == 1) && tmpRevocationTag.getField(0).checkType((byte)0x30, true))
					{
						tmpRevocationTag = (TElASN1ConstrainedTag)tmpRevocationTag.getField(0);
						// Each child is re-encoded into tmp by querying the size and then filling,
						// and trimmed to exactly size bytes before loading.
						for (i = 0; i <= tmpRevocationTag.getCount() - 1; i++)
						{
							// first call queries the size, second one fills the buffer
							bufRef = new byte[][] { tmp };
							sizeRef = new int[] { 0 };
							tmpRevocationTag.getField(i).saveToBuffer(bufRef, sizeRef);
							tmp = bufRef[0];
							size = sizeRef[0];
							tmp = (byte[])ArrayHelper.copyInto(tmp, new byte[size], false, true);
							bufRef = new byte[][] { tmp };
							sizeRef = new int[] { size };
							tmpRevocationTag.getField(i).saveToBuffer(bufRef, sizeRef);
							tmp = bufRef[0];
							size = sizeRef[0];
							tmp = (byte[])ArrayHelper.copyInto(tmp, new byte[size], false, true);
							// A CRL slot is added before loading. A nonzero result, or an
							// exception the default handler does not rethrow, removes that slot,
							// so one bad entry is dropped while the rest still load.
							index = addCRL();
							try
							{
								if (getCRL(index).loadFromBuffer(tmp, 0, size) != 0)
									removeCRL(index);
							}
							catch (Exception ex)
							{
								if (SBBaseClasses.defaultExceptionHandler(ex, ""))
									throw ex;
								removeCRL(index);
							}
						}
					}
					// j advances past a [0] element even when its inner structure did not match
					// and no CRLs were loaded.
					j = 1;
				}
				else
					j = 0;
				
				if (tmpRevocationListTag.getCount() > j)
				{
					if (tmpRevocationListTag.getField(j).checkType((byte)(0x80 | 0x20/*(tcClass_ContextSpecific) << 6*/ | 1), true))
					{
						tmpRevocationTag = (TElASN1ConstrainedTag)tmpRevocationListTag.getField(j);
						if ((tmpRevocationTag.getCount() == 1) && tmpRevocationTag.getField(0).checkType((byte)0x30, true))
						{
							tmpRevocationTag = (TElASN1ConstrainedTag)tmpRevocationTag.getField(0);
							for (i = 0; i <= tmpRevocationTag.getCount() - 1; i++)
							{
								bufRef = new byte[][] { tmp };
								sizeRef = new int[] { 0 };
								tmpRevocationTag.getField(i).saveToBuffer(bufRef, sizeRef);
								tmp = bufRef[0];
								size = sizeRef[0];
								tmp = (byte[])ArrayHelper.copyInto(tmp, new byte[size], false, true);

								bufRef = new byte[][] { tmp };
								sizeRef = new int[] { size };
								tmpRevocationTag.getField(i).saveToBuffer(bufRef, sizeRef);
								tmp = bufRef[0];
								size = sizeRef[0];
								tmp = (byte[])ArrayHelper.copyInto(tmp, new byte[size], false, true);

								index = addOCSPResponse();
								try
								{
									// The result of load is not checked here; only an exception
									// leads to the slot being removed.
									getOCSPResponse(index).load(tmp, 0, size);
								}
								catch (Exception ex)
								{
									if (SBBaseClasses.defaultExceptionHandler(ex, ""))
										throw ex;
									removeOCSPResponse(index);
								}
							}
						}
						j++;
					}

					if (tmpRevocationListTag.getCount() > j)
					{
						if (tmpRevocationListTag.getField(j).checkType((byte)(0x80 | 0x20/*(tcClass_ContextSpecific) << 6*/ | 2), true))
						{
							tmpRevocationTag = (TElASN1ConstrainedTag)tmpRevocationListTag.getField(j);
							if ((tmpRevocationTag.getCount() == 1) && tmpRevocationTag.getField(0).checkType((byte)0x30, true))
							{
								tmpRevocationTag = (TElASN1ConstrainedTag)tmpRevocationTag.getField(0);
								// The [2] payload is read only when it has exactly two children
								// and the first is tagged 0x06.
								if ((tmpRevocationTag.getCount() == 2) && tmpRevocationTag.getField(0).checkType((byte)0x06, false))
								{
									FOtherRevType = ((TElASN1SimpleTag)tmpRevocationTag.getField(0)).getContent();
									bufRef = new byte[][] { tmp };
									sizeRef = new int[] { 0 };
									tmpRevocationTag.getField(1).saveToBuffer(bufRef, sizeRef);
									tmp = bufRef[0];
									size = sizeRef[0];
									tmp = (byte[])ArrayHelper.copyInto(tmp, new byte[size], false, true);
									bufRef = new byte[][] { tmp };
									sizeRef = new int[] { size };
									tmpRevocationTag.getField(1).saveToBuffer(bufRef, sizeRef);
									tmp = bufRef[0];
									tmp = (byte[])ArrayHelper.copyInto(tmp, new byte[sizeRef[0]], false, true);
									// FOtherRevValues keeps the full re-encoding of the second
									// child, header included, which matches how getValue writes it
									// back with header writing off.
									FOtherRevValues = SBBufferUtils.cloneArray(tmp);
								}
							}
						}
						// success is set only when an element remains after the [0] and [1]
						// positions, whether or not that element matched [2].
						success = true;
					}
				}
					
			}
		}
		finally
		{
			Object[] inArray4 = new Object[]{tmpASN1Tag};
			SBUtils.freeAndNil(inArray4);
			tmpASN1Tag = (TElASN1ConstrainedTag)inArray4[0];
			byte[][] tmpArray = new byte[][] { tmp };
			SBUtils.releaseArray(tmpArray);
		}
		// Only then is the flag cleared, so getValue returns a copy of FValue instead of
		// re-encoding.
		if (success)
			FRecalculateValue = false;
	}
}
