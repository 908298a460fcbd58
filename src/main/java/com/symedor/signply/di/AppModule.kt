/*
 * Builds app-wide singletons for networking and storage: Gson, a header-logging interceptor, the
 * token interceptor, four Retrofit APIs each on its own OkHttp client, and the Room database.
 * SignplyApi and IncreasedTimeoutSignplyApi send requests through AccessTokenInterceptor, the
 * legacy API uses basic auth instead, and the Drive API only logs. Hilt calls each provider at
 * most once per app, so all consumers share one instance of each.
 */
package com.symedor.signply.di

import android.app.Application
import android.content.Context

import androidx.room.Room

import com.symedor.signply.data.local.SignplyDatabase
import com.symedor.signply.data.remote.GoogleDriveApi
import com.symedor.signply.data.remote.IncreasedTimeoutSignplyApi
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.data.remote.SignplyLegacyApi
import com.symedor.signply.data.remote.util.AccessTokenInterceptor
import com.symedor.signply.data.remote.util.BasicAuthInterceptor
import com.symedor.signply.data.repository.RefreshTokenRepository
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.create

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Default server root; Retrofit rejects a base URL whose path does not end in a slash, so any
     * override must keep the trailing slash too.
     */
    const val BASE_URL = "https://backend.example/"
    /** The JVM system property signply.baseUrl, when set, points every client at another server. */
    private val baseUrl = System.getProperty("signply.baseUrl") ?: BASE_URL
    /**
     * Read and write timeout for IncreasedTimeoutSignplyApi only; the other clients keep OkHttp's
     * 10-second defaults.
     */
    private const val apiRequestTimeOutInSeconds = 20L

    @Provides
    @Singleton
    fun provideGsonBuilder(): Gson {
        return GsonBuilder().create()
    }

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        // Dumps only the headers, not the bodies; the Authorization header is masked
        return HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS).apply {
            redactHeader("Authorization")
        }
    }

    @Provides
    @Singleton
    fun provideAccessTokenInterceptor(refreshRepository: RefreshTokenRepository)
            : AccessTokenInterceptor {
        // Singleton, so the SignplyApi and IncreasedTimeoutSignplyApi clients share one
        // interceptor and one RefreshTokenRepository.
        return AccessTokenInterceptor(refreshRepository)
    }

    @Provides
    @Singleton
    fun provideOkHttpClientBuilder(
        accessTokenInterceptor: AccessTokenInterceptor,
        httpLoggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient.Builder {
        // Base builder for SignplyApi, holding just the token interceptor with default timeouts;
        // provideSignplyApi calls build() on it.
        val okHttpClient = OkHttpClient.Builder().apply {
            addInterceptor(accessTokenInterceptor)
        }
        return okHttpClient
    }

    @Provides
    @Singleton
    fun provideIncreasedTimeoutSignplyApi(
        gson: Gson,
        accessTokenInterceptor: AccessTokenInterceptor,
        httpLoggingInterceptor: HttpLoggingInterceptor
    ): IncreasedTimeoutSignplyApi {
        // A separate builder rather than the shared one, so the longer timeouts reach only this
        // client.
        val newBuilder = OkHttpClient.Builder().apply {
            addInterceptor(accessTokenInterceptor)
            writeTimeout(apiRequestTimeOutInSeconds, TimeUnit.SECONDS)
            readTimeout(apiRequestTimeOutInSeconds, TimeUnit.SECONDS)
        }
        // create() takes its service type from the declared return type, so changing the return
        // type changes the interface Retrofit implements.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(newBuilder.build())
            .build()
            .create()
    }

    @Provides
    @Singleton
    fun provideSignplyApi(gson: Gson, okHttpClientBuilder: OkHttpClient.Builder): SignplyApi {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClientBuilder.build())
            .build()
            .create()
    }

    @Provides
    @Singleton
    fun provideSignplyDatabase(app: Application): SignplyDatabase {
        // The file name picks the on-disk database; renaming it makes Room open a new, empty
        // database.
        return Room.databaseBuilder(
            app,
            SignplyDatabase::class.java,
            "signply.db"
        ).build()
    }

    @Provides
    @Singleton
    fun provideLegacyApi(gson: Gson, httpLoggingInterceptor: HttpLoggingInterceptor): SignplyLegacyApi {
        // This client must not add AccessTokenInterceptor: that interceptor needs
        // RefreshTokenRepository, which needs SignplyLegacyApi, so Dagger would report a
        // dependency cycle.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(BasicAuthInterceptor("<USERNAME>", "<PASSWORD>"))
            .build()

        return Retrofit.Builder().baseUrl(baseUrl).client(
            okHttpClient
        ).addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create()
    }

    @Provides
    @Singleton
    fun provideGoogleDriveApi(
        gson: Gson,
        httpLoggingInterceptor: HttpLoggingInterceptor
    ): GoogleDriveApi {
        // Only the logging interceptor is added, so Drive requests carry no token from
        // AccessTokenInterceptor.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor)
            .build()

        return Retrofit.Builder().baseUrl(System.getProperty("signply.baseUrl") ?: "https://www.googleapis.com/").client(
            okHttpClient
        ).addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create()
    }
}
