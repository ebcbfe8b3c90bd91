// Stand-in for the TextDrawable library (com.amulyakhare.textdrawable), own code written from the app's callers.
package com.amulyakhare.textdrawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape

/**
 * A rectangle filled with one colour with a line of text drawn in its centre. Built with
 * TextDrawable.builder().beginConfig()...endConfig().buildRect(text, colour).
 */
class TextDrawable private constructor(builder: Builder, private val text: String, color: Int) : ShapeDrawable(RectShape()) {

    private val width = builder.width
    private val height = builder.height
    private val textPaint = Paint()

    init {
        paint.color = color
        textPaint.isAntiAlias = true
        textPaint.color = builder.textColor
        textPaint.typeface = builder.font
        textPaint.textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val r = bounds
        val w = if (width < 0) r.width() else width
        val h = if (height < 0) r.height() else height
        // Text half as tall as the shorter side, centred in the bounds.
        textPaint.textSize = Math.min(w, h) / 2f
        val baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint)
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    class Builder {
        internal var width = -1
        internal var height = -1
        /**
         * Typeface.DEFAULT is the default font here. The TextDrawable library's builder defaults
         * to sans-serif-light instead.
         */
        internal var font: Typeface? = Typeface.DEFAULT
        internal var textColor = Color.WHITE

        fun beginConfig(): Builder = this

        fun width(width: Int): Builder {
            this.width = width
            return this
        }

        fun height(height: Int): Builder {
            this.height = height
            return this
        }

        fun useFont(font: Typeface?): Builder {
            this.font = font
            return this
        }

        fun textColor(color: Int): Builder {
            textColor = color
            return this
        }

        fun endConfig(): Builder = this

        fun buildRect(text: String, color: Int): TextDrawable = TextDrawable(this, text, color)
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}
