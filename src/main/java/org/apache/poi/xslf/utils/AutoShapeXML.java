/*
 * Loads auto-shape geometry definitions from an Android XML resource into a table keyed by shape
 * id. On request, it turns each definition into Android paths and text-box rectangles. loadFromXML
 * fills one inner ShapeXML per shape element with its path string, guide formulas, adjustment
 * defaults and text-box string. getMultipleOutline on a ShapeXML copies the adjustment values,
 * repairs and tokenizes the path string in a small state machine, and resolves starred operands
 * through the guide formulas. Each segment goes to PathHelper, and each "e" command closes one
 * PathShape in a 21600 by 21600 space. Hint queries read per-shape state left by the latest
 * outline call, and text-box formulas that use adjustments need that call to have run first.
 */
package org.apache.poi.xslf.utils;

import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;

import com.qo.logger.Log;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.poi.hslf.android.PathHelper;
import org.apache.poi.xslf.usermodel.AbstractShape;
import org.apache.poi.xslf.usermodel.IShapeOutline;
import org.xmlpull.v1.XmlPullParser;

public class AutoShapeXML {
 
	/**
	 * Holds the parsed definitions keyed by the integer id of each shape element; a later shape
	 * with the same id replaces the earlier one.
	 */
	private Hashtable<Integer, ShapeXML> shapes = new Hashtable<Integer, ShapeXML>();

	/**
	 * Walks the pull-parser events once: a shape start tag opens a new definition, and the child
	 * tags path, guideFormulas, adjustmentValues and textBoxRectangle fill it. The shape end tag
	 * stores it. Any exception, such as a non-numeric id or a child tag seen before any shape tag,
	 * is logged and ends the load early, keeping the shapes stored so far. The parser is closed in
	 * every case.
	 */
	public void loadFromXML(XmlResourceParser parser ) {

		try {

			ShapeXML shape = null;
			int eventType = parser.getEventType();
	         
	        // parse attributes and values into ShapeXML containers
	        while (eventType != XmlPullParser.END_DOCUMENT) {          
	            switch(eventType) {   
	              case XmlPullParser.START_DOCUMENT:
	            	  break; 
	              case XmlPullParser.START_TAG:
	                String name = parser.getName();                
	                if ("shape".equals(name)) {
	                	shape = new ShapeXML();
                        // The id comes from the parser's id attribute and must parse as an int, or
                        // the load stops here.
                        shape.id = Integer.parseInt(parser.getIdAttribute());
	                	shape.name = parser.getAttributeValue(null, "name");
	                	shape.shapedConcentricFill = Boolean.parseBoolean(parser.getAttributeValue(null, "shapedConcentricFill"));
	                	shape.joins = getJoinsType(parser.getAttributeValue(null, "joins"));
	                	shape.endcaps = getEndcapsType(parser.getAttributeValue(null, "endcaps"));
	                }
	                if ("path".equals(name)) {
	                	shape.pathFromXML = parser.getAttributeValue(null, "value");
	                }	 
		            if ("guideFormulas".equals(name)) {
		            	shape.guideFormulas = getGuideFormulas(parser.getAttributeValue(null, "value"));
		            }     
		            if ("adjustmentValues".equals(name)) {
		            	shape.adjustmentValuesFromXML = getAdjustmentValues(parser.getAttributeValue(null, "value"));
		            }
		            if ("textBoxRectangle".equals(name)) {
		            	shape.textBoxFromXML = parser.getAttributeValue(null, "value");
		            	// The trailing ';' gives the last text-box operand a terminator, so
		            	// parseOperandTextBox can end each token on ',' or ';'.
		            	shape.textBoxFromXML += ";";
		            }
	                break;
	              case XmlPullParser.END_TAG:
	                String endTag = parser.getName();
	                if ("shape".equals(endTag)) {	                	                    
	                    shapes.put(shape.id, shape);
	                    // Resets the working container so the next child tags cannot write into
	                    // the definition just stored.
	                    shape = new ShapeXML();
	                }
	                break;
	            }
	            eventType = parser.next();
	        }	        
		} catch (Exception e) {
			Log.error(e);
		} finally {
			parser.close();
		}
	}
	
	/**
	 * Splits the comma list into ints, with empty entries becoming 0: "5400,,100" gives {5400, 0,
	 * 100}. String.split drops trailing empty strings, so "5400," gives {5400}. Any non-numeric
	 * entry throws, which loadFromXML catches.
	 */
	private int[] getAdjustmentValues(String str) {
		String[] arrStr = str.split(",");
		int[] arrInt = new int[arrStr.length];
		for (int i = 0; i < arrStr.length; i++) {
			if (arrStr[i].equals("")) arrInt[i] = 0;
			else arrInt[i] = Integer.parseInt(arrStr[i]);
		}
		return arrInt;
	}
	
	/**
	 * Each ';'-separated entry is one formula, later addressed by its index through "*n" operands
	 * and arguments.
	 */
	private String[] getGuideFormulas(String str) {
		return str.split(";");
	}
	
	/**
	 * Returns ROUND for any input string.
	 */
	private Paint.Cap getEndcapsType(String str) {
		return Paint.Cap.ROUND;
	}
	
	/**
	 * Returns MITER for any input string.
	 */
	private Paint.Join getJoinsType(String str) {
		return Paint.Join.MITER;
	}
	
	/**
	 * Returns null for an id that was not loaded.
	 */
	public IShapeOutline getShapeOutline(int idx) {
		return shapes.get(idx);
	}
	
	/**
	 * The lookup result is dereferenced directly, so idx must be a loaded id. The hints reflect
	 * the most recent getMultipleOutline call on that shape.
	 */
	public int[] getOutlineDrawingHints(int idx){
	    ShapeXML tmp = shapes.get(idx);
        return tmp.getOutlineDrawingHints();
	}
	
	/**
	 * The lookup result is dereferenced directly, so idx must be a loaded id.
	 */
	public Vector<Rect> getTextBoxRect(int idx){
	    ShapeXML tmp = shapes.get(idx);
        return tmp.getTextBoxRect();
	}
	
	
	
	/**
	 * One shape definition plus the mutable parsing state used while building its outlines and
	 * text boxes. The cursors, hint list and outline list are rebuilt on each public call, so
	 * calls on the same instance must not overlap.
	 */
	private class ShapeXML implements IShapeOutline {
		private static final int PATH_PARSER_EXPECT_COMMAND = 0;
	    private static final int PATH_PARSER_EXPECT_OPERAND = 1;
	    private static final int PATH_PARSER_EXPECT_OPERAND_OR_COMMAND = 2;
	    private static final int PATH_PARSER_READY_TO_ADD_PATH_SEGMENT = 3;
		
		int id;
		String name;
		/**
		 * Width and height of the shape's coordinate space, returned for the formula arguments
		 * "width" and "height".
		 */
		int geoWidth = 21600;
		int geoHeight = 21600;
		Paint.Join joins;
		Paint.Cap endcaps;
		boolean shapedConcentricFill;	
		String pathFromXML;
	    String[] guideFormulas;
		int[] adjustmentValuesFromXML;
		int[] adjustmentValuesFromShape;
		String textBoxFromXML;
		/**
		 * Cursor into pathFromXML, shared by parseCommand and parseOperand and reset at the start
		 * of each parsePath.
		 */
		private int parseIndex = 0;
        private int parseIndexTextBox = 0;
		/**
		 * Current pen point handed to every PathHelper call; parsePath resets it to (0, 0).
		 */
		private PointF pathLatest;
		private Vector<Rect>  textBoxRectangle;
		/**
		 * Stays null until the first getMultipleOutline; then it gets one entry per "e" command,
		 * in outline order.
		 */
		private Vector<Integer> contourDrawingHints = null;
		/**
		 * Pending hint for the contour in progress: 0 normal, 1 after "nf", 2 after "ns". The last
		 * of these before an "e" wins, and "e" resets it to 0.
		 */
		private int drawingHintState = 0;
		private Vector<Shape> shapeOutlines = null;

		@Override
		public Vector<Shape> getMultipleOutline(AbstractShape shape) {
			loadAdjustmentValuesFromShape(shape);
			contourDrawingHints = new Vector<Integer>();
			shapeOutlines = new Vector<Shape>();
			parsePath();
			return shapeOutlines;
		}

        /**
         * Builds a fresh list on each call. Operands that reference adjustments read
         * adjustmentValuesFromShape, which only getMultipleOutline fills.
         */
        public Vector<Rect> getTextBoxRect() {
            textBoxRectangle = new Vector<Rect>();
            parsePathTextBox();
            return textBoxRectangle;
        }
        
        private void parsePathTextBox(){
            // each rectangle is given by four operands
            if (textBoxFromXML != null) {
                int l = textBoxFromXML.length();
                parseIndexTextBox = 0;
                // Consumes four operands per pass, so "0,0,21600,21600;" yields one Rect(0, 0,
                // 21600, 21600).
                while (parseIndexTextBox < l) {
                    int x1 = 0;
                    int y1 = 0;
                    int x2 = 0;
                    int y2 = 0;
                 
                    x1 = parseOperandTextBox();
                    y1 = parseOperandTextBox();
                    x2 = parseOperandTextBox();
                    y2 = parseOperandTextBox();
                    
                    Rect tmpRect = new Rect(x1, y1, x2, y2);
                    textBoxRectangle.add(tmpRect);

                }
            }            
        }
		
        /**
         * Returns {0}, meaning normal drawing, until an outline has been built. After that, it
         * returns one hint per closed contour.
         */
        public int[] getOutlineDrawingHints(){
            int[] def = null;
            if (contourDrawingHints == null) {
                def = new int[1];
                // normal drawing, no hint
                def[0] = 0;
            } else {
                def = new int[contourDrawingHints.size()];
                for (int i = 0; i < def.length; i++) {
                    def[i] = contourDrawingHints.get(i);
                }
            }
            return def;
        }
        
		private void parsePath() {
			String command = "";
			Path p = new Path();
			pathLatest = new PointF(0, 0);
			// Parser for Path

			// parsing starting from expecting commands

			// STEP 1 repairing input

			if (pathFromXML != null) {
				// The input is rewritten in place, so pathFromXML holds the repaired text after
				// the first call.
				pathFromXML = pathFromXML.replaceAll(",,", ",0,");
				// in some places write ',,' instead of ',0,'
				// case when ,, in the end not fixed

				pathFromXML = pathFromXML.replaceAll(",,", ",0,");
				// repeat this operation again if pathFromXML contain
				// sequence ,,,,,,,,,,,,,,,,,,

				// put as operand 0 if there is letter
				// ,h
				// ,n
				// ,c
				pathFromXML = pathFromXML.replaceAll(",([a-z])", ",0$1");

				// put as operand 0 if there is letter
				// when previous letter follows comma
				// h,
				pathFromXML = pathFromXML.replaceAll("([a-z]),", "$10,");

				// Inserts a separator after a single-digit formula reference wedged between stars:
				// "*5*7" becomes "*5,*7".
				pathFromXML = pathFromXML.replaceAll("\\*([0-9])\\*", "\\*$1,\\*");
				// A star right after a digit starts a new formula operand, so "10*3" becomes
				// "10,*3" and parseOperand sees two tokens.
				pathFromXML = pathFromXML.replaceAll("([0-9])\\*([0-9])", "$1,\\*$2");

				// Puts a ';' between a number and the next command letter, so parseOperand can
				// stop there: "0,10l" becomes "0,10;l".
				pathFromXML = pathFromXML.replaceAll("([0-9])([a-z])", "$1;$2");

				// State machine values: 0 reads a command, 1 reads the required operands, 2 reads
				// extra operands until a letter, and 3 emits the segment. For example,
				// "m0,10;l5,0;x" reads m and then 0 and 10, and emits m when it reaches 'l'. It
				// then reads l, 5 and 0, and emits l when it reaches 'x'.
				int state = 0; // expectCommand
				int argsExpected = 0;
				Vector<Integer> args = new Vector<Integer>();
				boolean isAnyArgs = false;
				int l = pathFromXML.length();

				parseIndex = 0;

				while (parseIndex < l) {
					int op;
					switch (state) {
					case PATH_PARSER_EXPECT_COMMAND: // state 0
						command = parseCommand();
						argsExpected = getArgsCount(command);
						// Zero-operand commands take effect at once and need no segment step.
						if (argsExpected == 0) {
						    if(command.equals("nf")){
						        // no fill
						        drawingHintState = 1;
						    }

			                if(command.equals("ns")){
	                            // no stroke
	                            drawingHintState = 2;
	                        }
						    
							if (command.equals("e")) {	
								contourDrawingHints.add(drawingHintState);
								drawingHintState = 0;
								// Each "e" finishes one contour as its own PathShape in the 21600
								// by 21600 space, and a new Path starts the next one.
								PathShape tmpShape = new PathShape(p, 21600, 21600);
	                            shapeOutlines.add(tmpShape);
								p = new Path();
							}
							if (command.equals("x")) {
								p.close();
							}
							state = PATH_PARSER_EXPECT_COMMAND;
						} else if (argsExpected < 0) {
							argsExpected = -argsExpected;
							isAnyArgs = true;
							args.clear();
							state = PATH_PARSER_EXPECT_OPERAND;
						} else {
							args.clear();
							state = PATH_PARSER_EXPECT_OPERAND;
						}
						break;
					case PATH_PARSER_EXPECT_OPERAND: // state 1
						op = parseOperand();
						argsExpected = argsExpected - 1;
						args.add(new Integer(op));
						if (argsExpected == 0) {
							if (!isAnyArgs) {
								// last operand parsed, need to add path segment
								state = PATH_PARSER_READY_TO_ADD_PATH_SEGMENT;
							} else {
								state = PATH_PARSER_EXPECT_OPERAND_OR_COMMAND;
							}
						} else {
							// Only logs when a letter appears too early. The next parseOperand
							// then reads that letter and the following text as a number, and
							// Integer.parseInt throws.
							if (Character.isLetter(pathFromXML.charAt(parseIndex))) {
								Log.log("Wrong number of operands (need " + argsExpected + " more)");
						    }
						}
						break;
					case PATH_PARSER_EXPECT_OPERAND_OR_COMMAND: // state 2
						// A letter marks the start of the next command. It is not consumed here,
						// because state 0 reads it after the segment is emitted.
						if (Character.isLetter(pathFromXML.charAt(parseIndex))) {
							// ready to add path segment
							state = PATH_PARSER_READY_TO_ADD_PATH_SEGMENT;
						} else {
							op = parseOperand();
							args.add(new Integer(op));
						}
						break;
					case PATH_PARSER_READY_TO_ADD_PATH_SEGMENT: // state 3
						addPathSegment(p, command, args);
						state = PATH_PARSER_EXPECT_COMMAND;
						break;
					}
				}
			}
		}

		/**
		 * Validates the operand count for each known command and then lets PathHelper append the
		 * geometry, using and updating the shared pen point. A count that fails validation drops
		 * the segment after logging, and an unknown command is logged and skipped.
		 */
		private void addPathSegment(Path p, String command, Vector<Integer> args) {
			if (command.equals("m")) {
				if (checkCommandArgs(command, args.size(), 2, 0))
					PathHelper.addPathM(p, pathLatest, args);
			} else if (command.equals("l")) {
				if (checkCommandArgs(command, args.size(), 2, 2))
					PathHelper.addPathL(p, pathLatest, args);
			} else if (command.equals("c")) {
				if (checkCommandArgs(command, args.size(), 6, 6))
					PathHelper.addPathC(p, pathLatest, args);
			} else if (command.equals("t")) {
				if (checkCommandArgs(command, args.size(), 2, 2))
					PathHelper.addPathT(p, pathLatest, args);
			} else if (command.equals("r")) {
				if (checkCommandArgs(command, args.size(), 2, 2))
					PathHelper.addPathR(p, pathLatest, args);
			} else if (command.equals("v")) {
				if (checkCommandArgs(command, args.size(), 6, 6))
					PathHelper.addPathV(p, pathLatest, args);
			} else if (command.equals("ae")) {
				if (checkCommandArgs(command, args.size(), 6, 6))
					PathHelper.addPathAE(p, pathLatest, args);
			} else if (command.equals("al")) {
				if (checkCommandArgs(command, args.size(), 6, 6))
					PathHelper.addPathAL(p, pathLatest, args);
			} else if (command.equals("at")) {
				if (checkCommandArgs(command, args.size(), 8, 8))
					PathHelper.addPathAT(p, pathLatest, args);
			} else if (command.equals("ar")) {
				if (checkCommandArgs(command, args.size(), 8, 8))
					PathHelper.addPathAR(p, pathLatest, args);
			} else if (command.equals("wa")) {
				if (checkCommandArgs(command, args.size(), 8, 8))
					PathHelper.addPathWA(p, pathLatest, args);
			} else if (command.equals("wr")) {
				if (checkCommandArgs(command, args.size(), 8, 8))
					PathHelper.addPathWR(p, pathLatest, args);
			} else if (command.equals("qx")) {
				if (checkCommandArgs(command, args.size(), 2, 2))
					PathHelper.addPathQX(p, pathLatest, args);
			} else if (command.equals("qy")) {
				if (checkCommandArgs(command, args.size(), 2, 2))
					PathHelper.addPathQY(p, pathLatest, args);
			} else if (command.equals("qb")) {
				// qb takes at least 4 operands and then grows in pairs, so 4, 6 and 8 pass while 5
				// fails.
				if (checkCommandArgs(command, args.size(), 4, 2))
					PathHelper.addPathQB(p, pathLatest, args);
			} else
				Log.error("Unknown command " + command);
		}

		/**
		 * Reads one token up to the next ',' or ';' and moves the cursor past that separator. A
		 * leading '*' makes the token a guide-formula index, so "*3," returns the value of
		 * guideFormulas[3]. A token that is not an integer throws NumberFormatException.
		 */
		private int parseOperand() {
			String opStr = "";
			int op = 0;
			boolean isArgumentEval = false;
			if (pathFromXML.charAt(parseIndex) == '*') {
				isArgumentEval = true;
				parseIndex++;
			}
			for (int i = parseIndex; i < pathFromXML.length(); i++) {
				// check for ',' and ';' sign to parse next token
				if (pathFromXML.charAt(i) == ',' || pathFromXML.charAt(i) == ';') {
					parseIndex = i + 1;
					break;
				}
				opStr += pathFromXML.charAt(i);
			}
			op = Integer.parseInt(opStr);
			if (isArgumentEval) {
				op = evaluateFormula(op);
			}
			return op;
		}
		
		/**
		 * Same token rules as parseOperand, but over textBoxFromXML with its own cursor.
		 */
		private int parseOperandTextBox() {
            String opStr = "";
            int op = 0;
            boolean isArgumentEval = false;
            if (textBoxFromXML.charAt(parseIndexTextBox) == '*') {
                isArgumentEval = true;
                parseIndexTextBox++;
            }
            for (int i = parseIndexTextBox; i < textBoxFromXML.length(); i++) {
                // check for ',' and ';' sign to parse next token
                if (textBoxFromXML.charAt(i) == ',' || textBoxFromXML.charAt(i) == ';') {
                    parseIndexTextBox = i + 1;
                    break;
                }
                opStr += textBoxFromXML.charAt(i);
            }
            op = Integer.parseInt(opStr);
            if (isArgumentEval) {
                op = evaluateFormula(op);
            }
            return op;
        }

		/**
		 * Positive is an exact count, negative is a repeated group of that size, 0 means no
		 * operands, and -1 marks a letter that is not a complete command. parseCommand relies on
		 * that -1 to join a second letter, for example "a" followed by "e".
		 */
		private int getArgsCount(String command) {
			return command.equals("m") ? 2 
					: command.equals("l") ? -2 // negative means repeated groups of that many operands
					: command.equals("c") ? -6 
					: command.equals("x") ? 0 
					: command.equals("e") ? 0 
					: command.equals("t") ? -2 
					: command.equals("r") ? -2 
					: command.equals("v") ? -6 
					: command.equals("nf")? 0
					: command.equals("ns")? 0
					: command.equals("ae") ? -6 
					: command.equals("al") ? -6 
					: command.equals("at") ? -8 
					: command.equals("ar") ? -8
					: command.equals("wa") ? -8 
					: command.equals("wr") ? -8 
					: command.equals("qx") ? -2 
					: command.equals("qy") ? -2 
					: command.equals("qb") ? -4 
							: -1; // -1 means undefined
		}

		/**
		 * Reads one letter and, unless that letter alone is a zero-operand command, also takes a
		 * following letter. So "nf" and "qb" become two-letter commands, while "x" and "e" stay
		 * single even when a letter follows.
		 */
		private String parseCommand() {
			char c = pathFromXML.charAt(parseIndex++);
			String command = "" + c;
			if (!Character.isLetter(c)) {
				// this case shouldn't occur
				Log.error("Expecting command letter, but read '" + c + "'");
			} else {
				int args = getArgsCount(command);
				boolean canSecondCharInCommand = true;
				if (args == 0) {
					canSecondCharInCommand = false;
				}
				if (canSecondCharInCommand && parseIndex < pathFromXML.length()) {
					char c1 = pathFromXML.charAt(parseIndex);
					if (Character.isLetter(c1)) {
						command = command + c1;
						parseIndex++;
					}
				}
			}
			return command;
		}

		/**
		 * Builds one adjustment slot per XML default. Each slot takes the XML value. When the
		 * shape has an entry at that index, the text after its first four characters is first
		 * parsed as an int, which throws if it is not numeric.
		 */
		private void loadAdjustmentValuesFromShape(AbstractShape asp) {
			adjustmentValuesFromShape = null;
			if (adjustmentValuesFromXML != null) {
				adjustmentValuesFromShape = new int[adjustmentValuesFromXML.length];
				for (int i = 0; i < adjustmentValuesFromXML.length; i++) {
					if (asp.getAdjustmentValues().size() > i) { 
						int result = Integer.parseInt(asp.getAdjustmentValues().get(i).substring(4));		
						result = adjustmentValuesFromXML[i];
						adjustmentValuesFromShape[i] = result;
					} else {
						adjustmentValuesFromShape[i] = adjustmentValuesFromXML[i];
					}
				}
			}
		}

		/**
		 * Indexes outside the formula list log an error and yield 0. Formula text is split on
		 * single spaces into a function name and its arguments.
		 */
		private int evaluateFormula(int n) {
			if (n >= 0 && n < guideFormulas.length) {
				String formula = guideFormulas[n];
				String[] formulaSplit = formula.split(" ");
				return evaluateFunction(formulaSplit);
			}
			Log.error("Formula " + n + " is not defined");
			return 0;
		}

		private int evaluateFunction(String[] str) {
			// Integer.MIN_VALUE marks that no known name matched. A function that really evaluates
			// to MIN_VALUE is therefore also reported as unknown and returns 0.
			int result = Integer.MIN_VALUE;
			if (str.length < 2) {
				if (str.length == 1) {
					Log.error("Function " + str[0] + " is wrong defined");
				} else {
					Log.error("Function not defined");
				}
				return 0;
			}
			
			String name = str[0];
			if (name.equals("val")) {
				if (!checkFunctionArgs(name, str.length - 1, 1))
					return 0;
				int a = evaluateArgument(str[1]);
				result = a;
			}
			
			if (name.equals("sum")) {
				if (!checkFunctionArgs(name, str.length - 1, 3))
					return 0;
				int a = evaluateArgument(str[1]);
				int b = evaluateArgument(str[2]);
				int c = evaluateArgument(str[3]);
				// Example: "sum width 0 5400" gives 21600 + 0 - 5400 = 16200.
				result = a + b - c;
			}
							
			if (name.equals("prod")) {
				if (!checkFunctionArgs(name, str.length - 1, 3)) 
					return 0;
				int a = evaluateArgument(str[1]);
				int b = evaluateArgument(str[2]);
				int c = evaluateArgument(str[3]);
				// Multiplies before dividing in int arithmetic, so "prod width 1 3" gives 21600 *
				// 1 / 3 = 7200. A c of 0 throws ArithmeticException.
				result = a * b / c;
			}

			if (name.equals("mid")) {
				if (!checkFunctionArgs(name, str.length - 1, 2)) 
					return  0;
				int a = evaluateArgument(str[1]);
				int b = evaluateArgument(str[2]);
				// Integer division truncates toward zero, so mid of 1 and 2 is 1.
				result = (a + b) / 2;	
			}
																			
			if (name.equals("abs")) {
				if (!checkFunctionArgs(name, str.length - 1, 1))
					return 0;
				int a = evaluateArgument(str[1]);
				result = Math.abs(a);
			}

			if (name.equals("min")) {
				if (!checkFunctionArgs(name, str.length - 1, 2))
					return 0;
				int a = evaluateArgument(str[1]);
				int b = evaluateArgument(str[2]);
				result = Math.min(a, b);
			}

			if (name.equals("max")) {
				if (!checkFunctionArgs(name, str.length - 1, 2))
					return 0;
				int a = evaluateArgument(str[1]);
				int b = evaluateArgument(str[2]);
				result = Math.max(a, b);
			}

			if (name.equals("if")) {
				if (!checkFunctionArgs(name, str.length - 1, 3))
					return 0;
				int a = evaluateArgument(str[1]);
				int b = evaluateArgument(str[2]);
				int c = evaluateArgument(str[3]);
				// Only a strictly positive a selects b; 0 selects c.
				if (a > 0) {
					result = b;
				} else {
					result = c;
				}
			}

			if (name.equals("sqrt")) {
				if (!checkFunctionArgs(name, str.length - 1, 1))
					return 0;
				int a = evaluateArgument(str[1]);
				result = (int) Math.sqrt(a);
			}

			if (name.equals("mod")) {
				if (!checkFunctionArgs(name, str.length - 1, 3))
					return 0;
				int a = evaluateArgument(str[1]);
				int b = evaluateArgument(str[2]);
				int c = evaluateArgument(str[3]);
				// Returns the truncated square root of a² + b² + c², computed in int arithmetic
				// before the root.
				result = (int) Math.sqrt(a * a + b * b + c * c);
			}
			
			if (name.equals("sin")) {
				if (!checkFunctionArgs(name, str.length - 1, 2))
					return 0;
				int a = evaluateArgument(str[1]);
				int b = evaluateArgument(str[2]);
				// b is taken in degrees, so "sin 100 30" gives (int) (100 * 0.5) = 50.
				result = (int) (a * Math.sin(Math.toRadians(b)));
			}

			
			if (name.equals("cos")) {
				if (!checkFunctionArgs(name, str.length - 1, 2))
					return 0;
				int a = evaluateArgument(str[1]);
				int b = evaluateArgument(str[2]);
				result = (int) (a * Math.cos(Math.toRadians(b)));
			}
			
			if (name.equals("tan")) {
				if (!checkFunctionArgs(name, str.length - 1, 2))
					return 0;
				int a = evaluateArgument(str[1]);
				int b = evaluateArgument(str[2]);
				result = (int) (a * Math.tan(Math.toRadians(b)));
			}

			if (name.equals("atan2")) {
				if (!checkFunctionArgs(name, str.length - 1, 2))
					return 0;
				int a = evaluateArgument(str[1]);
				int b = evaluateArgument(str[2]);
				// Note the order: atan2 receives (b, a). So a is the x component, and the angle
				// comes back in whole degrees.
				result = (int) Math.toDegrees(Math.atan2(b, a));
			}

			if (name.equals("sinatan2")) {
				if (!checkFunctionArgs(name, str.length - 1, 3))
					return 0;
				int a = evaluateArgument(str[1]);
				int b = evaluateArgument(str[2]);
				int c = evaluateArgument(str[3]);
				result = (int) (a * Math.sin(Math.atan2(c, b)));
			}
				
			if (name.equals("cosatan2")) {
				if (!checkFunctionArgs(name, str.length - 1, 3))
					return 0;
				int a = evaluateArgument(str[1]);
				int b = evaluateArgument(str[2]);
				int c = evaluateArgument(str[3]);
				result = (int) (a * Math.cos(Math.atan2(c, b)));
			}
			
			if (name.equals("sumangle")) {
				if (!checkFunctionArgs(name, str.length - 1, 3))
					return 0;
				int a = evaluateArgument(str[1]);
				int b = evaluateArgument(str[2]);
				int c = evaluateArgument(str[3]);
				// Negative angles are shifted up by one turn first: a = -90, b = 30, c = 0 gives
				// (270 + 30 - 0) % 360 = 300.
				if (a < 0) a = a + 360;
				if (b < 0) b = b + 360;
				if (c < 0) c = c + 360;
				result = (a + b - c) % 360;
			}
			
			if (name.equals("ellipse")) {
				if (!checkFunctionArgs(name, str.length - 1, 3))
					return 0;
				// Float operands keep a / b fractional. With a = 0, b = 100 and c = 50, the result
				// is 50.
				float a = evaluateArgument(str[1]);
				float b = evaluateArgument(str[2]);
				float c = evaluateArgument(str[3]);
				result = (int) (c * Math.sqrt(1 - (a / b) * (a / b)));
			}

			if (result == Integer.MIN_VALUE) { // Special case for wrong defined
												// function
				Log.error("Unknown function=" + name);
				return 0;
			}
			return result;
		}

		/**
		 * Recognized argument forms are "width", "height", "$" plus one digit for an adjustment,
		 * "*" plus digits for another formula (evaluated recursively), and plain digits. Anything
		 * else, including a leading minus sign, is logged and yields 0.
		 */
		private int evaluateArgument(String arg) {
			if (arg == null) {
				Log.error("Argument can't be null");
				return 0;
			} else if (arg.equals("width")) {
				return geoWidth;
			} else if (arg.equals("height")) {
				return geoHeight;
			} else if (arg.matches("\\$[0-9]")) {
				String n = arg.substring(1);
				return evaluateAdjustment(Integer.parseInt(n));
			} else if (arg.matches("\\*[0-9]+")) {
				String n = arg.substring(1);
				return evaluateFormula(Integer.parseInt(n));
			} else if (arg.matches("[0-9]+")) {
				return Integer.parseInt(arg);
			}
			Log.error("Wrong formed argument=" + arg);
			return 0;
		}

		private boolean checkFunctionArgs(String name, int real,
				int requered) {
			if (real != requered) {
				Log.error("Function " + name
						+ " has wrong number of arguments (got " + real
						+ " need " + requered + ")");
				return false;
			}
			return true;
		}

		/**
		 * With incRequered 0, the count must equal minRequered exactly. Otherwise (real -
		 * minRequered) must be a multiple of incRequered: for "l" (2, 2), 4 passes since (4 - 2) %
		 * 2 = 0, and 3 fails.
		 */
		private boolean checkCommandArgs(String name, int real,
				int minRequered, int incRequered) {
			if (real == minRequered || incRequered != 0) {
				if (incRequered == 0 || ((real - minRequered) % incRequered) == 0) {
					return true;
				}
				Log.error("Command "
					+ name + " has wrong number of arguments (got " + real
					+ " need " + minRequered + " + " + incRequered + "*)");
			} else
			    Log.error("Command " + name
					+ " has wrong number of arguments (got " + real
					+ " need " + minRequered + ")");
			return false;
		}

		/**
		 * Requires adjustmentValuesFromShape to be filled first by loadAdjustmentValuesFromShape.
		 * Magnitudes above 65536 are arithmetically shifted right by 16, so 5400 << 16 = 353894400
		 * comes back as 5400 with its sign kept.
		 */
		private int evaluateAdjustment(int n) {
			if (n < 0 || n >= adjustmentValuesFromShape.length) {
				Log.error("Adjustment " + n + " is not defined");
				return 0;
			}
			int result = adjustmentValuesFromShape[n];
			if (Math.abs(result) > 65536) {
				result = result >> 16;
			}
			return result;
		}

		/**
		 * Returns null for any shape; outlines come from getMultipleOutline.
		 */
		public Shape getOutline(AbstractShape shape) {
			return null;
		}
	}
}
