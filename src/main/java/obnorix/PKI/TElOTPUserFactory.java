/*
 * Maps type names from saved OTP user XML to registered TElOTPUser classes and creates instances
 * of them. The constructor registers TElHOTPUser and TElTOTPUser. createInstance compares TypeName
 * with each class's getName in registration order and builds the first match through
 * TElOTPUser.create.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElOTPUserFactory extends DestructibleObject {
    static {
      fpc_init_typed_consts_helper();
    }
  
    public static void fpc_init_typed_consts_helper() {
    }
    ArrayList FRegisteredClasses = new ArrayList();
  
    public final TElOTPUser createInstance(String TypeName) {
      TElOTPUser result;
      result = null;
      for (int i = 1; i <= FRegisteredClasses.getCount(); i++)
      { 
          Class c = (Class)FRegisteredClasses.getItem(i - 1);
        // The comparison is case-sensitive; if two classes report the same name, the earlier
        // registration wins, and with no match the method returns null.
        if (TElOTPUser.getName(c).equals(TypeName))
        { 
          return TElOTPUser.create(c);
        } 
      } 
      return result;
    }
  
    @Override
    public void Destroy() {
      Object[] Dt0 = {FRegisteredClasses};
      SBUtils.freeAndNil(Dt0);
      FRegisteredClasses = (ArrayList)Dt0[0];
      super.Destroy();
    }
  
    public TElOTPUserFactory() { 
      super();
      registerDefaultClasses();
    }
  
    /**
     * Index is zero-based, as the loop in createInstance reads items 0 to count minus 1.
     */
    public final Class getRegisteredClass(int Index) {
      Class result;
      result = (Class)FRegisteredClasses.getItem(Index);
      return result;
    }
  
    public final int getRegisteredClassCount() {
      int result;
      result = FRegisteredClasses.getCount();
      return result;
    }
  
    public final void registerClass(Class<? extends TElOTPUser> ClassType) {
      FRegisteredClasses.add_2(ClassType);
    }
  
    public final void registerDefaultClasses() {
      registerClass(TElHOTPUser.class);
      registerClass(TElTOTPUser.class);
    }
}
