/*
 * Groups the picker row types; PickerChatItem copies a chat's fields and adds selected, the only
 * field that can change.
 */
package item

/** The kinds of picker rows. */
object PickerItemHolder {
    class PickerChatItem(
        val id: Long,
        val title: String,
        val thumbnailUrl: String?,
        val memberCount: Int,
        val chatType: String,
        val memberThumbnailUrls: List<String>,
        val allowMessage: Boolean,
        var selected: Boolean
    ) : PickerListItem
}
