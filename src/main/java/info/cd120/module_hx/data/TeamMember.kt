/*
 * Holds a team member's id, name, portrait and imAccount as an immutable data class.
 */
package info.cd120.module_hx.data

data class TeamMember(
    val doctorId: String,
    val doctorName: String,
    val portrait: String,
    val imAccount: String
)
