/*
 * Holds screen status as separate LiveData holders built with no initial value, so getValue
 * returns null and observers get nothing until a value is set elsewhere.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class StatusViewModel extends ViewModel {

    public final MutableLiveData<Integer> count = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public final MutableLiveData<ViewState> items = new MutableLiveData<>();
    public final MutableLiveData<ViewState> failure = new MutableLiveData<>();
    public final MutableLiveData<Boolean> visible = new MutableLiveData<>();
    public final MutableLiveData<Boolean> enabled = new MutableLiveData<>();
    /**
     * A plain field, unlike the holders above, so changing it notifies no observers.
     */
    public int index;
}
