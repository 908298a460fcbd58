/*
 * Two public Strings, eventID and eventParam, both null until assigned.
 */
package obnorix;

public class DTLSServerNotificationEvent extends java.util.EventObject {
public String eventID = null;
public String eventParam = null;

    public DTLSServerNotificationEvent(Object source) {
	super(source);
    }

}
