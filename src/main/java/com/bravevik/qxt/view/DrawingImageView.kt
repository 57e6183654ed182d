package com.bravevik.qxt.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 在图片上涂鸦：笔画按图片坐标保存，可撤销、清空，getmBitmap() 得到画上笔画的新图
 */
class DrawingImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface IDrawImageListener {
        fun drowing()
    }

    private class Stroke(val path: Path, val paint: Paint)

    private var mBitmap: Bitmap? = null
    private val strokes = mutableListOf<Stroke>()
    private var penSize = 3f
    private var penColor = 0xFFFF0000.toInt()
    private var listener: IDrawImageListener? = null

    // 图片坐标到视图坐标
    private val imageToView = Matrix()
    private val viewToImage = Matrix()

    fun initializePen() {
        penSize = 3f
        penColor = 0xFFFF0000.toInt()
    }

    fun setIDrawImageListener(listener: IDrawImageListener) {
        this.listener = listener
    }

    /**
     * 笔宽，单位 dp
     */
    fun setPenSize(size: Float) {
        penSize = size
    }

    fun setPenColor(color: Int) {
        penColor = color
    }

    fun clear() {
        strokes.clear()
        invalidate()
    }

    fun undo() {
        if (strokes.isNotEmpty()) strokes.removeAt(strokes.size - 1)
        invalidate()
    }

    fun loadImage(bitmap: Bitmap) {
        mBitmap = bitmap
        strokes.clear()
        requestLayout()
        invalidate()
    }

    /**
     * 原图加上所有笔画
     */
    fun getmBitmap(): Bitmap {
        val source = mBitmap ?: Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888)
        val result = source.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(result)
        strokes.forEach { canvas.drawPath(it.path, it.paint) }
        return result
    }

    private fun updateMatrix() {
        imageToView.reset()
        val bitmap = mBitmap ?: return
        val scale = Math.min(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        imageToView.postScale(scale, scale)
        imageToView.postTranslate((width - bitmap.width * scale) / 2, (height - bitmap.height * scale) / 2)
        imageToView.invert(viewToImage)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = mBitmap ?: return
        updateMatrix()
        canvas.save()
        canvas.concat(imageToView)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        strokes.forEach { canvas.drawPath(it.path, it.paint) }
        canvas.restore()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mBitmap == null) return false
        updateMatrix()
        val point = floatArrayOf(event.x, event.y)
        viewToImage.mapPoints(point)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.style = Paint.Style.STROKE
                paint.strokeCap = Paint.Cap.ROUND
                paint.strokeJoin = Paint.Join.ROUND
                paint.color = penColor
                paint.strokeWidth = viewToImage.mapRadius(penSize * resources.displayMetrics.density)
                val path = Path()
                path.moveTo(point[0], point[1])
                strokes.add(Stroke(path, paint))
                listener?.drowing()
            }
            MotionEvent.ACTION_MOVE -> strokes.lastOrNull()?.path?.lineTo(point[0], point[1])
        }
        invalidate()
        return true
    }
}
