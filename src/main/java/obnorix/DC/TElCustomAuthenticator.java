/*
 * Base class for a step-by-step authenticator. startAuthentication calls createFirstState for the
 * opening state, and each later step goes through continueAuthentication. continueAuthentication
 * delegates to processState and stores the outcome so getLastAuthResult can return it. In this
 * base class createFirstState returns null and processState always fails, so a working
 * authenticator must override both.
 */
package obnorix.DC;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBAuthResult;

public class TElCustomAuthenticator extends TSBBaseObject {
    /**
     * Holds the result of the most recent continueAuthentication call and stays null until the
     * first call.
     */
    protected TSBAuthResult FLastAuthResult;

    static {
        fpc_init_typed_consts_helper();
    }

    public final TElDCAsyncState startAuthentication() {
        // The no-argument overload passes an empty array rather than null, so createFirstState
        // overrides receive an array in both cases.
        return createFirstState(SBUtils.emptyArray());
    }

    public final TElDCAsyncState startAuthentication(byte[] in_) {
        return createFirstState(in_);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    public final TSBAuthResult continueAuthentication(TElDCAsyncState currentState, TElDCAuthenticatorProcessResult result) {
        TSBAuthResult arSuccess = TSBAuthResult.arSuccess;
        // Assigning before returning keeps getLastAuthResult in step with the value each caller
        // receives.
        return FLastAuthResult = processState(currentState, result);
    }

    public TElDCAsyncState createFirstState(byte[] in_) {
        return null;
    }

    public TSBAuthResult getLastAuthResult() {
        TSBAuthResult arSuccess = TSBAuthResult.arSuccess;
        return FLastAuthResult;
    }

    public TSBAuthResult processState(TElDCAsyncState currentState, TElDCAuthenticatorProcessResult result) {
        TSBAuthResult arFailure = TSBAuthResult.arFailure;
        // Clearing nextState signals that no further step follows the failure.
        result.nextState = null;
        return arFailure;
    }
}
