package item

/** A row of a picker list. */
interface PickerListItem
