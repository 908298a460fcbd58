/*
 * Holds a long connectionID starting at 0 and a byte buffer reference starting null.
 */
package obnorix;

public class DTLSServerPlainDataEvent extends java.util.EventObject {
public long connectionID = 0;
public byte [] buffer = null;

    public DTLSServerPlainDataEvent(Object source) {
	super(source);
    }

}
