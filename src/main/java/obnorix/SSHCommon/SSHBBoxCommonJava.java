package obnorix.SSHCommon;

/**
 * Common SBB SSH routines.
 */
public final class SSHBBoxCommonJava {

}
