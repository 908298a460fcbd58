/*
 * Holds eight owned lists in two identical groups, each of two certificate lists, a CRL store and
 * an OCSP list, plus three counters. Five current references start on the first five lists.
 * resetAll empties all eight lists and resets the counters.
 */
package app.signing;

public final class TransferBuffers extends MessageBase {
    public final CertificateSpecList slotOne = new CertificateSpecList();
    public final CertificateSpecList slotTwo = new CertificateSpecList();
    public final CrlStore slotThree = new CrlStore();
    public final OcspResponseList slotFour = new OcspResponseList();
    public final CertificateSpecList slotFive = new CertificateSpecList();
    public final CertificateSpecList slotSix = new CertificateSpecList();
    public final CrlStore slotSeven = new CrlStore();
    public final OcspResponseList slotEight = new OcspResponseList();
    /**
     * The current references are set only in the constructor. resetAll leaves them pointing
     * wherever they were last assigned.
     */
    public CertificateSpecList currentSlotOne;
    public CertificateSpecList currentSlotTwo;
    public CrlStore currentSlotThree;
    public OcspResponseList currentSlotFour;
    public CertificateSpecList currentSlotFive;
    public int sequence;
    public int position;
    public int phase;

    public TransferBuffers() {
        this.currentSlotOne = this.slotOne;
        this.currentSlotTwo = this.slotTwo;
        this.currentSlotThree = this.slotThree;
        this.currentSlotFour = this.slotFour;
        this.currentSlotFive = this.slotFive;
        // Runs after the current references are set, so a new instance starts with empty lists,
        // sequence and position at 0, and phase at 1.
        this.resetAll();
    }

    public final void resetAll() {
        this.slotOne.onClear();
        this.slotOne.clearElements();
        this.slotTwo.onClear();
        this.slotTwo.clearElements();
        this.slotThree.onClear();
        this.slotThree.clearElements();
        this.slotFour.onClear();
        this.slotFour.clearElements();
        this.slotFive.onClear();
        this.slotFive.clearElements();
        this.slotSix.onClear();
        this.slotSix.clearElements();
        this.slotSeven.onClear();
        this.slotSeven.clearElements();
        this.slotEight.onClear();
        this.slotEight.clearElements();
        this.sequence = 0;
        this.position = 0;
        // phase restarts at 1, not 0, matching the state of a new instance.
        this.phase = 1;
    }
}
