/*
 * Registers NearbyReportsViewModel with Hilt under its class name, in two places. BindsModule,
 * installed in the view-model component, maps that key to the ViewModel instance. KeyModule,
 * installed in the activity-retained component, adds the same key to the set of classes Hilt may
 * create as view models.
 */
package ma.inar.app.ui.screens.reports;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NearbyReportsViewModel_HiltModules {
  private NearbyReportsViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NearbyReportsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(NearbyReportsViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NearbyReportsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is a fixed marker; the entry's key is what identifies the class.
      return true;
    }
  }
}
