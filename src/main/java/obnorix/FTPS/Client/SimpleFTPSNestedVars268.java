/*
 * Plain holder extending Copyable: a TElSimpleFTPSClient reference plus public fields h, p,
 * hiddenH and hiddenP.
 */
package obnorix.FTPS.Client;

import app.crypto.support.Copyable;

final class SimpleFTPSNestedVars268 extends Copyable {
	public TElSimpleFTPSClient self;
	public String h;
	public int p;
	public String hiddenH;
	public int hiddenP;

	public SimpleFTPSNestedVars268() {
	}

}
