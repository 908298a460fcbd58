/*
 * Reports the chain validation result and details for the entity at index; cancel starts false and
 * is public.
 */
package obnorix;

public class CAdESVerifierChainValidatedEvent extends java.util.EventObject {
public int index = 0;
public String entityLabel = null;
public String subjectRDN = null;
public int validationResult = 0;
public int validationDetails = 0;
public boolean cancel = false;
public CAdESVerifierChainValidatedEvent(Object src) {super(src);}
}
