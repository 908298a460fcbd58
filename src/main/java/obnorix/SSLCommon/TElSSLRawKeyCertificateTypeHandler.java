/*
 * Supplies the raw public key certificate type to the TElSSLCertificateTypeHandler hierarchy. Its
 * getCertificateType always answers ctRawKey, the tag that sets it apart from the X.509 handler,
 * which has the same shape but answers ctX509.
 */
package obnorix.SSLCommon;

import obnorix.Base.EElNotImplementedError;
import obnorix.Base.TElKeyMaterial;

public class TElSSLRawKeyCertificateTypeHandler extends TElSSLCertificateTypeHandler {
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * The answer reads no field, so it is the same for every instance and at any point in the
	 * object's life.
	 */
	@Override
	public TElSSLCertificateType getCertificateType() {
		{
			return TElSSLCertificateType.ctRawKey;
		}
	}

	@Override
	public int getDataForRemote(int Context, TSBKeyExchangeAlgorithm Algorithm, byte[][] outBufferRef,
			int outOffset) {
		throw new EElNotImplementedError("Not implemented");
	}

	@Override
	public int getKeyCount() {
		throw new EElNotImplementedError("Not implemented");
	}

	@Override
	public TElKeyMaterial getKeyMaterial() {
		throw new EElNotImplementedError("Not implemented");
	}

	@Override
	public int getPublicKeyAlgorithm() {
		throw new EElNotImplementedError("Not implemented");
	}

	@Override
	public int getPublicKeySize() {
		throw new EElNotImplementedError("Not implemented");
	}

	@Override
	public void getRemoteKeyMaterial(byte[] LoadFrom, int offset, int[] BytesRead, int[] DataLength,
			TElKeyMaterial[] KeyMaterialRef) {
		throw new EElNotImplementedError("Not implemented");
	}

	@Override
	public boolean validateRemoteCert(byte[] certificate, int certificateSize) {
		throw new EElNotImplementedError("Not implemented");
	}
}
