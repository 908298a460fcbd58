/*
 * Holds one SAML attribute as plain strings, so it can be cloned, copied and moved between an
 * attribute element and this state. loadFromElement first decrypts an encrypted attribute in place
 * with the given security handler. It then copies the names and flattens every value into a line
 * of the form ContentType=...;Value=..., with the lines joined by CRLF. saveToElement reverses
 * this by adding one element value per line, while newInstance and copyFrom serve CloneableState
 * cloning.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.SAML.TElSAMLAttributeElement;
import obnorix.SAML.TElSAMLAttributeValue;
import obnorix.SAML.TElSAMLEncryptedAttributeElement;
import obnorix.SAML.TElSAMLSecurityHandler;

public final class SamlAttributeState extends CloneableState
{
	   /**
	    * Starts at -1; loadFromElement and saveToElement leave it unchanged, and only copyFrom
	    * sets it.
	    */
	   public int attributeIndex = -1;
	   public String friendlyName = "";
	   public String value = ""; // one line per attribute value: ContentType=...;Value=...
	   public String nameFormat = "";
	   public String name = "";
    	@Override
    	public final CloneableState newInstance()
    	{
    		return new SamlAttributeState();
    	}
    	@Override
    	public final void copyFrom(CloneableState source)
    	{
    		// Rejects any other CloneableState subtype before the casts below.
    		if (!(source instanceof SamlAttributeState))
    			Utils.throwInvalidObjectType();
    		this.attributeIndex = ((SamlAttributeState)source).attributeIndex;
    		this.friendlyName = ((SamlAttributeState)source).friendlyName;
    		this.value = ((SamlAttributeState)source).value;
    		this.nameFormat = ((SamlAttributeState)source).nameFormat;
    		this.name = ((SamlAttributeState)source).name;
    	}
    public final void loadFromElement(TElSAMLAttributeElement element, TElSAMLSecurityHandler handler)
    {
		if (!(element instanceof TElSAMLAttributeElement))
			Utils.throwInvalidObjectType();
		TElSAMLEncryptedAttributeElement encryptedElement = null;
		// Decryption runs before the reads below, with the handler attached first, so the names
		// and values come from the decrypted attribute.
		if (element instanceof TElSAMLEncryptedAttributeElement)
		{
			encryptedElement = (TElSAMLEncryptedAttributeElement)(element instanceof TElSAMLEncryptedAttributeElement ? element : null);
			encryptedElement.getEncryptedElement().setHandler(handler);
			(encryptedElement instanceof TElSAMLEncryptedAttributeElement ? encryptedElement : null).decrypt();
		}

	friendlyName = element.getFriendlyName();
	nameFormat = element.getNameFormat();
	name = element.getName();
	// Cleared first because values are appended: values (text/plain, a) and (null, b) give
	// ContentType=text/plain;Value=a, a CRLF, then ContentType=;Value=b, with null parts written
	// as empty and no CRLF after the last line.
	value = "";
	for (int i = 0; i < element.getValueCount(); i++)
		{
	    	TElSAMLAttributeValue currentValue = element.getValue(i);
	    	String contentType = currentValue.getContentType();
	    	String attrValue = currentValue.getValue();
	    	value += "ContentType=" + (contentType != null ? contentType : "") + ";Value=" + (attrValue != null ? attrValue : "");
	    	if (i < element.getValueCount() - 1) value += "\r\n"; 
		}
    }
    /**
     * Values are added after any the element already holds, while the three names are overwritten.
     */
    public final void saveToElement(TElSAMLAttributeElement element)
    {
		element.setFriendlyName(friendlyName);
		element.setNameFormat(this.nameFormat);
		element.setName(name);

	String[] valuePairs = SitUtils.splitLines(value); // each line: ContentType=...;Value=...
	for (int i = 0; i < (valuePairs != null ? valuePairs.length : 0); i++)
		{
	    	// Each line adds its value first, so the same index serves both halves and the
	    	// fallback.
	    	int index = element.addValue();
	    	String[] tempValues = null;
	    	boolean parsedOk = true;
	    	try 
	    	{
	    		final String SEPARATOR_STRING = ";";
	        	// Only the first semicolon splits the line, so a value may itself contain
	        	// semicolons: ContentType=x;Value=a;b gives content type x and value a;b.
	        	int separatorIndex = Utils.indexOf(valuePairs[i], SEPARATOR_STRING);
	        	
	        	if (separatorIndex >= 0)
	        	{
	        		tempValues = Utils.resizeArray(tempValues, 2);
	        		tempValues[0] = Utils.substring(0, separatorIndex, valuePairs[i]);
	        		tempValues[1] = Utils.substringFrom(separatorIndex + 1, valuePairs[i]);
	        	}
	        	else
	        		parsedOk = false;
	
	        	if (parsedOk)
	        	{
	        		// Each half must split on = into exactly two parts, with a key of contenttype
	        		// or value in any letter case, and the two keys may come in either order.
	        		String[] parsedPair = Utils.split(tempValues[0], '=', true);
	        		if (parsedPair != null && parsedPair.length == 2)
	        		{
	        			if (SBStrUtils.stringEquals("contenttype", SBStrUtils.stringToLower(parsedPair[0])))
	        				element.getValue(index).setContentType(parsedPair[1]);
	        			else if (SBStrUtils.stringEquals("value", SBStrUtils.stringToLower(parsedPair[0])))
	        				element.getValue(index).setValue(parsedPair[1]);
	        			else
	        				parsedOk = false;
	        		}
	        		else
	        			parsedOk = false;
	        		
	            	if (parsedOk)
	            	{
	            		parsedPair = Utils.split(tempValues[1], '=', true);
	            		if (parsedPair != null && parsedPair.length == 2)
	            		{
	            			if (SBStrUtils.stringEquals("contenttype", SBStrUtils.stringToLower(parsedPair[0])))
	            				element.getValue(index).setContentType(parsedPair[1]);
	            			else if (SBStrUtils.stringEquals("value", SBStrUtils.stringToLower(parsedPair[0])))
	            				element.getValue(index).setValue(parsedPair[1]);
	            			else
	            				parsedOk = false;
	            		}
	            		else
	            			parsedOk = false;
	            	}
	        	}
	    	    
	        	// Any failed check, even after one half was applied, resets the value to type
	        	// xs:string with the whole line as its text, so the line hello becomes (xs:string,
	        	// hello).
	        	if (!parsedOk)
	        	{
	        		// there's no contentType and value specified, add the whole string as is
	        		element.getValue(index).setContentType("xs:string");
	        		element.getValue(index).setValue(valuePairs[i]);
	        	}
			}
	    	catch (Throwable ee)
	    	{
	    		// On an exception, the half-filled value is removed before rethrowing, so the
	    		// element keeps no partial entry.
	    		element.removeValue(index);
	    		throw ee;
			}
		}
    }
}
