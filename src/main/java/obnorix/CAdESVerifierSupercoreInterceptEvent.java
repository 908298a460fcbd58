/*
 * Holds an id, an object and opId; they have no initializers, so Java starts them at null and 0.
 */
package obnorix;

public class CAdESVerifierSupercoreInterceptEvent extends java.util.EventObject {
public String id;
public Object obj;
public int opId;
public CAdESVerifierSupercoreInterceptEvent(Object src) {super(src);}
}
