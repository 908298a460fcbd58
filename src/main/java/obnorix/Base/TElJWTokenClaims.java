/*
 * Holds three flags that tell the owning token whether audience, issuer and subject are written to
 * its header instead of its claims. Each setter stores its flag and calls the token's update, so
 * the JSON moves at once. The token sets these fields directly when loading, which skips that
 * update.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElJWTokenClaims extends DestructibleObject
{
    protected boolean FAudience;

    protected boolean FIssuer;

    protected boolean FSubject;

    protected TElJWToken FToken;

    public TElJWTokenClaims(TElJWToken Token) {
        super();
        FToken = Token;
    }

    /**
     * Leaves FToken null, so the setters need an instance made with a token.
     */
    public TElJWTokenClaims() {
        super();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public boolean getAudience() {
        boolean result;
        result = FAudience;
        return result;
    }

    public boolean getIssuer() {
        boolean result;
        result = FIssuer;
        return result;
    }

    public boolean getSubject() {
        boolean result;
        result = FSubject;
        return result;
    }

    public final void setAudience(boolean Value) {
        FAudience = Value;
        FToken.update();
    }

    public final void setIssuer(boolean Value) {
        FIssuer = Value;
        FToken.update();
    }

    public final void setSubject(boolean Value) {
        FSubject = Value;
        FToken.update();
    }

}
