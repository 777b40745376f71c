/*
 * Holds the note list shown by the main screen and re-queries the repository whenever the tag
 * filter or search text changes. Both inputs are StateFlows combined in viewModelScope, and
 * results are published through the read-only notes flow.
 */
package com.elrino.quickcapture

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val repo = NoteRepository(application)
    private val _notes = MutableStateFlow<List<Note>>(emptyList())
    val notes: StateFlow<List<Note>> = _notes.asStateFlow()
    private val _filterTag = MutableStateFlow("全部")
    val filterTag: StateFlow<String> = _filterTag.asStateFlow()
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    init {
        viewModelScope.launch {
            // combine emits as soon as both flows hold a value, so the list is first loaded with
            // "全部" and an empty query. Setting a value equal to the current one does not emit.
            combine(_filterTag, _searchQuery) { tag, q -> tag to q }.collect { (tag, q) ->
                _notes.value = repo.getAll(q, tag)
            }
        }
    }
    /**
     * load re-queries with the current filter and query without a flow change, which refreshes the
     * list when the inputs are unchanged.
     */
    fun load() { _notes.value = repo.getAll(_searchQuery.value, _filterTag.value) }
    fun setFilterTag(tag: String) { _filterTag.value = tag }
    fun setSearchQuery(q: String) { _searchQuery.value = q }
}
