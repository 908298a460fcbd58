/*
 * Abstract TElStream subclass with no members besides an empty init hook.
 */
package obnorix.Base;

public abstract class TPlByteArrayStream extends TElStream {
    public static void initTypedConsts() {
    }


    static {
        initTypedConsts();
    }
}
