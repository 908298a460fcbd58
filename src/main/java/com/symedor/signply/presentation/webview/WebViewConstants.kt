/*
 * Holds fixed query suffixes and full page addresses as compile-time constants, so they are
 * inlined wherever they are used and can be concatenated at compile time. The three suffix values
 * start with a question mark, so they fit only a base address that has no query yet. The full
 * addresses mostly come in Spanish and English pairs that differ in the language segment of the
 * path.
 */
package com.symedor.signply.presentation.webview

object WebViewConstants {
    const val DEFAULT_UTM_CONTACT = "?CTA=botonContactar"
    /**
     * Equals the CTA=Suscribir parameter followed by every parameter of DEFAULT_UTM, joined with
     * an ampersand.
     */
    const val DEFAULT_UTM_SUBSCRIBE = "?CTA=Suscribir&utm_source=App40Users&utm_medium=MobileApp&utm_campaign=InApp&utm_term=&utm_content=CTA"
    const val DEFAULT_UTM = "?utm_source=App40Users&utm_medium=MobileApp&utm_campaign=InApp&utm_term=&utm_content=CTA"
    const val DEFAULT_URL_SDK = "https://www.esign-vendor.example/mobile-sdk?req=app_android"
    const val DEFAULT_URL_PRIVACY_POLICY = "https://www.esign-vendor.example/politica-de-privacidad?req=app_android"
    const val DEFAULT_URL_HOME_ES = "https://www.esign-vendor.example/es-inapp-inicio?utm_source=App40Users&utm_medium=MobileApp&utm_campaign=InApp&utm_term=&utm_content=CTA"
    const val DEFAULT_URL_HOME_EN = "https://www.esign-vendor.example/en-inapp-home?utm_source=App40Users&utm_medium=MobileApp&utm_campaign=InApp&utm_term=&utm_content=CTA"
    const val DEFAULT_URL_FAQ_ES = "https://www.esign-vendor.example/es-inapp-faqs?utm_source=App40Users&utm_medium=MobileApp&utm_campaign=InApp&utm_term=&utm_content=CTA"
    const val DEFAULT_URL_FAQ_EN = "https://www.esign-vendor.example/en-inapp-faqs?utm_source=App40Users&utm_medium=MobileApp&utm_campaign=InApp&utm_term=&utm_content=CTA"
    const val DEFAULT_URL_SUBSCRIBE_ES = "https://www.esign-vendor.example/es-inapp-form?CTA=Suscribir&utm_source=App40Users&utm_medium=MobileApp&utm_campaign=InApp&utm_term=&utm_content=CTA"
    const val DEFAULT_URL_SUBSCRIBE_EN = "https://www.esign-vendor.example/en-inapp-form?CTA=Suscribir&utm_source=App40Users&utm_medium=MobileApp&utm_campaign=InApp&utm_term=&utm_content=CTA"
    /**
     * Unlike the home, FAQ and subscribe pairs, the contact pair carries only the CTA parameter
     * and no tracking parameters.
     */
    const val DEFAULT_URL_CONTACT_ES = "https://www.esign-vendor.example/es-inapp-form?CTA=botonContactar"
    const val DEFAULT_URL_CONTACT_EN = "https://www.esign-vendor.example/en-inapp-form?CTA=botonContactar"
}
