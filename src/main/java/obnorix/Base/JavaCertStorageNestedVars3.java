package obnorix.Base;

final class JavaCertStorageNestedVars3 extends NestedVarsSupport.Copyable {

	/**
	 * Null after construction; the class itself never sets it.
	 */
	public TElJavaCertStorage owner;

	public JavaCertStorageNestedVars3() { }
}
