package obnorix.SSLClient;

import app.crypto.support.EventSender;

/**
* <p>DTLS protocol session descriptor for client side.</p>
*/
public class TElDTLSClient extends TElSSLClient {
    /**
    * Instantiates a new object of {@link TElDTLSClient} class.
    */
    public TElDTLSClient(EventSender owner) {
        // Both constructors must stay in step. Each turns on DTLS, sets FVersions and drops cipher
        // suites that cannot run over DTLS.
        super(owner);
        FUseDTLS = true;
        FVersions = 28;
        disableNonDTLSCipherSuites();
    }

    /**
    * Instantiates a new object of {@link TElDTLSClient} class.
    */
    public TElDTLSClient() {
        FUseDTLS = true;
        FVersions = 28;
        disableNonDTLSCipherSuites();
    }

    /**
     * Datagrams can be lost, so a DTLS session always needs the retransmission timer.
     */
    @Override
    public boolean retransmissionTimerNeeded() {
        return true;
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
    * <p><b>True</b> if the timer value is adjusted as needed.</p>
    */
    @Override
    public boolean getAutoAdjustTimerValue() {
        // The accessors below only delegate to TElSSLClient, where the behaviour lives.
        return super.getAutoAdjustTimerValue();
    }

    @Override
    public void setAutoAdjustTimerValue(boolean value) {
        super.setAutoAdjustTimerValue(value);
    }

    /**
    * <p>Maximum allowed size of the datagram packets used by DTLS.</p>
    */
    @Override
    public int getDatagramSize() {
        return super.getDatagramSize();
    }

    @Override
    public void setDatagramSize(int value) {
        super.setDatagramSize(value);
    }

    /**
    * <p>The maximum number of bytes the client can send in a single packet.</p>
    */
    @Override
    public int getMaxDataSize() {
        return super.getMaxDataSize();
    }

    /**
    * <p><b>True</b> if long datagrams should be split into several messages.</p>
    */
    @Override
    public boolean getSplitLongData() {
        return super.getSplitLongData();
    }

    @Override
    public void setSplitLongData(boolean value) {
        super.setSplitLongData(value);
    }

    /**
    * <p>The value of the retransmission timer in milliseconds.</p>
    */
    @Override
    public int getTimerValue() {
        return super.getTimerValue();
    }

    @Override
    public void setTimerValue(int value) {
        super.setTimerValue(value);
    }

    /**
    * <p><b>True</b> if the retransmission timer is enabled.</p>
    */
    @Override
    public boolean getUseRetransmissionTimer() {
        return super.getUseRetransmissionTimer();
    }

    @Override
    public void setUseRetransmissionTimer(boolean value) {
        super.setUseRetransmissionTimer(value);
    }

    static  {
        TElDTLSClient.fpc_init_typed_consts_helper();
    }
}
