/*
 * Holds the current fragment name for a share, defaulting to an empty string.
 */
package qsbk.app.model

data class ShareExtraData(
        var curFragmentName: String? = ""
)
