package ma.inar.app.ui.screens.auth

/**
 * Bound reference, so it always targets this viewModel instance.
 */
private fun backToQrAction(viewModel: TotpSetupViewModel): () -> Unit = viewModel::backToQr
