/*
 * Holds an immutable snapshot of the family screen: member and contact lists, load and save flags,
 * and an optional error or one-off message.
 */
package ma.inar.app.ui.screens.family

import ma.inar.app.domain.model.EmergencyContact
import ma.inar.app.domain.model.FamilyMember

data class FamilyUiState(
    val members: List<FamilyMember> = emptyList(),
    val contacts: List<EmergencyContact> = emptyList(),
    val contactsLoaded: Boolean = false,
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val error: FamilyError? = null,
    val message: FamilyMessage? = null
) {
    /**
     * Both derived lists are refiltered on every read, and each member lands in exactly one of
     * them.
     */
    val acceptedMembers: List<FamilyMember>
        get() = members.filterNot { it.pending }

    val pendingInvitations: List<FamilyMember>
        get() = members.filter { it.pending }
}
