package com.telsarix.v3esandroid.patchmgr.view

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class ArcProgressView : View {

    /**
     * curValue값에 따른 arc의 sweep 각도를 구하기 위해 사용하는 값 (360 / 100 = 3.6)
     */
    private val degreesPerUnit: Double = 3.6

    /**
     * 원의 시작점
     */
    private val startAngle: Int = -90

    /**
     * 원호를 그리기 위해 필요한 면적 (아크 그리기 위해 원을 그리고 부분적으로 아크를 그려낸다.)
     */
    private var arcBounds: RectF? = null

    /**
     * 원의 지름 길이
     */
    private val arcDiameter: Int = 200

    /**
     * 원의 상단 y 좌표 (dp)
     */
    private val arcTop: Int = 150

    /**
     * 진행도에 따른 호의 스위프 하는 각도
     */
    private var sweepAngle = 0

    /**
     * 진행도를 표시할 값
     */
    private var curValue = 0

    /**
     * 아크에서 진행된 부분을 그려낼 페인트 객체
     */
    private val progressPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = dp(5f)
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
        color = Color.rgb(15, 140, 225)
    }


    /**
     * 아크에서 진행되지 않은 부분을 그려낼 페인트 객체
     */
    private val trackPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = dp(5f)
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
        color = Color.rgb(224, 224, 224)
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    @TargetApi(21)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyle,
        defStyleRes
    )

    /**
     * 원 가운데 텍스트를 그려낼 페인트 객체
     */
    private val textPaint = Paint().apply {
        color = Color.rgb(21, 159, 232)
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }

    private fun dp(value: Float): Float {
        return context.resources.displayMetrics.density * value
    }

    fun setCurValue(value: Int) {
        this.curValue = value
        // Truncates toward zero: 50 gives 180 degrees, and 33 gives 118 (from 118.8). The value is
        // not clamped, so anything outside 0..100 yields a sweep beyond a full turn or a negative
        // one.
        this.sweepAngle = (value * degreesPerUnit).toInt()
        invalidate()
    }

    /**
     * 원 가운데 값 표시
     */
    private fun drawCenterText(canvas: Canvas) {
        textPaint.textSize = dp(49f)
        var start = arcBounds!!.centerX() - dp(5f)
        canvas.drawText(
            "$curValue",
            start,
            arcBounds!!.centerY() + dp(15f),
            textPaint
        )

        textPaint.textSize = dp(20f)
        // Values outside 0..99 (100 and up, or negative) take more room, so the percent sign is
        // pushed further right.
        start =
            arcBounds!!.centerX() + dp(if (curValue in 0..99) 30f else 45f)
        canvas.drawText(
            "%",
            start,
            arcBounds!!.centerY() - dp(5f),
            textPaint
        )
    }

    private fun computeArcBounds(canvas: Canvas) {
        arcBounds = RectF()
        // 지름과 상단 여백의 합이 캔버스 높이를 넘으면 지름을 줄인다
        val right = dp(arcDiameter.toFloat()) + dp(arcTop.toFloat())
        // With density 2, a 400px diameter plus a 300px top gives 700. On a 600px-tall canvas the
        // diameter drops to 600 - 300 = 300px.
        val size =
            if (right > canvas.height) (canvas.height - dp(arcTop.toFloat())) else dp(
                arcDiameter.toFloat()
            )

        arcBounds!!.left =
            (canvas.width - size) / 2

        arcBounds!!.top = dp(arcTop.toFloat())

        arcBounds!!.right =
            ((canvas.width - size) / 2 + size)
        arcBounds!!.bottom = dp(arcTop.toFloat()) + size
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        arcBounds = null
    }

    override fun onDraw(canvas: Canvas) {
        // 아크를 그릴 영역을 계산
        if (arcBounds == null) {
            computeArcBounds(canvas)
        }

        // 원 가운데 텍스트 표시 (진행도)
        drawCenterText(canvas)

        // 아크에서 진행되지 않은 부분을 그려냄
        canvas.drawArc(arcBounds!!, 0f, 360f, false, trackPaint)

        // 아크에서 진행된 부분을 그려냄
        canvas.drawArc(arcBounds!!, startAngle.toFloat(), sweepAngle.toFloat(), false, progressPaint)
    }
}
