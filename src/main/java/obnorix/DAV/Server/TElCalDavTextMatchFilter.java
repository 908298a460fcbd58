/*
 * Specialises the generic text-match filter for CalDAV. Construction through a parent sets ASCII
 * collation and the CalDAV namespace, and a static create dispatches construction to a named
 * factory on a chosen class. Parsing and matching come from TElWebDAVTextMatchFilter.
 */
package obnorix.DAV.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.DAV.TElWebDAVFilter;
import obnorix.DAV.TElWebDAVTextMatchFilter;
import obnorix.DAV.TSBWebDAVFilterTextMatchCollation;

public class TElCalDavTextMatchFilter extends TElWebDAVTextMatchFilter {

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	public TElCalDavTextMatchFilter(TElWebDAVFilter parent) {
		super(parent);
		// These assignments run after super(parent), so they replace whatever the base constructor
		// set. The no-argument constructor skips them, and FCollation and FNS keep whatever the
		// base no-argument construction gave them.
		FCollation = TSBWebDAVFilterTextMatchCollation.wdfcAscii;
		FNS = "urn:ietf:params:xml:ns:caldav";
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElCalDavTextMatchFilter create(Class c, TElWebDAVFilter parent) {
		// Looks up create__fpcvirtualclassmethod__ on class c by name and parameter types, copies
		// it into the invoker and calls it with parent.
		__fpc_virtualclassmethod_pv_t883 invoker = new __fpc_virtualclassmethod_pv_t883();
		new __fpc_virtualclassmethod_pv_t883(c, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, TElWebDAVFilter.class }).fpcDeepCopy(invoker);
		return invoker.invoke(parent);
	}

	public static TElCalDavTextMatchFilter create__fpcvirtualclassmethod__(Class Self,
			TElWebDAVFilter parent) {
		return new TElCalDavTextMatchFilter(parent);
	}

	public TElCalDavTextMatchFilter() {
	}

	public static final class __fpc_virtualclassmethod_pv_t883 extends VirtualClassMethodInvoker {

		public __fpc_virtualclassmethod_pv_t883(MethodRecord method) {
			super(method);
		}

		public __fpc_virtualclassmethod_pv_t883(Object target, String methodName, Class[] parameterTypes) {
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t883() {
		}

		public final TElCalDavTextMatchFilter invoke(TElWebDAVFilter parent) {
			return (TElCalDavTextMatchFilter) invokeObjectFunc(new Object[] { parent });
		}

	}

	static {
		fpc_init_typed_consts_helper();
	}

}
