/*
 * Extension helpers for Android views. They inflate and attach layouts, resolve themed colours and
 * drawables, center a view in a FrameLayout and defer work until layout. They also tint the tab
 * background, throttle clicks, load compound drawables through Picasso and cross-fade text
 * changes. The compound-drawable helpers share one slot convention: left 0, top 1, right 2, bottom
 * 3. Each one rebuilds all four slots from compoundDrawables, so the slots it does not target keep
 * their current drawables.
 */
package com.pelrorex.schedules.library.format

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.utils.DimensionUtils
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.baseball.schedule.seattle.mariners.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Inflating with attachToRoot false still builds layout params from root, but returns the inflated
 * view itself, which is then added explicitly.
 */
fun <T: View> LayoutInflater.inflateAndAdd(@LayoutRes layoutRes: Int, root: ViewGroup): T {
    // The cast is unchecked because T is erased; a wrong T fails only where the caller uses the
    // result as its concrete type.
    @Suppress("UNCHECKED_CAST")
    return (inflate(layoutRes, root, false) as T).also { root.addView(it) }
}

/**
 * Resolves the theme attribute to a colour resource id, or defaultId, and then to a colour int.
 */
fun View.themedColor(@AttrRes attrId: Int, @ColorRes defaultId: Int) = ContextCompat.getColor(context, themedColorRes(attrId, defaultId))

@ColorRes
fun View.themedColorRes(@AttrRes attrId: Int, @ColorRes defaultId: Int) = Util.themedColorRes(attrId, defaultId)

@DrawableRes
fun View.themedDrawableRes(@AttrRes attrId: Int, @DrawableRes defaultId: Int) = Util.themedDrawableRes(attrId, defaultId)

/**
 * Replaces any existing layout params; the gravity is honoured only by a FrameLayout parent.
 */
fun View.center(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT) {
    layoutParams = FrameLayout.LayoutParams(width, height).also {
        it.gravity = Gravity.CENTER
    }
}

fun View.onViewHasDimensions(onComplete: Runnable) {
    // Runs at once if the view already has a nonzero size; otherwise it waits for the next global
    // layout, which does not recheck the size.
    if (width > 0 && height > 0) {
        onComplete.run()
        return
    }
    onGlobalLayout(onComplete)
}

fun View.onGlobalLayout(onComplete: Runnable) {
    @Suppress("DEPRECATION")
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removes itself first, so the callback runs once per registration.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            onComplete.run()
        }
    })
}

fun View.setTabLayoutBackground() {
    val drawable = AppCompatResources.getDrawable(context, R.drawable.background)
    // Only a GradientDrawable background is tinted and applied; any other drawable type leaves the
    // background unchanged.
    if (drawable is GradientDrawable) {
        drawable.setColor(Settings.get.theme.color)
        Sports.tabLayoutStyle()
        // 50 percent is converted to an alpha on the 0–255 scale.
        drawable.alpha = DimensionUtils.alphaFromPercent(50)
        background = drawable
    }
}

fun View.setDoubleClickListener(listener: View.OnClickListener, intervalMillis: Long = 1000L) {
    // Each call captures its own lastClickTime, so throttling is per listener set. With the 1000
    // ms default, after an accepted click at t=5000, a click at 5800 is dropped and one at 6001
    // passes.
    var lastClickTime = 0L
    setOnClickListener {
        if (System.currentTimeMillis() > lastClickTime + intervalMillis) {
            listener.onClick(it)
            lastClickTime = System.currentTimeMillis()
        }
    }
}

fun TextView.loadCompoundDrawable(url: String, width: Int, height: Int, index: Int = 0) {
    // Picasso keeps a Target only weakly, so the view's tag holds this one until the load ends.
    Picasso.get().load(url).resize(width, height).into(object : Target {

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            if (bitmap != null) {
                val drawables = compoundDrawables
                // Explicit bounds are needed because setCompoundDrawables uses each drawable's
                // bounds rather than its intrinsic size.
                drawables[index] = BitmapDrawable(context.resources, bitmap).also {
                    it.bounds = Rect(0, 0, width, height)
                }
                setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
            }
        }

        // On failure the existing drawables stay as they are.
        override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {}

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
    }.also { tag = it })
}

fun TextView.updateRightDrawable(drawable: Drawable?, force :Boolean) = updateDrawable(2, drawable, force)
fun TextView.updateLeftDrawable(drawable: Drawable?, force :Boolean) = updateDrawable(0, drawable, force)

/**
 * Sets the drawable at the given index, index numbers are left:0, top:1, right:2, bottom:3
 */
fun TextView.updateDrawable(index: Int, drawable: Drawable?, force :Boolean) {
    // A null drawable is ignored unless force is true, so force is how a slot gets cleared.
    if (force || drawable != null) {
        val drawables = compoundDrawables
        drawables[index] = drawable
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}

internal fun TextView.animateTextChange(text: CharSequence, @ColorInt textColor: Int? = null) {
    val duration = 150L
    // Identical text is a no-op. Blank current text is replaced without animation; otherwise the
    // view fades out over 150 ms, swaps text and colour, and fades back in over 200 ms.
    if (this.text.toString() != text.toString()) {
        if (this.text.isNullOrBlank()) {
            this.text = text
            textColor?.let {
                setTextColor(it)
            }
        } else {
            animate().alpha(0f).setDuration(duration).withEndAction {
                this.text = text
                textColor?.let {
                    setTextColor(it)
                }
                // The animator is shared by the view, so the end action is cleared; otherwise the
                // fade-in would run the swap again.
                animate().alpha(1f).setDuration(duration + 50).withEndAction(null)
            }.start()
        }
    }
}
