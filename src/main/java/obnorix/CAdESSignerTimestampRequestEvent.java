/*
 * Carries the TSA, request and response strings; timestampResponse starts null and suppressDefault
 * starts false.
 */
package obnorix;

public class CAdESSignerTimestampRequestEvent extends java.util.EventObject {
public String TSA = null;
public String timestampRequest = null;
public String timestampResponse = null;
public boolean suppressDefault = false;
public CAdESSignerTimestampRequestEvent(Object src) {super(src);}
}
