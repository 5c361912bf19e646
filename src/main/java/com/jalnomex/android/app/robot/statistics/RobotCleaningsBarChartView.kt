/*
 * Draws a paged, animated bar chart of cleaning days and reports taps on its bars. setDays
 * supplies the full list, getDaysForPage slices the current page from it, and onDraw scales every
 * bar against the largest value across all days, so heights stay comparable between pages. Each
 * draw rebuilds the columns list of bar x ranges, and onTouchEvent searches that list to map a tap
 * back to a day's index in the full list. nextPage and previousPage move currentPage and restart
 * an animator that drives animationFactor from 0 to 1, growing the bars and sliding the labels
 * into place.
 */
package com.jalnomex.android.app.robot.statistics

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.core.content.res.ResourcesCompat

import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.app.robot.model.CleaningMode
import com.jalnomex.android.app.robot.statistics.formatter.AreaFormatter
import com.jalnomex.android.app.robot.statistics.formatter.DefaultValueFormatter
import com.jalnomex.android.app.robot.statistics.localstats.model.CleaningDay
import com.jalnomex.android.utils.DisplayUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * BarChart view to show cleanings
 */

class RobotCleaningsBarChartView(context: Context?, attrs: AttributeSet) : View(context, attrs) {

    /**
     * Animation progress from 0 to 1. It scales bar heights and offsets the value and date labels,
     * and while it stays at 1 the chart draws in its final state. It is a public var so
     * ObjectAnimator can find its generated setter by the name "animationFactor".
     */
    var animationFactor = 1f
    /**
     * Either modeArea or modeTime. Any other value draws zero-height bars and blank value labels.
     */
    private var chartMode = modeArea
    /**
     * Full list of days across all pages. Both the page slice and the chart's scale come from it.
     */
    private var days: MutableList<CleaningDay> = ArrayList()
    /**
     * One-based page index. nextPage and previousPage keep it between 1 and the page count.
     */
    var currentPage = 1
    /**
     * Bar positions from the latest onDraw, used for tap hit testing.
     */
    private val columns = ArrayList<BarColumn>()
    /**
     * Page size. It is also the divisor in getPageCount, so it must stay above zero.
     */
    var itemsPerPage = 7
    var formatter: AreaFormatter = DefaultValueFormatter()
    /** Told the index in all days of the day whose drawn column is tapped. */
    var onDaySelected: ((Int) -> Unit)? = null

    /**
     * View size in pixels, recorded in onSizeChanged. Both stay 0 until the first layout.
     */
    internal var W = 0
    internal var H = 0
    /**
     * Bar corner radius (1dp) and bar width (28dp), converted to pixels once in initPaints.
     */
    internal var ROUNDING = 0f
    internal var COLUMN_W = 0f
    internal var VIEW_PADDING_LEFT = 0
    internal var VIEW_PADDING_RIGHT = 0
    internal var VIEW_PADDING_TOP = 0
    internal var VIEW_PADDING_BOTTOM = 0
    /**
     * Space reserved below the bars for date labels (100dp) and above them for value labels
     * (50dp). getChartHeight subtracts both from H.
     */
    internal var BOTTOM_PADDING = 0
    internal var TOP_PADDING = 0
    internal lateinit var dayPaint: TextPaint
    internal lateinit var textPaint: Paint
    internal lateinit var iconPaint: Paint
    internal lateinit var barsPaint: Paint
    internal lateinit var bgSelectionPaint: Paint
    internal lateinit var columnPaintSecondary: Paint
    internal lateinit var horizontalLinesPaint: Paint
    internal lateinit var primaryColorPaint: Paint

    internal var ecoMiniIcon: Bitmap? = null
    internal var turboMiniIcon: Bitmap? = null

    init {
        initPaints(context)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Rebuilt on every draw so hit testing matches the page currently shown.
        columns.clear()
        val daysForPageList = getDaysForPage(currentPage)

        // Six grid lines split the chart height into five equal bands, each shifted down 5dp from
        // TOP_PADDING. With a chart height of 300px, the lines fall at offsets 0, 60, 120, 180,
        // 240 and 300, each plus 5dp.
        val step = (getChartHeight() / 5f).toInt()
        for (i in 0..5) {
            var linesOffset = i * step
            linesOffset += DisplayUtils.dpToPx(context, 5)
            canvas.drawLine(
                VIEW_PADDING_LEFT.toFloat(),
                (TOP_PADDING + linesOffset).toFloat(),
                (W - VIEW_PADDING_RIGHT).toFloat(),
                (TOP_PADDING + linesOffset).toFloat(),
                horizontalLinesPaint
            )
        }

        // The maximum is taken over all days, not just this page, so a given bar height means the
        // same value on every page.
        var max = 0.0
        for (day in days) {
            if (chartMode == modeTime) {
                if (day.area + day.hours * 60 > max) {
                    max = day.area + day.hours * 60
                }
            } else if (chartMode == modeArea) {
                if (day.area > max) {
                    max = day.area
                }
            }
        }
        // Adds 5% headroom, so the tallest day fills about 95% of the chart height. A max of 4000
        // gives 4200, and that day's bar reaches 4000/4200 of the height.
        var maxBarHeight = max + max / 100 * 5

        // Integer spacing that puts column i's centre at (i + 1) times this value, leaving one
        // spacing of gap at each edge. A width of 800 with 7 days gives 100, so the centres fall
        // at 100 through 700.
        val columnWidthBetween = W / (daysForPageList.size + 1)
        var left: Float
        var right: Float
        var top: Float
        var minor = 0
        val bottom = (H - BOTTOM_PADDING).toFloat()
        for (i in daysForPageList.indices) {
            if (chartMode == modeTime) {
                minor = valueToHeight(
                    daysForPageList[i].area + daysForPageList[i].hours * 60,
                    maxBarHeight,
                    getChartHeight()
                )
            } else if (chartMode == modeArea) {
                minor = valueToHeight(daysForPageList[i].area, maxBarHeight, getChartHeight())
            } else {
                minor = 0
            }
            val columnPaint =
                if (daysForPageList[i].mode === CleaningMode.ECO)
                    barsPaint
                else
                    barsPaint
            if (daysForPageList[i].isSelected) {
                val selectionPadding = DisplayUtils.dpToPx(NeatoApplication.getInstance(), 25)
                val selectionLeft = (i * columnWidthBetween + columnWidthBetween).toFloat() - COLUMN_W
                val selectionRight = (i * columnWidthBetween + columnWidthBetween).toFloat() + COLUMN_W
                val selectionBottom = H.toFloat() - selectionPadding.toFloat() * 0.6f
                val selectionTop = (-selectionPadding).toFloat()
                val selectionRect = RectF(
                    selectionLeft,
                    selectionTop,
                    selectionRight,
                    selectionBottom
                )
                canvas.drawRoundRect(selectionRect, COLUMN_W, COLUMN_W, bgSelectionPaint)

                // A solid primary-colour strip runs from selectionTop down to 4dp. Because
                // selectionTop is negative, only about 4dp of it shows inside the view.
                val primaryColorPadding = DisplayUtils.dpToPx(NeatoApplication.getInstance(), 4).toFloat()
                canvas.drawRect(
                    selectionLeft,
                    selectionTop,
                    selectionRight,
                    primaryColorPadding,
                    primaryColorPaint
                )

            }
            left = (i * columnWidthBetween + columnWidthBetween).toFloat() - COLUMN_W / 2
            right = (i * columnWidthBetween + columnWidthBetween).toFloat() + COLUMN_W / 2
            // Bars grow upward from the fixed bottom as animationFactor rises. At 0.5, a 200px bar
            // is drawn 100px tall.
            top = bottom - minor * animationFactor
            val rect = RectF(left, top, right, bottom)
            canvas.drawRoundRect(rect, ROUNDING, ROUNDING, columnPaint)
            // Records this bar's horizontal span so onTouchEvent can match taps against it.
            val column = BarColumn()
            column.day = daysForPageList[i]
            column.left = left
            column.right = right
            columns.add(column)
            // In time mode, a second bar in the secondary paint is drawn over the first. It is
            // sized from hours times 60 alone and clamped so it never rises above the full bar.
            if (chartMode == modeTime) {
                var minorPart = valueToHeight(
                    (daysForPageList[i].hours * 60).toDouble(),
                    maxBarHeight,
                    getChartHeight()
                )
                if (minorPart > minor) {
                    minorPart = minor
                }
                val topPart = bottom - minorPart * animationFactor
                val smallRect = RectF(
                    left, topPart, right, bottom
                )
                canvas.drawRoundRect(smallRect, ROUNDING, ROUNDING, columnPaintSecondary)
            }
        }

        for (i in daysForPageList.indices) {
            // Value labels slide in from the left. The offset is 1000px at factor 0 and shrinks to
            // 0 at factor 1.
            val animationPadding = (1000f - animationFactor * 1000f).toInt()
            val dayLeft = (columnWidthBetween + columnWidthBetween * i - animationPadding).toInt()

            var text = ""
            if (chartMode == modeTime) {
                text = formatter.format(daysForPageList[i].area + daysForPageList[i].hours * 60)
            } else if (chartMode == modeArea) {
                text = formatter.format(daysForPageList[i].area)
            }
            // textPaint is centre-aligned, so dayLeft is the label's centre and matches the bar
            // centre once the animation ends. The baseline sits halfway down the top padding.
            canvas.drawText(
                text,
                dayLeft.toFloat(),
                (TOP_PADDING / 2).toFloat(),
                textPaint
            )
        }

        // Date labels wrap within three quarters of the column spacing, which keeps a gap between
        // neighbouring labels.
        val width = (columnWidthBetween * 0.75f).toInt()
        for (i in daysForPageList.indices) {
            val dayText =
                StaticLayout(
                    formatDateLabel(daysForPageList[i].date).uppercase(),
                    dayPaint,
                    width,
                    Layout.Alignment.ALIGN_CENTER,
                    1f,
                    0.0f,
                    false
                )
            // Centres the label block vertically in the bottom padding, then pushes it down by up
            // to 300px while the animation runs.
            val dayTop =
                (H - BOTTOM_PADDING / 2f - dayText.height / 2f).toInt() + (300f - animationFactor * 300f).toInt()
            // StaticLayout draws at the canvas origin, so save and restore stop each translate
            // from adding up across labels.
            canvas.save()
            canvas.translate(
                ((i + 1) * columnWidthBetween - width / 2f).toInt().toFloat(),
                dayTop.toFloat()
            )
            dayText.draw(canvas)
            canvas.restore()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the x coordinate is tested, so a tap anywhere in a bar's vertical strip counts. The
        // columns come from the last draw.
        val column = columns.firstOrNull { event.x >= it.left && event.x <= it.right }
        // The callback fires when the finger lifts, with the day's index in the full list. indexOf
        // returns the first day equal to the tapped one.
        if (event.action == MotionEvent.ACTION_UP && column != null) onDaySelected?.invoke(days.indexOf(column.day))
        // Events are consumed only when a listener is set. Returning false on ACTION_DOWN means no
        // later ACTION_UP reaches this view.
        return onDaySelected != null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Stores the new size and padding for onDraw, then redraws.
        W = w
        H = h
        VIEW_PADDING_LEFT = getPaddingLeft()
        VIEW_PADDING_RIGHT = getPaddingRight()
        VIEW_PADDING_BOTTOM = getPaddingBottom()
        VIEW_PADDING_TOP = getPaddingTop()
        invalidate()
    }

    /**
     * Vertical space for bars: the view height minus 100dp for dates and 50dp for values. It goes
     * negative when the view is under 150dp tall.
     */
    private fun getChartHeight(): Int {
        return H - BOTTOM_PADDING - TOP_PADDING
    }

    /**
     * Does not redraw on its own. Call invalidate or change the page afterwards to show the new
     * mode.
     */
    fun setCleaningTimeMode(mode: Int) {
        chartMode = mode
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show on the next
     * draw. It neither resets currentPage nor redraws.
     */
    fun setDays(days: ArrayList<CleaningDay>) {
        this.days = days
    }

    private fun initPaints(context: Context?) {
        if (context == null) return

        ecoMiniIcon = BitmapFactory.decodeResource(context.resources, R.drawable.chart_eco_mini_icon)
        turboMiniIcon =
            BitmapFactory.decodeResource(context.resources, R.drawable.chart_turbo_mini_icon)

        // Converted from dp to pixels once here; onDraw uses them as pixel values.
        ROUNDING = DisplayUtils.dpToPx(context, 1).toFloat()
        COLUMN_W = DisplayUtils.dpToPx(context, 28).toFloat()
        BOTTOM_PADDING = DisplayUtils.dpToPx(context, 100)
        TOP_PADDING = DisplayUtils.dpToPx(context, 50)

        barsPaint = Paint()
        barsPaint.isAntiAlias = true
        barsPaint.style = Paint.Style.FILL
        barsPaint.color = context.resources.getColor(R.color.chart_bars_column)

        bgSelectionPaint = Paint()
        bgSelectionPaint.isAntiAlias = true
        bgSelectionPaint.style = Paint.Style.FILL
        bgSelectionPaint.color = context.resources.getColor(R.color.color_primary)
        // Alpha 20 out of 255 makes the selection background a faint tint of the primary colour.
        bgSelectionPaint.alpha = 20

        primaryColorPaint = Paint()
        primaryColorPaint.isAntiAlias = true
        primaryColorPaint.style = Paint.Style.FILL
        primaryColorPaint.color = context.resources.getColor(R.color.color_primary)

        columnPaintSecondary = Paint()
        columnPaintSecondary.isAntiAlias = true
        columnPaintSecondary.style = Paint.Style.FILL
        columnPaintSecondary.color = context.resources.getColor(R.color.color_primary)

        horizontalLinesPaint = Paint()
        horizontalLinesPaint.isAntiAlias = true
        horizontalLinesPaint.style = Paint.Style.STROKE
        horizontalLinesPaint.strokeWidth = 1f
        horizontalLinesPaint.color = context.resources.getColor(R.color.chart_horizontal_lines)

        iconPaint = Paint()
        iconPaint.isAntiAlias = true
        iconPaint.isFilterBitmap = true

        textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.color = context.resources.getColor(R.color.text_color_primary)
        textPaint.typeface = ResourcesCompat.getFont(context, R.font.gotham_light)
        textPaint.textSize = resources.getDimension(R.dimen.neato_text_size_chart_text)
        // Centre alignment lets onDraw pass each column's centre x as the label position.
        textPaint.textAlign = Paint.Align.CENTER


        dayPaint = TextPaint()
        dayPaint.isAntiAlias = true
        dayPaint.color = context.resources.getColor(R.color.text_color_primary)
        dayPaint.typeface = ResourcesCompat.getFont(context, R.font.gotham_black)
        dayPaint.textSize = resources.getDimension(R.dimen.neato_text_size_chart_text_day)

        // Only in the layout editor preview, seventeen sample days are added, filling three pages
        // of seven so the chart shows content.
        if (isInEditMode) {
            this.days.add(CleaningDay(Date(), 2000.0, 10, 0, 0, CleaningMode.ECO))
            this.days.add(CleaningDay(Date(), 4000.0, 1, 0, 0, CleaningMode.TURBO))
            this.days.add(CleaningDay(Date(), 180.0, 1, 50, 0, CleaningMode.TURBO))
            this.days.add(CleaningDay(Date(), 570.0, 4, 20, 0, CleaningMode.ECO))
            this.days.add(CleaningDay(Date(), 160.0, 0, 0, 0, CleaningMode.ECO))
            this.days.add(CleaningDay(Date(), 150.0, 0, 0, 0, CleaningMode.TURBO))
            this.days.add(CleaningDay(Date(), 140.0, 0, 0, 0, CleaningMode.ECO))
            this.days.add(CleaningDay(Date(), 130.0, 0, 0, 0, CleaningMode.ECO))
            this.days.add(CleaningDay(Date(), 120.0, 0, 0, 0, CleaningMode.TURBO))
            this.days.add(CleaningDay(Date(), 110.0, 0, 0, 0, CleaningMode.TURBO))
            this.days.add(CleaningDay(Date(), 100.0, 0, 0, 0, CleaningMode.ECO))
            this.days.add(CleaningDay(Date(), 90.0, 0, 0, 0, CleaningMode.ECO))
            this.days.add(CleaningDay(Date(), 80.0, 0, 0, 0, CleaningMode.TURBO))
            this.days.add(CleaningDay(Date(), 70.0, 0, 0, 0, CleaningMode.ECO))
            this.days.add(CleaningDay(Date(), 60.0, 0, 0, 0, CleaningMode.ECO))
            this.days.add(CleaningDay(Date(), 50.0, 0, 0, 0, CleaningMode.TURBO))
            this.days.add(CleaningDay(Date(), 40.0, 0, 0, 0, CleaningMode.TURBO))
        }
    }

    /**
     * Pages are counted from the end of the list: the last page holds the final itemsPerPage days,
     * and page 1 holds whatever is left at the start. With 17 days and 7 per page, page 3 covers
     * indices 10–16 and page 2 covers 3–9. Page 1 starts at −4, so only indices 0–2 are kept.
     */
    fun getDaysForPage(page: Int): ArrayList<CleaningDay> {
        val result = ArrayList<CleaningDay>()
        val firstIndex = days.size - (getPageCount(days.size) - page + 1) * itemsPerPage
        var i = firstIndex
        while (i < firstIndex + itemsPerPage) {
            // Out-of-range indices are skipped, which is why page 1 can come out short and pages
            // past the count come out empty.
            if (i >= 0 && i < days.size)
                result.add(days[i])
            i++
        }
        return result
    }

    /**
     * Ceiling division: 17 days gives 3 pages, 14 gives 2 and 0 gives 0.
     */
    fun getPageCount(daysCount: Int): Int {
        return if (daysCount % itemsPerPage == 0) {
            daysCount / itemsPerPage
        } else {
            daysCount / itemsPerPage + 1
        }
    }

    fun getTotalItemsCount(): Int {
        return days.size
    }

    fun nextPage() {
        currentPage += 1
        // Clamped to the last page. With no days the count is 0, so currentPage drops to 0, and
        // getDaysForPage(0) then returns an empty list.
        if (currentPage > getPageCount(getTotalItemsCount())) {
            currentPage = getPageCount(getTotalItemsCount())
        }
        invalidate()
        // The animation restarts from 0 even when clamping left the page unchanged.
        startAnimation()
    }

    fun previousPage() {
        currentPage -= 1
        if (currentPage < 1) {
            currentPage = 1
        }
        invalidate()
        startAnimation()
    }

    fun startAnimation() {
        // ObjectAnimator sets animationFactor through its setter, from 0 to 1 over 800 ms with
        // deceleration. The added ChartAnimationListener receives each update.
        val animator = ObjectAnimator.ofFloat(
            this,
            "animationFactor",
            0.0f, 1f
        )
        if (animator != null) {
            animator.interpolator = DecelerateInterpolator()
            animator.addUpdateListener(
                ChartAnimationListener(
                    this
                )
            )
            animator.duration = 800
            animator.start()
        }
    }

    /**
     * Linear scale from value to pixels, truncated. A value of 2000 with threshold 4200 and chart
     * height 300 gives 142. A zero threshold, as when every day is 0, returns 0 instead of
     * dividing by zero.
     */
    fun valueToHeight(value: Double, threshold: Double, chartHeight: Int): Int {
        return if (threshold == 0.toDouble()) {
            0
        } else (chartHeight * value / threshold).toInt()
    }

    /**
     * Builds a two-line label, with the two-digit day over the short month name, in the default
     * locale; onDraw uppercases it. A null date yields an empty label.
     */
    protected fun formatDateLabel(date: Date?): String {
        return if (date != null) {
            val dayFormat = SimpleDateFormat("dd")
            val monthFormat = SimpleDateFormat("MMM")
            dayFormat.format(date) + "\n" + monthFormat.format(date)
        } else {
            ""
        }
    }

    /**
     * Holds a drawn bar's day and horizontal edges in pixels for hit testing.
     */
    private class BarColumn {
        var day: CleaningDay? = null
        var left = 0f
        var right = 0f
    }

    /**
     * Values for setCleaningTimeMode. modeArea is the default.
     */
    companion object {
        val modeTime = 1
        val modeArea = 0
    }
}
