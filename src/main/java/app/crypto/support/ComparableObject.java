package app.crypto.support;

/**
 * The root object under another name.
 */
public class ComparableObject extends EventSender {
}
