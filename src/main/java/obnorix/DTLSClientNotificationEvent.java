/*
 * Holds two public Strings, eventID and eventParam, both null until assigned.
 */
package obnorix;

public class DTLSClientNotificationEvent extends java.util.EventObject {
public String eventID = null;
public String eventParam = null;

    public DTLSClientNotificationEvent(Object source) {
	super(source);
    }

}
