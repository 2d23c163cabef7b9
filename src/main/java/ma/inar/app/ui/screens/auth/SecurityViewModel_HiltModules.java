/*
 * Registers SecurityViewModel with Hilt's view model support. BindsModule, in the view model
 * component, puts SecurityViewModel into the ViewModel map under its class key. KeyModule, in the
 * activity-retained component, adds a key-set entry under the same key. That entry marks the class
 * as one Hilt can create.
 */
package ma.inar.app.ui.screens.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SecurityViewModel_HiltModules {
  private SecurityViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SecurityViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SecurityViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SecurityViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the entry's presence matters; the true value carries no further meaning.
      return true;
    }
  }
}
