package com.symedor.signply.presentation.article

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.symedor.signply.domain.model.Article
import com.symedor.signply.domain.repository.ArticleRepository
import com.symedor.signply.domain.util.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * ViewModel for the Article List. Observes and refreshes data from the repository.
 * Handles UI events for refreshing and article interactions.
 *
 * @param repository Repository to fetch and update articles.
 */
@HiltViewModel
class ArticleViewModel @Inject constructor(
    private val repository: ArticleRepository
) : ViewModel() {

    val articles = mutableStateOf<List<Article>>(emptyList())
    val isLoading = mutableStateOf(false)

    /**
     * Eventos de UI (snackbars) emitidos hacia la vista
     */
    private val _eventFlow = MutableSharedFlow<UiEvent>()
    /**
     * No replay, so a snackbar emitted while nothing is collecting is dropped rather than shown
     * later.
     */
    val eventFlow: SharedFlow<UiEvent> = _eventFlow.asSharedFlow()

    sealed class UiEvent {
        data class ShowSnackbar(val message: String) : UiEvent()
    }

    /**
     * Initializes the ViewModel:
     * - Starts collecting article updates from repository.
     * - Triggers initial data refresh.
     */
    init {
        // Runs until the ViewModel is cleared, keeping articles in sync with every emission,
        // including those caused by refresh().
        viewModelScope.launch {
            // collectLatest drops handling of an older list as soon as a newer one arrives.
            repository.articles.collectLatest { list ->
                articles.value = list
            }
        }
        // Starts the first load right away, so the screen needs no explicit Refresh event on open.
        refresh()
    }

    /**
     * Refreshes the article list from the repository.
     * Sets isLoading state during the operation.
     */
    private fun refresh() {
        viewModelScope.launch {
            // Each call launches its own coroutine, so overlapping refreshes each toggle this
            // flag.
            isLoading.value = true
            val result = repository.refreshArticles()
            if(result is Resource.Error) {
                _eventFlow.emit(UiEvent.ShowSnackbar("Could not refresh articles"))
            }
            isLoading.value = false
        }
    }

    /**
     * Handles UI events from the View layer.
     *
     * @param event The UI event to be processed, triggering appropriate actions.
     */
    fun onEvent(event: ArticleEvent) {
        when(event) {
            // Delegate the article click to the repository
            is ArticleEvent.OnArticleClick -> {
                // Runs in viewModelScope, so the click work is cancelled if the ViewModel is
                // cleared first.
                viewModelScope.launch {
                    repository.onArticleClick(event.article, event.context)
                }
            }
            // Refresh the article list
            is ArticleEvent.Refresh -> refresh()
        }
    }

}
