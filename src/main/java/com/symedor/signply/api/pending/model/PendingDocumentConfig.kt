/*
 * Gson-mapped settings that place and label the signature widget for a pending document, where
 * nullable fields may be missing from the JSON. getSignplySDKWidgetCustomText turns the Base64
 * custom text into a list of sized text lines for the SDK.
 */
package com.symedor.signply.api.pending.model

import android.util.Base64
import com.symedor.signplysdk.data.SignplySDKWidgetCustomText
import com.symedor.signplysdk.data.SignplySDKWidgetType
import com.google.gson.annotations.SerializedName

data class PendingDocumentConfig (
    @SerializedName("documentName")
    val documentName: String,
    @SerializedName("documentDescription")
    val documentDescription: String?,
    @SerializedName("widgetType")
    val widgetType: SignplySDKWidgetType,
    @SerializedName("widgetFloatText")
    val widgetFloatText: String?,
    @SerializedName("widgetFloatGapX")
    val widgetFloatGapX: Int?,
    @SerializedName("widgetFloatGapY")
    val widgetFloatGapY: Int?,
    @SerializedName("widgetFieldname")
    val widgetFieldname: String?,
    @SerializedName("widgetPage")
    val widgetPage: Int?,
    @SerializedName("widgetX")
    val widgetX: Int?,
    @SerializedName("widgetY")
    val widgetY: Int?,
    @SerializedName("widgetWidth")
    val widgetWidth: Int?,
    @SerializedName("widgetHeight")
    val widgetHeight: Int?,
    @SerializedName("widgetCustomTextB64")
    val widgetCustomTextB64: String
) {
    /**
     * Never throws. Any decode or parse failure is printed, and the lines collected up to that
     * point are returned, so bad input gives a shorter or empty list.
     */
    fun getSignplySDKWidgetCustomText (): List<SignplySDKWidgetCustomText> {
        val widgetCustomText: ArrayList<SignplySDKWidgetCustomText> = arrayListOf()
        try {
            val customText = String(Base64.decode(widgetCustomTextB64, Base64.DEFAULT), Charsets.UTF_8)
            // For example, `<X><Line Size="10">Hi</Line>` splits into `<X`, `<Line Size="10"`,
            // `Hi</Line` and an empty last piece. `<X` is skipped, 10 becomes the size, and Hi is
            // added at size 10. The empty piece then fails parseInt, which ends the loop through
            // the catch.
            val trozos = customText.split(">")
            // se salta el primer trozo; los impares llevan el tamaño y los pares el texto
            var tam = 8
            var contador = -1
            for(cad in trozos){
                contador++
                if (contador == 0) continue
                if (contador % 2 == 1){
                    // Only the tag prefix and the quotes are stripped, so any other leftover text
                    // makes parseInt throw.
                    val tamCar = cad.replace("<Line Size=", "").replace("\"", "")
                    tam = Integer.parseInt(tamCar)
                }
                if (contador % 2 == 0){
                    val cadFinal = cad.replace("</Line", "")
                    widgetCustomText.add(SignplySDKWidgetCustomText(cadFinal, tam))
                }
            }
        }
        catch (e: Exception){
            e.printStackTrace()
        }
        return widgetCustomText
    }

    companion object{
        /**
         * Fallback config with a fixed widget on page 1 at 0,0, sized 150 by 75, with no float
         * text, gaps or field name.
         */
        fun createDefaultPendingDocumentConfig(): PendingDocumentConfig{
            return PendingDocumentConfig(
                "default_document.pdf",
                "",
                SignplySDKWidgetType.Fixed,
                null,
                null,
                null,
                null,
                1,
                0,
                0,
                150,
                75,
                ""
            )
        }
    }
}
