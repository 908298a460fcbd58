package obnorix.PDF;

// Parser token for the endobj keyword that closes an indirect object; read1Obj returns it and the readers stop on it
public class TPDFEndObj extends TElPDFObject {

    public TPDFEndObj(TElPDFFile file) {
        super(file);
    }
}
