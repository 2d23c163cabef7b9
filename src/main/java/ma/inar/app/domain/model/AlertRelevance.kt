package ma.inar.app.domain.model

/** Relevance tiers of an alert. */
object AlertRelevance {
    /**
     * Const string tiers, usable as when-branch labels and annotation arguments.
     */
    const val POSITION = "position"
    const val FOLLOWED = "followed_region"
    const val ELSEWHERE = "elsewhere"
}
