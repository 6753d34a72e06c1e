/*
 * Forwards the Throwable, or null when there is none, unchanged to the wrapped callback.
 */
package app.viewmodel

class ThrowableCallback (val callback: (Throwable?) -> Unit) : ((Throwable?) -> Unit) {
    override fun invoke(throwable: Throwable?){
        if(throwable != null){
            callback(throwable)
        }else{
            callback(null)
        }
    }
}
