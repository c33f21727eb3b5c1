/*
 * Builds a Google Calendar event from a stored booking and inserts it into the user's primary
 * calendar on an AsyncTask. One shared helper holds an OAuth2 account credential, seeded with the
 * account name saved under PREF_ACCOUNT_NAME in BaseActivity.mPreferences. Callers set the booking
 * with addEvent, then call send. If no account is selected, send opens the account picker or asks
 * for the GET_ACCOUNTS permission and sends nothing, so the request only goes out on a later send
 * once selectCalendarAccount has set a name. An error in the background call cancels the task, and
 * a recoverable auth error opens the consent screen under REQUEST_AUTHORIZATION.
 */
package com.welremex.tessa.demo.components

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.AsyncTask
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.DateTime
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.calendar.model.Event
import com.google.api.services.calendar.model.EventDateTime
import com.welremex.tessa.demo.main.BaseActivity
import com.welremex.tessa.demo.utils.CalendarModel
import com.welremex.tessa.demo.utils.Utils
import java.io.IOException
import java.util.Date
import java.util.TimeZone

/**
 * Only one instance exists, bound to the Activity from the latest getInstance call.
 */
class CalendarHelper private constructor(private var mActivity: Activity) {

    /**
     * Booking that send will post; each addEvent replaces it, and while it is still null the task
     * logs an error and inserts nothing.
     */
    private var mCalendarModel: CalendarModel? = null
    /**
     * Built once in init; whether its selected account name is null decides if send posts the
     * event or asks for an account.
     */
    private var mCredential: GoogleAccountCredential? = null

    companion object {
        /**
         * Request codes let the activity's onActivityResult and onRequestPermissionsResult tell
         * which of these flows returned.
         */
        const val REQUEST_AUTHORIZATION = 1001
        const val REQUEST_ACCOUNT_PICKER = 1002
        const val REQUEST_ACCOUNT_PERMISSION = 4
        /**
         * Preference key read by createCredential, only when the instance is first built.
         */
        const val PREF_ACCOUNT_NAME = "accountName"

        private var mInstance: CalendarHelper? = null

        /**
         * Full read and write access to the user's calendars, the level events().insert needs.
         */
        private val SCOPES = arrayOf("https://www.googleapis.com/auth/calendar")

        fun getInstance(activity: Activity): CalendarHelper {
            // Later calls return the instance built with the first one, now bound to their
            // activity, so the chooser and requests open on the current screen.
            if (mInstance == null) mInstance = CalendarHelper(activity)
            mInstance!!.mActivity = activity
            return mInstance!!
        }
    }

    init {
        // The credential must exist before send or chooseAccount run; mActivity is already set
        // here because constructor properties are assigned before init blocks.
        createCredential()
    }

    fun addEvent(calendarModel: CalendarModel) {
        this.mCalendarModel = calendarModel
    }

    /**
     * With an account selected, this posts the model from the latest addEvent; without one, it
     * only starts account selection.
     */
    fun send() {
        if (mCredential?.selectedAccountName == null) {
            chooseAccount()
        } else {
            // An AsyncTask can run only once, so each send builds a new task.
            MakeRequestTask(mCredential, mCalendarModel).execute()
        }
    }

    fun selectCalendarAccount(accountName: String) {
        // Only the in-memory credential changes here; this class does not write the name back to
        // preferences.
        mCredential?.selectedAccountName = accountName
    }

    fun chooseAccount() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            // The picked account comes back to mActivity's onActivityResult with
            // REQUEST_ACCOUNT_PICKER.
            mActivity.startActivityForResult(mCredential?.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER)
        } else {
            // Demander à l'utilisateur d'autoriser l'application à accéder à ses comptes
            ActivityCompat.requestPermissions(mActivity,
                    arrayOf(Manifest.permission.GET_ACCOUNTS),
                    REQUEST_ACCOUNT_PERMISSION)
        }
    }

    /**
     * Crée l'objet mCredential
     */
    private fun createCredential() {
        // Initialise les informations d'authentification
        mCredential = GoogleAccountCredential.usingOAuth2(
                mActivity.applicationContext, listOf(*SCOPES)).setBackOff(ExponentialBackOff())
                .setSelectedAccountName(BaseActivity.mPreferences.getString(PREF_ACCOUNT_NAME, null))
    }

    /**
     * Asynchronous task to call Google Calendar API.
     */
    private inner class MakeRequestTask(credential: GoogleAccountCredential?, private val calendarModel: CalendarModel?) : AsyncTask<Void, Void, String>() {
        private var mService: com.google.api.services.calendar.Calendar? = null
        /**
         * Written on the worker thread in doInBackground and read by onCancelled on the main
         * thread.
         */
        private var mLastError: Exception? = null

        init {
            val transport = NetHttpTransport()
            val jsonFactory = JacksonFactory.getDefaultInstance()
            // A "calendar.root" system property, if set, replaces the default API root URL.
            mService = com.google.api.services.calendar.Calendar.Builder(
                    transport, jsonFactory, credential)
                    .setRootUrl(System.getProperty("calendar.root", "https://www.googleapis.com/"))
                    .setApplicationName(Utils.getApplicationName(mActivity)).build()
        }

        override fun onPreExecute() {

        }

        /**
         * Background task to call Google Calendar API.
         *
         * @param params no parameters needed for this task.
         */
        override fun doInBackground(vararg params: Void): String? {
            var result: String? = null
            try {
                result = addDataFromApi()
            } catch (e: Exception) {
                mLastError = e
                // After cancel, AsyncTask calls onCancelled on the main thread instead of
                // onPostExecute.
                cancel(true)
            }

            return result
        }

        /**
         * Ajoute un évènement au calendrier
         */
        @Throws(IOException::class)
        private fun addDataFromApi(): String {
            if (calendarModel == null) {
                Utils.loge("CalendarHelper", "Impossible d'ajouter la réservation au calendrier")
                return ""
            }

            var description = ""
            if (calendarModel.toAddress != null) {
                description += "Adresse de destination : " + calendarModel.toAddress
            }

            // With a destination address the text starts "Adresse de destination : ..." and a
            // blank line; without one it starts with the blank line.
            description += ("\n\n" + "Cet évènement a été créé automatiquement par l'application " + Utils.getApplicationName(mActivity) + ".")

            var event = Event()
                    .setSummary(Utils.getApplicationName(mActivity) + " - Réservation d'un Taxi")
                    .setLocation(calendarModel.fromAddress)
                    .setDescription(description)

            val timeZone = TimeZone.getDefault()

            val startDateTime = DateTime(calendarModel.date)
            val start = EventDateTime()
                    .setDateTime(startDateTime)
                    .setTimeZone(timeZone.id)
            event.start = start

            // Par défaut, on ajoute 1h à la fin du trajet
            val calendar = java.util.Calendar.getInstance()
            calendar.time = Date(calendarModel.date)
            // Adding one hour rolls over the day: a start at 23:30 ends at 00:30 on the next day.
            calendar.add(java.util.Calendar.HOUR_OF_DAY, 1)

            val endDateTime = DateTime(calendar.timeInMillis)
            val end = EventDateTime()
                    .setDateTime(endDateTime)
                    .setTimeZone(timeZone.id)
            event.end = end

            // This blocking network call is why the work runs in doInBackground; "primary" targets
            // the signed-in user's main calendar, and the returned event carries the
            // server-assigned id and htmlLink.
            event = mService!!.events().insert("primary", event).execute()
            Utils.logi("NCCalendarHelper", "Calendar event created : " + event.htmlLink)
            return event.id
        }


        override fun onPostExecute(output: String) {
            Utils.logi("NCCalendarHelper", "onPostExecute : " + output)
        }

        override fun onCancelled() {
            Utils.loge("NCCalendarHelper", "Calendar onCancelled : " + mLastError?.message)
            // Only a recoverable auth error leads to the consent screen; any other error is just
            // logged.
            if (mLastError is UserRecoverableAuthIOException) {
                mActivity.startActivityForResult(
                        (mLastError as UserRecoverableAuthIOException).intent, REQUEST_AUTHORIZATION)
            }
        }
    }
}
