// Stand-in for the DNIe NFC library (a device that can't be had here): opens the stand-in card
// behind an NFC tag with its CAN.
package es.gob.jmulticard.jse.provider;

import android.nfc.Tag;
import java.security.KeyStore;

public final class DnieLoadParameter implements KeyStore.LoadStoreParameter {
    final String can;
    final Tag tag;
    private DnieCard.MrtdCardInfo mrtdCardInfo;

    private DnieLoadParameter(String can, Tag tag) { this.can = can; this.tag = tag; }
    public static Builder getBuilder(String can, Tag tag) { return new Builder(can, tag); }
    @Override public KeyStore.ProtectionParameter getProtectionParameter() { return null; }
    public DnieCard.MrtdCardInfo getMrtdCardInfo() { return mrtdCardInfo; }
    void setMrtdCardInfo(DnieCard.MrtdCardInfo info) { mrtdCardInfo = info; }

    public static final class Builder {
        private final String can;
        private final Tag tag;
        Builder(String can, Tag tag) { this.can = can; this.tag = tag; }
        public DnieLoadParameter build() { return new DnieLoadParameter(can, tag); }
    }
}
