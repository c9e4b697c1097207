/*
 * Turns a scanned QR payload into a QR-auth submission on an IO coroutine, and reports progress
 * through QrScanUIState Compose state, which the screen clears with resetUiState.
 */
package com.tordabex.ui.screens.profile.qrscan

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.network.repository.UserRepository
import com.tordabex.util.AppSession
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import javax.inject.Inject

@HiltViewModel
class QrScanViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val appSession: AppSession
) : ViewModel() {

    private var _uiState: QrScanUIState by mutableStateOf(QrScanUIState())
    val uiState get() = _uiState

    fun resetUiState() {
        _uiState = QrScanUIState()
    }

    fun scan(data: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Blocks further scans while this one is handled; the finally block restores it
                // even for null data or a thrown exception.
                _uiState = _uiState.copy(canScan = false)
                if (data != null) {
                    // Expects JSON such as {"qrAuthId":"abc"}, which submits qrAuthId=abc;
                    // non-JSON text, a missing key or a null token throws and ends in the catch.
                    val qrAuthId = JSONObject(data).getString("qrAuthId")
                    userRepository.submitQrAuth(mutableMapOf(
                        "qrAuthId" to qrAuthId
                    ), appSession.token!!)
                    // success stays true until resetUiState, because the finally copy keeps it.
                    _uiState = _uiState.copy(success = true)
                }
            } catch (e: Exception) {
                // failed scans are ignored; scanning is re-enabled below
            }
            finally {
                _uiState = _uiState.copy(canScan = true)
            }
        }
    }
}
