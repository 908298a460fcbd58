/*
 * Callback contract that fills a supplied TElStringList with entries.
 */
package app.signing;

import obnorix.Base.TElStringList;

public interface StringListFiller {
    void fill(final TElStringList outList);
}
