/*
 * Holds an error code, 0 by default, and its description.
 */
package obnorix;

public class CAdESSignerErrorEvent extends java.util.EventObject {
public int errorCode = 0;
public String description = null;
public CAdESSignerErrorEvent(Object src) {super(src);}
}
