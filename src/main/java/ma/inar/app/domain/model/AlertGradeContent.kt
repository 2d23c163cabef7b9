package ma.inar.app.domain.model

/** Per-language instructions and description for an alert grade. */
data class AlertGradeContent(
    val instructions: AlertText,
    val description: AlertText,
)
