/*
 * Represents a public subkey: it replaces the inherited key entity with one built by new
 * TElPGPPublicKeyEntity(true), keeps a superkey reference in FSupkey, and reports revocation from
 * its signatures. assign copies the base state, then rebuilds the signature list from the source,
 * clearing the superkey link rather than copying it. create picks the class at run time through a
 * VirtualClassMethodCall.
 */
package obnorix.PGP;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;

public class TElPGPPublicSubkey extends TElPGPCustomPublicKey {
   /**
    * Superkey link; the constructor, assign and Destroy set it to null, and nothing in this class
    * sets it to anything else.
    */
   TElPGPPublicKey FSupkey;

   static {
      fpc_init_typed_consts_helper();
   }

   public TElPGPPublicSubkey() {
      // The inherited FKey is passed through a one-element array so freeAndNil can release it,
      // then read back before being replaced by the new entity.
      Object[] v = {FKey};
      SBUtils.freeAndNil(v);
      FKey = (TElPGPPublicKeyEntity)v[0];
      FKey = new TElPGPPublicKeyEntity(true);
      FSupkey = null;
   }

   public static TElPGPPublicSubkey create(Class cls) {
      TElPGPPublicSubkey.VirtualClassMethodCall mc = new TElPGPPublicSubkey.VirtualClassMethodCall();
      (new TElPGPPublicSubkey.VirtualClassMethodCall(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(mc);
      return mc.invoke();
   }

   public static TElPGPPublicSubkey create__fpcvirtualclassmethod__(Class cls) {
      return new TElPGPPublicSubkey();
   }

   public static void fpc_init_typed_consts_helper() {
   }

   @Override
   public void Destroy() {
      // Drops the superkey reference before base teardown; the superkey itself is not destroyed
      // here.
      FSupkey = null;
      super.Destroy();
   }

   @Override
   public void assign(TElPGPCustomPublicKey Source) {
      // The base assign runs before the type check, so a wrong source type has already changed
      // inherited state when the exception is thrown.
      super.assign(Source);
      if (Source instanceof TElPGPPublicSubkey) {
         // The copy gets no superkey; clearLists runs first, then each source signature is added
         // in index order from 0 to count - 1, and none are added when the count is 0.
         FSupkey = null;
         this.clearLists();
         int I = ((TElPGPPublicSubkey)Source).getSignatureCount() - 1;
         int i = 0;
         if (i <= I) {
            do {
               this.addSignature(((TElPGPPublicSubkey)Source).getSignatures(i));
               ++i;
            } while (I != i - 1);
         }
      } else {
         throw new EElPGPInvalidTypeCastException("Invalid type cast");
      }
   }

   @Override
   public void assignTo(TElPGPCustomPublicKey Destination) {
      if (Destination instanceof TElPGPPublicSubkey) {
         ((TElPGPPublicSubkey)Destination).assign(this);
      } else {
         throw new EElPGPInvalidTypeCastException("Invalid type cast");
      }
   }

   @Override
   public boolean getRevoked() {
      // Returns true at the first signature whose isSubkeyRevocation is true; with no signatures,
      // or none of that kind, the result is false.
      boolean result = true;
      int I = this.getSignatureCount() - 1;
      int i = 0;
      if (i <= I) {
         do {
            if (this.getSignatures(i).isSubkeyRevocation()) {
               return result;
            }

            ++i;
         } while (I != i - 1);
      }

      return false;
   }

   public final TElPGPSecretSubkey getSecretKey() {
      // Casts the inherited FSecretKey: null gives null, and a secret key of another class throws
      // ClassCastException.
      return (TElPGPSecretSubkey)super.FSecretKey;
   }

   public TElPGPPublicKey getSupkey() {
      return this.FSupkey;
   }

   public TElPGPTrust getTrust() {
      return this.FTrust;
   }

   public static final class VirtualClassMethodCall extends VirtualClassMethodInvoker {
      public VirtualClassMethodCall(MethodRecord method) {
         super(method);
      }

      public VirtualClassMethodCall(Object object, String methodName, Class[] parameterTypes) {
         super(object, methodName, parameterTypes);
      }

      public VirtualClassMethodCall() {
      }

      public final TElPGPPublicSubkey invoke() {
         return (TElPGPPublicSubkey)this.invokeObjectFunc(new Object[0]);
      }
   }
}
