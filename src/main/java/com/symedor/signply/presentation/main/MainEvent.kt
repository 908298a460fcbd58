/*
 * Events sent to MainViewModel; the one shown carries a chosen navigation index.
 */
package com.symedor.signply.presentation.main

sealed class MainEvent{
    data class OnIndexSelected(val selectedNavIndex:Int):MainEvent()
}
