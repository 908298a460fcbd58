package obnorix.SSL.Client;

/**
 * Sibling of EElSSLClientConnectionLostError under EElSimpleSSLClientError. A catch on the parent
 * covers both, but a catch on either sibling does not cover the other.
 */
public class EElSSLCmdClientError extends EElSimpleSSLClientError
{

    /**
     * Runs once when the class loads. The helper it calls does nothing, so loading has no other
     * effect.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Carries no message or cause of its own; both come from the superclass no-argument
     * constructor.
     */
    public  EElSSLCmdClientError()
    {
    }


/**
 * Creates a new Exception object with the specified message.
 *
 * @param message Exception message
 */
    public  EElSSLCmdClientError(String message)
    {
          super(message);

    }


/**
 * Creates a new Exception object with the specified formatted message.
 *
 * @param pattern Message pattern
 * @param arguments Message formatting arguments
 */
    public  EElSSLCmdClientError(String pattern, Object[] arguments)
    {
          // The arguments array is handed on unchanged, empty or null included, and the superclass
          // fills the pattern.
          super(pattern, arguments);

    }


/**
 * Creates a new Exception object with the specified message and cause.
 *
 * @param message Exception message
 * @param cause Original exception
 */
    public  EElSSLCmdClientError(String message, Throwable cause)
    {
          super(message, cause);

    }


    /**
     * Accepts any Throwable, an Error included. The facility overload with a cause takes only
     * Exception.
     */
    public  EElSSLCmdClientError(Throwable cause)
    {
          super(cause);

    }


/**
 * Creates an Exception object with the specified facility and formatted message.
 *
 * @param facility Error facility
 * @param code Error code
 * @param pattern Message pattern
 */
    public  EElSSLCmdClientError(int facility, int code, String pattern)
    {
          super(facility, code, pattern);

    }


/**
 * Creates a new Exception object with the specified facility and message.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 */
    public  EElSSLCmdClientError(int facility, String pattern)
    {
          super(facility, pattern);

    }


/**
 * Creates an Exception object with the specified facility and message.
 *
 * @param facility Error facility
 * @param message Exception message
 * @param isDetailed Allow error details
 */
    public  EElSSLCmdClientError(int facility, String message, boolean isDetailed)
    {
          // Passing a null literal as the third argument does not compile, because the
          // String-argument and Exception-cause overloads match it equally well.
          super(facility, message, isDetailed);

    }


/**
 * Creates an Exception object with the specified facility and message.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 * @param cause Original exception
 */
    public  EElSSLCmdClientError(int facility, String pattern, Exception cause)
    {
          super(facility, pattern, cause);

    }


/**
 * Creates a new Exception object with the specified facility, formatted message, and arguments.
 *
 * @param facility Error facility
 * @param code Error code
 * @param pattern Message pattern
 * @param argument1 Argument 1 (integer)
 */
    public  EElSSLCmdClientError(int facility, int code, String pattern, int argument1)
    {
          // When a code is given it comes second, ahead of the pattern. Putting the pattern second
          // selects one of the codeless overloads.
          super(facility, code, pattern, argument1);

    }


/**
 * Creates a new Exception object with the specified facility, formatted message, and arguments.
 *
 * @param facility Error facility
 * @param code Error code
 * @param pattern Message pattern
 * @param argument1 Argument 1 (integer)
 * @param argument2 Argument 2 (integer)
 */
    public  EElSSLCmdClientError(int facility, int code, String pattern, int argument1, int argument2)
    {
          super(facility, code, pattern, argument1, argument2);

    }


/**
 * Creates a new Exception object with the specified facility, formatted message, and arguments.
 *
 * @param facility Error facility
 * @param code Error code
 * @param pattern Message pattern
 * @param argument1 Argument 1 (integer)
 * @param argument2 Argument 2 (string)
 */
    public  EElSSLCmdClientError(int facility, int code, String pattern, int argument1, String argument2)
    {
          super(facility, code, pattern, argument1, argument2);

    }


/**
 * Creates a new Exception object with the specified facility, formatted message, and arguments.
 *
 * @param facility Error facility
 * @param code Error code
 * @param pattern Message pattern
 * @param argument1 Argument 1 (string)
 */
    public  EElSSLCmdClientError(int facility, int code, String pattern, String argument1)
    {
          super(facility, code, pattern, argument1);

    }


/**
 * Creates a new Exception object with the specified facility, formatted message, and arguments.
 *
 * @param facility Error facility
 * @param code Error code
 * @param pattern Message pattern
 * @param argument1 Argument 1 (string)
 * @param argument2 Argument 2 (string)
 */
    public  EElSSLCmdClientError(int facility, int code, String pattern, String argument1, String argument2)
    {
          super(facility, code, pattern, argument1, argument2);

    }


/**
 * Creates a new Exception object with the specified facility, formatted message, and arguments.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 * @param argument1 Argument 1 (string)
 */
    public  EElSSLCmdClientError(int facility, String pattern, String argument1)
    {
          super(facility, pattern, argument1);

    }


/**
 * Creates a new Exception object with the specified facility, formatted message, and arguments.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 * @param argument1 Argument 1 (integer)
 */
    public  EElSSLCmdClientError(int facility, String pattern, int argument1)
    {
          super(facility, pattern, argument1);

    }


/**
 * Creates a new Exception object with the specified facility, formatted message, and arguments.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 * @param argument1 Argument 1 (integer)
 * @param argument2 Argument 2 (integer)
 */
    public  EElSSLCmdClientError(int facility, String pattern, int argument1, int argument2)
    {
          super(facility, pattern, argument1, argument2);

    }


/**
 * Creates a new Exception object with the specified facility, formatted message, and arguments.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 * @param argument1 Argument 1 (integer)
 * @param argument2 Argument 2 (integer)
 * @param argument3 Argument 3 (integer)
 */
    public  EElSSLCmdClientError(int facility, String pattern, int argument1, int argument2, int argument3)
    {
          super(facility, pattern, argument1, argument2, argument3);

    }


    /**
     * Only the codeless form takes four integer arguments. The forms with a code take at most two.
     */
    public  EElSSLCmdClientError(int facility, String pattern, int argument1, int argument2, int argument3, int argument4)
    {
          super(facility, pattern, argument1, argument2, argument3, argument4);

    }


/**
 * Creates a new Exception object with the specified facility, formatted message, and arguments.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 * @param argument1 Argument 1 (integer)
 * @param argument2 Argument 2 (string)
 */
    public  EElSSLCmdClientError(int facility, String pattern, int argument1, String argument2)
    {
          super(facility, pattern, argument1, argument2);

    }


/**
 * Creates a new Exception object with the specified facility, formatted message, and arguments.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 * @param argument1 Argument 1 (string)
 * @param argument2 Argument 2 (integer)
 */
    public  EElSSLCmdClientError(int facility, String pattern, String argument1, int argument2)
    {
          // The order of String and int after the pattern alone decides which constructor is
          // chosen, so swapping them changes the target.
          super(facility, pattern, argument1, argument2);

    }


/**
 * Creates a new Exception object with the specified facility, formatted message, and arguments.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 * @param argument1 Argument 1 (string)
 * @param argument2 Argument 2 (integer)
 * @param argument3 Argument 3 (integer)
 */
    public  EElSSLCmdClientError(int facility, String pattern, String argument1, int argument2, int argument3)
    {
          super(facility, pattern, argument1, argument2, argument3);

    }


/**
 * Creates a new Exception object with the specified facility, formatted message, and arguments.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 * @param argument1 Argument 1 (string)
 * @param argument2 Argument 2 (string)
 */
    public  EElSSLCmdClientError(int facility, String pattern, String argument1, String argument2)
    {
          super(facility, pattern, argument1, argument2);

    }

    /**
     * Being static, this hides the parent's helper rather than overriding it. The static block
     * above calls this class's own empty copy.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
