package ma.inar.app.domain.model

/** A person the citizen listed as an emergency contact. */
data class EmergencyContact(val id: String?, val name: String?, val phone: String)
