/*
 * Base exception handler whose handleException returns true for every exception it is given.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElCustomExceptionHandler extends DestructibleObject {
    public boolean handleException(java.lang.Exception e)
    {
        return true;
    }

    public TElCustomExceptionHandler()
    {

    }

}
