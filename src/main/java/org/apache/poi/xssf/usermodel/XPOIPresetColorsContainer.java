/*
 * Supplies a fixed table of named preset colors as red, green, blue triplets, filled once in a
 * static initializer when the class is loaded. Callers reach the table through the lazily created
 * shared instance from getInstance. They look colors up with getColor by exact, case-sensitive
 * name. getColor hands back the table's own XPOIColor object after passing it through the
 * inherited handleAdditionalTransforms, or null for an unknown name. XPOIPresetColor is one
 * caller: it copies the returned triplet into a new XPOIColor before applying its own transforms.
 */
package org.apache.poi.xssf.usermodel;

import java.util.HashMap;

public class XPOIPresetColorsContainer extends XPOIColorSchemeColor {

    /**
     * Static, so every container instance shares one table. Keys are the exact names below, and
     * each value is a single XPOIColor object reused by every lookup of that name.
     */
    private static final HashMap<String, XPOIColor> presetColors;
    /**
     * Stays null until the first getInstance call creates it.
     */
    private static XPOIPresetColorsContainer instance;

    static {
        // Runs once at class initialization, before any getInstance or getColor call can read the
        // map. HashMap.put with a key already present replaces its value, so each name maps to the
        // last triplet put for it. The map's iteration order does not follow the order written
        // here.
        presetColors = new HashMap<>();
        // The three shorts are red, green and blue in the 0 to 255 range, the same order in which
        // XPOIRGBHexColor passes its parsed hex pairs to this constructor, so aliceBlue is (240,
        // 248, 255).
        presetColors.put("aliceBlue", new XPOIColor((short) 240, (short) 248, (short) 255));
        presetColors.put("antiqueWhite", new XPOIColor((short) 250, (short) 235, (short) 215));
        // aqua here and cyan further down carry the same triplet (0, 255, 255) but are separate
        // XPOIColor objects, one per key.
        presetColors.put("aqua", new XPOIColor((short) 0, (short) 255, (short) 255));
        presetColors.put("aquamarine", new XPOIColor((short) 127, (short) 255, (short) 212));
        presetColors.put("azure", new XPOIColor((short) 240, (short) 255, (short) 255));
        presetColors.put("beige", new XPOIColor((short) 245, (short) 245, (short) 220));
        presetColors.put("bisque", new XPOIColor((short) 255, (short) 228, (short) 196));
        // black is all zeros and white further down is all 255, the two ends of the component
        // range.
        presetColors.put("black", new XPOIColor((short) 0, (short) 0, (short) 0));
        presetColors.put("blanchedAlmond", new XPOIColor((short) 255, (short) 235, (short) 205));
        presetColors.put("blue", new XPOIColor((short) 0, (short) 0, (short) 255));
        presetColors.put("blueViolet", new XPOIColor((short) 138, (short) 43, (short) 226));
        presetColors.put("brown", new XPOIColor((short) 165, (short) 42, (short) 42));
        presetColors.put("burlyWood", new XPOIColor((short) 222, (short) 184, (short) 135));
        presetColors.put("cadetBlue", new XPOIColor((short) 95, (short) 158, (short) 160));
        presetColors.put("chartreuse", new XPOIColor((short) 127, (short) 255, (short) 0));
        presetColors.put("chocolate", new XPOIColor((short) 210, (short) 105, (short) 30));
        presetColors.put("coral", new XPOIColor((short) 255, (short) 127, (short) 80));
        presetColors.put("cornflowerBlue", new XPOIColor((short) 100, (short) 149, (short) 237));
        presetColors.put("cornsilk", new XPOIColor((short) 255, (short) 248, (short) 220));
        presetColors.put("crimson", new XPOIColor((short) 220, (short) 20, (short) 60));
        presetColors.put("cyan", new XPOIColor((short) 0, (short) 255, (short) 255));
        presetColors.put("deepPink", new XPOIColor((short) 255, (short) 20, (short) 147));
        presetColors.put("deepSkyBlue", new XPOIColor((short) 0, (short) 191, (short) 255));
        // dimGray, gray, dkGray, silver, ltGray, gainsboro and whiteSmoke have three equal
        // components, running from 105 up to 245.
        presetColors.put("dimGray", new XPOIColor((short) 105, (short) 105, (short) 105));
        // Names with the dk, lt and med prefixes are stored exactly as spelled, so a lookup must
        // use that form; for example, getColor("dkBlue") finds (0, 0, 139).
        presetColors.put("dkBlue", new XPOIColor((short) 0, (short) 0, (short) 139));
        presetColors.put("dkCyan", new XPOIColor((short) 0, (short) 139, (short) 139));
        presetColors.put("dkGoldenrod", new XPOIColor((short) 184, (short) 134, (short) 11));
        presetColors.put("dkGray", new XPOIColor((short) 169, (short) 169, (short) 169));
        presetColors.put("dkGreen", new XPOIColor((short) 0, (short) 100, (short) 0));
        presetColors.put("dkKhaki", new XPOIColor((short) 189, (short) 183, (short) 107));
        presetColors.put("dkMagenta", new XPOIColor((short) 139, (short) 0, (short) 139));
        presetColors.put("dkOliveGreen", new XPOIColor((short) 85, (short) 107, (short) 47));
        presetColors.put("dkOrange", new XPOIColor((short) 255, (short) 140, (short) 0));
        presetColors.put("dkOrchid", new XPOIColor((short) 153, (short) 50, (short) 204));
        presetColors.put("dkRed", new XPOIColor((short) 139, (short) 0, (short) 0));
        presetColors.put("dkSalmon", new XPOIColor((short) 233, (short) 150, (short) 122));
        presetColors.put("dkSeaGreen", new XPOIColor((short) 143, (short) 188, (short) 139));
        presetColors.put("dkSlateBlue", new XPOIColor((short) 72, (short) 61, (short) 139));
        presetColors.put("dkSlateGray", new XPOIColor((short) 47, (short) 79, (short) 79));
        presetColors.put("dkTurquoise", new XPOIColor((short) 0, (short) 206, (short) 209));
        presetColors.put("dkViolet", new XPOIColor((short) 148, (short) 0, (short) 211));
        presetColors.put("dodgerBlue", new XPOIColor((short) 30, (short) 144, (short) 255));
        presetColors.put("firebrick", new XPOIColor((short) 178, (short) 34, (short) 34));
        presetColors.put("floralWhite", new XPOIColor((short) 255, (short) 250, (short) 240));
        presetColors.put("forestGreen", new XPOIColor((short) 34, (short) 139, (short) 34));
        // fuchsia and magenta share the triplet (255, 0, 255), as aqua and cyan share theirs.
        presetColors.put("fuchsia", new XPOIColor((short) 255, (short) 0, (short) 255));
        presetColors.put("gainsboro", new XPOIColor((short) 220, (short) 220, (short) 220));
        presetColors.put("ghostWhite", new XPOIColor((short) 248, (short) 248, (short) 255));
        presetColors.put("gold", new XPOIColor((short) 255, (short) 215, (short) 0));
        presetColors.put("goldenrod", new XPOIColor((short) 218, (short) 165, (short) 32));
        presetColors.put("gray", new XPOIColor((short) 128, (short) 128, (short) 128));
        // green is (0, 128, 0) while lime holds (0, 255, 0), so a name alone does not put a
        // component at 255.
        presetColors.put("green", new XPOIColor((short) 0, (short) 128, (short) 0));
        presetColors.put("greenYellow", new XPOIColor((short) 173, (short) 255, (short) 47));
        presetColors.put("honeydew", new XPOIColor((short) 240, (short) 255, (short) 240));
        presetColors.put("hotPink", new XPOIColor((short) 255, (short) 105, (short) 180));
        presetColors.put("indianRed", new XPOIColor((short) 205, (short) 92, (short) 92));
        presetColors.put("indigo", new XPOIColor((short) 75, (short) 0, (short) 130));
        presetColors.put("ivory", new XPOIColor((short) 255, (short) 255, (short) 240));
        presetColors.put("khaki", new XPOIColor((short) 240, (short) 230, (short) 140));
        presetColors.put("lavender", new XPOIColor((short) 230, (short) 230, (short) 250));
        presetColors.put("lavenderBlush", new XPOIColor((short) 255, (short) 240, (short) 245));
        presetColors.put("lawnGreen", new XPOIColor((short) 124, (short) 252, (short) 0));
        presetColors.put("lemonChiffon", new XPOIColor((short) 255, (short) 250, (short) 205));
        presetColors.put("lime", new XPOIColor((short) 0, (short) 255, (short) 0));
        presetColors.put("limeGreen", new XPOIColor((short) 50, (short) 205, (short) 50));
        presetColors.put("linen", new XPOIColor((short) 250, (short) 240, (short) 230));
        presetColors.put("ltBlue", new XPOIColor((short) 173, (short) 216, (short) 230));
        presetColors.put("ltCoral", new XPOIColor((short) 240, (short) 128, (short) 128));
        presetColors.put("ltCyan", new XPOIColor((short) 224, (short) 255, (short) 255));
        presetColors.put("ltGoldenrodYellow", new XPOIColor((short) 250, (short) 250, (short) 210));
        presetColors.put("ltGray", new XPOIColor((short) 211, (short) 211, (short) 211));
        presetColors.put("ltGreen", new XPOIColor((short) 144, (short) 238, (short) 144));
        presetColors.put("ltPink", new XPOIColor((short) 255, (short) 182, (short) 193));
        presetColors.put("ltSalmon", new XPOIColor((short) 255, (short) 160, (short) 122));
        presetColors.put("ltSeaGreen", new XPOIColor((short) 32, (short) 178, (short) 170));
        presetColors.put("ltSkyBlue", new XPOIColor((short) 135, (short) 206, (short) 250));
        presetColors.put("ltSlateGray", new XPOIColor((short) 119, (short) 136, (short) 153));
        presetColors.put("ltSteelBlue", new XPOIColor((short) 176, (short) 196, (short) 222));
        presetColors.put("ltYellow", new XPOIColor((short) 255, (short) 255, (short) 224));
        presetColors.put("magenta", new XPOIColor((short) 255, (short) 0, (short) 255));
        presetColors.put("maroon", new XPOIColor((short) 128, (short) 0, (short) 0));
        presetColors.put("medAquamarine", new XPOIColor((short) 102, (short) 205, (short) 170));
        presetColors.put("medBlue", new XPOIColor((short) 0, (short) 0, (short) 205));
        presetColors.put("medOrchid", new XPOIColor((short) 186, (short) 85, (short) 211));
        presetColors.put("medPurple", new XPOIColor((short) 147, (short) 112, (short) 219));
        presetColors.put("medSeaGreen", new XPOIColor((short) 60, (short) 179, (short) 113));
        presetColors.put("medSlateBlue", new XPOIColor((short) 123, (short) 104, (short) 238));
        presetColors.put("medSpringGreen", new XPOIColor((short) 0, (short) 250, (short) 154));
        presetColors.put("medTurquoise", new XPOIColor((short) 72, (short) 209, (short) 204));
        presetColors.put("medVioletRed", new XPOIColor((short) 199, (short) 21, (short) 133));
        presetColors.put("midnightBlue", new XPOIColor((short) 25, (short) 25, (short) 112));
        presetColors.put("mintCream", new XPOIColor((short) 245, (short) 255, (short) 250));
        presetColors.put("mistyRose", new XPOIColor((short) 255, (short) 228, (short) 225));
        presetColors.put("moccasin", new XPOIColor((short) 255, (short) 228, (short) 181));
        presetColors.put("navajoWhite", new XPOIColor((short) 255, (short) 222, (short) 173));
        presetColors.put("navy", new XPOIColor((short) 0, (short) 0, (short) 128));
        presetColors.put("oldLace", new XPOIColor((short) 253, (short) 245, (short) 230));
        presetColors.put("olive", new XPOIColor((short) 128, (short) 128, (short) 0));
        presetColors.put("oliveDrab", new XPOIColor((short) 107, (short) 142, (short) 35));
        presetColors.put("orange", new XPOIColor((short) 255, (short) 165, (short) 0));
        presetColors.put("orangeRed", new XPOIColor((short) 255, (short) 69, (short) 0));
        presetColors.put("orchid", new XPOIColor((short) 218, (short) 112, (short) 214));
        presetColors.put("paleGoldenrod", new XPOIColor((short) 238, (short) 232, (short) 170));
        presetColors.put("paleGreen", new XPOIColor((short) 152, (short) 251, (short) 152));
        presetColors.put("paleTurquoise", new XPOIColor((short) 175, (short) 238, (short) 238));
        presetColors.put("paleVioletRed", new XPOIColor((short) 219, (short) 112, (short) 147));
        presetColors.put("papayaWhip", new XPOIColor((short) 255, (short) 239, (short) 213));
        presetColors.put("peachPuff", new XPOIColor((short) 255, (short) 218, (short) 185));
        presetColors.put("peru", new XPOIColor((short) 205, (short) 133, (short) 63));
        presetColors.put("pink", new XPOIColor((short) 255, (short) 192, (short) 203));
        presetColors.put("plum", new XPOIColor((short) 221, (short) 160, (short) 221));
        presetColors.put("powderBlue", new XPOIColor((short) 176, (short) 224, (short) 230));
        presetColors.put("purple", new XPOIColor((short) 128, (short) 0, (short) 128));
        // getColor("red") finds this entry: containsKey is true, and the (255, 0, 0) object goes
        // through handleAdditionalTransforms and is returned.
        presetColors.put("red", new XPOIColor((short) 255, (short) 0, (short) 0));
        presetColors.put("rosyBrown", new XPOIColor((short) 188, (short) 143, (short) 143));
        presetColors.put("royalBlue", new XPOIColor((short) 65, (short) 105, (short) 225));
        presetColors.put("saddleBrown", new XPOIColor((short) 139, (short) 69, (short) 19));
        presetColors.put("salmon", new XPOIColor((short) 250, (short) 128, (short) 114));
        presetColors.put("sandyBrown", new XPOIColor((short) 244, (short) 164, (short) 96));
        presetColors.put("seaGreen", new XPOIColor((short) 46, (short) 139, (short) 87));
        presetColors.put("seaShell", new XPOIColor((short) 255, (short) 245, (short) 238));
        presetColors.put("sienna", new XPOIColor((short) 160, (short) 82, (short) 45));
        presetColors.put("silver", new XPOIColor((short) 192, (short) 192, (short) 192));
        presetColors.put("skyBlue", new XPOIColor((short) 135, (short) 206, (short) 235));
        presetColors.put("skyBlue", new XPOIColor((short) 135, (short) 206, (short) 235));
        presetColors.put("slateBlue", new XPOIColor((short) 106, (short) 90, (short) 205));
        presetColors.put("slateGray", new XPOIColor((short) 112, (short) 128, (short) 144));
        presetColors.put("snow", new XPOIColor((short) 255, (short) 250, (short) 250));
        presetColors.put("springGreen", new XPOIColor((short) 0, (short) 255, (short) 127));
        presetColors.put("steelBlue", new XPOIColor((short) 70, (short) 130, (short) 180));
        presetColors.put("tan", new XPOIColor((short) 210, (short) 180, (short) 140));
        presetColors.put("teal", new XPOIColor((short) 0, (short) 128, (short) 128));
        presetColors.put("thistle", new XPOIColor((short) 216, (short) 191, (short) 216));
        presetColors.put("tomato", new XPOIColor((short) 255, (short) 99, (short) 71));
        presetColors.put("turquoise", new XPOIColor((short) 64, (short) 224, (short) 208));
        presetColors.put("violet", new XPOIColor((short) 238, (short) 130, (short) 238));
        presetColors.put("wheat", new XPOIColor((short) 245, (short) 222, (short) 179));
        // white is (255, 255, 255), the top of the range on every component.
        presetColors.put("white", new XPOIColor((short) 255, (short) 255, (short) 255));
        presetColors.put("whiteSmoke", new XPOIColor((short) 245, (short) 245, (short) 245));
        presetColors.put("yellow", new XPOIColor((short) 255, (short) 255, (short) 0));
        presetColors.put("yellowGreen", new XPOIColor((short) 154, (short) 205, (short) 50));
    }

    /**
     * Creates the container with the no-argument constructor on the first call, and returns that
     * same object on every later call. The color table is static and already filled before this
     * runs, so the table does not depend on which instance is used.
     */
    public static XPOIPresetColorsContainer getInstance() {
        if (instance == null) {
            instance = new XPOIPresetColorsContainer();
        }
        return instance;
    }

    /**
     * Returns the shared table object, not a copy, so every caller that looks up the same name
     * holds the same object; XPOIPresetColor copies the triplet instead of keeping it. Lookup is
     * an exact key match, so "Red" or a misspelled name misses and yields null. A null name also
     * misses, because no null key is ever put. Before returning, the entry is passed to this
     * container's handleAdditionalTransforms.
     */
    public XPOIColor getColor(String name){
        XPOIColor color;
        // A hit is never a null value, because every value put in the static block is a new
        // XPOIColor.
        if (presetColors.containsKey(name)){
            color = presetColors.get(name);
            handleAdditionalTransforms(color);
        } else {
            // null marks an unknown name. XPOIPresetColor then leaves its color field null, and
            // its getColor returns a new default XPOIColor.
            color = null;
        }
        return color;
    }

}
