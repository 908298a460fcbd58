/*
 * Holds the fixed strings an OpenStack Swift client builds on: Keystone v3 identity paths, the
 * Swift v1 path prefix, JSON field names, HTTP header names, query fragments and error message
 * templates. Three static helpers sit alongside them. Two turn an HTTP status and an optional JSON
 * error body into a readable message, and the third parses ISO 8601 timestamp strings into a Date.
 * Each helper works only on its arguments, and there is no shared state.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;

public final class SBOpenStackSwiftDataStorage
{
  static final String SHTTPClientNotFound               = "HTTP client not found";
  static final String SOpenStackSwiftAccountNotFound    = "OpenStackSwift account component not found";
  static final String SOpenStackSwiftServiceNotFound    = "OpenStackSwift service component not found";
  static final String SHttpRequestFailed                = "HTTP request failed with code %d, message is %s";
  static final String SOpenStackSwiftStorageNotFound    = "OpenStackSwift data storage component not found";
  /**
   * The numeric status fills %d and the status text fills the quoted %s; formatWithHttp is the
   * method that fills it.
   */
  static final String SServerHttpErrorTemplate          = "OpenStackSwift server reports the following error: %d \"%s\"";
  /**
   * Extends the HTTP template with the code and message from a JSON error body. It takes four
   * arguments in order: status, status text, error code and error message.
   */
  static final String SServerJsonErrorTemplate          = "OpenStackSwift server reports the following error: %d \"%s\"\r\nError code: %s\r\nMessage: %s";
  static final String SObjectAlreadyExists              = "Object already exists";
  static final String SContainerDoesNotExist            = "Container does not exist";
  static final String SApplicationKeyDoesNotExist       = "Application Key does not exist";
  static final String SListingHasBeenCompleted          = "Listing has been completed by previous calls";
  static final String SInvalidContainerName             = "Invalid container name";
  static final String SInvalidObjectName                = "Invalid object name";
  static final String SCanUseCRCCheckOnlyInPassthroughMode = "CRC check can be only used in passthrough mode";
  static final String SUseDSRawReadBlockInstead         = "Use DSRawReadBlock() method instead";
  static final String SUnexpectedEmptyResponse          = "Unexpected empty response received";
  static final String SSwiftServiceNotFound             = " Swift Service not found";

  /**
   * These are path segments with a leading slash and no trailing slash, so joining /v3 and
   * /auth/tokens gives /v3/auth/tokens.
   */
  static final String OpenStackKeystoneVersion          = "/v3";
  static final String OpenStackSwiftVersion             = "/v1";
  static final String OpenStackSwiftToken               = "/auth/tokens";
  static final String OpenStackSwiftServices            = "/services";
  static final String OpenStackSwiftEndpoints           = "/endpoints";
  static final String OpenStackSwiftProjects            = "/projects";
  static final String OpenStackSwiftUsers               = "/users";
  static final String OpenStackSwiftCatalog             = "/auth/catalog";

  static final String CAuth                             = "auth";
  static final String CProject                          = "project";
  static final String CName                             = "name";
  static final String CDomain                           = "domain";
  static final String CScope                            = "scope";
  static final String CDescription                      = "description";
  static final String CEnabled                          = "enabled";
  static final String CApplicationJson                  = "application/json";
  static final String CDefault                          = "Default";
  static final String CPassword                         = "password";
  static final String CIdentity                         = "identity";
  static final String CUser                             = "user";
  static final String CProjects                         = "projects";
  static final String CAllowed                          = "allowed";
  static final String CId                               = "id";
  static final String CSwift                            = "swift";
  static final String CEndpoints                        = "endpoints";
  static final String CSystem                           = "system";
  static final String CAll                              = "all";
  static final String CError                            = "error";
  static final String CServices                         = "services";
  static final String CServiceId                        = "service_id";
  /**
   * The three query fragments are already in key=value form and can be joined into a query string
   * as they are.
   */
  static final String CInterfacePublic                  = "interface=public";
  static final String CTypeObjectStore                  = "type=object-store";
  static final String CFormatJson                       = "format=json";
  static final String CContentType                      = "Content-Type";
  static final String CContentLength                    = "Content-Length";
  static final String CXAuthToken                       = "X-Auth-Token";
  static final String CParentId                         = "parent_id";
  static final String CHash                             = "hash";
  static final String CXCopyFrom                        = "X-Copy-From";
  static final String CRegionId                         = "region_id";
  static final String CUrl                              = "url";
  static final String CRegion                           = "region";
  /**
   * X-Auth-Token is the header that carries a token on requests. X-Subject-Token is the Keystone
   * header that carries a token being issued or inspected.
   */
  static final String CXSubjectToken                    = "X-Subject-Token";
  static final String CExpiresAt                        = "expires_at";
  static final String CToken                            = "token";
  static final String CMethods                          = "methods";
  /**
   * Both meta prefixes end with a hyphen so a metadata key can be appended directly, for example
   * X-Object-Meta- plus color gives X-Object-Meta-color.
   */
  static final String CXContainerMeta                   = "X-Container-Meta-";
  static final String CXContainerRead                   = "X-Container-Read";
  static final String CXContainerWrite                  = "X-Container-Write";
  static final String CXObjectMeta                      = "X-Object-Meta-";
  static final String CObjectContentType                = "content_type";
  static final String CApplicationOctetStream           = "application/octet-stream";
  static final String CETag                             = "ETag";
  static final String CLastModifiedHeader               = "Last-Modified";
  static final String CDomainId                         = "domain_id";
  static final String CMarker                           = "marker";
  static final String CLastModified                     = "last_modified";
  static final String CContentDisposition               = "Content-Disposition";
  static final String CBytes                            = "bytes";
  static final String CDelimiter                        = "delimiter";
  static final String CPrefix                           = "prefix";
  static final String CLimit                            = "limit";
  /**
   * These masks are literal text, not String.format specifiers, and the trailing s belongs to the
   * token.
   */
  static final String CMaskProjectId                    = "$(project_id)s";
  static final String CMaskTenantId                     = "$(tenant_id)s";
  static final String CErrorCode                        = "code";
  static final String CErrorMessage                     = "message";


  /**
   * For example, 404 and Not Found give the template text ending in 404 "Not Found". String.format
   * throws if the template's slots and the argument types ever stop matching.
   */
  public static final String formatWithHttp(int StatusCode, String StatusText)
  {
    return String.format(SServerHttpErrorTemplate, new Object[] {StatusCode, StatusText});
  }

  /**
   * Builds the detailed JSON template whenever an entity is given, even one without an error
   * object, and falls back to formatWithHttp only for null.
   */
  public static final String formatWithJson(int StatusCode, String StatusText, TElJsonEntity Entity)
  {
    if (Entity != null)
    {
      String Code = SBStrUtils.EmptyString;
      String Message = SBStrUtils.EmptyString;

      // When the entity is not a JSON object, or has no error member, Code and Message keep their
      // empty values. The JSON template is still used, so its Error code and Message lines come
      // out blank.
      if (Entity instanceof TElJsonObject)
      {
        TElJsonObject ErrorObject = ((TElJsonObject)Entity).getObjectIfExists(CError);

        if (ErrorObject != null)
        {
          // Both reads pass EmptyString as the second argument, the same value the locals started
          // with.
          Code = ErrorObject.getStringValue(CErrorCode, SBStrUtils.EmptyString);
          Message = ErrorObject.getStringValue(CErrorMessage, SBStrUtils.EmptyString);
        }
      }

      // For example, 403, Forbidden and the body {"error":{"code":"c1","message":"m1"}} give the
      // first line with 403 "Forbidden", then Error code: c1 and Message: m1 on their own
      // CRLF-separated lines.
      return SBStrUtils.format(SServerJsonErrorTemplate, new Object[] {StatusCode, StatusText, Code, Message});
    }

    return formatWithHttp(StatusCode, StatusText);
  }

  /**
   * Never returns null: each path either stores the parsed Date, stores
   * SBDateUtils.emptyDateTime(), or rethrows. Callers therefore have to compare against the empty
   * date to detect a missing or unparseable value.
   */
  public static final Date parseOpenStackDateTime(String Value)
  {
    Date Result = null;

    if (!SBStrUtils.stringIsEmpty(Value))
    {
      try
      {
        Result = SBDateUtils.iso8601TimeToDateTime(Value);
      }
      catch (Exception e)
      {
        // When SBBaseClasses.defaultExceptionHandler returns true the exception propagates.
        // Otherwise the failure is hidden behind the empty date, the same result as empty input.
        if (SBBaseClasses.defaultExceptionHandler(e, ""))
          throw e;
        Result = SBDateUtils.emptyDateTime();
      }
    }
    else
      Result = SBDateUtils.emptyDateTime();

    return Result;
  }

}
