/*
 * Hilt module in the singleton component that builds Retrofit services over OkHttp with a shared
 * Gson converter, plus the auth, analytics and billing objects that depend on them. Most services
 * take an injected OkHttpClient.Builder and call build() on it; the user and PSC services first
 * attach an authenticator backed by one shared AuthorizationService, while the file-private
 * service builds its own client with fixed timeouts and basic auth. The pending-document API comes
 * from a Retrofit.Builder provided here and built later, and its helper combines that API with
 * preferences, a mapper and the context.
 */
package com.symedor.signply.di

import android.content.Context

import com.symedor.signply.analytic.AnalyticsService
import com.symedor.signply.analytic.AnalyticsServiceImpl
import com.symedor.signply.api.external_web.ExternalWebDocumentService
import com.symedor.signply.api.file_private.SIGNplyFilePrivateService
import com.symedor.signply.api.pending.PendingDocumentApi
import com.symedor.signply.api.pending.PendingDocumentApiHelper
import com.symedor.signply.api.pending.PendingDocumentApiHelperImpl
import com.symedor.signply.api.pending.PendingDocumentNetworkMapper
import com.symedor.signply.api.pending.model.PendingDocumentNetworkEntity
import com.symedor.signply.api.psc.PSCService
import com.symedor.signply.api.user.AppAuthAuthenticator
import com.symedor.signply.api.user.UserService
import com.symedor.signply.model.PendingDocument
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.repository.billing.BillingRepository
import com.symedor.signply.util.BasicAuthInterceptor
import com.symedor.signply.util.EntityMapperReduced
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import net.openid.appauth.AuthorizationService

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Bound under the EntityMapperReduced interface; providePendingDocumentServiceHelper asks for
     * the concrete PendingDocumentNetworkMapper, which Dagger treats as a separate key.
     */
    @Singleton
    @Provides
    fun provideNetworkMapper(): EntityMapperReduced<PendingDocumentNetworkEntity, PendingDocument> {
        return PendingDocumentNetworkMapper()
    }

    @Singleton
    @Provides
    fun providePendingDocumentRetrofit(gson: Gson, okHttpClientBuilder: OkHttpClient.Builder): Retrofit.Builder {
        return Retrofit.Builder()
                .baseUrl("http://localhost/")
            .client(okHttpClientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
    }

    @Singleton
    @Provides
    fun providePendingDocumentService(retrofit: Retrofit.Builder): PendingDocumentApi {
        return retrofit
            .build()
            .create(PendingDocumentApi::class.java)
    }

    @Singleton
    @Provides
    fun providePendingDocumentServiceHelper(
        documentApi: PendingDocumentApi,
        myPreferences: MyPreferences,
        pendingDocumentNetworkMapper: PendingDocumentNetworkMapper,
        @ApplicationContext context: Context
    ): PendingDocumentApiHelper {
        return PendingDocumentApiHelperImpl(
            documentApi,
            myPreferences,
            pendingDocumentNetworkMapper,
            context
        )
    }

    @Singleton
    @Provides
    fun providesAppAuthAuthenticator(
        authService: AuthorizationService,
        @ApplicationContext context: Context
    ): AppAuthAuthenticator {
        return AppAuthAuthenticator(authService, context)
    }

    @Singleton
    @Provides
    fun providesAuthorizationService(@ApplicationContext context: Context): AuthorizationService {
        return AuthorizationService(context)
    }

    @Singleton
    @Provides
    fun provideUserService(gson: Gson, okHttpClientBuilder: OkHttpClient.Builder, appAuthAuthenticator: AppAuthAuthenticator): UserService {
        // authenticator() changes the injected builder itself, so any later client built from that
        // same builder instance also carries this authenticator.
        okHttpClientBuilder.authenticator(appAuthAuthenticator)

        // A signply.baseUrl JVM system property, when set, replaces the default host; Retrofit
        // rejects a base URL that does not end in '/'.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("signply.baseUrl") ?: "https://token-service.example/")
            .client(okHttpClientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(UserService::class.java)
    }

    @Singleton
    @Provides
    fun providePSCService(gson: Gson, okHttpClientBuilder: OkHttpClient.Builder, appAuthAuthenticator: AppAuthAuthenticator): PSCService {
        okHttpClientBuilder.authenticator(appAuthAuthenticator)

        return Retrofit.Builder()
            .baseUrl((System.getProperty("signply.baseUrl") ?: "https://signing-api.example/") + "PSC/v40/")
            .client(okHttpClientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(PSCService::class.java)
    }

    @Singleton
    @Provides
    fun provideReportFileService(gson: Gson, httpLoggingInterceptor: HttpLoggingInterceptor): SIGNplyFilePrivateService {
        // Fresh client instead of the injected builder: no authenticator, and a 45-second limit on
        // connect, read, write and the whole call.
        val okhttp = OkHttpClient.Builder().apply {
            connectTimeout(45, TimeUnit.SECONDS)
            readTimeout(45, TimeUnit.SECONDS)
            writeTimeout(45, TimeUnit.SECONDS)
            callTimeout(45, TimeUnit.SECONDS)
            // Application interceptors run in the order added, so the logger sees each request
            // before the basic-auth header is attached.
            addInterceptor(httpLoggingInterceptor)
            addInterceptor(BasicAuthInterceptor("BASIC_AUTH_USER", "BASIC_AUTH_PASSWORD"))
        }

        return Retrofit.Builder()
            .baseUrl(System.getProperty("signply.baseUrl") ?: "https://file-service.example/")
            .client(okhttp.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(SIGNplyFilePrivateService::class.java)
    }

    @Singleton
    @Provides
    fun provideExternalDocumentService(gson: Gson, okHttpClientBuilder: OkHttpClient.Builder): ExternalWebDocumentService {
        // No authenticator is attached here, and the base URL is the same localhost one used by
        // the pending-document builder.
        return Retrofit.Builder()
            .baseUrl("http://localhost/")
            .client(okHttpClientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ExternalWebDocumentService::class.java)
    }

    @Singleton
    @Provides
    fun providesFirebaseAnalytics(): AnalyticsService {
        return AnalyticsServiceImpl()
    }

    @Singleton
    @Provides
    fun providesBillingRepository(
        @ApplicationContext context: Context,
        filePrivateService: SIGNplyFilePrivateService,
        myPreferences: MyPreferences,
        analyticsService: AnalyticsService
    ): BillingRepository {
        // The billing repository gets the basic-auth file-private service; arguments follow its
        // constructor order, not this method's parameter order.
        return BillingRepository(myPreferences, context, filePrivateService, analyticsService)
    }
}
