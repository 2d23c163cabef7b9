package ma.inar.app.ui.screens.alerts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the two map bindings that register AlertFeedViewModel under its class key. The private
 * constructor means this class is never instantiated.
 */
public final class AlertFeedViewModel_HiltModules {
  private AlertFeedViewModel_HiltModules() {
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
    @LazyClassKey(AlertFeedViewModel.class)
    public abstract ViewModel binds(AlertFeedViewModel vm);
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
    @LazyClassKey(AlertFeedViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
