/*
 * Builds the app's object graph with Dagger and Hilt. A root component keeps one provider per
 * shared service. Nested builders create activity-retained, service, activity, fragment, view and
 * ViewModel components, and each child keeps references to its parents so it can pull shared
 * objects from the root. Every root and retained provider goes through a SwitchingProvider keyed
 * by an int id, and nothing is built until a provider's get() is first called. The root needs an
 * ApplicationContextModule, whose context feeds the database, the preferences, the monitors and
 * the network stack. Injection methods fill the members of the application, the receivers, the
 * services and MainActivity, while ViewModels are found by class name through two parallel
 * 16-entry maps.
 */
package ma.inar.app;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlinx.serialization.json.Json;

import ma.inar.app.auth.AuthMethodsRepository;
import ma.inar.app.auth.AuthSession;
import ma.inar.app.auth.BiometricAuthManager;
import ma.inar.app.auth.SignInCompleter;
import ma.inar.app.data.images.AlertImageStore;
import ma.inar.app.data.local.CitizenAuthPreferences;
import ma.inar.app.data.local.ConnectivityMonitor;
import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.data.local.INARDatabase;
import ma.inar.app.data.local.dao.AlertDao;
import ma.inar.app.data.local.dao.BookmarkDao;
import ma.inar.app.data.remote.api.CitizenApi;
import ma.inar.app.data.remote.api.CitizenAuthApi;
import ma.inar.app.data.remote.api.INARApi;
import ma.inar.app.data.remote.api.PublicApi;
import ma.inar.app.data.remote.interceptor.CitizenAuthInterceptor;
import ma.inar.app.data.remote.interceptor.ConnectivityChecker;
import ma.inar.app.data.remote.interceptor.DeviceAuthInterceptor;
import ma.inar.app.data.remote.interceptor.TokenRefreshInterceptor;
import ma.inar.app.data.remote.websocket.AlertWebSocketClient;
import ma.inar.app.data.repository.AlertRepositoryImpl;
import ma.inar.app.data.repository.AppConfigRepositoryImpl;
import ma.inar.app.data.repository.DeviceRepositoryImpl;
import ma.inar.app.data.repository.RegionRepositoryImpl;
import ma.inar.app.di.AuthModule_ProvideCitizenApiFactory;
import ma.inar.app.di.AuthModule_ProvideCitizenAuthApiFactory;
import ma.inar.app.di.DatabaseModule_ProvideAlertDaoFactory;
import ma.inar.app.di.DatabaseModule_ProvideBookmarkDaoFactory;
import ma.inar.app.di.DatabaseModule_ProvideDatabaseFactory;
import ma.inar.app.di.NetworkModule_ProvideApiBaseUrlFactory;
import ma.inar.app.di.NetworkModule_ProvideCertificatePinnerFactory;
import ma.inar.app.di.NetworkModule_ProvideDeviceAuthInterceptorFactory;
import ma.inar.app.di.NetworkModule_ProvideINARApiFactory;
import ma.inar.app.di.NetworkModule_ProvideJsonFactory;
import ma.inar.app.di.NetworkModule_ProvideOkHttpClientFactory;
import ma.inar.app.di.NetworkModule_ProvidePublicApiFactory;
import ma.inar.app.di.NetworkModule_ProvideRefreshOkHttpClientFactory;
import ma.inar.app.di.NetworkModule_ProvideRetrofitFactory;
import ma.inar.app.domain.repository.DeviceRepository;
import ma.inar.app.domain.usecase.RegisterDeviceUseCase;
import ma.inar.app.service.AlertAnnouncements;
import ma.inar.app.service.INARFirebaseService;
import ma.inar.app.service.INARFirebaseService_MembersInjector;
import ma.inar.app.service.LiveAlertFeed;
import ma.inar.app.service.MapTileManager;
import ma.inar.app.service.NotificationActionReceiver;
import ma.inar.app.service.NotificationActionReceiver_MembersInjector;
import ma.inar.app.service.sync.AlertRefreshWorker;
import ma.inar.app.service.sync.AlertRefreshWorker_AssistedFactory;
import ma.inar.app.service.sync.BootCompletedReceiver;
import ma.inar.app.service.sync.BootCompletedReceiver_MembersInjector;
import ma.inar.app.service.sync.PositionRefresher;
import ma.inar.app.service.sync.PositionUpdateWorker;
import ma.inar.app.service.sync.PositionUpdateWorker_AssistedFactory;
import ma.inar.app.service.watch.AlarmWatchdog;
import ma.inar.app.service.watch.AlertWatchService;
import ma.inar.app.service.watch.AlertWatchService_MembersInjector;
import ma.inar.app.service.watch.PowerMonitor;
import ma.inar.app.service.watch.SystemFetchWakeLock;
import ma.inar.app.service.watch.WatchdogReceiver;
import ma.inar.app.service.watch.WatchdogReceiver_MembersInjector;
import ma.inar.app.ui.MainActivity;
import ma.inar.app.ui.MainActivity_MembersInjector;
import ma.inar.app.ui.navigation.IncomingLinks;
import ma.inar.app.ui.screens.alerts.AlertDetailViewModel;
import ma.inar.app.ui.screens.alerts.AlertDetailViewModel_HiltModules;
import ma.inar.app.ui.screens.alerts.AlertDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.alerts.AlertDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.alerts.AlertFeedViewModel;
import ma.inar.app.ui.screens.alerts.AlertFeedViewModel_HiltModules;
import ma.inar.app.ui.screens.alerts.AlertFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.alerts.AlertFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.auth.AuthViewModel;
import ma.inar.app.ui.screens.auth.AuthViewModel_HiltModules;
import ma.inar.app.ui.screens.auth.AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.auth.AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.auth.SecurityViewModel;
import ma.inar.app.ui.screens.auth.SecurityViewModel_HiltModules;
import ma.inar.app.ui.screens.auth.SecurityViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.auth.SecurityViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.auth.TotpSetupViewModel;
import ma.inar.app.ui.screens.auth.TotpSetupViewModel_HiltModules;
import ma.inar.app.ui.screens.auth.TotpSetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.auth.TotpSetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.auth.TwoFactorViewModel;
import ma.inar.app.ui.screens.auth.TwoFactorViewModel_HiltModules;
import ma.inar.app.ui.screens.auth.TwoFactorViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.auth.TwoFactorViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.bookmarks.BookmarkViewModel;
import ma.inar.app.ui.screens.bookmarks.BookmarkViewModel_HiltModules;
import ma.inar.app.ui.screens.bookmarks.BookmarkViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.bookmarks.BookmarkViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.family.AcceptInvitationViewModel;
import ma.inar.app.ui.screens.family.AcceptInvitationViewModel_HiltModules;
import ma.inar.app.ui.screens.family.AcceptInvitationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.family.AcceptInvitationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.family.FamilyViewModel;
import ma.inar.app.ui.screens.family.FamilyViewModel_HiltModules;
import ma.inar.app.ui.screens.family.FamilyViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.family.FamilyViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.family.PendingFamilyInvitation;
import ma.inar.app.ui.screens.map.AlertMapViewModel;
import ma.inar.app.ui.screens.map.AlertMapViewModel_HiltModules;
import ma.inar.app.ui.screens.map.AlertMapViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.map.AlertMapViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.onboarding.OnboardingViewModel;
import ma.inar.app.ui.screens.onboarding.OnboardingViewModel_HiltModules;
import ma.inar.app.ui.screens.onboarding.OnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.onboarding.OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.profile.ProfileViewModel;
import ma.inar.app.ui.screens.profile.ProfileViewModel_HiltModules;
import ma.inar.app.ui.screens.profile.ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.profile.ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.reports.NearbyReportsViewModel;
import ma.inar.app.ui.screens.reports.NearbyReportsViewModel_HiltModules;
import ma.inar.app.ui.screens.reports.NearbyReportsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.reports.NearbyReportsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.reports.ReportViewModel;
import ma.inar.app.ui.screens.reports.ReportViewModel_HiltModules;
import ma.inar.app.ui.screens.reports.ReportViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.reports.ReportViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.settings.RegionSelectionViewModel;
import ma.inar.app.ui.screens.settings.RegionSelectionViewModel_HiltModules;
import ma.inar.app.ui.screens.settings.RegionSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.settings.RegionSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import ma.inar.app.ui.screens.settings.SettingsViewModel;
import ma.inar.app.ui.screens.settings.SettingsViewModel_HiltModules;
import ma.inar.app.ui.screens.settings.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import ma.inar.app.ui.screens.settings.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The private constructor means this outer class is never instantiated. All component state lives
 * in the nested Impl classes, and builder() is the only way in.
 */
public final class DaggerINARApplication_HiltComponents_SingletonC {
  private DaggerINARApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh Builder on each call. Two builders share nothing, so building from each gives
   * two independent graphs, each with its own set of memoized singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one required module. The setter rejects null at once with a NullPointerException,
   * and build() throws IllegalStateException if the setter was never called, so a missing context
   * fails before any provider exists.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Each call constructs a new SingletonCImpl from the stored module. Calling build() twice on
     * one builder gives two separate graphs whose DatabaseModule, OkHttpClient and other memoized
     * objects are not shared.
     */
    public INARApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Root component. It holds one provider field per shared binding, and every field wrapped in
   * DoubleCheck becomes a graph-wide singleton. The child component impls reach these fields
   * through the singletonCImpl reference they are handed, never through copies.
   */
  private static final class SingletonCImpl extends INARApplication_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    /**
     * This self reference is handed to every SwitchingProvider and child builder. They read this
     * component's provider fields when get() runs, not when they are created, which is why the
     * field assignment order in initialize does not matter for them.
     */
    private final SingletonCImpl singletonCImpl = this;

    private Provider<INARDatabase> provideDatabaseProvider;

    private Provider<DevicePreferences> devicePreferencesProvider;

    private Provider<DeviceAuthInterceptor> provideDeviceAuthInterceptorProvider;

    private Provider<ConnectivityChecker> connectivityCheckerProvider;

    private Provider<CitizenAuthPreferences> citizenAuthPreferencesProvider;

    private Provider<AuthSession> authSessionProvider;

    /**
     * A plain String binding. The same memoized base URL goes to Retrofit,
     * TokenRefreshInterceptor, AlertImageStore, AlertWebSocketClient and AuthViewModel, so a
     * change to the URL reaches all five together.
     */
    private Provider<String> provideApiBaseUrlProvider;

    private Provider<CertificatePinner> provideCertificatePinnerProvider;

    /**
     * Second OkHttpClient binding, kept apart from the main client below by having its own field
     * and id (14). It is built from the certificate pinner alone and is the client handed to
     * TokenRefreshInterceptor.
     */
    private Provider<OkHttpClient> provideRefreshOkHttpClientProvider;

    private Provider<TokenRefreshInterceptor> tokenRefreshInterceptorProvider;

    /**
     * Main OkHttpClient (id 6). Retrofit uses it, and so does every API interface made from
     * Retrofit, AlertImageStore and AlertWebSocketClient.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<Json> provideJsonProvider;

    private Provider<Retrofit> provideRetrofitProvider;

    private Provider<INARApi> provideINARApiProvider;

    private Provider<AlertImageStore> alertImageStoreProvider;

    private Provider<AlertRepositoryImpl> alertRepositoryImplProvider;

    private Provider<AlertWebSocketClient> alertWebSocketClientProvider;

    private Provider<AlertAnnouncements> alertAnnouncementsProvider;

    private Provider<ConnectivityMonitor> connectivityMonitorProvider;

    private Provider<PowerMonitor> powerMonitorProvider;

    private Provider<AlarmWatchdog> alarmWatchdogProvider;

    private Provider<SystemFetchWakeLock> systemFetchWakeLockProvider;

    private Provider<LiveAlertFeed> liveAlertFeedProvider;

    private Provider<AlertRefreshWorker_AssistedFactory> alertRefreshWorker_AssistedFactoryProvider;

    private Provider<PositionUpdateWorker_AssistedFactory> positionUpdateWorker_AssistedFactoryProvider;

    private Provider<AppConfigRepositoryImpl> appConfigRepositoryImplProvider;

    private Provider<PublicApi> providePublicApiProvider;

    private Provider<RegionRepositoryImpl> regionRepositoryImplProvider;

    /**
     * Left unmemoized on purpose. Only the DeviceRepository binding below reads it, and that
     * binding adds the DoubleCheck, so every consumer of DeviceRepository shares a single
     * DeviceRepositoryImpl.
     */
    private Provider<DeviceRepositoryImpl> deviceRepositoryImplProvider;

    private Provider<DeviceRepository> bindDeviceRepositoryProvider;

    private Provider<BiometricAuthManager> biometricAuthManagerProvider;

    private Provider<PositionRefresher> positionRefresherProvider;

    /**
     * Held as a singleton and injected into both MainActivity and AcceptInvitationViewModel, so
     * whatever state the one instance holds is seen by both.
     */
    private Provider<PendingFamilyInvitation> pendingFamilyInvitationProvider;

    private Provider<CitizenApi> provideCitizenApiProvider;

    private Provider<CitizenAuthApi> provideCitizenAuthApiProvider;

    private Provider<SignInCompleter> signInCompleterProvider;

    private Provider<AuthMethodsRepository> authMethodsRepositoryProvider;

    private Provider<MapTileManager> mapTileManagerProvider;

    /**
     * Both initialize steps must finish before the component is returned. They only assign
     * provider fields and build no objects, but a get() on a field not yet assigned would throw
     * NullPointerException.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);

    }

    /**
     * Not memoized: each call asks DatabaseModule for a DAO from the singleton database. Its only
     * caller is case 2, which is itself memoized, so a graph calls this once.
     */
    private AlertDao alertDao() {
      return DatabaseModule_ProvideAlertDaoFactory.provideAlertDao(provideDatabaseProvider.get());
    }

    /**
     * Builds a new interceptor on each call, reading the singleton CitizenAuthPreferences. Case 6
     * is the only caller, once, for the memoized main OkHttpClient.
     */
    private CitizenAuthInterceptor citizenAuthInterceptor() {
      return new CitizenAuthInterceptor(citizenAuthPreferencesProvider.get());
    }

    /**
     * Each key must equal the worker class's fully qualified name, because the worker factory
     * matches on the class name that WorkManager passes in; a moved or renamed worker with a stale
     * key here would not be matched. The raw Provider casts get past generic invariance, since a
     * provider of a concrete assisted factory is not a provider of WorkerAssistedFactory<? extends
     * ListenableWorker> to the compiler. The expected size of 2 matches the two entries.
     */
    private Map<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOf(
        ) {
      return MapBuilder.<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>>newMapBuilder(2).put("ma.inar.app.service.sync.AlertRefreshWorker", ((Provider) alertRefreshWorker_AssistedFactoryProvider)).put("ma.inar.app.service.sync.PositionUpdateWorker", ((Provider) positionUpdateWorker_AssistedFactoryProvider)).build();
    }

    /**
     * Rebuilds the map and the factory on every call. The one caller is the application injection,
     * so in practice one HiltWorkerFactory exists.
     */
    private HiltWorkerFactory hiltWorkerFactory() {
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOfStringAndProviderOfWorkerAssistedFactoryOf());
    }

    /**
     * A new DAO per call from the singleton database. AlertMapViewModel and BookmarkViewModel each
     * call this when they are constructed.
     */
    private BookmarkDao bookmarkDao() {
      return DatabaseModule_ProvideBookmarkDaoFactory.provideBookmarkDao(provideDatabaseProvider.get());
    }

    /**
     * The ids do not follow assignment order (the database is 3, LiveAlertFeed is 1), and they
     * don't need to, because a SwitchingProvider reads other fields only inside get(). Each id
     * must stay paired with the type its case returns: the cast to T is unchecked, so a mismatch
     * would show up as a ClassCastException only where the consumer uses the value.
     */
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // DoubleCheck memoizes under a lock, so the database is created once even if several threads
      // call get() for the first time together. The same holds for every DoubleCheck field below.
      this.provideDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<INARDatabase>(singletonCImpl, 3));
      this.devicePreferencesProvider = DoubleCheck.provider(new SwitchingProvider<DevicePreferences>(singletonCImpl, 8));
      this.provideDeviceAuthInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<DeviceAuthInterceptor>(singletonCImpl, 7));
      this.connectivityCheckerProvider = DoubleCheck.provider(new SwitchingProvider<ConnectivityChecker>(singletonCImpl, 10));
      this.citizenAuthPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<CitizenAuthPreferences>(singletonCImpl, 11));
      this.authSessionProvider = DoubleCheck.provider(new SwitchingProvider<AuthSession>(singletonCImpl, 12));
      this.provideApiBaseUrlProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 13));
      this.provideCertificatePinnerProvider = DoubleCheck.provider(new SwitchingProvider<CertificatePinner>(singletonCImpl, 15));
      // Both OkHttpClient bindings read the same memoized CertificatePinner (id 15), so the main
      // client and the refresh client share one pinner instance.
      this.provideRefreshOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 14));
      this.tokenRefreshInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<TokenRefreshInterceptor>(singletonCImpl, 9));
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 6));
      this.provideJsonProvider = DoubleCheck.provider(new SwitchingProvider<Json>(singletonCImpl, 16));
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 5));
      this.provideINARApiProvider = DoubleCheck.provider(new SwitchingProvider<INARApi>(singletonCImpl, 4));
      this.alertImageStoreProvider = DoubleCheck.provider(new SwitchingProvider<AlertImageStore>(singletonCImpl, 17));
      this.alertRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<AlertRepositoryImpl>(singletonCImpl, 2));
      this.alertWebSocketClientProvider = DoubleCheck.provider(new SwitchingProvider<AlertWebSocketClient>(singletonCImpl, 18));
      this.alertAnnouncementsProvider = DoubleCheck.provider(new SwitchingProvider<AlertAnnouncements>(singletonCImpl, 19));
      this.connectivityMonitorProvider = DoubleCheck.provider(new SwitchingProvider<ConnectivityMonitor>(singletonCImpl, 20));
      this.powerMonitorProvider = DoubleCheck.provider(new SwitchingProvider<PowerMonitor>(singletonCImpl, 21));
      this.alarmWatchdogProvider = DoubleCheck.provider(new SwitchingProvider<AlarmWatchdog>(singletonCImpl, 22));
      this.systemFetchWakeLockProvider = DoubleCheck.provider(new SwitchingProvider<SystemFetchWakeLock>(singletonCImpl, 23));
      this.liveAlertFeedProvider = DoubleCheck.provider(new SwitchingProvider<LiveAlertFeed>(singletonCImpl, 1));
      // Worker factories are wrapped in SingleCheck rather than DoubleCheck. The result is
      // memoized without a lock, so concurrent first calls may each create a factory object.
      // Either copy reads the same root singletons in create(), so the results match.
      this.alertRefreshWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<AlertRefreshWorker_AssistedFactory>(singletonCImpl, 0));
      this.positionUpdateWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<PositionUpdateWorker_AssistedFactory>(singletonCImpl, 24));
    }

    /**
     * Continues the field setup on the same terms: these fields too are read lazily inside get(),
     * with one exception at the next pair of lines, where a provider is read right away.
     */
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.providePublicApiProvider = DoubleCheck.provider(new SwitchingProvider<PublicApi>(singletonCImpl, 26));
      this.appConfigRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<AppConfigRepositoryImpl>(singletonCImpl, 25));
      this.regionRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<RegionRepositoryImpl>(singletonCImpl, 27));
      // Must stay above the next line. DoubleCheck.provider takes this provider's value at once
      // and rejects null, so swapping the two lines would throw while the component is being
      // constructed.
      this.deviceRepositoryImplProvider = new SwitchingProvider<DeviceRepositoryImpl>(singletonCImpl, 28);
      // The raw cast lets a Provider<DeviceRepositoryImpl> serve as the Provider<DeviceRepository>
      // binding. The DoubleCheck wrapper is what makes the interface binding a singleton, since
      // the provider inside it is bare.
      this.bindDeviceRepositoryProvider = DoubleCheck.provider((Provider) deviceRepositoryImplProvider);
      this.biometricAuthManagerProvider = DoubleCheck.provider(new SwitchingProvider<BiometricAuthManager>(singletonCImpl, 29));
      this.positionRefresherProvider = DoubleCheck.provider(new SwitchingProvider<PositionRefresher>(singletonCImpl, 30));
      this.pendingFamilyInvitationProvider = DoubleCheck.provider(new SwitchingProvider<PendingFamilyInvitation>(singletonCImpl, 31));
      this.provideCitizenApiProvider = DoubleCheck.provider(new SwitchingProvider<CitizenApi>(singletonCImpl, 32));
      this.provideCitizenAuthApiProvider = DoubleCheck.provider(new SwitchingProvider<CitizenAuthApi>(singletonCImpl, 33));
      this.signInCompleterProvider = DoubleCheck.provider(new SwitchingProvider<SignInCompleter>(singletonCImpl, 34));
      this.authMethodsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthMethodsRepository>(singletonCImpl, 35));
      this.mapTileManagerProvider = DoubleCheck.provider(new SwitchingProvider<MapTileManager>(singletonCImpl, 36));
    }

    /**
     * Each public injection entry point delegates to a private helper that sets members one by one
     * through the matching MembersInjector.
     */
    @Override
    public void injectINARApplication(INARApplication iNARApplication) {
      injectINARApplication2(iNARApplication);
    }

    @Override
    public void injectNotificationActionReceiver(
        NotificationActionReceiver notificationActionReceiver) {
      injectNotificationActionReceiver2(notificationActionReceiver);
    }

    @Override
    public void injectBootCompletedReceiver(BootCompletedReceiver bootCompletedReceiver) {
      injectBootCompletedReceiver2(bootCompletedReceiver);
    }

    @Override
    public void injectWatchdogReceiver(WatchdogReceiver watchdogReceiver) {
      injectWatchdogReceiver2(watchdogReceiver);
    }

    /**
     * An empty set gives no value for this fragment-context option, so the library's default
     * behavior applies.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * A new builder on each call, bound to this root. The caller must set a SavedStateHandleHolder
     * before build(), or build() throws.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Same pattern for services: each call gives a fresh builder that needs the Service set before
     * build().
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Exposes the singleton to code that reads it straight from the component rather than through
     * injection. It is the same instance the graph hands to its injected consumers.
     */
    @Override
    public AlertImageStore alertImageStore() {
      return alertImageStoreProvider.get();
    }

    /**
     * The first call here, or the first injection of LiveAlertFeed anywhere, builds the whole
     * chain beneath it: the alert repository, the database, the API client stack, the websocket
     * client, and the announcement, connectivity, power, alarm and wake-lock helpers.
     */
    @Override
    public LiveAlertFeed liveAlertFeed() {
      return liveAlertFeedProvider.get();
    }

    /**
     * Members are set in line order, with the worker factory first. By the time this returns, the
     * device repository and LiveAlertFeed have been built, and so have the main OkHttpClient,
     * Retrofit and the database object they depend on.
     */
    private INARApplication injectINARApplication2(INARApplication instance) {
      INARApplication_MembersInjector.injectWorkerFactory(instance, hiltWorkerFactory());
      INARApplication_MembersInjector.injectAppConfigRepository(instance, appConfigRepositoryImplProvider.get());
      INARApplication_MembersInjector.injectRegionRepository(instance, regionRepositoryImplProvider.get());
      INARApplication_MembersInjector.injectDevicePrefs(instance, devicePreferencesProvider.get());
      INARApplication_MembersInjector.injectDeviceRepository(instance, bindDeviceRepositoryProvider.get());
      INARApplication_MembersInjector.injectLiveAlertFeed(instance, liveAlertFeedProvider.get());
      return instance;
    }

    /**
     * Broadcast receivers get only root singletons, so injecting a receiver again reuses the same
     * DevicePreferences object rather than making a new one.
     */
    private NotificationActionReceiver injectNotificationActionReceiver2(
        NotificationActionReceiver instance) {
      NotificationActionReceiver_MembersInjector.injectPrefs(instance, devicePreferencesProvider.get());
      return instance;
    }

    private BootCompletedReceiver injectBootCompletedReceiver2(BootCompletedReceiver instance) {
      BootCompletedReceiver_MembersInjector.injectPrefs(instance, devicePreferencesProvider.get());
      return instance;
    }

    /**
     * Injecting this receiver can trigger the full LiveAlertFeed build if nothing has requested
     * the feed yet.
     */
    private WatchdogReceiver injectWatchdogReceiver2(WatchdogReceiver instance) {
      WatchdogReceiver_MembersInjector.injectLiveAlertFeed(instance, liveAlertFeedProvider.get());
      return instance;
    }

    /**
     * One class serves every root binding, and the int id picks the case in get(). It keeps no
     * cache of its own: memoization comes only from the DoubleCheck or SingleCheck wrapper, so
     * get() on a bare instance, such as the one for id 28, constructs a new object each time.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Ids run from 0 to 36 with no gaps. An id with no case still constructs fine and throws
        // AssertionError only on its first get().
        switch (id) {
          case 0: // ma.inar.app.service.sync.AlertRefreshWorker_AssistedFactory 
          // Only the factory object is memoized. Each create() call builds a new
          // AlertRefreshWorker from the context and WorkerParameters it is given, plus the
          // singleton LiveAlertFeed and DevicePreferences fetched at that moment.
          return (T) new AlertRefreshWorker_AssistedFactory() {
            @Override
            public AlertRefreshWorker create(Context context, WorkerParameters params) {
              return new AlertRefreshWorker(context, params, singletonCImpl.liveAlertFeedProvider.get(), singletonCImpl.devicePreferencesProvider.get());
            }
          };

          case 1: // ma.inar.app.service.LiveAlertFeed 
          // Nine dependencies, all memoized except the context, so constructing the feed also
          // constructs every service it observes or drives. Each of those is shared with other
          // consumers in this graph.
          return (T) new LiveAlertFeed(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.alertRepositoryImplProvider.get(), singletonCImpl.devicePreferencesProvider.get(), singletonCImpl.alertWebSocketClientProvider.get(), singletonCImpl.alertAnnouncementsProvider.get(), singletonCImpl.connectivityMonitorProvider.get(), singletonCImpl.powerMonitorProvider.get(), singletonCImpl.alarmWatchdogProvider.get(), singletonCImpl.systemFetchWakeLockProvider.get());

          case 2: // ma.inar.app.data.repository.AlertRepositoryImpl 
          // The DAO comes from alertDao() and the API, preferences and image store from memoized
          // providers. This repository therefore shares the database and the main network client
          // with the rest of the graph.
          return (T) new AlertRepositoryImpl(singletonCImpl.alertDao(), singletonCImpl.provideINARApiProvider.get(), singletonCImpl.devicePreferencesProvider.get(), singletonCImpl.alertImageStoreProvider.get());

          case 3: // ma.inar.app.data.local.INARDatabase 
          // Takes the application context from the module, so the database is tied to the
          // application rather than to any activity.
          return (T) DatabaseModule_ProvideDatabaseFactory.provideDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 4: // ma.inar.app.data.remote.api.INARApi 
          // INARApi, PublicApi, CitizenApi and CitizenAuthApi (ids 4, 26, 32 and 33) all come from
          // the one memoized Retrofit. They therefore share the client, the Json instance and the
          // base URL passed to provideRetrofit.
          return (T) NetworkModule_ProvideINARApiFactory.provideINARApi(singletonCImpl.provideRetrofitProvider.get());

          case 5: // retrofit2.Retrofit 
          return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get(), singletonCImpl.provideApiBaseUrlProvider.get());

          case 6: // okhttp3.OkHttpClient 
          // The main client receives the device auth interceptor, the token refresh interceptor, a
          // citizen auth interceptor and the pinner. TokenRefreshInterceptor depends on the
          // separate refresh client (id 14), not on this one; taking this client would make it
          // depend on itself, a cycle the graph could not resolve.
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonCImpl.provideDeviceAuthInterceptorProvider.get(), singletonCImpl.tokenRefreshInterceptorProvider.get(), singletonCImpl.citizenAuthInterceptor(), singletonCImpl.provideCertificatePinnerProvider.get());

          case 7: // ma.inar.app.data.remote.interceptor.DeviceAuthInterceptor 
          return (T) NetworkModule_ProvideDeviceAuthInterceptorFactory.provideDeviceAuthInterceptor(singletonCImpl.devicePreferencesProvider.get());

          case 8: // ma.inar.app.data.local.DevicePreferences 
          // Built from the application context. This single instance is read by the feed, the
          // repositories, the workers, the receivers, the services, MainActivity and most
          // ViewModels.
          return (T) new DevicePreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 9: // ma.inar.app.data.remote.interceptor.TokenRefreshInterceptor 
          // The ConnectivityChecker, CitizenAuthPreferences, AuthSession, base URL and refresh
          // client it receives are all memoized. The interceptor therefore shares session and
          // token state with the rest of the graph.
          return (T) new TokenRefreshInterceptor(singletonCImpl.connectivityCheckerProvider.get(), singletonCImpl.citizenAuthPreferencesProvider.get(), singletonCImpl.authSessionProvider.get(), singletonCImpl.provideApiBaseUrlProvider.get(), singletonCImpl.provideRefreshOkHttpClientProvider.get());

          case 10: // ma.inar.app.data.remote.interceptor.ConnectivityChecker 
          return (T) new ConnectivityChecker(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 11: // ma.inar.app.data.local.CitizenAuthPreferences 
          return (T) new CitizenAuthPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 12: // ma.inar.app.auth.AuthSession 
          // Wraps the same CitizenAuthPreferences instance that the interceptors and ViewModels
          // read, so the session and those readers look at one preferences object.
          return (T) new AuthSession(singletonCImpl.citizenAuthPreferencesProvider.get());

          case 13: // java.lang.String 
          // Takes no arguments, so the URL is whatever the module method returns, and DoubleCheck
          // keeps that one string for the life of the graph.
          return (T) NetworkModule_ProvideApiBaseUrlFactory.provideApiBaseUrl();

          case 14: // okhttp3.OkHttpClient 
          // Gets only the pinner, none of the interceptors that the main client receives in case
          // 6.
          return (T) NetworkModule_ProvideRefreshOkHttpClientFactory.provideRefreshOkHttpClient(singletonCImpl.provideCertificatePinnerProvider.get());

          case 15: // okhttp3.CertificatePinner 
          return (T) NetworkModule_ProvideCertificatePinnerFactory.provideCertificatePinner();

          case 16: // kotlinx.serialization.json.Json 
          return (T) NetworkModule_ProvideJsonFactory.provideJson();

          case 17: // ma.inar.app.data.images.AlertImageStore 
          // Uses the main client (id 6), not the refresh client, together with the shared base
          // URL.
          return (T) new AlertImageStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideApiBaseUrlProvider.get());

          case 18: // ma.inar.app.data.remote.websocket.AlertWebSocketClient 
          // Shares the main client, the Json instance and the base URL with Retrofit, and reads
          // the same CitizenAuthPreferences as the auth interceptors.
          return (T) new AlertWebSocketClient(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get(), singletonCImpl.provideApiBaseUrlProvider.get(), singletonCImpl.citizenAuthPreferencesProvider.get());

          case 19: // ma.inar.app.service.AlertAnnouncements 
          return (T) new AlertAnnouncements(singletonCImpl.devicePreferencesProvider.get());

          case 20: // ma.inar.app.data.local.ConnectivityMonitor 
          return (T) new ConnectivityMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 21: // ma.inar.app.service.watch.PowerMonitor 
          return (T) new PowerMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 22: // ma.inar.app.service.watch.AlarmWatchdog 
          return (T) new AlarmWatchdog(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 23: // ma.inar.app.service.watch.SystemFetchWakeLock 
          return (T) new SystemFetchWakeLock(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 24: // ma.inar.app.service.sync.PositionUpdateWorker_AssistedFactory 
          // Same shape as case 0. The factory is memoized, and each create() builds a new
          // PositionUpdateWorker with the singleton INARApi, DevicePreferences and LiveAlertFeed.
          return (T) new PositionUpdateWorker_AssistedFactory() {
            @Override
            public PositionUpdateWorker create(Context context, WorkerParameters params) {
              return new PositionUpdateWorker(context, params, singletonCImpl.provideINARApiProvider.get(), singletonCImpl.devicePreferencesProvider.get(), singletonCImpl.liveAlertFeedProvider.get());
            }
          };

          case 25: // ma.inar.app.data.repository.AppConfigRepositoryImpl 
          // AppConfigRepositoryImpl and RegionRepositoryImpl (case 27) take the same inputs: the
          // application context, PublicApi and the shared Json instance.
          return (T) new AppConfigRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePublicApiProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 26: // ma.inar.app.data.remote.api.PublicApi 
          return (T) NetworkModule_ProvidePublicApiFactory.providePublicApi(singletonCImpl.provideRetrofitProvider.get());

          case 27: // ma.inar.app.data.repository.RegionRepositoryImpl 
          return (T) new RegionRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePublicApiProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 28: // ma.inar.app.data.repository.DeviceRepositoryImpl 
          // Reached only through the DoubleCheck at the DeviceRepository binding, so this
          // constructor runs once per graph.
          return (T) new DeviceRepositoryImpl(singletonCImpl.provideINARApiProvider.get(), singletonCImpl.devicePreferencesProvider.get());

          case 29: // ma.inar.app.auth.BiometricAuthManager 
          return (T) new BiometricAuthManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.citizenAuthPreferencesProvider.get());

          case 30: // ma.inar.app.service.sync.PositionRefresher 
          return (T) new PositionRefresher(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideINARApiProvider.get(), singletonCImpl.devicePreferencesProvider.get(), singletonCImpl.liveAlertFeedProvider.get());

          case 31: // ma.inar.app.ui.screens.family.PendingFamilyInvitation 
          // Takes no inputs. The DoubleCheck on its field keeps one shared instance, which
          // MainActivity and AcceptInvitationViewModel both receive.
          return (T) new PendingFamilyInvitation();

          case 32: // ma.inar.app.data.remote.api.CitizenApi 
          return (T) AuthModule_ProvideCitizenApiFactory.provideCitizenApi(singletonCImpl.provideRetrofitProvider.get());

          case 33: // ma.inar.app.data.remote.api.CitizenAuthApi 
          return (T) AuthModule_ProvideCitizenAuthApiFactory.provideCitizenAuthApi(singletonCImpl.provideRetrofitProvider.get());

          case 34: // ma.inar.app.auth.SignInCompleter 
          // The one SignInCompleter is shared by AuthViewModel, SecurityViewModel and
          // TwoFactorViewModel, along with the AuthSession and BiometricAuthManager it wraps.
          return (T) new SignInCompleter(singletonCImpl.provideCitizenApiProvider.get(), singletonCImpl.provideCitizenAuthApiProvider.get(), singletonCImpl.authSessionProvider.get(), singletonCImpl.biometricAuthManagerProvider.get());

          case 35: // ma.inar.app.auth.AuthMethodsRepository 
          return (T) new AuthMethodsRepository(singletonCImpl.provideCitizenAuthApiProvider.get());

          case 36: // ma.inar.app.service.MapTileManager 
          return (T) new MapTileManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Reached only by an id with no case. It fails at once rather than returning null into
          // an unchecked cast.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builds a retained component beneath the given root. savedStateHandleHolder must be set,
   * non-null, before build(), which throws IllegalStateException otherwise.
   */
  private static final class ActivityRetainedCBuilder implements INARApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public INARApplication_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Holds one binding of its own, the retained lifecycle. Activities built from it reach root
   * singletons through singletonCImpl, and ViewModel components use it as their parent.
   */
  private static final class ActivityRetainedCImpl extends INARApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Memoized per retained component, so each retained component gets its own
      // ActivityRetainedLifecycle, created on the first request.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    /**
     * A fresh activity builder on each call, tied to this retained component and to the root.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * The same dispatch scheme as the root's SwitchingProvider, scoped to the retained component.
     * Only id 0 is valid; any other id throws AssertionError on get().
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * The Service must be set, non-null, before build(); a missing one throws IllegalStateException.
   */
  private static final class ServiceCBuilder implements INARApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public INARApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Declares no bindings of its own. Both injection methods fill members with root singletons
   * only, so every service instance receives the same objects.
   */
  private static final class ServiceCImpl extends INARApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectINARFirebaseService(INARFirebaseService iNARFirebaseService) {
      injectINARFirebaseService2(iNARFirebaseService);
    }

    @Override
    public void injectAlertWatchService(AlertWatchService alertWatchService) {
      injectAlertWatchService2(alertWatchService);
    }

    /**
     * The device repository comes through the DeviceRepository binding, so this service and the
     * application hold the same DeviceRepositoryImpl.
     */
    private INARFirebaseService injectINARFirebaseService2(INARFirebaseService instance) {
      INARFirebaseService_MembersInjector.injectPrefs(instance, singletonCImpl.devicePreferencesProvider.get());
      INARFirebaseService_MembersInjector.injectDeviceRepo(instance, singletonCImpl.bindDeviceRepositoryProvider.get());
      INARFirebaseService_MembersInjector.injectAnnouncements(instance, singletonCImpl.alertAnnouncementsProvider.get());
      return instance;
    }

    /**
     * Pulling LiveAlertFeed here builds its whole dependency chain if nothing has requested the
     * feed before.
     */
    private AlertWatchService injectAlertWatchService2(AlertWatchService instance) {
      AlertWatchService_MembersInjector.injectLiveAlertFeed(instance, singletonCImpl.liveAlertFeedProvider.get());
      AlertWatchService_MembersInjector.injectPrefs(instance, singletonCImpl.devicePreferencesProvider.get());
      return instance;
    }
  }

  /**
   * Ties an Activity to both parents. The activity must be set, non-null, before build().
   */
  private static final class ActivityCBuilder implements INARApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public INARApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Adds injection for MainActivity and the entry points for ViewModel, fragment and view
   * components. Its only binding of its own is the unmemoized IncomingLinks.
   */
  private static final class ActivityCImpl extends INARApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * Builds a new factory on each call, pairing the ViewModel key set with a ViewModel builder
     * whose parent is the retained component, not this activity. ViewModels can therefore reach
     * root and retained objects but nothing tied to this activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Sixteen entries keyed by class-name strings, which LazyClassKeyMap matches against Class
      // lookups by name. Each value comes from that ViewModel's KeyModule. This key set and
      // getHiltViewModelMap in ViewModelCImpl must list the same ViewModels, so adding one means
      // updating both maps and the ViewModel switch together.
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(16).put(AcceptInvitationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AcceptInvitationViewModel_HiltModules.KeyModule.provide()).put(AlertDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AlertDetailViewModel_HiltModules.KeyModule.provide()).put(AlertFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AlertFeedViewModel_HiltModules.KeyModule.provide()).put(AlertMapViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AlertMapViewModel_HiltModules.KeyModule.provide()).put(AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AuthViewModel_HiltModules.KeyModule.provide()).put(BookmarkViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BookmarkViewModel_HiltModules.KeyModule.provide()).put(FamilyViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FamilyViewModel_HiltModules.KeyModule.provide()).put(NearbyReportsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NearbyReportsViewModel_HiltModules.KeyModule.provide()).put(OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OnboardingViewModel_HiltModules.KeyModule.provide()).put(ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileViewModel_HiltModules.KeyModule.provide()).put(RegionSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RegionSelectionViewModel_HiltModules.KeyModule.provide()).put(ReportViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ReportViewModel_HiltModules.KeyModule.provide()).put(SecurityViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SecurityViewModel_HiltModules.KeyModule.provide()).put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide()).put(TotpSetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TotpSetupViewModel_HiltModules.KeyModule.provide()).put(TwoFactorViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TwoFactorViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // A new ViewModel builder on each call. Like the one inside the factory above, its parent is
      // the retained component.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Fragment and view builders get this activity as a parent, so their components can reach
      // it.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Unmemoized: a new IncomingLinks on each call, built around the singleton AuthSession. It is
     * called once per MainActivity injection.
     */
    private IncomingLinks incomingLinks() {
      return new IncomingLinks(singletonCImpl.authSessionProvider.get());
    }

    /**
     * Seven members are set in line order. All are root singletons except IncomingLinks, which is
     * newly built for each activity instance.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectBiometricAuthManager(instance, singletonCImpl.biometricAuthManagerProvider.get());
      MainActivity_MembersInjector.injectAuthPrefs(instance, singletonCImpl.citizenAuthPreferencesProvider.get());
      MainActivity_MembersInjector.injectAuthSession(instance, singletonCImpl.authSessionProvider.get());
      MainActivity_MembersInjector.injectIncomingLinks(instance, incomingLinks());
      MainActivity_MembersInjector.injectDevicePrefs(instance, singletonCImpl.devicePreferencesProvider.get());
      MainActivity_MembersInjector.injectPositionRefresher(instance, singletonCImpl.positionRefresherProvider.get());
      MainActivity_MembersInjector.injectPendingFamilyInvitation(instance, singletonCImpl.pendingFamilyInvitationProvider.get());
      return instance;
    }
  }

  /**
   * Needs the View set, non-null, before build(). The component it builds carries only parent
   * references.
   */
  private static final class ViewCBuilder implements INARApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public INARApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Keeps references to the root, retained and activity components. It declares no bindings or
   * injection methods of its own.
   */
  private static final class ViewCImpl extends INARApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Needs the Fragment set, non-null, before build(), and links the new component to all three
   * parents.
   */
  private static final class FragmentCBuilder implements INARApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public INARApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  private static final class FragmentCImpl extends INARApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity, so a fragment's ViewModels use the same key set and the same
      // retained-component parent as the activity's.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * A fresh builder on each call for views created inside this fragment, carrying all four
     * parent references.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Needs the View set, non-null, before build(). It differs from ViewCBuilder only in also
   * linking the fragment component.
   */
  private static final class ViewWithFragmentCBuilder implements INARApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public INARApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Keeps the four parent references and declares nothing else.
   */
  private static final class ViewWithFragmentCImpl extends INARApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Both setters must be called. build() checks savedStateHandle first and then
   * viewModelLifecycle, throwing IllegalStateException for the first one that is missing.
   */
  private static final class ViewModelCBuilder implements INARApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public INARApplication_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Keeps the SavedStateHandle so that AlertDetailViewModel, the only ViewModel here that takes
   * one, receives the handle of the component that built it.
   */
  private static final class ViewModelCImpl extends INARApplication_HiltComponents.ViewModelC {
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    private Provider<AcceptInvitationViewModel> acceptInvitationViewModelProvider;

    private Provider<AlertDetailViewModel> alertDetailViewModelProvider;

    private Provider<AlertFeedViewModel> alertFeedViewModelProvider;

    private Provider<AlertMapViewModel> alertMapViewModelProvider;

    private Provider<AuthViewModel> authViewModelProvider;

    private Provider<BookmarkViewModel> bookmarkViewModelProvider;

    private Provider<FamilyViewModel> familyViewModelProvider;

    private Provider<NearbyReportsViewModel> nearbyReportsViewModelProvider;

    private Provider<OnboardingViewModel> onboardingViewModelProvider;

    private Provider<ProfileViewModel> profileViewModelProvider;

    private Provider<RegionSelectionViewModel> regionSelectionViewModelProvider;

    private Provider<ReportViewModel> reportViewModelProvider;

    private Provider<SecurityViewModel> securityViewModelProvider;

    private Provider<SettingsViewModel> settingsViewModelProvider;

    private Provider<TotpSetupViewModel> totpSetupViewModelProvider;

    private Provider<TwoFactorViewModel> twoFactorViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Unmemoized: a new use case per call, wrapping the shared DeviceRepository and
     * DevicePreferences. Only OnboardingViewModel calls it.
     */
    private RegisterDeviceUseCase registerDeviceUseCase() {
      return new RegisterDeviceUseCase(singletonCImpl.bindDeviceRepositoryProvider.get(), singletonCImpl.devicePreferencesProvider.get());
    }

    /**
     * Unlike the root's, these providers carry no DoubleCheck, so each get() builds a new
     * ViewModel. Ids 0 to 15 follow the same alphabetical order as the entries in both maps.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.acceptInvitationViewModelProvider = new SwitchingProvider<AcceptInvitationViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.alertDetailViewModelProvider = new SwitchingProvider<AlertDetailViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.alertFeedViewModelProvider = new SwitchingProvider<AlertFeedViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.alertMapViewModelProvider = new SwitchingProvider<AlertMapViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.authViewModelProvider = new SwitchingProvider<AuthViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.bookmarkViewModelProvider = new SwitchingProvider<BookmarkViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.familyViewModelProvider = new SwitchingProvider<FamilyViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.nearbyReportsViewModelProvider = new SwitchingProvider<NearbyReportsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.onboardingViewModelProvider = new SwitchingProvider<OnboardingViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.profileViewModelProvider = new SwitchingProvider<ProfileViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.regionSelectionViewModelProvider = new SwitchingProvider<RegionSelectionViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.reportViewModelProvider = new SwitchingProvider<ReportViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.securityViewModelProvider = new SwitchingProvider<SecurityViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.settingsViewModelProvider = new SwitchingProvider<SettingsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.totpSetupViewModelProvider = new SwitchingProvider<TotpSetupViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.twoFactorViewModelProvider = new SwitchingProvider<TwoFactorViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Keys are class-name strings matched by LazyClassKeyMap, and the raw casts let each typed
      // provider stand as a Provider<ViewModel>. The expected size of 16 matches the entries and
      // the key set in ActivityCImpl.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(16).put(AcceptInvitationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) acceptInvitationViewModelProvider)).put(AlertDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) alertDetailViewModelProvider)).put(AlertFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) alertFeedViewModelProvider)).put(AlertMapViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) alertMapViewModelProvider)).put(AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) authViewModelProvider)).put(BookmarkViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) bookmarkViewModelProvider)).put(FamilyViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) familyViewModelProvider)).put(NearbyReportsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) nearbyReportsViewModelProvider)).put(OnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) onboardingViewModelProvider)).put(ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) profileViewModelProvider)).put(RegionSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) regionSelectionViewModelProvider)).put(ReportViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) reportViewModelProvider)).put(SecurityViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) securityViewModelProvider)).put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) settingsViewModelProvider)).put(TotpSetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) totpSetupViewModelProvider)).put(TwoFactorViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) twoFactorViewModelProvider)).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // An empty map: none of the ViewModels here is built through an assisted factory.
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * ViewModel-level dispatch by id. It keeps no cache, and most cases pull root singletons
     * through singletonCImpl at the moment get() runs.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // ma.inar.app.ui.screens.family.AcceptInvitationViewModel 
          return (T) new AcceptInvitationViewModel(singletonCImpl.provideCitizenApiProvider.get(), singletonCImpl.citizenAuthPreferencesProvider.get(), singletonCImpl.pendingFamilyInvitationProvider.get());

          case 1: // ma.inar.app.ui.screens.alerts.AlertDetailViewModel 
          // Gets this component's SavedStateHandle together with the shared alert repository,
          // preferences, CitizenApi and region repository.
          return (T) new AlertDetailViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.alertRepositoryImplProvider.get(), singletonCImpl.devicePreferencesProvider.get(), singletonCImpl.citizenAuthPreferencesProvider.get(), singletonCImpl.provideCitizenApiProvider.get(), singletonCImpl.regionRepositoryImplProvider.get());

          case 2: // ma.inar.app.ui.screens.alerts.AlertFeedViewModel 
          // Receives the Application from the module rather than a plain Context, along with the
          // singleton LiveAlertFeed and ConnectivityMonitor. Constructing it therefore builds the
          // feed graph if nothing has yet.
          return (T) new AlertFeedViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.alertRepositoryImplProvider.get(), singletonCImpl.connectivityMonitorProvider.get(), singletonCImpl.devicePreferencesProvider.get(), singletonCImpl.liveAlertFeedProvider.get(), singletonCImpl.regionRepositoryImplProvider.get());

          case 3: // ma.inar.app.ui.screens.map.AlertMapViewModel 
          // bookmarkDao() returns a new DAO on the singleton database, so this ViewModel and
          // BookmarkViewModel work on the same stored data through separate DAO objects.
          return (T) new AlertMapViewModel(singletonCImpl.alertRepositoryImplProvider.get(), singletonCImpl.devicePreferencesProvider.get(), singletonCImpl.bookmarkDao());

          case 4: // ma.inar.app.ui.screens.auth.AuthViewModel 
          // Takes eight inputs, including the shared SignInCompleter and the base URL string,
          // which is the same memoized value Retrofit uses.
          return (T) new AuthViewModel(singletonCImpl.provideCitizenAuthApiProvider.get(), singletonCImpl.citizenAuthPreferencesProvider.get(), singletonCImpl.devicePreferencesProvider.get(), singletonCImpl.authSessionProvider.get(), singletonCImpl.signInCompleterProvider.get(), singletonCImpl.authMethodsRepositoryProvider.get(), singletonCImpl.biometricAuthManagerProvider.get(), singletonCImpl.provideApiBaseUrlProvider.get());

          case 5: // ma.inar.app.ui.screens.bookmarks.BookmarkViewModel 
          return (T) new BookmarkViewModel(singletonCImpl.provideCitizenApiProvider.get(), singletonCImpl.bookmarkDao(), singletonCImpl.citizenAuthPreferencesProvider.get(), singletonCImpl.devicePreferencesProvider.get());

          case 6: // ma.inar.app.ui.screens.family.FamilyViewModel 
          return (T) new FamilyViewModel(singletonCImpl.provideCitizenApiProvider.get(), singletonCImpl.citizenAuthPreferencesProvider.get());

          case 7: // ma.inar.app.ui.screens.reports.NearbyReportsViewModel 
          return (T) new NearbyReportsViewModel(singletonCImpl.providePublicApiProvider.get(), singletonCImpl.devicePreferencesProvider.get());

          case 8: // ma.inar.app.ui.screens.onboarding.OnboardingViewModel 
          // The use case and the repository argument both wrap the one DeviceRepositoryImpl, so
          // they act on the same device state.
          return (T) new OnboardingViewModel(viewModelCImpl.registerDeviceUseCase(), singletonCImpl.bindDeviceRepositoryProvider.get(), singletonCImpl.devicePreferencesProvider.get());

          case 9: // ma.inar.app.ui.screens.profile.ProfileViewModel 
          return (T) new ProfileViewModel(singletonCImpl.provideCitizenApiProvider.get(), singletonCImpl.provideCitizenAuthApiProvider.get(), singletonCImpl.citizenAuthPreferencesProvider.get(), singletonCImpl.authSessionProvider.get(), singletonCImpl.devicePreferencesProvider.get());

          case 10: // ma.inar.app.ui.screens.settings.RegionSelectionViewModel 
          return (T) new RegionSelectionViewModel(singletonCImpl.regionRepositoryImplProvider.get(), singletonCImpl.provideCitizenApiProvider.get(), singletonCImpl.bindDeviceRepositoryProvider.get(), singletonCImpl.devicePreferencesProvider.get(), singletonCImpl.citizenAuthPreferencesProvider.get());

          case 11: // ma.inar.app.ui.screens.reports.ReportViewModel 
          return (T) new ReportViewModel(singletonCImpl.provideCitizenApiProvider.get(), singletonCImpl.citizenAuthPreferencesProvider.get(), singletonCImpl.devicePreferencesProvider.get());

          case 12: // ma.inar.app.ui.screens.auth.SecurityViewModel 
          return (T) new SecurityViewModel(singletonCImpl.provideCitizenAuthApiProvider.get(), singletonCImpl.authSessionProvider.get(), singletonCImpl.signInCompleterProvider.get(), singletonCImpl.biometricAuthManagerProvider.get(), singletonCImpl.authMethodsRepositoryProvider.get());

          case 13: // ma.inar.app.ui.screens.settings.SettingsViewModel 
          // Like AlertFeedViewModel, it takes the Application. It also gets the singleton
          // MapTileManager and the shared region repository.
          return (T) new SettingsViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.devicePreferencesProvider.get(), singletonCImpl.bindDeviceRepositoryProvider.get(), singletonCImpl.mapTileManagerProvider.get(), singletonCImpl.regionRepositoryImplProvider.get());

          case 14: // ma.inar.app.ui.screens.auth.TotpSetupViewModel 
          return (T) new TotpSetupViewModel(singletonCImpl.provideCitizenAuthApiProvider.get());

          case 15: // ma.inar.app.ui.screens.auth.TwoFactorViewModel 
          // Shares the SignInCompleter and AuthSession with AuthViewModel and SecurityViewModel,
          // so a sign-in finished here updates the same session object.
          return (T) new TwoFactorViewModel(singletonCImpl.provideCitizenAuthApiProvider.get(), singletonCImpl.authSessionProvider.get(), singletonCImpl.signInCompleterProvider.get());

          // An id without a case throws AssertionError on get(). Adding a ViewModel needs a case
          // here, a provider field and entries in both maps.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
