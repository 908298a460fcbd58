package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Frame of TElSASLDigestMD5Client's response builder shared with its nested helpers.
 */
final class DigestState extends Copyable {
	public TElStringList hiddenServerParams;
	public StringBuilder hiddenSB;
	public StringBuilder SB;
	public TElStringList ServerParams;

	public DigestState() { }
}
