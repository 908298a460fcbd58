/*
 * Defines an error type signalling that a ZIP operation was cancelled; it adds no fields or
 * methods of its own. Each constructor forwards its arguments unchanged to the EElZipError
 * constructor with the same parameter list. All storage of codes, names, positions and causes
 * therefore stays in the superclass, and this class contributes only a separate type that handlers
 * can test for.
 */
package obnorix.ZIP;

public class EElZipOperationCancelledError extends EElZipError
{

/**
 * Executed once on class initialization; since the helper's body is empty, this block currently
 * performs no work.
 */
static
{
    fpc_init_typed_consts_helper();
}

/**
 * Overloads taking Subcode pass it as the second argument; otherwise they mirror the Code-only
 * overloads that follow.
 */
public EElZipOperationCancelledError(int Code, int Subcode, String controlName)
{
    super(Code, Subcode, controlName);
}

public EElZipOperationCancelledError(int Code, int Subcode, String controlName, int lineNum)
{
    super(Code, Subcode, controlName, lineNum);
}

public EElZipOperationCancelledError(int Code, int Subcode, String controlName, int lineNum, String Reason1)
{
    super(Code, Subcode, controlName, lineNum, Reason1);
}

public EElZipOperationCancelledError(int Code, int Subcode, String controlName, int lineNum, int Param)
{
    super(Code, Subcode, controlName, lineNum, Param);
}

public EElZipOperationCancelledError(int Code, int Subcode, String controlName, String Reason1)
{
    super(Code, Subcode, controlName, Reason1);
}

public EElZipOperationCancelledError(int Code, int Subcode, String controlName, String controlOwner, String Reason1)
{
    super(Code, Subcode, controlName, controlOwner, Reason1);
}

public EElZipOperationCancelledError(int Code, String controlName)
{
    super(Code, controlName);
}

public EElZipOperationCancelledError(int Code, String controlName, int lineNum)
{
    super(Code, controlName, lineNum);
}

public EElZipOperationCancelledError(int Code, String controlName, int lineNum, String Reason1)
{
    super(Code, controlName, lineNum, Reason1);
}

public EElZipOperationCancelledError(int Code, String controlName, int lineNum, int Param)
{
    super(Code, controlName, lineNum, Param);
}

public EElZipOperationCancelledError(int Code, String controlName, int lineNum, int Param, int Param2)
{
    super(Code, controlName, lineNum, Param, Param2);
}

public EElZipOperationCancelledError(int Code, String controlName, int lineNum, int Param, int Param2, int Param3)
{
    super(Code, controlName, lineNum, Param, Param2, Param3);
}

/**
 * The wrapped failure must be an Exception here, while the Throwable-only overload near the end
 * accepts any Throwable.
 */
public EElZipOperationCancelledError(int Code, String controlName, Exception InnerException)
{
    super(Code, controlName, InnerException);
}

public EElZipOperationCancelledError(int Code, String controlName, String Reason1)
{
    super(Code, controlName, Reason1);
}

public EElZipOperationCancelledError(int Code, String controlName, String controlOwner, int lineNum)
{
    super(Code, controlName, controlOwner, lineNum);
}

public EElZipOperationCancelledError(int Code, String controlName, String controlOwner, int lineNum, int Param)
{
    super(Code, controlName, controlOwner, lineNum, Param);
}

public EElZipOperationCancelledError(int Code, String controlName, String controlOwner, String Reason1)
{
    super(Code, controlName, controlOwner, Reason1);
}

/**
 * This class gives isObjExisting no meaning of its own and only passes it on.
 */
public EElZipOperationCancelledError(int Code, String controlName, boolean isObjExisting)
{
    super(Code, controlName, isObjExisting);
}

public EElZipOperationCancelledError(String message)
{
    super(message);
}

public EElZipOperationCancelledError(String message, Throwable cause)
{
    super(message, cause);
}

public EElZipOperationCancelledError(String message, Object[] args)
{
    super(message, args);
}

public EElZipOperationCancelledError(Throwable cause)
{
    super(cause);
}

/**
 * No explicit super call, so EElZipError's no-argument constructor is invoked implicitly.
 */
public EElZipOperationCancelledError()
{
}

/**
 * Empty public helper; repeated calls change nothing.
 */
public static void fpc_init_typed_consts_helper()
{
}

}
