/*
 * Root of the SSL exception family. EElSSLClientError, EElSSLServerError, EElSecureClientError and
 * EElSecureServerError extend it and mirror its constructor list one for one, so catching
 * EElSSLError covers all four. It adds no fields, and its static block runs before any of theirs.
 */
package obnorix.SSLCommon;

import obnorix.Base.EObnoRixError;

/**
 * Base of the SSL error hierarchy. All constructors forward unchanged to EObnoRixError, so
 * how the code, message and parameters are stored is decided there.
 */
public class EElSSLError extends EObnoRixError
{
   /**
    * Runs once, when the class is initialised, after EObnoRixError's own static initialisation.
    */
   static 
   {
      fpc_init_typed_consts_helper();
   }

   public EElSSLError()
   {
      super();
   }

   public EElSSLError(int code, String message)
   {
      super(code, message);
   }

   public EElSSLError(int code, String message, String subject)
   {
      super(code, message, subject);
   }

   /**
    * code, message, subject, extCode; the overload with an int before the String subject is a
    * different constructor, chosen by argument order.
    */
   public EElSSLError(int code, String message, String subject, int extCode)
   {
      super(code, message, subject, extCode);
   }

   public EElSSLError(int code, String message, String subject, String state)
   {
      super(code, message, subject, state);
   }
   
   
   public EElSSLError(String message, Object[] args)
   {
      super(message, args);
   }

   /**
    * new EElSSLError(null) does not compile, because null fits both the String and Throwable
    * overloads; cast it.
    */
   public EElSSLError(String message)
   {
      super(message);
   }

   public EElSSLError(String message, Throwable th)
   {
      super(message, th);
   }

   public EElSSLError(Throwable th)
   {
      super(th);
   }

   /**
    * A literal null third argument is ambiguous between Exception inner and String subject, so it
    * needs a cast.
    */
   public EElSSLError(int code, String message, Exception inner)
   {
      super(code, message, inner);
   }

   public EElSSLError(int code, String message, int param)
   {
      super(code, message, param);
   }

   /**
    * Selected by a boolean third argument; an int value goes to the int-param constructor instead.
    */
   public EElSSLError(int code, String message, boolean param)
   {
      super(code, message, param);
   }

   public EElSSLError(int code, String message, int param1, int param2)
   {
      super(code, message, param1, param2);
   }

   public EElSSLError(int code,  String message, String subject, int param1, int param2)
   {
      super(code, message, subject, param1, param2);
   }

   public EElSSLError(int code, String message, int param1, String subject)
   {
      super(code, message, param1, subject);
   }

   public EElSSLError(int code, String message, int param1, int param2, int param3)
   {
      super(code, message, param1, param2, param3);
   }

   public EElSSLError(int code, String message, int param1, int param2, int param3, int param4)
   {
      super(code, message, param1, param2, param3, param4);
   }

   /**
    * Overloads that start with two ints take code and subcode before the message.
    */
   public EElSSLError(int code, int subcode, String message)
   {
      super(code, subcode, message);
   }

   public EElSSLError(int code, int subcode, String message, int param1)
   {
      super(code, subcode, message, param1);
   }

   public EElSSLError(int code, int subcode, String message, int param1, int param2)
   {
      super(code, subcode, message, param1, param2);
   }

   public EElSSLError(int code, int subcode, String message, int param1, String subject)
   {
      super(code, subcode, message, param1, subject);
   }

   public EElSSLError(int code, int subcode, String message, String subject)
   {
      super(code, subcode, message, subject);
   }

   public EElSSLError(int code, int subcode, String message, String subject, String extInfo)
   {
      super(code, subcode, message, subject, extInfo);
   }

   /**
    * Has an empty body; calling it from the static block does nothing.
    */
   public static void fpc_init_typed_consts_helper()
   {
      ;
   }

}
