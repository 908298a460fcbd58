/*
 * Text-match filter for CardDAV: the owner constructor sets the collation to wdfcUnicode and FNS
 * to the CardDAV namespace, and all parsing and writing is inherited. create resolves the static
 * method create__fpcvirtualclassmethod__ on the given class, as its sibling filters do.
 */
package obnorix.DAV;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElCardDavTextMatchFilter extends TElWebDAVTextMatchFilter {
	static {
		fpc_init_typed_consts_helper();
	}

	public TElCardDavTextMatchFilter(TElWebDAVFilter AOwner) {
		super(AOwner);
		FCollation = TSBWebDAVFilterTextMatchCollation.wdfcUnicode;
		FNS = "urn:ietf:params:xml:ns:carddav";
	}

	/**
	 * Without an owner, this class sets neither FCollation nor FNS.
	 */
	public TElCardDavTextMatchFilter() {
	}

	// Dispatches to the virtual constructor of the given class, looked up by name.
	public static TElCardDavTextMatchFilter create(Class cls, TElWebDAVFilter AOwner) {
				final CreateInvoker m = new CreateInvoker();
			new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElWebDAVFilter.class}).fpcDeepCopy(m);
			return m.invoke(AOwner);
							}

	public static TElCardDavTextMatchFilter create__fpcvirtualclassmethod__(Class cls, TElWebDAVFilter AOwner) {
				return new TElCardDavTextMatchFilter(AOwner);
							}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// There is no extra state here, so teardown is left to the parent.
		super.Destroy();
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker {

		public CreateInvoker(MethodRecord p) {
			super(p);
		}

		public CreateInvoker(Object pobj,String name,Class[] pclass) {
			super(pobj,name,pclass);
		}
		
		public CreateInvoker() {
		}

		public final TElCardDavTextMatchFilter invoke(TElWebDAVFilter AOwner){
			// The reflected result is cast to this class.
			return (TElCardDavTextMatchFilter)invokeObjectFunc(new Object[] {AOwner});
		}
	}

}
