package app.viewmodel

/** What a screen shows: its content, nothing, or a failure. */
enum class ViewState { CONTENT, EMPTY, FAILED }
