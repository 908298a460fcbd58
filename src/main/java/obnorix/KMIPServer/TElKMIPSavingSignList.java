/*
 * Keeps parallel lists of correlation values, crypto objects and hash functions, with one entry
 * per index across all three. add appends to each list and returns the shared index. find locates
 * an entry by byte comparison, and getCrypto and getHash fetch the objects at that index. Both the
 * crypto and the hash objects belong to this list and are freed by remove, clear and Destroy.
 */
package obnorix.KMIPServer;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;

public class TElKMIPSavingSignList extends TSBBaseObject 
{

	protected TElByteArrayList FCorrelationValues;
	protected ArrayList FCryptoList;
	protected ArrayList FHashList;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElKMIPSavingSignList()
	{
		super();
		FCorrelationValues = new TElByteArrayList();
		FCryptoList = new ArrayList();
		FHashList = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		// clear runs first when entries exist, so the hash and crypto objects are freed before the
		// lists.
		if (FCorrelationValues.getCount() > 0) 
			clear();
		Object[] tempVar = {FCorrelationValues};
		SBUtils.freeAndNil(tempVar);
		FCorrelationValues = (TElByteArrayList) tempVar[0];
		Object[] tempVar1 = {FCryptoList};
		SBUtils.freeAndNil(tempVar1);
		FCryptoList = (ArrayList) tempVar1[0];
		Object[] tempVar2 = {FHashList};
		SBUtils.freeAndNil(tempVar2);
		FHashList = (ArrayList) tempVar2[0];
		super.Destroy();
	}
	
	/**
	 * The hash is appended before the crypto object, but both land at the same index as the
	 * correlation value, and that index is returned.
	 */
	public final int add(byte[] correlationValue, TElCustomCrypto crypto, TElHashFunction hash) 
	{
		int result;
		result = FCorrelationValues.add(correlationValue);
		FHashList.add_2(hash);
		FCryptoList.add_2(crypto);
		return result;
	}
	
	/**
	 * Frees all hashes, then all crypto objects, then empties the correlation values. Objects
	 * returned earlier by getHash or getCrypto are invalid afterwards.
	 */
	public final void clear() 
	{
		int i;
		int stop;
		stop = FHashList.getCount() - 1;
		if (stop >= 0) for (i = 0; i <= stop; i++) ((EventSender)FHashList.getItem(i)).Free();
		FHashList.clear();
		stop = FCryptoList.getCount() - 1;
		if (stop >= 0) for (i = 0; i <= stop; i++) ((EventSender)FCryptoList.getItem(i)).Free();
		FCryptoList.clear();
		getCorrelationValues().clear();
	}
	
	/**
	 * Returns the first index whose bytes match, so duplicates after it are unreachable; returns
	 * -1 when none match.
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
	 * An index at or beyond the crypto count gives null rather than an error.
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
	
	public final TElHashFunction getHash(int index) 
	{
		TElHashFunction result;
		result = getHashes(index);
		return result;
	}
	
	/**
	 * Same bounds rule as getCryptos, applied to the hash list.
	 */
	public final TElHashFunction getHashes(int index) 
	{
		TElHashFunction result;
		result = null;
		if (FHashList.getCount() <= index) 
			return result;
		result = (TElHashFunction) (FHashList.getItem(index));
		return result;
	}
	
	/**
	 * Frees both objects and deletes the entry at this index from all three lists, shifting later
	 * entries down by one.
	 */
	public final void remove(int index) 
	{
		((TElHashFunction) (FHashList.getItem(index))).Free();
		FHashList.removeAt(index);
		((TElCustomCrypto) (FCryptoList.getItem(index))).Free();
		FCryptoList.removeAt(index);
		FCorrelationValues.delete(index);
	}
	
	public final TElCustomCrypto getCryptosPublic(int index) 
	{
		TElCustomCrypto result;
		result = getCryptos(index);
		return result;
	}
	
	public final TElHashFunction getHashesPublic(int index) 
	{
		TElHashFunction result;
		result = getHashes(index);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
