package ma.inar.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ma.inar.app.data.local.INARDatabase;
import ma.inar.app.data.local.dao.AlertDao;

/**
 * Calls the module method with a fresh value from each provider on every get(); any caching is
 * left to the provider that wraps this factory.
 */
public final class DatabaseModule_ProvideAlertDaoFactory implements Factory<AlertDao> {
  private final Provider<INARDatabase> dbProvider;

  public DatabaseModule_ProvideAlertDaoFactory(Provider<INARDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public AlertDao get() {
    return provideAlertDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideAlertDaoFactory create(Provider<INARDatabase> dbProvider) {
    return new DatabaseModule_ProvideAlertDaoFactory(dbProvider);
  }

  /**
   * A null from the module method is reported here as a NullPointerException.
   */
  public static AlertDao provideAlertDao(INARDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAlertDao(db));
  }
}
