/*
 * Drives a two-field route bar inside a CommandFragment: a departure TextView and an arrival
 * TextView, each paired with a small ProgressBar, plus the container view that slides in and out.
 * The views are handed in after construction through setAdresses and setProgresses. Every other
 * method reaches them through safe calls, so before those two are called most operations do
 * nothing. The chosen PlaceModel objects are kept alongside the text built from them. Clicking a
 * field hands control back to the fragment's address search and hides the bar, and isVisible
 * tracks the animated state so that showing and hiding only animate on a real change.
 */
package com.welremex.tessa.demo.components

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import android.widget.TextView
import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.main.CommandFragment
import com.welremex.tessa.demo.model.PlaceModel
import com.welremex.tessa.demo.utils.Variables

class Searchbar(private val mFragment: CommandFragment,
                private val mView: View) {

    /**
     * Null until setAdresses runs, and every access below goes through a safe call.
     */
    private var mDepart: TextView? = null
    private var mArrivee: TextView? = null
    private var mProgressDepart: ProgressBar? = null
    private var mProgressArrivee: ProgressBar? = null
    private var mPlaceStart: PlaceModel? = null
    private var mPlaceEnd: PlaceModel? = null

    /**
     * Set only by setVisible, setHidden and fastHide, and it flips as soon as an animation starts,
     * not when it finishes.
     */
    var isVisible: Boolean = false
        private set


    val startPlace: PlaceModel?
        get() = mPlaceStart

    val endPlace: PlaceModel?
        get() = mPlaceEnd

    /**
     * Empty text is reported as null, so callers can test for a missing arrival without comparing
     * strings.
     */
    val arriveeText: String?
        get() {
            val arrivee = mArrivee?.text.toString()
            return if (arrivee == "") null else arrivee
        }

    /**
     * If no field has been set, the length is null and the comparison yields false, not true.
     */
    val isDepartEmpty: Boolean
        get() = mDepart?.text?.length == 0

    val isArriveeEmpty: Boolean
        get() = mArrivee?.text?.length == 0

    fun setAdresses(depart: TextView?, arrivee: TextView?) {
        mDepart = depart
        mArrivee = arrivee

        // Lance la recherche quand on reclique sur une adresse ("from") pour la changer
        mDepart?.setOnClickListener {
            // Shared flag that tells the fragment which field the search result should fill; it is
            // set before setSearchAddress starts the search.
            CommandFragment.IS_SEARCHING_FROM = true
            // Prefills the fragment's search box with the current departure, so the user edits it
            // rather than starting blank.
            mFragment.mAddressEditText.setText(mDepart?.text.toString())
            mFragment.setSearchAddress(true, false)
            setHidden() // Enlève la searchbar pour la recherche d'adresses
        }

        // Lance la recherche quand on reclique sur une adresse ("to") pour la changer
        mArrivee?.setOnClickListener {
            CommandFragment.IS_SEARCHING_FROM = false
            mFragment.mAddressEditText.setText(mArrivee?.text.toString())
            mFragment.setSearchAddress(true, false)
            setHidden() // Enlève la searchbar pour la recherche d'adresses
        }

        // Listener pour la "arrivée" pour cacher le prix si champ vide
        mArrivee?.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Only the empty case is handled here; nothing in this watcher shows the price again
            // when text returns.
            override fun afterTextChanged(s: Editable) {
                // Ne pas afficher le prix quand l'arrivée est vide
                if (mArrivee != null && mArrivee!!.length() == 0)
                    mFragment.hidePrice()
            }
        })
    }

    fun setProgresses(progressDepart: ProgressBar?, progressArrivee: ProgressBar?) {
        mProgressDepart = progressDepart
        mProgressArrivee = progressArrivee
    }

    // Remplace le champ "Depart" par le petit chargement
    fun setDepartProgressVisible() {
        mDepart?.visibility = View.INVISIBLE
        mProgressDepart?.visibility = View.VISIBLE
    }

    // Remplace le petit chargement par le champ "depart"
    fun setDepartProgressHidden() {
        mDepart?.visibility = View.VISIBLE
        mProgressDepart?.visibility = View.INVISIBLE
    }

    // Remplace le champ "Arrivee" par le petit chargement
    fun setArriveeProgressVisible() {
        mArrivee?.visibility = View.INVISIBLE
        mProgressArrivee?.visibility = View.VISIBLE
    }

    // Remplace le petit chargement par le champ "Arrivee"
    fun setArriveeProgressHidden() {
        mArrivee?.visibility = View.VISIBLE
        mProgressArrivee?.visibility = View.GONE
    }

    fun setStartPlace(place: PlaceModel?) {
        mPlaceStart = place

        // Création de l'adresse
        var adresse = ""
        // Each part is skipped when it is missing or holds the literal text "null". Example: name
        // N, number 3, street S, zip Z and city C give "N 3 S, Z C"; with no name the result
        // starts with a space, " 3 S, Z C".
        if (mPlaceStart?.name != null)
            adresse += "" + mPlaceStart?.name
        if (mPlaceStart?.number != null && "null" != mPlaceStart?.number)
            adresse += " " + mPlaceStart?.number
        if (mPlaceStart?.street != null && "null" != mPlaceStart?.street)
            adresse += " " + mPlaceStart?.street
        if (mPlaceStart?.zipCode != null && "null" != mPlaceStart?.zipCode)
            adresse += ", " + mPlaceStart?.zipCode
        if (mPlaceStart?.city != null && "null" != mPlaceStart?.city)
            adresse += " " + mPlaceStart?.city

        // A null place leaves every test false, so the field is cleared to "".
        mDepart?.text = adresse
    }

    fun resetStartPlace() {
        mDepart?.text = ""
        mPlaceStart = null
    }

    fun setDepartHint(hint: String?) {
        mDepart?.hint = hint
    }

    fun getDepartText(): String {
        return mDepart?.text.toString()
    }

    fun setEndPlace(place: PlaceModel?) {
        mPlaceEnd = place

        // Création de l'adresse
        var adresse = ""
        // Unlike the departure, the name carries its own trailing space and the number carries
        // none, so with no name the result is "3 S, Z C" with no leading space.
        if (mPlaceEnd?.name != null)
            adresse += "" + mPlaceEnd?.name + " "
        if (mPlaceEnd?.number != null && "null" != mPlaceEnd?.number)
            adresse += mPlaceEnd?.number
        if (mPlaceEnd?.street != null && "null" != mPlaceEnd?.street)
            adresse += " " + mPlaceEnd?.street
        if (mPlaceEnd?.zipCode != null && "null" != mPlaceEnd?.zipCode)
            adresse += ", " + mPlaceEnd?.zipCode
        if (mPlaceEnd?.city != null && "null" != mPlaceEnd?.city)
            adresse += " " + mPlaceEnd?.city

        mArrivee?.text = adresse
    }

    fun resetEndPlace() {
        mArrivee?.text = ""
        mPlaceEnd = null
    }

    fun setArriveeHint(hint: String?) {
        mArrivee?.hint = hint
    }


    fun setVisible() {
        // A logged-out user never sees the bar, and isVisible stays false.
        if (!Variables.IS_LOGGED_IN)
            return

        // The guard keeps a repeated call from restarting the appear animation.
        if (!isVisible) {
            isVisible = true

            mView.visibility = View.VISIBLE
            val open = AnimationUtils.loadAnimation(mFragment.context, R.anim.searchbar_appear)
            mView.startAnimation(open)
        }
    }

    fun setHidden() {
        if (isVisible) {
            isVisible = false

            val close = AnimationUtils.loadAnimation(mFragment.context, R.anim.searchbar_disappear)
            mView.startAnimation(close)
            // The view stays VISIBLE while the disappear animation plays and is set to GONE only
            // in onAnimationEnd.
            close.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    mView.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Skips both the animation and the isVisible check, so it applies even when the bar is already
     * hidden or in the middle of an animation.
     */
    fun fastHide() {
        mView.visibility = View.GONE
        isVisible = false
    }
}
