/*
 * Checks a Base64 PEM license certificate against a CA certificate built into the class, against
 * its validity period and against a package name, and reports the outcome as a numeric code in a
 * LicenseRunResult. The CA text is decoded when the validator is constructed. validateLicense then
 * loads both certificates, checks the license with the CA, copies four custom extensions into the
 * result and matches the package list. One result object is held in a field, and each call fills
 * it in and returns it.
 */
package biodata

import android.util.Base64
import app.crypto.text.StringDecoder
import obnorix.Base.SBDateUtils
import obnorix.Base.SBStrUtils
import obnorix.Base.TElX509Certificate

class LicenseValidator () {

    /**
     * This class never recreates this object, so values set by one validateLicense call stay on it
     * for the next call unless they are overwritten.
     */
    val result: LicenseRunResult = LicenseRunResult()
    /**
     * Decoded once per instance; if decoding yields null, every call returns -20.
     */
    val sCACert : String? = StringDecoder.decode("MYxFYpiF5zNgTFOlwkRuCNDZexJnkPd7U52Z8E5EgnmsH1iebfAArH9Oe5i2fOttYMeB5vOL5zVZyMD9b9ZExBxXMs2q+M6xkYiJINNclTqBmAsfCAJxSQfY+WcTCHcK9YEQnxxvPtNalcndrbVLYK91QZmY2WB8SUSJfWkEmHnvBe5t4RtNWCC2V6Pu18Z8XlWbYo0l4/wWFb7I6G41gK2CEflUez6hh4ej+TuLOo3BpMYVDuEKAs1t4GiGvgR8M5zVE/1ozJmoezvcNuwb/ibvrLdiMKehHIyfd4b25Sn05SGueveVngV2K8ZOkJ8UPAGlyoeBQuElM8L3YAQwXvH9uB/kYtl6jIZ/5UfuJW888xMGixkZWWl9Yg+MSwCf6k1fce861rXPelhGwXzPPAuXwmAK1x1PfX3DWUcGM5cNbROKnHlMfOCr+NM5y1bSQfE2LH4FuqgoG8aZofevOqxO9lsGkPAmZgHLatXhlHl+mFrxaVpUsnDOEOmcPX9iRuNMNm0ztdmYDrscnbOVyPJc8XA85FwLYD4kiWM4dsk3BbTs/B9GoFkweUwhHj0XSXbz/sZu3MNv7jMK+uYWNHrhw4rvgmV3qLkcwSsed4PM+FB7PeJMBLjZ9IKMkO2yL52gjGBB4lUlurWswAK+exEWn9Yfi2uUHs9L0pH+++DAP0yk+JRKh9+xR2kOPbjWkVqyFLeBlc+6fpwigjS8gMlUrxgdH262sSPBKWWKGjILb3dyQ6edF13uXVFZQhEmbBLykWcTqHPs0pAr/mZ1d6do7yyoVPTHzj1Cli67V9pEYMT14O6ONw2i6g9bZrIBjxfSxVLFwIDWh8+jX4qXSVXV5l6EC3/Gx4/zSMUrULEmiPJ4yxdaI99ZbDo7gYZemQlpLPOc5YS/OI7E1bjrLYNnUD6dVkKNM2wlWItYjvptMJMGqdsQWlESeihyL+fEmFuJGGV26PA8yy4HXX4Why35AAlk+IXa8eImJtYWvwTo3vWtZMCqvUbTZKypWB74q15AhRceRFcNvWAkLWhlbYhVUsEQAfMw+dBNTk+c52pY+gMbqr7zGFprW82rglXyCWYfJ5g+N+/zRM3c3hhkJzQrrSe80TREDwmCZ1aXpxY6c22ZHLl3fRH6teurJ4CNIQIH4g5VbIu9Bbjie1Gjn2hwOsARFBaQxKdUOAnyBmYbRAe0aYW+js353GO78zuVnRadFNRg6WrT8y+KEAUpBKuyiPxorL6jcRQPXzexFPgWh4obnqNayL2JyUagUg8KEeYOgyoIs/SXF7wYwplVIUzBPyjd6LZMdd+3CwVg1xgUYVXbqBcHdRkIfVg+0XuPTWh5Ld2hlM2HylaYhJtEBqYPR4TC9pftD209HsBQyBAfeEgbWTbUjYZPfw04qqBecBvjoVpjTFAVpwikHu1+SSRDzXy8IC8ZKSD5vu4zsaOfiJkBtmEq3NlNJWPHeTUqgQEKx2WJtsvQfc2acJQcqNCtyYJWRueL+vX+5Q3LvDhYfV/DxgC2PTo1c6d4BC50bFnI5dbt4E5aPI8gd9OtRrSZ/4wa0xNBacwPT3Zs202fwpp+aToc4Xopto1FCNeOYb8zwKSIStQxa9iHObzW1Rl8LhcRm2IBqLhiP3AHlvG8y/NvSvGXmvy9IiYha2YnGIH3vCixrhrSVUALwPB+NV4r0YZ8Tgaq/H/tLJntvUb4w5F5EnokepKs8a3DxVPgSufZJb3GygTP6PyzWxjS0d7K2BrFk0pODZx2h8+THOaUYhWPDGBuYCfv0ebn1gyagL7wghl3z8Y7Ny3Fu+KghbgHyLBje7snXi3CKmIbSDWzagtfZYegjRUTph5mFnwwT/5s4ouc9ygY3dwaKg73D7NoJOF7YLfi7v2T+N8MEADu3CAmRRuFa32mTaUTM6vZDgdPmJKuvzShGLx2Rakd9CMCDtSBRqufTdZJzDPhys/k81l0vSQUQVanEIJpRq1C/c4N7XLKSAx+mA/LErkl1tmdFLE7O8EOTzeAuY+r/TxrITAq+ixW8KFH3UbGkHRYBuWnRmdQAkajp1Q7S7uHGKqPSBufnABqmLdZhOlgr25cc9ljQx6RX6gSOhsKGNSIwZP03WAV6t8j+87NnJtJiwDYKqEH2J6Je3dWhOQzxfGkXgg2buGgry1CrgmP5xMH4pgEId5P6g0YZw45XNvseFOfCn5A1XDqB5tner7aWuokgQJxn5x360oQi7flK4wNuj7WKUkuNDsnF6HPjvlP/GeunFAXy+ujsGF6BGeWfDKMKlJaRgL5qNxBmdgLslVQ5qcL6ez6ZXONymkSyX0ub28NVgaZ+Mh9T+TLeEzqlEWGWSTxWh8ahLTcfGN1DSt1j0vcHbKXYPvL1c1lbH0NaiMBPCdsGRlDht7b8a+EZXnAbJOWgRyLmEtKnVAQpgFZNTcxdQS+0DpZPsasJo2vEO/qGISouaEQFAIHHt3RP3A=")

    /**
     * Result codes are: -20 no CA text, -3 CA does not load, 2 license does not parse, -10 CA
     * check fails, 3 outside the validity window, 5 package not listed, 1 accepted, and -1 for any
     * Exception thrown along the way.
     */
    fun validateLicense(licenseB64: String, packageName: String) : LicenseRunResult {
        try {
            if( sCACert == null )
                return result.also { it.result = -20 }

            val ca = TElX509Certificate()
            // Kotlin's toByteArray encodes the CA text as UTF-8, and loadFromBufferAuto is given
            // an empty password; any nonzero return is treated as failure.
            val caData = sCACert.toByteArray()
            if (ca.loadFromBufferAuto(caData,0,caData.size, "") != 0)
                return result.also { it.result = -3 }

            val cert = TElX509Certificate()
            // Malformed Base64 makes decode throw IllegalArgumentException, which the catch below
            // turns into -1.
            val data = Base64.decode(licenseB64, Base64.DEFAULT)
            if( cert.loadFromBufferPEM(data, "") != 0)
                return result.also { it.result = 2 }

            if( !cert.validateWithCA(ca) ) {
                return result.also { it.result = -10 }
            }

            // Both bounds are inclusive, and the current time is read separately for each bound.
            if( cert.validFrom <= SBDateUtils.utcNow() && cert.validTo >= SBDateUtils.utcNow() ) {
                val count = cert.extensions.otherCount
                // Each extension is looked up by index. Unrecognised OIDs are ignored, and if an
                // OID repeats, the last value wins.
                repeat(count) {
                    val oid = SBStrUtils.oidToStr(cert.extensions.getOtherExtension(it).oid)
                    val value = SBStrUtils.defEncodingToStr(cert.extensions.getOtherExtension(it).value)
                    when (oid) {
                        "1.36.105.99.101.110.99.105.97.65.80.90.0" -> result.user = value
                        "1.36.105.99.101.110.99.105.97.65.80.90.1" -> result.company = value
                        "1.36.105.99.101.110.99.105.97.65.80.90.2" -> result.ids = value
                        "1.36.105.99.101.110.99.105.97.65.80.90.3" -> result.extra = value
                    }
                }
                // An empty package list accepts any package
                if (result.ids.isNotEmpty()) {
                    // Entries are compared exactly, without trimming. With ids "com.a,com.b",
                    // package "com.b" gives 1, while "com.c" or " com.b" gives 5.
                    result.ids.split(",").forEach {
                        if (it.compareTo(packageName) == 0)
                            return result.also { it.result = 1 }
                    }
                    return result.also { it.result = 5 }
                }
                return result.also { it.result = 1 }
            }
            // A certificate outside its validity window returns 3 before any extension is read.
            return result.also { it.result = 3 }
        } catch (e: Exception)
        {
            // Only Exception is caught; Errors still propagate to the caller.
            return result.also { it.result = -1 }
        }
    }
}
