/*
 * Carries an event ID string and its parameter, both null until set.
 */
package obnorix;

public class CAdESVerifierNotificationEvent extends java.util.EventObject {
public String eventID = null;
public String eventParam = null;
public CAdESVerifierNotificationEvent(Object src) {super(src);}
}
