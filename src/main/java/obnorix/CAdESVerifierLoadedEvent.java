/*
 * Signals loading; cancel starts false and, being public, can be set by a listener.
 */
package obnorix;

public class CAdESVerifierLoadedEvent extends java.util.EventObject {
public boolean cancel = false;
public CAdESVerifierLoadedEvent(Object src) {super(src);}
}
