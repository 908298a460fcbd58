/*
 * Holds the message texts an Azure storage client reports, along with one helper that reads the
 * text of an XML DOM node. The helper returns an empty string for any node that is not an element.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class SBWinAzureDataStorage
{

  static final String SAzureStorageNotFound             = "Windows Azure storage component not found";
  static final String SInvalidContainerAccessLevel      = "Invalid container access level";
  /**
   * Four slots in order: a numeric error code, then the message, the request id and the host id,
   * each as a string.
   */
  static final String SOperationFailed                  = "Operation failed. Error code: %d, message: %s, request id: %s, host id: %s.";
  static final String SObjectAlreadyExists              = "Object already exists";
  static final String SContainerDoesNotExist            = "Container does not exist";
  static final String SListingHasBeenCompleted          = "Listing has been completed by previous calls";
  static final String SInvalidContainerName             = "Invalid container name";
  static final String SInvalidBlobName                  = "Invalid blob name";
  static final String SEmptyAccountName                 = "AccountName must not be empty";
  static final String SHTTPClientNotFound               = "HTTP client not found";
  static final String SAttemptToAccessMetadataFilesInEmbMDMode = "An attempt to access external metadata objects was performed while in embedded metadata mode";
  static final String SBadExpiryTime                    = "Bad expiry time";
  static final String SHTTPRequestFailed                = "HTTP request failed with code %d, message is %s";
  static final String SCanUseCRCCheckOnlyInPassthroughMode = "CRC checking is only supported in passthrough mode";
  static final String SBadDataLength                    = "Bad data length";
  static final String SCopyOperationAbortedOrFailed     = "Copy operation aborted or failed";
  static final String SCopyOperationTimedOut            = "Copy operation timed out";
  static final String SOperationInterruptedByUser       = "Operation interrupted by user";

  /**
   * Returns the text content only when the node is an element. Null and every other node kind give
   * SBStrUtils.EmptyString, because instanceof is false for null, so callers never receive null
   * from this method.
   */
  public static final String getNodeText(TElXMLDOMNode node)
  {
    return (node instanceof TElXMLDOMElement) ? ((TElXMLDOMElement)node).getTextContent() : SBStrUtils.EmptyString;
  }


}
