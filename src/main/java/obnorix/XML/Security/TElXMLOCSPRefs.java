package obnorix.XML.Security;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TSBInteger;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLUtils;

/**
 * Owns every TElXMLOCSPRef it holds. clear, delete and Destroy free them, so a ref passed to add
 * or insert must not be freed by the caller.
 */
public class TElXMLOCSPRefs extends EventSender
{
	
	protected ArrayList FOCSPRefs;
	
	@Override
	public  void Destroy()
	{
		// Frees the contained refs before the list itself is freed.
		clear();
		Object[] os = {FOCSPRefs};
		SBUtils.freeAndNil(os);
		FOCSPRefs = (ArrayList) os[0];
		super.Destroy();
	}
	
	/**
	 * Adds a reference to an OCSP response.
	 * 
	 * @param ref
	 */
	public final int add(TElXMLOCSPRef ref)
	{
		if (ref != null)
		{
			return FOCSPRefs.add_2(ref);
		}
		else
		{
			// A null ref returns -1 rather than throwing, just as a null response does in addOCSP.
			return -1;
		}
	}
	
	/**
	 * A convenience method for adding an OCSP response to the list.
	 * 
	 * @param ocspResponse
	 * @param preferResponderKeyHash
	 * @param defaultRefType
	 */
	public final int addOCSP(TElOCSPResponse ocspResponse, boolean preferResponderKeyHash, short defaultRefType)
	{
		// Uses digest method 1 by default.
		return addOCSP(ocspResponse, preferResponderKeyHash, (short) 1, defaultRefType);
	}
	
	/**
	 * A convenience method for adding an OCSP response to the list.
	 * 
	 * @param ocspResponse
	 * @param preferResponderKeyHash
	 * @param digestMethod
	 * @param defaultRefType
	 */
	public final int addOCSP(TElOCSPResponse ocspResponse, boolean preferResponderKeyHash, 
		short digestMethod, short defaultRefType)
	{
		int Result;
		byte[] ocspBytes = new byte[0];
		TSBInteger ocspBytesSz;
		ocspBytesSz = new TSBInteger();
		if (ocspResponse != null)
		{
			try
			{
				// get the size needed
				TSBInteger.assign(0).fpcDeepCopy(ocspBytesSz);
				// First save with an empty buffer only reports the required size in ocspBytesSz.
				// The second save below writes into a buffer of that size.
				ocspResponse.save(ocspBytes, 0, ocspBytesSz);
				
				ocspBytes = (byte[]) ArrayHelper.resizeArray(ocspBytes, new byte[TSBInteger.assign(ocspBytesSz)], false, true);
				// and now write the data itself
				ocspResponse.save(ocspBytes, 0, ocspBytesSz);
				// Trims the buffer to the size the second save reports, so the digest covers only
				// the bytes actually written.
				ocspBytes = (byte[]) ArrayHelper.resizeArray(ocspBytes, new byte[TSBInteger.assign(ocspBytesSz)], false, true);
				TElXMLOCSPRef ocspRef;
				
				ocspRef = new TElXMLOCSPRef(defaultRefType);
				ocspRef.getDigestAlgAndValue().setDigestMethod(SBXMLSec.digestMethodToURI(digestMethod));
				ocspRef.getDigestAlgAndValue().setDigestValue(SBXMLSec.calculateDigest(ocspBytes, digestMethod));
				
				// filling other fields of TElXMLOCSPIdentifier
				ocspRef.getOCSPIdentifier().setProducedAtUTC(ocspResponse.getProducedAt());
				
				// getting responderID
				if ((ocspResponse.getResponderID().getName().getCount() > 0) && ((!preferResponderKeyHash) || ((ocspResponse.getResponderID().getSHA1KeyHash() == null ? 0 : ocspResponse.getResponderID().getSHA1KeyHash().length) == 0)))
				{
					// The responder name is used when it is present and either the key hash is not
					// preferred or there is no key hash. If there is neither a name nor a hash,
					// ResponderID is left unset.
					ocspRef.getOCSPIdentifier().setResponderID(SBXMLSec.formatRDN(ocspResponse.getResponderID().getName()));
					// For ref types 1 and 2, ResponderIDType keeps whatever the constructor set.
					if ((defaultRefType != 1) && (defaultRefType != 2))
					{
						ocspRef.getOCSPIdentifier().setResponderIDType((short) 1);
					}
				}
				else
				{
					// The SHA-1 key hash is used, base64-encoded, when it is present and either
					// preferred or there is no name.
					if (((ocspResponse.getResponderID().getSHA1KeyHash() == null ? 0 : ocspResponse.getResponderID().getSHA1KeyHash().length) > 0) && ((preferResponderKeyHash) || (ocspResponse.getResponderID().getName().getCount() == 0)))
					{
						ocspRef.getOCSPIdentifier().setResponderID(SBXMLUtils.convertToBase64String(ocspResponse.getResponderID().getSHA1KeyHash()));
						if ((defaultRefType != 1) && (defaultRefType != 2))
						{
							ocspRef.getOCSPIdentifier().setResponderIDType((short) 2);
						}
					}
				}
				// If save or digesting throws, no ref is added and the exception propagates after
				// the finally block.
				Result = add(ocspRef);
			}
			finally
			{
				// Runs on success and failure alike, so the serialized response is always
				// released.
				byte[][] ocspBytesRef = new byte[1][];
				ArrayHelper.initByteArrays(ocspBytesRef, 0);
				ocspBytesRef[0] = ocspBytes;
				SBUtils.releaseArray(ocspBytesRef);
			}
		}
		else
		{
			Result = -1;
		}
		return Result;
	}
	
	public final void clear()
	{
		int RC;
		for (RC = 0; RC <= FOCSPRefs.getCount() - 1; RC++)
		{
			((TElXMLOCSPRef)(FOCSPRefs.getItem(RC))).Free();
			// The slot is nulled right after Free so the list never holds a freed object.
			FOCSPRefs.setItem(RC,null);
		}
		FOCSPRefs.clear();
	}
	
	/**
	 * Removes the given reference to an OCSP response.
	 * 
	 * @param index
	 */
	public final void delete(int index)
	{
		// Valid indexes are 0..getCount()-1. getOCSPRef uses the same check and error code.
		if ((index < 0) || (getCount() <= index))
		{
			throw new EElXMLAdESError(724995,
				"Index out of bounds (%d).",
				index);
		}
		((TElXMLOCSPRef)(FOCSPRefs.getItem(index))).Free();
		FOCSPRefs.removeAt(index);
	}
	
	/**
	 * Returns the quantity of references to OCSP responses that the given object contains.
	 * 
	 * @return quantity of references to OCSP responses that the given object contains.
	 */
	public final int getCount()
	{
		int Result;
		Result = FOCSPRefs.getCount();
		return Result;
	}
	
	/**
	 * Returns the reference to an OCSP response that was specified by the Index parameter.
	 * 
	 * @param index
	 * @return OCSPRef
	 */
	public final TElXMLOCSPRef getOCSPRef(int index)
	{
		TElXMLOCSPRef Result;
		if ((index < 0) || (getCount() <= index))
		{
			throw new EElXMLAdESError(724995,
				"Index out of bounds (%d).",
				index);
		}
		Result = (TElXMLOCSPRef)(FOCSPRefs.getItem(index));
		return Result;
	}
	
	/**
	 * Inserts a reference to an OCSP response into the given object at the given position.
	 * 
	 * @param index
	 * @param ocspRef
	 */
	public final void insert(int index, TElXMLOCSPRef ocspRef)
	{
		FOCSPRefs.insert(index, ocspRef);
	}
	
	static  {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	public TElXMLOCSPRefs()
	{
		super();
		FOCSPRefs = new ArrayList();
		
	}
}
