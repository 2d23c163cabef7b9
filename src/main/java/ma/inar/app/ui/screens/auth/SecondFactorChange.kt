package ma.inar.app.ui.screens.auth

/** A second-factor change: a new method or regenerated codes. Immutable. */
sealed class SecondFactorChange {
    /**
     * Takes any string, not a ProofMethod, so it is not checked against known methods.
     */
    data class Method(val method: String) : SecondFactorChange()
    data object RegenerateCodes : SecondFactorChange()
}
