/*
 * Declares an empty final class that has no members and runs nothing.
 */
package obnorix.PGP.SSH;

public final class SBPGPSSH {}
