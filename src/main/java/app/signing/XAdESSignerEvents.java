package app.signing;

/**
 * Signing callbacks added to XAdESDocumentEvents: external signing, element and text
 * formatting, and timestamp requests.
 */
public interface XAdESSignerEvents extends XAdESDocumentEvents {
    void fireExternalSign(String str, String str2, String str3, String str4, String[] strArr);

    void fireFormatElement(String[] strArr, String[] strArr2, int i, String str, boolean z);

    void fireFormatText(String[] strArr, int i, int i2, String str);

    void fireTimestampRequest(String str, String str2, String[] strArr, boolean[] zArr);
}
