package obnorix.SSH;

/**
 * State of the SSH protocol engine; the engine classes that step through it are not in this tree.
 */
public enum TSSH1State {
}
