/*
 * Callbacks PGPWriter invokes during its operations, one per event type; when any handler other
 * than error throws, PGPWriter reports that failure through error.
 */
package obnorix;

import java.util.EventListener;

public interface PGPWriterEventListener extends EventListener{
	
	public void error(PGPWriterErrorEvent e);
	public void externalSign(PGPWriterExternalSignEvent e);
	public void keyPassphraseNeeded(PGPWriterKeyPassphraseNeededEvent e);
	public void notification(PGPWriterNotificationEvent e);
	public void progress(PGPWriterProgressEvent e);
	public void supercoreIntercept(PGPWriterSupercoreInterceptEvent e);

}
