/*
 * Backs the notifications screen with two ways to fetch. The first is a Pager whose sources set
 * the empty flag when page 0 is empty. The second is a one-shot fetch in loadNotifications that
 * flags failures in the UI state. Fields are Compose state, so composables that read them
 * recompose on change. viewNotification marks an item as viewed in the background and does not
 * report the result.
 */
package com.tordabex.ui.screens.notifications

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig

import com.tordabex.model.Notification
import com.tordabex.network.repository.UserRepository
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import com.tordabex.util.AppSession

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class NotificationsViewModel @Inject constructor(
  private val userRepository: UserRepository,
  private val appSession: AppSession,
) : ViewModel() {
  private var notificationsPage: Int = 0

  private var _notificationLoading: Boolean by mutableStateOf(value = false)

  private var _notifications: List<Notification> by mutableStateOf(value =
      emptyList<Notification>())

  public val notifications: List<Notification>
    get() = _notifications

  private var _uiState: NotificationsUIState by mutableStateOf(value =
      NotificationsUIState())

  /**
   * The factory builds a new NotificationsPagingSource on each refresh, and each one is wired to
   * makeListEmpty so that an empty page 0 sets empty to true.
   */
  private var _pager: Pager<Int, Notification> by mutableStateOf(value =
      Pager<Int, Notification>(config = PagingConfig(pageSize = 15), pagingSourceFactory =
        { NotificationsPagingSource(userRepository = this@NotificationsViewModel.userRepository, notificationsIsEmpty = { this@NotificationsViewModel.makeListEmpty() }) }))

  public val pager: Pager<Int, Notification>
    get() = _pager

  private var _refreshing: Boolean by mutableStateOf(value = false)

  private var _empty: Boolean by mutableStateOf(value = false)

  public val empty: Boolean
    get() = _empty

  private fun makeListEmpty() {
    _empty = true
  }

  public fun viewNotification(id: String) {
    viewModelScope.launch(context = Dispatchers.IO) {
      try {
        val token = AppCache.get(AppCacheKeys.TOKEN)
        this@NotificationsViewModel.userRepository.viewNotification(token!!, id)
      } catch (e: Exception) {
        // Marking a notification as viewed is best effort; failures are ignored
      }
    }
  }

  /**
   * Only this clears empty; paging sets it but never resets it.
   */
  public fun resetEmpty() {
    _empty = false
  }

  /**
   * Fetches the page at notificationsPage, which stays 0 here, using appSession's token rather
   * than the cached one. A null token returns an empty list before loading starts, and an
   * exception returns an empty list with loadingError set.
   */
  public suspend fun loadNotifications(): List<Notification> {
    return try {
      val token = this@NotificationsViewModel.appSession.token
      if (token == null) {
        return emptyList<Notification>()
      }
      _notificationLoading = true
      this@NotificationsViewModel.userRepository.getNotifications(token, this@NotificationsViewModel.notificationsPage, 15).data
    } catch (e: Exception) {
      e.printStackTrace()
      _uiState = _uiState.copy(loadingError = true)
      emptyList<Notification>()
    } finally {
      _notificationLoading = false
    }
  }
}
