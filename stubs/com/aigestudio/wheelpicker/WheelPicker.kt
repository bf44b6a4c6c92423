// Stand-in for the WheelPicker view (not served by any registry here): shows the selected item
// between its neighbours; a tap above or below the middle picks the previous or the next item.
package com.aigestudio.wheelpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

class WheelPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnItemSelectedListener {
        fun onItemSelected(picker: WheelPicker, data: Any, position: Int)
    }

    private var data: List<Any> = emptyList()
    private var listener: OnItemSelectedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
    }

    var currentItemPosition = 0
        private set

    fun setData(list: List<Any>) {
        data = list
        currentItemPosition = currentItemPosition.coerceIn(0, maxOf(0, list.size - 1))
        invalidate()
    }

    fun setSelectedItemPosition(position: Int) {
        currentItemPosition = position.coerceIn(0, maxOf(0, data.size - 1))
        invalidate()
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val rowHeight = (paint.textSize * 2).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(rowHeight * 3, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val rowHeight = height / 3f
        for (row in -1..1) {
            val item = data.getOrNull(currentItemPosition + row) ?: continue
            paint.color = if (row == 0) Color.BLACK else Color.GRAY
            canvas.drawText(item.toString(), width / 2f, rowHeight * (row + 1.5f) + paint.textSize / 3, paint)
        }
    }

    /**
     * Drags and flings do not turn this wheel, unlike the library's wheel, which scrolls with them
     * and settles on an item.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val step = if (event.y < height / 3f) -1 else if (event.y > height * 2 / 3f) 1 else 0
            val position = currentItemPosition + step
            if (step != 0 && position in data.indices) {
                currentItemPosition = position
                invalidate()
                listener?.onItemSelected(this, data[position], position)
            }
            performClick()
        }
        return true
    }

    override fun performClick() = super.performClick()
}
