/*
 * Represents one unsigned data object property as a TElXMLAnyType element, named
 * UnsignedDataObjectProperty by default. It is built directly, through createInstance, or through
 * the class-based create factory.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;

public class TElXMLUnsignedDataObjectProperty extends TElXMLAnyType {

    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLUnsignedDataObjectProperty() {
        super();
    }

    public TElXMLUnsignedDataObjectProperty(short AVersion) {
        super(AVersion, "UnsignedDataObjectProperty", false);
    }

    public TElXMLUnsignedDataObjectProperty(short AVersion, String AName) {
        super(AVersion, AName, false);
    }

    public TElXMLUnsignedDataObjectProperty(short AVersion, String AName, boolean FullName) {
        super(AVersion, AName, FullName);
    }


    public static void fpc_init_typed_consts_helper() {

    }

    
    /**
     * Finds create__fpcvirtualclassmethod__ with the four-parameter signature on objClass through
     * a CreateMethodPointer, copies that pointer into a fresh one and invokes it with the version,
     * name and FullName flag.
     */
    public static  TElXMLUnsignedDataObjectProperty create(Class objClass, short AVersion, String AName, boolean FullName) {
        CreateMethodPointer virtualMethodPointer = new CreateMethodPointer();
        new CreateMethodPointer(objClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(virtualMethodPointer);
        return virtualMethodPointer.invoke(AVersion, AName, FullName);
    }
    
    /**
     * Target looked up by create; builds the property with the given version, name and FullName.
     */
    public static TElXMLUnsignedDataObjectProperty create__fpcvirtualclassmethod__(Class objClass, short AVersion, String AName, boolean FullName) {
        return new TElXMLUnsignedDataObjectProperty(AVersion, AName, FullName);
    }
    
    
    public static final class CreateMethodPointer extends MethodPointer {

        public CreateMethodPointer() {
            super();
        }

        public CreateMethodPointer(ClassTypeDescriptor cTD) {
            super(cTD);
        }

        public CreateMethodPointer(Object objRef, String amethodName, Class[] paramTypes) {
            super(objRef, amethodName, paramTypes);
        }

        /**
         * Wraps the arguments in an Object array for invokeObjectFunc and casts its result to the
         * property type.
         */
        public final TElXMLUnsignedDataObjectProperty invoke(short AVersion, String AName, boolean FullName) {
            return (TElXMLUnsignedDataObjectProperty) invokeObjectFunc(new Object[] {
                        AVersion, AName, FullName
                    });
        }
    }
    
        
    /**
     * Returns a new TElXMLUnsignedDataObjectProperty with the default element name and the given
     * version.
     */
    @Override
    public TElXMLAdESElement createInstance(short AVersion) {
        return new TElXMLUnsignedDataObjectProperty(AVersion);
    }    

}
