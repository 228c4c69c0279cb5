/*
 * Writes a tree of parsed XML stub objects back out as indented XML text. The OutputStream entry
 * point hands off to a recursive method that prints each element's start tag and attributes. It
 * then writes either the "text" attribute as content, the children one level deeper, or a
 * self-closing end. Namespace URIs become prefixes through a fixed table, and roundtrip holder
 * objects supply their roundtrip list in place of their ordinary children.
 */
package org.apache.poi.xslf.marshall;

import com.qo.android.utils.ForceCloseException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.utils.XMLSpecialCharsFilter;
import org.apache.poi.xslf.roundtrip.XSLFRoundtripHolderObject;

public final class XSLFMarshaller extends XPOIBaseMarshaller<XPOIStubObject> {
    /**
     * Maps the three known namespace URIs to their prefixes; elements from any other namespace
     * fall back to "ns" in marshall.
     */
    private static Map<String, String> namespaceSymbols = new HashMap<String, String>();
    static {
        namespaceSymbols.put("http://schemas.openxmlformats.org/presentationml/2006/main", "p");
        namespaceSymbols.put("http://schemas.openxmlformats.org/drawingml/2006/main", "a");
        namespaceSymbols.put("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "r");
    }

    @Override
    public void marshall( XPOIStubObject object, OutputStream os ) throws IOException, ClassNotFoundException,
            ForceCloseException {

        // The stream must really be a PrintStream; any other OutputStream fails this cast with a
        // ClassCastException.
        PrintStream ps = (PrintStream) os;
        marshall(object, ps, "");
    }

    /**
     * tab is the indentation of the current element; each level down adds two spaces, so a
     * grandchild of the root is written with four.
     */
    public void marshall( XPOIStubObject object, PrintStream os, String tab ) throws IOException, ClassNotFoundException,
            ForceCloseException {

        String namespace = namespaceSymbols.get(object.getFullName().getNamespace());
        String name = object.getFullName().getName();
        // Any other namespace gets the prefix "ns", declared on the element itself.
        String declaration = "";
        if (namespace == null) {
            namespace = "ns";
            declaration = " xmlns:ns=\"" + XMLSpecialCharsFilter.filter(object.getFullName().getNamespace()) + "\"";
        }

        os.print(tab + "<" + namespace + ":" + name + declaration);
        if (object.getAttributes() != null) {
            for ( String attr : object.getAttributes().keySet() ) {
                // The "text" entry is not a real attribute; it is written below as the element's
                // content instead.
                if (!attr.equals("text")) {
                    os.print(" " + attr + "=" + "\"" + XMLSpecialCharsFilter.filter(object.getAttribute(attr)) + "\"");
                }
            }
        }

        List<XPOIStubObject> children = null;
        if (object instanceof XSLFRoundtripHolderObject) {
            XSLFRoundtripHolderObject holder = (XSLFRoundtripHolderObject) object;
            children = holder.getRoundtrips();
        } else {
            children = object.getChildren();
        }

        String text = object.getAttribute("text");
        // Text content takes precedence: when it is present, children are not written at all and
        // the element closes on the same line.
        if (text != null) {
            os.println(">" + XMLSpecialCharsFilter.filter(text) + "</" + namespace + ":" + name + ">");
        } else if (children != null && !children.isEmpty()) {
            os.println(">");
            for ( XPOIStubObject child : children ) {
                marshall(child, os, tab + "  ");
            }
            os.println(tab + "</" + namespace + ":" + name + ">");
        } else {
            os.println("/>");
        }
    }

}
