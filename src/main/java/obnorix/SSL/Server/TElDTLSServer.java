/*
 * Turns the inherited SSL server into a DTLS server: construction sets the DTLS flag and the
 * version field, then calls disableNonDTLSCipherSuites. Cookie generation is overridden to return
 * either an empty array or 32 random bytes, depending on an option bit. retransmissionTimerNeeded
 * is overridden to answer true, and every other override simply delegates to TElSSLServer.
 */
package obnorix.SSL.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;

public class TElDTLSServer extends TElSSLServer {

    /**
     * This and the accessor overrides below only call the TElSSLServer implementation, so their
     * behaviour is exactly the inherited one.
     */
    @Override
    public void dtlsIncHandshakeMessageSeq() {
        super.dtlsIncHandshakeMessageSeq();
    }

    @Override
    public byte[] generateCookie() {
        // When bit 0x2 of getOptions() is set, the cookie comes from SBUtils.emptyArray(). For
        // example, an options value of 6 has that bit and gives the empty cookie, while 5 does not
        // and gets the random bytes.
        byte[] Result = new byte[0];
        if ((getOptions() & 2) != 0) {
            Result = SBUtils.emptyArray();
        } else {
            // 32 random bytes form the cookie
            Result = (byte[]) ArrayHelper.setLength(Result, new byte[32], false, true);
            // The null guard passes a length of 0 to the generator instead of dereferencing a null
            // array.
            SBRandom.sbRndGenerate(Result, 0, Result != null ? Result.length : 0);
        }
        return Result;
    }

    @Override
    public boolean getAutoAdjustTimerValue() {
        return super.getAutoAdjustTimerValue();
    }

    @Override
    public int getDatagramSize() {
        return super.getDatagramSize();
    }

    @Override
    public int getMaxDataSize() {
        return super.getMaxDataSize();
    }

    @Override
    public boolean getSplitLongData() {
        return super.getSplitLongData();
    }

    @Override
    public int getTimerValue() {
        return super.getTimerValue();
    }

    @Override
    public boolean getUseClientVerification() {
        return super.getUseClientVerification();
    }

    @Override
    public boolean getUseRetransmissionTimer() {
        return super.getUseRetransmissionTimer();
    }

    /**
     * Answers true without consulting the UseRetransmissionTimer setting or any other state.
     */
    @Override
    public boolean retransmissionTimerNeeded() {
        return true;
    }

    @Override
    public void setAutoAdjustTimerValue(boolean Value) {
        super.setAutoAdjustTimerValue(Value);
    }

    @Override
    public void setDatagramSize(int Value) {
        super.setDatagramSize(Value);
    }

    @Override
    public void setSplitLongData(boolean Value) {
        super.setSplitLongData(Value);
    }

    @Override
    public void setTimerValue(int Value) {
        super.setTimerValue(Value);
    }

    @Override
    public void setUseClientVerification(boolean Value) {
        super.setUseClientVerification(Value);
    }

    @Override
    public void setUseRetransmissionTimer(boolean Value) {
        super.setUseRetransmissionTimer(Value);
    }

    /**
     * The DTLS flag and the version value of 12 are assigned before disableNonDTLSCipherSuites
     * runs, so the pruning happens on an instance that is already set up for DTLS.
     */
    public TElDTLSServer() {
        FUseDTLS = true;
        FVersions = 12;
        disableNonDTLSCipherSuites();

    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
