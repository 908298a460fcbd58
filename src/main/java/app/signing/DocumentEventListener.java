/*
 * Declares callbacks for document signing and text formatting, on top of message events. Its array
 * parameters are mutable, so a listener can pass results back through them.
 */
package app.signing;

public interface DocumentEventListener extends MessageEventListener {
	void fireTimestampRequest(String url, String authType, String[] authInfo, boolean[] accept);
	
	void fireExternalSign(String algorithm, String digestValue, String timestamp, String signerName, String[] signature);
	
	void fireFormatText(String[] text, int textType, int position, String indentation);
	
	void fireFormatElement(String[] startTagWhitespace, String[] endTagWhitespace, int level, String path, boolean hasChildElements);
}
