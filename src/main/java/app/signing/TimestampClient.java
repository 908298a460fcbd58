package app.signing;

import java.util.ArrayList;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TSBTSPErrorEvent;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Client.TElHTTPTSPClient;
import app.crypto.support.EventSender;

public final class TimestampClient extends TElFileTSPClient implements TSBTSPErrorEvent.Callback {
    /**
     * Total number of attempts. The do-while loop always makes at least one, so 0 or 1 both mean
     * no retry.
     */
    public int maxAttempts = 1;
    public String url = "";
    public TElHTTPSClient httpsClient = null;
    public TElHTTPTSPClient tspClient = null;
    public ArrayList callbacks;

    public TimestampClient() {
        this.setHashAlgorithm(28932);
    }

    /**
     * For example, server result 2 with failure info 25 reads "Server Result: Rejection, Failure
     * Info: System Failure". The Status part is appended only for a non-empty status.
     */
    public static String describeResult(int resultCode, int serverResult, int failureInfo, String status) {
        boolean noStatus = ValueUtils.isNullOrEmpty(status);
        String code = ValueUtils.formatHex(resultCode, 5);
        String server = statusName(serverResult);
        String failure = failureInfoName(failureInfo);
        return noStatus ? "Result Code: 0x" + code + ", Server Result: " + server + ", Failure Info: " + failure : "Result Code: 0x" + code + ", Server Result: " + server + ", Failure Info: " + failure + ", Status: " + status;
    }

    public final boolean isNetworkUrl() {
        // The prefix is matched case-insensitively, and anything else, including an empty URL,
        // counts as a network URL.
        return !SBStrUtils.stringStartsWith(this.url, "virtual://", true);
    }

    @Override
    public final void tsbtspErrorEventCallback(EventSender sender, int errorCode, int serverResult, int failureInfo, String status) {
        this.doTSPError(errorCode, serverResult, failureInfo, status);
    }

    public TimestampClient(int unused) {
        super((Object) null);
        this.setHashAlgorithm(28932);
    }

    public static String failureInfoName(int failureInfo) {
        switch (failureInfo) {
            case 0:
                return "Bad Algorithm";
            case 2:
                return "Bad Request";
            case 5:
                return "Bad Data Format";
            case 14:
                return "Time Not Available";
            case 15:
                return "Unaccepted Policy";
            case 16:
                return "Unaccepted Extension";
            case 17:
                return "Additional Info Not Available";
            case 25:
                return "System Failure";
            default:
                // Unlisted values are shown as "0x" followed by their hex form.
                return "0x".concat(ValueUtils.formatHex(failureInfo, 5));
        }
    }

    /**
     * Creates the HTTPS client lazily. timestamp reuses the same instance, so settings made on the
     * returned client carry over to requests.
     */
    public final TElHTTPSClient getHttpsClient() {
        if (this.httpsClient == null) {
            this.httpsClient = new TElHTTPSClient((Object) null);
        }

        return this.httpsClient;
    }

    /**
     * Hash precedence is the explicit name, then the fallback name, then the numeric id, unless
     * that id is 0 or Short.MAX_VALUE, then the default 28932. A virtual URL is set up here with
     * the true flag and again with false on each timestamp attempt.
     */
    public final void configure(String url, String hashName, String fallbackHashName, int hashAlgorithm) {
        this.url = url;
        if (!ValueUtils.isNullOrEmpty(hashName)) {
            int algorithm = CryptoMappings.hashIdFromName(hashName);
            this.setHashAlgorithm(algorithm);
        } else if (!ValueUtils.isNullOrEmpty(fallbackHashName)) {
            int algorithm = CryptoMappings.hashIdFromName(fallbackHashName);
            this.setHashAlgorithm(algorithm);
        } else if (hashAlgorithm != 0 && hashAlgorithm != Short.MAX_VALUE) {
            this.setHashAlgorithm(hashAlgorithm);
        } else {
            this.setHashAlgorithm(28932);
        }

        if (SBStrUtils.stringStartsWith(this.url, "virtual://", true)) {
            ObnoRixHelper.configureVirtualTimestamp(this, this.url, true);
        }
    }

    public final void addCallback(MessageHandler handler) {
        if (this.callbacks == null) {
            this.callbacks = new ArrayList();
        }

        this.callbacks.add(handler);
    }

    public static String statusName(int serverResult) {
        switch (serverResult) {
            case 0:
                return "Granted";
            case 1:
                return "Granted With Modifications";
            case 2:
                return "Rejection";
            case 3:
                return "Waiting";
            case 4:
                return "Revocation Warning";
            case 5:
                return "Revocation Notification";
            case 6:
                return "Key Update Warning";
            default:
                // Any value outside 0 to 6 maps to "Unknown".
                return "Unknown";
        }
    }

    @Override
    public final void Destroy() {
        this.url = "";
        super.Destroy();
    }

    @Override
    public final int timestamp(byte[] hash, TElTSPReply reply) {
        int attempt = 0;
        int result;
        do {
            attempt++;
            // Handlers added through addCallback, if any, run before every attempt, retries
            // included.
            int count = this.callbacks == null ? 0 : this.callbacks.size();
            for (int index = 0; index < count; index++) {
                ((MessageHandler) this.callbacks.get(index)).handleMessage(this);
            }

            reply.ServerResult = 2;
            reply.FailureInfo = 25;
            reply.ReplyCMS = SBUtils.emptyArray();
            // A missing URL or a hash algorithm of 0 returns 83971 at once, with no retry.
            if (ValueUtils.isNullOrEmpty(this.url) || this.getHashAlgorithm() == 0) {
                this.doTSPError(83971, reply.ServerResult, reply.FailureInfo, "");
                return 83971;
            }

            try {
                if (this.isNetworkUrl()) {
                    if (this.httpsClient == null) {
                        this.httpsClient = new TElHTTPSClient((Object) null);
                    }

                    // The HTTP TSP client is built once, with its error event bound to this
                    // object. Hash, policy and URL are copied on every attempt, so changes made
                    // through configure take effect on the next call.
                    if (this.tspClient == null) {
                        this.tspClient = new TElHTTPTSPClient((Object) null);
                        this.tspClient.setOnTSPError(new TSBTSPErrorEvent(this));
                    }

                    this.tspClient.setHTTPClient(this.httpsClient);
                    this.tspClient.setHashAlgorithm(this.getHashAlgorithm());
                    this.tspClient.setReqPolicy(this.getReqPolicy());
                    this.tspClient.setURL(this.url);
                    result = this.tspClient.timestamp(hash, reply);
                } else {
                    ObnoRixHelper.configureVirtualTimestamp(this, this.url, false);
                    result = super.timestamp(hash, reply);
                }
            } catch (Exception e) {
                // Exceptions the default handler claims are rethrown. Any other exception is
                // reported and recorded as 81924, which lets the loop try again.
                if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                    throw e;
                }

                this.doTSPError(81924, reply.ServerResult, reply.FailureInfo, e.getMessage());
                result = 81924;
            }
        } while (result != 0 && this.maxAttempts > attempt);

        return result;
    }
}
