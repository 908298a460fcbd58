/*
 * Keeps OCSP responses as encoded data in the inherited encapsulated-data list, with a parallel
 * cache of parsed response objects. addOCSPResponse serializes a response and appends only its
 * bytes. getOCSPResponse parses the bytes at an index on first use and caches the result at the
 * same index. clear frees both lists.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TSBInteger;
import obnorix.XML.EElXMLAdESError;

/** 
* <summary>
* A collection of OCSP responses.
* </summary>
*/
public class TElXMLOCSPValues extends TElXMLEncapsulatedPKIDataList
{
	
	/**
	 * Parsed-response cache whose positions match the inherited data list; a slot stays null until
	 * getOCSPResponse fills it.
	 */
	protected ArrayList FOCSPResponses;
	
	@Override
	public  void Destroy()
	{
		clear();
		Object[] os = {FOCSPResponses};
		SBUtils.freeAndNil(os);
		FOCSPResponses = (ArrayList) os[0];
		super.Destroy();
	}
	
	public final int addOCSPResponse(TElOCSPResponse ocspResponse, short encoding)
	{
		int Result;
		byte[] ocspBytes = new byte[0];
		TSBInteger ocspBytesSz;
		ocspBytesSz = new TSBInteger();
		try
		{
			// get the size needed
			TSBInteger.assign(0).fpcDeepCopy(ocspBytesSz);
			// Saving into an empty buffer only reports the needed size in ocspBytesSz; the buffer
			// is then sized and the second save writes the data.
			ocspResponse.save(ocspBytes, 0, ocspBytesSz);
			
			ocspBytes = (byte[]) ArrayHelper.resizeArray(ocspBytes, new byte[TSBInteger.assign(ocspBytesSz)], false, true);
			// and now write the data itself
			ocspResponse.save(ocspBytes, 0, ocspBytesSz);
			
			// Trims the buffer to the size the second save reports.
			ocspBytes = (byte[]) ArrayHelper.resizeArray(ocspBytes, new byte[TSBInteger.assign(ocspBytesSz)], false, true);
			TElXMLEncapsulatedPKIData ocspValue;
			ocspValue = new TElXMLEncapsulatedOCSPValue(encoding);
			ocspValue.setData(ocspBytes);
			
			// Whatever encoding is passed, the stored encoding ends up as 1.
			if (encoding != 1)
			{
				ocspValue.setEncoding((short) 1);
			}
			
			Result = add(ocspValue);
		}
		finally
		{
			byte[][] ocspBytesRef = new byte[1][];
			ArrayHelper.initByteArrays(ocspBytesRef, 0);
			ocspBytesRef[0] = ocspBytes;
			SBUtils.releaseArray(ocspBytesRef);
		}
		return Result;
	}
	
	@Override
	public  void clear()
	{
		int RC;
		super.clear();
		if (FOCSPResponses != null)
		{
			for (RC = 0; RC <= FOCSPResponses.getCount() - 1; RC++)
			{
				// Null slots are skipped because the cache is filled lazily.
				if (FOCSPResponses.getItem(RC) != null)
				{
					((TElOCSPResponse)(FOCSPResponses.getItem(RC))).Free();
					FOCSPResponses.setItem(RC,null);
				}
			}
			FOCSPResponses.clear();
		}
	}
	
	/** 
	* <summary>
	* Returns the OCSP-value that is specified by the Index parameter.
	* </summary>
	* <param name="index">The index of an OCSP-value in the collection.</param>
	* <returns>The OCSP-response.</returns>
	*/
	public final TElOCSPResponse getOCSPResponse(int index)
	{
		TElOCSPResponse Result;
		TElXMLEncapsulatedPKIData pkiData;
		if ((index < 0) || (getCount() <= index))
		{
			throw new EElXMLAdESError(724995,
				"Index out of bounds (%d).",
				index);
		}
		// Pads the cache with nulls up to the index; for example, with count 0 and index 2, three
		// nulls are added.
		while (FOCSPResponses.getCount() <= index)
		{
			FOCSPResponses.add_2(null);
		}
		Result = (TElOCSPResponse)(FOCSPResponses.getItem(index));
		if (Result == null)
		{
			pkiData = getPKIData(index);
			
			Result = new TElOCSPResponse();
			try
			{
				Result.load(pkiData.getData(), 0, (pkiData.getData() == null ? 0 : pkiData.getData().length));
				FOCSPResponses.setItem(index,Result);
			}
			catch (Throwable e)
			{
				// On a load failure the new response is freed and the error rethrown, so the slot
				// stays null and a later call tries again.
				Object[] os = {Result};
				SBUtils.freeAndNil(os);
				Result = (TElOCSPResponse) os[0];
				throw e;
			}
		}
		return Result;
	}
	
	static  {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	public TElXMLOCSPValues()
	{
		super();
		FOCSPResponses = new ArrayList();
		
	}
}
