/*
 * Opens the bookmark form in create or edit mode from the entry's bookmarkId argument; both back
 * and a finished save just pop the stack.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ma.inar.app.ui.screens.bookmarks.BookmarkFormScreen

class BookmarkFormRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // A missing argument or the literal "new" gives null, which means create; any other
        // string, such as "42", is passed on as the id to edit.
        val bookmarkId = backStackEntry.arguments?.getString("bookmarkId")?.takeIf { it != "new" }
        val navigateBack = remember(navController) { { navController.popBackStack(); Unit } }
        val onSaved = remember(navController) { { navController.popBackStack(); Unit } }
        BookmarkFormScreen(
            bookmarkId = bookmarkId,
            onNavigateBack = navigateBack,
            onBookmarkSaved = onSaved
        )
    }
}
