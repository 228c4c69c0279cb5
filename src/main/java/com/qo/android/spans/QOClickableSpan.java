package com.qo.android.spans;

import android.text.TextPaint;
import android.text.style.URLSpan;

import java.io.Serializable;

/**
 * The ClickableSpan is used in place of URLSpan. It is required when a method is needed to be called
 * from the LayoutMovement method, when a click is registered to a hyperlink.
 */
public class QOClickableSpan extends URLSpan implements Serializable, QOCommonSpanInterface
{
	private static final long serialVersionUID = 34523464561L;
	private boolean isVisited = false;

	public static final int VISITED_LINK_COLOR = 0xFF800080;
	public static final int NOT_VISITED_LINK_COLOR = 0xFF0000FF; // Blue

	/**
	 * constructor
	 */
	public QOClickableSpan() {
		// The cast selects URLSpan(String); a bare null would be ambiguous with URLSpan(Parcel).
		super((String) null);
	}
	/**
	 * constructor taking a url
	 * @param url
	 */
	public QOClickableSpan(String url)
	{
		super(url);
	}

// -------------------------------------- draw ------------------------------
	/**
	 * Called to render the text
	 */
	@Override
	public void updateDrawState(TextPaint ds)
	{
		// Underline and color are set on every draw from the visited flag. This replaces the
		// paint's link color.
		ds.setUnderlineText(true);
		ds.setColor(isVisited?VISITED_LINK_COLOR:NOT_VISITED_LINK_COLOR);
	}
/**
 * sets span visited flag
 * @param visited
 */
	public void setVisited(boolean visited)
	{
		// The new color shows only on the next draw.
		isVisited = visited;
	}
	public boolean isVisited()
	{
		return isVisited;
	}
	/**
	 * @see com.qo.android.spans.QOCommonSpanInterface#setScale(float)
	 */
	@Override
	public void setScale(float scale) {
	}

	/**
	 * @see com.qo.android.spans.QOCommonSpanInterface#setOrientationScale(float)
	 */
	@Override
	public void setOrientationScale(float orientationScale) {
	}

	/**
	 * @see com.qo.android.spans.QOCommonSpanInterface#setWidth2Fit(int)
	 */
	@Override
	public void setWidth2Fit(int width2Fit) {
	}

	/**
	 * URLSpan, which holds the url, is not Serializable: the span is written as its url and
	 * visited flag, and read back as a new span.
	 */
	private Object writeReplace() {
		return new SerializedLink(getURL(), isVisited);
	}

	private static class SerializedLink implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String url;
		private final boolean visited;

		SerializedLink(String url, boolean visited) {
			this.url = url;
			this.visited = visited;
		}

		private Object readResolve() {
			QOClickableSpan span = new QOClickableSpan(url);
			span.setVisited(visited);
			return span;
		}
	}

  public Object Clone()
  {
    return null;
  }

  public Class getSpanClass() {
      return QOClickableSpan.class;
  }
  
  public boolean isEqual(QOCommonSpanInterface _other) {
      return false;
  }

}
