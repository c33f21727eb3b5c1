/*
 * Handles Firebase Cloud Messaging callbacks: it stores a refreshed registration token and routes
 * incoming data messages. A payload with ride_state goes to tripPush, and one with only type goes
 * to messagePush. tripPush maps each numeric state to updates of the current_trip, app_state and
 * last_trip preferences, a TaxiModel handed to CommandFragment, and NotificationHelper calls.
 * In-app UI work happens only while Variables.IS_APP_RUNNING is true and is posted through
 * CommandFragment.runOnUI. The cancellation states share cncl, which clears the trip only when the
 * reservation id matches, and cnclDialog, which shows a fixed dialog.
 */
package com.welremex.tessa.demo.fcm

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.main.BaseActivity
import com.welremex.tessa.demo.main.CommandFragment
import com.welremex.tessa.demo.model.TaxiModel
import com.welremex.tessa.demo.utils.NotificationHelper
import com.welremex.tessa.demo.utils.Utils
import com.welremex.tessa.demo.utils.Variables

import org.json.JSONObject

class ListenerService : FirebaseMessagingService() {

  companion object {
    private const val TAG = "ListenerService"
  }

  /**
   * Reassigned on every non-empty message before dispatch, so it is null until the first message
   * arrives; that is why every use is a safe call.
   */
  private var mNotification: NotificationHelper? = null

  override fun onNewToken(token: String) {
    // The value stored comes from the asynchronous instanceId lookup, and it is written under
    // regId only when that task succeeds.
    FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
      val deviceToken = instanceIdResult.token
      // Keep the refreshed token in the default preferences
      PreferenceManager.getDefaultSharedPreferences(this).edit().putString("regId", deviceToken).apply()
      Utils.loge("CALLBACK FCM", "REFRESH TOKEN - GET TOKEN = \$deviceToken")
    }
  }

  override fun onMessageReceived(message: RemoteMessage) {
    val data = message.data
    // Messages without a data payload are ignored entirely.
    if (data.isEmpty()) {
      return
    }
    Utils.loge(TAG, "Data: $data")

    mNotification = NotificationHelper.get(this)
    // ride_state is checked first, so a payload carrying both ride_state and type is handled as a
    // trip update.
    if (data["ride_state"] != null) {
      tripPush(JSONObject(data))
    } else if (data["type"] != null) {
      messagePush(JSONObject(data))
    }
  }

  private fun messagePush(data: JSONObject) {
    val context = this
    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    // optString yields "" for absent keys, so the check below drops any message missing either
    // field.
    val title = data.optString("title")
    val message = data.optString("message")

    if (title != "" && message != "") {
      // The pair is persisted in both branches below, whether the app is running or not.
      preferences.edit()
          .putString("messageInfoTitle", title)
          .putString("messageInfoMessage", message)
          .apply()

      // While the app runs, the message is shown in-app on the UI thread; otherwise it becomes a
      // system notification.
      if (Variables.IS_APP_RUNNING) {
        CommandFragment.runOnUI { BaseActivity.showInformationMessage() }
      } else {
        mNotification?.messageCompany(context, title, message)
      }
    }
  }

  private fun tripPush(data: JSONObject) {
    val context = this
    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    // An absent ride_state becomes "", which matches no branch below, so nothing happens.
    val state = data.optString("ride_state")
    var title: String? = null
    var body: String? = null
    try {
      // Title and body come from the JSON text under key "0", for example
      // {"lang":{"title":"T","body":"B"}}. If that key is missing or not valid JSON, the exception
      // is caught and both stay null, and the notification helpers then receive null.
      val jsonLang = JSONObject(data.optString("0"))
      val langObject = jsonLang.optJSONObject("lang")
      if (langObject != null) {
        title = langObject.optString("title")
        try {
          // The body is read only after a lang object has supplied a title.
          val langObject = JSONObject(data.optString("0")).optJSONObject("lang")
          if (langObject != null) {
            body = langObject.optString("body")
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    if (state != null) {
      // Any state string not listed here falls through with no effect.
      when (state) {
        "4" -> {
          // Storing the reservation as current_trip is what later lets cncl match cancellations
          // against it.
          val reservationId = data.optString("id_reservation")
          preferences.edit()
              .putString("current_trip", reservationId)
              .putInt("app_state", 3)
              .apply()

          // State 4 produces nothing when the app is not running, not even its searchingTaxi
          // notification.
          if (Variables.IS_APP_RUNNING) {
            CommandFragment.runOnUI {
              mNotification?.searchingTaxi(this)
              CommandFragment.getInstance().preSearchUi()
              CommandFragment.getInstance().mTextOrderButton.setText(R.string.show_order)
              CommandFragment.getInstance().mTextOrderButtonDesc.visibility = View.GONE
            }
          }
        }
        "5" -> {
          val reservationId = data.optString("id_reservation")
          preferences.edit()
              .putString("current_trip", reservationId)
              .putInt("app_state", 4)
              .apply()

          val taxi = TaxiModel()
          taxi.setBrand(data.optString("make"))
          taxi.setColor(data.optString("color"))
          taxi.setModel(data.optString("model"))
          taxi.setName(data.optString("description"))
          taxi.setTaxi(data.optString("taxi"))
          taxi.setEta(data.optString("eta"))
          taxi.setState(5)
          taxi.setDescription(body)

          if (Variables.IS_APP_RUNNING) {
            CommandFragment.runOnUI {
              CommandFragment.getInstance().mTextOrderButton.setText(R.string.show_order)
              CommandFragment.getInstance().mTextOrderButtonDesc.visibility = View.GONE
            }

            CommandFragment.getInstance().taxiFound(taxi)
          }
          // Posted whether or not the app is running.
          mNotification?.taxiFound(context, title, body)
        }
        "6" -> {
          val reservationId = data.optString("id_reservation")
          preferences.edit()
              .putString("current_trip", reservationId)
              .putInt("app_state", 4)
              .apply()
          val taxi = TaxiModel()
          taxi.setBrand(data.optString("make"))
          taxi.setColor(data.optString("color"))
          taxi.setModel(data.optString("model"))
          taxi.setName(data.optString("description"))
          taxi.setTaxi(data.optString("taxi"))
          taxi.setEta(data.optString("eta"))
          // Apart from the state value 6 and the runTaxiThread call below, this branch matches
          // state 5.
          taxi.setState(6)
          taxi.setDescription(body)

          if (Variables.IS_APP_RUNNING) {
            CommandFragment.runOnUI {
              CommandFragment.getInstance().mTextOrderButton.setText(R.string.show_order)
              CommandFragment.getInstance().mTextOrderButtonDesc.visibility = View.GONE
            }

            CommandFragment.getInstance().taxiFound(taxi)
            // Only state 6 starts the taxi thread.
            CommandFragment.runTaxiThread()
          }
          mNotification?.taxiFound(context, title, body)
        }
        "7" -> {
          // State 7 carries only taxi and eta and leaves the preferences untouched. The other
          // TaxiModel fields keep whatever defaults TaxiModel has.
          val taxi = TaxiModel()
          taxi.setTaxi(data.optString("taxi"))
          taxi.setEta(data.optString("eta"))
          taxi.setState(7)
          taxi.setDescription(body)
          if (Variables.IS_APP_RUNNING) {
            CommandFragment.getInstance().taxiFound(taxi)
          }
          mNotification?.taxiNear(context, title, body)
        }
        "8" -> {
          val taxi = TaxiModel()
          taxi.setTaxi(data.optString("taxi"))
          // The ETA is forced to "0" instead of being read from the payload.
          taxi.setEta("0")
          taxi.setState(8)
          taxi.setDescription(body)
          if (Variables.IS_APP_RUNNING) {
            CommandFragment.getInstance().taxiFound(taxi)
          }
          mNotification?.taxiHere(context, title, body)
        }
        "9" -> {
          val taxi = TaxiModel()
          // State 9 removes the current notification rather than posting one, and it leaves
          // app_state and current_trip unchanged.
          taxi.setState(9)
          taxi.setDescription(body)
          if (Variables.IS_APP_RUNNING) {
            CommandFragment.getInstance().taxiFound(taxi)
          }
          mNotification?.cancelNotification()
        }
        "10" -> {
          // This must run before cncl: cncl may blank current_trip, and copying afterwards would
          // store "" as last_trip.
          preferences.edit()
              .putString("last_trip", preferences.getString("current_trip", ""))
              .apply()
          if (Variables.IS_APP_RUNNING) {
            CommandFragment.runOnUI { Variables.BASE_ACTIVITY.showEndTripDialog() }
          }

          cncl(data, preferences, mNotification)
        }
        "11" -> cncl(data, preferences, mNotification)
        "12" -> {
          cncl(data, preferences, mNotification)
          // This notification and the dialog fire even when cncl found no matching trip. The
          // absent-client variant passes true; states 13 and 14 behave identically with false.
          mNotification?.tripCanceledAbsent(context, title, body)
          cnclDialog(true)
        }
        "13" -> {
          cncl(data, preferences, mNotification)
          mNotification?.tripCanceled(context, title, body)
          cnclDialog(false)
        }
        "14" -> {
          cncl(data, preferences, mNotification)
          mNotification?.tripCanceled(context, title, body)
          cnclDialog(false)
        }
      }
    }
  }

  /**
   * Returns at once when the app is not running. clientAbs only selects which of the two fixed
   * messages is shown.
   */
  private fun cnclDialog(clientAbs: Boolean) {
    if (!Variables.IS_APP_RUNNING) {
      return
    }
    CommandFragment.runOnUI {
      val message: String = if (clientAbs) {
        "Votre taxi ne vous a pas trouvé."
      } else {
        "Oh.. votre course semble avoir été annulée."
      }
      // The dialog is not cancelable, so the OK button, whose listener does nothing, is the only
      // way to dismiss it.
      AlertDialog.Builder(Variables.BASE_ACTIVITY)
          .setTitle("Course annulée")
          .setMessage(message)
          .setCancelable(false)
          .setPositiveButton("OK") { _, _ -> }
          .create()
          .show()
    }
  }

  /**
   * Resets state only when id_reservation equals the stored current_trip. For example, a stored
   * "42" with a cancel for "41" changes nothing, including the notification. A payload with no id
   * matches an empty current_trip, since both are "".
   */
  private fun cncl(data: JSONObject, preferences: SharedPreferences, notification: NotificationHelper?) {
      val idReservation = data.optString("id_reservation")
      val currentTrip = preferences.getString("current_trip", "")
      if (currentTrip == idReservation) {
        preferences.edit()
            .putString("current_trip", "")
            .putInt("app_state", 0)
            .apply()

        notification?.cancelNotification()

        if (Variables.IS_APP_RUNNING) {
          // The taxi thread is unpaused and mOrderingState reset to 0 even when another drawer
          // item is showing; only the phase reset below depends on the drawer.
          CommandFragment.mIsTaxiThreadPaused = false
          Variables.BASE_ACTIVITY.mCommandFragment.mOrderingState = 0
          // resetToDefaultPhase runs only when the command fragment is the current drawer item.
          if (Variables.BASE_ACTIVITY.mCurrentDrawerItem.fragment == Variables.BASE_ACTIVITY.mCommandFragment) {
            CommandFragment.getInstance().resetToDefaultPhase()
          }
        }
      }
  }

}
