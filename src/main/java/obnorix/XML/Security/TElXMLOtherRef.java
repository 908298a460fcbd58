/*
 * Represents an OtherRef element as an AnyType element under a fixed default name, adding no
 * fields or parsing of its own, so reading and writing are inherited. The static create resolves a
 * class's create__fpcvirtualclassmethod__ by reflection and calls it, while createInstance builds
 * this class under the default name.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * <p>The &lt;OtherRef&gt; element, of the type &lt;AnyType&gt;.
 *
 */
public class TElXMLOtherRef extends TElXMLAnyType {
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Defaults the element name to OtherRef with no custom formatter.
	 */
	public TElXMLOtherRef(short version) {
		super(version, "OtherRef", false);
	}
	
	public TElXMLOtherRef(short version, String elementName) {
		super(version, elementName, false);
	}
	
	public TElXMLOtherRef(short version, String elementName, boolean isCustomFormatter) {
		super(version, elementName, isCustomFormatter);
	}

	public TElXMLOtherRef() {
	}

	/**
	 * Creates an instance through the virtual class method of the given class.
	 */
	public static TElXMLOtherRef create(Class cls, short version, String elementName,
			boolean isCustomFormatter) {
		CreateMethodInvoker invoker = new CreateMethodInvoker();
		// The invoker bound to cls is deep-copied into the blank one, which then performs the call
		// and returns its result cast to this type.
		new CreateMethodInvoker(cls, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, short.class, String.class, boolean.class})
				.fpcDeepCopy(invoker);
		return invoker.invoke(version, elementName, isCustomFormatter);
	}

	public static TElXMLOtherRef create__fpcvirtualclassmethod__(Class cls, short version,
			String elementName, boolean isCustomFormatter) {
		// Builds this class whatever class is passed in.
		return new TElXMLOtherRef(version, elementName, isCustomFormatter);
	}

	public static void fpc_init_typed_consts_helper() {}
	
	@Override
	public TElXMLAdESElement createInstance(short version) {
		// Uses the OtherRef element name, not the name this instance was created with.
		return new TElXMLOtherRef(version);
	}

	/**
	 * Invokes create__fpcvirtualclassmethod__ of a given class by reflection.
	 */
	public static final class CreateMethodInvoker extends VirtualClassMethodInvoker {
		public CreateMethodInvoker(MethodRecord record) {
			super(record);
		}

		public CreateMethodInvoker(Object target, String methodName, Class[] parameterTypes) {
			super(target, methodName, parameterTypes);
		}

		public CreateMethodInvoker() {}

		public final TElXMLOtherRef invoke(short version, String elementName, boolean isCustomFormatter) {
			return (TElXMLOtherRef) invokeObjectFunc(new Object[]{version, elementName, isCustomFormatter});
		}
	}
}
