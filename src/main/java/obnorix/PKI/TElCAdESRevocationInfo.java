package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TSBBaseObject;

/**
 * Holds certificates, CRLs and OCSP responses as one set. The OCSP responses in the list are owned
 * by this object and are freed in clear, removeOCSPResponse and Destroy.
 */
public class TElCAdESRevocationInfo extends TSBBaseObject {

	protected TElMemoryCertStorage FCertificates;
	protected TElMemoryCRLStorage FCRLs;

	protected ArrayList FOCSPResponses;

	static {
		fpc_init_typed_consts_helper();
	}

	/// <summary>
	///   Add a copy of an OCSP response to the storage.
	/// </summary>
	/// <param name = "response">OCSP response to add.</param>
	/// <returns>Storage index of the added OCSP response.</returns>
	public final int addOCSPResponse(final TElOCSPResponse response) {
		int result;
		TElOCSPResponse r;
		// Storing a copy leaves the caller's response under the caller's control. This object
		// frees only the copy.
		r = new TElOCSPResponse();
		r.assign(response);
		result = FOCSPResponses.add_2(r);
		return result;
	}

	/// <summary>
	///   Copies the contents of another <c>TElCAdESRevocationInfo</c> object.
	/// </summary>
	/// <param name = "source">Source object.</param>
	/// <param name = "copyContents">Whether to clear this object before copying.</param>
	public final void assign(TElCAdESRevocationInfo source, boolean copyContents) {
		int i;
		// With copyContents false, the source is merged into the current contents, so OCSP
		// responses already present may end up stored twice.
		if (copyContents) {
			clear();
		}
		source.FCertificates.exportTo(FCertificates);
		source.FCRLs.exportTo(FCRLs);
		int count = source.getOCSPResponseCount();
		for (i = 0; i <= count - 1; i++) {
			addOCSPResponse(source.getOCSPResponse(i));
		}
	}

	/// <summary>
	///   Clears the object.
	/// </summary>
	public final void clear() {
		int i;
		FCertificates.clear();
		FCRLs.clear();
		// Each response is freed before the list is emptied, because clearing first would lose the
		// only references to them.
		for (i = 0; i <= FOCSPResponses.getCount() - 1; i++) {
			((TElOCSPResponse)FOCSPResponses.getItem(i)).Free();
		}
		FOCSPResponses.clear();
	}

	/// <summary>
	///   Returns certificate storage associated with the object.
	/// </summary>
	public TElMemoryCertStorage getCertificates() {
		return FCertificates;
	}


	/// <summary>
	///   Returns CRL storage associated with the object.
	/// </summary>
	public TElMemoryCRLStorage getCRLs() {
		return FCRLs;
	}


	/// <summary>
	///   Returns an OCSP response stored at the specified index.
	/// </summary>
	/// <param name = "index">Storage index.</param>
	/// <returns>The requested OCSP response.</returns>
	public final TElOCSPResponse getOCSPResponse(int index) {
		TElOCSPResponse result;
		// This returns the stored object itself, not a copy. It is freed on removal or clear, so
		// callers must neither keep it past that nor free it.
		result = (TElOCSPResponse)FOCSPResponses.getItem(index);
		return result;
	}

	/// <summary>
	///   Returns the number of OCSP responses in the object.
	/// </summary>
	public final int getOCSPResponseCount() {
		int result;
		result = FOCSPResponses.getCount();
		return result;
	}

	/// <summary>
	///   Removes an OCSP response from the object.
	/// </summary>
	/// <param name = "index">Storage index.</param>
	public final void removeOCSPResponse(int index) {
		TElOCSPResponse response;
		response = (TElOCSPResponse)FOCSPResponses.getItem(index);
		Object[] tempArray0 = new Object[] { response };
		SBUtils.freeAndNil(tempArray0);
		response = (TElOCSPResponse)tempArray0[0];
		FOCSPResponses.removeAt(index);
	}

	/// <summary>
	///   Destructor for the object.
	/// </summary>
	@Override
	public void Destroy() {
		Object[] tempArray0 = new Object[] { FCertificates };
		SBUtils.freeAndNil(tempArray0);
		FCertificates = (TElMemoryCertStorage)tempArray0[0];
		Object[] tempArray1 = new Object[] { FCRLs };
		SBUtils.freeAndNil(tempArray1);
		FCRLs = (TElMemoryCRLStorage)tempArray1[0];
		int i;
		// Same order as in clear: the responses are freed while the list still holds them, before
		// the list itself is freed.
		for (i = 0; i <= FOCSPResponses.getCount() - 1; i++) {
			((TElOCSPResponse)FOCSPResponses.getItem(i)).Free();
		}
		Object[] tempArray2 = new Object[] { FOCSPResponses };
		SBUtils.freeAndNil(tempArray2);
		FOCSPResponses = (ArrayList)tempArray2[0];
		super.Destroy();
	}

	/// <summary>
	///   Creates an empty <c>TElCAdESRevocationInfo</c> object.
	/// </summary>
	public TElCAdESRevocationInfo() {
		super();
		FCertificates = new TElMemoryCertStorage();
		FCRLs = new TElMemoryCRLStorage();
		FOCSPResponses = new ArrayList();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
