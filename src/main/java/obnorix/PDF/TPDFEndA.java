package obnorix.PDF;

// Parser token for the ] that closes an array; read1Obj returns it and the readers stop on it
public class TPDFEndA extends TElPDFObject {

    public TPDFEndA(TElPDFFile file) {
        super(file);
    }
}
