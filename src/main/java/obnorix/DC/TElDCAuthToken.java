/*
 * Base class for authentication tokens stored as a SEQUENCE of an OBJECT IDENTIFIER and a SEQUENCE
 * body. The OID comes from getAuthTokenOID, which calls the static
 * getAuthTokenOID__fpcvirtualclassmethod__ of the given runtime class by name, so a subclass
 * supplies its own OID by declaring that method. saveToStream writes the OID and lets saveToTag
 * fill the body. loadFromStream checks the shape and the OID before giving the body to
 * loadFromTag. The base clear throws and the base validate fails.
 */
package obnorix.DC;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBAuthResult;

public class TElDCAuthToken extends TSBBaseObject {
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public static byte[] getAuthTokenOID(Class cls) {
        // Dispatches by name to the given class's getAuthTokenOID__fpcvirtualclassmethod__
        ClassMethodInvoker invoker = new ClassMethodInvoker();
        // The invoker is bound to cls and the method name, taking a Class parameter, and its setup
        // is transferred into the invoker that is then called.
        new ClassMethodInvoker(cls, "getAuthTokenOID__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static byte[] getAuthTokenOID__fpcvirtualclassmethod__(Class cls) {
        return SBUtils.emptyArray();
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    public void clear() {
        throw new EElAuthenticatorError(4353, "Unsupported operation");
    }

    public final void loadFromStream(TElStream from) {
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();

        try {
            if (!tag.loadFromStream(from, 0)) {
                throw new EElDCAuthTokenError(4358, "Invalid auth token");
            }

            // The stream must decode to exactly one top-level element, and that element must be a
            // constructed SEQUENCE.
            if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte) 0x30, true))) {
                throw new EElDCAuthTokenError(4358, "Invalid auth token");
            }

            TElASN1ConstrainedTag topTag = (TElASN1ConstrainedTag) tag.getField(0);

            // The wrapper must hold exactly two fields: a primitive OBJECT IDENTIFIER (tag 0x06)
            // followed by a constructed SEQUENCE body.
            if ((topTag.getCount() != 2) || (!topTag.getField(0).checkType((byte) 0x06, false)) || (!topTag.getField(1).checkType((byte) 0x30, true))) {
                throw new EElDCAuthTokenError(4358, "Invalid auth token");
            }

            byte[] oid = ((TElASN1SimpleTag) topTag.getField(0)).getContent();

            // The OID must match the loading object's own class, so a token written by a different
            // token class is rejected before loadFromTag sees its body.
            if (!SBBufferUtils.compareContent(getAuthTokenOID(this.getClass()), oid)) {
                throw new EElDCAuthTokenError(4358, "Invalid auth token");
            }

            this.loadFromTag((TElASN1ConstrainedTag) topTag.getField(1));
        } finally {
            Object[] tagRef = {tag};
            SBUtils.freeAndNil(tagRef);
            tag = (TElASN1ConstrainedTag) tagRef[0];
        }
    }

    public void loadFromTag(TElASN1ConstrainedTag tag) {
    }

    public final void saveToStream(TElStream to) {
        TElASN1ConstrainedTag tag = new TElASN1ConstrainedTag();

        try {
            tag.setTagId((byte) 0x30);

            TElASN1SimpleTag oidTag = (TElASN1SimpleTag) tag.getField(tag.addField(false));
            oidTag.setTagId((byte) 0x06);
            oidTag.setContent(getAuthTokenOID(this.getClass()));

            TElASN1ConstrainedTag tokenTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
            tokenTag.setTagId((byte) 0x30);
            // The body is filled by the overridable saveToTag before anything is written, so the
            // stream receives the complete wrapper in one call.
            saveToTag(tokenTag);
            tag.saveToStream(to);

        } finally {
            Object[] tagRef = {tag};
            SBUtils.freeAndNil(tagRef);
            tag = (TElASN1ConstrainedTag) tagRef[0];
        }
    }

    public void saveToTag(TElASN1ConstrainedTag tag) {
    }

    public TSBAuthResult validate() {
        return TSBAuthResult.arFailure;
    }

    /**
     * Calls the resolved static method with no arguments and casts its result to byte[].
     */
    public static final class ClassMethodInvoker extends VirtualClassMethodInvoker {
        public ClassMethodInvoker() {
        }

        public ClassMethodInvoker(MethodRecord record) {
            super(record);
        }

        public ClassMethodInvoker(Object obj, String functionId, Class[] types) {
            super(obj, functionId, types);
        }

        public final byte[] invoke() {
            return (byte[]) invokeObjectFunc(new Object[]{});
        }
    }
}
