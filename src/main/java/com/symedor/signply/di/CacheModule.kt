/*
 * Hilt module in the singleton component that builds the one Room database, hands out its two DAOs
 * and assembles the document, settings, user and PSC repositories from those DAOs plus network
 * services, preferences, analytics and the application context. Each provider is @Singleton, so
 * every consumer shares one instance per process. Hilt orders the work from parameter types: the
 * database is created before the DAOs are read from it, and the DAOs before the repositories that
 * take them.
 */
package com.symedor.signply.di

import android.content.Context

import androidx.room.Room

import com.symedor.signply.analytic.AnalyticsService
import com.symedor.signply.api.external_web.ExternalWebDocumentService
import com.symedor.signply.api.file_private.SIGNplyFilePrivateService
import com.symedor.signply.api.pending.PendingDocumentApiHelper
import com.symedor.signply.api.psc.PSCService
import com.symedor.signply.api.user.UserService
import com.symedor.signply.db.PendingDocumentDao
import com.symedor.signply.db.PendingDocumentEntity
import com.symedor.signply.db.PendingDocumentMapper
import com.symedor.signply.db.SIGNplyDatabase
import com.symedor.signply.db.web.PendingWebDocumentDao
import com.symedor.signply.model.PendingDocument
import com.symedor.signply.preference.MyPreferences
import com.symedor.signply.repository.external.ExternalWebRepository
import com.symedor.signply.repository.local.LocalDocumentRepository
import com.symedor.signply.repository.local.LocalDocumentRepositoryImpl
import com.symedor.signply.repository.pending.PendingDocumentRepository
import com.symedor.signply.repository.pending.PendingDocumentRepositoryImpl
import com.symedor.signply.repository.psc.PSCRepository
import com.symedor.signply.repository.psc.PSCRepositoryImpl
import com.symedor.signply.repository.settings.SettingsRepository
import com.symedor.signply.repository.settings.SettingsRepositoryImpl
import com.symedor.signply.repository.user.UserRepository
import com.symedor.signply.repository.user.UserRepositoryImpl
import com.symedor.signply.util.EntityMapper
import com.google.gson.Gson

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object CacheModule {

    /**
     * Bound under the EntityMapper interface type; a parameter typed as the concrete
     * PendingDocumentMapper, as in providePendingDocumentRepository, is a different Dagger key and
     * is not served by this provider.
     */
    @Singleton
    @Provides
    fun providePendingDocumentMapper(): EntityMapper<PendingDocumentEntity, PendingDocument> {
        return PendingDocumentMapper()
    }

    @Singleton
    @Provides
    fun providePendingDocumentDb(@ApplicationContext context: Context): SIGNplyDatabase {
        // With destructive fallback, a schema version change that has no migration drops and
        // recreates the tables, so locally stored pending documents are lost instead of the
        // database failing to open.
        return Room.databaseBuilder(
                context,
                SIGNplyDatabase::class.java,
                SIGNplyDatabase.DATABASE_NAME
            )
            .fallbackToDestructiveMigration()
            .build()
    }

    /**
     * This DAO and the web DAO below are taken from the same database instance, so both tables
     * share one file and one schema version.
     */
    @Singleton
    @Provides
    fun providePendingDocumentDAO(database: SIGNplyDatabase): PendingDocumentDao {
        return database.pendingDocumentDao()
    }

    @Singleton
    @Provides
    fun providePendingWebDocumentDAO(database: SIGNplyDatabase): PendingWebDocumentDao {
        return database.pendingWebDocumentDao()
    }

    @Singleton
    @Provides
    fun providePendingDocumentRepository(
        pendingDocumentApiHelper: PendingDocumentApiHelper,
        pendingDocumentDao: PendingDocumentDao,
        pendingDocumentMapper: PendingDocumentMapper,
        analyticsService: AnalyticsService,
        myPreferences: MyPreferences,
        @ApplicationContext context: Context
    ): PendingDocumentRepository {
        // myPreferences is passed before analyticsService, the reverse of this method's parameter
        // list; the positions must match the PendingDocumentRepositoryImpl constructor.
        return PendingDocumentRepositoryImpl(
            pendingDocumentApiHelper,
            pendingDocumentDao,
            pendingDocumentMapper,
            myPreferences,
            analyticsService,
            context
        )
    }

    /**
     * Local documents use the file-private service, whose client has basic auth and 45-second
     * timeouts rather than the injected OkHttp builder.
     */
    @Singleton
    @Provides
    fun provideLocalDocumentRepository(
        analyticsService: AnalyticsService,
        service: SIGNplyFilePrivateService,
        myPreferences: MyPreferences,
        @ApplicationContext context: Context
    ): LocalDocumentRepository {
        return LocalDocumentRepositoryImpl(analyticsService, service, myPreferences, context)
    }

    /**
     * Combines the web-document DAO with the ExternalWebDocumentService built in NetworkModule, so
     * pending web documents are kept in the same database as the other pending documents.
     */
    @Singleton
    @Provides
    fun provideExternalWebRepository(
        externalWebDocumentService: ExternalWebDocumentService,
        myPreferences: MyPreferences,
        pendingWebDocumentDao: PendingWebDocumentDao,
        gson: Gson,
        @ApplicationContext context: Context
    ): ExternalWebRepository {
        return ExternalWebRepository(
            externalWebDocumentService,
            myPreferences,
            pendingWebDocumentDao,
            gson,
            context
        )
    }

    @Singleton
    @Provides
    fun provideSettingsRepository(
        analyticsService: AnalyticsService
    ): SettingsRepository {
        return SettingsRepositoryImpl(analyticsService)
    }

    /**
     * The user and PSC repositories get services whose clients carry the AppAuth authenticator
     * attached in NetworkModule.
     */
    @Singleton
    @Provides
    fun provideUserRepository(
        userService: UserService,
        analyticsService: AnalyticsService,
        myPreferences: MyPreferences
    ): UserRepository {
        return UserRepositoryImpl(userService, analyticsService, myPreferences)
    }

    @Singleton
    @Provides
    fun providePSCRepository(
        pscService: PSCService,
        myPreferences: MyPreferences,
        @ApplicationContext context: Context
    ): PSCRepository {
        return PSCRepositoryImpl(pscService, myPreferences, context)
    }
}
