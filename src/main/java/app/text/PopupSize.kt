package app.text

/** The popup's content size in px (cursor: width, limit: height) and the orientation it was computed for (stepSize). */
object SortState {
    var cursor = 0
    var limit = 0
    var stepSize = 0
}
