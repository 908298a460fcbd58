package com.symedor.signply.data.repository

import com.symedor.signply.data.mapper.toUser
import com.symedor.signply.data.mapper.toUserEntity
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.data.remote.model.PatchRequestBody
import com.symedor.signply.domain.model.User
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.domain.util.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException

class UserRepositoryImpl(
    private val api: SignplyApi
) : UserRepository {

    // Patches the company on the server only when it differs from the stored user, then
    // refreshes the local copy. Network failures just end the loading state.
    override fun updateCompany(company: String): Flow<Resource<User>> = flow {
        try {
            val current = getUserFromDb()
            // A missing stored user or an unchanged company ends the flow without emitting
            // anything, not even Loading.
            if (current?.company == company) return@flow
            val id = current?.id ?: return@flow
            emit(Resource.Loading())

            val response = api.updateUser(
                id,
                listOf(PatchRequestBody(path = "company", value = company))
            )
            if (!response.isSuccessful) {
                emit(Resource.Loading(false))
                return@flow
            }
            // The server copy is fetched again, so the saved user matches the server rather than a
            // local edit.
            val refreshed = api.getUser(current.id).toUserEntity()
            // Only the save changes context, because emitting from another context would break the
            // flow's context rule.
            withContext(Dispatchers.IO) { saveUserEntity(refreshed) }
            emit(Resource.Success(refreshed.toUser()))
            emit(Resource.Loading(false))
        } catch (e: IOException) {
            emit(Resource.Loading(false))
        } catch (e: HttpException) {
            emit(Resource.Loading(false))
        }
    }
}
