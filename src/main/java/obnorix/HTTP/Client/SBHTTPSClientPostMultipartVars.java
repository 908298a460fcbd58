/*
 * Package-private Copyable holder for a multipart mode, which starts as hmpFormData, a charset
 * string and a TElHTTPSClient reference.
 */
package obnorix.HTTP.Client;

import app.crypto.support.Copyable;

import obnorix.HTTP.TSBHTTPMultipartMode;

/* friendly */
final class SBHTTPSClientPostMultipartVars extends Copyable
{
    public TSBHTTPMultipartMode MultipartMode = TSBHTTPMultipartMode.hmpFormData;
    public String Charset;
    public TElHTTPSClient self;
    
    public SBHTTPSClientPostMultipartVars()
    {
        super();
    }
}
