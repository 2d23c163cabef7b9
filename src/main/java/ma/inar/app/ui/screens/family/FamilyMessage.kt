/*
 * Maps each one-off notice on the family screen to the string resource that holds its text.
 */
package ma.inar.app.ui.screens.family

import ma.inar.app.R

enum class FamilyMessage(val messageRes: Int) {
    MEMBER_INVITED(R.string.member_invited),
    MEMBER_REMOVED(R.string.member_removed),
    INVITATION_CANCELLED(R.string.invitation_cancelled),
    CONTACTS_SAVED(R.string.contacts_saved);
}
