/*
 * Builds BookmarkViewModel instances for Dagger from four providers. The constructor or create
 * stores the providers, and each get call asks every provider for a value in the fixed order API,
 * DAO, auth preferences, device preferences, then passes them to newInstance.
 */
package ma.inar.app.ui.screens.bookmarks;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.CitizenAuthPreferences;
import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.data.local.dao.BookmarkDao;
import ma.inar.app.data.remote.api.CitizenApi;

public final class BookmarkViewModel_Factory implements Factory<BookmarkViewModel> {
  private final Provider<CitizenApi> citizenApiProvider;

  private final Provider<BookmarkDao> bookmarkDaoProvider;

  private final Provider<CitizenAuthPreferences> authPrefsProvider;

  private final Provider<DevicePreferences> devicePrefsProvider;

  /**
   * Keeps providers rather than resolved values, so no dependency is requested until get runs;
   * whether repeated gets share a dependency depends on each provider's own scoping.
   */
  public BookmarkViewModel_Factory(Provider<CitizenApi> citizenApiProvider,
      Provider<BookmarkDao> bookmarkDaoProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider,
      Provider<DevicePreferences> devicePrefsProvider) {
    this.citizenApiProvider = citizenApiProvider;
    this.bookmarkDaoProvider = bookmarkDaoProvider;
    this.authPrefsProvider = authPrefsProvider;
    this.devicePrefsProvider = devicePrefsProvider;
  }

  @Override
  public BookmarkViewModel get() {
    // All four parameter types differ, so an argument order that does not match the
    // BookmarkViewModel constructor fails to compile instead of silently swapping values.
    return newInstance(citizenApiProvider.get(), bookmarkDaoProvider.get(), authPrefsProvider.get(), devicePrefsProvider.get());
  }

  public static BookmarkViewModel_Factory create(Provider<CitizenApi> citizenApiProvider,
      Provider<BookmarkDao> bookmarkDaoProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider,
      Provider<DevicePreferences> devicePrefsProvider) {
    return new BookmarkViewModel_Factory(citizenApiProvider, bookmarkDaoProvider, authPrefsProvider, devicePrefsProvider);
  }

  /**
   * Direct path that skips the providers, for callers that already hold all four dependencies.
   */
  public static BookmarkViewModel newInstance(CitizenApi citizenApi, BookmarkDao bookmarkDao,
      CitizenAuthPreferences authPrefs, DevicePreferences devicePrefs) {
    return new BookmarkViewModel(citizenApi, bookmarkDao, authPrefs, devicePrefs);
  }
}
