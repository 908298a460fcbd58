/*
 * Names three cases, LOCAL, PENDING and REMOTE, which carry no data.
 */
package com.symedor.signply.presentation.main

enum class CurrentFragmentEnum {
    LOCAL, PENDING, REMOTE
}
