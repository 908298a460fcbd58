package obnorix.XML.Security;

import app.crypto.support.Copyable;

import java.util.Date;

/**
 * Carries the verifier, two Dates (VM and hiddenVm) and an int array, Reasons.
 */
final class AdesVerifierReasonsContext extends Copyable
{
    public TElXAdESVerifier self;
    public Date VM;
    public int[] Reasons;
    public Date hiddenVm;

    public AdesVerifierReasonsContext()
    {
    }
}
