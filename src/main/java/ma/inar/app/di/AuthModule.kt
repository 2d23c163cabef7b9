/*
 * Makes the citizen authentication and citizen endpoint interfaces injectable, each built from the
 * shared Retrofit instance, so both use its base URL, JSON converter and main OkHttp client with
 * all its interceptors.
 */
package ma.inar.app.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import ma.inar.app.data.remote.api.CitizenApi
import ma.inar.app.data.remote.api.CitizenAuthApi
import retrofit2.Retrofit

/**
 * Interfaces Retrofit du parcours d'authentification des citoyens, créées sur
 * le [Retrofit] partagé.
 */
@Module
@InstallIn(SingletonComponent::class)
object AuthModule {

    @Provides
    @Singleton
    fun provideCitizenAuthApi(retrofit: Retrofit): CitizenAuthApi =
        retrofit.create(CitizenAuthApi::class.java)

    @Provides
    @Singleton
    fun provideCitizenApi(retrofit: Retrofit): CitizenApi =
        retrofit.create(CitizenApi::class.java)
}
