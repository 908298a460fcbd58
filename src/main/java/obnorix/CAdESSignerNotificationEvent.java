/*
 * Carries an event ID string and its parameter, both null until set.
 */
package obnorix;

public class CAdESSignerNotificationEvent extends java.util.EventObject {
public String eventID = null;
public String eventParam = null;
public CAdESSignerNotificationEvent(Object src) {super(src);}
}
