package ma.inar.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ma.inar.app.data.local.INARDatabase;
import ma.inar.app.data.local.dao.BookmarkDao;

/**
 * Calls the module method with a fresh value from each provider on every get(); any caching is
 * left to the provider that wraps this factory.
 */
public final class DatabaseModule_ProvideBookmarkDaoFactory implements Factory<BookmarkDao> {
  private final Provider<INARDatabase> dbProvider;

  public DatabaseModule_ProvideBookmarkDaoFactory(Provider<INARDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public BookmarkDao get() {
    return provideBookmarkDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideBookmarkDaoFactory create(Provider<INARDatabase> dbProvider) {
    return new DatabaseModule_ProvideBookmarkDaoFactory(dbProvider);
  }

  /**
   * A null from the module method is reported here as a NullPointerException.
   */
  public static BookmarkDao provideBookmarkDao(INARDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideBookmarkDao(db));
  }
}
