/*
 * Defines the exception type for the PGP/MIME part handlers. It adds no state or behaviour of its
 * own: each constructor passes its arguments unchanged to the constructor of
 * ElMimePartHandlerException with the same parameter types. That superclass therefore decides how
 * error codes, part numbers and ids, offsets and input data are stored and reported. The static
 * block runs an empty helper once, when the class is loaded.
 */
package obnorix.PGP.MIME;

import obnorix.MIME.ElMimePartHandlerException;

public class EElPGPMIMEException extends ElMimePartHandlerException
{

    public EElPGPMIMEException(String msg)
    {
        super(msg);
    }

    public EElPGPMIMEException(String msg, Throwable t)
    {
        super(msg, t);
    }

    /**
     * Takes a format string plus its parameter array and leaves the formatting to the superclass
     * constructor.
     */
    public EElPGPMIMEException(String format, Object aparam[])
    {
        super(format, aparam);
    }

    public EElPGPMIMEException(Throwable t)
    {
        super(t);
    }

    /**
     * Runs only the superclass's no-argument constructor, so no message or code is set here.
     */
    public EElPGPMIMEException()
    {
    }

    public EElPGPMIMEException(int errorCode, int partNo, String exMessage)
    {
        super(errorCode, partNo, exMessage);
    }

    /**
     * Callers pick an overload by argument types alone, so the names here carry no meaning at the
     * call site. For example, this overload and the one taking errorPosition and code differ only
     * in whether the last argument is a String or an int.
     */
    public EElPGPMIMEException(int partNo, int partId, String exMessage, int errorPosition, String inputData)
    {
        super(partNo, partId, exMessage, errorPosition, inputData);
    }

    public EElPGPMIMEException(int errorCode, String exMessage, int partNo, int partId, int nameOffset, int nameLength)
    {
        super(errorCode, exMessage, partNo, partId, nameOffset, nameLength);
    }

    public EElPGPMIMEException(int partNo, int partId, String exMessage, String inputData)
    {
        super(partNo, partId, exMessage, inputData);
    }

    public EElPGPMIMEException(int partNo, int partId, String exMessage, int errorPosition, int code)
    {
        super(partNo, partId, exMessage, errorPosition, code);
    }

    public EElPGPMIMEException(int errorCode, int partId, String exMessage, int errorPosition)
    {
        super(errorCode, partId, exMessage, errorPosition);
    }

    public EElPGPMIMEException(int errorCode, String exMessage)
    {
        super(errorCode, exMessage);
    }

    public EElPGPMIMEException(int errorCode, String exMessage, int errorPosition)
    {
        super(errorCode, exMessage, errorPosition);
    }

    public EElPGPMIMEException(int errorCode, String exMessage, int partNo, int partId)
    {
        super(errorCode, exMessage, partNo, partId);
    }

    public EElPGPMIMEException(int errorCode, String exMessage, int partNo, int partId, int errorPosition)
    {
        super(errorCode, exMessage, partNo, partId, errorPosition);
    }

    public EElPGPMIMEException(int errorCode, String exMessage, int errorPosition, String inputData)
    {
        super(errorCode, exMessage, errorPosition, inputData);
    }

    public EElPGPMIMEException(int errorCode, String exMessage, Exception innerException)
    {
        super(errorCode, exMessage, innerException);
    }

    public EElPGPMIMEException(int errorCode, String exMessage, String inputData)
    {
        super(errorCode, exMessage, inputData);
    }

    public EElPGPMIMEException(int errorCode, String exMessage, boolean softFault)
    {
        super(errorCode, exMessage, softFault);
    }

    public EElPGPMIMEException(int errorCode, String exMessage, String name, int nameOffset)
    {
        super(errorCode, exMessage, name, nameOffset);
    }

    /**
     * Has the same argument types as an (int, String, String, int, int) error constructor, so the
     * parameter names MethodKind and MethodName only mirror the superclass's own signature.
     */
    public EElPGPMIMEException(int MethodKind, String MethodName, String Name, int NameOffset, int NameLength)
    {
        super(MethodKind, MethodName, Name, NameOffset, NameLength);
    }

    public EElPGPMIMEException(int errorCode, String exMessage, String name, String value)
    {
        super(errorCode, exMessage, name, value);
    }

    public EElPGPMIMEException(int partNo, int partId, String exMessage, String partName, String inputData)
    {
        super(partNo, partId, exMessage, partName, inputData);
    }

    /**
     * Runs once per class load; the helper it calls has an empty body.
     */
    static 
    {
        EElPGPMIMEException.fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
