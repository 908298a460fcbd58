/*
 * Holds an id, an object and opId; they have no initializers, so Java starts them at null and 0.
 */
package obnorix;

public class CAdESSignerSupercoreInterceptEvent extends java.util.EventObject {
public String id;
public Object obj;
public int opId;
public CAdESSignerSupercoreInterceptEvent(Object src) {super(src);}
}
