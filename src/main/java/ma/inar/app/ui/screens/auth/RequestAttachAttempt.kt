package ma.inar.app.ui.screens.auth

import ma.inar.app.data.remote.dto.PhoneAttachRequest
import ma.inar.app.data.remote.dto.PhoneAttachResponse
import ma.inar.app.data.remote.dto.ProofRequest

/** One phone-attach attempt with the given proof, returning the response payload. */
internal class RequestAttachAttempt(
    private val viewModel: AuthViewModel,
    private val phone: String,
    private val sent: ProofRequest,
) {
    /**
     * Returns null when the response has no data. Errors from attachPhone reach the caller.
     */
    suspend fun attempt(): PhoneAttachResponse? =
        viewModel.citizenAuthApi.attachPhone(
            PhoneAttachRequest(
                phone,
                sent.currentPassword,
                sent.code,
            ),
        ).data
}
