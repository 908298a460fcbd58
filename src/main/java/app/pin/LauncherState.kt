package app.pin

/** The launcher's UI state: the same thing as SignplySdkDniState. */
typealias LauncherState = SignplySdkDniState
