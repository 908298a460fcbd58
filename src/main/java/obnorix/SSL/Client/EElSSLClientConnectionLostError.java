package obnorix.SSL.Client;

/**
 * Derives from EElSimpleSSLClientError, not from EElSocketClientConnectionLostError. A catch for
 * the socket-level connection-lost error therefore misses this one, so handling every lost
 * connection needs both types.
 */
public class EElSSLClientConnectionLostError extends EElSimpleSSLClientError
{

    /**
     * Runs once when the class loads. The helper it calls has an empty body, so loading has no
     * further effect.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Adds no message or cause of its own; whatever it carries comes from the superclass
     * no-argument constructor.
     */
    public  EElSSLClientConnectionLostError()
    {
    }


/**
 * Creates a new Exception object with the specified message.
 *
 * @param message Exception message
 */
    public  EElSSLClientConnectionLostError(String message)
    {
          super(message);

    }


/**
 * Creates a new Exception object with the specified formatted message.
 *
 * @param pattern Message pattern
 * @param arguments Message formatting arguments
 */
    public  EElSSLClientConnectionLostError(String pattern, Object[] arguments)
    {
          // The arguments array goes to the superclass as given, whether empty or null; filling
          // the pattern is left to the superclass.
          super(pattern, arguments);

    }


/**
 * Creates a new Exception object with the specified message and cause.
 *
 * @param message Exception message
 * @param cause Original exception
 */
    public  EElSSLClientConnectionLostError(String message, Throwable cause)
    {
          super(message, cause);

    }


    /**
     * Accepts any Throwable, including an Error. The facility overload with a cause accepts only
     * Exception.
     */
    public  EElSSLClientConnectionLostError(Throwable cause)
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
    public  EElSSLClientConnectionLostError(int facility, int code, String pattern)
    {
          super(facility, code, pattern);

    }


/**
 * Creates a new Exception object with the specified facility and message.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 */
    public  EElSSLClientConnectionLostError(int facility, String pattern)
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
    public  EElSSLClientConnectionLostError(int facility, String message, boolean isDetailed)
    {
          // A null literal in the third position will not compile. It fits both the
          // String-argument and the Exception-cause overloads, and neither is more specific.
          super(facility, message, isDetailed);

    }


/**
 * Creates an Exception object with the specified facility and message.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 * @param cause Original exception
 */
    public  EElSSLClientConnectionLostError(int facility, String pattern, Exception cause)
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
    public  EElSSLClientConnectionLostError(int facility, int code, String pattern, int argument1)
    {
          // Overloads that take a code put it second, before the pattern. A call with the pattern
          // second binds to the codeless overloads instead.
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
    public  EElSSLClientConnectionLostError(int facility, int code, String pattern, int argument1, int argument2)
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
    public  EElSSLClientConnectionLostError(int facility, int code, String pattern, int argument1, String argument2)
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
    public  EElSSLClientConnectionLostError(int facility, int code, String pattern, String argument1)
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
    public  EElSSLClientConnectionLostError(int facility, int code, String pattern, String argument1, String argument2)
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
    public  EElSSLClientConnectionLostError(int facility, String pattern, String argument1)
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
    public  EElSSLClientConnectionLostError(int facility, String pattern, int argument1)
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
    public  EElSSLClientConnectionLostError(int facility, String pattern, int argument1, int argument2)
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
    public  EElSSLClientConnectionLostError(int facility, String pattern, int argument1, int argument2, int argument3)
    {
          super(facility, pattern, argument1, argument2, argument3);

    }


    /**
     * Four integer arguments are accepted only without a code. The forms with a code take at most
     * two arguments.
     */
    public  EElSSLClientConnectionLostError(int facility, String pattern, int argument1, int argument2, int argument3, int argument4)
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
    public  EElSSLClientConnectionLostError(int facility, String pattern, int argument1, String argument2)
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
    public  EElSSLClientConnectionLostError(int facility, String pattern, String argument1, int argument2)
    {
          // These overloads are told apart only by the order of String and int after the pattern,
          // so swapping the arguments selects a different constructor.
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
    public  EElSSLClientConnectionLostError(int facility, String pattern, String argument1, int argument2, int argument3)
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
    public  EElSSLClientConnectionLostError(int facility, String pattern, String argument1, String argument2)
    {
          super(facility, pattern, argument1, argument2);

    }

    /**
     * This method is static, so it hides the parent's version instead of overriding it. The static
     * block above always calls this class's own empty copy.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
