/*
 * Represents an EncapsulatedCRLValue AdES element, and all element behaviour is inherited from
 * TElXMLEncapsulatedPKIData. This class adds only constructors that default the name to
 * EncapsulatedCRLValue and required to false, plus createInstance and a reflective create whose
 * result class follows its type__ argument.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElXMLEncapsulatedCRLValue extends TElXMLEncapsulatedPKIData {

	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElXMLEncapsulatedCRLValue(short AVersion, String AName, boolean ARequired) {
		super(AVersion, AName, ARequired);
	}

    public TElXMLEncapsulatedCRLValue(short AVersion, String AName) {
		super(AVersion, AName, false);
	}

    public TElXMLEncapsulatedCRLValue(short AVersion) {
		super(AVersion, "EncapsulatedCRLValue", false);
	}

	/**
	 * Runs no initialization beyond the base no-argument constructor.
	 */
	public TElXMLEncapsulatedCRLValue() {
	}
	
	@Override
	public TElXMLAdESElement createInstance(short AVersion) {
		// The new instance gets the default name and is not required, whatever this instance's
		// name is.
		TElXMLAdESElement result = new TElXMLEncapsulatedCRLValue(AVersion);
		return result;
	}

	static public void fpc_init_typed_consts_helper() {
	}


	public static TElXMLEncapsulatedCRLValue create(Class type__, short AVersion, String AName, boolean ARequired) {
		CreateInvoker invoker = new CreateInvoker();
		// Resolves create__fpcvirtualclassmethod__ against type__ and invokes it with the three
		// arguments, so type__ decides which constructor runs.
		new CreateInvoker(type__, "create__fpcvirtualclassmethod__", new Class[] { Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(invoker);
		return invoker.invoke(AVersion, AName, ARequired);
	}
	 
    public static TElXMLEncapsulatedCRLValue create__fpcvirtualclassmethod__(Class type__, short AVersion, String AName, boolean ARequired) {
		return new TElXMLEncapsulatedCRLValue(AVersion, AName, ARequired);
	}
	
    public static final class CreateInvoker extends VirtualClassMethodInvoker{
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateInvoker() {
        }

        public final TElXMLEncapsulatedCRLValue invoke(short AVersion, String AName, boolean ARequired) {
            return (TElXMLEncapsulatedCRLValue) invokeObjectFunc(new Object[] {AVersion, AName, ARequired});
        }

    }


}
