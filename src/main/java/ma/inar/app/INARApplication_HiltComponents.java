/*
 * Declares the Dagger component tree for the application: a singleton root, with nested
 * subcomponents for the activity-retained, activity, view-model, fragment, view,
 * view-with-fragment and service scopes. Each builder module registers one subcomponent under the
 * component that lists it and binds that child's Builder to the matching Hilt builder interface,
 * so Hilt's component managers can create children through their parent. The root carries the
 * app-wide modules, activity-retained carries the view-model key modules, and the view-model
 * component carries the matching binds modules. The injector and entry-point interfaces each
 * component implements decide which classes can be injected from it or can look bindings up in it.
 */
package ma.inar.app;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

import ma.inar.app.di.AuthModule;
import ma.inar.app.di.DatabaseModule;
import ma.inar.app.di.NetworkModule;
import ma.inar.app.di.RepositoryModule;
import ma.inar.app.service.INARFirebaseService_GeneratedInjector;
import ma.inar.app.service.NotificationActionReceiver_GeneratedInjector;
import ma.inar.app.service.sync.AlertRefreshWorker_HiltModule;
import ma.inar.app.service.sync.BootCompletedReceiver_GeneratedInjector;
import ma.inar.app.service.sync.PositionUpdateWorker_HiltModule;
import ma.inar.app.service.watch.AlertWatchService_GeneratedInjector;
import ma.inar.app.service.watch.WatchdogReceiver_GeneratedInjector;
import ma.inar.app.ui.MainActivity_GeneratedInjector;
import ma.inar.app.ui.components.AlertPhotosEntryPoint;
import ma.inar.app.ui.screens.alerts.AlertDetailViewModel_HiltModules;
import ma.inar.app.ui.screens.alerts.AlertFeedViewModel_HiltModules;
import ma.inar.app.ui.screens.auth.AuthViewModel_HiltModules;
import ma.inar.app.ui.screens.auth.SecurityViewModel_HiltModules;
import ma.inar.app.ui.screens.auth.TotpSetupViewModel_HiltModules;
import ma.inar.app.ui.screens.auth.TwoFactorViewModel_HiltModules;
import ma.inar.app.ui.screens.bookmarks.BookmarkViewModel_HiltModules;
import ma.inar.app.ui.screens.family.AcceptInvitationViewModel_HiltModules;
import ma.inar.app.ui.screens.family.FamilyViewModel_HiltModules;
import ma.inar.app.ui.screens.map.AlertMapViewModel_HiltModules;
import ma.inar.app.ui.screens.onboarding.OnboardingViewModel_HiltModules;
import ma.inar.app.ui.screens.profile.ProfileViewModel_HiltModules;
import ma.inar.app.ui.screens.reports.NearbyReportsViewModel_HiltModules;
import ma.inar.app.ui.screens.reports.ReportViewModel_HiltModules;
import ma.inar.app.ui.screens.settings.RegionSelectionViewModel_HiltModules;
import ma.inar.app.ui.screens.settings.SettingsViewModel;
import ma.inar.app.ui.screens.settings.SettingsViewModel_HiltModules;

public final class INARApplication_HiltComponents {
  /**
   * Never instantiated; the outer class only groups the nested modules and components.
   */
  private INARApplication_HiltComponents() {
  }

  @Module(
      subcomponents = INARApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Listed in ActivityRetainedC rather than ActivityC, so the view-model component hangs under the
   * activity-retained component, not under an individual activity.
   */
  @Module(
      subcomponents = INARApplication_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Listed in ActivityRetainedC, making ActivityC its child; ActivityComponentManager reaches this
   * builder through the ActivityComponentBuilderEntryPoint that ActivityRetainedC implements.
   */
  @Module(
      subcomponents = INARApplication_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Listed in ActivityC, so ViewC, for views not attached to a fragment, sits directly under the
   * activity component.
   */
  @Module(
      subcomponents = INARApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Listed in FragmentC, so ViewWithFragmentC sits under the fragment component and can see
   * fragment-scoped bindings.
   */
  @Module(
      subcomponents = INARApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Listed in the root SingletonC, so service components are children of the application scope and
   * see none of the activity-level bindings.
   */
  @Module(
      subcomponents = INARApplication_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Listed in SingletonC; ActivityRetainedC is the first step on the path down to activities,
   * reached through the ActivityRetainedComponentBuilderEntryPoint that SingletonC implements.
   */
  @Module(
      subcomponents = INARApplication_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Fragment scope. Its one module adds only the ViewWithFragmentC builder, so fragments otherwise
   * see the bindings of ActivityC and its ancestors; the
   * ViewWithFragmentComponentBuilderEntryPoint lets views inside a fragment fetch that builder
   * from here.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public static abstract class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * View-model scope. Every BindsModule here has a KeyModule of the same view model in
   * ActivityRetainedC, and a new view model needs an entry in both lists: the key registers it
   * with HiltViewModelFactory, while the binds module puts its creator into the map the factory
   * reads from this component.
   */
  @Subcomponent(
      modules = {
          AcceptInvitationViewModel_HiltModules.BindsModule.class,
          AlertDetailViewModel_HiltModules.BindsModule.class,
          AlertFeedViewModel_HiltModules.BindsModule.class,
          AlertMapViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          BookmarkViewModel_HiltModules.BindsModule.class,
          FamilyViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          NearbyReportsViewModel_HiltModules.BindsModule.class,
          OnboardingViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          RegionSelectionViewModel_HiltModules.BindsModule.class,
          ReportViewModel_HiltModules.BindsModule.class,
          SecurityViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          TotpSetupViewModel_HiltModules.BindsModule.class,
          TwoFactorViewModel_HiltModules.BindsModule.class
      }
  )
  public static abstract class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // Obtained through ViewModelCBuilderModule, which ActivityRetainedC lists.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Activity scope. It implements MainActivity_GeneratedInjector, so MainActivity's members are
   * injected from here. It also lists the fragment and view builder modules, and their two builder
   * entry points let the fragment and view component managers create children of this component.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public static abstract class ActivityC implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent, MainActivity_GeneratedInjector {
    // Obtained through ActivityCBuilderModule, which ActivityRetainedC lists.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Activity-retained scope, parent of both ActivityC and ViewModelC. It gathers one KeyModule per
   * view model, together with the retained-lifecycle and saved-state-handle modules. Its entry
   * points let the activity component manager get the ActivityC builder and let the retained
   * component manager reach its lifecycle.
   */
  @Subcomponent(
      modules = {
          AcceptInvitationViewModel_HiltModules.KeyModule.class,
          AlertDetailViewModel_HiltModules.KeyModule.class,
          AlertFeedViewModel_HiltModules.KeyModule.class,
          AlertMapViewModel_HiltModules.KeyModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          BookmarkViewModel_HiltModules.KeyModule.class,
          FamilyViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          NearbyReportsViewModel_HiltModules.KeyModule.class,
          OnboardingViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          RegionSelectionViewModel_HiltModules.KeyModule.class,
          ReportViewModel_HiltModules.KeyModule.class,
          SecurityViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          TotpSetupViewModel_HiltModules.KeyModule.class,
          TwoFactorViewModel_HiltModules.KeyModule.class
      }
  )
  public static abstract class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    // Obtained through ActivityRetainedCBuilderModule, which the root SingletonC lists.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of ActivityC via ViewCBuilderModule; it declares no modules or injectors, so it only
   * exposes bindings inherited from its ancestors.
   */
  @Subcomponent
  public static abstract class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Child of FragmentC via ViewWithFragmentCBuilderModule; with no modules of its own it sees only
   * fragment, activity and higher bindings.
   */
  @Subcomponent
  public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  @Component(
      modules = {
          AlertRefreshWorker_HiltModule.class,
          ApplicationContextModule.class,
          AuthModule.class,
          DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          NetworkModule.class,
          PositionUpdateWorker_HiltModule.class,
          RepositoryModule.class
      }
  )
  @Singleton
  public static abstract class SingletonC implements INARApplication_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent, NotificationActionReceiver_GeneratedInjector, BootCompletedReceiver_GeneratedInjector, WatchdogReceiver_GeneratedInjector, AlertPhotosEntryPoint, SettingsViewModel.FeedAccess {
  }

  /**
   * Service scope, a child of SingletonC through ServiceCBuilderModule. It injects
   * INARFirebaseService and AlertWatchService. With no modules of its own, both services see only
   * singleton-level bindings.
   */
  @Subcomponent
  public static abstract class ServiceC implements ServiceComponent, GeneratedComponent, INARFirebaseService_GeneratedInjector, AlertWatchService_GeneratedInjector {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
