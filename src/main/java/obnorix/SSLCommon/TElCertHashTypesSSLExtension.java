/*
 * Holds five on/off hash-type flags and converts them to and from an extension body. The body is a
 * count byte followed by one code byte per enabled type: MD5 is 0, SHA-1 is 1, SHA-256 is 2,
 * SHA-384 is 3 and SHA-512 is 4. The flags are the only state shared by getExtensionData, which
 * builds the body, and setExtensionData, which rebuilds the flags from one. The extension reports
 * support for TLS 1.0 but not TLS 1.3.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

public class TElCertHashTypesSSLExtension extends TElCustomSSLExtension {
    boolean FMD5 = true;

    boolean FSHA1 = true;

    boolean FSHA256 = true;

    boolean FSHA384 = true;
 
    boolean FSHA512 = true;

    static {
        fpc_init_typed_consts_helper();
    }

	/**
	 * Both sets start empty and nothing is added, so the result is always empty, in line with
	 * getSupportedByTLS13 returning false.
	 */
	@Override public EnumSet getTLS13SupportedDispositions() {
			EnumSet result;
			EnumSet dispositions;
			result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
			dispositions = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
			int state = ArrayHelper.state;
			result.clear();
			result.addAll(dispositions);
			return result;
	}

public static void fpc_init_typed_consts_helper() {
}

@Override 
public void assign(TElCustomSSLExtension source) throws EConvertError {
    // Only another instance of this class is accepted; any other source raises EConvertError
    // before the base state or the flags change.
    if (!(source instanceof  TElCertHashTypesSSLExtension))
        throw(new EConvertError("Invalid object type"));
    super.assign(source);
    TElCertHashTypesSSLExtension em = ((TElCertHashTypesSSLExtension) source);
    FMD5 = em.FMD5;
    FSHA1 = em.FSHA1;
    FSHA256 = em.FSHA256;
    FSHA384 = em.FSHA384;
    FSHA512 = em.FSHA512;
}

@Override 
public void clear() {
    super.clear();
    FMD5 = true;
    FSHA1 = true;
    FSHA256 = true;
    FSHA384 = true;
    FSHA512 = true;
}

@Override 
public byte[] getExtensionData() {
    int i;
    byte[] buffer;
    // length byte followed by up to five hash type codes
    buffer = (byte[]) ArrayHelper.copyArray(new byte[0], new byte[6], false, true);
    // i is the next free slot, and MD5's code 0 always goes at index 1. Example: with only MD5 and
    // SHA-256 on, buffer[1]=0, then buffer[2]=2 and i=3.
    i = 1;
    if (	FMD5
			) {
        i = 2;
        buffer[1] = 0;
    }
    if (	FSHA1
			)
        { buffer[i] = 1; i = i + 1; }
    if (	FSHA256
			)
        { buffer[i] = 2; i = i + 1; }
    if (	FSHA384
			)
        { buffer[i] = 3; i = i + 1; }
    if (	FSHA512
			)
        { buffer[i] = 4; i = i + 1; }
    // The count is the i - 1 codes written, and the buffer is then copied into i bytes, so the
    // example gives {2, 0, 2} and all flags off gives {0}.
    buffer[0] = (byte) (i - 1 & 0xff);
    buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[i], false, true);
    return buffer;
}

@Override public int getExtensionType() {
    return 1000;
}

public boolean getMD5() {
    return 	FMD5
			;
}

public boolean getSHA1() {
    return 	FSHA1
			;
}

public boolean getSHA256() {
    return 	FSHA256
			;
}

public boolean getSHA384() {
    return 	FSHA384
			;
}

public boolean getSHA512() {
    return 	FSHA512
			;
}

@Override public boolean getSupportedByTLS10() {
    return true;
}

@Override public boolean getSupportedByTLS13() {
    return false;
}

@Override public boolean getTLS13AllowedInHelloRetryRequest() {
    return false;
}

@Override public TSBSSLExtensionDisposition getTLS13Disposition() {
    return TSBSSLExtensionDisposition.tedUnknown;
}

@Override 
public void setExtensionData(byte[] newValue) {
    int c, i;
    super.setExtensionData(newValue);
    // Every flag is cleared first, so any type not listed ends up disabled, even when null or
    // empty data returns early.
    FMD5 = false;
    FSHA1 = false;
    FSHA256 = false;
    FSHA384 = false;
    FSHA512 = false;
    if ((newValue != null ? newValue.length : 0) < 1)
        return;
    c = newValue[0] & 0xff;
    // The declared count is capped at the bytes present. Example: {5, 1, 3} gives min(2, 5)=2
    // codes, enabling SHA-1 and SHA-384.
    c = (int) SBUtils.min((long) (newValue.length - 1), (long) c);
    if (c >= 1) {
        for (i = 1; i <= c; i += 1) {
            // Codes outside 0 to 4 are skipped, and a repeated code just sets the same flag again.
            switch (newValue[i] & 0xff) {
                case 0: 
                    FMD5 = true;
                    break;
                case 1: 
                    FSHA1 = true;
                    break;
                case 2: 
                    FSHA256 = true;
                    break;
                case 3: 
                    FSHA384 = true;
                    break;
                case 4: 
                    FSHA512 = true;
                    break;
            }
        }
    }
}

@Override public void setExtensionType(int newValue) {
}

public void setMD5(boolean newValue) {
    	FMD5 = newValue;
			
}

public void setSHA1(boolean newValue) {
    	FSHA1 = newValue;
			
}

public void setSHA256(boolean newValue) {
    	FSHA256 = newValue;
			
}

public void setSHA384(boolean newValue) {
    	FSHA384 = newValue;
			
}

public void setSHA512(boolean newValue) {
    	FSHA512 = newValue;
			
}

public final void switchAll(boolean value) {
    FMD5 = value;
    FSHA1 = value;
    FSHA256 = value;
    FSHA384 = value;
    FSHA512 = value;
}

}
