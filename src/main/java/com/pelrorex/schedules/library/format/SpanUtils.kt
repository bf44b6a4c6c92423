/*
 * Applies size, image and font spans to spannable text. Each span runs from a start index to the
 * end of the text, except the icon, which covers one character. All spans are exclusive at both
 * ends, so text inserted at either edge does not take the style.
 */
package com.pelrorex.schedules.library.format

import android.text.Spannable
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.TypefaceSpan
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import com.pelrorex.schedules.library.SportsApp
import com.pelrorex.schedules.library.utils.Util

object SpanUtils {
    /** Scales the text from start to the end. */
    fun setRelativeSize(builder: Spannable, size: Float, start: Int) = builder.setRelativeSizeFrom(size, start)

    /** Draws the drawable in place of the character at start. */
    fun setIconSpan(builder: Spannable, @DrawableRes drawableRes: Int, start: Int) {
        // A drawable that cannot be resolved means no span is set.
        val drawable = AppCompatResources.getDrawable(SportsApp.appContext, drawableRes) ?: return
        // A drawable from resources starts with empty bounds, so it is sized to its intrinsic size
        // before the span draws it.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // start must be below the text length, or setSpan throws IndexOutOfBoundsException.
        builder.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

fun Spannable.setRelativeSize(size: Float, start: Int, end: Int) =
    setSpan(RelativeSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

/**
 * For example, size 0.8 and start 3 on "Ab 12:00" scale "12:00", which covers indexes 3 to 8.
 */
fun Spannable.setRelativeSizeFrom(size: Float, start: Int) = setRelativeSize(size, start, length)

fun Spannable.setRelativeSpan(size: Float, start: Int) = setRelativeSizeFrom(size, start)

/** Sets the font family from start to the end. */
fun Spannable.setFontSpan(family: String, start: Int) =
    setSpan(TypefaceSpan(family), start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

fun View.resolveThemedColor(@ColorRes darkRes: Int, @ColorRes lightRes: Int) = Util.themeColor(darkRes, lightRes)
