package obnorix.Base;

/*
 * Windows Crypt API declarations
 */
public final class SBWinCrypt{
}
