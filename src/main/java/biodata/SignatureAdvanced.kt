package biodata

/**
 * Class that defines the advanced configuration of the signature
 */
data class SignatureAdvanced(
    /**
     * Do you use any kind of Time Stamping Protocol (aka: TSA) ? Enabling this will prevent you
     * from repudiating your signature(s). Trust me, it's pretty cool.
     */
    val isTspActivated: Boolean = false,
    /**
     * Your TSA (time stamping protocol) URL
     */
    val tspUrl: String? = null,
    /**
     * Your TSA username. Leave this blank if you don't need to specify a username
     */
    val tspUsername: String?,
    /**
     * Your TSA password. Leave this blank if you don't need to specify a password
     */
    val tspPassword: String?,
    /**
     * Enables Long Term Validation. This will manipulate elements stored in your PDF
     * to be compliant with eIDAS standards, which also will prolong the validity of your signature
     * for several years (aka: it'll keep on being valid even if your certificate gets revoked).
     */
    val isLtvActivated: Boolean
) {

    /**
     * Output is labelled EssSignatureAdvanced. tspUsername, tspPassword and isLtvActivated have no
     * defaults, so every caller passes them. tspUrl stays null unless given, even when
     * isTspActivated is true.
     */
    override fun toString(): String {
        return "EssSignatureAdvanced(isTspActivated=$isTspActivated, tspUrl=$tspUrl, tspUsername=$tspUsername, " +
            "tspPassword=$tspPassword, isLtvActivated=$isLtvActivated)"
    }
}
