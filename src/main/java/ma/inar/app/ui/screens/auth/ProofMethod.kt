package ma.inar.app.ui.screens.auth

/** A way to prove identity, with the name the API uses for it. */
enum class ProofMethod(val apiName: String) {
    /**
     * Names are compared exactly, so a name differing only in case is dropped.
     */
    PASSWORD("password"),
    CODE("code");

    /**
     * Output order ignores the order and duplicates in the input; an empty list gives an empty
     * result.
     */
    companion object {
        /** The methods named in [names], in declaration order; unknown names are dropped. */
        fun fromApi(names: List<String>): List<ProofMethod> = entries.filter { it.apiName in names }
    }
}
