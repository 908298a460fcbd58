/*
 * Carries a string id, int opId and untyped obj, which Java defaults to null, 0 and null.
 */
package obnorix;

public class FTPServerSupercoreInterceptEvent extends java.util.EventObject {
    public FTPServerSupercoreInterceptEvent(Object source) { super(source); }
    public String id;
    public int opId;
    public Object obj;
}
