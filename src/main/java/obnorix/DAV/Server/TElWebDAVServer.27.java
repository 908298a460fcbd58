package obnorix.DAV.Server;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStreams;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTP.Server.TSBGetUserDigestAuthInfoEvent;
import obnorix.HTTP.Server.TSBVerifyUserAuthInfoEvent;
import obnorix.SSL.Server.TSBCertificateURLsEvent;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBServerSrpDbNeededEvent;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationStartEvent;

/**
 * WebDAV server built on TElTransportControlBase. It keeps one stored event object per callback,
 * and every getOn... accessor returns a new deep copy rather than the stored instance. Callers
 * therefore cannot reach the server's own event objects through these getters.
 */
public class TElWebDAVServer extends TElTransportControlBase {
    /**
     * Each event field declared here starts as an empty event object rather than null, so the
     * getters below can call fpcDeepCopy on it before any handler has been assigned.
     */
    protected TSBWebDAVBeforeRequestEvent FOnBeforeRequest = new TSBWebDAVBeforeRequestEvent();
    protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
    protected TSBWebDAVBeforeCustomRequestEvent FOnBeforeCustomRequest = new TSBWebDAVBeforeCustomRequestEvent();
    protected TSBWebDAVCustomRequestEvent FOnCustomRequest = new TSBWebDAVCustomRequestEvent();
    protected TSBWebDAVBeforeLockResourceEvent FOnBeforeLockResource = new TSBWebDAVBeforeLockResourceEvent();
    protected TSBWebDAVBeforeRefreshLockEvent FOnBeforeRefreshLock = new TSBWebDAVBeforeRefreshLockEvent();
    protected TSBWebDAVBeforeUnlockResourceEvent FOnBeforeUnlockResource = new TSBWebDAVBeforeUnlockResourceEvent();
    protected TSBWebDAVAfterUnlockResourceEvent FOnAfterUnlockResource = new TSBWebDAVAfterUnlockResourceEvent();
    protected TSBWebDAVBeforeCreateCollectionEvent FOnBeforeCreateCollection = new TSBWebDAVBeforeCreateCollectionEvent();
    protected TSBWebDAVCreateCollectionEvent FOnCreateCollection = new TSBWebDAVCreateCollectionEvent();
    protected TSBWebDAVBeforeCreateCalendarEvent FOnBeforeCreateCalendar = new TSBWebDAVBeforeCreateCalendarEvent();
    protected TSBWebDAVCreateCalendarEvent FOnCreateCalendar = new TSBWebDAVCreateCalendarEvent();
    protected TSBWebDAVBeforeRenameResourceEvent FOnBeforeRenameResource = new TSBWebDAVBeforeRenameResourceEvent();
    protected TSBWebDAVAfterRenameResourceEvent FOnAfterRenameResource = new TSBWebDAVAfterRenameResourceEvent();
    protected TSBWebDAVBeforeCopyResourceEvent FOnBeforeCopyResource = new TSBWebDAVBeforeCopyResourceEvent();
    protected TSBWebDAVCopyResourceEvent FOnCopyResource = new TSBWebDAVCopyResourceEvent();
    protected TSBWebDAVBeforeRemoveResourceEvent FOnBeforeRemoveResource = new TSBWebDAVBeforeRemoveResourceEvent();
    protected TSBWebDAVAfterRemoveResourceEvent FOnAfterRemoveResource = new TSBWebDAVAfterRemoveResourceEvent();
    protected TSBWebDAVBeforeDownloadResourceEvent FOnBeforeDownloadResource = new TSBWebDAVBeforeDownloadResourceEvent();
    protected TSBWebDAVDownloadResourceEvent FOnDownloadResource = new TSBWebDAVDownloadResourceEvent();
    protected TSBWebDAVDownloadResourceCompletedEvent FOnDownloadResourceCompleted = new TSBWebDAVDownloadResourceCompletedEvent();
    protected TSBWebDAVBeforeUploadResourceEvent FOnBeforeUploadResource = new TSBWebDAVBeforeUploadResourceEvent();
    protected TSBWebDAVAfterUploadResourceEvent FOnAfterUploadResource = new TSBWebDAVAfterUploadResourceEvent();
    protected TSBWebDAVListPropertiesEvent FOnListProperties = new TSBWebDAVListPropertiesEvent();
    protected TSBWebDAVBeforeWritePropertiesEvent FOnBeforeWriteProperties = new TSBWebDAVBeforeWritePropertiesEvent();
    protected TSBWebDAVAfterWritePropertiesEvent FOnAfterWriteProperties = new TSBWebDAVAfterWritePropertiesEvent();
    protected TSBWebDAVBeforeReadPropertiesEvent FOnBeforeReadProperties = new TSBWebDAVBeforeReadPropertiesEvent();
    protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
    protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
    protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
    protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
    protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
    protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
    protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
    /**
     * Backing list for getPropertyByIndex and getPropertiesCount. It is created once with the
     * server, and this class never replaces it.
     */
    protected ArrayList FPropList = new ArrayList();

    /**
     * Valid indexes run from 0 to getPropertiesCount() minus 1. Items are cast to
     * TElWebDAVProperty, so anything else stored in FPropList fails here with a
     * ClassCastException.
     */
    public final TElWebDAVProperty getPropertyByIndex(int index) {
        return (TElWebDAVProperty) FPropList.getItem(index);
    }

    /**
     * Reads the live size of FPropList on every call. A result of 0 means no index is valid for
     * getPropertyByIndex.
     */
    public final int getPropertiesCount() {
        return FPropList.getCount();
    }

    /**
     * Unlike the property accessors above, this getter is not final, so a subclass can override
     * what is reported as the response content type.
     */
    public String getResponseContentType() {
        return FResponseContentType;
    }

    // Reads the rest of the request body and restores the stream position afterwards.
    public final byte[] getRequestBody() {
        long currPos;
        // The position is saved before reading so the finally block can put FData back exactly
        // where it was. For example, at position 10 in a 100-byte body the call returns 90 bytes
        // and leaves the position at 10.
        currPos = SBStreams.streamPosition(FData);
        try {
            // Only bytes from the current position onward are returned. If part of FData has
            // already been consumed, that part is not included.
            return SBStreams.streamReadAllFromCurrentPosition(FData);
        } finally {
            // This runs in finally so the position is restored even when the read throws. Because
            // the position always returns to its saved value, repeated calls return the same
            // bytes.
            SBStreams.setStreamPosition(FData, currPos);
        }
    }

    /**
     * A new event object is filled on every call. Changing the returned copy does not alter
     * FOnAfterRemoveResource, and two calls yield two distinct objects. Every getOn... method
     * below follows the same pattern, so assigning through a returned copy has no effect on the
     * server.
     */
    public TSBWebDAVAfterRemoveResourceEvent getOnAfterRemoveResource() {
        TSBWebDAVAfterRemoveResourceEvent event = new TSBWebDAVAfterRemoveResourceEvent();
        FOnAfterRemoveResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVAfterRenameResourceEvent getOnAfterRenameResource() {
        TSBWebDAVAfterRenameResourceEvent event = new TSBWebDAVAfterRenameResourceEvent();
        FOnAfterRenameResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVAfterUnlockResourceEvent getOnAfterUnlockResource() {
        TSBWebDAVAfterUnlockResourceEvent event = new TSBWebDAVAfterUnlockResourceEvent();
        FOnAfterUnlockResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVAfterUploadResourceEvent getOnAfterUploadResource() {
        TSBWebDAVAfterUploadResourceEvent event = new TSBWebDAVAfterUploadResourceEvent();
        FOnAfterUploadResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVAfterWritePropertiesEvent getOnAfterWriteProperties() {
        TSBWebDAVAfterWritePropertiesEvent event = new TSBWebDAVAfterWritePropertiesEvent();
        FOnAfterWriteProperties.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeCopyResourceEvent getOnBeforeCopyResource() {
        TSBWebDAVBeforeCopyResourceEvent event = new TSBWebDAVBeforeCopyResourceEvent();
        FOnBeforeCopyResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeCreateCalendarEvent getOnBeforeCreateCalendar() {
        TSBWebDAVBeforeCreateCalendarEvent event = new TSBWebDAVBeforeCreateCalendarEvent();
        FOnBeforeCreateCalendar.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeCreateCollectionEvent getOnBeforeCreateCollection() {
        TSBWebDAVBeforeCreateCollectionEvent event = new TSBWebDAVBeforeCreateCollectionEvent();
        FOnBeforeCreateCollection.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeCustomRequestEvent getOnBeforeCustomRequest() {
        TSBWebDAVBeforeCustomRequestEvent event = new TSBWebDAVBeforeCustomRequestEvent();
        FOnBeforeCustomRequest.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeDownloadResourceEvent getOnBeforeDownloadResource() {
        TSBWebDAVBeforeDownloadResourceEvent event = new TSBWebDAVBeforeDownloadResourceEvent();
        FOnBeforeDownloadResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeLockResourceEvent getOnBeforeLockResource() {
        TSBWebDAVBeforeLockResourceEvent event = new TSBWebDAVBeforeLockResourceEvent();
        FOnBeforeLockResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeReadPropertiesEvent getOnBeforeReadProperties() {
        TSBWebDAVBeforeReadPropertiesEvent event = new TSBWebDAVBeforeReadPropertiesEvent();
        FOnBeforeReadProperties.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeRefreshLockEvent getOnBeforeRefreshLock() {
        TSBWebDAVBeforeRefreshLockEvent event = new TSBWebDAVBeforeRefreshLockEvent();
        FOnBeforeRefreshLock.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeRemoveResourceEvent getOnBeforeRemoveResource() {
        TSBWebDAVBeforeRemoveResourceEvent event = new TSBWebDAVBeforeRemoveResourceEvent();
        FOnBeforeRemoveResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeRenameResourceEvent getOnBeforeRenameResource() {
        TSBWebDAVBeforeRenameResourceEvent event = new TSBWebDAVBeforeRenameResourceEvent();
        FOnBeforeRenameResource.fpcDeepCopy(event);
        return event;
    }

    /**
     * This returns a copy of the handler for the general before-request hook, which is kept
     * separate from FOnBeforeCustomRequest and FOnRequest.
     */
    public TSBWebDAVBeforeRequestEvent getOnBeforeRequest() {
        TSBWebDAVBeforeRequestEvent event = new TSBWebDAVBeforeRequestEvent();
        FOnBeforeRequest.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeUnlockResourceEvent getOnBeforeUnlockResource() {
        TSBWebDAVBeforeUnlockResourceEvent event = new TSBWebDAVBeforeUnlockResourceEvent();
        FOnBeforeUnlockResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeUploadResourceEvent getOnBeforeUploadResource() {
        TSBWebDAVBeforeUploadResourceEvent event = new TSBWebDAVBeforeUploadResourceEvent();
        FOnBeforeUploadResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVBeforeWritePropertiesEvent getOnBeforeWriteProperties() {
        TSBWebDAVBeforeWritePropertiesEvent event = new TSBWebDAVBeforeWritePropertiesEvent();
        FOnBeforeWriteProperties.fpcDeepCopy(event);
        return event;
    }

    /**
     * This copies the SSL certificate-URLs callback, one of the TLS events this server exposes
     * alongside the WebDAV ones.
     */
    public TSBCertificateURLsEvent getOnCertificateURLs() {
        TSBCertificateURLsEvent event = new TSBCertificateURLsEvent();
        FOnCertificateURLs.fpcDeepCopy(event);
        return event;
    }

    public TSBCertificateValidateEvent getOnCertificateValidate() {
        TSBCertificateValidateEvent event = new TSBCertificateValidateEvent();
        FOnCertificateValidate.fpcDeepCopy(event);
        return event;
    }

    public TSBCiphersNegotiatedEvent getOnCiphersNegotiated() {
        TSBCiphersNegotiatedEvent event = new TSBCiphersNegotiatedEvent();
        FOnCiphersNegotiated.fpcDeepCopy(event);
        return event;
    }

    public TSBCloseConnectionEvent getOnCloseConnection() {
        TSBCloseConnectionEvent event = new TSBCloseConnectionEvent();
        FOnCloseConnection.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVCopyResourceEvent getOnCopyResource() {
        TSBWebDAVCopyResourceEvent event = new TSBWebDAVCopyResourceEvent();
        FOnCopyResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVCreateCalendarEvent getOnCreateCalendar() {
        TSBWebDAVCreateCalendarEvent event = new TSBWebDAVCreateCalendarEvent();
        FOnCreateCalendar.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVCreateCollectionEvent getOnCreateCollection() {
        TSBWebDAVCreateCollectionEvent event = new TSBWebDAVCreateCollectionEvent();
        FOnCreateCollection.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVCustomRequestEvent getOnCustomRequest() {
        TSBWebDAVCustomRequestEvent event = new TSBWebDAVCustomRequestEvent();
        FOnCustomRequest.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVDownloadResourceEvent getOnDownloadResource() {
        TSBWebDAVDownloadResourceEvent event = new TSBWebDAVDownloadResourceEvent();
        FOnDownloadResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVDownloadResourceCompletedEvent getOnDownloadResourceCompleted() {
        TSBWebDAVDownloadResourceCompletedEvent event = new TSBWebDAVDownloadResourceCompletedEvent();
        FOnDownloadResourceCompleted.fpcDeepCopy(event);
        return event;
    }

    public TSBExtensionsPreparedEvent getOnExtensionsPrepared() {
        TSBExtensionsPreparedEvent event = new TSBExtensionsPreparedEvent();
        FOnExtensionsPrepared.fpcDeepCopy(event);
        return event;
    }

    public TSBExtensionsReceivedEvent getOnExtensionsReceived() {
        TSBExtensionsReceivedEvent event = new TSBExtensionsReceivedEvent();
        FOnExtensionsReceived.fpcDeepCopy(event);
        return event;
    }

    /**
     * The getter name does not follow its field: getOnGetSrpDb copies FSRPDbNeeded, whose type is
     * TSBServerSrpDbNeededEvent.
     */
    public TSBServerSrpDbNeededEvent getOnGetSrpDb() {
        TSBServerSrpDbNeededEvent event = new TSBServerSrpDbNeededEvent();
        FSRPDbNeeded.fpcDeepCopy(event);
        return event;
    }

    /**
     * This copies the digest-authentication lookup event, whose type comes from the HTTP server
     * package rather than the WebDAV one.
     */
    public TSBGetUserDigestAuthInfoEvent getOnGetUserDigestAuthInfo() {
        TSBGetUserDigestAuthInfoEvent event = new TSBGetUserDigestAuthInfoEvent();
        FOnGetUserDigestAuthInfo.fpcDeepCopy(event);
        return event;
    }

    public TSBServerKeyNeededEvent getOnKeyNeeded() {
        TSBServerKeyNeededEvent event = new TSBServerKeyNeededEvent();
        FOnKeyNeeded.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVListPropertiesEvent getOnListProperties() {
        TSBWebDAVListPropertiesEvent event = new TSBWebDAVListPropertiesEvent();
        FOnListProperties.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVListSubresourcesEvent getOnListSubresources() {
        TSBWebDAVListSubresourcesEvent event = new TSBWebDAVListSubresourcesEvent();
        FOnListSubresources.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVLockResourceEvent getOnLockResource() {
        TSBWebDAVLockResourceEvent event = new TSBWebDAVLockResourceEvent();
        FOnLockResource.fpcDeepCopy(event);
        return event;
    }

    public TSBOpenConnectionEvent getOnOpenConnection() {
        TSBOpenConnectionEvent event = new TSBOpenConnectionEvent();
        FOnOpenConnection.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVQueryQuotaEvent getOnQueryQuota() {
        TSBWebDAVQueryQuotaEvent event = new TSBWebDAVQueryQuotaEvent();
        FOnQueryQuota.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVReadPropertyEvent getOnReadProperty() {
        TSBWebDAVReadPropertyEvent event = new TSBWebDAVReadPropertyEvent();
        FOnReadProperty.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVReadResourceEvent getOnReadResource() {
        TSBWebDAVReadResourceEvent event = new TSBWebDAVReadResourceEvent();
        FOnReadResource.fpcDeepCopy(event);
        return event;
    }

    public TSBReceiveEvent getOnReceive() {
        TSBReceiveEvent event = new TSBReceiveEvent();
        FOnReceive.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVRefreshLockEvent getOnRefreshLock() {
        TSBWebDAVRefreshLockEvent event = new TSBWebDAVRefreshLockEvent();
        FOnRefreshLock.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVRemovePropertyEvent getOnRemoveProperty() {
        TSBWebDAVRemovePropertyEvent event = new TSBWebDAVRemovePropertyEvent();
        FOnRemoveProperty.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVRemoveResourceEvent getOnRemoveResource() {
        TSBWebDAVRemoveResourceEvent event = new TSBWebDAVRemoveResourceEvent();
        FOnRemoveResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVRenameResourceEvent getOnRenameResource() {
        TSBWebDAVRenameResourceEvent event = new TSBWebDAVRenameResourceEvent();
        FOnRenameResource.fpcDeepCopy(event);
        return event;
    }

    public TSBRenegotiationStartEvent getOnRenegotiationStart() {
        TSBRenegotiationStartEvent event = new TSBRenegotiationStartEvent();
        FOnRenegotiationStart.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVRequestEvent getOnRequest() {
        TSBWebDAVRequestEvent event = new TSBWebDAVRequestEvent();
        FOnRequest.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVResponseEvent getOnResponse() {
        TSBWebDAVResponseEvent event = new TSBWebDAVResponseEvent();
        FOnResponse.fpcDeepCopy(event);
        return event;
    }

    /**
     * SSL errors are exposed through the generic TSBErrorEvent type, not an SSL-specific event
     * class.
     */
    public TSBErrorEvent getOnSSLError() {
        TSBErrorEvent event = new TSBErrorEvent();
        FOnSSLError.fpcDeepCopy(event);
        return event;
    }

    public TSBSendEvent getOnSend() {
        TSBSendEvent event = new TSBSendEvent();
        FOnSend.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVStatusCodeEvent getOnStatusCode() {
        TSBWebDAVStatusCodeEvent event = new TSBWebDAVStatusCodeEvent();
        FOnStatusCode.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVUnlockResourceEvent getOnUnlockResource() {
        TSBWebDAVUnlockResourceEvent event = new TSBWebDAVUnlockResourceEvent();
        FOnUnlockResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVUploadResourceEvent getOnUploadResource() {
        TSBWebDAVUploadResourceEvent event = new TSBWebDAVUploadResourceEvent();
        FOnUploadResource.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVUploadResourceCompletedEvent getOnUploadResourceCompleted() {
        TSBWebDAVUploadResourceCompletedEvent event = new TSBWebDAVUploadResourceCompletedEvent();
        FOnUploadResourceCompleted.fpcDeepCopy(event);
        return event;
    }

    /**
     * This copies the user-verification event, whose type comes from the HTTP server package like
     * the digest lookup above.
     */
    public TSBVerifyUserAuthInfoEvent getOnVerifyUserAuthInfo() {
        TSBVerifyUserAuthInfoEvent event = new TSBVerifyUserAuthInfoEvent();
        FOnVerifyUserAuthInfo.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVWritePropertyEvent getOnWriteProperty() {
        TSBWebDAVWritePropertyEvent event = new TSBWebDAVWritePropertyEvent();
        FOnWriteProperty.fpcDeepCopy(event);
        return event;
    }

    public TSBWebDAVWriteResourceEvent getOnWriteResource() {
        TSBWebDAVWriteResourceEvent event = new TSBWebDAVWriteResourceEvent();
        FOnWriteResource.fpcDeepCopy(event);
        return event;
    }

    /**
     * This returns the stored flag as it is, without copying or deriving anything.
     */
    public boolean getPublishExclusiveLocks() {
        return FPublishExclusiveLocks;
    }

    public boolean getPublishSharedLocks() {
        return FPublishSharedLocks;
    }

}
