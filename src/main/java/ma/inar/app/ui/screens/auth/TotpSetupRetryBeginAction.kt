package ma.inar.app.ui.screens.auth

/** Method reference to [TotpSetupViewModel.begin]. */
private fun retryBeginAction(viewModel: TotpSetupViewModel): () -> Unit = viewModel::begin
