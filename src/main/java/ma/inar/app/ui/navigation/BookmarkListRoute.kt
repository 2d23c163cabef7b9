/*
 * Hosts the bookmark list and turns its add, edit and back events into navigation on the host
 * controller; add and edit both open the bookmark form route.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ma.inar.app.ui.screens.bookmarks.BookmarkListScreen

class BookmarkListRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val navigateBack = remember(navController) { { navController.popBackStack(); Unit } }
        val onAddBookmark = remember(navController) {
            { navController.navigate(Routes.bookmarkForm()) }
        }
        // Edit passes the chosen id into Routes.bookmarkForm, while add calls it without one; both
        // lambdas are remembered per controller.
        val onEditBookmark = remember(navController) {
            { id: String -> navController.navigate(Routes.bookmarkForm(id)) }
        }
        BookmarkListScreen(
            onNavigateBack = navigateBack,
            onAddBookmark = onAddBookmark,
            onEditBookmark = onEditBookmark
        )
    }
}
