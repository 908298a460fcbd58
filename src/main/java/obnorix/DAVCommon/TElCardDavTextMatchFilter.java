/*
 * Provides a text-match filter for CardDAV queries by reusing the WebDAV text-match filter. When
 * constructed with an owner, it sets the defaults to Unicode collation and the CardDAV XML
 * namespace. The create path looks up a static factory by name on the given class.
 */
package obnorix.DAVCommon;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

public class TElCardDavTextMatchFilter extends TElWebDAVTextMatchFilter {
    public TElCardDavTextMatchFilter() {

    }

    /**
     * Attaches the filter to its owner through the superclass, then overrides the collation and
     * namespace. The no-argument constructor sets neither.
     */
    public TElCardDavTextMatchFilter(TElWebDAVFilter AOwner) {
        super(AOwner);
        this.FCollation = TSBWebDAVFilterTextMatchCollation.wdfcUnicode;
        this.FNS = "urn:ietf:params:xml:ns:carddav";
    }

    /**
     * Binds a method pointer to create__fpcvirtualclassmethod__ on AClass by name and argument
     * types, copies it into func and invokes it with Owner. The returned instance is whatever that
     * static method on AClass builds.
     */
    public static TElCardDavTextMatchFilter create(Class AClass, TElWebDAVFilter Owner) {
        CreateFilterMethod func = new CreateFilterMethod();
        new CreateFilterMethod(AClass,
                "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElWebDAVFilter.class}).fpcDeepCopy(func);
        return func.invoke(Owner);
    }

    public static TElCardDavTextMatchFilter create__fpcvirtualclassmethod__(Class AClass, TElWebDAVFilter Owner)  {
        return new TElCardDavTextMatchFilter(Owner);
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    public static final class CreateFilterMethod extends MethodPointer {
        public CreateFilterMethod() {
        }

        public CreateFilterMethod(Object data, String methodName, Class[] argTypes) {
            super(data, methodName, argTypes);
        }

        public CreateFilterMethod(ClassTypeDescriptor typeDesc) {
            super(typeDesc);
        }

        public final TElCardDavTextMatchFilter invoke(TElWebDAVFilter Owner) {
            return (TElCardDavTextMatchFilter) invokeObjectFunc(
                    new Object[]{Owner}
            );
        }
    }

    public static void fpc_init_typed_consts_helper() {

    }


    static {
        fpc_init_typed_consts_helper();

    }
}
