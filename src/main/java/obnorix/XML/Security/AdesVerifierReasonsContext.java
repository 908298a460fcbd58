package obnorix.XML.Security;

import app.crypto.support.Copyable;

import java.util.Date;

/**
 * Carries the verifier, two Dates (VM and hiddenValidationMoment) and an int array, Reasons.
 */
final class AdesVerifierReasonsContext extends Copyable
{
    public TElXAdESVerifier owner;
    public Date VM;
    public int[] Reasons;
    public Date hiddenValidationMoment;

    public AdesVerifierReasonsContext()
    {
    }
}
