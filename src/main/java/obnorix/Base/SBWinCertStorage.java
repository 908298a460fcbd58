package obnorix.Base;

/*
 * Windows Certificate Storage
 */
public final class SBWinCertStorage {
}
