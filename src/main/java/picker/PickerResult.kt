package picker

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import callback.PickerCallbackHolder
import model.FriendPickerState
import java.io.Serializable

/** Shows the rows; a tap on a row hands its position to onPick. */
internal fun ListView.showRows(rows: List<String>, onPick: (Int) -> Unit) {
    adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, rows)
    setOnItemClickListener { _, _, position, _ -> onPick(position) }
}

/**
 * The caller gets RESULT_OK with the pick under key; shared picker state is released before
 * finishing, as BasePickerActivity.finishWithError does for errors.
 */
internal fun Fragment.finishWithResult(key: String, value: Serializable) {
    FriendPickerState.getInstance().resultReceiver?.send(Activity.RESULT_OK, Bundle().apply {
        putSerializable(key, value)
    })
    PickerCallbackHolder.dataSource?.release()
    PickerCallbackHolder.dataSource = null
    FriendPickerState.getInstance().release()
    requireActivity().finish()
}
