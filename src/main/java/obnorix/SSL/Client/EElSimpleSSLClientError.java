package obnorix.SSL.Client;

/**
 * Common parent of EElSSLClientConnectionLostError and EElSSLCmdClientError. It derives from
 * EElSocketClientError, so a catch on that type covers all three.
 */
public class EElSimpleSSLClientError extends EElSocketClientError
{

    /**
     * Runs once on class load. The helper is empty, so loading the class triggers nothing else.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Sets no message or cause itself; it relies on the superclass no-argument constructor.
     */
    public  EElSimpleSSLClientError()
    {
    }


/**
 * Creates a new Exception object with the specified message.
 *
 * @param message Exception message
 */
    public  EElSimpleSSLClientError(String message)
    {
          super(message);

    }


/**
 * Creates a new Exception object with the specified formatted message.
 *
 * @param pattern Message pattern
 * @param arguments Message formatting arguments
 */
    public  EElSimpleSSLClientError(String pattern, Object[] arguments)
    {
          // The arguments array, empty or null included, is passed on as is; the superclass does
          // the pattern filling.
          super(pattern, arguments);

    }


/**
 * Creates a new Exception object with the specified message and cause.
 *
 * @param message Exception message
 * @param cause Original exception
 */
    public  EElSimpleSSLClientError(String message, Throwable cause)
    {
          super(message, cause);

    }


    /**
     * Takes any Throwable, Errors included. The facility overload with a cause is limited to
     * Exception.
     */
    public  EElSimpleSSLClientError(Throwable cause)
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
    public  EElSimpleSSLClientError(int facility, int code, String pattern)
    {
          super(facility, code, pattern);

    }


/**
 * Creates a new Exception object with the specified facility and message.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 */
    public  EElSimpleSSLClientError(int facility, String pattern)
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
    public  EElSimpleSSLClientError(int facility, String message, boolean isDetailed)
    {
          // A null literal as the third argument is a compile error here, since the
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
    public  EElSimpleSSLClientError(int facility, String pattern, Exception cause)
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
    public  EElSimpleSSLClientError(int facility, int code, String pattern, int argument1)
    {
          // Overloads that take a code place it second, before the pattern. With the pattern
          // second, a codeless overload is chosen instead.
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
    public  EElSimpleSSLClientError(int facility, int code, String pattern, int argument1, int argument2)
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
    public  EElSimpleSSLClientError(int facility, int code, String pattern, int argument1, String argument2)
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
    public  EElSimpleSSLClientError(int facility, int code, String pattern, String argument1)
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
    public  EElSimpleSSLClientError(int facility, int code, String pattern, String argument1, String argument2)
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
    public  EElSimpleSSLClientError(int facility, String pattern, String argument1)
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
    public  EElSimpleSSLClientError(int facility, String pattern, int argument1)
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
    public  EElSimpleSSLClientError(int facility, String pattern, int argument1, int argument2)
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
    public  EElSimpleSSLClientError(int facility, String pattern, int argument1, int argument2, int argument3)
    {
          super(facility, pattern, argument1, argument2, argument3);

    }


    /**
     * Four integer arguments exist only in this codeless form. Overloads with a code stop at two
     * arguments.
     */
    public  EElSimpleSSLClientError(int facility, String pattern, int argument1, int argument2, int argument3, int argument4)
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
    public  EElSimpleSSLClientError(int facility, String pattern, int argument1, String argument2)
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
    public  EElSimpleSSLClientError(int facility, String pattern, String argument1, int argument2)
    {
          // Only the order of String and int after the pattern separates these overloads, so
          // reordering the arguments calls a different one.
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
    public  EElSimpleSSLClientError(int facility, String pattern, String argument1, int argument2, int argument3)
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
    public  EElSimpleSSLClientError(int facility, String pattern, String argument1, String argument2)
    {
          super(facility, pattern, argument1, argument2);

    }

    /**
     * This static helper hides the parent's rather than overriding it. The static block above
     * always invokes this class's own empty version.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
