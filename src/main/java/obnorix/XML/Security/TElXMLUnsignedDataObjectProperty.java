/*
 * Defines an AdES property element whose default element name is UnsignedDataObjectProperty, built
 * on TElXMLAnyType, with constructors that forward the mode, name and mixed-content flag. The
 * static create dispatches by reflection to create__fpcvirtualclassmethod__ of a given class
 * through the nested invoker, so a class passed as entryClass can supply its own factory.
 * createInstance makes a new instance with the default name.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElXMLUnsignedDataObjectProperty extends TElXMLAnyType {
	static {
	    fpc_init_typed_consts_helper();        
	}

	public static void fpc_init_typed_consts_helper() {    
	    
	}

	public TElXMLUnsignedDataObjectProperty()
	{
		
		super();
	}
	
	public static TElXMLUnsignedDataObjectProperty create(Class entryClass, short AAdESMode, String Name, boolean AMixedContent)
	{
		// dispatches to create__fpcvirtualclassmethod__ of the given class
		__fpc_virtualclassmethod_pv_t1820 invoker = new __fpc_virtualclassmethod_pv_t1820();
		// The invoker is bound to entryClass and the method name with the signature (Class, short,
		// String, boolean), then copied into invoker, which makes the call.
		new __fpc_virtualclassmethod_pv_t1820(entryClass, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, short.class, String.class, boolean.class }).fpcDeepCopy(invoker);
		return invoker.invoke(AAdESMode, Name, AMixedContent);
	}
	        
	public static TElXMLUnsignedDataObjectProperty create__fpcvirtualclassmethod__(Class entryClass, short AAdESMode, String Name, boolean AMixedContent)
	{
		return new TElXMLUnsignedDataObjectProperty(AAdESMode, Name, AMixedContent);
	}
	
	public TElXMLUnsignedDataObjectProperty(short AAdESMode, String Name, boolean AMixedContent)
	{
		super(AAdESMode, Name, AMixedContent);
	}

	public TElXMLUnsignedDataObjectProperty(short AAdESMode, String Name)
	{
		// Mixed content defaults to false.
		super(AAdESMode, Name, false);
	}

	public TElXMLUnsignedDataObjectProperty(short AAdESMode)
	{
		this(AAdESMode, "UnsignedDataObjectProperty", false);
	}
	
	@Override
	public TElXMLAdESElement createInstance(short AAdESMode)
	{
		return new TElXMLUnsignedDataObjectProperty(AAdESMode);
	}

	public static final class __fpc_virtualclassmethod_pv_t1820 extends VirtualClassMethodInvoker {
		
		public __fpc_virtualclassmethod_pv_t1820(Object object, String name, Class[] args)
		{
			super(object, name, args);
		}
		
		public __fpc_virtualclassmethod_pv_t1820(MethodRecord mi)
		{
			super(mi);
		}

		public __fpc_virtualclassmethod_pv_t1820()
		{
			
		}

		public final TElXMLUnsignedDataObjectProperty invoke(final short AAdESMode, final String Name,
				final boolean AMixedContent)
		{
			// The arguments are boxed into an Object array, and the result is cast back to this
			// type.
			return (TElXMLUnsignedDataObjectProperty) invokeObjectFunc(new Object[] {AAdESMode, Name, AMixedContent});
		}
	}
}
