/*
 * Event object whose opId, id and obj fields start at Java defaults, zero and null.
 */
package obnorix;

import java.util.EventObject;

public class CertificateValidatorSupercoreInterceptEvent extends EventObject {

	public int opId;
	public String id;
	public Object obj;

	public CertificateValidatorSupercoreInterceptEvent(Object src) {
		super(src);
	}
}
