package ma.inar.app.ui.screens.auth

/**
 * Bound reference, so it always targets this viewModel instance.
 */
private fun goToConfirmAction(viewModel: TotpSetupViewModel): () -> Unit = viewModel::goToConfirm
