/*
 * Implements the client side of the XOAUTH2 SASL mechanism, keeping the user name and access token
 * in the inherited named values. processChallenge first builds the single initial response and
 * sets FComplete; every later call reads the server challenge as a JSON error report and always
 * throws EElSASLError. create goes through CreateCall, which invokes
 * create__fpcvirtualclassmethod__ on the class passed in.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElSASLXOAuth2Client extends TElSASLClient {
 /**
  * False until the initial response has been built; once set, it switches processChallenge into
  * error handling and is what getComplete reports.
  */
 boolean FComplete;

 static {
	 fpc_init_typed_consts_helper();
 }

 public static TElSASLXOAuth2Client create(Class selfclass)
 {


	  CreateCall vc = new CreateCall(); (new CreateCall(selfclass, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(vc); return vc.invoke(); 
 }
 public static TElSASLXOAuth2Client create__fpcvirtualclassmethod__(Class c)
 {
	 return new TElSASLXOAuth2Client();
 }
 public final  String getAccessToken(){ return getValue("AccessToken"); }
 @Override
 public boolean getComplete(){ return FComplete; }
 @Override
 public String getMechanismName(){ return "XOAUTH2"; }
 public final  String getUserName(){ return getValue("UserName"); }
 @Override
 public void processChallenge(byte[] challenge, byte[][] response)
 {
	 // Cleared first so that every path that throws leaves no response for the caller.
	 response[0] = null;

	 boolean sbvar1 = false; // set when the server response could not be parsed
	 TElJsonEntity val = null;

	 if (!FComplete) {
	 String tmp;
	 String un;
	 String at;

	 tmp = "";

	 un = requestValue("UserName");
	 at = requestValue("AccessToken");

	 // Fields are separated by byte 1 and the message ends with two of them, so user u and token t
	 // give user=u\001auth=Bearer t\001\001.
	 tmp = "user=" + un + "\001" + "auth=" + "Bearer " + at + "\001" + "\001";
	 SBUtils.releaseString(new String[]{un});un = "";

      SBUtils.releaseString(new String[]{at});at = "";
	 response[0] = SBUtils.bytesOfString(tmp);

	 SBUtils.releaseString(new String[]{tmp});tmp = "";
	 FComplete = true;
	 return;
	 }// if
	 
	 try
	 {
		 // A parse failure is only logged and flagged here, so the error thrown below, inside the
		 // try whose finally frees val, is the one reported.
		 val = TElJsonEntity.read(challenge); 
	 } catch (Exception e1) { if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "Base", "SBSASL", "TElSASLXOAuth2Client", "ProcessChallenge", e1);sbvar1 = true; } 
	 
	 try
	 {
		 if (sbvar1)
		 {
		 throw new EElSASLError(47702 , "Failed to parse server response");
		 }
		 else
		 {
		 if (!((val instanceof  TElJsonObject) && ((TElJsonObject) val).valueExists("status")))
		 {
		 throw new EElSASLError(47702 , "Failed to parse server response");
		 }
		 else
		 {
	     int code;

		 code = (int)((TElJsonObject) val).getIntegerValue("status");

		 throw new EElSASLError(47703,SBStrUtils.format("Authentication failed with status %d"
			 , new Object[]{code}));
		 }
		
		 }
		}
	 
	 finally
	 {
	  {Object[] osbvar2 = {val};
	 SBUtils.freeAndNil(osbvar2);val = (TElJsonEntity) osbvar2[0];}
	 }
		  }

 public final  void setAccessToken(String value){ setValue("AccessToken", value); }
 public final  void setUserName(String value){ setValue("UserName", value); }
 public static void fpc_init_typed_consts_helper(){
 }
public TElSASLXOAuth2Client() { super(); FComplete = false; }
 public static final class CreateCall extends VirtualClassMethodInvoker
 {
  public CreateCall(Object instance0, String method_name0, Class[] argst) { super(instance0, method_name0, argst); }
  public CreateCall(MethodRecord method_record) { super(method_record); }
  public CreateCall() { super(); }

  public final  TElSASLXOAuth2Client invoke() { return (TElSASLXOAuth2Client) this.invokeObjectFunc(new Object[] {}); }
 }
}
