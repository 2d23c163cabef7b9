package ma.inar.app.ui.screens.auth

/**
 * Bound reference; the String argument passes straight to viewModel.confirm.
 */
private fun confirmAction(viewModel: TotpSetupViewModel): (String) -> Unit = viewModel::confirm
