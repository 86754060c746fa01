/*
 * Renders a paged hex dump of a FileProvider: a column of row offsets, a grid of hex cells, a
 * matching character pane and a right-edge scrollbar. dataPointer, the offset of the first shown
 * byte, is moved by drags, flings, scrollbar drags and seekTo, and onDraw reads it with rows,
 * columns and the pixel metrics that updateLayout recomputes on measure and on pinch. The integer
 * mode picks what touch does: 1 and 2 drag the selection start or end, 4 and 8 track an insertion
 * point that ACTION_UP turns into a paste or a fill, other values scroll and report taps.
 */
package tuba.tools.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;

import tuba.tools.blocks.EmptyBlock;
import tuba.tools.blocks.FileProvider;
import tuba.tools.codec.HexUtils;

/**
 * A view containing two-column hex view with a scrollbar.
 */
public class HexTable extends View implements GestureDetector.OnGestureListener {

    /**
     * Used as the log tag and as the prefix of the column-count preference key.
     */
    public static final String className = HexTable.class.getName();
    // rendering variables
    private int rows;
    /**
     * Bytes per row, kept within 4..24 by setColumns and persisted under className + ".columns".
     */
    private int columns;
    int headerHeight;
    private int rowHeight;
    private int columnWidth;
    private int charWidth;
    int scrollbarWidth;
    int scrollbarHitWidth;
    private int firstColumnOffset;
    /**
     * Half a character of padding; textOffsetY is also the horizontal indent of hex text inside
     * its cell.
     */
    int textOffsetX, textOffsetY;
    int strokeWidth;
    /**
     * True when the insertion line belongs at the right edge of the byte before pastePointer
     * rather than the left edge of pastePointer.
     */
    boolean cursorAfter;
    private float touchY = 0;
    private float touchDistance = 0;
    /**
     * 0 for ordinary touches, 1 while two fingers pinch, 2 while the scrollbar is dragged;
     * ACTION_UP sets it back to 0.
     */
    private int touchMode = 0;
    /**
     * File offset of the top-left cell; seekTo and the scrollbar drag keep it a multiple of
     * columns.
     */
    private long dataPointer = 0;
    /**
     * Pixels of drag collected until one row of scrolling is due.
     */
    private int scrollAccumulator = 0;
    private int mode = 0;
    int scrollOffset;
    /**
     * Highlighted like the selection, but cleared by every single-pointer touch event.
     */
    private EmptyBlock markedSection;
    private EmptyBlock selection;
    private HexView container;
    private FileProvider provider;
    private Paint highlightPaint, textPaint;
    private Paint gridPaint, scrollbarPaint;
    private Paint markedPaint, dimTextPaint;
    private Paint cursorPaint, markerPaint;
    /**
     * Reused for each row to collect the characters of the text pane; emptied after the row is
     * drawn.
     */
    private StringBuilder textBuffer = new StringBuilder();
    private GestureDetector gestureDetector;
    private ByteSelectListener onByteClickListener;
    private RangeSelectListener onSelectionChangeListener;
    /**
     * File offset where a paste (mode 4) or fill (mode 8) inserts when the finger lifts.
     */
    private long pastePointer;
    private VelocityRunnable scrollTask;
    /**
     * Offset applied to touch coordinates when moving the selection
     */
    private Point markerOffset;
    /**
     * Static, so every HexTable in the process shares it; copySelection fills it and
     * pasteClipboard empties it.
     */
    private static byte[] clipboard;
    private byte fillValue;
    private int fillDataSize;
    final Handler handler = new VelocityHandler(this);



    public HexTable(Context context) {
        this(context, null);
    }

    public HexTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds paints and dp-scaled widths and restores the column count from default shared
     * preferences, 8 when unset. Pixel metrics stay zero until updateLayout runs from onMeasure.
     */
    public HexTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        selection = new EmptyBlock();
        markedSection = new EmptyBlock();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        gestureDetector = new GestureDetector(context, this);

        // byte values
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.GREEN);
        highlightPaint.setTypeface(Typeface.MONOSPACE);

        // marker background
        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(Color.rgb(0x66, 0, 0x66));

        // not filled byte
        dimTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimTextPaint.setColor(Color.GRAY);
        dimTextPaint.setTypeface(Typeface.MONOSPACE);

        // vertical lines
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.GRAY);

        // scrollbar
        strokeWidth = (int) HexUtils.dpToPx(8, context);
        scrollbarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scrollbarPaint.setColor(Color.GREEN);
        scrollbarPaint.setStrokeWidth(strokeWidth);

        // scrollbar marker
        scrollbarWidth = (int) HexUtils.dpToPx(32, context);
        markedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markedPaint.setColor(Color.GREEN);
        markedPaint.setStrokeWidth(scrollbarWidth);

        // scrollbar hit detection width
        scrollbarHitWidth = (int) HexUtils.dpToPx(40, context);

        // text block
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.MONOSPACE);

        // position pointer
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(Color.GRAY);
        // The cursor line is 5 pixels per density unit wide.
        cursorPaint.setStrokeWidth(5 * metrics.density);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        setColumns(preferences.getInt(className + ".columns", 8));

    }

    /**
     * Maps a point to a cell index relative to dataPointer, or -1 when x is left of the grid or
     * past textEnd, one column beyond the grid. Example: firstColumnOffset 100, columnWidth 40,
     * rowHeight 30, headerHeight 20, 8 columns: (190, 85) gives column 2, row 2, index 18. A point
     * just above the header gives a small negative y that the int cast truncates to row 0.
     */
    private int indexAt(float x, float y) {
        int textEnd = firstColumnOffset + columnWidth * (columns + 1);

        if (x < firstColumnOffset || x > textEnd) {
            // out of bounds
            return -1;
        }

        float bytePointerX = x - firstColumnOffset;
        float bytePointerY = y - headerHeight;
        int offsetX = (int) (bytePointerX / columnWidth);
        int offsetY = (int) (bytePointerY / rowHeight);

        return offsetX + offsetY * columns;
    }

    /**
     * Moves one end of the selection to the touched byte: offset true moves the end, false the
     * start. markerOffset shifts the point first, with x corrected in opposite directions for the
     * two handles. The listener is told on each call, even when nothing changed.
     */
    private void moveSelection(float x, float y, boolean offset) {

        if (markerOffset != null) {
            if (offset) {
                x -= markerOffset.x;
            } else {
                x += markerOffset.x;
            }
            y -= markerOffset.y;
        }

        int index = indexAt(x, y);
        long fp = index + dataPointer;

        // The end may not pass the start or reach the provider length; moving it within two rows
        // of the bottom or top scrolls one row so the drag can go past the page.
        if (offset && fp != selection.getEnd()) {
            if (fp < provider.getLength() && fp >= selection.getStart()) {
                selection.setEnd(fp);

                if (index / columns >= rows - 2) {
                    scrollForward();
                } else if (index / columns <= 2) {
                    scrollBackward();
                }
            }
        } else if (!offset) {
            // The start stays within 0..end.
            if (fp != selection.getStart() && fp >= 0 && fp <= selection.getEnd()) {
               selection.setStart(fp);

               if (index / columns >= rows - 2) {
                   scrollForward();
               } else if (index / columns <= 2) {
                   scrollBackward();
               }
            }
        }

        if (onSelectionChangeListener != null) {
            onSelectionChangeListener.onRangeSelected(this, selection.getStart(), selection.getEnd());
        }
    }

    /**
     * Draws a vertical line at the insertion point and moves the container's position marker to
     * the bottom of that cell, hiding it when the cell is off the page. Example, 8 columns,
     * dataPointer 0: pastePointer 8 draws at the left of row 1; with cursorAfter the pointer
     * becomes 7, giving x 7, y 0, then x 8, so the line sits at the right end of row 0.
     */
    private void drawPastePointer(Canvas canvas) {
        if (container != null) {
            Point p = pointForOffset(cursorAfter ? pastePointer - 1 : pastePointer);

            if (p != null) {
                p.y += rowHeight;

                if (cursorAfter) {
                    p.x += columnWidth;
                }

                container.showPositionMarker(p);
            } else {
                container.hidePositionMarker();
            }
        }

        long pointer = pastePointer - dataPointer;

        if (cursorAfter) {
            pointer--;
        }

        // Equals pointer modulo columns for non-negative pointers.
        long x = pointer - pointer / columns * columns;
        long y = pointer / columns;

        if (cursorAfter) {
            x++;
        }

        // Nothing is drawn when the insertion offset lies above the page.
        if (pointer >= 0) {
            float ex = firstColumnOffset + x * columnWidth;

            canvas.drawLine(ex, rowHeight * y, ex, (y + 1) * rowHeight, cursorPaint);
        }
    }

    /**
     * Returns the top-left pixel of an offset's cell, or null off the page; rows*columns, just
     * after the last whole row, still counts as on the page. Example: dataPointer 16, 8 columns,
     * offset 27 gives pointer 11, row 1, column 3.
     */
    private Point pointForOffset(long offset) {
        long pointer = offset - dataPointer;
        if (pointer < 0 || pointer > rows * columns) {
            // not in view range
            return null;
        }

        int row = (int) (pointer / columns);
        int column = (int) (pointer % columns);
        int offsetX = firstColumnOffset + column * columnWidth;
        int offsetY = row * rowHeight;

        return new Point(offsetX, offsetY);
    }

    /**
     * Puts the start handle at the bottom-left of its cell and the end handle at the bottom-right
     * of its cell; a null point makes HexView hide that handle.
     */
    private void updateMarkers() {
        Point p1 = pointForOffset(selection.getStart());
        Point p2 = pointForOffset(selection.getEnd());

        if (container != null) {
            if (p1 != null) {
                p1.y += rowHeight;
            }

            if (p2 != null) {
                p2.y += rowHeight;
                p2.x += columnWidth;
            }

            container.showMarkers(p1, p2);
        }
    }

    /**
     * Does not redraw; setProvider invalidates after calling it.
     */
    public void resetPosition() {
        dataPointer = 0;
    }

    /**
     * factor is a per-character pixel budget, width over columns*4+9 in integer division: 1080 px
     * at 8 columns gives 1080 / 41 = 26. The font grows one unit at a time from 6 until "0" is at
     * least factor wide; the post-increment leaves the hex paints one unit larger than the last
     * size set on textPaint.
     */
    public void updateLayout(int width, int height) {
        float factor = width / (columns * 4 + 9);
        float textSize = 6;

        while (true) {
            textPaint.setTextSize(textSize++);

            if (textPaint.measureText("0") < factor) {
                continue;
            }
            break;
        }

        highlightPaint.setTextSize(textSize);
        dimTextPaint.setTextSize(textSize);

        charWidth = (int) textPaint.measureText("0");
        // The offset column is 8.5 characters wide, a hex cell is one character plus twice factor,
        // and a row is the character width plus the font size.
        firstColumnOffset = 8 * charWidth + charWidth / 2;
        rowHeight = charWidth + (int) textSize ;
        columnWidth = (int) (charWidth + factor * 2);
        textOffsetX = charWidth / 2;
        textOffsetY = charWidth / 2;

        headerHeight = charWidth * 2;

        // Rows fill the height below the header, truncated.
        setRows((height - headerHeight) / rowHeight);
    }

    /**
     * Clipboard, selection and mode are reset whether or not data was inserted, so each copy
     * pastes once.
     */
    public void pasteClipboard(long pointer) {
        if (clipboard != null) {
            provider.insert(pointer, clipboard);
        }

        mode = 0;
        clearSelection();
        clipboard = null;
        invalidate();
    }

    /**
     * Inserts len copies of value at after; a negative len throws NegativeArraySizeException at
     * the allocation.
     */
    public void fillData(long after, int len, byte value) {
        byte[] bytes = new byte[len];
        Arrays.fill(bytes, value);
        provider.insert(after, bytes);
        mode = 0;
        clearSelection();
        invalidate();
    }

    /**
     * Copies the ends into the existing selection object before telling the listener.
     */
    public void selectRange(long start, long end) {
        setSelection(new EmptyBlock(start, end));

        if (onSelectionChangeListener != null) {
            onSelectionChangeListener.onRangeSelected(this, selection.getStart(), selection.getEnd());
        }
    }

    /**
     * Rounds down to a row start, e.g. 27 becomes 24 with 8 columns. An offset equal to the length
     * is accepted; a larger one, or a null provider, leaves the view where it is.
     */
    public void seekTo(long offset) {
        if (provider != null && offset <= provider.getLength()) {
            // align with row
            offset = offset / columns * columns;
            provider.getByte(offset);
            this.dataPointer = offset;
            invalidate();
        }
    }

    public boolean hasSelection() {
        return selection.length() != 0;
    }

    @TargetApi(11)
    public boolean hasClipboard() {
        return clipboard != null;
    }

    /**
     * Copies byte by byte from the start, with the length cast to int for the array. Returns false
     * and changes nothing when the selection is empty; on success the selection and mode are
     * cleared.
     */
    public boolean copySelection() {
        if (hasSelection()) {
            // copy array
            clipboard = new byte[(int) selection.length()];

            for (int i = 0; i < selection.length(); i ++) {
                clipboard[i] = provider.getByte(selection.getStart() + i);
            }

            mode = 0;
            clearSelection();
            invalidate();

            return true;
        }

        return false;
    }

    public void deleteSelection() {
        long start, end;

        // Puts the two ends in ascending order before passing them to deleteRange.
        if (selection.getStart() < selection.getEnd()) {
            start = selection.getStart();
            end = selection.getEnd();
        } else {
            start = selection.getEnd();
            end = selection.getStart();
        }

        provider.deleteRange(start, end);
        mode = 0;
        clearSelection();
        invalidate();
    }

    /**
     * Also leaves any selection or insertion mode by setting mode 0.
     */
    public void clearSelection() {
        if (container != null) {
            container.hideMarkers();
        }

        selection.clear();
        mode = 0;
    }

    /**
     * Moves one row down only if the new first byte is still inside the data, so the top row
     * always shows real bytes.
     */
    public void scrollForward() {
        if (provider != null) {
            long next = dataPointer + columns;

            if (next < provider.getLength()) {
                dataPointer = next;
            }
        }
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public int getColumns() {
        return columns;
    }

    public HexView getContainer() {
        return container;
    }

    public String getCurrentPath() {
        return provider.getPath();
    }

    public long getDataPointer() {
        return dataPointer;
    }

    public int getFillDataSize() {
        return fillDataSize;
    }

    public byte getFillValue() {
        return fillValue;
    }

    public int getFirstColumnOffset() {
        return firstColumnOffset;
    }

    public EmptyBlock getMarkedSection() {
        return markedSection;
    }

    public int getMode() {
        return mode;
    }

    public ByteSelectListener getOnByteClickListener() {
        return onByteClickListener;
    }

    public RangeSelectListener getOnSelectionChangeListener() {
        return onSelectionChangeListener;
    }

    public FileProvider getProvider() {
        return provider;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public int getRows() {
        return rows;
    }

    public EmptyBlock getSelection() {
        return selection;
    }

    /**
     * Moves one row up, never below offset 0.
     */
    public void scrollBackward() {
        if (provider != null) {
            long prev = dataPointer - columns;

            if (prev >= 0) {
                dataPointer = prev;
            }
        }
    }

    public void stopSearch() {
        provider.stop();
    }

    /**
     * Stops a running fling; returning true makes GestureDetector report the rest of the gesture.
     */
    @Override
    public boolean onDown(MotionEvent event) {

        if (scrollTask != null) {
            // stop scrolling (if is scrolling)
            scrollTask.stop();
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // draw grid
        for (int i = 0; i <= columns; i += 4) {
            int offset = firstColumnOffset + columnWidth * i;
            canvas.drawLine(offset, 0, offset, canvas.getHeight(), gridPaint);
        }

        // Runs rows + 1 times, so the partly visible bottom row is filled too.
        for (int row = 0; row <= rows; row++) {
            // draw row header
            canvas.drawText(HexUtils.toPaddedHex(dataPointer + columns * row, 4), 0, headerHeight + rowHeight * row, textPaint);

            // draw columns for current row
            for (int column = 0; column < columns; column++) {
                long pos = dataPointer + columns * row + column;

                // highlight the position if it is within the marked section
                // or the selection
                if (
                    (
                        markedSection.length() > 0 &&
                        HexUtils.inRange(pos, markedSection.getStart(), markedSection.getEnd())
                    )
                    || (
                        selection.length() > 0 &&
                        HexUtils.inRange(pos, selection.getStart(), selection.getEnd())
                    )
                ) {
                    // A highlighted byte is shaded both in the hex grid and at its character in
                    // the text pane.
                    canvas.drawRect(firstColumnOffset + column * columnWidth, row * rowHeight, firstColumnOffset + column * columnWidth + columnWidth, row * rowHeight + rowHeight, markerPaint);

                    int assocOffsetX = firstColumnOffset + columns * columnWidth + column * charWidth + textOffsetY;
                    canvas.drawRect(assocOffsetX, row * rowHeight, assocOffsetX + charWidth, row * rowHeight + rowHeight, markerPaint);
                }

                // Offsets outside 0..length-1 appear as dim "00" and add no character to the text
                // pane.
                if (provider != null && pos < provider.getLength() && pos >= 0) {
                    byte b = provider.getByte(pos);
                    textBuffer.append(HexUtils.charOf(b));
                    canvas.drawText(HexUtils.byteToHex(b), firstColumnOffset + column * columnWidth + textOffsetY, headerHeight + row * rowHeight, highlightPaint);
                } else {
                    canvas.drawText("00", firstColumnOffset + column * columnWidth + textOffsetY, headerHeight + row * rowHeight, dimTextPaint);
                }
            }

            canvas.drawText(textBuffer.toString(), firstColumnOffset + columns * columnWidth + textOffsetY, headerHeight + row * rowHeight, textPaint);

            textBuffer.setLength(0);
        }

        if (provider != null) {

            // The thumb top is height * dataPointer / length: height 1000, length 4000,
            // dataPointer 1000 gives 250. A length of 0 is treated as 1 to avoid dividing by zero.
            // While the scrollbar is dragged, a wide bar follows the finger.
            if (touchMode != 2) {
                int x = getWidth() - strokeWidth / 2;
                long max = provider.getLength();

                if (max == 0) {
                    max = 1;
                }

                int pos = (int) ((float) getHeight() / max * dataPointer);
                canvas.drawLine(x, pos, getWidth() - strokeWidth / 2, pos + strokeWidth * 2, scrollbarPaint);
            } else {
                canvas.drawLine(getWidth() - scrollbarWidth, touchY, getWidth(), touchY, markedPaint);
            }

        }

        // The insertion line appears only in paste and fill modes.
        if (mode == 4 || mode == 8) {
            drawPastePointer(canvas);
        }

        // Handles are placed again on each frame, so they follow scrolling.
        if (selection.length() > 0) {
           updateMarkers();
        }
    }

    /**
     * Flings scroll only while nothing is selected; VelocityRunnable runs on its own thread, given
     * the handler and the vertical velocity.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float xVelocity, float yVelocity) {

        if (provider != null && selection.length() == 0) {
            scrollTask = new VelocityRunnable(handler, yVelocity);
            new Thread(scrollTask).start();
            invalidate();
        }


        return true;
    }

    /**
     * Long presses are ignored during a pinch.
     */
    @Override
    public void onLongPress(MotionEvent event) {

        if (touchMode != 1) {
            performLongClick();
        }
    }

    /**
     * Metrics are recomputed from the measured size on every measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateLayout(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that is not a TableState goes straight to the superclass.
        if (!(state instanceof TableState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        TableState ts = (TableState) state;
        super.onRestoreInstanceState(ts.getSuperState());
        touchMode = ts.touchMode;
        touchY = ts.touchY;
        touchDistance = ts.touchDistance;
        dataPointer = ts.dataPointer;
        scrollAccumulator = ts.scrollAccumulator;
        markedSection = ts.markedSection;
        pastePointer = ts.pastePointer;
        scrollOffset = ts.scrollOffset;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        TableState state = new TableState(superState);
        state.touchMode = touchMode;
        state.touchY = touchY;
        state.touchDistance = touchDistance;
        state.dataPointer = dataPointer;
        state.scrollAccumulator = scrollAccumulator;
        state.markedSection = markedSection;
        state.pastePointer = pastePointer;
        state.scrollOffset = scrollOffset;

        return state;
    }

    /**
     * Uses the current finger position from e2. Modes 1 and 2 drag a handle, 4 and 8 move the
     * insertion point, any other value scrolls.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (provider != null) {
            float x = e2.getX();
            float y = e2.getY();

            switch (mode) {
                case 1:
                    moveSelection(x, y, false);
                    break;
                case 2:
                    moveSelection(x, y, true);
                    break;
                case 4:
                case 8:
                    int index = indexAt(x, y);
                    // A finger past the right edge of the grid puts the line after the previous
                    // byte.
                    cursorAfter = x > firstColumnOffset + columnWidth * columns;
                    // The insertion offset is taken two rows above the touched cell; when that
                    // falls before the file start, the event is dropped without a redraw.
                    long pointer = index + dataPointer - columns * 2;

                    if (pointer >= 0) {
                        pastePointer = pointer;
                    } else {
                        return true;
                    }
                    break;
                default:

                    // A plain drag discards any selection.
                    if (selection.length() != 0) {
                        clearSelection();
                    }

                    if (touchMode == 2) {
                        touchY = y;
                        // Maps y to a proportional file offset, clamps it to 0..length and aligns
                        // it to a row. Example: hit width 100, height 1000, length 5000, y 400:
                        // 5000 * 500 / 1000 = 2500, which becomes 2496 with 8 columns.
                        dataPointer = Math.round(provider.getLength() * ((scrollbarHitWidth + y) / getHeight()));

                        if (dataPointer < 0) {
                            dataPointer = 0;
                        } else if (dataPointer > provider.getLength()) {
                            dataPointer = provider.getLength();
                        }

                        dataPointer -= dataPointer % columns;
                    } else {

                        // distanceY is positive when the finger moves up. The threshold is checked
                        // before adding, so with steps of 10 px the total goes 10, 20, 30 and the
                        // fourth event scrolls one row and resets.
                        if (scrollAccumulator > 25) {
                            scrollForward();
                            scrollAccumulator = 0;
                        } else if (scrollAccumulator < -25) {
                            scrollBackward();
                            scrollAccumulator = 0;
                        } else {
                            scrollAccumulator += distanceY;
                        }
                    }

                    break;
            }

            invalidate();
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        // ignore
    }

    /**
     * In selection modes a tap inside the data moves the nearer handle: start 10, end 20, tap 18
     * gives end 18; tap 25 gives end 25; tap 15 is equally near both ends and changes nothing.
     * Otherwise mode resets and the listener gets the absolute offset and the on-page index.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (provider != null) {
            int index = indexAt(event.getX(), event.getY() + headerHeight);
            long pointer = dataPointer + index;

            if (mode == 1 || mode == 2) {
                if (pointer >= 0 && pointer < provider.getLength()) {
                    // move towards marker
                    long toStart = Math.abs(selection.getStart() - pointer);
                    long toEnd = Math.abs(selection.getEnd() - pointer);

                    if (pointer > selection.getEnd() || toEnd < toStart) {
                        selection.setEnd(pointer);
                    }

                    if (pointer < selection.getStart() || toStart < toEnd) {
                        selection.setStart(pointer);
                    }

                    invalidate();
                }

                return true;
            }

            // do default selection
            mode = 0;
            invalidate();

            // An index of -1, from a tap outside the grid, is not reported.
            if (index >= 0 && onByteClickListener != null) {
                onByteClickListener.onByteSelected(this, pointer, index);
            }
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With two or more pointers the first sample only records the finger distance, and changes
        // under 30 px are ignored. Spreading removes four columns (ignored at 4), pinching adds
        // four up to the clamp at 24.
        if (event.getPointerCount() >= 2) {
            // two finger gesture changes the column count
            touchMode = 1;

            // calculate distance
            float distance = (float) Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2) + Math.pow(event.getY(1) - event.getY(0), 2));

            if (touchDistance == 0) {
                touchDistance = distance;
                return true;
            }

            // if difference is pointless (less than 30) ignore the event
            if (Math.abs(distance - touchDistance) < 30) {
                return true;
            }

            if (touchDistance < distance && columns == 4) {
                return true;
            }

            int add;

            if (touchDistance < distance) {
                add = -4;
            } else {
                add = 4;
            }

            setColumns(columns + add);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // commit writes the new count synchronously; touchDistance is then reset, so a further
            // 30 px change is needed for the next step.
            preferences.edit().putInt(className + ".columns", columns).commit();

            Log.d(className, "Columns = " + columns);

            updateLayout(getWidth(), getHeight());
            touchDistance = distance;
            invalidate();

            return true;
        }


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // if not in selection process
                // and click is in scrollbar region start scrolling

                float x = event.getX();
                float y = event.getY();

                // A scrollbar drag starts only within scrollbarHitWidth of the right edge and not
                // while a handle is being dragged.
                if (getWidth() - x <= scrollbarHitWidth && mode != 1 && mode != 2) {
                    touchMode = 2;
                    touchY = y;
                }

                // In mode 2 an empty selection is seeded with both ends at the touched byte, when
                // that byte is inside the data.
                if (mode == 2) {
                    long offset = indexAt(x, y) + dataPointer;

                    if (offset >= 0 && offset <= provider.getLength() - 1) {
                        if (selection.length() == 0) {
                            selection.setStart(offset); // start pointer
                            selection.setEnd(offset); // end pointer
                        }
                    }
                }

                break;
            // Lifting the finger ends any pinch or scrollbar drag and carries out a pending paste
            // or fill, then returns to mode 0.
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                touchDistance = 0;

                switch (mode) {
                    case 4:

                        if (container != null) {
                            container.hidePositionMarker();
                        }

                        if (pastePointer >= 0) {
                            pasteClipboard(pastePointer);
                        }

                        mode = 0;
                        break;
                    case 8:
                        if (container != null) {
                            container.hidePositionMarker();
                        }

                        if (pastePointer >= 0) { // only in range
                            fillData(pastePointer, fillDataSize, fillValue);
                        }

                        mode = 0;
                        break;
                }

                break;
        }

        markedSection.clear();

        invalidate();

        // Single-pointer events then go to GestureDetector, which calls onDown, onScroll, onFling
        // and the tap methods.
        return gestureDetector.onTouchEvent(event);
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    /**
     * Does not relayout; callers run updateLayout afterwards.
     */
    public void setColumns(int columns) {
        if (columns > 24) {
            this.columns = 24;
        } else if (columns < 4) {
            this.columns = 4;
        } else {
            this.columns = columns;
        }
    }

    public void setContainer(HexView container) {
        this.container = container;
    }

    public void setFillDataSize(int fillDataSize) {
        this.fillDataSize = fillDataSize;
    }

    public void setFillValue(byte fillValue) {
        this.fillValue = fillValue;
    }

    /**
     * Keeps the table's own object and takes only the two ends from the argument.
     */
    public void setMarkedSection(EmptyBlock markedSection) {
        this.markedSection.setStart(markedSection.getStart());
        this.markedSection.setEnd(markedSection.getEnd());
    }

    public void setMarkerOffset(Point p) {
        markerOffset = p;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnByteClickListener(ByteSelectListener onByteClickListener) {
        this.onByteClickListener = onByteClickListener;
    }

    public void setOnSelectionChangeListener(RangeSelectListener onSelectionChangeListener) {
        this.onSelectionChangeListener = onSelectionChangeListener;
    }

    public void setPastAfter(long pastAfter) {
        pastePointer = pastAfter;
    }

    /**
     * Always starts the new data at offset 0; the selection is left as it was.
     */
    public void setProvider(FileProvider provider) {
        this.provider = provider;
        resetPosition();
        invalidate();
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    /**
     * Only an upper cap of 128 is applied.
     */
    public void setRows(int rows) {
        if (rows > 128) {
            this.rows = 128;
        } else {
            this.rows = rows;
        }
    }

    public void setSelection(EmptyBlock selection) {
        this.selection.setStart(selection.getStart());
        this.selection.setEnd(selection.getEnd());
    }

    /**
     * writeToParcel must write fields in the same order the Parcel constructor reads them;
     * markedSection goes through Java serialization. CREATOR is what Parcelable uses to rebuild
     * the state.
     */
    static class TableState extends BaseSavedState {

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator<TableState>() {
            @Override
            public TableState createFromParcel(Parcel in) {
                return new TableState(in);
            }

            @Override
            public TableState[] newArray(int size) {
                return new TableState[size];
            }
        };
        int touchMode, scrollOffset;
        float touchY;
        float touchDistance;
        long dataPointer;
        int scrollAccumulator;
        long pastePointer;
        EmptyBlock markedSection;

        TableState(Parcelable parcelable) {
            super(parcelable);
        }

        private TableState(Parcel in) {
            super(in);
            touchMode = in.readInt();
            touchY = in.readFloat();
            touchDistance = in.readFloat();
            dataPointer = in.readLong();
            scrollAccumulator = in.readInt();
            markedSection = (EmptyBlock) in.readSerializable();
            pastePointer = in.readLong();
            scrollOffset = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int i) {
            super.writeToParcel(out, i);
            out.writeInt(touchMode);
            out.writeFloat(touchY);
            out.writeFloat(touchDistance);
            out.writeLong(dataPointer);
            out.writeInt(scrollAccumulator);
            out.writeSerializable(markedSection);
            out.writeLong(pastePointer);
            out.writeInt(scrollOffset);
        }
    }
}
