/*
 * Static helpers for SAML service provider code: they turn a TSBSAMLSPStage into its name and
 * back, and take the path part out of a URL, alongside package-level message strings. The two
 * stage functions share the same eleven names, so a name added or changed in one needs the same
 * change in the other. urlExtractPath leaves the parsing to SBStrUtils.parseURL and afterwards
 * passes each part it collected to SBUtils.releaseString.
 */
package obnorix.SAML.SP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public final class SBSAMLServiceProvider {
   static final String SServerName = "ObnoRix SAML SP";
   static final String SWrongBinding = "Wrong binding type";
   static final String SNoArtifactStorage = "ArtifactStorage property is not assigned";
   static final String SNoSessionManager = "SessionManager property is not assigned";
   static final String SInternalError = "Internal error";

   /**
    * Names a stage by its ordinal: 0 and 1 are tested directly, then each later block decrements
    * the ordinal and tests for 1, so an ordinal n above 0 is matched after n-1 decrements.
    * Example: ordinal 4 drops to 3, 2 and 1 at the first three decrements and returns
    * LogoutRequestPrepared. Ordinals 0 to 10 have names; a negative ordinal or one above 10
    * returns the empty string.
    */
   public static final String spSessionStageEnumToStr(TSBSAMLSPStage stage) {
      int ordinal = stage.fpcOrdinal();
      if (ordinal >= 0) {
         if (ordinal == 0) {
            return "Start";
         }

         if (ordinal == 1) {
            return "AuthnRequestPrepared";
         }

         // Each block's position fixes which ordinal gets its name, so inserting or removing a
         // block shifts every name after it by one.
         --ordinal;
         if (ordinal == 1) {
            return "ResponseReceived";
         }

         --ordinal;
         if (ordinal == 1) {
            return "ResourceSupplied";
         }

         --ordinal;
         if (ordinal == 1) {
            return "LogoutRequestPrepared";
         }

         --ordinal;
         if (ordinal == 1) {
            return "LogoutResponseReceived";
         }

         --ordinal;
         if (ordinal == 1) {
            return "LogoutRequestRecv";
         }

         --ordinal;
         if (ordinal == 1) {
            return "LogoutResponsePrepared";
         }

         --ordinal;
         if (ordinal == 1) {
            return "ArtifactResolveRecv";
         }

         --ordinal;
         if (ordinal == 1) {
            return "ArtifactResponsePrepared";
         }

         --ordinal;
         if (ordinal == 1) {
            return "Finish";
         }
      }

      return "";
   }

   /**
    * Compares name with each stage name in turn through stringEqualsIgnoreCase, and the first
    * match decides the result.
    */
   public static final TSBSAMLSPStage spSessionStageStrToEnum(String name) {
      TSBSAMLSPStage stage = TSBSAMLSPStage.spsStart;
      if (SBStrUtils.stringEqualsIgnoreCase(name, "Start")) {
         stage = TSBSAMLSPStage.spsStart;
      } else if (SBStrUtils.stringEqualsIgnoreCase(name, "AuthnRequestPrepared")) {
         stage = TSBSAMLSPStage.spsAuthnRequestPrepared;
      } else if (SBStrUtils.stringEqualsIgnoreCase(name, "ResponseReceived")) {
         stage = TSBSAMLSPStage.spsResponseReceived;
      } else if (SBStrUtils.stringEqualsIgnoreCase(name, "ResourceSupplied")) {
         stage = TSBSAMLSPStage.spsResourceSupplied;
      } else if (SBStrUtils.stringEqualsIgnoreCase(name, "LogoutRequestPrepared")) {
         stage = TSBSAMLSPStage.spsLogoutRequestPrepared;
      } else if (SBStrUtils.stringEqualsIgnoreCase(name, "LogoutResponseReceived")) {
         stage = TSBSAMLSPStage.spsLogoutResponseReceived;
      } else if (SBStrUtils.stringEqualsIgnoreCase(name, "LogoutRequestRecv")) {
         stage = TSBSAMLSPStage.spsLogoutRequestRecv;
      } else if (SBStrUtils.stringEqualsIgnoreCase(name, "LogoutResponsePrepared")) {
         stage = TSBSAMLSPStage.spsLogoutResponsePrepared;
      } else if (SBStrUtils.stringEqualsIgnoreCase(name, "ArtifactResolveRecv")) {
         stage = TSBSAMLSPStage.spsArtifactResolveRecv;
      } else if (SBStrUtils.stringEqualsIgnoreCase(name, "ArtifactResponsePrepared")) {
         stage = TSBSAMLSPStage.spsArtifactResponsePrepared;
      } else {
         // A name matching none of the ten tests above, "Finish" included, becomes spsFinish; an
         // unrecognised name raises no error.
         stage = TSBSAMLSPStage.spsFinish;
      }

      return stage;
   }

   /**
    * A url starting with '/' is returned as is. Any other value, null included, goes to
    * SBStrUtils.parseURL, and the result is whatever that call writes into the path slot.
    */
   public static final String urlExtractPath(String url) {
      String result = "";
      String protocol = "";
      String user = "";
      String password = "";
      String host = "";
      String path = "";
      String trailing = "";
      String lastPart = "";
      // a value that already starts with '/' is taken as the path itself
      if (url != null && url.length() > 0 && url.charAt(0) == '/') {
         result = url;
      } else {
         // parseURL reports each part through a one-element array, and each slot holds "" before
         // the call rather than null.
         String[] protocolOut = new String[1];
         ArrayHelper.initArray(protocolOut, 0);
         protocolOut[0] = "";
         String[] userOut = new String[1];
         ArrayHelper.initArray(userOut, 0);
         userOut[0] = "";
         String[] passwordOut = new String[1];
         ArrayHelper.initArray(passwordOut, 0);
         passwordOut[0] = "";
         String[] hostOut = new String[1];
         ArrayHelper.initArray(hostOut, 0);
         hostOut[0] = "";
         short[] portOut = {(short) 0};
         String[] pathOut = new String[1];
         ArrayHelper.initArray(pathOut, 0);
         pathOut[0] = "";
         String[] trailingOut = new String[1];
         ArrayHelper.initArray(trailingOut, 0);
         trailingOut[0] = "";
         String[] lastPartOut = new String[1];
         ArrayHelper.initArray(lastPartOut, 0);
         lastPartOut[0] = "";
         SBStrUtils.parseURL(url, true, protocolOut, userOut, passwordOut, hostOut, portOut, pathOut, trailingOut, lastPartOut);
         protocol = protocolOut[0];
         user = userOut[0];
         password = passwordOut[0];
         host = hostOut[0];
         path = pathOut[0];
         trailing = trailingOut[0];
         lastPart = lastPartOut[0];
         // Only the path is returned; the other parts are read afterwards only by the release
         // calls below.
         result = path;
      }

      // These calls run on both branches; after the '/' shortcut the part variables still hold
      // their initial values. Each call gets a fresh one-element array with one part, never
      // result, so the returned value is the reference taken above.
      String[] protocolRef = new String[1];
      ArrayHelper.initArray(protocolRef, 0);
      protocolRef[0] = protocol;
      SBUtils.releaseString(protocolRef);
      String[] userRef = new String[1];
      ArrayHelper.initArray(userRef, 0);
      userRef[0] = user;
      SBUtils.releaseString(userRef);
      String[] passwordRef = new String[1];
      ArrayHelper.initArray(passwordRef, 0);
      passwordRef[0] = password;
      SBUtils.releaseString(passwordRef);
      String[] hostRef = new String[1];
      ArrayHelper.initArray(hostRef, 0);
      hostRef[0] = host;
      SBUtils.releaseString(hostRef);
      String[] pathRef = new String[1];
      ArrayHelper.initArray(pathRef, 0);
      pathRef[0] = path;
      SBUtils.releaseString(pathRef);
      String[] trailingRef = new String[1];
      ArrayHelper.initArray(trailingRef, 0);
      trailingRef[0] = trailing;
      SBUtils.releaseString(trailingRef);
      String[] lastPartRef = new String[1];
      ArrayHelper.initArray(lastPartRef, 0);
      lastPartRef[0] = lastPart;
      SBUtils.releaseString(lastPartRef);
      return result;
   }
}
