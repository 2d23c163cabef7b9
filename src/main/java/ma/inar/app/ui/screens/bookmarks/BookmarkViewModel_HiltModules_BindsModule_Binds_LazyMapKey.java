/*
 * Holds the class-name string that stands for BookmarkViewModel as the binds map key.
 */
package ma.inar.app.ui.screens.bookmarks;

public final class BookmarkViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ma.inar.app.ui.screens.bookmarks.BookmarkViewModel";

  static BookmarkViewModel keepFieldType;
}
