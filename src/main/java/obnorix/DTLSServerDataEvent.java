/*
 * Pairs a long connectionID, starting at 0, with a byte buffer reference starting null.
 */
package obnorix;

public class DTLSServerDataEvent extends java.util.EventObject {
public long connectionID = 0;
public byte [] buffer = null;

    public DTLSServerDataEvent(Object source) {
	super(source);
    }

}
