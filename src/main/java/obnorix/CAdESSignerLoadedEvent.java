/*
 * Signals loading; cancel starts false and, being public, can be set by a listener.
 */
package obnorix;

public class CAdESSignerLoadedEvent extends java.util.EventObject {
public boolean cancel = false;
public CAdESSignerLoadedEvent(Object src) {super(src);}
}
