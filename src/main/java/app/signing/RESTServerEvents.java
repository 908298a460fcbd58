package app.signing;

/**
 * Adds no members of its own to HTTPServerEvents.
 */
public interface RESTServerEvents extends HTTPServerEvents {
}
