package com.symedor.signply.api.psc

class PSCApiConstants {

    companion object {
        /**
         * Keeps the trailing slash so Retrofit resolves relative paths like "History" under v40.
         */
        const val BASE_URL = "https://psc-api.example/PSC/v40/"

    }
}
