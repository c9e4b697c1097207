/*
 * Supplies notifications to Paging in pages of 15, keyed by page number from 0. load reads the
 * cached token, fetches one page from the repository and calls the empty callback when page 0 has
 * no items. getRefreshKey picks the page to reload around the scroll position.
 */
package com.tordabex.ui.screens.notifications

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.tordabex.model.Notification
import com.tordabex.network.repository.UserRepository
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys

internal class NotificationsPagingSource(
  private val userRepository: UserRepository,
  private val notificationsIsEmpty: () -> Unit,
) : PagingSource<Int, Notification>() {
  override fun getRefreshKey(state: PagingState<Int, Notification>): Int? {
    val anchorPosition: Int = state.anchorPosition ?: return null
    val page: LoadResult.Page<Int,
        Notification>? = state.closestPageToPosition(anchorPosition = anchorPosition)
    // Since load always sets prevKey to null, the key comes from nextKey: a page with nextKey 3
    // gives refresh key 2.
    return page?.prevKey?.plus(other = 1)
        ?: (page?.nextKey ?: return null).minus(other = 1)
  }

  public override suspend fun load(params: PagingSource.LoadParams<Int>):
      PagingSource.LoadResult<Int, Notification> {
    try {
      // Pages are indexed from 0
      val page: Int = params.key ?: 0
      val token = AppCache.get(AppCacheKeys.TOKEN)
      val
          data = this@NotificationsPagingSource.userRepository.getNotifications(token!!, page, 15)
      if (data.data.isEmpty() && page == 0) {
        this@NotificationsPagingSource.notificationsIsEmpty.invoke()
      }
      // An empty page sets nextKey to null, which stops further appends.
      return PagingSource.LoadResult.Page<Int, Notification>(data = data.data,
          prevKey = null, nextKey = if (data.data.isEmpty()) null else page.plus(other = 1))
    } catch (e: Exception) {
      // A missing token makes the !! above throw, and that also ends up here.
      return PagingSource.LoadResult.Error<Int, Notification>(throwable = e)
    }
  }
}
