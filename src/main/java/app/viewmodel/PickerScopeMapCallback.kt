package app.viewmodel

import com.kakao.sdk.common.util.SdkLog
import com.kakao.sdk.friend.network.model.PickerUserScope

/**
 * Collects results into the caller's map, which is never cleared. A later scope with the same userId
 * key replaces the earlier one.
 */
class PickerScopeMapCallback (val callback: (Map<Long, PickerUserScope>?, Throwable?) -> Unit, val scopeMap: HashMap<Long, PickerUserScope>) : ((List<PickerUserScope>?, Throwable?) -> Unit) {
    override fun invoke(result: List<PickerUserScope>?, throwable: Throwable?){
        if(throwable != null){
            SdkLog.e("동의 항목 체크 에러: $throwable")
            callback(null, throwable)
        } else {
            // A null result without an error still returns the map, which is empty if nothing was
            // added before.
            result?.forEach {
                scopeMap[it.userId] = it
            }
            callback(scopeMap, null)
        }
    }
}
