package app.viewmodel

/** The state of a picker list. */
enum class PickerState { READY }
