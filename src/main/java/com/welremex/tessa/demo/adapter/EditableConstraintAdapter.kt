/*
 * Shows each ConstraintModel in the list as one tappable tag inside its row: an icon tag when
 * Utils finds an icon for the name, otherwise a text tag. Every bind builds a new tag view, gives
 * it padding, margins and a borderless ripple, and swaps it into the row's LinearLayout. A tap
 * flips the model's isChecked flag in the shared items list and recolors the tag, so the next bind
 * reads the choice back. A long press shows the constraint name in a toast that replaces any
 * earlier one.
 */
package com.welremex.tessa.demo.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.welremex.tessa.demo.R
import com.welremex.tessa.demo.model.ConstraintModel
import com.welremex.tessa.demo.utils.Utils

/**
 * @file EditableConstraintAdapter.kt
 * @brief Adapter to display all of the Constraint tags, as ImageView or TextView programmatically
 */
class EditableConstraintAdapter(
    private val items: List<ConstraintModel>,
    val context: Context
) : RecyclerView.Adapter<EditableConstraintAdapter.ViewHolder>() {
    /**
     * Toast used to show messages
     */
    private var mToast: Toast? = null

    /**
     * Color of constraint tag
     */
    private val constraintColor by lazy {
        // This is a color resource id, not a color value; each use turns it into a color through
        // ContextCompat.getColor.
        R.color.grey_450
    }

    /**
     * Color of constraint tag pressed
     */
    private val constraintColorPressed by lazy {
        R.color.colorPrimary
    }

    /**
     * Inflates the row layout and wraps it in a ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditableConstraintAdapter.ViewHolder {

        // The row layout's root must be a LinearLayout, because onBindViewHolder casts itemView to
        // one; attachToRoot is false because RecyclerView attaches the row itself.
        val v = LayoutInflater.from(context).inflate(R.layout.row_constraint, parent, false)
        return ViewHolder(v)
    }

    /**
     * ViewHolder of a constraint row
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Returns number of total items
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * @brief This method is called by ViewHolder each row view, to populate it with the right constraint tag
     * @param holder ViewHolder
     * @param position int position of row view
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view: View
        val image = Utils.getConstraintIcon(items[position].name)
        // A result of -1 means no icon is known for this name, so a text tag is built instead.
        if (image == -1) {
            // The listener captures position at bind time and writes the flag into the model, so
            // the color set at the end of this method still matches after the row is recycled.
            view = Utils.setTextConstraint(context, items[position].name, constraintColor, View.OnClickListener { v ->
                if (items[position].isChecked) {
                    items[position].isChecked = false
                    (v as TextView).setTextColor(ContextCompat.getColor(context, constraintColor))
                } else {
                    items[position].isChecked = true
                    (v as TextView).setTextColor(ContextCompat.getColor(context, constraintColorPressed))
                }
            })
        } else {
            view = Utils.setImageConstraint(context, image, constraintColor, View.OnClickListener { v ->
                if (items[position].isChecked) {
                    items[position].isChecked = false
                    (v as ImageView).setColorFilter(ContextCompat.getColor(context, constraintColor), android.graphics.PorterDuff.Mode.SRC_ATOP)
                } else {
                    items[position].isChecked = true
                    (v as ImageView).setColorFilter(ContextCompat.getColor(context, constraintColorPressed), android.graphics.PorterDuff.Mode.SRC_ATOP)
                }
            })
        }

        val paddingInPx = Utils.convertDpToPx(12)
        val spacingBetweenTextsInPx = Utils.convertDpToPx(8)
        view.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx)

        // LinearLayout params are used because the tag is added to the row's LinearLayout; it gets
        // an 8dp margin on each side.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.marginStart = spacingBetweenTextsInPx
        layoutParams.marginEnd = spacingBetweenTextsInPx
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL

        view.layoutParams = layoutParams

        val attrs = intArrayOf(android.R.attr.selectableItemBackgroundBorderless)
        // Resolves the theme's borderless selectable background; 0 is read if the theme lacks it,
        // and the TypedArray is recycled once the id has been read.
        val typedArray = context.obtainStyledAttributes(attrs)
        val backgroundResource = typedArray.getResourceId(0, 0)
        typedArray.recycle()
        view.setBackgroundResource(backgroundResource)

        view.setOnLongClickListener {
            // Cancelling the earlier toast stops repeated long presses from queuing messages;
            // returning true consumes the event so no click follows.
            mToast?.cancel()
            mToast = Toast.makeText(context, items[position].name, Toast.LENGTH_SHORT)
            mToast?.show()
            true
        }

        // The tag view is new on every bind, so its starting color comes from the stored isChecked
        // flag.
        if (!items[position].isChecked) {
            if (view is TextView) {
                view.setTextColor(ContextCompat.getColor(context, constraintColor))
            } else if (view is ImageView) {
                view.setColorFilter(ContextCompat.getColor(context, constraintColor), android.graphics.PorterDuff.Mode.SRC_ATOP)
            }
        } else {
            if (view is TextView) {
                view.setTextColor(ContextCompat.getColor(context, constraintColorPressed))
            } else if (view is ImageView) {
                view.setColorFilter(ContextCompat.getColor(context, constraintColorPressed), android.graphics.PorterDuff.Mode.SRC_ATOP)
            }
        }
        // A recycled row still holds the tag of its previous position, so it is removed first.
        (holder.itemView as LinearLayout).removeAllViews()
        (holder.itemView as LinearLayout).addView(view)
    }
}
