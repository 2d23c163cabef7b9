/*
 * Holds the family screen's state in a single StateFlow and fills it from the citizen API. On
 * creation it loads the family roster and the emergency contacts, each in its own coroutine. The
 * roster joins the contacts endpoint with the optional dashboard safety statuses by server id. Add
 * and remove mutations replace the roster with their response but carry over the known statuses.
 * Emergency contacts can be saved only after they have loaded, with phones normalized and checked
 * against E.164 first. Every network call is skipped when unauthenticated, cancellation is
 * rethrown, and other failures become a FamilyError in the state, except in markSafe.
 */
package ma.inar.app.ui.screens.family

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ma.inar.app.data.local.CitizenAuthPreferences
import ma.inar.app.data.remote.api.CitizenApi
import ma.inar.app.data.remote.dto.EmergencyContactInputDto
import ma.inar.app.data.remote.dto.EmergencyContactsDto
import ma.inar.app.data.remote.dto.FamilyContactRequest
import ma.inar.app.data.remote.dto.FamilyDashboardDto
import ma.inar.app.data.remote.dto.FamilyLinkDto
import ma.inar.app.data.remote.dto.MarkSafeRequest
import ma.inar.app.data.remote.dto.UpdateEmergencyContactsRequest
import ma.inar.app.domain.model.EmergencyContact
import ma.inar.app.domain.model.FamilyMember
import ma.inar.app.ui.screens.auth.AuthViewModel

/**
 * Family alerting view model: the roster of invited family members keyed by
 * phone, and the citizen's emergency contacts (phone + optional display name).
 */
@HiltViewModel
class FamilyViewModel @Inject constructor(
    private val citizenApi: CitizenApi,
    private val authPrefs: CitizenAuthPreferences,
) : ViewModel() {

    /**
     * Each update copies the current value, so any field not named in a copy keeps its previous
     * value.
     */
    private val _uiState = MutableStateFlow(FamilyUiState())
    val uiState: StateFlow<FamilyUiState> = _uiState.asStateFlow()

    /**
     * Both loads run concurrently and write different fields, but either one can leave an error in
     * the shared state.
     */
    init {
        loadFamily()
        loadContacts()
    }

    fun loadFamily() {
        // Returns without touching state, so isLoading never turns on for a signed-out user.
        if (!authPrefs.isAuthenticated) return
        viewModelScope.launch {
            // Clears any earlier error so a retry starts clean.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                val links = citizenApi.getFamilyContacts().data.orEmpty()
                // A failing dashboard yields members with null safety status instead of failing
                // the whole load.
                val dashboard = try {
                    citizenApi.getFamilyDashboard().data
                } catch (e: CancellationException) {
                    // Rethrown so that coroutine cancellation is not swallowed by the generic
                    // catch below.
                    throw e
                } catch (_: Exception) {
                    null // dashboard is safety-status enrichment only
                }
                _uiState.value = _uiState.value.copy(
                    members = FamilyViewModel.membersOf(links, dashboard), isLoading = false
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On failure the previous members list is kept, and only the flags and error
                // change.
                _uiState.value = _uiState.value.copy(isLoading = false, error = FamilyError.from(e))
            }
        }
    }

    fun inviteMember(name: String, phone: String) {
        val normalized = AuthViewModel.normalizePhone(phone)
        // Turns a blank name into null and trims a padded one: " x " becomes "x".
        val cleanName = name.trim().takeIf { it.isNotEmpty() }
        changeContact(FamilyContactRequest(FamilyContactRequest.ACTION_ADD, normalized, cleanName), FamilyMessage.MEMBER_INVITED)
    }

    fun removeMember(member: FamilyMember) {
        // Sends the same remove request as cancelInvitation; only the resulting message differs.
        changeContact(FamilyContactRequest(FamilyContactRequest.ACTION_REMOVE, member.phone), FamilyMessage.MEMBER_REMOVED)
    }

    fun cancelInvitation(member: FamilyMember) {
        changeContact(FamilyContactRequest(FamilyContactRequest.ACTION_REMOVE, member.phone), FamilyMessage.INVITATION_CANCELLED)
    }

    /** Add/remove mutations return the new roster, so the panel is a direct
     *  render of the response. */
    private fun changeContact(request: FamilyContactRequest, done: FamilyMessage) {
        // The isSaving guard, shared with saveContacts, drops a second mutation while one is still
        // in flight.
        if (!authPrefs.isAuthenticated || _uiState.value.isSaving) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true, error = null)
            try {
                val links = citizenApi.changeFamilyContact(request).data.orEmpty()
                // The mutation returns a fresh roster with no safety
                // enrichment; keep statuses the last dashboard loaded for
                // members that survived, instead of blanking them until the
                // next loadFamily.
                val known = _uiState.value.members.associateBy { it.id }
                // Example: old roster a (status S) and b; the response holds a and c, so a keeps S
                // and c gets null status.
                val members = links.map { link ->
                    val member = link.toMember()
                    val old = known[link.id]
                    member.copy(safetyStatus = old?.safetyStatus, lastMarkedAt = old?.lastMarkedAt)
                }
                // The message stays set until the screen calls clearMessage.
                _uiState.value = _uiState.value
                    .copy(members = members, isSaving = false, message = done)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Uses the contact-specific CONTACT_CODES mapping, unlike the loads and
                // saveContacts.
                _uiState.value = _uiState.value.copy(
                    isSaving = false,
                    error = FamilyError.from(e, FamilyError.CONTACT_CODES),
                )
            }
        }
    }

    /**
     * Marks the user safe for the given alert. Failures are ignored and not
     * surfaced as an error; the caller shows its own confirmation UI.
     */
    fun markSafe(alertId: String) {
        // Sets no state at all, so it neither blocks nor is blocked by isSaving.
        if (!authPrefs.isAuthenticated) return
        viewModelScope.launch {
            try {
                citizenApi.markSafe(MarkSafeRequest(alertId))
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Non-fatal: the UI already shows confirmation.
            }
        }
    }

    fun loadContacts() {
        if (!authPrefs.isAuthenticated) return
        viewModelScope.launch {
            try {
                // The data may be null; toContacts turns that into an empty list.
                val data = citizenApi.getEmergencyContacts().data
                // contactsLoaded is set only here, on success, and gates saveContacts.
                _uiState.value = _uiState.value
                    .copy(contacts = data.toContacts(), contactsLoaded = true)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failure leaves contactsLoaded false, so saving stays blocked until a reload
                // succeeds.
                _uiState.value = _uiState.value.copy(error = FamilyError.from(e))
            }
        }
    }

    fun saveContacts(contacts: List<EmergencyContact>) {
        val state = _uiState.value
        if (!authPrefs.isAuthenticated || state.isSaving) return
        // Only save once the current contacts have been loaded.
        if (!state.contactsLoaded) return
        // Example: "+15550100" matches E164 (plus, leading 1, seven more digits), while "+0123"
        // fails on its leading zero.
        val inputs = contacts.map { contact ->
            EmergencyContactInputDto(
                phone = AuthViewModel.normalizePhone(contact.phone),
                name = contact.name?.trim()?.takeIf { it.isNotEmpty() },
            )
        }
        // Reject any contact whose phone isn't E.164 before calling the server.
        if (inputs.any { !FamilyViewModel.E164.matches(it.phone) }) {
            // Sets the error on the snapshot taken above, without launching, so no request is sent
            // and isSaving is untouched.
            _uiState.value = state.copy(error = FamilyError.INVALID_PHONE)
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true, error = null)
            try {
                // An empty list passes the check and is sent as is; the server's reply then
                // replaces the local contacts.
                val data = citizenApi.updateEmergencyContacts(
                    UpdateEmergencyContactsRequest(inputs)
                ).data
                _uiState.value = _uiState.value
                    .copy(contacts = data.toContacts(), isSaving = false,
                        message = FamilyMessage.CONTACTS_SAVED)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The save's error keeps the contacts from before the save.
                _uiState.value = _uiState.value.copy(isSaving = false, error = FamilyError.from(e))
            }
        }
    }

    fun clearMessage() {
        _uiState.value = _uiState.value.copy(message = null)
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    companion object {
        /** ITU-T E.164: `+`, then 2-15 digits, leading digit 1-9. */
        val E164 = Regex("^\\+[1-9]\\d{1,14}$")

        /** Maps the server roster and optional dashboard enrichment into
         *  members, matching by opaque server id. */
        internal fun membersOf(
            links: List<FamilyLinkDto>, dashboard: FamilyDashboardDto?
        ): List<FamilyMember> {
            // Dashboard entries are indexed by id; with duplicate ids the last one wins, and ids
            // absent from links are ignored.
            val safety = dashboard?.members.orEmpty().associateBy { it.id }
            return links.map { link ->
                val member = link.toMember()
                val dash = safety[link.id]
                member.copy(
                    safetyStatus = dash?.safetyStatus, lastMarkedAt = dash?.lastMarkedAt
                )
            }
        }

        /**
         * invitedPhone becomes phone, the key that the remove requests send back.
         */
        private fun FamilyLinkDto.toMember() = FamilyMember(
            id = id,
            phone = invitedPhone,
            invitedName = invitedName,
            displayName = displayName,
            pending = isPending,
        )

        /**
         * A null DTO or a null contacts list both give an empty list.
         */
        private fun EmergencyContactsDto?.toContacts(): List<EmergencyContact> =
            this?.contacts.orEmpty().map { EmergencyContact(it.id, it.name, it.phone) }
    }
}
