package com.zalletra.app

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

/**
 * On subscription emits true at once when fine location is granted. Otherwise asks for it and
 * emits whether it was granted. Either way it then completes. The activity must be a
 * FragmentActivity, and the subscription must happen on the main thread.
 */
fun Activity.ensureLocationPermission(): Observable<Boolean> = Observable.create { emitter ->
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        emitter.onNext(true)
        emitter.onComplete()
        return@create
    }
    val fragment = LocationPermissionFragment()
    fragment.onResult = { granted ->
        emitter.onNext(granted)
        emitter.onComplete()
    }
    (this as FragmentActivity).supportFragmentManager.beginTransaction()
        .add(fragment, LocationPermissionFragment.TAG)
        .commitNow()
}

/**
 * Headless fragment that asks for fine location, hands the answer on and removes itself.
 */
class LocationPermissionFragment : Fragment() {

    internal var onResult: ((Boolean) -> Unit)? = null

    private val request = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        parentFragmentManager.beginTransaction().remove(this).commit()
        onResult?.invoke(granted)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment's request is still pending in the activity's result registry.
        if (savedInstanceState == null) request.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    companion object {
        const val TAG = "LocationPermission"
    }
}
