package ma.inar.app.ui.screens.alerts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the two map bindings that register AlertDetailViewModel under its class key. The private
 * constructor means this class is never instantiated.
 */
public final class AlertDetailViewModel_HiltModules {
  private AlertDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Enters the view model into the ViewModel map under its class key, which is matched by name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AlertDetailViewModel.class)
    public abstract ViewModel binds(AlertDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marks the key as present in the map. The value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AlertDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
