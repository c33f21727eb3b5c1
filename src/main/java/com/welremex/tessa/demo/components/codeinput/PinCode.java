/*
 * Takes a four-digit numeric code and draws it as four underlined slots. Every text change
 * rebuilds the FixedStack of characters from the whole text, onSizeChanged computes where each
 * underline sits, and onDraw paints the lines and centres each typed digit above its line instead
 * of drawing the normal text. Drawing depends on onSizeChanged having run with the real size;
 * until then all lines sit at zero.
 */
package com.welremex.tessa.demo.components.codeinput;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.welremex.tessa.demo.components.codeinput.data.FixedStack;
import com.welremex.tessa.demo.components.codeinput.model.Underline;

/**
 * Input of the 4-digit activation code: one underlined slot per digit. The text of the view is the
 * code typed so far.
 */
public class PinCode extends AppCompatEditText {

    private static final int CODE_LENGTH = 4;

    /**
     * Mirrors the current text one character per slot, capped at CODE_LENGTH.
     */
    private FixedStack<Character> characters;
    /**
     * Endpoints of the slot underlines, filled in by onSizeChanged.
     */
    private Underline[] underlines;
    private Paint underlinePaint;
    private Paint textPaint;

    public PinCode(Context context, AttributeSet attrs) {
        super(context, attrs);

        characters = new FixedStack<>();
        characters.setMaxSize(CODE_LENGTH);
        underlines = new Underline[CODE_LENGTH];
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Zero-length placeholders until the first size is known.
            underlines[i] = new Underline(0, 0, 0, 0);
        }

        underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 2 dp turned into pixels; at density 3.0 the stroke is 6 px.
        underlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Input beyond four characters is dropped, so typing never gives the stack more than four
        // entries.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The cursor and the background are hidden because onDraw paints the whole view.
        setCursorVisible(false);
        setBackground(null);
        // Picks up any text set from XML, which the constructor-time onTextChanged calls skipped.
        setCharacters(getText());
    }

    /**
     * One entry per slot, null for a slot not typed yet.
     */
    public Character[] getCode() {
        return characters.toArray(new Character[CODE_LENGTH]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called by the TextView constructor, before the fields of this class are set.
        if (characters != null) {
            setCharacters(text);
        }
    }

    private void setCharacters(CharSequence text) {
        // The whole text is pushed again, so the stack also follows edits in the middle of the
        // code, not only at its end.
        characters.clear();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                characters.push(text.charAt(i));
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With w = 400 and padding 20 on each side, a slot is 90 px wide and the gap is 11.25 px,
        // so the first line runs from 31.25 to 98.75.
        float slotWidth = (float) (w - getPaddingLeft() - getPaddingRight()) / CODE_LENGTH;
        float gap = slotWidth / 8;
        // The lines sit one stroke width above the bottom padding.
        float y = h - getPaddingBottom() - underlinePaint.getStrokeWidth();
        for (int i = 0; i < CODE_LENGTH; i++) {
            float fromX = getPaddingLeft() + i * slotWidth + gap;
            underlines[i].from(fromX, y);
            underlines[i].to(fromX + slotWidth - 2 * gap, y);
        }
    }

    /**
     * Draws the slots and their digits instead of the usual text and cursor.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Colours and size are read on every draw so a change in state or style shows at once;
        // lines use the hint colour, digits the text colour.
        underlinePaint.setColor(getCurrentHintTextColor());
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        for (int i = 0; i < CODE_LENGTH; i++) {
            Underline line = underlines[i];
            canvas.drawLine(line.getFromX(), line.getFromY(), line.getToX(), line.getToY(), underlinePaint);
            if (i < characters.size()) {
                float x = (line.getFromX() + line.getToX()) / 2;
                // The baseline is two stroke widths above the line, 12 px for a 6 px stroke.
                float baseline = line.getFromY() - underlinePaint.getStrokeWidth() * 2;
                canvas.drawText(String.valueOf(characters.get(i)), x, baseline, textPaint);
            }
        }
    }
}
