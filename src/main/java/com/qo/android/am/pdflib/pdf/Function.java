/*
 * Parses a function object into an evaluator and evaluates it. parse reads /FunctionType and hands
 * the dictionary, or the stream with its dictionary, to the matching subclass; that subclass's
 * parse calls init for the shared /Domain and /Range fields and, after reporting through PDFError,
 * returns null on any invalid entry. transform clips each input to its domain pair, computes, and
 * clips each output to its range pair when a range was given. Nested functions, as in stitching,
 * go through the same parse, and clone copies the array fields so a copy can change independently
 * of its original.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * A PDF function: m inputs clipped to the domain, n outputs clipped to the range (when one is given).
 * Types: 0 sampled, 2 exponential, 3 stitching, 4 PostScript calculator; an array of 1-output functions
 * stands for one function giving their outputs together.
 */
abstract class Function implements Cloneable {
    static final int funcMaxInputs = 32;
    static final int funcMaxOutputs = 32;

    /**
     * Input and output counts; after init, n stays 0 when there is no /Range until a subclass sets
     * it.
     */
    int m;
    int n;
    /**
     * One {min, max} pair per input or output.
     */
    double[][] domain;
    double[][] range;
    boolean hasRange;

    static Function parse(Object funcObj) {
        PDFDict dict;
        if (funcObj instanceof PDFStream) {
            dict = ((PDFStream) funcObj).getDict();
        } else if (funcObj instanceof PDFDict) {
            dict = (PDFDict) funcObj;
        } else if (funcObj == "/Identity") {
            return new IdentityFunction();
        } else {
            PDFError.error(-1, "Expected function dictionary or stream");
            return null;
        }
        Object typeObj = dict.lookup("/FunctionType");
        if (!(typeObj instanceof Integer)) {
            PDFError.error(-1, "Function type is missing or wrong type");
            return null;
        }
        // Type 1 and any type above 4 reach the default, which reports and returns null.
        switch (((Integer) typeObj).intValue()) {
            case 0:
                return SampledFunction.parse(funcObj, dict);
            case 2:
                return ExponentialFunction.parse(dict);
            case 3:
                return StitchingFunction.parse(dict);
            case 4:
                return PostScriptFunction.parse(funcObj, dict);
            default:
                PDFError.error(-1, "Unimplemented function type (" + typeObj + ")");
                return null;
        }
    }

    /**
     * Reads /Domain (required) and /Range.
     */
    boolean init(PDFDict dict) {
        Object obj = dict.lookup("/Domain");
        if (!(obj instanceof PDFArray)) {
            PDFError.error(-1, "Function is missing domain");
            return false;
        }
        // An odd trailing element is ignored: /Domain [0 1 2] gives m = 1.
        m = ((PDFArray) obj).getLength() / 2;
        if (m > funcMaxInputs || m < 1) {
            PDFError.error(-1, "Functions with " + m + " inputs are unsupported");
            return false;
        }
        domain = readPairs((PDFArray) obj, m);
        if (domain == null) {
            PDFError.error(-1, "Illegal value in function domain array");
            return false;
        }
        hasRange = false;
        n = 0;
        obj = dict.lookup("/Range");
        if (obj instanceof PDFArray) {
            n = ((PDFArray) obj).getLength() / 2;
            if (n > funcMaxOutputs) {
                PDFError.error(-1, "Functions with " + n + " outputs are unsupported");
                return false;
            }
            range = readPairs((PDFArray) obj, n);
            if (range == null) {
                PDFError.error(-1, "Illegal value in function range array");
                return false;
            }
            hasRange = true;
        }
        return true;
    }

    /**
     * Reads count {min, max} pairs; any non-number returns null so that init can report it.
     */
    static double[][] readPairs(PDFArray a, int count) {
        double[][] pairs = new double[count][2];
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < 2; j++) {
                Object obj = a.get(2 * i + j);
                if (!(obj instanceof Number)) {
                    return null;
                }
                pairs[i][j] = ((Number) obj).doubleValue();
            }
        }
        return pairs;
    }

    /**
     * Copies this function's common fields into copy.
     */
    void clone(Function copy) {
        // Domain and range rows are copied one by one so the copy shares no arrays with this
        // function.
        copy.m = m;
        copy.n = n;
        copy.hasRange = hasRange;
        if (domain != null) {
            copy.domain = new double[domain.length][];
            for (int i = 0; i < domain.length; i++) {
                copy.domain[i] = domain[i].clone();
            }
        }
        if (range != null) {
            copy.range = new double[range.length][];
            for (int i = 0; i < range.length; i++) {
                copy.range[i] = range[i].clone();
            }
        }
    }

    public Object clone() {
        try {
            // super.clone copies fields shallowly; clone(copy) then replaces the shared arrays,
            // and subclasses add their own arrays on top.
            Function copy = (Function) super.clone();
            clone(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    int getInputSize() {
        return m;
    }

    int getOutputSize() {
        return n;
    }

    double clipIn(double x, int i) {
        // Example: with domain [0 1], 1.5 becomes 1 and -0.2 becomes 0.
        return x < domain[i][0] ? domain[i][0] : x > domain[i][1] ? domain[i][1] : x;
    }

    double clipOut(double x, int i) {
        if (!hasRange) {
            return x;
        }
        return x < range[i][0] ? range[i][0] : x > range[i][1] ? range[i][1] : x;
    }

    abstract void transform(double[] in, double[] out);

    /**
     * /Identity: outputs equal inputs.
     */
    static class IdentityFunction extends Function {
        /**
         * Advertises the maximum 32 inputs and outputs, each with domain [0 1], though transform
         * neither clips inputs nor has a range for outputs.
         */
        IdentityFunction() {
            m = n = funcMaxOutputs;
            domain = new double[m][];
            for (int i = 0; i < m; i++) {
                domain[i] = new double[] {0, 1};
            }
        }

        void transform(double[] in, double[] out) {
            // Copies as many values as the shortest of 32, in and out allows.
            for (int i = 0; i < funcMaxOutputs && i < in.length && i < out.length; i++) {
                out[i] = in[i];
            }
        }
    }

    /**
     * Type 2: out = C0 + x^N * (C1 - C0).
     */
    static class ExponentialFunction extends Function {
        double[] c0;
        double[] c1;
        double e;

        static Function parse(PDFDict dict) {
            ExponentialFunction f = new ExponentialFunction();
            if (!f.init(dict)) {
                return null;
            }
            if (f.m != 1) {
                PDFError.error(-1, "Exponential function with more than one input");
                return null;
            }
            Object c0Obj = dict.lookup("/C0");
            Object c1Obj = dict.lookup("/C1");
            // The output count comes from /C0, else /C1, else 1; a /Range must agree with it.
            int n = c0Obj instanceof PDFArray ? ((PDFArray) c0Obj).getLength()
                    : c1Obj instanceof PDFArray ? ((PDFArray) c1Obj).getLength() : 1;
            if (f.hasRange && f.n != n) {
                PDFError.error(-1, "Function's C0 array is wrong length");
                return null;
            }
            f.n = n;
            f.c0 = new double[n];
            f.c1 = new double[n];
            for (int i = 0; i < n; i++) {
                // Missing or non-number entries default to 0 for C0 and 1 for C1.
                f.c0[i] = 0;
                f.c1[i] = 1;
                if (c0Obj instanceof PDFArray && ((PDFArray) c0Obj).get(i) instanceof Number) {
                    f.c0[i] = ((Number) ((PDFArray) c0Obj).get(i)).doubleValue();
                }
                if (c1Obj instanceof PDFArray && ((PDFArray) c1Obj).get(i) instanceof Number) {
                    f.c1[i] = ((Number) ((PDFArray) c1Obj).get(i)).doubleValue();
                }
            }
            Object eObj = dict.lookup("/N");
            if (!(eObj instanceof Number)) {
                PDFError.error(-1, "Function has missing or invalid N");
                return null;
            }
            f.e = ((Number) eObj).doubleValue();
            return f;
        }

        public Object clone() {
            ExponentialFunction copy = (ExponentialFunction) super.clone();
            copy.c0 = c0.clone();
            copy.c1 = c1.clone();
            return copy;
        }

        void transform(double[] in, double[] out) {
            double x = clipIn(in[0], 0);
            // The e == 1 case skips Math.pow. Example: C0 [0], C1 [1], N 2 and input 0.5 give
            // 0.25.
            double t = e == 1 ? x : Math.pow(x, e);
            for (int i = 0; i < n; i++) {
                out[i] = clipOut(c0[i] + t * (c1[i] - c0[i]), i);
            }
        }
    }

    /**
     * Type 3: the domain split by /Bounds into pieces, each mapped by /Encode onto its function.
     */
    static class StitchingFunction extends Function {
        Function[] funcs;
        double[] bounds;
        double[] encode;

        static Function parse(PDFDict dict) {
            StitchingFunction f = new StitchingFunction();
            if (!f.init(dict)) {
                return null;
            }
            if (f.m != 1) {
                PDFError.error(-1, "Stitching function with more than one input");
                return null;
            }
            Object funcsObj = dict.lookup("/Functions");
            if (!(funcsObj instanceof PDFArray)) {
                PDFError.error(-1, "Missing 'Functions' entry in stitching function");
                return null;
            }
            int k = ((PDFArray) funcsObj).getLength();
            f.funcs = new Function[k];
            // bounds holds the domain's ends at both extremes around the k-1 /Bounds values, so
            // piece i spans bounds[i] to bounds[i+1].
            f.bounds = new double[k + 1];
            f.encode = new double[2 * k];
            for (int i = 0; i < k; i++) {
                // Each subfunction goes through the full parse, so any type, including another
                // stitching function, is allowed; each output count must match the first one's.
                if ((f.funcs[i] = Function.parse(((PDFArray) funcsObj).get(i))) == null) {
                    return null;
                }
                if (i > 0 && f.funcs[i].getOutputSize() != f.funcs[0].getOutputSize()) {
                    PDFError.error(-1, "Incompatible subfunctions in stitching function");
                    return null;
                }
            }
            Object boundsObj = dict.lookup("/Bounds");
            Object encodeObj = dict.lookup("/Encode");
            // An empty /Functions array would need a /Bounds of length -1, so it is always
            // rejected here.
            if (!(boundsObj instanceof PDFArray) || ((PDFArray) boundsObj).getLength() != k - 1
                    || !(encodeObj instanceof PDFArray) || ((PDFArray) encodeObj).getLength() != 2 * k) {
                PDFError.error(-1, "Missing or invalid 'Bounds' or 'Encode' entry in stitching function");
                return null;
            }
            f.bounds[0] = f.domain[0][0];
            for (int i = 1; i < k; i++) {
                Object b = ((PDFArray) boundsObj).get(i - 1);
                if (!(b instanceof Number)) {
                    return null;
                }
                f.bounds[i] = ((Number) b).doubleValue();
            }
            f.bounds[k] = f.domain[0][1];
            for (int i = 0; i < 2 * k; i++) {
                Object e = ((PDFArray) encodeObj).get(i);
                if (!(e instanceof Number)) {
                    return null;
                }
                f.encode[i] = ((Number) e).doubleValue();
            }
            // Without /Range, the output count comes from the subfunctions.
            if (!f.hasRange) {
                f.n = f.funcs[0].getOutputSize();
            }
            return f;
        }

        public Object clone() {
            StitchingFunction copy = (StitchingFunction) super.clone();
            copy.funcs = new Function[funcs.length];
            for (int i = 0; i < funcs.length; i++) {
                copy.funcs[i] = (Function) funcs[i].clone();
            }
            copy.bounds = bounds.clone();
            copy.encode = encode.clone();
            return copy;
        }

        void transform(double[] in, double[] out) {
            double x = clipIn(in[0], 0);
            int k = funcs.length;
            int i = 0;
            // Finds the first piece whose upper bound is above x; the last piece takes everything
            // up to the domain end.
            while (i < k - 1 && x >= bounds[i + 1]) {
                i++;
            }
            double d = bounds[i + 1] - bounds[i];
            // Maps x linearly from the piece onto its /Encode pair; an empty piece takes the
            // pair's first value. Example: domain [0 1], /Bounds [0.5], /Encode [0 1 0 1] and x
            // 0.75 choose piece 1 and give t = 0.5.
            double t = d == 0 ? encode[2 * i] : encode[2 * i] + (x - bounds[i]) * (encode[2 * i + 1] - encode[2 * i]) / d;
            double[] in1 = {t};
            funcs[i].transform(in1, out);
            // The subfunction's outputs are clipped again by this function's range, if it has one.
            for (int j = 0; j < n; j++) {
                out[j] = clipOut(out[j], j);
            }
        }
    }
}
