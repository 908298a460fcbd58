/*
 * Runs a keyboard-interactive round by giving a handler the prompt and response string lists
 * together with a boolean echo array. invoke allocates a fresh array for the flags, so writes the
 * handler makes to it never reach the caller's array.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.ArrayUtil;

import obnorix.Base.TElStringList;

public final class TSSHAuthenticationKeyboardEvent extends MethodPointer {

    public TSSHAuthenticationKeyboardEvent() {
    }

    public TSSHAuthenticationKeyboardEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSSHAuthenticationKeyboardEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * "[Z" is the JVM class name for boolean[]. Resolving it through Class.forName makes the
     * checked ClassNotFoundException part of this constructor's signature.
     */
    public TSSHAuthenticationKeyboardEvent(final Callback selector) throws java.lang.ClassNotFoundException {

        new MethodPointer(selector, "tsshAuthenticationKeyboardEventCallback",
            new Class[] {EventSender.class, TElStringList.class, Class.forName("[Z"), TElStringList.class}).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, TElStringList Prompts, boolean[] Echo, TElStringList Responses) {
        // the callback gets a copy of the echo flags
        boolean[] echoCopy = new boolean[Echo != null ? Echo.length : 0];
        // The copy's length equals Echo's, or is zero when Echo is null, because of the length
        // check on the allocation above.
        ArrayUtil.copy(Echo, echoCopy);
        invokeObjectFunc(new Object[]{sender, Prompts, echoCopy, Responses});
    }
 
    public static interface Callback {
        void tsshAuthenticationKeyboardEventCallback(EventSender sender, TElStringList Prompts, boolean[] Echo, TElStringList Responses);
    }
}
