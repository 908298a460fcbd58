/*
 * Element formatting event; XMLEncryptor copies both whitespace fields back after the handler, so
 * handlers may change them.
 */
package obnorix;

import java.util.EventObject;

public class XMLEncryptorFormatElementEvent extends EventObject {
public String startTagWhitespace = null;
public String endTagWhitespace = null;
public int level = 0;
public String path = null;
public boolean hasChildElements = false;

public XMLEncryptorFormatElementEvent(Object source) {
super(source);
}

}
