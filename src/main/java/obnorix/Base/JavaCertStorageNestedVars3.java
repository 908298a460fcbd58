package obnorix.Base;
import app.crypto.support.Copyable;

final class JavaCertStorageNestedVars3 extends Copyable {

	/**
	 * Null after construction; the class itself never sets it.
	 */
	public TElJavaCertStorage owner;

	public JavaCertStorageNestedVars3() { }
}
