/*
 * Declares what a document view must offer to the code that lays out and loads a document: the
 * adapter, resources and context, screen and drawing sizes, orientation, toolbar height, padding
 * and zoom. It also declares hooks to add or clear spans, show or hide a progress dialog, save
 * editor data, and receive a storage helper and draw holder.
 */
package com.qo.android.quickword;

import android.content.Context;
import android.content.res.Resources;

import com.qo.android.quickcommon.StoreBlockHelper;
import com.qo.android.quickwordx.MVDocxDrawHolder;

import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.ISectionDescription;
import org.apache.poi.wpf.ITable;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public interface UIViewInterface
{

    QOAdapter getAdapter();

    void addSpan( IParagraph lastParagraph, ITable lastTable, QOAdapter adapter, ISectionDescription section, int cellLeftTopEdge, XWPFDocument document );

    Resources getResourceHandle();

    boolean isPageLayout();

    Context getContext();

    void setStorageHelper( StoreBlockHelper helper );

    void startShowingProgressDialog();

    void stopShowingProgressDialog();

    int getAvailableWidth();

    int getAvailableHeight();

    int getAvailableDrawWidth();

    int getCurrentOrientation();

    int getToolbarHeight();

    int getPaddingRight();

    int getLastSpanTextSize();

    float getCurrentZoom();

    void clearSpans();

    void saveEditorData();

    void setDrawHolder( MVDocxDrawHolder drawHolder );
}
