package obnorix.PKI;

/**
 * The refs-only timestamps ("rfsTst") of a JAdES signature: a timestamp container with no members
 * of its own, a distinct type so that they are told apart from the other timestamps.
 */
public class TElJAdESRefsOnlyTimestamps extends TElJAdESTimestampContainer
{
}
