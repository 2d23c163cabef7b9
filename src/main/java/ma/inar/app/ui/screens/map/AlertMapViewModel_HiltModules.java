package ma.inar.app.ui.screens.map;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AlertMapViewModel_HiltModules {
  private AlertMapViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts AlertMapViewModel into the ViewModel map under its class key, so a lookup by that key
     * reaches this constructor binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AlertMapViewModel.class)
    public abstract ViewModel binds(AlertMapViewModel alertMapViewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Records the same class key in a boolean map. The value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AlertMapViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
