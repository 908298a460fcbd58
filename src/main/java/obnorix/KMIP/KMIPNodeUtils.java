/*
 * Adds a value under one child of a parent node, then returns the child at that index from another
 * node.
 */
package obnorix.KMIP;

public abstract class KMIPNodeUtils {

    public static TElKMIPNode addChildAndGetNode(TElKMIPNode parent, int nodeIndex, TElKMIPNode value, TElKMIPNode newNode) {
        int childIndex = parent.getChildNode(nodeIndex).addChildNode(value);
        return newNode.getChildNode(childIndex);
    }
}
