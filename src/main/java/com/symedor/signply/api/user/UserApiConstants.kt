/*
 * Holds a single compile-time constant with the auth service's base URL.
 */
package com.symedor.signply.api.user

class UserApiConstants {

    companion object {
        const val BASE_URL = "https://auth-service.example/"
    }
}
