/*
 * Wraps several RegisterActionDto entries as a single request's actions list.
 */
package com.symedor.signply.data.remote.model

data class RegisterActionDtoRequest(
    val actions: List<RegisterActionDto>
)
