/*
 * Wraps a TElHMACKeyMaterial as key-info data, creating it with or without a crypto provider
 * manager and provider and releasing it in Destroy. The create methods resolve
 * create__fpcvirtualclassmethod__ on the passed class by name and parameter list, so that class
 * decides which static factory builds the object. getKey and setKey expose the held material
 * directly.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHMACKeyMaterial;

public class TElXMLKeyInfoHMACData extends TElXMLKeyInfoData {
   /**
    * Material held by this object; the one-argument constructor creates it with a null manager and
    * provider, and the three-argument one with the given pair.
    */
   protected TElHMACKeyMaterial FKey;

   public TElXMLKeyInfoHMACData(boolean ownsData) {
      super(ownsData);
      this.FKey = new TElHMACKeyMaterial((TElCustomCryptoProviderManager)null, (TElCustomCryptoProvider)null);
   }

   /**
    * Builds an invoker for cls's create__fpcvirtualclassmethod__(Class, boolean), copies it into a
    * fresh invoker through fpcDeepCopy and calls it with ownsData.
    */
   public static TElXMLKeyInfoHMACData create(Class cls, boolean ownsData) {
      TElXMLKeyInfoHMACData.CreateInvoker invoker = new TElXMLKeyInfoHMACData.CreateInvoker();
      (new TElXMLKeyInfoHMACData.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE})).fpcDeepCopy(invoker);
      return invoker.invoke(ownsData);
   }

   /**
    * Ignores cls and always builds this class, so a subclass needs its own method of this name and
    * signature.
    */
   public static TElXMLKeyInfoHMACData create__fpcvirtualclassmethod__(Class cls, boolean ownsData) {
      return new TElXMLKeyInfoHMACData(ownsData);
   }

   public TElXMLKeyInfoHMACData(boolean ownsData, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      super(ownsData, manager, provider);
      this.FKey = new TElHMACKeyMaterial(manager, provider);
   }

   public static TElXMLKeyInfoHMACData create(Class cls, boolean ownsData, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      TElXMLKeyInfoHMACData.CreateWithProviderInvoker invoker = new TElXMLKeyInfoHMACData.CreateWithProviderInvoker();
      (new TElXMLKeyInfoHMACData.CreateWithProviderInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(invoker);
      return invoker.invoke(ownsData, manager, provider);
   }

   public static TElXMLKeyInfoHMACData create__fpcvirtualclassmethod__(Class cls, boolean ownsData, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      return new TElXMLKeyInfoHMACData(ownsData, manager, provider);
   }

   /**
    * Leaves FKey null, unlike the other two constructors.
    */
   public TElXMLKeyInfoHMACData() {
   }

   public static final class CreateInvoker extends VirtualClassMethodInvoker {
      public CreateInvoker(MethodRecord method) {
         super(method);
      }

      public CreateInvoker(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public CreateInvoker() {
      }

      public final TElXMLKeyInfoHMACData invoke(boolean ownsData) {
         return (TElXMLKeyInfoHMACData)this.invokeObjectFunc(new Object[]{ownsData});
      }
   }

   public static final class CreateWithProviderInvoker extends VirtualClassMethodInvoker {
      public CreateWithProviderInvoker(MethodRecord method) {
         super(method);
      }

      public CreateWithProviderInvoker(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public CreateWithProviderInvoker() {
      }

      public final TElXMLKeyInfoHMACData invoke(boolean ownsData, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
         return (TElXMLKeyInfoHMACData)this.invokeObjectFunc(new Object[]{ownsData, manager, provider});
      }
   }

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }

   @Override
   public void Destroy() {
      // Passes FKey through a one-element array so freeAndNil can replace the reference, writes
      // slot 0 back, and only then runs the base Destroy.
      Object[] key = {this.FKey};
      SBUtils.freeAndNil(key);
      this.FKey = (TElHMACKeyMaterial)key[0];
      super.Destroy();
   }

   public TElHMACKeyMaterial getKey() {
      return this.FKey;
   }

   /**
    * Replaces the reference without touching the previous material; whatever FKey holds when
    * Destroy runs is what gets passed to freeAndNil.
    */
   public void setKey(TElHMACKeyMaterial key) {
      this.FKey = key;
   }
}
