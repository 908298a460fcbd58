/*
 * Holds one OCSP response together with a text label. The response can be loaded from a file, a
 * byte range or a stream through `CertificateLoader`. `copyFrom` copies the response and text from
 * another holder of the same type.
 */
package app.signing;

import java.io.InputStream;

public final class OcspResponseHolder extends CloneableState
{
    public java.lang.String name;
    public java.lang.String text;

    public final obnorix.Base.TElOCSPResponse response = new obnorix.Base.TElOCSPResponse();

    @Override
    public final CloneableState newInstance()
    {
        return new OcspResponseHolder();
    }

    @Override
    public final void copyFrom(CloneableState value)
    {
        // Any argument that is not an `OcspResponseHolder` goes to `throwInvalidObjectType`. Only
        // `response` and `text` are copied; `name` is left unchanged.
        OcspResponseHolder d = (!(value instanceof OcspResponseHolder)) ? null : (OcspResponseHolder)value;
        if (d == null)
        {
            ValueUtils.throwInvalidObjectType();
        }
        response.assign(((d == null) ? null : d.response));
        text = ((d == null) ? null : d).text;
    }

    public final java.lang.String getText()
    {
        return text;
    }

    /**
     * Sets `name` to empty; `text` stays null.
     */
    public OcspResponseHolder()
    {
        name = "";
    }

    public OcspResponseHolder(java.lang.String fileName)
    {
        CertificateLoader.loadOcspResponseFromFile(response, fileName);
        // For file loads, `text` records the file name that was read.
        text = fileName;
    }

    public OcspResponseHolder(byte[] buffer, int pos, int size)
    {
        CertificateLoader.loadOcspResponseFromBuffer(response, buffer, pos, size);
    }

    public OcspResponseHolder(InputStream stream)
    {
        CertificateLoader.loadOcspResponseFromStream(response, stream);
        text = getText();
    }
}
