/*
 * Holds one byte array with its length, a vacancy flag and its TElByteArrayManager owner; nothing
 * shown here reads or changes these fields.
 */
package obnorix.Base;

class TElByteArrayInfo  extends TSBBaseObject 
 {    
         protected boolean FVacant;
         protected int FLength;
         protected byte[] FArray;
         protected TElByteArrayManager FOwner;
         
         public TElByteArrayInfo  ()
         {
                 
         }
         
       static {
            fpc_init_typed_consts_helper();  
           }

 static public void fpc_init_typed_consts_helper() 
   {

   }
 }
