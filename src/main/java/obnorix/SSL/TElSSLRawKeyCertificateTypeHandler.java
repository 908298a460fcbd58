/*
 * Reports the raw-public-key certificate type to the SSL layer: getCertificateType returns
 * ctRawKey. Each override for key size, key count, public key algorithm, key material, data for
 * the remote side, remote key material and remote certificate validation throws
 * EElNotImplementedError, so a caller reaching any of them must expect that exception.
 */
package obnorix.SSL;

import obnorix.Base.TElKeyMaterial;
import obnorix.Base.EElNotImplementedError;

/**
 * SSL certificate handler for RawPublicKey certificate type.
 */
public class TElSSLRawKeyCertificateTypeHandler extends TElSSLCertificateTypeHandler {
	static {
		
		fpc_init_typed_consts_helper();
	}

	@Override
	public TElSSLCertificateType getCertificateType() {
		// This is the only member of the handler that returns without throwing.
		return TElSSLCertificateType.ctRawKey;
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	public TElSSLRawKeyCertificateTypeHandler() {
		super();
	}

	@Override
	public int getPublicKeySize() {
		throw new obnorix.Base.EElNotImplementedError("Not implemented");
	}

	@Override
	public int getKeyCount() {
		throw new obnorix.Base.EElNotImplementedError("Not implemented");
	}

	@Override
	public int getPublicKeyAlgorithm() {
		throw new obnorix.Base.EElNotImplementedError("Not implemented");
	}

	@Override
	public TElKeyMaterial getKeyMaterial() {
		throw new obnorix.Base.EElNotImplementedError("Not implemented");
	}

	@Override
	public int getDataForRemote(int mode, obnorix.SSL.TSBKeyExchangeAlgorithm algorithm, byte[][] data, int size) {
		throw new obnorix.Base.EElNotImplementedError("Not implemented");
	}

	@Override
	public void getRemoteKeyMaterial(byte[] data, int size, int[] first, int[] second, TElKeyMaterial[] materials) {
		throw new obnorix.Base.EElNotImplementedError("Not implemented");
	}

	@Override
	public boolean validateRemoteCert(byte[] data, int size) {
		throw new obnorix.Base.EElNotImplementedError("Not implemented");
	}}
