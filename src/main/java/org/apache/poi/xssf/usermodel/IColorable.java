/*
 * Lets an element receive the color parsed for it, such as a border side.
 */
package org.apache.poi.xssf.usermodel;

public interface IColorable {
    void setColor(XPOIColor color);
}
