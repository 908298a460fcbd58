package obnorix.SSL.Client;

/**
 * Direct subclass of EElSocketClientError. EElSSLClientConnectionLostError is not derived from it,
 * so a handler meant for every lost connection must catch both types.
 */
public class EElSocketClientConnectionLostError extends EElSocketClientError
{

    /**
     * Executes once when the class loads. The called helper has an empty body, so loading has no
     * further effect.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * No message or cause is set here; the instance gets whatever the superclass no-argument
     * constructor provides.
     */
    public  EElSocketClientConnectionLostError()
    {
    }


/**
 * Creates a new Exception object with the specified message.
 *
 * @param message Exception message
 */
    public  EElSocketClientConnectionLostError(String message)
    {
          super(message);

    }


/**
 * Creates a new Exception object with the specified formatted message.
 *
 * @param pattern Message pattern
 * @param arguments Message formatting arguments
 */
    public  EElSocketClientConnectionLostError(String pattern, Object[] arguments)
    {
          // The arguments array reaches the superclass unchanged, even when empty or null; pattern
          // filling happens there.
          super(pattern, arguments);

    }


/**
 * Creates a new Exception object with the specified message and cause.
 *
 * @param message Exception message
 * @param cause Original exception
 */
    public  EElSocketClientConnectionLostError(String message, Throwable cause)
    {
          super(message, cause);

    }


    /**
     * Any Throwable is accepted here, an Error included. The facility overload with a cause only
     * takes Exception.
     */
    public  EElSocketClientConnectionLostError(Throwable cause)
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
    public  EElSocketClientConnectionLostError(int facility, int code, String pattern)
    {
          super(facility, code, pattern);

    }


/**
 * Creates a new Exception object with the specified facility and message.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 */
    public  EElSocketClientConnectionLostError(int facility, String pattern)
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
    public  EElSocketClientConnectionLostError(int facility, String message, boolean isDetailed)
    {
          // Calling with a null literal as the third argument fails to compile. It matches the
          // String-argument and Exception-cause overloads equally, and neither wins.
          super(facility, message, isDetailed);

    }


/**
 * Creates an Exception object with the specified facility and message.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 * @param cause Original exception
 */
    public  EElSocketClientConnectionLostError(int facility, String pattern, Exception cause)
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
    public  EElSocketClientConnectionLostError(int facility, int code, String pattern, int argument1)
    {
          // A code, when present, is the second parameter, before the pattern. A call with the
          // pattern second resolves to a codeless overload.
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
    public  EElSocketClientConnectionLostError(int facility, int code, String pattern, int argument1, int argument2)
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
    public  EElSocketClientConnectionLostError(int facility, int code, String pattern, int argument1, String argument2)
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
    public  EElSocketClientConnectionLostError(int facility, int code, String pattern, String argument1)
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
    public  EElSocketClientConnectionLostError(int facility, int code, String pattern, String argument1, String argument2)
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
    public  EElSocketClientConnectionLostError(int facility, String pattern, String argument1)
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
    public  EElSocketClientConnectionLostError(int facility, String pattern, int argument1)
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
    public  EElSocketClientConnectionLostError(int facility, String pattern, int argument1, int argument2)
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
    public  EElSocketClientConnectionLostError(int facility, String pattern, int argument1, int argument2, int argument3)
    {
          super(facility, pattern, argument1, argument2, argument3);

    }


    /**
     * Four integer arguments can be given only without a code. The code-taking overloads accept at
     * most two.
     */
    public  EElSocketClientConnectionLostError(int facility, String pattern, int argument1, int argument2, int argument3, int argument4)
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
    public  EElSocketClientConnectionLostError(int facility, String pattern, int argument1, String argument2)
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
    public  EElSocketClientConnectionLostError(int facility, String pattern, String argument1, int argument2)
    {
          // These overloads differ only in the order of String and int after the pattern, so
          // swapping the two arguments picks a different constructor.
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
    public  EElSocketClientConnectionLostError(int facility, String pattern, String argument1, int argument2, int argument3)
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
    public  EElSocketClientConnectionLostError(int facility, String pattern, String argument1, String argument2)
    {
          super(facility, pattern, argument1, argument2);

    }

    /**
     * Static methods hide rather than override, so the static block above calls this class's own
     * empty helper and not the parent's.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
