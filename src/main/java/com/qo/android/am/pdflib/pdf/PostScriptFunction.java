/*
 * Runs a Type 4 function: parse turns the stream's text into nested Object arrays (Double numbers,
 * interned operator names, Object[] procedures), and transform runs that code on a fresh stack of
 * doubles for each call. Booleans live on the stack as 1 and 0, so comparisons, "if" and "ifelse"
 * share the number stack. Inputs go in through clipIn and outputs come out through clipOut, both
 * inherited from Function along with m and n.
 */
package com.qo.android.am.pdflib.pdf;

import java.util.Vector;

/**
 * Type 4 function: a PostScript calculator program { ... } run on a stack of numbers and booleans.
 */
class PostScriptFunction extends Function {
    /**
     * Each transform call gets its own stack of this many slots.
     */
    private static final int stackSize = 100;

    /**
     * Nested procedures appear as Object[] elements within this array.
     */
    private Object[] code;

    static Function parse(Object funcObj, PDFDict dict) {
        PostScriptFunction f = new PostScriptFunction();
        if (!f.init(dict)) {
            return null;
        }
        if (!f.hasRange) {
            PDFError.error(-1, "Type 4 function is missing range");
            return null;
        }
        if (!(funcObj instanceof PDFStream)) {
            PDFError.error(-1, "Type 4 function isn't a stream");
            return null;
        }
        PDFStream str = (PDFStream) funcObj;
        StringBuffer text = new StringBuffer();
        // Reads the whole stream as text, one char per byte.
        str.reset();
        int c;
        while ((c = str.getChar()) != -1) {
            text.append((char) c);
        }
        str.close();
        // Braces are padded with spaces so that "{2 mul}" splits into "{", "2", "mul", "}".
        String[] tokens = text.toString().replace("{", " { ").replace("}", " } ").trim().split("\\s+");
        int[] pos = {0};
        if (tokens.length == 0 || !tokens[0].equals("{")) {
            PDFError.error(-1, "Expected '{' at start of PostScript function");
            return null;
        }
        pos[0] = 1;
        // pos is a one-element array so the recursive calls share one token index.
        f.code = parseProc(tokens, pos);
        if (f.code == null) {
            PDFError.error(-1, "Bad PostScript function");
            return null;
        }
        return f;
    }

    /**
     * Reads tokens up to the matching "}" and returns them; running out of tokens first gives
     * null, which rejects the whole function.
     */
    private static Object[] parseProc(String[] tokens, int[] pos) {
        Vector ops = new Vector();
        while (pos[0] < tokens.length) {
            String tok = tokens[pos[0]++];
            if (tok.equals("}")) {
                return ops.toArray();
            }
            if (tok.equals("{")) {
                Object[] proc = parseProc(tokens, pos);
                if (proc == null) {
                    return null;
                }
                ops.addElement(proc);
            } else if (tok.length() > 0 && (Character.isDigit(tok.charAt(0)) || "+-.".indexOf(tok.charAt(0)) >= 0)) {
                try {
                    ops.addElement(Double.valueOf(tok));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else {
                // Interning lets exec compare names such as "if" with ==.
                ops.addElement(tok.intern());
            }
        }
        return null;
    }

    public Object clone() {
        return super.clone();
    }

    /**
     * Inputs are pushed in order, so in[0] lies deepest. Any RuntimeException while running, such
     * as an index past the stack's 100 slots or below its bottom, is logged, and outputs are taken
     * from what remains.
     */
    void transform(double[] in, double[] out) {
        double[] stack = new double[stackSize];
        int[] sp = {0};
        for (int i = 0; i < m; i++) {
            stack[sp[0]++] = clipIn(in[i], i);
        }
        try {
            exec(code, stack, sp);
        } catch (RuntimeException e) {
            PDFError.error(-1, "Error in PostScript function: " + e);
        }
        // Outputs pop from the top, so the top value goes to out[n-1]. Example: n = 3 with a b c
        // left gives out = {a, b, c}; slots with nothing left get 0 before clipOut.
        for (int i = n - 1; i >= 0; i--) {
            out[i] = clipOut(sp[0] > 0 ? stack[--sp[0]] : 0, i);
        }
    }

    private static void exec(Object[] proc, double[] s, int[] sp) {
        for (int i = 0; i < proc.length; i++) {
            Object op = proc[i];
            if (op instanceof Double) {
                s[sp[0]++] = ((Double) op).doubleValue();
                continue;
            }
            if (op instanceof Object[]) {
                // a procedure is followed by "if", or by another procedure and "ifelse"
                if (i + 1 < proc.length && proc[i + 1] == "if") {
                    // Any nonzero value counts as true.
                    if (s[--sp[0]] != 0) {
                        exec((Object[]) op, s, sp);
                    }
                    i++;
                } else if (i + 2 < proc.length && proc[i + 1] instanceof Object[] && proc[i + 2] == "ifelse") {
                    // The first procedure runs on true, the second on false; a procedure with
                    // neither "if" nor "ifelse" after it is skipped.
                    exec(s[--sp[0]] != 0 ? (Object[]) op : (Object[]) proc[i + 1], s, sp);
                    i += 2;
                }
                continue;
            }
            String name = (String) op;
            int t = sp[0];
            double a;
            double b;
            // t is the stack height before the operator; binary operators write into t-2 and drop
            // one slot.
            switch (name) {
                case "abs": s[t - 1] = Math.abs(s[t - 1]); break;
                case "add": s[t - 2] += s[t - 1]; sp[0]--; break;
                case "sub": s[t - 2] -= s[t - 1]; sp[0]--; break;
                case "mul": s[t - 2] *= s[t - 1]; sp[0]--; break;
                // Division by zero gives 0 instead of infinity.
                case "div": s[t - 2] = s[t - 1] == 0 ? 0 : s[t - 2] / s[t - 1]; sp[0]--; break;
                // Both operands are truncated to long first: 7 2 idiv gives 3, 7 2 mod gives 1; a
                // zero divisor gives 0.
                case "idiv": s[t - 2] = (long) s[t - 1] == 0 ? 0 : (long) s[t - 2] / (long) s[t - 1]; sp[0]--; break;
                case "mod": s[t - 2] = (long) s[t - 1] == 0 ? 0 : (long) s[t - 2] % (long) s[t - 1]; sp[0]--; break;
                case "neg": s[t - 1] = -s[t - 1]; break;
                case "ceiling": s[t - 1] = Math.ceil(s[t - 1]); break;
                case "floor": s[t - 1] = Math.floor(s[t - 1]); break;
                // Halves round up: 2.5 gives 3, -2.5 gives -2.
                case "round": s[t - 1] = Math.floor(s[t - 1] + 0.5); break;
                case "truncate": s[t - 1] = (long) s[t - 1]; break;
                case "sqrt": s[t - 1] = Math.sqrt(s[t - 1]); break;
                // Angles are in degrees: 90 sin gives 1.
                case "sin": s[t - 1] = Math.sin(Math.toRadians(s[t - 1])); break;
                case "cos": s[t - 1] = Math.cos(Math.toRadians(s[t - 1])); break;
                case "atan":
                    // The result is in degrees, in 0..360: 1 1 atan gives 45, and -1 0 atan gives
                    // -90 + 360 = 270.
                    a = Math.toDegrees(Math.atan2(s[t - 2], s[t - 1]));
                    s[t - 2] = a < 0 ? a + 360 : a;
                    sp[0]--;
                    break;
                case "exp": s[t - 2] = Math.pow(s[t - 2], s[t - 1]); sp[0]--; break;
                case "ln": s[t - 1] = Math.log(s[t - 1]); break;
                case "log": s[t - 1] = Math.log10(s[t - 1]); break;
                case "cvi": s[t - 1] = (long) s[t - 1]; break;
                case "cvr": break;
                case "eq": s[t - 2] = s[t - 2] == s[t - 1] ? 1 : 0; sp[0]--; break;
                case "ne": s[t - 2] = s[t - 2] != s[t - 1] ? 1 : 0; sp[0]--; break;
                case "gt": s[t - 2] = s[t - 2] > s[t - 1] ? 1 : 0; sp[0]--; break;
                case "ge": s[t - 2] = s[t - 2] >= s[t - 1] ? 1 : 0; sp[0]--; break;
                case "lt": s[t - 2] = s[t - 2] < s[t - 1] ? 1 : 0; sp[0]--; break;
                case "le": s[t - 2] = s[t - 2] <= s[t - 1] ? 1 : 0; sp[0]--; break;
                case "and": s[t - 2] = (long) s[t - 2] & (long) s[t - 1]; sp[0]--; break;
                case "or": s[t - 2] = (long) s[t - 2] | (long) s[t - 1]; sp[0]--; break;
                case "xor": s[t - 2] = (long) s[t - 2] ^ (long) s[t - 1]; sp[0]--; break;
                // 0 and 1 flip as booleans; any other value gets a bitwise complement, so 5 not
                // gives -6.
                case "not": s[t - 1] = s[t - 1] == 0 ? 1 : s[t - 1] == 1 ? 0 : ~(long) s[t - 1]; break;
                case "bitshift":
                    b = s[t - 1];
                    // A positive count shifts left, a negative one right: 1 3 bitshift gives 8, 8
                    // -2 bitshift gives 2.
                    s[t - 2] = b >= 0 ? (long) s[t - 2] << (int) b : (long) s[t - 2] >> (int) -b;
                    sp[0]--;
                    break;
                case "true": s[sp[0]++] = 1; break;
                case "false": s[sp[0]++] = 0; break;
                case "dup": s[t] = s[t - 1]; sp[0]++; break;
                case "pop": sp[0]--; break;
                case "exch": a = s[t - 1]; s[t - 1] = s[t - 2]; s[t - 2] = a; break;
                case "copy": {
                    // Pops k and duplicates the top k values: 1 2 2 copy gives 1 2 1 2.
                    int k = (int) s[--sp[0]];
                    System.arraycopy(s, sp[0] - k, s, sp[0], k);
                    sp[0] += k;
                    break;
                }
                // Pops n and pushes the value n below it: a b c 2 index gives a b c a.
                case "index": s[t - 1] = s[t - 2 - (int) s[t - 1]]; break;
                case "roll": {
                    // Pops the shift j, then the count k; element x of the top k moves to slot (x
                    // + j) mod k. Example: a b c 3 1 roll gives c a b.
                    int j = (int) s[--sp[0]];
                    int k = (int) s[--sp[0]];
                    if (k > 0) {
                        double[] tmp = new double[k];
                        for (int x = 0; x < k; x++) {
                            tmp[((x + j) % k + k) % k] = s[sp[0] - k + x];
                        }
                        System.arraycopy(tmp, 0, s, sp[0] - k, k);
                    }
                    break;
                }
                default:
                    PDFError.error(-1, "Unknown operator '" + name + "' in PostScript function");
                    break;
            }
        }
    }
}
