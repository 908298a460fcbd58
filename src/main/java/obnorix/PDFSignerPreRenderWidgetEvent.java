package obnorix;

import java.util.EventObject;

/**
 * is fired to provide custom rendering of the signature image.
 */
public class PDFSignerPreRenderWidgetEvent extends EventObject {

    /**
     * Set to true to add another widget.
     */
    public boolean addAnother = false;
    /**
     * Set to true to reset another widget.
     */
    public boolean resetAnother = false;

    /**
     * addAnother and resetAnother both start false, so a fresh event asks for neither.
     */
    public PDFSignerPreRenderWidgetEvent(Object source) {
        super(source);
    }
}
