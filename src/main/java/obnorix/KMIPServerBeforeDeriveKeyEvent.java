/*
 * Event object with connection id, object type, object ids as one string, derivation method and an
 * integer action, default zero.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerBeforeDeriveKeyEvent extends EventObject
{
	public long connectionId = 0;
	public int objectType = 0;
	public String objectIds = null;
	public String derivationMethod = null;
	public int action = 0;
	
	public KMIPServerBeforeDeriveKeyEvent(Object source)
	{
		super(source);
	}
	
}
