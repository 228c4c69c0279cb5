package com.qo.android.utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A paragraph's text with its spans, which can be stored (serialized) with the paragraph, and the
 * paragraph's page break and indents. The spans set on it must be Serializable.
 */
public class QOSerializableStringBuilder extends QOSpannableStringBuilder implements Serializable {

    private static final long serialVersionUID = 4712309812L;

    private boolean pageBreak;
    private int leftIndent;
    private int rightIndent;

    public QOSerializableStringBuilder() {
        super();
    }

    public QOSerializableStringBuilder(CharSequence text) {
        super(text);
    }

    public boolean getPageBreak() {
        return pageBreak;
    }

    public void setPageBreak(boolean pageBreak) {
        this.pageBreak = pageBreak;
    }

    public int getLeftIndent() {
        return leftIndent;
    }

    public void setLeftIndent(int leftIndent) {
        this.leftIndent = leftIndent;
    }

    public int getRightIndent() {
        return rightIndent;
    }

    public void setRightIndent(int rightIndent) {
        this.rightIndent = rightIndent;
    }

    /**
     * The text and the spans belong to the builder, which is not Serializable: they are written
     * here, after this class's own fields.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(toString());
        int count = getSpanCount();
        Object[] spans = getSpansArray();
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            out.writeObject(spans[i]);
            out.writeInt(getSpanStart(spans[i]));
            out.writeInt(getSpanEnd(spans[i]));
            out.writeInt(getSpanFlags(spans[i]));
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        append((String) in.readObject());
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Object span = in.readObject();
            int start = in.readInt();
            int end = in.readInt();
            setSpan(span, start, end, in.readInt());
        }
    }
}
