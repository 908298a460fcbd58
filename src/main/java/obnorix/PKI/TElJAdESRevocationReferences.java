package obnorix.PKI;

/**
 * The revocation references ("rRefs") of a JAdES signature, with no members beyond their base.
 */
public class TElJAdESRevocationReferences extends TElJAdESCustomRevocationReferences {
}
