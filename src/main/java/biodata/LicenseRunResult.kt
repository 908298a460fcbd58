package biodata

/**
 *  This class contains the values of the license activated
 */
data class LicenseRunResult(
    /**
     * This value is -1 before activation
     */
    var result: Int = -1,
    var user: String = "",
    var company: String = "",
    var ids: String = "",
    var extra: String = "",
) {

    /**
     * Output is labelled EssLicenseRunResult rather than the class name, with fields in
     * constructor order.
     */
    override fun toString(): String {
        return "EssLicenseRunResult(result=$result, user=$user, company=$company, ids=$ids, extra=$extra)"
    }
}
