/*
 * Enables or disables a PGP secret key according to whether its key id string is in enabledKeyIds.
 * When the key is enabled, it also takes the non-empty passphrase of the first enabled key in
 * keyRing's secret entries that has the same id.
 */
package app.signing;

import obnorix.Base.TElStringList;
import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TElPGPCustomSecretKey;

public final class KeyIdCollector {

	public PgpProcessor keyRing;
	public TElStringList enabledKeyIds;
	public boolean modified;

	public final void enableKey(TElPGPCustomSecretKey k) {
		String id = SBPGPUtils.keyID2Str(k.keyID(), true);
		int index = enabledKeyIds.indexOf(id);
		if (index >= 0) {
			k.setEnabled(true);
			// Removing the matched id means that a second key with the same id is disabled, unless
			// the id was listed twice.
			enabledKeyIds.removeAt(index);

			// Take the passphrase from a matching enabled key, if one has it
			int c = keyRing.secretEntries.items.size();
			for (int i = 0; i <= c - 1; i++) {
				if (keyRing.secretEntries.getEntry(i).key != null) {
					if (keyRing.secretEntries.getEntry(i).key.getEnabled())
						if (SBPGPUtils.compareKeyID(keyRing.secretEntries.getEntry(i).key.keyID(), k.keyID())) {
							String pass = keyRing.secretEntries.getEntry(i).key.getPassphrase();
							if (pass != null)
								if (pass.length() > 0) {
									k.setPassphrase(keyRing.secretEntries.getEntry(i).key.getPassphrase());
									break;
								}
						}
				}
			}
		} else
			k.setEnabled(false);
	}

}
