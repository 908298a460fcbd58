package obnorix.PKI;

import obnorix.Base.TElJsonObject;

/**
 * An error answer of the key vault server: the HTTP status as the code, and the reason phrase
 * with the code and message of the JSON error object, where the server sends one.
 */
public class EElKeyVaultServerError extends EElKeyVaultError
{
    protected String FServerCode = "";

    public EElKeyVaultServerError(final int ErrorCode, final String Message)
    {
        super(ErrorCode, Message);
    }

    /**
     * Raises the error for an unexpected status. The server's error object is either the body
     * itself or its "error" member.
     */
    public static void report(Class cls, int code, String reason, TElJsonObject errorObj)
    {
        String message = "Key vault server error " + code + " " + reason;
        String errorCode = "";
        if (errorObj != null)
        {
            TElJsonObject error = errorObj.getObjectIfExists("error");
            if (error == null)
                error = errorObj;
            errorCode = error.getStringValue("code", "");
            String errorMessage = error.getStringValue("message", "");
            if (errorCode.length() > 0)
                message = message + ": " + errorCode;
            if (errorMessage.length() > 0)
                message = message + ": " + errorMessage;
        }
        EElKeyVaultServerError e = new EElKeyVaultServerError(code, message);
        e.FServerCode = errorCode;
        throw e;
    }

    /**
     * The code member of the server's error object, such as "KeyNotFound"; empty when the
     * server sent none.
     */
    public String getServerCode()
    {
        return FServerCode;
    }
}
