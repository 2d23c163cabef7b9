/*
 * Registers AlertMapViewModel with Hilt's view model lookup in two parts: one module binds the
 * instance into the class-keyed view model map, and the other adds the class to a key set.
 */
package ma.inar.app.ui.screens.map;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AlertMapViewModel_HiltModules {
  private AlertMapViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Hands back the AlertMapViewModel built by its factory, typed as ViewModel and keyed by its
     * class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AlertMapViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AlertMapViewModel alertMapViewModel);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value is only a marker; the entry's key records the class as a Hilt view model.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AlertMapViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
