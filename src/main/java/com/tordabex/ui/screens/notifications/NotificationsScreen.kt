/*
 * Shows the user's notifications as a paged grid of cards, or an empty-state illustration with
 * texts when the view model's empty flag is set. NotificationsScreen gets a NotificationsViewModel
 * from Hilt, collects its pager flow as lazy paging items and asks the view model to load once the
 * screen enters composition. Each grid cell is drawn by NotificationItem, which reports unviewed
 * notifications to that same view model as they come into view. Creation times are turned into
 * relative or absolute text by formatNotificationDate, and a link opens only when the "more" label
 * is tapped.
 */
package com.tordabex.ui.screens.notifications

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.paging.compose.collectAsLazyPagingItems
import coil.compose.AsyncImage
import com.tordabex.R
import com.tordabex.model.Notification
import com.tordabex.util.Util
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

@Composable
fun NotificationsScreen() {
  // The same instance is handed to every NotificationItem, so viewed reports reach the view model
  // whose pager feeds the grid.
  val vm = hiltViewModel<NotificationsViewModel>()
  // Reading notifications[index] in the grid both returns the item and tells the paging library
  // which position is being shown, which is what drives loading of further pages.
  val notifications = vm.pager.flow.collectAsLazyPagingItems()

  // The key is a constant, so the block runs once each time the screen enters composition and not
  // on recomposition. resetEmpty runs before loadNotifications, so the reset cannot undo anything
  // the load does to the flag.
  LaunchedEffect(null) {
    vm.resetEmpty()
    vm.loadNotifications()
  }

  Column(
    modifier =
      Modifier.fillMaxSize(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    Text(
      text = stringResource(id = R.string.notifications_header),
      modifier =
        Modifier
          .padding(
            start = 10.dp,
            top = 15.dp,
            end = 10.dp,
            bottom = 20.dp),
      color = Color(0xffffffff),
      fontSize = 32.sp,
      fontWeight = FontWeight.Bold
    )

    // The header above is shown in both branches. While the empty branch is chosen, the grid is
    // not composed, so no paging item is read.
    if (vm.empty) {
      Column(
        modifier =
          Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
      ) {
        // The 20.dp padding leaves 180 - 2 * 20 = 140.dp inside the circle, so the image's 150.dp
        // size request is held to 140.dp by the incoming constraints.
        Box(
          Modifier
            .size(180.dp)
            .clip(CircleShape)
            .background(Color(0x05ffffff))
            .padding(20.dp),
          contentAlignment = Alignment.Center
        ) {
          Image(
            painter = painterResource(id = R.drawable.ic_no_notifications_bell),
            contentDescription = "Bell Icon",
            Modifier
              .size(150.dp)
          )
        }
        Text(
          text = stringResource(id = R.string.notifications_empty_header),
          modifier =
            Modifier
              .fillMaxWidth()
              .padding(
                start = 20.dp,
                top = 60.dp,
                end = 20.dp),
          color = Color(0xffffffff),
          fontSize = 18.sp,
          fontWeight = FontWeight.Bold,
          textAlign = TextAlign.Center
        )
        Text(
          text = stringResource(id = R.string.notifications_empty_desc),
          modifier =
            Modifier
              .fillMaxWidth()
              .alpha(0.50F)
              .padding(
                start = 20.dp,
                top = 20.dp,
                end = 20.dp),
          color = Color(0xffffffff),
          fontSize = 15.sp,
          textAlign = TextAlign.Center,
        )
      }
    } else {
      // Adaptive fits as many columns of at least 320.dp as the width allows and shares out the
      // rest. For example, 700.dp gives two columns of 350.dp, and anything under 640.dp gives
      // one.
      LazyVerticalGrid(
        columns = GridCells.Adaptive(320.dp),
        modifier = Modifier.fillMaxWidth()
      ) {
        // A slot whose page is not loaded yet yields null, which NotificationItem draws as an
        // empty card.
        items(notifications.itemCount) {
          NotificationItem(notification = notifications[it], viewModel = vm)
        }
        // Bottom spacer that keeps the last grid items clear of the bottom navigation bar
        item {
          Spacer(modifier = Modifier.height(Util.getBottomNavHeight() + 20.dp).fillMaxWidth())
        }
      }
    }
  }
}

/**
 * Draws one card. With a null notification, the title and date are empty strings, and the image,
 * description, "new" badge and "more" label are all left out, since each check needs a non-null
 * field or a viewed value of exactly false.
 */
@Composable
fun NotificationItem(notification: Notification?, viewModel: NotificationsViewModel) {
  // Only used to read string resources inside formatNotificationDate, which is a plain function
  // and cannot call stringResource.
  val context = LocalContext.current
  val uriHandler = LocalUriHandler.current

  // Keyed on the notification, so this runs when the item enters composition, which in the lazy
  // grid is when it scrolls into view, and again when a loaded or different notification takes
  // the slot. Only a viewed value of exactly false marks the notification as viewed.
  LaunchedEffect(notification) {
    if (notification != null)
      if (notification.viewed == false)
        viewModel.viewNotification(notification.id)
  }

  Column(
    modifier =
      Modifier
        .padding(
          start = 10.dp,
          top = 20.dp,
          end = 10.dp)
        .fillMaxWidth()
        .background(
          color = Color(0x0df5fbff),
          shape = RoundedCornerShape(10.dp))
        .padding(
          start = 0.dp,
          top = 0.dp,
          end = 0.dp,
          bottom = 10.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    // The header image appears only when imgLink is non-null. Its top corners are clipped with the
    // same 10.dp radius as the card background.
    notification?.imgLink?.let {
      AsyncImage(
        model = it,
        contentDescription = "Notification header image",
        contentScale = ContentScale.FillWidth,
        modifier = Modifier
          .fillMaxWidth()
          .height(160.dp)
          .clip(RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))
      )
    }
    // The row is always composed, giving 10.dp of top spacing even without the badge. The extra
    // 10.dp bottom padding applies only when the badge is present.
    Row(
      Modifier
        .padding(
          start = 0.dp,
          top = 10.dp,
          end = 0.dp,
          bottom = if (notification?.viewed == false) 10.dp else 0.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
    ) {
      if (notification?.viewed == false) {
        Box(
          modifier = Modifier
            .padding(
              start = 10.dp,
              end = 10.dp)
            .background(
              Color(0xff9326ff),
              shape = RoundedCornerShape(50))
            .padding(
              horizontal = 10.dp,
              vertical = 3.dp),
          contentAlignment = Alignment.Center
        ) {
          Text(
            text = stringResource(id = R.string.notifications_new_label),
            color = Color(0xffffffff),
            fontSize = 11.sp
          )
        }
      }
    }
    Column(
      Modifier,
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // A missing title still takes one line of height as an empty string. Long titles are cut to
      // one line with an ellipsis.
      Text(
        text = notification?.title ?: "",
        modifier =
          Modifier
            .padding(
              start = 10.dp,
              end = 10.dp),
        color = Color(0xffffffff),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
      )
      notification?.description?.let {
        Text(
          text = it,
          modifier =
            Modifier
              .padding(
                start = 10.dp,
                top = 6.dp,
                end = 10.dp,
                bottom = 0.dp)
              .alpha(0.6f),
          color = Color(0xffffffff),
          fontSize = 13.sp
        )
      }
    }
    Row(
      modifier = Modifier
        .padding(
          top = 12.dp,
          bottom = 0.dp)
        .fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically
    ) {
      // An empty string is shown when createdAt is null or when formatting throws.
      Text(
        text = notification?.createdAt?.let { formatNotificationDate(context, it) } ?: "",
        modifier = Modifier
          .padding(start = 10.dp, end = 10.dp)
          .alpha(0.4f),
        color = Color(0xffffffff),
        fontSize = 12.sp,
      )
      // The label is shown if either field is set, but the tap handler below uses onClickUrl
      // alone.
      if (notification?.openOnClick != null || notification?.onClickUrl != null) {
        Text(
          text = stringResource(id = R.string.notifications_more),
          modifier = Modifier
            .padding(start = 10.dp, end = 10.dp)
            .clickable {
              notification?.onClickUrl?.let {
                // LocalUriHandler passes the string to the platform to open as a URI.
                uriHandler.openUri(it)
              }
            },
          color = Color(0xff28bffe),
          fontSize = 12.sp,
        )
      }
    }

  }
}

// Relative time for recent notifications, full date and time after a day
private fun formatNotificationDate(context: Context, date: Instant): String {
  // The whole body is guarded, so a resource whose format specifier does not match the Int
  // argument, or an Instant outside the range of Date, yields an empty string instead of a crash.
  return try {
    val curTime = Instant.now().epochSecond
    // The difference is in whole seconds. A creation time in the future gives a negative value,
    // which falls into the first tier.
    val diff = curTime - date.epochSecond
    // Tiers in seconds: under 60 gives "now", under 3600 gives minutes, under 86400 gives hours,
    // and anything else gives an absolute dd.MM.yyyy HH:mm:ss stamp in the default locale and time
    // zone.
    if (diff < 60)
      context.getString(R.string.notifications_now)
    else if (diff < 60 * 60) {
      val str = context.getString(R.string.notifications_minutes_ago)
      // rint rounds half to even, so 90 s gives 1.5, which becomes 2, and 150 s gives 2.5, which
      // also becomes 2. At 3599 s the value is 59.98, which shows as 60 minutes. roundToInt then
      // only converts the already whole double.
      val minutes = Math.rint(diff.toDouble() / 60).roundToInt()
      String.format(str, minutes)
    } else if (diff < 24 * 60 * 60) {
      val str = context.getString(R.string.notifications_hours_ago)
      // Same rounding on hours: 5400 s gives 1.5, which becomes 2, and 86399 s gives 23.9997,
      // which shows as 24 hours just before the switch to an absolute date.
      val hours = Math.rint(diff.toDouble() / 60 / 60).roundToInt()
      String.format(str, hours)
    } else
      SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(Date.from(date))
  } catch (e: Exception) {
    ""
  }
}
