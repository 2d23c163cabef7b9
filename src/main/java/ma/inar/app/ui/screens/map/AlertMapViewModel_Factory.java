/*
 * Builds AlertMapViewModel instances from three providers: an alert repository, device preferences
 * and a bookmark DAO. An instance keeps the providers and resolves them on each get, while the
 * static methods build the factory or the view model directly.
 */
package ma.inar.app.ui.screens.map;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.data.local.dao.BookmarkDao;
import ma.inar.app.domain.repository.AlertRepository;

public final class AlertMapViewModel_Factory implements Factory<AlertMapViewModel> {
  private final Provider<AlertRepository> alertRepositoryProvider;

  private final Provider<DevicePreferences> prefsProvider;

  private final Provider<BookmarkDao> bookmarkDaoProvider;

  public AlertMapViewModel_Factory(Provider<AlertRepository> alertRepositoryProvider,
      Provider<DevicePreferences> prefsProvider, Provider<BookmarkDao> bookmarkDaoProvider) {
    this.alertRepositoryProvider = alertRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.bookmarkDaoProvider = bookmarkDaoProvider;
  }

  @Override
  public AlertMapViewModel get() {
    // Each call asks all three providers again and returns a new view model; whether the
    // dependencies themselves are shared depends on how those providers are scoped.
    return newInstance(alertRepositoryProvider.get(), prefsProvider.get(), bookmarkDaoProvider.get());
  }

  public static AlertMapViewModel_Factory create(
      Provider<AlertRepository> alertRepositoryProvider, Provider<DevicePreferences> prefsProvider,
      Provider<BookmarkDao> bookmarkDaoProvider) {
    return new AlertMapViewModel_Factory(alertRepositoryProvider, prefsProvider, bookmarkDaoProvider);
  }

  public static AlertMapViewModel newInstance(AlertRepository alertRepository,
      DevicePreferences prefs, BookmarkDao bookmarkDao) {
    return new AlertMapViewModel(alertRepository, prefs, bookmarkDao);
  }
}
