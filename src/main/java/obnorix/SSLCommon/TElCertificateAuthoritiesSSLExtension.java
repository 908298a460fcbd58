/*
 * Keeps an ordered list of owned relative distinguished names and encodes it as a length-prefixed
 * body. The body is a 16-bit total length, then each name's 16-bit length followed by its saved
 * bytes. getExtensionData walks the list to build that body, and setExtensionData parses one,
 * appending a name per entry. The list is created in the constructor and freed in Destroy, and
 * clearAuthorities and remove free the names they drop. The extension is marked as TLS 1.3 only,
 * for use in a certificate request.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBDumperDetailLevel;

public class TElCertificateAuthoritiesSSLExtension extends TElCustomSSLExtension {
    protected ArrayList FAuthorities;

    static {
        fpc_init_typed_consts_helper();
    }

	@Override public EnumSet getTLS13SupportedDispositions() {
			EnumSet result;
			EnumSet dispositions;
			result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
			dispositions = EnumSet.of(TSBSSLExtensionDisposition.tedCertificateRequest);
			int state = ArrayHelper.state;
			result.clear();
			result.addAll(dispositions);
			return result;
	}

public static void fpc_init_typed_consts_helper() {
}

public TElCertificateAuthoritiesSSLExtension() {
    super();
    FAuthorities = new ArrayList();
}

@Override public void Destroy() {
    // Names are freed before the list itself; the array holder lets freeAndNil update the field,
    // which is written back afterwards.
    clearAuthorities();
Object[] tempVar = new Object[] { FAuthorities};
    SBUtils.freeAndNil(/* var */ tempVar);
FAuthorities = (ArrayList) tempVar[0];
    super.Destroy();
}

public final int add() {
    // Returns the index of a new empty name, which callers then fill through getAuthority.
    return FAuthorities.add_2(new TElRelativeDistinguishedName());
}

@Override public void assign(TElCustomSSLExtension source) throws EConvertError {
    int i;
    if (!(source instanceof  TElCertificateAuthoritiesSSLExtension))
        throw(new EConvertError("Invalid object type"));
    super.assign(source);
    // Existing names are freed first, then each source name is assigned into a freshly added entry
    // at the same position.
    clearAuthorities();
    TElCertificateAuthoritiesSSLExtension em = ((TElCertificateAuthoritiesSSLExtension) source);
    for (i = 0; i <= em.getCount() - 1; i++)
        getAuthority(add()).assign(em.getAuthorities(i));
}

@Override public void clear() {
    super.clear();
    clearAuthorities();
}

public final void clearAuthorities() {
    int i;
    for (i = 0; i <= FAuthorities.getCount() - 1; i++)
        ((TElRelativeDistinguishedName)FAuthorities.getItem(i)).Free();
    FAuthorities.clear();
}

public final TElRelativeDistinguishedName getAuthorities(int index) {
    return getAuthority(index);
}

public final TElRelativeDistinguishedName getAuthority(int index) {
    return ((TElRelativeDistinguishedName)FAuthorities.getItem(index));
}

public final int getCount() {
    return FAuthorities.getCount();
}

@Override 
public byte[] getExtensionData() {
    byte[] result;
    int i;
    int length;
    byte[] buf2;
    byte[] buffer;
    buffer = new byte[] {};
    for (i = 0; i <= FAuthorities.getCount() - 1; i++)
        {
            buf2 = getAuthorities(i).saveToBuffer();
            length = buf2 != null ? buf2.length : 0;
            // each name is prefixed with its 16-bit big-endian length
            buffer = SBUtils.sbConcatArrays(buffer, SBUtils.sbConcatArrays((byte) (length >>> 8 & 0xff),
                    (byte) (length & 0xff), buf2));
        }
    length = buffer != null ? buffer.length : 0;
    // Example: names of 3 and 5 bytes give a 12-byte inner list and a 14-byte result starting 0x00
    // 0x0C.
    buffer = SBUtils.sbConcatArrays((byte) (length >>> 8 & 0xff), (byte) (length & 0xff), buffer);
    result = buffer;
    return result;
}

@Override public int getExtensionType() {
    return 47;
}

@Override public boolean getSupportedByTLS10() {
    return false;
}

@Override public boolean getSupportedByTLS13() {
    return true;
}

@Override public boolean getTLS13AllowedInHelloRetryRequest() {
    return false;
}

@Override public TSBSSLExtensionDisposition getTLS13Disposition() {
    return TSBSSLExtensionDisposition.tedCertificateRequest;
}

public final void remove(int index) {
    try
    {
        ((TElRelativeDistinguishedName)FAuthorities.getItem(index)).Free();
    }
    finally
    {
        // removeAt sits in finally so the slot is dropped even if freeing the name throws.
        FAuthorities.removeAt(index);
    }
}

@Override 
public void setExtensionData(byte[] newValue) {
    int i;
    int c;
    int l;
    int index;
    super.setExtensionData(newValue);
    c = newValue != null ? newValue.length : 0;
    i = 2;
    // The outer length must exactly equal the bytes after it, or nothing is parsed. Example:
    // {0,5,0,3,x,y,z} passes because 2+5=7, and the single 3-byte name is loaded from index 4.
    if ((c < 2) || (i + (((newValue[0] & 0xff) << 8)
            | (newValue[1] & 0xff)) != newValue.length))
        // invalid data
        return;
    c = newValue.length;
    while (c > i)
        {
            // Parsing stops at a truncated length field or at an entry running past the end; names
            // already added are kept.
            if (i + 1 >= c)
                break;
            l = (((newValue[i] & 0xff) << 8)
                            | (newValue[i + 1] & 0xff));
            i = i + 2;
            if (i + l > c)
                break;
            SBUtils.cloneArray(newValue, i, l);
            // The entry is added before loading, so a name that fails to parse stays in the list
            // and the loop still skips its l bytes. The failure is only logged when a dumper
            // exists with a non-zero level.
            index = add();
            try
            {
                getAuthorities(index).loadFromBuffer(newValue, i, l, false);
            }
            catch (Exception e)
            {
                TElDumper dumper = SBDumper.Dumper;
                if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SSLCommon", "SBSSLCommon", "TElCertificateAuthoritiesSSLExtension", "SetExtensionData", e);
            }
            i = i + l;
        }
}

@Override public void setExtensionType(int newValue) {
}

}
