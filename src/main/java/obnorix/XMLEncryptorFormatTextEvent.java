/*
 * Text formatting event; a handler may replace text, which XMLEncryptor writes back for the
 * engine.
 */
package obnorix;

import java.util.EventObject;

public class XMLEncryptorFormatTextEvent extends EventObject {
public String text = null;
public int textType = 0;
public int level = 0;
public String path = null;

public XMLEncryptorFormatTextEvent(Object source) {
super(source);
}

}
