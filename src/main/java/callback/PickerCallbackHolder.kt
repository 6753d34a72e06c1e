package callback

import datasource.PickerDataSource

/** Holds the data source a picker shows, from its launch until the picker finishes. */
object PickerCallbackHolder {
    var dataSource: PickerDataSource? = null
}
