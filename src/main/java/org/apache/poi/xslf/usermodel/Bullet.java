package org.apache.poi.xslf.usermodel;

import java.io.Serializable;

import org.apache.poi.xslf.model.Color;

public class Bullet implements Serializable {
    /**
     * U+2022, the Unicode bullet character.
     */
    public static final char DEFAULT_BULLET = '\u2022';

    private boolean autoNum;
    /**
     * Stored as given; nothing in this class advances the counter.
     */
    private int autonumCounter = 0;
    private String bulletTypeFace;
    private Color bulletColor;
    private String bulletChar;
    private int bulletPitchFamily;
    private int bulletCharset;
    private int bulletLevel;
    private int bulletSize;
    private int autonumStartAt = 0;
    private int autonumType = 3;

    public Bullet() {
        super();
    }

    /**
     * Copy constructor
     */
    public Bullet(Bullet bullet) {
        autoNum = bullet.autoNum;
        autonumCounter = bullet.autonumCounter;
        bulletTypeFace = bullet.bulletTypeFace;
        bulletColor = bullet.bulletColor;
        bulletChar = bullet.bulletChar;
        bulletPitchFamily = bullet.bulletPitchFamily;
        bulletCharset = bullet.bulletCharset;
        bulletLevel = bullet.bulletLevel;
        bulletSize = bullet.bulletSize;
        setAutonumType(bullet.getAutonumType());
        autonumStartAt = bullet.autonumStartAt;
    }

    // Read-Write Bullet information STARTS

    /**
     * set the bullet level of this paragraph
     *
     * @param level the bullet level
     */
    public void setBulletLevel(int level) {
        this.bulletLevel = level;
    }

    /**
     * Get the bullet level of this paragraph
     *
     * @return the bullet level
     */
    public int getBulletLevel() {
        return this.bulletLevel;
    }

    /**
     * set a bullet char for this paragraph
     *
     * @param bulletChar the bullet char to set
     */
    public void setBulletChar(String bulletChar) {
        this.bulletChar = bulletChar;
    }

    /**
     * get teh bullet char fo this paragraph
     *
     * @return the bullet char
     */
    public String getBulletChar() {
        return this.bulletChar;
    }

    /**
     * set the bullet pitch family of this paragraph.
     *
     * @param pitch - the pitch family of the bullet.
     */
    public void setBulletPitchFamily(int pitch) {
        this.bulletPitchFamily = pitch;
    }

    /**
     * Get the bullet pitch of this paragraph
     *
     * @return the pitch family of the bullet
     */
    public int getBulletPitchFamily() {
        return this.bulletPitchFamily;
    }

    /**
     * Set the bullet char set.
     *
     * @param charSet the char set of this bullet.
     */
    public void setBulletCharset(int charSet) {
        this.bulletCharset = charSet;
    }

    /**
     * Get the bullet char set.
     *
     * @return the char set of this bullet.
     */
    public int getBulletCharset() {
        return this.bulletCharset;
    }

    /**
     * set the bullet typeface for this paragraph
     *
     * @param typeFace the font typeface
     */
    public void setBulletTypeFace(String typeFace) {
        this.bulletTypeFace = typeFace;
    }

    /**
     * Get the bullet typeface of this paragraph
     *
     * @return the bullet type face.
     */
    public String getBulletTypeFace() {
        return this.bulletTypeFace;
    }

    /**
     * set the bullet size percentage for this paragraph
     *
     * @param sizePct size Percentage fore word
     */
    public void setBulletSize(int sizePct) {
        // Stored as given; no range check is made on the percentage.
        this.bulletSize = sizePct;
    }

    /**
     * get the bullet size percentage
     *
     * @return bullet size percentage
     */
    public int getBulletSize() {
        return this.bulletSize;
    }

    /**
     * set the bullet color for this paragraph
     *
     * @param bulletColor the bullet color
     */
    public void setBulletColor(Color bulletColor) {
        this.bulletColor = bulletColor;
    }

    /**
     * get the bullet color
     */
    public Color getBulletColor() {
        return this.bulletColor;
    }

    // Read-Write Bullet information ENDS

    // read-write autonum information

    /**
     * Is this paragraph being bulleted with auto number
     *
     * @param autoNum Auto number autoNum property (Paragraph is Automatically Numbered)
     */
    public void setAutoNum(boolean autoNum) {
        this.autoNum = autoNum;
    }

    /**
     * is this being bulleted with auto number
     *
     * @return true if it is autonumeric based, aternatively false
     */
    public boolean isAutoNum() {
        return this.autoNum;
    }

    /**
     * Callers keep the running number here; the value is neither checked nor derived from
     * autonumStartAt.
     */
    public void setAutonumCounter(int autonumCounter) {
        this.autonumCounter = autonumCounter;
    }

    public int getAutonumCounter() {
        return autonumCounter;
    }

    /**
     * get the autonum type
     *
     * @return the autonum type
     */
    public int getAutonumType() {
        return autonumType;
    }

    public void setAutonumType(int autonumType) {
        this.autonumType = autonumType;
    }

    /**
     * set the autonum startAt or nr of entry
     *
     * @param startAt the startAt value to set
     */
    public void setAutonumStartAt(int startAt) {
        // Stored as given; the counter is not reset to this value.
        autonumStartAt = startAt;
    }

    /**
     * get the autonum startAt or nr of entry
     *
     * @return the startAt value
     */
    public int getAutonumStartAt() {
        return autonumStartAt;
    }
}
