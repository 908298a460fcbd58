/*
 * Declares two public TLInt array fields, outerAPow2 and aPow2; construction allocates neither.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class GOST341094ProcedureBNestedVars extends Copyable {

	public TLInt[] outerAPow2;
	public TLInt[] aPow2;

	public GOST341094ProcedureBNestedVars() { }
}
