/*
 * Mutable holder for one signed item's name, MIME type, URI and content.
 */
package app.signing;

public final class SignedDataEntry
{

	// Instance fields

	public String name;
	public String mimeType;
	public String uri;
	public byte[] content;
	
	public SignedDataEntry
		()
	{
		
	}

}
