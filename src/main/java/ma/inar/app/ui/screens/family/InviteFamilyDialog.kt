/*
 * Shows a dialog that collects a family member's name and phone number and hands them to the
 * caller once the phone number passes validation. The entered values live in remembered Compose
 * state. The confirm button normalizes the phone number with AuthViewModel.normalizePhone, checks
 * it against FamilyViewModel.E164, and then either flags an error or calls onInvite.
 */
package ma.inar.app.ui.screens.family

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import ma.inar.app.ui.screens.auth.AuthViewModel

/**
 * Max length for a family member's name; longer input is ignored.
 */
const val MAX_NAME_LENGTH = 100

/**
 * The dialog never closes itself after onInvite fires, so the caller must remove it from
 * composition, usually inside onInvite.
 */
@Composable
fun InviteFamilyDialog(
    onDismiss: () -> Unit,
    onInvite: (String, String) -> Unit
) {
    // Remembered state survives recomposition but starts empty again each time the dialog
    // re-enters composition.
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    // Only the confirm button sets this flag, and any phone edit clears it, so the error shows
    // until the user next types.
    var phoneError by remember { mutableStateOf(false) }

    // A back press or a tap outside the dialog also reaches onDismiss, the same as Cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    val normalizedPhone = AuthViewModel.normalizePhone(phone)
                    phoneError = !FamilyViewModel.E164.matches(normalizedPhone)
                    if (!phoneError) {
                        // Validation runs on the normalized number, not the typed text, and that
                        // same value is passed on. onInvite fires only when it matches
                        // FamilyViewModel.E164; the name is only trimmed.
                        onInvite(name.trim(), normalizedPhone)
                    }
                }
            ) {
                Text("Invite")
            }
        },
        dismissButton = {
            TextButton(onDismiss) { Text("Cancel") }
        },
        title = { Text("Invite a family member") },
        text = {
            Column(
                modifier = Modifier.padding(top = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // An edit that would go past MAX_NAME_LENGTH is dropped whole, not cut short. For
                // example, pasting 120 characters into an empty field leaves it empty. The length
                // counts UTF-16 chars.
                OutlinedTextField(
                    value = name,
                    onValueChange = { if (it.length <= MAX_NAME_LENGTH) name = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Name") },
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Words,
                        imeAction = ImeAction.Next
                    ),
                    singleLine = true
                )
                // Any text is accepted here without filtering, so a malformed number is caught
                // only at confirm.
                OutlinedTextField(
                    value = phone,
                    onValueChange = {
                        phone = it
                        phoneError = false
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Phone number") },
                    supportingText = if (phoneError) {
                        { Text("Enter a valid phone number") }
                    } else null,
                    isError = phoneError,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Phone,
                        imeAction = ImeAction.Done
                    ),
                    singleLine = true
                )
            }
        }
    )
}
