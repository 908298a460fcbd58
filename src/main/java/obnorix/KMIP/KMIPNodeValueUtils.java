/*
 * Reads one child node's byte-array value and returns it through cloneArray as a separate array.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;

public abstract class KMIPNodeValueUtils {
    public static byte[] getChildValueBytes(TElKMIPNode node, int nodeIndex) {
        return SBBufferUtils.cloneArray(node.getChildNode(nodeIndex).getValueAsByteArray());
    }
}
