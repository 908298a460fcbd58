package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElJavaCertStorage.reloadInternal: the storage addAllCerts fills.
 */
final class CertStorageVars extends Copyable {

	public TElJavaCertStorage self;

	public CertStorageVars() { }
}
