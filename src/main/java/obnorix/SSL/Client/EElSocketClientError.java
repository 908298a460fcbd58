package obnorix.SSL.Client;

import obnorix.Base.EObnoRixError;

/**
 * Root of the client error types here, derived from EObnoRixError. A catch on it covers
 * EElSimpleSSLClientError, EElSocketClientConnectionLostError and their subclasses.
 */
public class EElSocketClientError extends EObnoRixError
{

    /**
     * Runs once when the class loads. The helper it calls is empty, so loading has no other
     * effect.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * No message or cause is set here; both come from the EObnoRixError no-argument
     * constructor.
     */
    public  EElSocketClientError()
    {
    }


/**
 * Creates a new Exception object with the specified message.
 *
 * @param message Exception message
 */
    public  EElSocketClientError(String message)
    {
          super(message);

    }


/**
 * Creates a new Exception object with the specified formatted message.
 *
 * @param pattern Message pattern
 * @param arguments Message formatting arguments
 */
    public  EElSocketClientError(String pattern, Object[] arguments)
    {
          // The arguments array is forwarded as given, empty or null included, and
          // EObnoRixError fills the pattern.
          super(pattern, arguments);

    }


/**
 * Creates a new Exception object with the specified message and cause.
 *
 * @param message Exception message
 * @param cause Original exception
 */
    public  EElSocketClientError(String message, Throwable cause)
    {
          super(message, cause);

    }


    /**
     * Accepts any Throwable, an Error included. The facility overload with a cause accepts
     * Exception only.
     */
    public  EElSocketClientError(Throwable cause)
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
    public  EElSocketClientError(int facility, int code, String pattern)
    {
          super(facility, code, pattern);

    }


/**
 * Creates a new Exception object with the specified facility and message.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 */
    public  EElSocketClientError(int facility, String pattern)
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
    public  EElSocketClientError(int facility, String message, boolean isDetailed)
    {
          // A null literal in third position does not compile, because it matches the
          // String-argument and Exception-cause overloads with neither more specific.
          super(facility, message, isDetailed);

    }


/**
 * Creates an Exception object with the specified facility and message.
 *
 * @param facility Error facility
 * @param pattern Message pattern
 * @param cause Original exception
 */
    public  EElSocketClientError(int facility, String pattern, Exception cause)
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
    public  EElSocketClientError(int facility, int code, String pattern, int argument1)
    {
          // The code, when given, is the second parameter, ahead of the pattern. Pattern-second
          // calls bind to the codeless overloads.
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
    public  EElSocketClientError(int facility, int code, String pattern, int argument1, int argument2)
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
    public  EElSocketClientError(int facility, int code, String pattern, int argument1, String argument2)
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
    public  EElSocketClientError(int facility, int code, String pattern, String argument1)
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
    public  EElSocketClientError(int facility, int code, String pattern, String argument1, String argument2)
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
    public  EElSocketClientError(int facility, String pattern, String argument1)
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
    public  EElSocketClientError(int facility, String pattern, int argument1)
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
    public  EElSocketClientError(int facility, String pattern, int argument1, int argument2)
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
    public  EElSocketClientError(int facility, String pattern, int argument1, int argument2, int argument3)
    {
          super(facility, pattern, argument1, argument2, argument3);

    }


    /**
     * Four integer arguments are possible only without a code. The overloads with a code take at
     * most two.
     */
    public  EElSocketClientError(int facility, String pattern, int argument1, int argument2, int argument3, int argument4)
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
    public  EElSocketClientError(int facility, String pattern, int argument1, String argument2)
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
    public  EElSocketClientError(int facility, String pattern, String argument1, int argument2)
    {
          // The order of String and int after the pattern is all that separates these overloads,
          // so swapping them selects a different constructor.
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
    public  EElSocketClientError(int facility, String pattern, String argument1, int argument2, int argument3)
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
    public  EElSocketClientError(int facility, String pattern, String argument1, String argument2)
    {
          super(facility, pattern, argument1, argument2);

    }

    /**
     * Static, so each subclass's helper hides this one. Each static block calls the version
     * declared in its own class.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    // --- ssh: the constructor the SFTP client errors pass on ---

    /**
     * As the (facility, pattern, argument1, argument2) form; subsystem names the unit that raised
     * the error and is not part of the message.
     */
    public  EElSocketClientError(int facility, String pattern, String subsystem, String argument1, String argument2)
    {
          this(facility, pattern, argument1, argument2);
    }
}
