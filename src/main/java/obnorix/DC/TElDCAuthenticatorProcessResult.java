/*
 * Carries the outcome of one authenticator step: the state for the next step, which is null when
 * processState ends the exchange, and an authentication token. fpcDeepCopy assigns both references
 * to the target instance, so the objects themselves are shared.
 */
package obnorix.DC;

import app.crypto.support.Copyable;

import obnorix.Base.TElDCAsyncState;

public final class TElDCAuthenticatorProcessResult extends Copyable {
    public TElDCAsyncState nextState;
    public TElDCAuthToken authToken;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public final void fpcDeepCopy(Copyable _dest) {
        TElDCAuthenticatorProcessResult dest = ((TElDCAuthenticatorProcessResult) _dest);
        dest.nextState = this.nextState;
        dest.authToken = this.authToken;
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
