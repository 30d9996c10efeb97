package lb

/**
 * A position with its address parts, as handed to pages.
 */
class LocationInfo(
    val longitude: Double,
    val latitude: Double,
    val province: String = "",
    val city: String = "",
    val area: String = "",
    val street: String = "",
    val address: String = "",
)
