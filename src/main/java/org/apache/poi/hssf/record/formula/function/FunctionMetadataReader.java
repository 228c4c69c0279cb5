package org.apache.poi.hssf.record.formula.function;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.apache.poi.hssf.record.formula.Ptg;

/**
 * Reads the function table that {@link FunctionMetadataRegistry} is built from, from the stream
 * the application hands in (its raw resource function_metadata). Each line that is not empty or a
 * "#" comment holds, tab-separated: index, name, minParams, maxParams, returnClass, paramClasses
 * (space-separated, "-" for none, "..." where the last one repeats), isVolatile, hasFootnote.
 */
public final class FunctionMetadataReader {

    private static InputStream functionMetadataIS;

    /**
     * Sets the stream the registry is read from. The registry is built once, from the first
     * stream set; a stream set after that is closed unread.
     */
    public static void setFunctionMetadataIS(InputStream is) throws IOException {
        if (functionMetadataIS != null) {
            is.close();
        } else {
            functionMetadataIS = is;
        }
    }

    public static FunctionMetadataRegistry createRegistry() {
        FunctionDataBuilder builder = new FunctionDataBuilder(400);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(functionMetadataIS, "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] fields = line.split("\t", -1);
                    // the last class given stands for the parameters past it, so "..." adds none
                    StringTokenizer params = new StringTokenizer(fields[5].replace("...", "").replace("-", ""));
                    byte[] paramClasses = new byte[params.countTokens()];
                    for (int i = 0; i < paramClasses.length; i++) {
                        paramClasses[i] = parseClass(params.nextToken());
                    }
                    builder.add(Integer.parseInt(fields[0]), fields[1], Integer.parseInt(fields[2]),
                            Integer.parseInt(fields[3]), parseClass(fields[4]), paramClasses, fields[7].length() > 0);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to read the function metadata", e);
        }
        return builder.build();
    }

    /** V is a value, A an array, R (or nothing given) a reference. */
    private static byte parseClass(String code) {
        return code.equals("V") ? Ptg.CLASS_VALUE : code.equals("A") ? Ptg.CLASS_ARRAY : Ptg.CLASS_REF;
    }
}
