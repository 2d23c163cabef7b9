/*
 * Maps each repository interface used by the domain layer to its data-layer class, so callers
 * inject the interface and receive the concrete implementation.
 */
package ma.inar.app.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import ma.inar.app.data.repository.AlertRepositoryImpl
import ma.inar.app.data.repository.AppConfigRepositoryImpl
import ma.inar.app.data.repository.DeviceRepositoryImpl
import ma.inar.app.data.repository.RegionRepositoryImpl
import ma.inar.app.domain.repository.AlertRepository
import ma.inar.app.domain.repository.AppConfigRepository
import ma.inar.app.domain.repository.DeviceRepository
import ma.inar.app.domain.repository.RegionRepository

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindDeviceRepository(impl: DeviceRepositoryImpl): DeviceRepository

    @Binds
    @Singleton
    abstract fun bindAlertRepository(impl: AlertRepositoryImpl): AlertRepository

    @Binds
    @Singleton
    abstract fun bindAppConfigRepository(impl: AppConfigRepositoryImpl): AppConfigRepository

    @Binds
    @Singleton
    abstract fun bindRegionRepository(impl: RegionRepositoryImpl): RegionRepository
}
