/*
 * Holds two TLInt array fields, outerAPow2 and aPow2, both null until assigned.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class GOST341094ProcedureANestedVars extends Copyable {

	public TLInt[] outerAPow2;
	public TLInt[] aPow2;

	public GOST341094ProcedureANestedVars() { }
}
