/*
 * Bookmark screen state; the defaults describe an idle screen with no messages.
 */
package ma.inar.app.ui.screens.bookmarks

data class BookmarkUiState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val error: String? = null,
    val successMessage: String? = null,
)
