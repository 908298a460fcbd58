package model

class SignConfig {
    var placement: WidgetPlacement = WidgetPlacement()
    var biometricInfo: BiometricInfo = BiometricInfo()
}
