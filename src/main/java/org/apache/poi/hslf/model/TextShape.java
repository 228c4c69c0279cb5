package org.apache.poi.hslf.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.qo.android.spans.QOAlignmentSpan;
import com.qo.android.spans.QOClickableSpan;
import com.qo.android.spans.QPBulletSpan;
import com.qo.android.text.QOStaticLayout;
import com.qo.android.utils.QOSerializableStringBuilder;

import java.util.Iterator;
import java.util.List;

import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherProperties;
import org.apache.poi.ddf.EscherTextboxRecord;
import org.apache.poi.hslf.model.textproperties.BitMaskTextProp;
import org.apache.poi.hslf.model.textproperties.CharFlagsTextProp;
import org.apache.poi.hslf.model.textproperties.ParagraphFlagsTextProp;
import org.apache.poi.hslf.model.textproperties.TextProp;
import org.apache.poi.hslf.model.textproperties.TextPropCollection;
import org.apache.poi.hslf.record.CString;
import org.apache.poi.hslf.record.ExHyperlink;
import org.apache.poi.hslf.record.ExObjList;
import org.apache.poi.hslf.record.GenericDateMCAtom;
import org.apache.poi.hslf.record.InteractiveInfo;
import org.apache.poi.hslf.record.OEPlaceholderAtom;
import org.apache.poi.hslf.record.OutlineTextRefAtom;
import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.SlideNumberMCAtom;
import org.apache.poi.hslf.record.StyleTextPropAtom;
import org.apache.poi.hslf.record.TextBytesAtom;
import org.apache.poi.hslf.record.TextCharsAtom;
import org.apache.poi.hslf.record.TextHeaderAtom;
import org.apache.poi.hslf.record.TxInteractiveInfoAtom;
import org.apache.poi.hslf.record.TxMasterStyleAtom;
import org.apache.poi.hslf.usermodel.DateFormatter;

/**
 * A shape holding text: the text atoms of its escher text box (or, for placeholders, of the
 * slide's text list) become a span-styled string laid out by {@link QOStaticLayout}.
 */
public abstract class TextShape extends SimpleShape {
    private static final int SELECTION_COLOR = 0x4D3399FF;

    private QOStaticLayout layout;
    private float textLeft;
    private float textTop;
    private boolean prepared;
    private List<RectF> selection;

    protected TextShape(EscherContainerRecord escherRecord, Shape parent) {
        super(escherRecord, parent);
    }

    /** The records of this shape's text: its own text box, or the slide text it refers to. */
    protected Record[] getTextRecords() {
        EscherTextboxRecord textbox = (EscherTextboxRecord) getEscherChild(_escherContainer,
                EscherTextboxRecord.RECORD_ID);
        if (textbox == null || _sheet == null) {
            return null;
        }
        Record[] records = _sheet.getTextboxRecords(textbox);
        if (records == null) {
            return null;
        }
        for (Record r : records) {
            if (r instanceof OutlineTextRefAtom) {
                return _sheet.getOutlineText(((OutlineTextRefAtom) r).getTextIndex());
            }
        }
        return records;
    }

    /** Whether this shape is a placeholder (master prompts are not drawn on slides). */
    public boolean isPlaceholder() {
        EscherTextboxRecord textbox = (EscherTextboxRecord) getEscherChild(_escherContainer,
                EscherTextboxRecord.RECORD_ID);
        Record[] client = _sheet == null ? null : _sheet.getClientDataRecords(this);
        if (client != null) {
            for (Record r : client) {
                if (r instanceof OEPlaceholderAtom) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The master style a text type takes: centred title as title, the body kinds as body. */
    private static int styleType(int textType) {
        switch (textType) {
        case TextHeaderAtom.TITLE_TYPE:
        case TextHeaderAtom.CENTER_TITLE_TYPE:
            return TextHeaderAtom.TITLE_TYPE;
        case TextHeaderAtom.BODY_TYPE:
        case TextHeaderAtom.CENTRE_BODY_TYPE:
        case TextHeaderAtom.HALF_BODY_TYPE:
        case TextHeaderAtom.QUARTER_BODY_TYPE:
            return TextHeaderAtom.BODY_TYPE;
        default:
            return textType;
        }
    }

    private static float defaultSize(int textType) {
        switch (styleType(textType)) {
        case TextHeaderAtom.TITLE_TYPE:
            return 44;
        case TextHeaderAtom.BODY_TYPE:
            return 32;
        default:
            return 18;
        }
    }

    /** The first level's character style of the master style for this text type, or null. */
    private TextPropCollection masterCharacterStyle(int textType) {
        TxMasterStyleAtom style = _sheet.getTxMasterStyle(styleType(textType));
        if (style == null) {
            style = _sheet.getTxMasterStyle(TextHeaderAtom.OTHER_TYPE);
        }
        TextPropCollection[] levels = style == null ? null : style.getCharacterStyles();
        return levels == null || levels.length == 0 ? null : levels[0];
    }

    private static TextProp find(TextPropCollection c, String name) {
        return c == null ? null : c.findByName(name);
    }

    /** Builds the styled text, or null when the shape has none. */
    QOSerializableStringBuilder buildText() {
        Record[] records = getTextRecords();
        if (records == null) {
            return null;
        }
        String text = null;
        int textType = TextHeaderAtom.OTHER_TYPE;
        StyleTextPropAtom styles = null;
        for (Record r : records) {
            if (r instanceof TextHeaderAtom) {
                textType = ((TextHeaderAtom) r).getTextType();
            } else if (r instanceof TextCharsAtom) {
                text = ((TextCharsAtom) r).getText();
            } else if (r instanceof TextBytesAtom) {
                text = ((TextBytesAtom) r).getText();
            } else if (r instanceof StyleTextPropAtom) {
                styles = (StyleTextPropAtom) r;
            }
        }
        if (text == null || text.length() == 0) {
            return null;
        }
        text = text.replace('\r', '\n').replace('\u000b', '\n');
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        float baseSize = defaultSize(textType);
        int baseColor = Color.BLACK;
        TextPropCollection master = masterCharacterStyle(textType);
        TextProp masterSize = find(master, "font.size");
        if (masterSize != null && masterSize.getValue() > 0) {
            baseSize = masterSize.getValue();
        }
        TextProp masterColor = find(master, "font.color");
        if (masterColor != null) {
            baseColor = textColor(masterColor.getValue());
        }
        sb.setSpan(new AbsoluteSizeSpan((int) baseSize), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(baseColor), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        if (styles != null) {
            styles.setParentTextSize(text.length());
            applyCharacterStyles(sb, styles.getCharacterStyles(), baseColor);
            applyParagraphStyles(sb, styles.getParagraphStyles(), baseSize);
        }
        applyFieldsAndLinks(sb, records);
        return new QOSerializableStringBuilder(sb);
    }

    private void applyCharacterStyles(SpannableStringBuilder sb, List<?> charStyles, int baseColor) {
        int len = sb.length();
        int pos = 0;
        for (Iterator<?> it = charStyles.iterator(); it.hasNext() && pos < len;) {
            TextPropCollection c = (TextPropCollection) it.next();
            int end = Math.min(len, pos + c.getCharactersCovered());
            if (end > pos) {
                TextProp size = find(c, "font.size");
                if (size != null) {
                    sb.setSpan(new AbsoluteSizeSpan(size.getValue()), pos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                TextProp color = find(c, "font.color");
                if (color != null) {
                    sb.setSpan(new ForegroundColorSpan(textColor(color.getValue())), pos, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                BitMaskTextProp flags = (BitMaskTextProp) find(c, CharFlagsTextProp.NAME);
                if (flags != null) {
                    int style = (flags.getSubValue(CharFlagsTextProp.BOLD_IDX) ? Typeface.BOLD : 0)
                            | (flags.getSubValue(CharFlagsTextProp.ITALIC_IDX) ? Typeface.ITALIC : 0);
                    if (style != 0) {
                        sb.setSpan(new StyleSpan(style), pos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (flags.getSubValue(CharFlagsTextProp.UNDERLINE_IDX)) {
                        sb.setSpan(new UnderlineSpan(), pos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            pos = end;
        }
    }

    /** A text colour: 0xFE in the high byte marks BGR, else a colour scheme index. */
    private int textColor(int value) {
        if ((value >>> 24) == 0xFE) {
            return toArgb(value & 0xFFFFFF);
        }
        return toArgb(resolveBgr(0x08000000 | (value >>> 24)));
    }

    private void applyParagraphStyles(SpannableStringBuilder sb, List<?> paraStyles, float baseSize) {
        int len = sb.length();
        int pos = 0;
        for (Iterator<?> it = paraStyles.iterator(); it.hasNext() && pos < len;) {
            TextPropCollection c = (TextPropCollection) it.next();
            int end = Math.min(len, pos + c.getCharactersCovered());
            if (end > pos) {
                TextProp align = find(c, "alignment");
                if (align != null) {
                    QOAlignmentSpan.QOAlignment a = align.getValue() == 1 ? QOAlignmentSpan.QOAlignment.ALIGN_CENTER
                            : align.getValue() == 2 ? QOAlignmentSpan.QOAlignment.ALIGN_OPPOSITE
                                    : QOAlignmentSpan.QOAlignment.ALIGN_NORMAL;
                    sb.setSpan(new QOAlignmentSpan(a), pos, end, Spanned.SPAN_PARAGRAPH);
                }
                BitMaskTextProp flags = (BitMaskTextProp) find(c, "paragraph_flags");
                if (flags != null && flags.getSubValue(0)) {
                    TextProp ch = find(c, "bullet.char");
                    // a symbol font's character (U+F0xx) is shown as a plain bullet
                    String bullet = ch == null || ch.getValue() == 0 || (char) ch.getValue() >= 0xF000 ? "\u2022"
                            : String.valueOf((char) ch.getValue());
                    // the paragraph's own bullet colour where it gives one, else its text's colour and size
                    TextProp color = find(c, "bullet.color");
                    ForegroundColorSpan[] runColor = sb.getSpans(pos, pos + 1, ForegroundColorSpan.class);
                    AbsoluteSizeSpan[] runSize = sb.getSpans(pos, pos + 1, AbsoluteSizeSpan.class);
                    int bulletColor = color != null && flags.getSubValue(ParagraphFlagsTextProp.BULLET_HARDCOLOR_IDX)
                            ? textColor(color.getValue()) : runColor[runColor.length - 1].getForegroundColor();
                    sb.setSpan(new QPBulletSpan((int) (baseSize / 2), bulletColor, bullet, 100, 0, 0,
                            runSize[runSize.length - 1].getSize()), pos, end, Spanned.SPAN_PARAGRAPH);
                }
            }
            pos = end;
        }
    }

    private void applyFieldsAndLinks(SpannableStringBuilder sb, Record[] records) {
        ExObjList links = _sheet.getSlideShow().getDocumentRecord().getExObjList();
        String url = null;
        for (Record r : records) {
            if (r instanceof InteractiveInfo) {
                int id = ((InteractiveInfo) r).getInteractiveInfoAtom().getHyperlinkID();
                ExHyperlink link = links == null ? null : links.get(id);
                // only an address (the target string, instance 1) is followed; a jump to a slide
                // keeps its place in a location string (instance 3), and the viewer has no such jump
                url = null;
                for (Record part : link == null ? new Record[0] : link.getChildRecords()) {
                    if (part instanceof CString && ((CString) part).getOptions() >> 4 == 1) {
                        url = ((CString) part).getText();
                    }
                }
            } else if (r instanceof TxInteractiveInfoAtom && url != null) {
                TxInteractiveInfoAtom range = (TxInteractiveInfoAtom) r;
                int start = Math.max(0, range.getStartIndex());
                int end = Math.min(sb.length(), range.getEndIndex());
                if (end > start) {
                    sb.setSpan(new QOClickableSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                url = null;
            }
        }
        // fields replace their one placeholder character, from the last one back
        for (int i = records.length - 1; i >= 0; i--) {
            int position;
            String value;
            if (records[i] instanceof GenericDateMCAtom) {
                position = ((GenericDateMCAtom) records[i]).getPosition();
                value = DateFormatter.getFormattedDate(0);
            } else if (records[i] instanceof SlideNumberMCAtom) {
                position = ((SlideNumberMCAtom) records[i]).getPosition();
                value = String.valueOf(_sheet.getSlideNumber());
            } else {
                continue;
            }
            if (position >= 0 && position < sb.length()) {
                sb.replace(position, position + 1, value);
            }
        }
    }

    /** Lays the text out inside the anchor less the text insets. */
    public void prepare() {
        if (prepared) {
            return;
        }
        prepared = true;
        QOSerializableStringBuilder sb = _sheet == null ? null : buildText();
        if (sb == null) {
            return;
        }
        RectF anchor = getAnchor2D();
        float left = getEscherProperty(EscherProperties.TEXT__TEXTLEFT, 91440) / (float) EMU_PER_POINT;
        float top = getEscherProperty(EscherProperties.TEXT__TEXTTOP, 45720) / (float) EMU_PER_POINT;
        float right = getEscherProperty(EscherProperties.TEXT__TEXTRIGHT, 91440) / (float) EMU_PER_POINT;
        float bottom = getEscherProperty(EscherProperties.TEXT__TEXTBOTTOM, 45720) / (float) EMU_PER_POINT;
        int width = (int) Math.max(1, anchor.width() - left - right);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(18);
        layout = new QOStaticLayout(sb, paint, width, Layout.Alignment.ALIGN_NORMAL,
                QOAlignmentSpan.QOAlignment.ALIGN_NORMAL, 1f, 0f, false);
        textLeft = anchor.left + left;
        textTop = anchor.top + top;
        float free = anchor.height() - top - bottom - layout.getHeight();
        int anchorText = getEscherProperty(EscherProperties.TEXT__ANCHORTEXT, 0);
        if (free > 0 && (anchorText == 1 || anchorText == 4)) {
            textTop += free / 2;
        } else if (free > 0 && (anchorText == 2 || anchorText == 5)) {
            textTop += free;
        }
    }

    public QOStaticLayout getLayout() {
        prepare();
        return layout;
    }

    /** Where the laid-out text starts, in the parent's coordinates. */
    public float getTextLeft() {
        return textLeft;
    }

    public float getTextTop() {
        return textTop;
    }

    public void setSelection(List<RectF> rects) {
        selection = rects;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        prepare();
        if (layout == null) {
            return;
        }
        canvas.save();
        canvas.translate(textLeft, textTop);
        layout.draw(canvas);
        if (selection != null) {
            Paint paint = new Paint();
            paint.setColor(SELECTION_COLOR);
            for (RectF r : selection) {
                canvas.drawRect(r, paint);
            }
        }
        canvas.restore();
    }
}
