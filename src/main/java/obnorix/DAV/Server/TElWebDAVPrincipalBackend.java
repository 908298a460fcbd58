/*
 * Base class for principal storage in which every storage method except collectionExists throws
 * EElWebDAVServerError, so a subclass supplies the real behaviour by overriding them.
 * collectionExists is built on getPrincipalCollectionSet, so it works only once that method is
 * overridden. create(Class) builds the instance through a reflective invoker bound to a static
 * factory named create__fpcvirtualclassmethod__ on the given class.
 */
package obnorix.DAV.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.DAV.EElWebDAVServerError;

/**
 * A generic base class to allow storing principal settings.
 */
public class TElWebDAVPrincipalBackend extends TSBBaseObject {

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Wraps a reflective method call; invoke() runs the bound method with an empty argument array
     * and casts the result to the backend type.
     */
    public static final class VirtualClassMethodInvocation extends VirtualClassMethodInvoker {
        public VirtualClassMethodInvocation() {
        }

        public VirtualClassMethodInvocation(MethodRecord mr) {
            super(mr);
        }

        public VirtualClassMethodInvocation(Object classMethod, String methodName, Class[] classParams) {
            super(classMethod, methodName, classParams);
        }

        public final TElWebDAVPrincipalBackend invoke() {
            return ((TElWebDAVPrincipalBackend) (invokeObjectFunc(new Object[]{})));
        }
    }

    public TElWebDAVPrincipalBackend() {
        super();

    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public void Destroy() {
        super.Destroy();
    }

    public long addPrincipal(TElWebDAVPrincipal Principal) {
        throw new EElWebDAVServerError("Not implemented");
    }

    public void beginRead() {
        throw new EElWebDAVServerError("Not implemented");
    }

    public void beginWrite() {
        throw new EElWebDAVServerError("Not implemented");
    }

    /**
     * Requests the collection set with an empty URL, then looks for an exact string match. The
     * result is false when that call returns false or the set is empty. The temporary list is
     * freed in finally.
     */
    public final boolean collectionExists(String CollectionURL) {
        boolean result;
        int i;
        int j;
        TElStringList available = null;

        available = new TElStringList();
        try {
            result = false;
            if (getPrincipalCollectionSet(SBStrUtils.EmptyString, available)) {
                for (i = 0, j = available.getCount() - 1; i <= j; i++) {
                    if (SBStrUtils.stringEquals(CollectionURL, available.getString(i))) {
                        result = true;
                        break;
                    }
                }
            }

        } finally {
            Object[] availableRef = {available};
            SBUtils.freeAndNil(availableRef);
            available = (TElStringList) availableRef[0];
        }
        return result;
    }

    public void done() {
        throw new EElWebDAVServerError("Not implemented");
    }

    public boolean enumPrincipals(String Server, TElStringList URLs) {
        throw new EElWebDAVServerError("Not implemented");
    }

    public TElWebDAVPrincipal findPrincipalByName(String Name) {
        throw new EElWebDAVServerError("Not implemented");
    }

    public TElWebDAVPrincipal findPrincipalByURL(String URL) {
        throw new EElWebDAVServerError("Not implemented");
    }

    public boolean getGroupMemberSet(String Group, TElStringList URLs) {
        throw new EElWebDAVServerError("Not implemented");
    }

    public boolean getGroupMembership(String Principal, TElStringList Groups) {
        throw new EElWebDAVServerError("Not implemented");
    }

    public boolean getPrincipalAddressBookHomeSet(String URL, TElStringList URLs) {
        throw new EElWebDAVServerError("Not implemented");
    }

    public boolean getPrincipalCalendarHomeSet(String URL, TElStringList URLs) {
        throw new EElWebDAVServerError("Not implemented");
    }

    public boolean getPrincipalCollectionSet(String URL, TElStringList CollectionURLs) {
        throw new EElWebDAVServerError("Not implemented");
    }

    public boolean principalExists(String URL) {
        throw new EElWebDAVServerError("Not implemented");
    }

    public boolean removePrincipal(TElWebDAVPrincipal Principal) {
        throw new EElWebDAVServerError("Not implemented");
    }

    public boolean removePrincipal(String PrincipalURL) {
        throw new EElWebDAVServerError("Not implemented");
    }

    /**
     * Looks up create__fpcvirtualclassmethod__ with one Class parameter on _class, deep-copies
     * that binding into a fresh invoker and invokes it, returning whatever that factory builds.
     */
    public static TElWebDAVPrincipalBackend create(Class _class) {
        TElWebDAVPrincipalBackend result = null;
        VirtualClassMethodInvocation sbbaseobjectCreate = null;
        Class[] sbbaseobjectCreateParams = new Class[1];
        Object localClassMethod = null;
        sbbaseobjectCreateParams[0] = Class.class;
        localClassMethod = new VirtualClassMethodInvocation(_class, "create__fpcvirtualclassmethod__", sbbaseobjectCreateParams);
        sbbaseobjectCreate = new VirtualClassMethodInvocation();
        ((VirtualClassMethodInvoker) (localClassMethod)).fpcDeepCopy(sbbaseobjectCreate);
        result = sbbaseobjectCreate.invoke();
        return result;
    }

    /**
     * This base factory ignores _class and returns a plain TElWebDAVPrincipalBackend.
     */
    public static TElWebDAVPrincipalBackend create__fpcvirtualclassmethod__(Class _class) {
        TElWebDAVPrincipalBackend result = null;
        result = new TElWebDAVPrincipalBackend();
        return result;
    }

}
