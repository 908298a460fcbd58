/*
 * Lists ten key formats, numbered by position: fpcOrdinal gives a constant's index and fpcValueOf
 * turns the index back into the constant.
 */
package obnorix.SSH;

public enum TSBSSHKeyFormat {
	kfOpenSSH, kfOpenSSH2, kfIETF, kfPuTTY, kfX509, kfBinary, kfSSH1, kfPGP, kfPKCS8, kfPuTTY3;

	public final int fpcOrdinal() {
		return ordinal();
	}

	public static TSBSSHKeyFormat fpcValueOf(int ordinal) {
		// An index outside 0..9 throws ArrayIndexOutOfBoundsException.
		return values()[ordinal];
	}
}
