/*
 * Base URL ending in a slash, which Retrofit needs to resolve relative endpoint paths.
 */
package com.symedor.signply.api.file_private

object SIGNplyFilePrivateConstants {
    const val BASE_URL = "https://files.example/"
}
