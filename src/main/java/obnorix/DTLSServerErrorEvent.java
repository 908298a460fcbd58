/*
 * Error details: connectionID and errorCode start at 0, fatal and remote start false, and
 * description starts null.
 */
package obnorix;

public class DTLSServerErrorEvent extends java.util.EventObject {
public long connectionID = 0;
public int errorCode = 0;
public boolean fatal = false;
public boolean remote = false;
public String description = null;

    public DTLSServerErrorEvent(Object source) {
	super(source);
    }

}
