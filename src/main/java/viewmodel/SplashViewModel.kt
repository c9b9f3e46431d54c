/*
 * Holds the splash state, starting at INITIAL_STATE; StateObserver treats other values as errors.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import net.obtefen.tv.SplashActivity

class SplashViewModel : ViewModel() {
    val state = MutableLiveData(SplashActivity.INITIAL_STATE)
}
