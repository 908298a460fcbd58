package obnorix.Base;

/** Frame of TElGOSTBase.init for its nested calcPair. */
final class CalcPairVars
{
	int last;
	int hidden;
}
