/*
 * Reports that an info screen was viewed by sending its id to the user repository on an IO
 * coroutine bound to the view model's lifetime. The call returns at once and gives the caller no
 * result.
 */
package com.tordabex.ui.components.sheets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.network.repository.UserRepository
import com.tencent.mmkv.MMKV
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class InfoScreenViewModel @Inject constructor(
    private val userRepository: UserRepository
): ViewModel() {
    fun viewInfoScreen(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The token comes from the default MMKV store, falling back to an empty string
                // when absent; the id is sent under the key screenId.
                userRepository.viewInfoScreen(MMKV.defaultMMKV().decodeString("TOKEN") ?: "", hashMapOf("screenId" to id))
            } catch (e: Exception) {
                // failures are ignored
            }
        }
    }
}
