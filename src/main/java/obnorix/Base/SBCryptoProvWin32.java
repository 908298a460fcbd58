/*
 * Declares an empty final class that carries no fields or methods.
 */
package obnorix.Base;

public final class SBCryptoProvWin32 {}
