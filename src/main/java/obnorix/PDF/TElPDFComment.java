package obnorix.PDF;

import obnorix.Base.SBBufferUtils;

// A PDF comment: its raw data is the '%' and the text up to and including the line end
public class TElPDFComment extends TElPDFObject {

    public TElPDFComment(TElPDFFile file) {
        super(file);
    }

    public TElPDFComment() {
    }

    // The comment's text after the '%', line end included
    public byte[] getComment() {
        int len = (FData != null) ? FData.length : 0;
        if ((len > 0) && (FData[0] == '%'))
            return SBBufferUtils.cloneArray(FData, 1, len - 1);
        return SBBufferUtils.cloneArray(FData);
    }

    // Creates a copy of the PDF object
    @Override
    public TElPDFObject createCopy() {
        TElPDFComment result = new TElPDFComment(FFile);
        copyBaseProps(result);
        result.FData = SBBufferUtils.cloneArray(FData);
        return result;
    }
}
