/*
 * ASiC signature of the timestamp kind, holding the TSP client used to obtain it and the resulting
 * timestamp info. Destroy frees the timestamp info but only drops the reference to the client.
 */
package obnorix.ASiC;

import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponseStorage;

public class TElASiCTimestamp extends TElASiCSignature {
	protected TElCustomTSPClient FTSPClient;
	protected TElClientTSPInfo FTSPInfo;

	public TElASiCTimestamp()
	{
		this(null);
	}

	public TElASiCTimestamp(TElCustomTSPClient ATSPClient) {
		super();
		FTSPClient = ATSPClient;
		FSignatureType = TSBASiCSignatureType.astTimestamp;
	}

	@Override
	public void Destroy() {
		FTSPClient = null;
		if (FTSPInfo != null) {
			Object[] LHolder = {FTSPInfo};
			SBUtils.freeAndNil(LHolder);
			FTSPInfo = (TElClientTSPInfo) LHolder[0];
		}
		super.Destroy();
	}

	@Override
	public void extractAllValidationElements(TElCustomCertStorage at_CertStorage, TElMemoryCRLStorage at_CRLStorage, TElOCSPResponseStorage at_OCSPStorage) {
		// Exports only the certificates from the timestamp info; the CRL and OCSP storages are
		// left unchanged, and nothing happens when no info is set.
		if (FTSPInfo != null)
			FTSPInfo.getCertificates().exportTo(at_CertStorage);
	}

	public TElCustomTSPClient getTSPClient() {
		return FTSPClient;
	}

	public TElClientTSPInfo getTSPInfo() {
		return FTSPInfo;
	}

	public void setTSPInfo(TElClientTSPInfo Value) {
		FTSPInfo = Value;
	}
}
