/*
 * Fills authentication fields from the child elements of an XML node. Each of seven named children
 * that is found as an element overwrites the matching field with its text content. A child that is
 * missing, or is not an element, leaves its field as it was: an empty string, -1, or whatever an
 * earlier call stored. Calling readFromNode again on another node therefore overwrites only what
 * that node supplies.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Authentication details read from an XML node.
 */
public final class AuthenticationInfo extends MessageBase
{

   /**
    * Authentication start time.
    */
   public String startTime = "";
   /**
    * Authentication end time.
    */
   public String endTime = "";
   /**
    * Method used for authentication.
    */
   public String authMethod = "";
   /**
    * Parameters of the authentication method.
    */
   public String authMethodPars = "";
   /**
    * Authentication data.
    */
   public String authMethodData = "";
   /**
    * Authentication token.
    */
   public String authToken = "";
   /**
    * Result of the authentication, or -1 if absent or not a number.
    */
   public int authResult = -1;

   public final void readFromNode(TElXMLDOMNode node)
   {
      TElXMLDOMNode found;
      TElXMLDOMElement el;
      found = node.findNode("StartTime");
      // The instanceof test turns both a missing node and a non-element match into null, so either
      // case skips the assignment.
      el = found instanceof TElXMLDOMElement ? (TElXMLDOMElement) found : null;
      if(el != null)
         startTime = el.getTextContent();
      found = node.findNode("EndTime");
      el = found instanceof TElXMLDOMElement ? (TElXMLDOMElement) found : null;
      if(el != null)
         endTime = el.getTextContent();
      found = node.findNode("AuthMethod");
      el = found instanceof TElXMLDOMElement ? (TElXMLDOMElement) found : null;
      if(el != null)
         authMethod = el.getTextContent();
      found = node.findNode("AuthMethodPars");
      el = found instanceof TElXMLDOMElement ? (TElXMLDOMElement) found : null;
      if(el != null)
         authMethodPars = el.getTextContent();
      found = node.findNode("AuthMethodData");
      el = found instanceof TElXMLDOMElement ? (TElXMLDOMElement) found : null;
      if(el != null)
         authMethodData = el.getTextContent();
      found = node.findNode("AuthToken");
      el = found instanceof TElXMLDOMElement ? (TElXMLDOMElement) found : null;
      if(el != null)
         authToken = el.getTextContent();
      found = node.findNode("AuthResult");
      el = found instanceof TElXMLDOMElement ? (TElXMLDOMElement) found : null;
      // An element whose text can't be parsed replaces a number stored by an earlier call with -1.
      // For example, "abc" gives -1 and "0" gives 0.
      if(el != null)
         authResult = SBStrUtils.strToIntDef(el.getTextContent(), -1);

   }
}
