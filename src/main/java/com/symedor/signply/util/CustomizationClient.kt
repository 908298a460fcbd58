package com.symedor.signply.util

/**
 * The build's customisation: a test-lab build signs a bundled file instead of picking one, and an
 * external client's build cannot be reconfigured from a customisation file. This build is neither.
 */
object CustomizationClient {
    val isFirebaseLab = false

    fun isExternal() = false
}
