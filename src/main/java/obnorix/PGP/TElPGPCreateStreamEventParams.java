/*
 * Parameter object for the temporary-stream callback: a stream plus a FreeOnFinish flag.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStream;

public class TElPGPCreateStreamEventParams extends DestructibleObject {

    public boolean FreeOnFinish;
    public TElStream Stream;

    public TElPGPCreateStreamEventParams() {
    }

}
