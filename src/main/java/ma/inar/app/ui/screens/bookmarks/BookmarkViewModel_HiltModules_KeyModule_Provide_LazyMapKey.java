/*
 * Holds the class-name string that stands for BookmarkViewModel as the key-set map key.
 */
package ma.inar.app.ui.screens.bookmarks;

public final class BookmarkViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ma.inar.app.ui.screens.bookmarks.BookmarkViewModel";

  static BookmarkViewModel keepFieldType;
}
