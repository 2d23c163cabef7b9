package ma.inar.app.ui.screens.family;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AcceptInvitationViewModel_HiltModules {
  private AcceptInvitationViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Registers AcceptInvitationViewModel in the ViewModel map, keyed by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AcceptInvitationViewModel.class)
    public abstract ViewModel binds(AcceptInvitationViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marker entry: presence in the key map is what matters, and the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AcceptInvitationViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
