/*
 * Wraps a single TElJavaCertStorage owner reference, null until a caller sets it.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class JavaCertStorageReloadInternalNestedVars extends Copyable {

	public TElJavaCertStorage owner;

	public JavaCertStorageReloadInternalNestedVars() { }
}
