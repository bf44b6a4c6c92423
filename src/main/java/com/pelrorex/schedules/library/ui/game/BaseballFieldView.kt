/*
 * Shows a baseball field diagram with inning and count text and a marker for each occupied base.
 * onFinishInflate picks dark or light drawables from Sports.isDarkTheme and uses smaller text on
 * narrower screens. updateField then sets the two status lines, with or without animation, and
 * shows only the base markers for bases that have runners. The child views must be present in the
 * inflated layout.
 */
package com.pelrorex.schedules.library.ui.game

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.format.animateTextChange
import com.pelrorex.schedules.library.model.baseball.BaseballFieldInfo
import com.pelrorex.schedules.library.utils.DimensionUtils
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R

class BaseballFieldView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Overloads allow construction from code and from XML inflation.
     */
    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The theme is read once here, so these images follow a later theme change only if the
        // view is inflated again.
        findViewById<AppCompatImageView>(R.id.fieldImage).setImageDrawable(AppCompatResources.getDrawable(context,
                if (Sports.isDarkTheme)
                    R.drawable.baseball_field_dark
                else
                    R.drawable.baseball_field_light))

        findViewById<AppCompatImageView>(R.id.firstBase).setImageDrawable(AppCompatResources.getDrawable(context,
                if (Sports.isDarkTheme)
                    R.drawable.baseball_field_1
                else
                    R.drawable.baseball_field_1_light))
        findViewById<AppCompatImageView>(R.id.secondBase).setImageDrawable(AppCompatResources.getDrawable(context,
                if (Sports.isDarkTheme)
                    R.drawable.baseball_field_2
                else
                    R.drawable.baseball_field_2_light))
        findViewById<AppCompatImageView>(R.id.thirdBase).setImageDrawable(AppCompatResources.getDrawable(context,
                if (Sports.isDarkTheme)
                    R.drawable.baseball_field_3
                else
                    R.drawable.baseball_field_3_light))

        // Screens 800dp wide or narrower get 13sp and 12sp text; wider screens keep the sizes from
        // the layout.
        if (DimensionUtils.screenWidthDp() <= 800) {
            findViewById<AppCompatTextView>(R.id.fieldTopStatus).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            findViewById<AppCompatTextView>(R.id.fieldBottomStatus).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
    }

    /**
     * A null info gives two single-space texts and hides all three base markers.
     */
    fun updateField(info: BaseballFieldInfo?, animate: Boolean = false) {
        val inning = info?.inning ?: " "
        val count = info?.count ?: " "


        if (animate) {
            findViewById<AppCompatTextView>(R.id.fieldTopStatus).animateTextChange(inning)
            findViewById<AppCompatTextView>(R.id.fieldBottomStatus).animateTextChange(count)
        } else {
            findViewById<AppCompatTextView>(R.id.fieldTopStatus).text = inning
            findViewById<AppCompatTextView>(R.id.fieldBottomStatus).text = count
        }

        // GONE removes a marker from layout as well as from sight.
        findViewById<ImageView>(R.id.firstBase).visibility = if (info != null && info.runnerOnFirst) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.secondBase).visibility = if (info != null && info.runnerOnSecond) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.thirdBase).visibility = if (info != null && info.runnerOnThird) View.VISIBLE else View.GONE
    }
}
