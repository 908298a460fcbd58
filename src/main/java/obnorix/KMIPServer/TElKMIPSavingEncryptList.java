/*
 * Keeps four parallel lists of correlation values, IVs, data buffers and crypto objects, where one
 * index names the same entry in all four. add appends to each list and returns the new index,
 * which find later recovers by comparing correlation bytes. The crypto objects belong to this list
 * and are freed by remove, clear and Destroy. The data buffer starts empty and is reached through
 * getDatas.
 */
package obnorix.KMIPServer;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TSBBaseObject;

public class TElKMIPSavingEncryptList extends TSBBaseObject 
{

	/**
	 * Key list searched by find. Its count defines getCount, so every change must be mirrored in
	 * the other three lists.
	 */
	protected TElByteArrayList FCorrelationValues;
	protected TElByteArrayList FIVs;
	protected TElByteArrayList FDatas;
	protected ArrayList FCryptoList;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElKMIPSavingEncryptList()
	{
		super();
		FCorrelationValues = new TElByteArrayList();
		FIVs = new TElByteArrayList();
		FDatas = new TElByteArrayList();
		FCryptoList = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		// clear runs first when entries exist, so the crypto objects are freed before the lists
		// themselves.
		if (FCorrelationValues.getCount() > 0) 
			clear();
		Object[] tempVar = {FCorrelationValues};
		SBUtils.freeAndNil(tempVar);
		FCorrelationValues = (TElByteArrayList) tempVar[0];
		Object[] tempVar1 = {FIVs};
		SBUtils.freeAndNil(tempVar1);
		FIVs = (TElByteArrayList) tempVar1[0];
		Object[] tempVar2 = {FDatas};
		SBUtils.freeAndNil(tempVar2);
		FDatas = (TElByteArrayList) tempVar2[0];
		Object[] tempVar3 = {FCryptoList};
		SBUtils.freeAndNil(tempVar3);
		FCryptoList = (ArrayList) tempVar3[0];
		super.Destroy();
	}
	
	/**
	 * Returns the correlation value's index, which matches the other lists only while all four are
	 * changed together.
	 */
	public final int add(byte[] correlationValue, byte[] IV, TElCustomCrypto crypto) 
	{
		int result;
		result = FCorrelationValues.add(correlationValue);
		FIVs.add(IV);
		// Each entry starts with an empty data buffer, which keeps FDatas aligned with the other
		// lists.
		FDatas.add(SBUtils.emptyArray());
		FCryptoList.add_2(crypto);
		return result;
	}
	
	public final void clear() 
	{
		int i;
		int stop;
		stop = FCryptoList.getCount() - 1;
		// The crypto objects are freed here, so objects obtained earlier from getCrypto must not
		// be used after clear.
		if (stop >= 0) for (i = 0; i <= stop; i++) ((EventSender)FCryptoList.getItem(i)).Free();
		FCryptoList.clear();
		getCorrelationValues().clear();
		FIVs.clear();
		FDatas.clear();
	}
	
	/**
	 * Linear search by byte content that returns the first match, so with duplicate correlation
	 * values the later entries are never found. Returns -1 when nothing matches or the list is
	 * empty.
	 */
	public final int find(byte[] correlationValue) 
	{
		int result;
		int i;
		int stop;
		result = -1;
		stop = FCorrelationValues.getCount() - 1;
		if (stop >= 0) for (i = 0; i <= stop; i++) 
			if (SBUtils.compareContent(FCorrelationValues.getItem(i), correlationValue)) 
			{
				result = i;
				break;

			}
		return result;
	}
	
	public TElByteArrayList getCorrelationValues() 
	{
		return FCorrelationValues;
	}
	
	public final int getCount() 
	{
		int result;
		result = FCorrelationValues.getCount();
		return result;
	}
	
	public final TElCustomCrypto getCrypto(int index) 
	{
		TElCustomCrypto result;
		result = getCryptos(index);
		return result;
	}
	
	/**
	 * An index at or beyond the count gives null instead of failing; a negative index goes to the
	 * list unchecked.
	 */
	public final TElCustomCrypto getCryptos(int index) 
	{
		TElCustomCrypto result;
		result = null;
		if (FCryptoList.getCount() <= index) 
			return result;
		result = (TElCustomCrypto) (FCryptoList.getItem(index));
		return result;
	}
	
	public TElByteArrayList getDatas() 
	{
		return FDatas;
	}
	
	public TElByteArrayList getIVs() 
	{
		return FIVs;
	}
	
	/**
	 * Frees the crypto object, then deletes the same index from all four lists, so every later
	 * entry moves down by one and indexes saved from add go stale.
	 */
	public final void remove(int index) 
	{
		((TElCustomCrypto) (FCryptoList.getItem(index))).Free();
		FCryptoList.removeAt(index);
		FCorrelationValues.delete(index);
		FIVs.delete(index);
		FDatas.delete(index);
	}
	
	public final TElCustomCrypto getCryptosPublic(int index) 
	{
		TElCustomCrypto result;
		result = getCryptos(index);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
