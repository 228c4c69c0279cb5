/*
 * Loads autoshape geometry definitions from an XML resource and turns them into drawable Android
 * outlines for slide shapes. loadFromXML fills a table keyed by shape id, where each entry holds a
 * raw path string, guide formulas, default adjustment values and a text box string. Lookups must
 * follow loadFromXML. getMultipleOutline reads the slide shape's adjustment and geometry size
 * properties, then runs a small state machine over the path string. Operands written as "*n" are
 * evaluated through the guide formulas, which may reference width, height, "$n" adjustments, other
 * formulas or literals. getOutlineDrawingHints and getTextBoxRect reuse the state that the last
 * getMultipleOutline call left behind.
 */
package org.apache.poi.hslf.model;

import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.shapes.PathShape;

import com.qo.logger.Log;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperties;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.hslf.android.PathHelper;
import org.xmlpull.v1.XmlPullParser;

public class AutoShapesXML {

    /**
     * Filled only by loadFromXML; a lookup of an id that was never loaded yields null.
     */
    private Hashtable<Integer, ShapeXML> shapes; // ShapeMultipleOutline

    public AutoShapesXML() 
    {
        shapes = new Hashtable<Integer, ShapeXML>();
    }

    /**
     * Walks the pull-parser events. A "shape" start tag creates a new holder, and the child tags
     * path, guideFormulas, adjustmentValues and textBoxRectangle fill the current holder from
     * their "value" attribute. The holder is stored when its "shape" end tag arrives. Any
     * exception is logged and ends the walk, but shapes stored before it remain. The parser is
     * closed in every case.
     */
    public void loadFromXML(XmlResourceParser xml) {
        try {
            ShapeXML shapeXML = null;
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    String nodeStartTagName = xml.getName();

                    if ("shape".equals(nodeStartTagName)) {
                        shapeXML = new ShapeXML();
                        // A missing or non-numeric id attribute makes parseInt throw, which the
                        // outer catch logs, and the rest of the resource is not read.
                        shapeXML.id = Integer.parseInt(xml.getIdAttribute());
                        shapeXML.name = xml.getAttributeValue(null, "name");
                        shapeXML.shapedConcentricFill = Boolean.parseBoolean(xml.getAttributeValue(null,
                                "shapedConcentricFill"));
                        shapeXML.joins = getJoinsType(xml.getAttributeValue(null, "joins"));
                        shapeXML.endcaps = getEndcapsType(xml.getAttributeValue(null, "endcaps"));
                    }
                    if ("path".equals(nodeStartTagName)) {
                        // Kept unparsed here; parsePath rewrites and reads it later, on each
                        // getMultipleOutline call.
                        shapeXML.pathFromXML = xml.getAttributeValue(null, "value");
                    }
                    if ("guideFormulas".equals(nodeStartTagName)) {
                        shapeXML.guideFormulas = getGuideFormulas(xml.getAttributeValue(null, "value"));
                    }
                    if ("adjustmentValues".equals(nodeStartTagName)) {
                        shapeXML.adjustmentValuesFromXML = getAdjustmentValues(xml.getAttributeValue(null, "value"));
                    }
                    if ("textBoxRectangle".equals(nodeStartTagName)) {
                        shapeXML.textBoxFromXML = xml.getAttributeValue(null, "value"); // left,top,right,bottom
                        // The trailing ";" gives the last of the four values a delimiter, so
                        // parseOperandTextBox moves its cursor past the end. Without it the cursor
                        // would stay on the last value and parsePathTextBox would loop forever.
                        // Example: "0,0,21600,21600" becomes "0,0,21600,21600;".
                        shapeXML.textBoxFromXML = shapeXML.textBoxFromXML + ";";
                    }

                    break;
                case XmlPullParser.END_TAG:
                    String nodeLastName = xml.getName();
                    if ("shape".equals(nodeLastName)) {
                        // A later shape with the same id replaces the earlier entry.
                        shapes.put(shapeXML.id, shapeXML);
                        // A fresh holder is created so that tags arriving after the end tag cannot
                        // change the entry that was just stored.
                        shapeXML = new ShapeXML();
                    }
                    break;

                case XmlPullParser.TEXT:
                    break;
                }
                eventType = xml.next();
            }
        } catch (Exception e) {
            Log.error(e);
        } finally {
            xml.close();
        }
    }

    /**
     * Empty tokens become 0, for example "5,,7" gives {5,0,7}. String.split drops trailing empty
     * tokens, so "5,," gives {5}. Any token that is not an integer makes parseInt throw, and
     * loadFromXML catches it.
     */
    private int[] getAdjustmentValues(String value) {
        String sValues[] = value.split(",");
        int iVals[] = new int[sValues.length];
        for (int i = 0; i < sValues.length; i++) {
            if (sValues[i].equals("")) {
                iVals[i] = 0;
            } else {
                iVals[i] = Integer.parseInt(sValues[i]);
            }
        }
        return iVals;
    }

    /**
     * A formula's position in this array is the number that "*n" operands and arguments refer to.
     * String.split drops trailing empty entries.
     */
    private String[] getGuideFormulas(String value) {
        String sFormulas[] = value.split(";");
        return sFormulas;
    }

    private Paint.Cap getEndcapsType(String string) {
        return Paint.Cap.ROUND;
    }

    private Paint.Join getJoinsType(String string) {
        return Paint.Join.MITER;
    }

    /**
     * The entry is returned through the interface, and it is null when the id was not loaded.
     */
    public ShapeMultipleOutline getShapeOutline(int id) 
    {
        return shapes.get(id);
    }
    /**
     * Unlike getTextBoxRect, this does not check for null, so the id must have been loaded. The
     * hints reflect the last getMultipleOutline call on that shape.
     */
    public int[] getOutlineDrawingHints(int id) 
    {
        ShapeXML shapeXML  = shapes.get(id);
        return shapeXML.getOutlineDrawingHints();
    }
    /**
     * Rebuilds the rectangles on every call. Any "*n" values use the adjustments and geometry size
     * left by the most recent getMultipleOutline.
     */
    public Vector<Rect> getTextBoxRect(int id) 
    {
        ShapeXML shapeXML  = shapes.get(id);
        return (shapeXML == null)? null : shapeXML.getTextBoxRect();
    }
    
    /**
     * Holds one autoshape definition together with the parse state for its path and text box. That
     * state lives in fields, so each call overwrites what the previous call left.
     */
    private class ShapeXML implements ShapeMultipleOutline 
    {
        /**
         * States of parsePath's machine. The machine reads a command, then its fixed operands,
         * then optional extra operands, and finally emits the segment.
         */
        static private final int PATH_PARSER_EXPECT_COMMAND = 0;
        static private final int PATH_PARSER_EXPECT_OPERAND = 1;
        static private final int PATH_PARSER_EXPECT_OPERAND_OR_COMMAND = 2;
        static private final int PATH_PARSER_READY_TO_ADD_PATH_SEGMENT = 3;
 
        Vector<Rect> textBoxRectangle;
        int id;
        boolean shapedConcentricFill;
        Paint.Join joins;
        String name;

        Paint.Cap endcaps;
        String[] guideFormulas;
        int[] adjustmentValuesFromXML;
        String pathFromXML; // unparsed path
        String textBoxFromXML; 
        /**
         * Built per slide shape by loadAdjustmentValuesFromShape; it stays null when the XML gave
         * no adjustment values.
         */
        int[] adjustmentValuesFromShape; // adjustment values plus shape properties

        /**
         * Starts at 21600. It is overwritten only when the slide shape has the geometry right or
         * bottom property, so a value read for one shape remains for the next shape that lacks the
         * property.
         */
        int geoWidth = 21600;
        int geoHeight = 21600;
        /**
         * The current point handed to PathHelper; it is reset to (0,0) at the start of each
         * parsePath.
         */
        private PointF pathLatest;
        private int parseIndex = 0;
        private int parseIndexTextBox = 0;
        /**
         * Gets one entry per "e" command. It stays null until the first getMultipleOutline call.
         */
        private Vector<Integer> contourDrawingHints = null;
        /**
         * 0 by default, 1 after "nf" and 2 after "ns". It is recorded and reset to 0 at each "e".
         */
        private int drawingHintState = 0;
        private Vector<android.graphics.drawable.shapes.Shape> shapeOutlines = null;

        public ShapeXML() {
        }

        /**
         * Adjustments must be loaded before parsing, because "$n" arguments inside formulas read
         * adjustmentValuesFromShape. Width and height must likewise be set before "width" and
         * "height" arguments are evaluated.
         */
        public Vector<android.graphics.drawable.shapes.Shape> getMultipleOutline(Shape shape) {
            // set adjustment values
            loadAdjustmentValuesFromShape(shape);
            // set width and height
            EscherOptRecord opt = (EscherOptRecord) Shape.getEscherChild(shape._escherContainer,
                    EscherOptRecord.RECORD_ID);
            EscherSimpleProperty geoWidthProp = (EscherSimpleProperty) Shape.getEscherProperty(opt,
                    EscherProperties.GEOMETRY__RIGHT);
            if (geoWidthProp != null) {
                geoWidth = geoWidthProp.getPropertyValue();
            }
            EscherSimpleProperty geoHeightProp = (EscherSimpleProperty) Shape.getEscherProperty(opt,
                    EscherProperties.GEOMETRY__BOTTOM);
            if (geoHeightProp != null) {
                geoHeight = geoHeightProp.getPropertyValue();
            }
            // New vectors are created so that the hints and outlines describe only this parse,
            // with index i of one matching index i of the other.
            contourDrawingHints = new Vector<Integer>();
            shapeOutlines = new Vector<android.graphics.drawable.shapes.Shape>();
            parsePath();
            return shapeOutlines;
        }
        public Vector<Rect> getTextBoxRect() 
        {
            textBoxRectangle = new Vector<Rect>();
            parsePathTextBox();
            return textBoxRectangle;
        }

        /**
         * Each pass reads four operands, left, top, right and bottom, into one Rect, so a string
         * with eight values yields two rectangles.
         */
        private void parsePathTextBox()
        {
            if (textBoxFromXML != null) {
                int len = textBoxFromXML.length();
                parseIndexTextBox = 0;
                while (parseIndexTextBox < len) {
                    int left = parseOperandTextBox();
                    int top = parseOperandTextBox();
                    int right = parseOperandTextBox();
                    int bottom = parseOperandTextBox();
                    Rect rect = new Rect(left, top, right, bottom);
                    textBoxRectangle.add(rect);
                }
            }
        }

        /**
         * Copies the hints into an int array; it returns {0} if no outline has been parsed yet.
         */
        public int[] getOutlineDrawingHints()
        {
            int[] status;
            if (contourDrawingHints == null) 
            {
                status = new int[]{0};
            } 
            else 
            {
                status = new int[contourDrawingHints.size()];
                for (int i = 0; i < status.length; i++) {
                    status[i] = contourDrawingHints.get(i);
                }
            }
            return status;
        }
        private void parsePath()
        {
            // Segments accumulate in this path until an "e" command wraps it into a PathShape.
            Path path = new Path();
            pathLatest = new PointF(0, 0);
            String command = "";
            if (pathFromXML != null) {
                // Fills empty operands with 0, for example "m0,,5" becomes "m0,0,5".
                pathFromXML = pathFromXML.replaceAll(",,", ",0,"); // empty values as 0
                // replaceAll matches do not overlap, so ",,," becomes ",0,," after one pass and
                // ",0,0," after the second.
                pathFromXML = pathFromXML.replaceAll(",,", ",0,"); // twice for ,,,, case
                pathFromXML = pathFromXML.replaceAll(",([a-z])", ",0$1"); // ",w"
                // A letter followed by a comma gets a 0 after the letter, so "m,5" becomes "m0,5".
                pathFromXML = pathFromXML.replaceAll("([a-z]),", "$10,");// "w,"
                // Separates formula references that touch, so "*3*4" becomes "*3,*4". Only a
                // single digit between the stars matches.
                pathFromXML = pathFromXML.replaceAll("\\*([0-9])\\*", "\\*$1,\\*");
                // A digit followed by "*" gets a comma, so "5*3" becomes "5,*3".
                pathFromXML = pathFromXML.replaceAll("([0-9])\\*([0-9])", "$1,\\*$2");
                // A digit followed by a command letter gets a ";". parseOperand stops only at ','
                // or ';', so "m0,0l5,5" must become "m0,0;l5,5" before it can be read.
                pathFromXML = pathFromXML.replaceAll("([0-9])([a-z])", "$1;$2");

                int len = pathFromXML.length();
                int state = PATH_PARSER_EXPECT_COMMAND;
                int opsRemainedCount = 0;
                Vector<Integer> operands = new Vector<Integer>();
                boolean optionalOperands = false;
                parseIndex = 0;
                // Segments are emitted in a later pass through this loop, which happens only while
                // characters remain. A segment is therefore added only if more text follows its
                // operands.
                while (parseIndex < len) {
                    switch (state) {
                    case PATH_PARSER_EXPECT_COMMAND:
                        command = parseCommand();
                        // A positive count means exactly that many operands, a negative count
                        // means at least its absolute value with more allowed, and zero means
                        // none. Unknown commands get -1, so they take one or more operands and are
                        // then logged by addPathSegment.
                        opsRemainedCount = getArgsCount(command);
                        if (opsRemainedCount == 0) {
                            // "nf" and "ns" only set the hint for the outline that the next "e"
                            // ends.
                            if (command.equals("nf")) {
                                drawingHintState = 1;
                            }
                            if (command.equals("ns")) {
                                drawingHintState = 2;
                            }
                            if (command.equals("e")) {
                                contourDrawingHints.add(drawingHintState);
                                drawingHintState = 0;
                                // The path is wrapped with a fixed 21600 by 21600 standard size,
                                // whatever geoWidth and geoHeight are.
                                PathShape pathShape = new PathShape(path, 21600, 21600);
                                shapeOutlines.add(pathShape);
                                path = new Path();
                            }
                            if (command.equals("x")) {
                                path.close();
                            }
                            state = PATH_PARSER_EXPECT_COMMAND;
                        } else if (opsRemainedCount < 0) {
                            // The minimum is read first; the optional flag then sends the machine
                            // to EXPECT_OPERAND_OR_COMMAND to collect extra operands.
                            opsRemainedCount = -opsRemainedCount;
                            optionalOperands = true;
                            state = PATH_PARSER_EXPECT_OPERAND;
                            operands.clear();
                        } else {
                            operands.clear();
                            state = PATH_PARSER_EXPECT_OPERAND;
                        }
                        break;
    
                    case PATH_PARSER_EXPECT_OPERAND:
                        int val = parseOperand();
                        // Each operand is read and evaluated before the count is checked, so "*n"
                        // formulas run in string order.
                        opsRemainedCount--;
                        operands.add(new Integer(val));
                        if (opsRemainedCount == 0) {
                            if (optionalOperands == false) {
                                state = PATH_PARSER_READY_TO_ADD_PATH_SEGMENT;
                            } else {
                                state = PATH_PARSER_EXPECT_OPERAND_OR_COMMAND;
                            }
                            break;
                        } else {
                            // A letter where an operand is still needed is only logged, and the
                            // machine stays in the operand state.
                            if (Character.isLetter(pathFromXML.charAt(parseIndex))) {
                                Log.log("Wrong number of operands (need " + opsRemainedCount + " more)");
                            }
                        }
                        break;
    
                    case PATH_PARSER_EXPECT_OPERAND_OR_COMMAND:
                        // A letter ends the optional operands. The letter is not consumed, so the
                        // next pass emits the segment and parseCommand then reads it.
                        if (Character.isLetter(pathFromXML.charAt(parseIndex))) {
                            state = PATH_PARSER_READY_TO_ADD_PATH_SEGMENT;
                        } else {
                            val = parseOperand();
                            operands.add(new Integer(val));
                        }
                        break;
    
                    case PATH_PARSER_READY_TO_ADD_PATH_SEGMENT:
                        // No characters are consumed in this state; it only moves the collected
                        // operands into the path.
                        addPathSegment(path, command, operands);
                        state = PATH_PARSER_EXPECT_COMMAND;
                        break;
                    }
                }
            }
        }
        /**
         * Dispatches to the matching PathHelper method only when checkCommandArgs accepts the
         * operand count. On a mismatch it logs and skips the segment. Example: "l" with 4 operands
         * gives (4-2)%2 == 0, so the segment is accepted. "c" with 8 operands gives (8-6)%6 == 2,
         * so it is rejected.
         */
        private void addPathSegment(Path path, String command, Vector<Integer> operands) 
        {
            if (command.equals("m")) {
                // "m" takes exactly two operands, because its additional count of 0 disables
                // repeats.
                if (checkCommandArgs(command, operands.size(), 2, 0)) {
                    PathHelper.addPathM(path, pathLatest, operands);
                }
            } else if (command.equals("l")) {
                if (checkCommandArgs(command, operands.size(), 2, 2)) {
                    PathHelper.addPathL(path, pathLatest, operands);
                }
            } else if (command.equals("c")) {
                if (checkCommandArgs(command, operands.size(), 6, 6)) {
                    PathHelper.addPathC(path, pathLatest, operands);
                }
            } else if (command.equals("t")) {
                if (checkCommandArgs(command, operands.size(), 2, 2)) {
                    PathHelper.addPathT(path, pathLatest, operands);
                }
            } else if (command.equals("r")) {
                if (checkCommandArgs(command, operands.size(), 2, 2)) {
                    PathHelper.addPathR(path, pathLatest, operands);
                }
            } else if (command.equals("v")) {
                if (checkCommandArgs(command, operands.size(), 6, 6)) {
                    PathHelper.addPathV(path, pathLatest, operands);
                }
            } else if (command.equals("ae")) {
                if (checkCommandArgs(command, operands.size(), 6, 6)) {
                    PathHelper.addPathAE(path, pathLatest, operands);
                }
            } else if (command.equals("al")) {
                if (checkCommandArgs(command, operands.size(), 6, 6)) {
                    PathHelper.addPathAL(path, pathLatest, operands);
                }
            } else if (command.equals("at")) {
                if (checkCommandArgs(command, operands.size(), 8, 8))
                    PathHelper.addPathAT(path, pathLatest, operands);
            } else if (command.equals("ar")) {
                if (checkCommandArgs(command, operands.size(), 8, 8)) {
                    PathHelper.addPathAR(path, pathLatest, operands);
                }
            } else if (command.equals("wa")) {
                if (checkCommandArgs(command, operands.size(), 8, 8))
                    PathHelper.addPathWA(path, pathLatest, operands);
            } else if (command.equals("wr")) {
                if (checkCommandArgs(command, operands.size(), 8, 8))
                    PathHelper.addPathWR(path, pathLatest, operands);
            } else if (command.equals("qx")) {
                if (checkCommandArgs(command, operands.size(), 2, 2)) {
                    PathHelper.addPathQX(path, pathLatest, operands);
                }
            } else if (command.equals("qy")) {
                if (checkCommandArgs(command, operands.size(), 2, 2)) {
                    PathHelper.addPathQY(path, pathLatest, operands);
                }
            } else if (command.equals("qb")) {
                // "qb" needs at least four operands, then extra pairs of two.
                if (checkCommandArgs(command, operands.size(), 4, 2)) {
                    PathHelper.addPathQB(path, pathLatest, operands);
                }
            } else {
                Log.error("Unknown command " + command);
            }
        }

        /**
         * A leading "*" marks a guide formula number instead of a literal. The cursor moves past
         * the ',' or ';' that ends the value. Example: with the cursor on "*2,5" it evaluates
         * formula 2 and leaves the cursor on "5". An empty value makes parseInt throw, which the
         * ",," rewrites in parsePath prevent. At the end of the string, with no delimiter, the
         * cursor does not advance.
         */
        private int parseOperand()
        {
            boolean paramValue = false;
            if (pathFromXML.charAt(parseIndex) == '*') {
                paramValue = true;
                parseIndex++;
            }
            String sValue = "";
            int i;
            for (i = parseIndex; i < pathFromXML.length(); i++) {
                if (pathFromXML.charAt(i) == ',' || pathFromXML.charAt(i) == ';') {
                    parseIndex = i + 1;
                    break;
                }
                sValue = sValue + pathFromXML.charAt(i);
            }
            int value = Integer.parseInt(sValue);
            if (paramValue) {
                value = evaluateFormula(value);
            }
            return value;
        }
        /**
         * Follows the same rules as parseOperand, but reads textBoxFromXML with its own cursor, so
         * text box parsing does not disturb path parsing.
         */
        private int parseOperandTextBox() 
        {
            boolean paramValue = false;
            if (textBoxFromXML.charAt(parseIndexTextBox) == '*') {
                paramValue = true;
                parseIndexTextBox++;
            }
            String sValue = "";
            int i;
            for (i = parseIndexTextBox; i < textBoxFromXML.length(); i++) {
                if (textBoxFromXML.charAt(i) == ',' || textBoxFromXML.charAt(i) == ';') {
                    parseIndexTextBox = i + 1;
                    break;
                }
                sValue = sValue + textBoxFromXML.charAt(i);
            }
            int value = Integer.parseInt(sValue);
            if (paramValue) {
                value = evaluateFormula(value);
            }
            return value;
        }
        /**
         * parseCommand also uses this table to decide whether a second letter may join the first.
         * Example: "q" alone is unknown (-1), so "qb" is read as one command, and "qb" returns -4,
         * meaning four operands plus optional extras.
         */
        private int getArgsCount(String command) 
        {
            // if None Then -1, if Var Then -Quantity(Min)
            return command.equals("m") ? 2 : command.equals("l") ? -2 : command.equals("c") ? -6 : command.equals("x") ? 0
                    : command.equals("e") ? 0 : command.equals("t") ? -2 : command.equals("r") ? -2
                            : command.equals("v") ? -6 : command.equals("nf") ? 0 : command.equals("ns") ? 0
                                    : command.equals("ae") ? -6 : command.equals("al") ? -6 : command.equals("at") ? -8
                                            : command.equals("ar") ? -8 : command.equals("wa") ? -8
                                                    : command.equals("wr") ? -8 : command.equals("qx") ? -2
                                                            : command.equals("qy") ? -2 : command.equals("qb") ? -4
                                                                    : -1;
        }
        /**
         * Reads one character, and joins the next letter to it unless the first letter has a count
         * of 0. Example: in "xm", "x" has count 0, so "x" and "m" stay separate. In "nf", "n"
         * alone is unknown (-1), so "nf" is read together. A non-letter is logged and still
         * returned as the command.
         */
        private String parseCommand()
        {
            char ch = pathFromXML.charAt(parseIndex++);
            String command = "" + ch;
            if (Character.isLetter(ch)) {
                int oCnt = getArgsCount(command);
                if (oCnt != 0 && parseIndex < pathFromXML.length()) {
                    ch = pathFromXML.charAt(parseIndex);
                    if (Character.isLetter(ch)) {
                        command = command + ch;
                        parseIndex++;
                    }
                }
            } else {
                Log.error("Expecting command letter, but read '" + ch + "'");
            }
            return command;
        }

        /**
         * For each XML default i, reads the Escher property whose id is the first adjust-value id
         * plus i from the slide shape, passing the XML value along as the fallback. Index 0 uses
         * the first adjust property, index 1 the next, and so on.
         */
        private void loadAdjustmentValuesFromShape(Shape shapeFromSlide) 
        {
            adjustmentValuesFromShape = null;
            if (adjustmentValuesFromXML != null) {
                adjustmentValuesFromShape = new int[adjustmentValuesFromXML.length];
                for (int i = 0; i < adjustmentValuesFromXML.length; i++) {
                    // geometry|adjustValue
                    adjustmentValuesFromShape[i] = shapeFromSlide.getEscherProperty((short) (EscherProperties.GEOMETRY__ADJUSTVALUE + i),
                            adjustmentValuesFromXML[i]);
                }
            }
        }
        /**
         * A number outside the formula array is logged and yields 0. Otherwise the formula is
         * split on spaces into a function name and arguments. Example: "sum width 0 *1" evaluates
         * to geoWidth + 0 minus formula 1.
         */
        private int evaluateFormula(int formulaNumber) 
        {
            int fResult;
            if (formulaNumber < 0 || formulaNumber >= guideFormulas.length) 
            {
                Log.error("Formula " + formulaNumber + " is not defined");
                fResult = 0;
            } 
            else 
            {
            	String sFormula_Parts[] = guideFormulas[formulaNumber].split(" ");
                fResult = evaluateFunction(sFormula_Parts);
            }
            return fResult;
        }

        /**
         * Integer.MIN_VALUE marks that no function name matched. Every known function first checks
         * its exact argument count and returns 0 on a mismatch. A name that matches nothing is
         * logged and yields 0.
         */
        private int evaluateFunction(String sParts[])
        {
            int fResult = Integer.MIN_VALUE;

            if (sParts.length < 2) {
                if (sParts.length == 1) {
                    Log.error("Function " + sParts[0] + " is wrong defined");
                } else {
                    Log.error("Function not defined");
                }
                fResult = 0;
            } else {
                String sFunctionName = sParts[0];
                if (sFunctionName.equals("val")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 1) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    fResult = a;
                }
                if (sFunctionName.equals("sum")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 3) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    int b = evaluateArgument(sParts[2]);
                    int c = evaluateArgument(sParts[3]);
                    // Example: "sum 10 5 3" gives 10 + 5 - 3 = 12.
                    fResult = a + b - c;
                }
                if (sFunctionName.equals("prod")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 3) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    int b = evaluateArgument(sParts[2]);
                    int c = evaluateArgument(sParts[3]);
                    // Multiplies first, then divides with integer division. "prod 21600 1 2" gives
                    // 10800. A zero third argument makes the division throw ArithmeticException.
                    fResult = a * b / c;
                }
                if (sFunctionName.equals("mid")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 2) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    int b = evaluateArgument(sParts[2]);
                    // Integer division truncates, so "mid 3 4" gives 3.
                    fResult = (a + b) / 2;
                }
                if (sFunctionName.equals("abs")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 1) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    fResult = Math.abs(a);
                }
                if (sFunctionName.equals("min")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 2) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    int b = evaluateArgument(sParts[2]);
                    fResult = Math.min(a, b);
                }
                if (sFunctionName.equals("max")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 2) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    int b = evaluateArgument(sParts[2]);
                    fResult = Math.max(a, b);
                }

                if (sFunctionName.equals("if")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 3) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    int b = evaluateArgument(sParts[2]);
                    int c = evaluateArgument(sParts[3]);
                    // Only a strictly positive first argument picks b; 0 picks c.
                    if (a > 0) {
                        fResult = b;
                    } else {
                        fResult = c;
                    }
                }

                if (sFunctionName.equals("sqrt")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 1) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    // The square root is truncated to int. A negative argument gives NaN, which
                    // the cast turns into 0.
                    fResult = (int) Math.sqrt(a);
                }
                if (sFunctionName.equals("mod")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 3) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    int b = evaluateArgument(sParts[2]);
                    int c = evaluateArgument(sParts[3]);
                    // Computes the length of the vector (a,b,c), so "mod 3 4 0" gives 5.
                    fResult = (int) Math.sqrt(a * a + b * b + c * c);

                }

                if (sFunctionName.equals("sin")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 2) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    int b = evaluateArgument(sParts[2]);
                    // The angle is in degrees and the product is truncated, so "sin 200 90" gives
                    // 200.
                    fResult = (int) (a * Math.sin(Math.toRadians(b)));
                }
                if (sFunctionName.equals("cos")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 2) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    int b = evaluateArgument(sParts[2]);
                    fResult = (int) (a * Math.cos(Math.toRadians(b)));
                }
                if (sFunctionName.equals("tan")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 2) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    int b = evaluateArgument(sParts[2]);
                    fResult = (int) (a * Math.tan(Math.toRadians(b)));
                }
                if (sFunctionName.equals("atan2")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 2) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    int b = evaluateArgument(sParts[2]);
                    // The second argument is passed to Math.atan2 as the y value. The result is in
                    // degrees, truncated, so "atan2 0 5" gives 90.
                    fResult = (int) Math.toDegrees(Math.atan2(b, a));
                }

                if (sFunctionName.equals("sinatan2")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 3) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    int b = evaluateArgument(sParts[2]);
                    int c = evaluateArgument(sParts[3]);
                    // Scales a by the sine of the angle of the point (b,c), so "sinatan2 10 0 5"
                    // gives 10.
                    fResult = (int) (a * Math.sin(Math.atan2(c, b)));
                }
                if (sFunctionName.equals("cosatan2")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 3) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    int b = evaluateArgument(sParts[2]);
                    int c = evaluateArgument(sParts[3]);
                    fResult = (int) (a * Math.cos(Math.atan2(c, b)));
                }
                if (sFunctionName.equals("sumangle")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 3) == false) {
                        return 0;
                    }
                    int a = evaluateArgument(sParts[1]);
                    int b = evaluateArgument(sParts[2]);
                    int c = evaluateArgument(sParts[3]);
                    // Each negative angle is raised by 360 once before summing. Example: "sumangle
                    // -30 60 0" gives (330 + 60) % 360 = 30. Java's % keeps the sign of a negative
                    // sum.
                    if (a < 0)
                        a = a + 360;
                    if (b < 0)
                        b = b + 360;
                    if (c < 0)
                        c = c + 360;
                    fResult = (a + b - c) % 360;
                }
                if (sFunctionName.equals("ellipse")) {
                    if (checkFunctionArgs(sFunctionName, sParts.length - 1, 3) == false) {
                        return 0;
                    }
                    float a = evaluateArgument(sParts[1]);
                    float b = evaluateArgument(sParts[2]);
                    float c = evaluateArgument(sParts[3]);
                    // Uses float division so that a/b keeps its fraction. Example: "ellipse 0 5
                    // 100" gives 100. If |a| is greater than |b| the root is NaN and the cast
                    // gives 0.
                    fResult = (int) (c * Math.sqrt(1 - (a / b) * (a / b)));
                }
                if (fResult == Integer.MIN_VALUE) {
                    Log.error("Unknown function=" + sFunctionName);
                    fResult = 0;
                }
            }
            return fResult;
        }

        /**
         * The checks run in a fixed order: width, height, "$" with exactly one digit, "*" with
         * digits, then plain digits. Anything else, such as "$10" or a negative literal like "-5",
         * is logged and yields 0. A "*n" argument recurses into evaluateFormula.
         */
        private int evaluateArgument(String sArgument) 
        {
        	int fArgument;
            if (sArgument == null) {
                Log.error("Argument can't be null");
                fArgument = 0;
            } else {
                if (sArgument.equals("width")) {
                    fArgument = geoWidth;
                } else {
                    if (sArgument.equals("height")) {
                        fArgument = geoHeight;
                    } else {
                        if (sArgument.matches("\\$[0-9]")) {
                            sArgument = sArgument.substring(1);
                            fArgument = evaluateAdjustment(Integer.parseInt(sArgument));
                        } else {
                            if (sArgument.matches("\\*[0-9]+")) {
                                sArgument = sArgument.substring(1);
                                fArgument = evaluateFormula(Integer.parseInt(sArgument));
                            } else {
                                if (sArgument.matches("[0-9]+")) {
                                    fArgument = Integer.parseInt(sArgument);
                                } else {
                                    Log.error("Wrong formed argument=" + sArgument);
                                    fArgument = 0;
                                }
                            }
                        }
                    }
                }
            }
            return fArgument;
        }

        /**
         * Function arguments must match the count exactly; optional arguments are not allowed.
         */
        private boolean checkFunctionArgs(String functionName, int actualLength, int requeredLength) 
        {
            boolean result;
            if (actualLength != requeredLength) {
                Log.error("Function " + functionName + " has wrong number of arguments (got " + actualLength
                            + " need " + requeredLength + ")");
                result = false;
            } else {
                result = true;
            }
            return result;
        }
        /**
         * An additional length of 0 means exactly the minimum is required. Otherwise the count
         * beyond the minimum must be a multiple of the additional length. Example: for "qb" (4,
         * 2), 6 is accepted and 7 is rejected, because (7-4)%2 == 1.
         */
        private boolean checkCommandArgs(String commandName, int actualLength, int minimumLength, int additionalLength)
        {
            boolean result;
            if (actualLength != minimumLength && additionalLength == 0) {
                Log.error("Command " + commandName + " has wrong number of arguments (got " + actualLength
                            + " need " + minimumLength + ")");
                result = false;
            } else {
                if (additionalLength == 0 || (actualLength - minimumLength) % additionalLength == 0) {
                    result = true;
                } else {
                    Log.error("Command " + commandName + " has wrong number of arguments (got " + actualLength
                                + " need " + minimumLength + " + " + additionalLength + "*)");
                    result = false;
                }
            }
            return result;
        }

        private int evaluateAdjustment(int adjNum)
        {
        	int result;
            // With no adjustments loaded the result is 0 and nothing is logged; only an
            // out-of-range index is logged.
            if (adjustmentValuesFromShape == null) {
                result = 0;
            } else {
                if (adjNum < 0 || adjNum >= adjustmentValuesFromShape.length) {
                    Log.error("Adjustment " + adjNum + " is not defined");
                    result = 0;
                } else {
                    result = adjustmentValuesFromShape[adjNum];
                    // A value whose magnitude exceeds 65536 is shifted right 16 bits. The shift
                    // keeps the sign, so 327680 becomes 5 and -327680 becomes -5.
                    if (Math.abs(result) > 65536) {
                        result = result >> 16;
                    }
                }
            }
            return result;
        }
    }
}
