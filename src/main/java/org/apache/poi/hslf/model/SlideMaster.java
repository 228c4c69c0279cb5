/*
 * Wraps a main master record as a sheet and provides the drawing and colour scheme that following
 * slides borrow. A text style is looked up by text type among the master's own style atoms. When
 * none matches, or the master has none, it falls back to the document environment's style through
 * Sheet.
 */
package org.apache.poi.hslf.model;

import org.apache.poi.hslf.record.ColorSchemeAtom;
import org.apache.poi.hslf.record.MainMaster;
import org.apache.poi.hslf.record.PPDrawing;
import org.apache.poi.hslf.record.TxMasterStyleAtom;
import org.apache.poi.hslf.usermodel.SlideShow;

/**
 * A master slide: background, colour scheme and the shapes slides that follow it show.
 */
public class SlideMaster extends Sheet {
    private MainMaster master;

    public SlideMaster(MainMaster master, SlideShow slideShow) {
        super(slideShow);
        this.master = master;
    }

    @Override
    public PPDrawing getPPDrawing() {
        return master.getPPDrawing();
    }

    @Override
    public TxMasterStyleAtom getTxMasterStyle(int textType) {
        TxMasterStyleAtom[] styles = master.getTxMasterStyleAtoms();
        if (styles != null) {
            // The first atom whose type matches wins.
            for (TxMasterStyleAtom style : styles) {
                if (style.getTextType() == textType) {
                    return style;
                }
            }
        }
        return super.getTxMasterStyle(textType);
    }

    @Override
    public ColorSchemeAtom getColorScheme() {
        return master.getColorScheme();
    }
}
