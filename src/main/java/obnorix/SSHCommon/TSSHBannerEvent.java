/*
 * Passes banner text and its language tag to a registered handler as raw byte arrays, not Strings.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHBannerEvent extends MethodPointer {

    public TSSHBannerEvent() {
    }

    public TSSHBannerEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSSHBannerEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * Both byte[] parameter types come from Class.forName("[B"), which makes the checked
     * ClassNotFoundException part of this constructor's signature.
     */
    public TSSHBannerEvent(final Callback selector) throws java.lang.ClassNotFoundException {

        new MethodPointer(selector, "tsshBannerEventCallback",
            new Class[] {EventSender.class, Class.forName("[B"), Class.forName("[B")}).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, byte[] Text, byte[] Language) {
        invokeObjectFunc(new Object[]{sender, Text, Language});
    }
 
    public static interface Callback {
        void tsshBannerEventCallback(EventSender sender, byte[] Text, byte[] Language);
    }
}
