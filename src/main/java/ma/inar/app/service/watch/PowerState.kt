package ma.inar.app.service.watch

/** What the watch pace weighs about the device: whether it charges and whether it is on mobile data. */
data class PowerState(
    val charging: Boolean,
    val onMobileData: Boolean,
)
