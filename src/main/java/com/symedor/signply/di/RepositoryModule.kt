/*
 * Binds the domain repository interfaces and app services to their implementations as app-lifetime
 * singletons. Storage and network pieces come from AppModule, while Preferences, AnalyticsService
 * and RefreshTokenRepository are built here and injected into the repositories, so every
 * repository reads the same SharedPreferences file and reports to one analytics instance. Dagger
 * works out the order of construction from the parameters, not from the order of the functions.
 */
package com.symedor.signply.di

import android.app.Application
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences

import com.symedor.signply.data.local.SignplyDatabase
import com.symedor.signply.data.remote.GoogleDriveApi
import com.symedor.signply.data.remote.IncreasedTimeoutSignplyApi
import com.symedor.signply.data.remote.SignplyApi
import com.symedor.signply.data.remote.SignplyLegacyApi
import com.symedor.signply.data.repository.ArticleRepositoryImpl
import com.symedor.signply.data.repository.DefaultPreferences
import com.symedor.signply.data.repository.DocumentRepositoryImpl
import com.symedor.signply.data.repository.PremiumRepositoryImpl
import com.symedor.signply.data.repository.RefreshTokenRepository
import com.symedor.signply.data.repository.UserRepositoryImpl
import com.symedor.signply.domain.ConnectivityObserver
import com.symedor.signply.domain.repository.ArticleRepository
import com.symedor.signply.domain.repository.DocumentRepository
import com.symedor.signply.domain.repository.Preferences
import com.symedor.signply.domain.repository.PremiumRepository
import com.symedor.signply.domain.repository.UserRepository
import com.symedor.signply.drive.DriveRepository
import com.symedor.signply.drive.DriveRepositoryImpl
import com.symedor.signply.service.AnalyticsService
import com.symedor.signply.service.AnalyticsServiceImpl
import com.symedor.signply.service.NetworkConnectivityObserver

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object RepositoryModule {

    @Singleton
    @Provides
    fun providesUserRepository(
        @ApplicationContext context: Context,
        signplyApi: SignplyApi,
        signplyLegacyApi: SignplyLegacyApi,
        db: SignplyDatabase,
        preferences: Preferences,
        analyticsService: AnalyticsService
    ): UserRepository {
        // Gets both the token-authenticated SignplyApi and the basic-auth SignplyLegacyApi.
        return UserRepositoryImpl(context, signplyApi, signplyLegacyApi, db, preferences, analyticsService)
    }

    @Singleton
    @Provides
    fun providesDriveRepository(
        @ApplicationContext context: Context,
        db: SignplyDatabase,
        analyticsService: AnalyticsService
    ): DriveRepository {
        return DriveRepositoryImpl(context, db, analyticsService)
    }

    @Singleton
    @Provides
    fun providesDocumentRepository(
        @ApplicationContext context: Context,
        db: SignplyDatabase,
        signplyApi: SignplyApi,
        increasedTimeoutSignplyApi: IncreasedTimeoutSignplyApi,
        googleDriveApi: GoogleDriveApi,
        preferences: Preferences,
        analyticsService: AnalyticsService
    ): DocumentRepository {
        // Arguments are positional: the database goes in after the three APIs, unlike this
        // function's parameter list.
        return DocumentRepositoryImpl(
            context,
            signplyApi,
            increasedTimeoutSignplyApi,
            googleDriveApi,
            db,
            preferences,
            analyticsService
        )
    }

    @Singleton
    @Provides
    fun providesArticleRepository(
        @ApplicationContext context: Context,
        signplyLegacyApi: SignplyLegacyApi,
        db: SignplyDatabase,
        analyticsService: AnalyticsService
    ): ArticleRepository {
        // The legacy API is passed before the context, unlike this function's parameter list;
        // arguments are positional, so the order matters.
        return ArticleRepositoryImpl(signplyLegacyApi, context, db, analyticsService)
    }

    @Singleton
    @Provides
    fun providePremiumRepository(
        @ApplicationContext context: Context,
        signplyApi: SignplyApi,
        db: SignplyDatabase
    ): PremiumRepository {
        // PremiumRepositoryImpl gets SignplyApi only, so its calls go through the token
        // interceptor configured in AppModule.
        return PremiumRepositoryImpl(context, signplyApi, db)
    }

    /**
     * A fixed file name with MODE_PRIVATE; renaming the file would leave values stored under the
     * old name unread.
     */
    @Singleton
    @Provides
    fun provideSharedPreferences(app: Application): SharedPreferences =
        app.getSharedPreferences("shared_pref", MODE_PRIVATE)

    /**
     * One DefaultPreferences wrapper over that SharedPreferences, shared by the user, document and
     * token-refresh repositories.
     */
    @Singleton
    @Provides
    fun providePreferences(sharedPreferences: SharedPreferences): Preferences =
        DefaultPreferences(sharedPreferences)

    /**
     * The return type is inferred as RefreshTokenRepository, the concrete class that AppModule's
     * AccessTokenInterceptor provider requests; it uses the legacy API, which has no token
     * interceptor.
     */
    @Singleton
    @Provides
    fun provideRefreshTokenRepository(
        preferences: Preferences,
        analyticsService: AnalyticsService,
        signplyLegacyApi: SignplyLegacyApi
    ) = RefreshTokenRepository(preferences, analyticsService, signplyLegacyApi)


    @Singleton
    @Provides
    fun provideAnalyticsService(): AnalyticsService {
        // Created with no dependencies, so it can be injected anywhere in the graph without
        // forming a cycle.
        return AnalyticsServiceImpl()
    }

    @Provides
    @Singleton
    fun provideConnectivityObserver(@ApplicationContext context: Context): ConnectivityObserver {
        // Given the application context, which lives as long as this singleton observer.
        return NetworkConnectivityObserver(context)
    }
}
