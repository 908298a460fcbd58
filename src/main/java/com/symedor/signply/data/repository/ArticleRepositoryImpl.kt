/*
 * Keeps a local article cache in the database and exposes it as a flow of domain articles.
 * refreshArticles fetches the list from the legacy API in the device language and replaces the
 * cached rows with it, which makes the flow emit again. onArticleClick logs an analytics event,
 * reads the stored user, and opens the article URL with that user's profile appended as query
 * parameters.
 */
package com.symedor.signply.data.repository

import android.content.Context
import com.symedor.signply.data.local.ArticleDao
import com.symedor.signply.data.local.SignplyDatabase
import com.symedor.signply.data.local.UserDao
import com.symedor.signply.data.local.UserEntity
import com.symedor.signply.data.mapper.toArticle
import com.symedor.signply.data.mapper.toArticleEntity
import com.symedor.signply.data.remote.SignplyLegacyApi
import com.symedor.signply.domain.model.Article
import com.symedor.signply.domain.repository.ArticleRepository
import com.symedor.signply.domain.util.openUrlCustomTab
import com.symedor.signply.domain.util.Resource
import com.symedor.signply.domain.util.versionName
import com.symedor.signply.service.AnalyticsService
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * The injected context is used only to read the device language in refreshArticles, while
 * onArticleClick uses the context passed to it.
 */
class ArticleRepositoryImpl @Inject constructor(
    private val signplyLegacyApi: SignplyLegacyApi,
    private val context: Context,
    db: SignplyDatabase,
    private val analyticsService: AnalyticsService
) : ArticleRepository {

    private val dao: ArticleDao = db.articleDao
    private val userDao: UserDao = db.userDao

    /**
     * The flow re-emits whenever the article table changes, so a refresh reaches collectors
     * without any separate notification.
     */
    override val articles: Flow<List<Article>> = dao.getAllFlows().map { articles ->
        articles.map { entity -> entity.toArticle() }
    }

    /**
     * Moves the database read onto the IO dispatcher so that callers on the main thread do not
     * block.
     */
    private suspend fun getUserFromDb(): UserEntity? {
        return withContext(Dispatchers.IO) { userDao.getUser() }
    }

    override suspend fun onArticleClick(article: Article, context: Context) {
        analyticsService.logOpenArticle(article.tag)

        val user = getUserFromDb()

        // With no stored user, only the analytics event is logged and no page is opened.
        if (user != null) {
            // Values are inserted as they are, in this fixed order, so the opened address is the
            // article URL followed by "?Email=…&Name=…" through "&Release=" plus the app version
            // name.
            val userParams = "?Email=${user.email}" +
                    "&Name=${user.username}" +
                    "&Surname=${user.surname}" +
                    "&Country=${user.country}" +
                    "&Language=${user.language}" +
                    "&Plan=${user.plan}" +
                    "&Platform=android" +
                    "&Release=${context.versionName()}"

            openUrlCustomTab(context, "${article.url}$userParams")
        }
    }

    override suspend fun refreshArticles(): Resource<Unit> {
        return try {
            // Only Spanish is served as-is; any other language falls back to English
            val words = context.resources?.configuration?.locale?.language ?: "en"
            // A null resources, configuration or locale also ends up as "en", through the elvis
            // default.
            val lang = if (words == "es") words else "en"

            // The fetch happens before anything is deleted, so a failed request leaves the cached
            // articles in place.
            val articles = signplyLegacyApi.getArticles(lang)
            withContext(Dispatchers.IO) {
                // Deleting before upserting replaces the whole cache, so articles missing from the
                // response are dropped.
                dao.deleteAll()
                dao.upsertAll(articles.map { it.toArticleEntity() })
            }

            Resource.Success<Unit>(null)
        } catch (e: IOException) {
            Resource.Error("")
        } catch (e: HttpException) {
            Resource.Error("")
        }
    }
}
