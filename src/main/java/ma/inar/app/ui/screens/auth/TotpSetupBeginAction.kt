package ma.inar.app.ui.screens.auth

/** Method reference to [TotpSetupViewModel.begin]. */
private fun beginAction(viewModel: TotpSetupViewModel): () -> Unit = viewModel::begin
