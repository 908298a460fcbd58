/*
 * Parses a mail string into alias and address through parseMail's one-element out arrays, storing
 * both fields only when parsing succeeds and returning the success flag.
 */
package app.signing;

import obnorix.MIME.TElMailAddress;

public final class ParsedMailAddress extends TElMailAddress {

    public final boolean parseAddress(String email) {
        String[] alias = new String[]{""};
        String[] address = new String[]{""};
        boolean result = this.parseMail(email, alias, address);
        if (result) {
            this.fAddress = ValueUtils.unpackStringRef(address);
            this.fAlias = ValueUtils.unpackStringRef(alias);
        }

        return result;
    }
}
