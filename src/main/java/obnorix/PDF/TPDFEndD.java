package obnorix.PDF;

// Parser token for the >> that closes a dictionary; read1Obj returns it and the readers stop on it
public class TPDFEndD extends TElPDFObject {

    public TPDFEndD(TElPDFFile file) {
        super(file);
    }
}
