package ma.inar.app.ui.screens.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the two map-binding modules for TotpSetupViewModel. The private constructor keeps this
 * class from being instantiated.
 */
public final class TotpSetupViewModel_HiltModules {
  private TotpSetupViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Places TotpSetupViewModel in the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(TotpSetupViewModel.class)
    public abstract ViewModel binds(TotpSetupViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marks the TotpSetupViewModel class key as present; it always returns true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TotpSetupViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
