/*
 * Registers FamilyViewModel with Hilt's view-model lookup in two halves: BindsModule, in the
 * view-model component, maps the class key to the instance typed as ViewModel, and KeyModule, in
 * the activity-retained component, lists the same key in a key set.
 */
package ma.inar.app.ui.screens.family;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FamilyViewModel_HiltModules {
  private FamilyViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FamilyViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FamilyViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FamilyViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The key registers the class; the value is the constant true.
      return true;
    }
  }
}
