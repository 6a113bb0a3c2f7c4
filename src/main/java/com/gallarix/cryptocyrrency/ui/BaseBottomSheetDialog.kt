/*
 * Base bottom sheet that logs its view lifecycle under an overridable screen name and holds a
 * CompositeDisposable for subclass Rx subscriptions, which is disposed in onDestroyView.
 */
package com.gallarix.cryptocyrrency.ui

import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.gallarix.cryptocyrrency.util.log.MyLog
import io.reactivex.disposables.CompositeDisposable

open class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    open var screenName = "bottomDialogFr"

    companion object {
        const val TAG = "BaseBottomSheet"
    }

    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onDestroyView() {
        MyLog.info(TAG, "onDestroyView $screenName")
        // Runs before super, so subscriptions stop while the view still exists.
        compositeDisposable.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MyLog.info(TAG, "onViewCreated $screenName")
    }

}
