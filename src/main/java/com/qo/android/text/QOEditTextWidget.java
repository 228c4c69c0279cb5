/*
 * Edits one paragraph of styled text in a view that starts invisible and is placed by absolute
 * coordinates, handing cursor moves past its edges, Enter and Backspace to a UIEditorInterface
 * callback. Character formatting is read from and written to QO span objects over a range, and a
 * FontFormatSettings left pending in inputFormatSettings is applied to the next typed text.
 * Programmatic setText calls raise blockForTextChanged so onTextChanged neither marks the
 * paragraph changed nor notifies the editor. A setText given cursor coordinates before any layout
 * exists is stored and finished in onPreDraw. Copy, cut and paste go through QWClipboardManager,
 * which keeps spans, while the system clipboard receives only plain text.
 */
package com.qo.android.text;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.qo.android.quickword.FontFormatChangeListener;
import com.qo.android.quickword.FontFormatSettings;
import com.qo.android.quickword.QWClipboardManager;
import com.qo.android.quickword.QWUtils;
import com.qo.android.quickword.UIEditorInterface;
import com.qo.android.spans.QOAbstractSpan;
import com.qo.android.spans.QOBackgroundColorSpan;
import com.qo.android.spans.QOCommonSpanInterface;
import com.qo.android.spans.QOForegroundColorSpan;
import com.qo.android.spans.QORelativeSizeSpan;
import com.qo.android.spans.QOStrikethroughSpan;
import com.qo.android.spans.QOStyleSpan;
import com.qo.android.spans.QOTypefaceSpan;
import com.qo.android.spans.QOUnderlineSpan;
import com.qo.android.utils.QOSpannableStringBuilder;
import com.qo.logger.Log;

/**
 * Receives format changes through onFontFormatChanges and reports edits and edge-of-paragraph key
 * presses to the UIEditorInterface set by setUIInterface.
 */
public class QOEditTextWidget extends EditText implements FontFormatChangeListener
{
	/**
	 * Values for setCursorPos: 0 is the first offset, and -1 is mapped to the text length, so it
	 * places the cursor at the end.
	 */
	static final int setCursorToStart = 0;
	static final int setCursorToEnd   = -1;

	/**
	 * Direction of the key that last left this paragraph; only lastMovementUp changes how
	 * setCursorPos reads its argument.
	 */
	static final int lastMovementNone = -1;
	static final int lastMovementDown = 1;
	static final int lastMovementUp   = 0;

	/**
	 * Column handed to setCursorPos by setText(sb) and by continueSetText when no usable
	 * coordinates are given; key handlers set it before asking the editor to change paragraph,
	 * with -1 meaning end and 0 meaning start.
	 */
	protected int   nextPositionInLine = 0;
	protected int   lastMovement       = lastMovementNone;

	/**
	 * While true, onKeyDown drops every key. It is raised while a navigation key is handed to the
	 * editor and stays raised when the editor accepts the move, until setPosition clears it.
	 */
	private boolean blockCursor        = false;
	/**
	 * Raised around programmatic setText calls so onTextChanged skips setChanged, the editor
	 * callback and the base handler.
	 */
	private boolean blockForTextChanged= false;
	private boolean changed            = false;
	/**
	 * True while the paragraph holds only the one-space placeholder made by createEmptyParagraph;
	 * setCursorPos then forces offset 0.
	 */
	private boolean empty              = false;

	private Context m_context;

	/**
	 * Last position and size given to setPosition, compared there so layout params are rebuilt
	 * only when one of the four values differs.
	 */
	protected int   x                = -1;
	protected int   y                = -1;
	protected int   cx               = -1;
	protected int   cy               = -1;

	/**
	 * Text and cursor coordinates saved by setText(sb, x, y) when no layout exists yet; onPreDraw
	 * consumes and clears lastSb.
	 */
	protected QOSpannableStringBuilder lastSb = null;
	protected int   lastCursorX = -1;
	protected int   lastCursorY = -1;

	private UIEditorInterface   uiEditorInterface   = null;
	/**
	 * Formatting for the next inserted text. It is set by onFontFormatChanges when there is no
	 * range to format and by onTextChanged when a deletion leaves zero-width spans, and cleared by
	 * touch, trackball, navigation keys and after setInputFormatSettings applies it.
	 */
	private FontFormatSettings  inputFormatSettings = null;

	public QOEditTextWidget(Context context)
	{
		this(context, null);
	}

	public QOEditTextWidget(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public QOEditTextWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		m_context = context;
		// Starts hidden; onKeyDown ignores all keys while the view is invisible.
		setVisibility(View.INVISIBLE);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		// Asks the input method not to show its full-screen extract view, and returns a basic
		// connection created with fullEditor false.
		outAttrs.imeOptions |=  EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE;
		return new BaseInputConnection(this, false);
	}

	public void setUIInterface(UIEditorInterface uiEditorInterface)
	{
		this.uiEditorInterface = uiEditorInterface;
	}

	@Override
	protected boolean getDefaultEditable()
	{
		return true;
	}

	@Override
	protected MovementMethod getDefaultMovementMethod()
	{
		return ArrowKeyMovementMethod.getInstance();
	}

	@Override
	public Editable getText()
	{
		return super.getText();
	}

	public boolean isEmpty()
	{
		return empty;
	}

	public void setEmpty(boolean empty)
	{
		this.empty = empty;
	}

	public void setNextPositionInLine(int pos)
	{
		nextPositionInLine = pos;
	}

	/**
	 * Any exception from Selection, such as one caused by an offset outside the text, is logged
	 * and not rethrown; the three methods below follow the same pattern.
	 */
	public void setSelection(int start, int stop)
	{
		try
		{
			Selection.setSelection(getText(), start, stop);
		}
		catch (Throwable t)
		{
			com.qo.logger.Log.error("Error in setSelection:", t);
		}
	}

	public void setSelection(int index)
	{
		try
		{
			Selection.setSelection(getText(), index);
		}
		catch (Throwable t)
		{
			com.qo.logger.Log.error("Error in setSelection:", t);
		}
	}

	public void selectAll()
	{
		try
		{
			Selection.selectAll(getText());
		}
		catch (Throwable t)
		{
			com.qo.logger.Log.error("Error in selectAll:", t);
		}
	}

	public void extendSelection(int index)
	{
		try
		{
			Selection.extendSelection(getText(), index);
		}
		catch (Throwable t)
		{
			com.qo.logger.Log.error("Error in extendSelection:", t);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean setFrame(int l, int t, int r, int b)
	{
		return super.setFrame(l, t, r, b);
	}

	@Override
	public void setHeight(int pixels)
	{
		super.setHeight(pixels);
	}

	@Override
	public void setHighlightColor(int color)
	{
		super.setHighlightColor(color);
	}

	@Override
	public void setPaintFlags(int flags)
	{
		super.setPaintFlags(flags);
	}

	@Override
	public void setWidth(int pixels)
	{
		super.setWidth(pixels);
	}

	/**
	 * Zero compound padding on all four sides places the text flush against the view's bounds,
	 * with no room for padding or compound drawables.
	 */
	@Override
	public int getCompoundPaddingLeft()
	{
		return 0;
	}

	@Override
	public int getCompoundPaddingBottom()
	{
		return 0;
	}

	@Override
	public int getCompoundPaddingRight()
	{
		return 0;
	}

	@Override
	public int getCompoundPaddingTop()
	{
		return 0;
	}
	/**
	 * With a selection this is its end, which the overrides below make the larger offset; without
	 * one start and end are equal.
	 */
	public int getCursorPos()
	{
		return hasSelection() ? getSelectionEnd() : getSelectionStart();
	}

	private void setCursorPos(int pos)
	{
		if (empty)
			pos = 0;

		int currentTextLen = getText().length();
		if ((pos == -1) || (pos >= currentTextLen))
			pos = currentTextLen;
		else
			if (lastMovement == lastMovementUp)
			{
				int linesCount = getLineCount();
				// moving up
				if (linesCount > 1)
				{

					int lastLineNum = linesCount - 1;
					int lastLineStart = getLayout().getLineStart(lastLineNum);
					pos += lastLineStart;
					int lastLineEnd = getLayout().getLineEnd(lastLineNum);
					if (pos > lastLineEnd)
						pos = lastLineEnd;
				}
			}
		if (pos < 0)
			pos = 0;
		setSelection(pos, pos);

		requestFocus();
	}

	private boolean cursorOnFirstLine()
	{
		if (this.getLineCount() <= 1)
			return true;
		int cursorPos = getCursorPos();
		int endOfFirstLine = this.getLayout().getLineEnd(0);
		if (endOfFirstLine > 0)
			endOfFirstLine -= 1;
		return (((cursorPos >= 0) && (cursorPos <= endOfFirstLine)));
	}

	/**
	 * The last line's end equals the text length, so a cursor after the final character counts as
	 * on the last line.
	 */
	private boolean cursorOnLastLine()
	{
		int lineCount = this.getLineCount();
		if (lineCount <= 1)
			return true;
		int cursorPos = getCursorPos();
		int startOfLastLine = this.getLayout().getLineStart(lineCount - 1);
		int endOfLastLine = this.getLayout().getLineEnd(lineCount - 1);
		return (((cursorPos >= startOfLastLine) && (cursorPos <= endOfLastLine)));
	}

	/**
	 * Finds the line with start <= cursor < end. A cursor at the text end matches no line and
	 * falls back to the last line; -1 is returned only when there are no lines.
	 */
	private int getCursorLine()
	{
		int lineCount = getLineCount();

		int selPos = getCursorPos();
		for (int n = 0; n < lineCount; n++)
		{
			int lineStart = getLayout().getLineStart(n);
			int lineEnd = getLayout().getLineEnd(n);
			if ((selPos >= lineStart) && (selPos < lineEnd))
				return n;
		}
		return (lineCount > 0 ? lineCount - 1 : -1);
	}

	public boolean cursorOnLastPosition()
	{
		return ((isEmpty() || (getCursorPos() == getText().length())));
	}

	public boolean cursorOnFirstPosition()
	{
		return ((isEmpty() || (getCursorPos() == 0)));
	}

	private int getCursorYPos()
	{
		int lineIdx = getCursorLine();
		Rect cursorYPos = new Rect();
		getLayout().getLineBounds(lineIdx, cursorYPos);
		return cursorYPos.top;
	}

	/**
	 * Returns the first line whose top to bottom bounds contain yPos, inclusive. Adjacent lines
	 * share a boundary, so a y exactly on it resolves to the upper line; a y outside every line
	 * gives -1.
	 */
	private int getLineNumberByYPos(int yPos)
	{
		int lineCount = getLineCount();
		for (int i = 0; i < lineCount; i++)
		{
			Rect lineBounds = new Rect();
			getLayout().getLineBounds(i, lineBounds);
			if ((yPos >= lineBounds.top) && (yPos <= lineBounds.bottom))
			{
				return i;
			}
		}
		return -1;
	}

	public boolean firstPositionInLine()
	{
		return (getPositionInLine() == 0);
	}

	public boolean lastPositionInLine()
	{
		int cursorLine = getCursorLine();
		int cursorLineEnd = getLayout().getLineEnd(cursorLine);
		int currentCursorPosition = getCursorPos();

		return ((cursorLine == getLayout().getLineCount() - 1) ? currentCursorPosition == cursorLineEnd : currentCursorPosition == cursorLineEnd - 1);
	}

	/**
	 * Column of the cursor within its line, for example line start 18 and cursor 23 give 5; -1
	 * when there are no lines. Key handlers store this in nextPositionInLine for the next
	 * paragraph.
	 */
	private int getPositionInLine()
	{
		int position = -1;
		int currentLine = getCursorLine();
		if (currentLine != -1)
		{
			int lineStart = getLayout().getLineStart(currentLine);
			int currentCursorPosition = getCursorPos();
			position = currentCursorPosition - lineStart;
		}

		return position;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// A tap may move the cursor, so any pending input format is dropped.
		inputFormatSettings	= null;
		return super.onTouchEvent(e);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		inputFormatSettings	= null;
		return super.onTrackballEvent(event);
	}

	/**
	 * Keys are dropped while blocked or invisible. Each handled key clears the pending format, and
	 * edge cases are offered to the editor first. Returning false without calling super leaves the
	 * key unhandled here, so the base class never moves the cursor or edits text for it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event)
	{
		if (blockCursor)
			return false;

		if (getVisibility() == View.INVISIBLE)
			return false;

		lastMovement = lastMovementNone;

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DEL:
			inputFormatSettings	= null;

			// blockCursor is held only while the editor's backspace callback runs and is cleared
			// on every path out of this case.
			blockCursor = true;
			if (uiEditorInterface.onEditorKeyBackspace())
			{
				blockCursor = false;
				return false;
			}

			// Deleting the only character would leave no text, so it is replaced by the one-space
			// placeholder built from that character's subsequence, and the key is reported as
			// handled.
			if ((this.getText().length() == 1) && (getCursorPos() == 1))
			{
				createEmptyParagraph();
				blockCursor = false;
				return true;
			}
			else
				blockCursor = false;

			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			inputFormatSettings	= null;

			if (cursorOnFirstPosition() && (uiEditorInterface != null))
			{
				blockCursor = true;
				// With nextPositionInLine at -1, the next setText(sb) puts the cursor at the end
				// of the new text. If the editor declines the move, keys are unblocked and the
				// base class moves left normally.
				nextPositionInLine = -1; // to set cursor to end of previous paragraph
				if (uiEditorInterface.onEditorMoveCursorUp())
					return false;
				else
					blockCursor = false;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			inputFormatSettings	= null;

			// Either way this returns false, so at the last position the base class never sees
			// Right; blockCursor stays raised only when the editor accepted the move.
			if (empty || (cursorOnLastPosition() && (uiEditorInterface != null)))
			{
				blockCursor = true;
				nextPositionInLine = 0;
				if (!uiEditorInterface.onEditorMoveCursorDown())
					blockCursor = false;
				return false;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			inputFormatSettings	= null;

			if (cursorOnFirstLine() && (uiEditorInterface != null))
			{
				blockCursor = true;
				// The column is saved and lastMovementUp set, so a following setText(sb) places
				// that column on the last line of the new text.
				nextPositionInLine = getPositionInLine();
				lastMovement = lastMovementUp;
				if (uiEditorInterface.onEditorMoveCursorUp())
					return false;
				else
					blockCursor = false;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			inputFormatSettings	= null;

			if (cursorOnLastLine())
			{
				blockCursor = true;
				// lastMovementDown leaves setCursorPos treating the saved column as an offset from
				// the text start, which puts it on the first line.
				nextPositionInLine = getPositionInLine();
				lastMovement = lastMovementDown;
				if (uiEditorInterface.onEditorMoveCursorDown())
					return false;
				else
					blockCursor = false;
			}
			break;

		case KeyEvent.KEYCODE_ENTER:
			inputFormatSettings	= null;

			// When the editor takes Enter, the base class never inserts a line break.
			if (uiEditorInterface.onEditorKeyEnter())
				return false;
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void setChanged(boolean set)
	{
		changed = set;
	}

	public boolean wasChanged()
	{
		return changed;
	}

	/**
	 * Programmatic load: the paragraph is marked unchanged and the cursor is placed from
	 * nextPositionInLine under the lastMovement rules, for example column 5 after an Up key lands
	 * five characters into the last line.
	 */
	public void setText(QOSpannableStringBuilder sb)
	{
		setChanged(false);
		blockForTextChanged = true;
		super.setText(sb);
		setCursorPos(nextPositionInLine);
		blockForTextChanged = false;
	}

	/**
	 * TextView's final one-argument setText routes here, so every super.setText(sb) in this class
	 * also passes through this method and leaves blockForTextChanged false and changed reset.
	 */
	public void setText(final CharSequence text, final TextView.BufferType type)
	{
		setChanged(false);
		blockForTextChanged = true;
		super.setText(text, TextView.BufferType.SPANNABLE);
		blockForTextChanged = false;
	}

	/**
	 * Without a layout, lines and offsets cannot be resolved yet, so the text and coordinates are
	 * saved for onPreDraw; otherwise the cursor is placed at once.
	 */
	public void setText(QOSpannableStringBuilder sb, int cursorX, int cursorY)
	{
		blockForTextChanged = true;
		super.setText(sb);
		blockForTextChanged = false;
		if (getLayout() == null)
		{
			lastSb = sb;
			lastCursorX = cursorX;
			lastCursorY = cursorY;
		}
		else
		{
			continueSetText(sb, cursorX, cursorY);
		}
	}

	/**
	 * Maps cursorY to a line and cursorX to the nearest offset on it. lastMovement is reset first
	 * so setCursorPos takes that offset as absolute. A -1 coordinate or a y outside every line
	 * falls back to nextPositionInLine.
	 */
	public void continueSetText(QOSpannableStringBuilder sb, int cursorX, int cursorY)
	{
		setChanged(false);
		if ((cursorX != -1) && (cursorY != -1))
		{
			int lineIndex = getLineNumberByYPos(cursorY);
			if (lineIndex != -1)
			{
				int posInLine = getLayout().getOffsetForHorizontal(lineIndex, cursorX);
				lastMovement = lastMovementNone;
				setCursorPos(posInLine);
				return;
			}
		}
		setCursorPos(nextPositionInLine);
	}

	/**
	 * Always unblocks keys, which ends a hand-off started in onKeyDown. The view is sized cx wide
	 * with wrapped height at x, y; cy is stored and compared but not used for the size.
	 */
	public void setPosition(int x, int y, int cx, int cy)
	{
		blockCursor = false;
		if ((this.x != x) || (this.y != y) || (this.cx != cx) || (this.cy != cy))
		{
			this.x = x;
			this.y = y;
			this.cx = cx;
			this.cy = cy;
			ViewGroup.LayoutParams lp = new AbsoluteLayout.LayoutParams(cx, ViewGroup.LayoutParams.WRAP_CONTENT, x, y);
			setLayoutParams(lp);
		}
	}

	/**
	 * Scales the spans in place through QWUtils, then resets the text through the two-argument
	 * setText so the zoom is not reported as an edit.
	 */
	public void zoom(float zoomvalue)
	{
		Spanned cs = (Spanned) getText();
		QWUtils.zoomCharSequence(cs, zoomvalue);
		setText(cs);
	}

	@Override
	public boolean onCheckIsTextEditor()
	{
		// Reports the view to the input method framework as not a text editor, although
		// onCreateInputConnection still supplies a connection.
		return false;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after)
	{
		// Pure deletion: zero-width QO spans left at the cut point are removed, and the first time
		// one is found the format at that point is captured as the pending input format.
		if ((before > 0) && (after == 0))
		{
		    Spannable s = (Spannable) text;
            QOCommonSpanInterface[] spans = s.getSpans(start, start, QOCommonSpanInterface.class);
            if (spans != null)
            {
                for (QOCommonSpanInterface span : spans)
                {
                    if ((s.getSpanStart(span) == start) && (s.getSpanEnd(span) == start))
                    {
                            if (inputFormatSettings == null)
                                inputFormatSettings = getFontFormatSettings(s, start, start);

                            s.removeSpan(span);
                    }
                }
            }

            // At offset 0, spans starting there are re-flagged INCLUSIVE_EXCLUSIVE so text typed
            // at the very start is covered by them.
            if (start == 0)
                setSpanFlag(s, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		else if ((after > 0) && (before == 0) && (inputFormatSettings != null))
		{
		    setInputFormatSettings((Spannable)text, start, start + after);
		}


		// Only user edits reach this block. The placeholder is one character long, so a text
		// longer than one character ends the empty state.
		if (!blockForTextChanged)
		{
			setChanged(true);
			if (text.length() > 1)
				setEmpty(false);
			if (uiEditorInterface != null)
				uiEditorInterface.onEditorDataChanged();
			super.onTextChanged(text, start, before, after);
		}
	}

	/**
	 * After QWUtils.sortSpanArray orders the spans, any bold or bold-italic span covering the
	 * whole range returns true. Otherwise each pair of neighbours must satisfy: span equals
	 * prevSpan, or prevSpan is bold-italic, and span is not italic, with only whitespace between
	 * them; any other pair returns false. Two or more spans passing gives true, while a lone span
	 * that does not cover the range gives false. For example, bold at 0-4 and 6-10 with a space
	 * between them, over 0-10, is true.
	 */
	public boolean isBold(Spannable text, int begin, int end)
	{
		QOStyleSpan spans[] = text.getSpans(begin, end, QOStyleSpan.class);
		if ((spans != null))
		{
			QOStyleSpan prevSpan = null;
			QWUtils.sortSpanArray(text, spans);
			for (QOStyleSpan span : spans)
			{
				if (((span.getStyle() == Typeface.BOLD) || (span.getStyle() == Typeface.BOLD_ITALIC)) && (text.getSpanStart(span) <= begin) && (text.getSpanEnd(span) >= end))
					return true;
				else if (((prevSpan != null) && (span.equals(prevSpan) || (prevSpan.getStyle() == Typeface.BOLD_ITALIC))) && (span.getStyle() != Typeface.ITALIC))
				{
					int spanBegin = text.getSpanStart(span);
					int prevSpanEnd = text.getSpanEnd(prevSpan);
					if ((spanBegin > prevSpanEnd) && (text.subSequence(prevSpanEnd, spanBegin).toString().trim().length() != 0))
						return false;
				}
				else if (prevSpan != null)
					return false;
				prevSpan = span;
			}
			if (spans.length > 1)
				return true;
		}
		return false;
	}

	public boolean isStrikethrough(Spannable text, int begin, int end)
	{
		return haveSpan(text, StrikethroughSpan.class, begin, end);
	}

	/**
	 * Mirrors isBold with the roles of bold and italic exchanged.
	 */
	public boolean isItalic(Spannable text, int begin, int end)
	{
		QOStyleSpan spans[] = text.getSpans(begin, end, QOStyleSpan.class);
		if ((spans != null))
		{
			QOStyleSpan prevSpan = null;
			QWUtils.sortSpanArray(text, spans);
			for (QOStyleSpan span : spans)
			{
				if (((span.getStyle() == Typeface.ITALIC) || (span.getStyle() == Typeface.BOLD_ITALIC)) && (text.getSpanStart(span) <= begin) && (text.getSpanEnd(span) >= end))
					return true;
				else if (((prevSpan != null) && (span.equals(prevSpan) || (prevSpan.getStyle() == Typeface.BOLD_ITALIC))) && (span.getStyle() != Typeface.BOLD))
				{
					int spanBegin = text.getSpanStart(span);
					int prevSpanEnd = text.getSpanEnd(prevSpan);
					if ((spanBegin > prevSpanEnd) && (text.subSequence(prevSpanEnd, spanBegin).toString().trim().length() != 0))
						return false;
				}
				else if (prevSpan != null)
					return false;
				prevSpan = span;
			}
			if (spans.length > 1)
				return true;
		}
		return false;
	}

	public boolean isUnderline(Spannable text, int begin, int end)
	{
		return haveSpan(text, UnderlineSpan.class, begin, end);
	}

	/**
	 * Starts from the first span's size. A later span with another size returns UNKNOWN_FONT_SIZE
	 * only if its text is not all whitespace, so a 14 on "  " beside a 12 still yields 12. With no
	 * spans the result is unknown.
	 */
	public float getFontSize(Spannable text, int begin, int end)
	{
		float size = FontFormatSettings.UNKNOWN_FONT_SIZE;
		QORelativeSizeSpan[] spans = text.getSpans(begin, end, QORelativeSizeSpan.class);
		if (spans != null)
		{
			for (QORelativeSizeSpan span : spans)
			{
				if (size == FontFormatSettings.UNKNOWN_FONT_SIZE)
					size = span.getSize();
				else
					if (size != span.getSize())
					{
						if ((text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).toString().trim().length() > 0)
							return FontFormatSettings.UNKNOWN_FONT_SIZE;
					}
			}
		}
		return size;
	}

	/**
	 * Same rule as getFontSize, comparing font names as strings.
	 */
	public String getFontFace(Spannable text, int begin, int end)
	{
		String face = FontFormatSettings.UNKNOWN_FONT_FACE;
		QOTypefaceSpan[] spans = text.getSpans(begin, end, QOTypefaceSpan.class);
		if (spans != null)
		{
			for (QOTypefaceSpan span : spans)
			{
				if (face.equals(FontFormatSettings.UNKNOWN_FONT_FACE))
					face = span.getFontName();
				else
					if (!face.equals(span.getFontName()))
					{
						if ((text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).toString().trim().length() > 0)
							return FontFormatSettings.UNKNOWN_FONT_FACE;
					}
			}
		}
		return face;
	}

	public int getFontColor(Spannable text, int begin, int end)
	{
		// Opaque black is returned when there are no spans, when the colors are mixed, or when a
		// lone span does not cover the range. A covering span returns its own color, and two or
		// more matching neighbours return the last span's color.
		int color = 0xff000000;

		QOForegroundColorSpan[] spans = text.getSpans(begin, end, QOForegroundColorSpan.class);
		if (spans != null)
		{
			QOForegroundColorSpan prevSpan = null;
			QWUtils.sortSpanArray(text, spans);
			for (QOForegroundColorSpan span : spans)
			{
				if (((text.getSpanStart(span) <= begin) && (text.getSpanEnd(span) >= end)))
				{
					color = span.getForegroundColor();
					return color;
				}
				else if (prevSpan != null && span.equals(prevSpan))
				{
					int spanBegin = text.getSpanStart(span);
					int prevSpanEnd = text.getSpanEnd(prevSpan);
					if ((spanBegin > prevSpanEnd) && (text.subSequence(prevSpanEnd, spanBegin).toString().trim().length() != 0))
					{
						return 0xff000000;
					}
				}
				else if (prevSpan != null)
					return 0xff000000;
				prevSpan = span;
			}
			if (spans.length > 1)
				return prevSpan.getForegroundColor();
			else
				return 0xff000000;
		}
		return 0xff000000;
	}


	/**
	 * Same walk as getFontColor, with NO_HIGHLIGHT_COLOR as the result for none or mixed.
	 */
	public int getHighlight(Spannable text, int begin, int end)
	{
		QOBackgroundColorSpan[] spans = text.getSpans(begin, end, QOBackgroundColorSpan.class);
		if (spans != null)
		{
			QWUtils.sortSpanArray(text, spans);
			QOBackgroundColorSpan prevSpan = null;
			for (QOBackgroundColorSpan span : spans)
			{
				if (((text.getSpanStart(span) <= begin) && (text.getSpanEnd(span) >= end)))
					return span.getBackgroundColor();
				else if (prevSpan != null && span.equals(prevSpan))
				{
					int spanBegin = text.getSpanStart(span);
					int prevSpanEnd = text.getSpanEnd(prevSpan);
					if ((spanBegin > prevSpanEnd) && (text.subSequence(prevSpanEnd, spanBegin).toString().trim().length() != 0))
						return FontFormatSettings.NO_HIGHLIGHT_COLOR;
				}
				else if (prevSpan != null)
					return FontFormatSettings.NO_HIGHLIGHT_COLOR;
				prevSpan = span;
			}
			if (spans.length > 1)
				return prevSpan.getBackgroundColor();
			else
				return FontFormatSettings.NO_HIGHLIGHT_COLOR;
		}
		return FontFormatSettings.NO_HIGHLIGHT_COLOR;
	}

	public void setBold(Spannable sc, int begin, int end, boolean set)
	{
		// insertSpan or removeSpan take this new span only as the class, style and equality
		// template to match against existing spans.
		QOStyleSpan stylespan = new QOStyleSpan(Typeface.BOLD);
		if (set)
			insertSpan(sc, stylespan, begin, end);
		else
			removeSpan(sc, stylespan, begin, end);
	}

	public void setItalic(Spannable sc, int begin, int end, boolean set)
	{
		QOStyleSpan stylespan = new QOStyleSpan(Typeface.ITALIC);
		if (set)
			insertSpan(sc, stylespan, begin, end);
		else
			removeSpan(sc, stylespan, begin, end);
	}

	public void setUnderline(Spannable sc, int begin, int end, boolean set)
	{
		QOUnderlineSpan underlinespan = new QOUnderlineSpan();
		if (set)
			insertSpan(sc, underlinespan, begin, end);
		else
			removeSpan(sc, underlinespan, begin, end);
	}

	public void setStrikethrough(Spannable sc, int begin, int end, boolean set)
	{
		QOStrikethroughSpan strikespan = new QOStrikethroughSpan();
		if (set)
			insertSpan(sc, strikespan, begin, end);
		else
			removeSpan(sc, strikespan, begin, end);
	}

	public void setFontSize(Spannable sc, int begin, int end, float size, float zoom)
	{
		// A size of 0 is taken as 12.
		if (size == 0)
			size = 12;
		QORelativeSizeSpan sizeSpan = new QORelativeSizeSpan(size, zoom);
		insertSpan(sc, sizeSpan, begin, end);
	}

	public void setFontFace(Spannable sc, int begin, int end, String fontFace)
	{
		// A null or empty name leaves the text unchanged.
		if ((fontFace == null) || fontFace.equals(""))
			return;
		QOTypefaceSpan typefaceSpan = new QOTypefaceSpan(fontFace, 0);
		insertSpan(sc, typefaceSpan, begin, end);
	}

	public void setFontColor(Spannable sc, int begin, int end, int color)
	{
		QOForegroundColorSpan span = new QOForegroundColorSpan(color);
		insertSpan(sc, span, begin, end);
	}

	public void setFontHighlightColor(Spannable sc, int begin, int end, int highlightColor)
	{
		QOBackgroundColorSpan span = new QOBackgroundColorSpan(highlightColor);
		insertSpan(sc, span, begin, end);
	}

	public FontFormatSettings getFontFormatSettings()
	{
		FontFormatSettings ffs = new FontFormatSettings();

		Spannable sc = getText();

		int begin = 0;
		int end   = 0;

		// A selection is trimmed of leading and trailing spaces and tabs, so "a  bcd  e" with 1..8
		// selected is read over 3..6. An all-blank selection falls back to the untrimmed range.
		if (hasSelection())
		{
			begin = getSelectionStart();
			end   = getSelectionEnd();

		    for (int i = begin; i < end; i++)
			{
		        if ((sc.charAt(i) == ' ') || (sc.charAt(i) == '\t'))
		            begin++;
		        else
		            break;
		    }
			for (int i = end - 1; i >= begin; i--)
			{
		        if ((sc.charAt(i) == ' ') || (sc.charAt(i) == '\t'))
                    end--;
                else
                    break;
		    }
		    if(begin >= end)
		    {
		        begin = getSelectionStart();
                end   = getSelectionEnd();
		    }
		}
		else
		{
			final int cursorPos = getCursorPos();

			// Without a selection, the character before the cursor is read, or the first character
			// when the cursor is at 0. Empty text keeps begin equal to end and returns default
			// settings.
			if (cursorPos > 0)
			{
				begin = cursorPos - 1;
				end   = cursorPos;
			}
			else if (sc.length() > 0)
			{
				begin = cursorPos;
				end   = cursorPos + 1;
			}
		}

		if (begin < end)
			ffs = getFontFormatSettings(sc, begin, end);

		return ffs;
	}

	private FontFormatSettings getFontFormatSettings(Spannable sc, int begin, int end)
	{
	    FontFormatSettings ffs = new FontFormatSettings();

        ffs.setBold(isBold(sc, begin, end));
        ffs.setItalic(isItalic(sc, begin, end));
        // Underline is held as the string "single" or as an empty string.
        ffs.setUnderline(isUnderline(sc, begin, end) ? "single" : "");
        ffs.setStrikethrough(isStrikethrough(sc, begin, end));
        ffs.setFontSize(getFontSize(sc, begin, end));
        ffs.setFontFace(getFontFace(sc, begin, end));
        ffs.setFontColor(getFontColor(sc, begin, end));
        ffs.setHighlightColor(getHighlight(sc, begin, end));


        return ffs;
	}

	/**
	 * Existing spans of the same class overlapping begin..end are cut back so the new span owns
	 * the range. Style spans that are neither equal to the new one nor bold-italic are skipped, so
	 * inserting bold leaves italic spans alone. An equal span already covering the range
	 * suppresses the insert. For example, red 0-10 with blue inserted at 3-6 leaves red 0-3, blue
	 * 3-6 and red 6-10.
	 */
	private void insertSpan(Spannable sc, QOCommonSpanInterface spanObject, int begin, int end)
	{
		Object[] spans = sc.getSpans(begin, end, spanObject.getClass());
		boolean setnew = true;
		if (spans != null)
		{
			for (Object span : spans)
			{
				if ((spanObject instanceof QOStyleSpan) && (!((QOStyleSpan) span).equals(spanObject)) && (((QOStyleSpan) span).getStyle() != Typeface.BOLD_ITALIC))
					continue;

				int spanBegin = sc.getSpanStart(span);
				int spanEnd = sc.getSpanEnd(span);
				if (((QOCommonSpanInterface) span).equals(spanObject) && (sc.getSpanStart(span) <= begin) && (sc.getSpanEnd(span) >= end))
					setnew = false;
				else
				{
					if (spanBegin < begin)
					{
						Object newSpan = ((QOAbstractSpan) span).clone();
						// Pieces starting at 0 are INCLUSIVE_EXCLUSIVE so text typed at the very
						// start joins them; others are EXCLUSIVE_INCLUSIVE so text typed right
						// after a span extends it.
						sc.setSpan(newSpan, spanBegin, begin, spanBegin == 0 ? Spannable.SPAN_INCLUSIVE_EXCLUSIVE : Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					if (end < spanEnd)
					{
						Object newSpan = ((QOAbstractSpan) span).clone();
						sc.setSpan(newSpan, end, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					sc.removeSpan(span);
				}
			}
			if (setnew)
					sc.setSpan(spanObject, begin, end, begin == 0 ? Spannable.SPAN_INCLUSIVE_EXCLUSIVE : Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

	}

	/**
	 * Same cutting as insertSpan without adding anything: each matching span keeps only its parts
	 * outside begin..end, as clones, and the original is removed.
	 */
	private void removeSpan(Spannable sc, QOCommonSpanInterface spanObject, int begin, int end)
	{
		Object[] spans = sc.getSpans(begin, end, spanObject.getClass());
		if ((spans != null) && (spans.length > 0))
		{
			for (Object span : spans)
			{
				if ((spanObject instanceof QOStyleSpan) && (!((QOStyleSpan) span).equals(spanObject)) && (((QOStyleSpan) span).getStyle() != Typeface.BOLD_ITALIC))
					continue;

				int spanBegin = sc.getSpanStart(span);
				int spanEnd = sc.getSpanEnd(span);
				if (spanBegin < begin)
				{
					Object newSpan = ((QOAbstractSpan) span).clone();
					sc.setSpan(newSpan, spanBegin, begin, spanBegin == 0 ? Spannable.SPAN_INCLUSIVE_EXCLUSIVE : Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				if (end < spanEnd)
				{
					Object newSpan = ((QOAbstractSpan) span).clone();
					sc.setSpan(newSpan, end, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}

				sc.removeSpan(span);
			}
		}
	}

	/**
	 * Uses the covering and adjacent-neighbour walk of isBold with no style filter, so equal
	 * neighbours separated only by whitespace count as one run.
	 */
	private boolean haveSpan(Spannable text, Class spanClass, int begin, int end)
	{
		Object spans[] = text.getSpans(begin, end, spanClass);
		if ((spans != null) && (spans.length > 0))
		{
			QWUtils.sortSpanArray(text, spans);
			QOCommonSpanInterface prevSpan = null;
			for (Object o : spans)
			{
				QOCommonSpanInterface span = (QOCommonSpanInterface) o;
				if ((text.getSpanStart(o) <= begin) && (text.getSpanEnd(o) >= end))
					return true;
				else if (prevSpan != null && span.equals(prevSpan))
				{
					int spanBegin = text.getSpanStart(span);
					int prevSpanEnd = text.getSpanEnd(prevSpan);
					if ((spanBegin > prevSpanEnd) && (text.subSequence(prevSpanEnd, spanBegin).toString().trim().length() != 0))
						return false;
				}
				else if (prevSpan != null)
					return false;
				prevSpan = span;
			}
			if (spans.length > 1)
				return true;
		}
		return false;
	}

	@Override
	public int getSelectionStart()
    {
        // A selection made backwards has its anchor after the cursor; these overrides always
        // report the smaller offset as start and the larger as end.
        return (super.getSelectionStart() < super.getSelectionEnd() ? super.getSelectionStart() : super.getSelectionEnd());
    }

	@Override
    public int getSelectionEnd()
    {
        return (super.getSelectionEnd() > super.getSelectionStart() ? super.getSelectionEnd() : super.getSelectionStart());
    }

	public void onFontFormatChanges(FontFormatSettings ffs)
	{
		Spannable s = getText();
		int begin = getCursorPos();
		int end = begin;

		if (hasSelection())
		{
			begin = getSelectionStart();
			end   = getSelectionEnd();
		}
		else
		{
			// find the bounds of the word around the cursor
			int i=begin;
			while(i>=0 && (i >= s.length() || s.charAt(i) != ' ' && s.charAt(i)!= '\t'))
			{
				i--;
			}
			int j=begin;
			while(j<s.length() && s.charAt(j) != ' ' && s.charAt(j)!= '\t')
			{
				j++;
			}
			if(i!=begin && j!=begin)// cursor inside a word, use the whole word
			{
				begin=i+1;
				end=j;
			}
			else if(begin==0 && j>begin)
			{
				end = j;
			}
			else if(begin==s.length() && i<begin)
			{
				begin = i+1;
			}
 		}

		// Face, size and highlight are applied only when known or set. Color is always applied,
		// and each style is either inserted or removed. With no range, for example a cursor
		// sitting on a space, the settings wait for the next typed text.
		if (begin < end)
		{
			if (!ffs.getFontFace().equals(FontFormatSettings.UNKNOWN_FONT_FACE))
				setFontFace(s, begin, end, ffs.getFontFace());
			if (ffs.getFontSize() != FontFormatSettings.UNKNOWN_FONT_SIZE)
				setFontSize(s, begin, end, ffs.getFontSize(), uiEditorInterface.getCurrentZoom());
			setFontColor(s, begin, end, ffs.getFontColor());
			if (ffs.getHighlightColor() != FontFormatSettings.NO_HIGHLIGHT_COLOR)
			    setFontHighlightColor(s, begin, end, ffs.getHighlightColor());
			setBold(s, begin, end, ffs.isBold());
			setItalic(s, begin, end, ffs.isItalic());
			setUnderline(s, begin, end, (ffs.getUnderline() != null) && (!ffs.getUnderline().equals("")));
			setStrikethrough(s, begin, end, ffs.isStrikethrough());

			setChanged(true);
			uiEditorInterface.onEditorDataChanged();
		}
		else
		    inputFormatSettings = ffs;
	}

	private void setInputFormatSettings(Spannable s, int begin, int end)
	{
	    // Past offset 0 the typed text already carries its neighbours' spans, so only attributes
	    // that differ from the pending settings are rewritten.
	    if (begin > 0)
	    {
	        if (!getFontFace(s, begin, end).equals(inputFormatSettings.getFontFace()))
                setFontFace(s, begin, end, inputFormatSettings.getFontFace());

            if (getFontSize(s, begin, end) != inputFormatSettings.getFontSize())
                setFontSize(s, begin, end, inputFormatSettings.getFontSize(), uiEditorInterface.getCurrentZoom());

            if (getFontColor(s, begin, end) != inputFormatSettings.getFontColor())
                setFontColor(s, begin, end, inputFormatSettings.getFontColor());

            if (getHighlight(s, begin, end) != inputFormatSettings.getHighlightColor())
                setFontHighlightColor(s, begin, end, inputFormatSettings.getHighlightColor());

            if (isBold(s, begin, end) != inputFormatSettings.isBold())
                setBold(s, begin, end, inputFormatSettings.isBold());

            if (isItalic(s, begin, end) != inputFormatSettings.isItalic())
                setItalic(s, begin, end, inputFormatSettings.isItalic());

            if (isUnderline(s, begin, end) != !(inputFormatSettings.getUnderline().equals("")))
                setUnderline(s, begin, end, !(inputFormatSettings.getUnderline().equals("")));

            if (isStrikethrough(s, begin, end) != inputFormatSettings.isStrikethrough())
                setStrikethrough(s, begin, end, inputFormatSettings.isStrikethrough());
	    }
        else
        {
            // At offset 0 every attribute is applied. The flags are then adjusted so spans after
            // the insert extend rightward and spans at 0 take text typed before them; since begin
            // is 0, begin + end equals end.
            setFontFace(s, begin, end, inputFormatSettings.getFontFace());
            setFontSize(s, begin, end, inputFormatSettings.getFontSize(), uiEditorInterface.getCurrentZoom());
            setFontColor(s, begin, end, inputFormatSettings.getFontColor());
            setFontHighlightColor(s, begin, end, inputFormatSettings.getHighlightColor());
            setBold(s, begin, end, inputFormatSettings.isBold());
            setItalic(s, begin, end, inputFormatSettings.isItalic());
            setUnderline(s, begin, end, !(inputFormatSettings.getUnderline().equals("")));
            setStrikethrough(s, begin, end, inputFormatSettings.isStrikethrough());
            setSpanFlag(s, begin + end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            setSpanFlag(s, begin, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        inputFormatSettings	= null;
	}

	private void setSpanFlag(Spannable s, int begin, int flag)
	{
	    // Acts only when begin < length - 1. Each QO span starting at begin is set again over the
	    // same range with the new flag, so with length 5, begin may be at most 3.
	    if ((begin < s.length() - 1))
	    {
	        QOCommonSpanInterface[] qoSpans = s.getSpans(begin, begin + 1, QOCommonSpanInterface.class);

            for (QOCommonSpanInterface span : qoSpans)
            {
                 if (s.getSpanStart(span) == begin)
                     s.setSpan(span, begin, s.getSpanEnd(span), flag);
            }
	    }
	}

	/**
	 * Equal spans are merged into one covering the union of both ranges, with the smaller flag
	 * value, and the existing span is removed.
	 */
	private void splitSpans(Spannable text, QOCommonSpanInterface spanToInsert, QOCommonSpanInterface existingSpan)
	{
		if (spanToInsert.equals(existingSpan))
		{
			int s1 = text.getSpanStart(spanToInsert);
			int s2 = text.getSpanStart(existingSpan);
			int s = Math.min(s1, s2);

			int e1 = text.getSpanEnd(spanToInsert);
			int e2 = text.getSpanEnd(existingSpan);
			int e = Math.max(e1, e2);

			int f1 = text.getSpanFlags(spanToInsert);
			int f2 = text.getSpanFlags(existingSpan);
			int f = Math.min(f1, f2);

			text.removeSpan(existingSpan);
			text.setSpan(spanToInsert, s, e, f);
		}
	}

	@Override
	public boolean onTextContextMenuItem(int id)
	{
		boolean consumed = false;
		switch (id)
		{
		case android.R.id.cut:
			onCopy();
			Spannable selectedText = getText();
			// Without a selection the whole text counts as cut. Cutting all of it replaces the
			// text with the formatted placeholder instead of leaving it empty, and the item is
			// reported as consumed either way.
			int startSelection = hasSelection() ? getSelectionStart() : 0;
			int endSelection   = hasSelection() ? getSelectionEnd() : selectedText.length();
			if (endSelection - startSelection == selectedText.length())
				createEmptyParagraph();
			else
				consumed = super.onTextContextMenuItem(id);
			consumed = true;
			break;
		case android.R.id.copy:
			onCopy();
			consumed = true;
			break;
		case android.R.id.paste:
			if (QWClipboardManager.hasText())
			{
				com.qo.logger.Log.info("paste text=\"" + QWClipboardManager.getText().toString() + "\"");
				Spannable clipped = QWClipboardManager.getText();
				// The clipboard string is inserted as plain text. Font style spans over the
				// inserted range are stripped, then a clone of each clipboard span is applied
				// across the whole pasted range, not only its own part.
				SpannableStringBuilder text = (SpannableStringBuilder) getText();
				int start = getCursorPos();
				int end = start + clipped.length();
				text.insert(getCursorPos(), clipped.toString());

				QOCommonSpanInterface[] spans = text.getSpans(start, end, QOCommonSpanInterface.class);
				for (QOCommonSpanInterface span : spans)
				{
					if (QWUtils.isFontStyleSpan(span))
					{
						QOCommonSpanInterface spanToRemove = (QOCommonSpanInterface) ((QOAbstractSpan)span).clone();
						removeSpan(text, spanToRemove, start, end);
					}
				}
				QOCommonSpanInterface[] qoSpans = clipped.getSpans(0, clipped.length(), QOCommonSpanInterface.class);
				for (QOCommonSpanInterface span : qoSpans)
				{
					insertSpan(text, span instanceof QOAbstractSpan ? (QOCommonSpanInterface) ((QOAbstractSpan) span).clone() : span, start, end);
				}
			}
			consumed = true;
			break;
		default:
			consumed = super.onTextContextMenuItem(id);
			break;
		}
		return consumed;
	}

	@Override
	public boolean onPreDraw()
	{
		// Finishes a setText that was stored for lack of layout, once before this draw; clearing
		// lastSb stops it from running again.
		if (lastSb != null)
		{
			continueSetText(lastSb, lastCursorX, lastCursorY);
			lastSb = null;
		}
		return super.onPreDraw();
	}

	/**
	 * Needs at least one character, because its spans are copied from subSequence(0, 1) onto a
	 * single space. changed is set after the text is replaced, since the setText override has just
	 * reset it.
	 */
	private void createEmptyParagraph()
	{
		String EMPTY_STRING = " ";
		QOSpannableStringBuilder sb = new QOSpannableStringBuilder(EMPTY_STRING);
		Spannable slastChar = (Spannable) getText().subSequence(0, 1);
		sb.copyFromSsb(slastChar);
		super.setText(sb);
		setEmpty(true);
		setCursorPos(setCursorToStart);
		setChanged(true);
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu)
	{
		// When QWClipboardManager holds no text, null is passed to the system clipboard before the
		// base class builds its menu.
		if (!QWClipboardManager.hasText())
		{
			ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(null);
		}
		super.onCreateContextMenu(menu);
	}

	private void onCopy()
	{
		Spannable spannable;
		// The spanned copy goes to QWClipboardManager, which paste reads; the system clipboard
		// receives only the plain string. With no selection the whole paragraph is copied.
		if (hasSelection())
			spannable = (Spannable) getText().subSequence(getSelectionStart(), getSelectionEnd());
		else
			spannable = getText();
		QWClipboardManager.setText(spannable);
		ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(spannable.toString());
	}
}
