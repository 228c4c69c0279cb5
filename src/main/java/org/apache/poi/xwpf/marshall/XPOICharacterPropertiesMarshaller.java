/*
 * Writes character run properties as WordprocessingML. Each property that is set adds one element
 * to a buffer in a fixed order, and the buffer is wrapped in w:rPr only if something was written,
 * so fully unset properties produce no output. Shading goes through the public static
 * marshallShading, which can also write straight to any stream.
 */
package org.apache.poi.xwpf.marshall;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.commonxml.marshall.XPOIBaseMarshaller;
import org.apache.poi.commonxml.utils.XMLSpecialCharsFilter;
import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.IShading;

public class XPOICharacterPropertiesMarshaller extends XPOIBaseMarshaller<ICharacterProperties> {

    public XPOICharacterPropertiesMarshaller() {
    }

    @Override
    public void marshall(ICharacterProperties properties, OutputStream orgOs) throws IOException {

        // Elements go to a buffer first so the w:rPr wrapper can be left out when nothing is set.
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // Style id, font name and colour pass through XMLSpecialCharsFilter and are encoded as
        // UTF-8; the later values are written as given with the default charset.
        if (properties.getStyleId() != null && properties.getStyleId().length() > 0) {
            os.write(("<w:rStyle w:val=\"" + XMLSpecialCharsFilter.filter(properties.getStyleId()) + "\"/>").getBytes(StandardCharsets.UTF_8));
        }

        if (properties.getStringFontName() != null && properties.getStringFontName().length() > 0) {
            os.write(("<w:rFonts w:ascii=\"" + XMLSpecialCharsFilter.filter(properties.getStringFontName()) + "\"/>").getBytes(StandardCharsets.UTF_8));
        }

        // Each flag adds an empty element only when true; a false flag writes nothing rather than
        // an explicit off value.
        if (properties.isBooleanBold()) {
            os.write("<w:b/>".getBytes());
        }

        if (properties.isBooleanItalic()) {
            os.write("<w:i/>".getBytes());
        }

        if(properties.isBooleanCaps()){
            os.write("<w:caps/>".getBytes());
        }

        if(properties.isBooleanSmallCaps()){
            os.write("<w:smallCaps/>".getBytes());
        }
        if(properties.isBooleanStrike()){
            os.write("<w:strike/>".getBytes());
        }
        if(properties.isBooleanDoubleStrike()){
            os.write("<w:dstrike/>".getBytes());
        }

        if(properties.isBooleanOutline()){
            os.write("<w:outline/>".getBytes());
        }

        if(properties.isBooleanShadow()){
            os.write("<w:shadow/>".getBytes());
        }

        if(properties.isBooleanEmboss()){
            os.write("<w:emboss/>".getBytes());
        }

        // Engraved text is written as w:imprint.
        if(properties.isBooleanEngrave()){
            os.write("<w:imprint/>".getBytes());
        }

        if(properties.isBooleanVanish()){
            os.write("<w:vanish/>".getBytes());
        }

        if (properties.getStringFontColor() != null && properties.getStringFontColor().length() > 0) {
            os.write(("<w:color w:val=\"" + XMLSpecialCharsFilter.filter(properties.getStringFontColor()) + "\"/>").getBytes(StandardCharsets.UTF_8));
        }

        // Spacing and font size are rounded to the nearest whole number, so 22.5 becomes 23 and
        // -0.5 becomes 0.
        if(properties.getFloatSpacing() != 0){
            os.write(("<w:spacing w:val=\""+Math.round(properties.getFloatSpacing())+"\"/>").getBytes());
        }

        // A font size of zero counts as unset and is left out. The same applies to spacing above.
        if (properties.getFloatFontSize() != 0) {
            os.write(("<w:sz w:val=\"" +Math.round(properties.getFloatFontSize()) + "\"/>").getBytes());
        }

        if(properties.getStringHighlightColor() != null && properties.getStringHighlightColor().length()>0){
            os.write(("<w:highlight w:val=\""+properties.getStringHighlightColor()+"\"/>").getBytes());
        }

        if (properties.getStringUnderline() != null && properties.getStringUnderline().length() > 0) {
            os.write(("<w:u w:val=\"" + properties.getStringUnderline() + "\"/>").getBytes());
        }

        // A non-null shading always writes w:shd, even with no attributes, so shading alone is
        // enough to make the w:rPr wrapper appear.
        marshallShading(properties.getShading(), os);

        String verticalAlign = properties.getStringVerticalAlign();
        if (verticalAlign != null && verticalAlign.length() > 0) {
            os.write(("<w:vertAlign w:val=\"" + verticalAlign + "\"/>").getBytes());
        }

        if(properties.isRtl()){
            os.write("<w:rtl/>".getBytes());
        }

        // The bidi value becomes the w:bidi attribute of a w:lang element; no other language
        // attribute is written here.
        if(properties.getBidi()!=null && properties.getBidi().length()>0){
            os.write(("<w:lang w:bidi=\""+properties.getBidi()+"\"/>").getBytes());
        }

        if (os.size() > 0) {
            orgOs.write("<w:rPr>".getBytes());
            orgOs.write(os.toByteArray());
            orgOs.write("</w:rPr>".getBytes());
        }
    }

    /**
     * Writes one self-closing w:shd whose attributes are the non-empty shading values in a fixed
     * order. A null shading writes nothing, and a shading whose values are all empty writes
     * <w:shd/>.
     */
    public static void marshallShading(IShading shading, OutputStream os) throws IOException{
        if(shading!=null){
        os.write("<w:shd".getBytes());

        if(shading.getVal()!=null && shading.getVal().length()>0){
            os.write((" w:val=\""+shading.getVal()+"\"").getBytes());
        }

        if(shading.getColor()!=null && shading.getColor().length()>0){
            os.write((" w:color=\""+shading.getColor()+"\"").getBytes());
        }

        if(shading.getFill()!=null && shading.getFill().length()>0){
            os.write((" w:fill=\""+shading.getFill()+"\"").getBytes());
        }

        if(shading.getThemeColor()!=null && shading.getThemeColor().length()>0){
            os.write((" w:themeColor=\""+shading.getThemeColor()+"\"").getBytes());
        }

        if(shading.getThemeFill()!=null && shading.getThemeFill().length()>0){
            os.write((" w:themeFill=\""+shading.getThemeFill()+"\"").getBytes());
        }

        if(shading.getThemeFillShade()!=null && shading.getThemeFillShade().length()>0){
            os.write((" w:themeFillShade=\""+shading.getThemeFillShade()+"\"").getBytes());
        }

        if(shading.getThemeFillTint()!=null && shading.getThemeFillTint().length()>0){
            os.write((" w:themeFillTint=\""+shading.getThemeFillTint()+"\"").getBytes());
        }

        if(shading.getThemeShade()!=null && shading.getThemeShade().length()>0){
            os.write((" w:themeShade=\""+shading.getThemeShade()+"\"").getBytes());
        }

        os.write("/>".getBytes());
        }
    }
}
