package app.signing;

/** 
 * Receives notifications raised while processing a document.
 */
public interface PDFDocumentEvents extends SignatureEventSink
{
	void fireDocumentLoaded(boolean[] cancel);
	
	/**
	 * The array arguments are written by the listener and read back after the call.
	 */
	void fireEncrypted(
			boolean isObjectEnc, 
			String method, 
			byte[] streamKey, 
			byte[] stringKey, 
			boolean isMeta,
			boolean[] alwaysCallback);
			
}
