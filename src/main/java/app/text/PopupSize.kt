package app.text

/** The popup's content size in px and the orientation it was computed for. */
object PopupSize {
    var width = 0
    var height = 0
    var orientation = 0
}
