package app.crypto.support;

/**
 * The root object under the name most of the library uses; Destroy and Free come from
 * EventSender.
 */
public class DestructibleObject extends EventSender {
}
