/*
 * Adapts PropertySetter to AuthenticodeSigner: each setProperty call passes its key and value
 * straight to the target's onTlsCertificateNeeded.
 */
package app.signing;

public final class ForwardingListener implements PropertySetter {
   public final AuthenticodeSigner target;

   @Override
   public final void setProperty(String key, String value) {
      this.target.onTlsCertificateNeeded(key, value);
   }

   public ForwardingListener(AuthenticodeSigner target) {
      this.target = target;
   }
}
