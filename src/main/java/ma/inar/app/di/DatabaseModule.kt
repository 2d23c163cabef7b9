/*
 * Builds one Room database for the whole app and provides its alert and bookmark DAOs, so every
 * DAO injected anywhere reads and writes the same database file.
 */
package ma.inar.app.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import ma.inar.app.data.local.INARDatabase
import ma.inar.app.data.local.dao.AlertDao
import ma.inar.app.data.local.dao.BookmarkDao

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * Registered migrations run first, and the fallback applies only when they cannot bridge the
     * version gap, in which case stored alerts and bookmarks are lost.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): INARDatabase =
        Room.databaseBuilder(context, INARDatabase::class.java, "inar_database")
            .addMigrations(*INARDatabase.MIGRATIONS)
            // Sans chemin de migration, la base est recréée.
            .fallbackToDestructiveMigration()
            .build()

    @Provides
    fun provideAlertDao(db: INARDatabase): AlertDao = db.alertDao()

    @Provides
    fun provideBookmarkDao(db: INARDatabase): BookmarkDao = db.bookmarkDao()
}
