/*
 * Forwards a certificate check to a bound handler. The handler gets the sender, an X.509
 * certificate, a boolean status and a validation result object. It is bound through a
 * MethodRecord, an object with a method name and parameter types, or a Callback, and invoke passes
 * the four values to the inherited invokeObjectFunc.
 */
package obnorix.FTPS.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;

public final class TSBFTPSServerCertificateValidateEvent
    extends    VirtualClassMethodInvoker
{

        public TSBFTPSServerCertificateValidateEvent( MethodRecord methodRecord  )
        {
            super( methodRecord );
        }

        /**
         * validationStatus is a primitive, so the Object array holds its autoboxed form: true
         * becomes Boolean.TRUE.
         */
        public final void invoke( DestructibleObject sender, TElX509Certificate certificate, boolean validationStatus, TElX509CertificateValidateResult validateResult  )
        {
            this.invokeObjectFunc( new Object [] { sender, certificate, validationStatus, validateResult } );
        }

        public TSBFTPSServerCertificateValidateEvent( Object obj, String methodName, Class [] parameterTypes  )
        {
            super( obj, methodName, parameterTypes );
        }

        public TSBFTPSServerCertificateValidateEvent( Callback callback   )
        {
            // boolean.class, not Boolean.class, is listed because the Callback method declares a
            // primitive boolean. The string and array must stay in step with that signature.
            new VirtualClassMethodInvoker( callback, "tsbftpsServerCertificateValidateEventCallback", new Class [] { DestructibleObject.class, TElX509Certificate.class, boolean.class, TElX509CertificateValidateResult.class } ).method.fpcDeepCopy( this.method );
        }

        public TSBFTPSServerCertificateValidateEvent()
        {
        }



          public interface Callback
          {
              void tsbftpsServerCertificateValidateEventCallback( DestructibleObject sender, TElX509Certificate certificate, boolean validationStatus, TElX509CertificateValidateResult validateResult  );
          }

}
