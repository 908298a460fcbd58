/*
 * Defines an error type for a rejected ZIP password that has no state or behaviour of its own.
 * Every constructor passes its arguments unchanged to the EElZipError constructor with the same
 * parameter list, so codes, control names, line numbers, parameters and causes are all handled by
 * that superclass. What this class adds is the distinct type, which lets handlers tell this case
 * apart from other EElZipError instances.
 */
package obnorix.ZIP;

public class EElZipInvalidPasswordError extends EElZipError
{

/**
 * Runs once when the class is first initialized; the helper it calls has an empty body, so loading
 * the class changes no state.
 */
static
{
    fpc_init_typed_consts_helper();
}

/**
 * The overloads that take Subcode pass it as the second argument; otherwise they match the
 * Code-only overloads further down.
 */
public EElZipInvalidPasswordError(int Code, int Subcode, String controlName)
{
    super(Code, Subcode, controlName);
}

public EElZipInvalidPasswordError(int Code, int Subcode, String controlName, int lineNum)
{
    super(Code, Subcode, controlName, lineNum);
}

public EElZipInvalidPasswordError(int Code, int Subcode, String controlName, int lineNum, String Reason1)
{
    super(Code, Subcode, controlName, lineNum, Reason1);
}

public EElZipInvalidPasswordError(int Code, int Subcode, String controlName, int lineNum, int Param)
{
    super(Code, Subcode, controlName, lineNum, Param);
}

public EElZipInvalidPasswordError(int Code, int Subcode, String controlName, String Reason1)
{
    super(Code, Subcode, controlName, Reason1);
}

public EElZipInvalidPasswordError(int Code, int Subcode, String controlName, String controlOwner, String Reason1)
{
    super(Code, Subcode, controlName, controlOwner, Reason1);
}

public EElZipInvalidPasswordError(int Code, String controlName)
{
    super(Code, controlName);
}

public EElZipInvalidPasswordError(int Code, String controlName, int lineNum)
{
    super(Code, controlName, lineNum);
}

public EElZipInvalidPasswordError(int Code, String controlName, int lineNum, String Reason1)
{
    super(Code, controlName, lineNum, Reason1);
}

public EElZipInvalidPasswordError(int Code, String controlName, int lineNum, int Param)
{
    super(Code, controlName, lineNum, Param);
}

public EElZipInvalidPasswordError(int Code, String controlName, int lineNum, int Param, int Param2)
{
    super(Code, controlName, lineNum, Param, Param2);
}

public EElZipInvalidPasswordError(int Code, String controlName, int lineNum, int Param, int Param2, int Param3)
{
    super(Code, controlName, lineNum, Param, Param2, Param3);
}

/**
 * Here the wrapped failure must be an Exception, whereas the single-argument overload near the end
 * accepts any Throwable as the cause.
 */
public EElZipInvalidPasswordError(int Code, String controlName, Exception InnerException)
{
    super(Code, controlName, InnerException);
}

public EElZipInvalidPasswordError(int Code, String controlName, String Reason1)
{
    super(Code, controlName, Reason1);
}

public EElZipInvalidPasswordError(int Code, String controlName, String controlOwner, int lineNum)
{
    super(Code, controlName, controlOwner, lineNum);
}

public EElZipInvalidPasswordError(int Code, String controlName, String controlOwner, int lineNum, int Param)
{
    super(Code, controlName, controlOwner, lineNum, Param);
}

public EElZipInvalidPasswordError(int Code, String controlName, String controlOwner, String Reason1)
{
    super(Code, controlName, controlOwner, Reason1);
}

public EElZipInvalidPasswordError(int Code, String controlName, boolean isObjExisting)
{
    super(Code, controlName, isObjExisting);
}

public EElZipInvalidPasswordError(String message)
{
    super(message);
}

public EElZipInvalidPasswordError(String message, Throwable cause)
{
    super(message, cause);
}

public EElZipInvalidPasswordError(String message, Object[] args)
{
    super(message, args);
}

public EElZipInvalidPasswordError(Throwable cause)
{
    super(cause);
}

/**
 * Has an empty body, so it relies on the implicit call to EElZipError's no-argument constructor.
 */
public EElZipInvalidPasswordError()
{
}

/**
 * Public and empty, so calling it again later has no effect.
 */
public static void fpc_init_typed_consts_helper()
{
}

}
