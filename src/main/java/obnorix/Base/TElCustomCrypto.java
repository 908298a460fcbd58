package obnorix.Base;

/**
 * Common base of the symmetric and public-key crypto classes.
 */
public class TElCustomCrypto extends TSBBaseObject
{
}
