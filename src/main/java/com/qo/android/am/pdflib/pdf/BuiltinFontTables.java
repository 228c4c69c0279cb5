/*
 * Builds a BuiltinFont for each of the 14 standard fonts on first request, from three parallel
 * static tables (names, metrics, widths) indexed 0..13. getBuiltinFont parses a font's width
 * string into a Hashtable keyed by glyph name, picks its encoding and caches the result in fonts.
 * It also attaches built-in outlines from an RgxFontDict once setRgxFontDict has supplied one.
 * Both methods that change state lock the same instance, so two threads never build one slot at
 * once and the outline dictionary is read consistently.
 */
package com.qo.android.am.pdflib.pdf;

import com.qo.android.am.pdflib.render.RgxFontDict;

import java.util.Hashtable;

/**
 * The metrics of the 14 standard fonts (ascent, descent, bounding box, glyph widths in 1/1000 em),
 * generated from metric-compatible AFM files, and the substitutes for fonts that are not embedded.
 */
class BuiltinFontTables {
    static BuiltinFontTables obj;

    /**
     * Substitute by index: 0 fixed-width, 4 sans-serif, 8 serif; +2 bold, +1 italic.
     */
    static int[] fontSubst = {0, 3, 1, 2, 4, 7, 5, 6, 12, 11, 9, 10};

    /**
     * This array runs parallel to metrics, widths and the fonts cache: position i in each is the
     * same font. A font that is added or moved must be added or moved in all of them, and the
     * encoding choice in getBuiltinFont also relies on positions 8 and 13. Read as positions here,
     * the fontSubst values follow its comment: slot 8+2+1 = 11 (serif, bold, italic) holds 10,
     * Times-BoldItalic, and slot 4+1 = 5 holds 7, Helvetica-Oblique.
     */
    private static final String[] names = {
        "Courier", "Courier-Bold", "Courier-BoldOblique", "Courier-Oblique", "Helvetica", "Helvetica-Bold", "Helvetica-BoldOblique", "Helvetica-Oblique", "Symbol", "Times-Bold", "Times-BoldItalic", "Times-Italic", "Times-Roman", "ZapfDingbats"
    };

    // ascent, descent, bbox (4) per font
    private static final int[][] metrics = {
        {603, -182, -161, -317, 761, 933},
        {603, -196, -161, -393, 761, 1007},
        {603, -196, -161, -393, 844, 997},
        {603, -182, -161, -317, 792, 933},
        {729, -218, -210, -299, 1032, 1075},
        {729, -218, -188, -307, 1069, 1070},
        {729, -218, -144, -309, 1196, 1073},
        {729, -213, -144, -284, 1154, 1070},
        {1010, -293, -180, -293, 1090, 1010},
        {676, -205, -168, -341, 1079, 1044},
        {699, -205, -200, -324, 1154, 972},
        {683, -205, -169, -270, 1085, 951},
        {683, -217, -168, -281, 1000, 1053},
        {819, -144, -1, -144, 981, 819},
    };

    // "glyph width" pairs of the four Courier fonts, which share them
    private static final String COURIER =
        "space 600 exclam 600 quotedbl 600 numbersign 600 dollar 600 percent 600 ampersand 600 quoteright 600"
            + " parenleft 600 parenright 600 asterisk 600 plus 600 comma 600 hyphen 600 period 600 slash 600 zero 6"
            + "00 one 600 two 600 three 600 four 600 five 600 six 600 seven 600 eight 600 nine 600 colon 600 semico"
            + "lon 600 less 600 equal 600 greater 600 question 600 at 600 A 600 B 600 C 600 D 600 E 600 F 600 G 600"
            + " H 600 I 600 J 600 K 600 L 600 M 600 N 600 O 600 P 600 Q 600 R 600 S 600 T 600 U 600 V 600 W 600 X 6"
            + "00 Y 600 Z 600 bracketleft 600 backslash 600 bracketright 600 asciicircum 600 underscore 600 quotele"
            + "ft 600 a 600 b 600 c 600 d 600 e 600 f 600 g 600 h 600 i 600 j 600 k 600 l 600 m 600 n 600 o 600 p 6"
            + "00 q 600 r 600 s 600 t 600 u 600 v 600 w 600 x 600 y 600 z 600 braceleft 600 bar 600 braceright 600 "
            + "asciitilde 600 exclamdown 600 cent 600 sterling 600 fraction 600 yen 600 florin 600 section 600 curr"
            + "ency 600 quotesingle 600 quotedblleft 600 guillemotleft 600 guilsinglleft 600 guilsinglright 600 fi "
            + "600 fl 600 endash 600 dagger 600 daggerdbl 600 periodcentered 600 paragraph 600 bullet 600 quotesing"
            + "lbase 600 quotedblbase 600 quotedblright 600 guillemotright 600 ellipsis 600 perthousand 600 questio"
            + "ndown 600 grave 600 acute 600 circumflex 600 tilde 600 macron 600 breve 600 dotaccent 600 dieresis 6"
            + "00 ring 600 cedilla 600 hungarumlaut 600 ogonek 600 caron 600 emdash 600 AE 600 ordfeminine 600 Lsla"
            + "sh 600 Oslash 600 OE 600 ordmasculine 600 ae 600 dotlessi 600 lslash 600 oslash 600 oe 600 germandbl"
            + "s 600 Aacute 600 Acircumflex 600 Adieresis 600 Agrave 600 Aring 600 Atilde 600 Ccedilla 600 Delta 60"
            + "0 Eacute 600 Ecircumflex 600 Edieresis 600 Egrave 600 Eth 600 Euro 600 Iacute 600 Icircumflex 600 Id"
            + "ieresis 600 Igrave 600 Ntilde 600 Oacute 600 Ocircumflex 600 Odieresis 600 Ograve 600 Otilde 600 Sca"
            + "ron 600 Thorn 600 Uacute 600 Ucircumflex 600 Udieresis 600 Ugrave 600 Yacute 600 Ydieresis 600 Zcaro"
            + "n 600 aacute 600 acircumflex 600 adieresis 600 agrave 600 approxequal 600 aring 600 atilde 600 broke"
            + "nbar 600 ccedilla 600 copyright 600 degree 600 divide 600 eacute 600 ecircumflex 600 edieresis 600 e"
            + "grave 600 eth 600 greaterequal 600 iacute 600 icircumflex 600 idieresis 600 igrave 600 infinity 600 "
            + "integral 600 lessequal 600 logicalnot 600 lozenge 600 minus 600 mu 600 multiply 600 notequal 600 nti"
            + "lde 600 oacute 600 ocircumflex 600 odieresis 600 ograve 600 onehalf 600 onequarter 600 onesuperior 6"
            + "00 otilde 600 partialdiff 600 pi 600 plusminus 600 product 600 radical 600 registered 600 scaron 600"
            + " summation 600 thorn 600 threequarters 600 threesuperior 600 trademark 600 twosuperior 600 uacute 60"
            + "0 ucircumflex 600 udieresis 600 ugrave 600 yacute 600 ydieresis 600 zcaron 600";

    // "glyph width" pairs of Helvetica and Helvetica-Bold; their oblique fonts differ only in pi
    private static final String HELVETICA =
        "space 278 exclam 278 quotedbl 355 numbersign 556 dollar 556 percent 889 ampersand 667 quoteright 222"
            + " parenleft 333 parenright 333 asterisk 389 plus 584 comma 278 hyphen 333 period 278 slash 278 zero 5"
            + "56 one 556 two 556 three 556 four 556 five 556 six 556 seven 556 eight 556 nine 556 colon 278 semico"
            + "lon 278 less 584 equal 584 greater 584 question 556 at 1015 A 667 B 667 C 722 D 722 E 667 F 611 G 77"
            + "8 H 722 I 278 J 500 K 667 L 556 M 833 N 722 O 778 P 667 Q 778 R 722 S 667 T 611 U 722 V 667 W 944 X "
            + "667 Y 667 Z 611 bracketleft 278 backslash 278 bracketright 278 asciicircum 469 underscore 556 quotel"
            + "eft 222 a 556 b 556 c 500 d 556 e 556 f 278 g 556 h 556 i 222 j 222 k 500 l 222 m 833 n 556 o 556 p "
            + "556 q 556 r 333 s 500 t 278 u 556 v 500 w 722 x 500 y 500 z 500 braceleft 334 bar 260 braceright 334"
            + " asciitilde 584 exclamdown 333 cent 556 sterling 556 fraction 278 yen 556 florin 556 section 556 cur"
            + "rency 556 quotesingle 191 quotedblleft 333 guillemotleft 556 guilsinglleft 333 guilsinglright 333 fi"
            + " 500 fl 500 endash 556 dagger 556 daggerdbl 556 periodcentered 278 paragraph 537 bullet 350 quotesin"
            + "glbase 222 quotedblbase 333 quotedblright 333 guillemotright 556 ellipsis 1000 perthousand 1000 ques"
            + "tiondown 611 grave 333 acute 333 circumflex 333 tilde 333 macron 333 breve 333 dotaccent 333 dieresi"
            + "s 333 ring 333 cedilla 333 hungarumlaut 333 ogonek 333 caron 333 emdash 1000 AE 1000 ordfeminine 370"
            + " Lslash 556 Oslash 778 OE 1000 ordmasculine 365 ae 889 dotlessi 278 lslash 222 oslash 611 oe 944 ger"
            + "mandbls 611 Aacute 667 Acircumflex 667 Adieresis 667 Agrave 667 Aring 667 Atilde 667 Ccedilla 722 De"
            + "lta 612 Eacute 667 Ecircumflex 667 Edieresis 667 Egrave 667 Eth 722 Euro 556 Iacute 278 Icircumflex "
            + "278 Idieresis 278 Igrave 278 Ntilde 722 Oacute 778 Ocircumflex 778 Odieresis 778 Ograve 778 Otilde 7"
            + "78 Scaron 667 Thorn 667 Uacute 722 Ucircumflex 722 Udieresis 722 Ugrave 722 Yacute 667 Ydieresis 667"
            + " Zcaron 611 aacute 556 acircumflex 556 adieresis 556 agrave 556 approxequal 549 aring 556 atilde 556"
            + " brokenbar 260 ccedilla 500 copyright 737 degree 400 divide 584 eacute 556 ecircumflex 556 edieresis"
            + " 556 egrave 556 eth 556 greaterequal 549 iacute 278 icircumflex 278 idieresis 278 igrave 278 infinit"
            + "y 713 integral 274 lessequal 549 logicalnot 584 lozenge 471 minus 584 mu 556 multiply 584 notequal 5"
            + "49 ntilde 556 oacute 556 ocircumflex 556 odieresis 556 ograve 556 onehalf 834 onequarter 834 onesupe"
            + "rior 333 otilde 556 partialdiff 476 pi 690 plusminus 584 product 996 radical 453 registered 737 scar"
            + "on 500 summation 996 thorn 556 threequarters 834 threesuperior 333 trademark 1000 twosuperior 333 ua"
            + "cute 556 ucircumflex 556 udieresis 556 ugrave 556 yacute 500 ydieresis 500 zcaron 500";

    /**
     * Shared by Helvetica-Bold and, through replace, by Helvetica-BoldOblique, whose entry swaps
     * the pi width 766 for 712; Helvetica-Oblique is built the same way from HELVETICA, with 690
     * changed to 670. The replace targets include a space on each side so they match only a whole
     * "pi width" pair inside the string. If that pair were edited, moved to either end or given a
     * different width, replace would find nothing and the oblique font would keep the upright
     * value. Long literals break mid-token, as in "zero 5" + "56"; only the joined text matters.
     */
    private static final String HELVETICA_BOLD =
        "space 278 exclam 333 quotedbl 474 numbersign 556 dollar 556 percent 889 ampersand 722 quoteright 278"
            + " parenleft 333 parenright 333 asterisk 389 plus 584 comma 278 hyphen 333 period 278 slash 278 zero 5"
            + "56 one 556 two 556 three 556 four 556 five 556 six 556 seven 556 eight 556 nine 556 colon 333 semico"
            + "lon 333 less 584 equal 584 greater 584 question 611 at 975 A 722 B 722 C 722 D 722 E 667 F 611 G 778"
            + " H 722 I 278 J 556 K 722 L 611 M 833 N 722 O 778 P 667 Q 778 R 722 S 667 T 611 U 722 V 667 W 944 X 6"
            + "67 Y 667 Z 611 bracketleft 333 backslash 278 bracketright 333 asciicircum 584 underscore 556 quotele"
            + "ft 278 a 556 b 611 c 556 d 611 e 556 f 333 g 611 h 611 i 278 j 278 k 556 l 278 m 889 n 611 o 611 p 6"
            + "11 q 611 r 389 s 556 t 333 u 611 v 556 w 778 x 556 y 556 z 500 braceleft 389 bar 280 braceright 389 "
            + "asciitilde 584 exclamdown 333 cent 556 sterling 556 fraction 278 yen 556 florin 556 section 556 curr"
            + "ency 556 quotesingle 238 quotedblleft 500 guillemotleft 556 guilsinglleft 333 guilsinglright 333 fi "
            + "611 fl 611 endash 556 dagger 556 daggerdbl 556 periodcentered 278 paragraph 556 bullet 350 quotesing"
            + "lbase 278 quotedblbase 500 quotedblright 500 guillemotright 556 ellipsis 1000 perthousand 1000 quest"
            + "iondown 611 grave 333 acute 333 circumflex 333 tilde 333 macron 333 breve 333 dotaccent 333 dieresis"
            + " 333 ring 333 cedilla 333 hungarumlaut 333 ogonek 333 caron 333 emdash 1000 AE 1000 ordfeminine 370 "
            + "Lslash 611 Oslash 778 OE 1000 ordmasculine 365 ae 889 dotlessi 278 lslash 278 oslash 611 oe 944 germ"
            + "andbls 611 Aacute 722 Acircumflex 722 Adieresis 722 Agrave 722 Aring 722 Atilde 722 Ccedilla 722 Del"
            + "ta 612 Eacute 667 Ecircumflex 667 Edieresis 667 Egrave 667 Eth 722 Euro 556 Iacute 278 Icircumflex 2"
            + "78 Idieresis 278 Igrave 278 Ntilde 722 Oacute 778 Ocircumflex 778 Odieresis 778 Ograve 778 Otilde 77"
            + "8 Scaron 667 Thorn 667 Uacute 722 Ucircumflex 722 Udieresis 722 Ugrave 722 Yacute 667 Ydieresis 667 "
            + "Zcaron 611 aacute 556 acircumflex 556 adieresis 556 agrave 556 approxequal 549 aring 556 atilde 556 "
            + "brokenbar 280 ccedilla 556 copyright 737 degree 400 divide 584 eacute 556 ecircumflex 556 edieresis "
            + "556 egrave 556 eth 611 greaterequal 549 iacute 278 icircumflex 278 idieresis 278 igrave 278 infinity"
            + " 713 integral 274 lessequal 549 logicalnot 584 lozenge 494 minus 584 mu 611 multiply 584 notequal 54"
            + "9 ntilde 611 oacute 611 ocircumflex 611 odieresis 611 ograve 611 onehalf 834 onequarter 834 onesuper"
            + "ior 333 otilde 611 partialdiff 494 pi 766 plusminus 584 product 996 radical 549 registered 737 scaro"
            + "n 556 summation 996 thorn 611 threequarters 834 threesuperior 333 trademark 1000 twosuperior 333 uac"
            + "ute 611 ucircumflex 611 udieresis 611 ugrave 611 yacute 556 ydieresis 556 zcaron 500";

    // "glyph width" pairs per font
    private static final String[] widths = {
        COURIER, COURIER, COURIER, COURIER,
        HELVETICA, HELVETICA_BOLD, HELVETICA_BOLD.replace(" pi 766 ", " pi 712 "), HELVETICA.replace(" pi 690 ", " pi 670 "),
        "space 250 exclam 333 universal 713 numbersign 500 existential 549 percent 833 ampersand 778 suchthat"
            + " 439 parenleft 333 parenright 333 asteriskmath 500 plus 549 comma 250 minus 549 period 250 slash 278"
            + " zero 500 one 500 two 500 three 500 four 500 five 500 six 500 seven 500 eight 500 nine 500 colon 278"
            + " semicolon 278 less 549 equal 549 greater 549 question 444 congruent 549 Alpha 722 Beta 667 Chi 722 "
            + "Delta 612 Epsilon 611 Phi 763 Gamma 603 Eta 722 Iota 333 theta1 631 Kappa 722 Lambda 686 Mu 889 Nu 7"
            + "22 Omicron 722 Pi 768 Theta 741 Rho 556 Sigma 592 Tau 611 Upsilon 690 sigma1 439 Omega 768 Xi 645 Ps"
            + "i 795 Zeta 611 bracketleft 333 therefore 863 bracketright 333 perpendicular 658 underscore 500 radic"
            + "alex 500 alpha 631 beta 549 chi 549 delta 494 epsilon 439 phi 521 gamma 411 eta 603 iota 329 phi1 60"
            + "3 kappa 549 lambda 549 mu 576 nu 521 omicron 549 pi 549 theta 521 rho 549 sigma 603 tau 439 upsilon "
            + "576 omega1 713 omega 686 xi 493 psi 686 zeta 494 braceleft 480 bar 200 braceright 480 similar 549 ap"
            + "ple 790 Euro 750 Upsilon1 620 minute 247 lessequal 549 fraction 167 infinity 713 florin 500 club 753"
            + " diamond 753 heart 753 spade 753 arrowboth 1042 arrowleft 987 arrowup 603 arrowright 987 arrowdown 6"
            + "03 degree 400 plusminus 549 second 411 greaterequal 549 multiply 549 proportional 713 partialdiff 49"
            + "4 bullet 460 divide 549 notequal 549 equivalence 549 approxequal 549 ellipsis 1000 arrowvertex 603 a"
            + "rrowhorizex 1000 carriagereturn 658 aleph 823 Ifraktur 686 Rfraktur 795 weierstrass 987 circlemultip"
            + "ly 768 circleplus 768 emptyset 823 intersection 768 union 768 propersuperset 713 reflexsuperset 713 "
            + "notsubset 713 propersubset 713 reflexsubset 713 element 713 notelement 713 angle 768 gradient 713 re"
            + "gisterserif 790 copyrightserif 790 trademarkserif 890 product 823 radical 549 dotmath 250 logicalnot"
            + " 713 logicaland 603 logicalor 603 arrowdblboth 1042 arrowdblleft 987 arrowdblup 603 arrowdblright 98"
            + "7 arrowdbldown 603 lozenge 494 angleleft 329 registersans 790 copyrightsans 790 trademarksans 786 su"
            + "mmation 713 parenlefttp 384 parenleftex 384 parenleftbt 384 bracketlefttp 384 bracketleftex 384 brac"
            + "ketleftbt 384 bracelefttp 494 braceleftmid 494 braceleftbt 494 braceex 494 angleright 329 integral 2"
            + "74 integraltp 686 integralex 686 integralbt 686 parenrighttp 384 parenrightex 384 parenrightbt 384 b"
            + "racketrighttp 384 bracketrightex 384 bracketrightbt 384 bracerighttp 494 bracerightmid 494 bracerigh"
            + "tbt 494 .notdef 250",
        "space 250 exclam 333 quotedbl 555 numbersign 500 dollar 500 percent 1000 ampersand 833 quoteright 33"
            + "3 parenleft 333 parenright 333 asterisk 500 plus 570 comma 250 hyphen 333 period 250 slash 278 zero "
            + "500 one 500 two 500 three 500 four 500 five 500 six 500 seven 500 eight 500 nine 500 colon 333 semic"
            + "olon 333 less 570 equal 570 greater 570 question 500 at 930 A 722 B 667 C 722 D 722 E 667 F 611 G 77"
            + "8 H 778 I 389 J 500 K 778 L 667 M 944 N 722 O 778 P 611 Q 778 R 722 S 556 T 667 U 722 V 722 W 1000 X"
            + " 722 Y 722 Z 667 bracketleft 333 backslash 278 bracketright 333 asciicircum 581 underscore 500 quote"
            + "left 333 a 500 b 556 c 444 d 556 e 444 f 333 g 500 h 556 i 278 j 333 k 556 l 278 m 833 n 556 o 500 p"
            + " 556 q 556 r 444 s 389 t 333 u 556 v 500 w 722 x 500 y 500 z 444 braceleft 394 bar 220 braceright 39"
            + "4 asciitilde 520 exclamdown 333 cent 500 sterling 500 fraction 167 yen 500 florin 500 section 500 cu"
            + "rrency 500 quotesingle 278 quotedblleft 500 guillemotleft 500 guilsinglleft 333 guilsinglright 333 f"
            + "i 556 fl 556 endash 500 dagger 500 daggerdbl 500 periodcentered 250 paragraph 540 bullet 350 quotesi"
            + "nglbase 333 quotedblbase 500 quotedblright 500 guillemotright 500 ellipsis 1000 perthousand 1000 que"
            + "stiondown 500 grave 333 acute 333 circumflex 333 tilde 333 macron 333 breve 333 dotaccent 333 dieres"
            + "is 333 ring 333 cedilla 333 hungarumlaut 333 ogonek 333 caron 333 emdash 1000 AE 1000 ordfeminine 30"
            + "0 Lslash 667 Oslash 778 OE 1000 ordmasculine 330 ae 722 dotlessi 278 lslash 278 oslash 500 oe 722 ge"
            + "rmandbls 556 Aacute 722 Acircumflex 722 Adieresis 722 Agrave 722 Aring 722 Atilde 722 Ccedilla 722 D"
            + "elta 667 Eacute 667 Ecircumflex 667 Edieresis 667 Egrave 667 Eth 722 Euro 500 Iacute 389 Icircumflex"
            + " 389 Idieresis 389 Igrave 389 Ntilde 722 Oacute 778 Ocircumflex 778 Odieresis 778 Ograve 778 Otilde "
            + "778 Scaron 556 Thorn 611 Uacute 722 Ucircumflex 722 Udieresis 722 Ugrave 722 Yacute 722 Ydieresis 72"
            + "2 Zcaron 667 aacute 500 acircumflex 500 adieresis 500 agrave 500 approxequal 1000 aring 500 atilde 5"
            + "00 brokenbar 220 ccedilla 444 copyright 747 degree 400 divide 570 eacute 444 ecircumflex 444 edieres"
            + "is 444 egrave 444 eth 500 greaterequal 1000 iacute 278 icircumflex 278 idieresis 278 igrave 278 infi"
            + "nity 1000 integral 1000 lessequal 1000 logicalnot 570 lozenge 574 minus 570 mu 556 multiply 570 note"
            + "qual 1000 ntilde 556 oacute 500 ocircumflex 500 odieresis 500 ograve 500 onehalf 750 onequarter 750 "
            + "onesuperior 300 otilde 500 partialdiff 500 pi 548 plusminus 570 product 1000 radical 722 registered "
            + "747 scaron 389 summation 1000 thorn 556 threequarters 750 threesuperior 300 trademark 1000 twosuperi"
            + "or 300 uacute 556 ucircumflex 556 udieresis 556 ugrave 556 yacute 500 ydieresis 500 zcaron 444",
        "space 250 exclam 389 quotedbl 555 numbersign 500 dollar 500 percent 833 ampersand 778 quoteright 333"
            + " parenleft 333 parenright 333 asterisk 500 plus 570 comma 250 hyphen 333 period 250 slash 278 zero 5"
            + "00 one 500 two 500 three 500 four 500 five 500 six 500 seven 500 eight 500 nine 500 colon 333 semico"
            + "lon 333 less 570 equal 570 greater 570 question 500 at 832 A 667 B 667 C 667 D 722 E 667 F 667 G 722"
            + " H 778 I 389 J 500 K 667 L 611 M 889 N 722 O 722 P 611 Q 722 R 667 S 556 T 611 U 722 V 667 W 889 X 6"
            + "67 Y 611 Z 611 bracketleft 333 backslash 278 bracketright 333 asciicircum 570 underscore 500 quotele"
            + "ft 333 a 500 b 500 c 444 d 500 e 444 f 333 g 500 h 556 i 278 j 278 k 500 l 278 m 778 n 556 o 500 p 5"
            + "00 q 500 r 389 s 389 t 278 u 556 v 444 w 667 x 500 y 444 z 389 braceleft 348 bar 220 braceright 348 "
            + "asciitilde 570 exclamdown 389 cent 500 sterling 500 fraction 167 yen 500 florin 500 section 500 curr"
            + "ency 500 quotesingle 278 quotedblleft 500 guillemotleft 500 guilsinglleft 333 guilsinglright 333 fi "
            + "556 fl 556 endash 500 dagger 500 daggerdbl 500 periodcentered 250 paragraph 500 bullet 350 quotesing"
            + "lbase 333 quotedblbase 500 quotedblright 500 guillemotright 500 ellipsis 1000 perthousand 1000 quest"
            + "iondown 500 grave 333 acute 333 circumflex 333 tilde 333 macron 333 breve 333 dotaccent 333 dieresis"
            + " 333 ring 333 cedilla 333 hungarumlaut 333 ogonek 333 caron 333 emdash 1000 AE 944 ordfeminine 266 L"
            + "slash 611 Oslash 722 OE 944 ordmasculine 300 ae 722 dotlessi 278 lslash 278 oslash 500 oe 722 german"
            + "dbls 500 Aacute 667 Acircumflex 667 Adieresis 667 Agrave 667 Aring 667 Atilde 667 Ccedilla 667 Delta"
            + " 667 Eacute 667 Ecircumflex 667 Edieresis 667 Egrave 667 Eth 722 Euro 500 Iacute 389 Icircumflex 389"
            + " Idieresis 389 Igrave 389 Ntilde 722 Oacute 722 Ocircumflex 722 Odieresis 722 Ograve 722 Otilde 722 "
            + "Scaron 556 Thorn 611 Uacute 722 Ucircumflex 722 Udieresis 722 Ugrave 722 Yacute 611 Ydieresis 611 Zc"
            + "aron 611 aacute 500 acircumflex 500 adieresis 500 agrave 500 approxequal 1000 aring 500 atilde 500 b"
            + "rokenbar 220 ccedilla 444 copyright 747 degree 400 divide 570 eacute 444 ecircumflex 444 edieresis 4"
            + "44 egrave 444 eth 500 greaterequal 1000 iacute 278 icircumflex 278 idieresis 278 igrave 278 infinity"
            + " 1000 integral 1000 lessequal 1000 logicalnot 606 lozenge 574 minus 606 mu 576 multiply 570 notequal"
            + " 1000 ntilde 556 oacute 500 ocircumflex 500 odieresis 500 ograve 500 onehalf 750 onequarter 750 ones"
            + "uperior 300 otilde 500 partialdiff 500 pi 546 plusminus 570 product 1000 radical 722 registered 747 "
            + "scaron 389 summation 1000 thorn 500 threequarters 750 threesuperior 300 trademark 1000 twosuperior 3"
            + "00 uacute 556 ucircumflex 556 udieresis 556 ugrave 556 yacute 444 ydieresis 444 zcaron 389",
        "space 250 exclam 333 quotedbl 420 numbersign 500 dollar 500 percent 833 ampersand 778 quoteright 333"
            + " parenleft 333 parenright 333 asterisk 500 plus 675 comma 250 hyphen 333 period 250 slash 278 zero 5"
            + "00 one 500 two 500 three 500 four 500 five 500 six 500 seven 500 eight 500 nine 500 colon 333 semico"
            + "lon 333 less 675 equal 675 greater 675 question 500 at 920 A 611 B 611 C 667 D 722 E 611 F 611 G 722"
            + " H 722 I 333 J 444 K 667 L 556 M 833 N 667 O 722 P 611 Q 722 R 611 S 500 T 556 U 722 V 611 W 833 X 6"
            + "11 Y 556 Z 556 bracketleft 389 backslash 278 bracketright 389 asciicircum 422 underscore 500 quotele"
            + "ft 333 a 500 b 500 c 444 d 500 e 444 f 278 g 500 h 500 i 278 j 278 k 444 l 278 m 722 n 500 o 500 p 5"
            + "00 q 500 r 389 s 389 t 278 u 500 v 444 w 667 x 444 y 444 z 389 braceleft 400 bar 275 braceright 400 "
            + "asciitilde 541 exclamdown 389 cent 500 sterling 500 fraction 167 yen 500 florin 500 section 500 curr"
            + "ency 500 quotesingle 214 quotedblleft 556 guillemotleft 500 guilsinglleft 333 guilsinglright 333 fi "
            + "500 fl 500 endash 500 dagger 500 daggerdbl 500 periodcentered 250 paragraph 523 bullet 350 quotesing"
            + "lbase 333 quotedblbase 556 quotedblright 556 guillemotright 500 ellipsis 889 perthousand 1000 questi"
            + "ondown 500 grave 333 acute 333 circumflex 333 tilde 333 macron 333 breve 333 dotaccent 333 dieresis "
            + "333 ring 333 cedilla 333 hungarumlaut 333 ogonek 333 caron 333 emdash 889 AE 889 ordfeminine 276 Lsl"
            + "ash 556 Oslash 722 OE 944 ordmasculine 310 ae 667 dotlessi 278 lslash 278 oslash 500 oe 667 germandb"
            + "ls 500 Aacute 611 Acircumflex 611 Adieresis 611 Agrave 611 Aring 611 Atilde 611 Ccedilla 667 Delta 6"
            + "67 Eacute 611 Ecircumflex 611 Edieresis 611 Egrave 611 Eth 722 Euro 500 Iacute 333 Icircumflex 333 I"
            + "dieresis 333 Igrave 333 Ntilde 667 Oacute 722 Ocircumflex 722 Odieresis 722 Ograve 722 Otilde 722 Sc"
            + "aron 500 Thorn 611 Uacute 722 Ucircumflex 722 Udieresis 722 Ugrave 722 Yacute 556 Ydieresis 556 Zcar"
            + "on 556 aacute 500 acircumflex 500 adieresis 500 agrave 500 approxequal 1000 aring 500 atilde 500 bro"
            + "kenbar 275 ccedilla 444 copyright 760 degree 400 divide 675 eacute 444 ecircumflex 444 edieresis 444"
            + " egrave 444 eth 500 greaterequal 1000 iacute 278 icircumflex 278 idieresis 278 igrave 278 infinity 1"
            + "000 integral 1000 lessequal 1000 logicalnot 675 lozenge 574 minus 675 mu 500 multiply 675 notequal 1"
            + "000 ntilde 500 oacute 500 ocircumflex 500 odieresis 500 ograve 500 onehalf 750 onequarter 750 onesup"
            + "erior 300 otilde 500 partialdiff 500 pi 501 plusminus 675 product 1000 radical 722 registered 760 sc"
            + "aron 389 summation 1000 thorn 500 threequarters 750 threesuperior 300 trademark 980 twosuperior 300 "
            + "uacute 500 ucircumflex 500 udieresis 500 ugrave 500 yacute 444 ydieresis 444 zcaron 389",
        "space 250 exclam 333 quotedbl 408 numbersign 500 dollar 500 percent 833 ampersand 778 quoteright 333"
            + " parenleft 333 parenright 333 asterisk 500 plus 564 comma 250 hyphen 333 period 250 slash 278 zero 5"
            + "00 one 500 two 500 three 500 four 500 five 500 six 500 seven 500 eight 500 nine 500 colon 278 semico"
            + "lon 278 less 564 equal 564 greater 564 question 444 at 921 A 722 B 667 C 667 D 722 E 611 F 556 G 722"
            + " H 722 I 333 J 389 K 722 L 611 M 889 N 722 O 722 P 556 Q 722 R 667 S 556 T 611 U 722 V 722 W 944 X 7"
            + "22 Y 722 Z 611 bracketleft 333 backslash 278 bracketright 333 asciicircum 469 underscore 500 quotele"
            + "ft 333 a 444 b 500 c 444 d 500 e 444 f 333 g 500 h 500 i 278 j 278 k 500 l 278 m 778 n 500 o 500 p 5"
            + "00 q 500 r 333 s 389 t 278 u 500 v 500 w 722 x 500 y 500 z 444 braceleft 480 bar 200 braceright 480 "
            + "asciitilde 541 exclamdown 333 cent 500 sterling 500 fraction 167 yen 500 florin 500 section 500 curr"
            + "ency 500 quotesingle 180 quotedblleft 444 guillemotleft 500 guilsinglleft 333 guilsinglright 333 fi "
            + "556 fl 556 endash 500 dagger 500 daggerdbl 500 periodcentered 250 paragraph 453 bullet 350 quotesing"
            + "lbase 333 quotedblbase 444 quotedblright 444 guillemotright 500 ellipsis 1000 perthousand 1000 quest"
            + "iondown 444 grave 333 acute 333 circumflex 333 tilde 333 macron 333 breve 333 dotaccent 333 dieresis"
            + " 333 ring 333 cedilla 333 hungarumlaut 333 ogonek 333 caron 333 emdash 1000 AE 889 ordfeminine 276 L"
            + "slash 611 Oslash 722 OE 889 ordmasculine 310 ae 667 dotlessi 278 lslash 278 oslash 500 oe 722 german"
            + "dbls 500 Aacute 722 Acircumflex 722 Adieresis 722 Agrave 722 Aring 722 Atilde 722 Ccedilla 667 Delta"
            + " 667 Eacute 611 Ecircumflex 611 Edieresis 611 Egrave 611 Eth 722 Euro 500 Iacute 333 Icircumflex 333"
            + " Idieresis 333 Igrave 333 Ntilde 722 Oacute 722 Ocircumflex 722 Odieresis 722 Ograve 722 Otilde 722 "
            + "Scaron 556 Thorn 556 Uacute 722 Ucircumflex 722 Udieresis 722 Ugrave 722 Yacute 722 Ydieresis 722 Zc"
            + "aron 611 aacute 444 acircumflex 444 adieresis 444 agrave 444 approxequal 1000 aring 444 atilde 444 b"
            + "rokenbar 200 ccedilla 444 copyright 760 degree 400 divide 564 eacute 444 ecircumflex 444 edieresis 4"
            + "44 egrave 444 eth 500 greaterequal 1000 iacute 278 icircumflex 278 idieresis 278 igrave 278 infinity"
            + " 1000 integral 1000 lessequal 1000 logicalnot 564 lozenge 574 minus 564 mu 500 multiply 564 notequal"
            + " 1000 ntilde 500 oacute 500 ocircumflex 500 odieresis 500 ograve 500 onehalf 750 onequarter 750 ones"
            + "uperior 300 otilde 500 partialdiff 500 pi 505 plusminus 564 product 1000 radical 722 registered 760 "
            + "scaron 389 summation 1000 thorn 500 threequarters 750 threesuperior 300 trademark 980 twosuperior 30"
            + "0 uacute 500 ucircumflex 500 udieresis 500 ugrave 500 yacute 500 ydieresis 500 zcaron 444",
        "space 278 a1 974 a2 961 a202 974 a3 980 a4 719 a5 789 a119 790 a118 791 a117 690 a11 960 a12 939 a13"
            + " 549 a14 855 a15 911 a16 933 a105 911 a17 945 a18 974 a19 755 a20 846 a21 762 a22 761 a23 571 a24 67"
            + "7 a25 763 a26 760 a27 759 a28 754 a6 494 a7 552 a8 537 a9 577 a10 692 a29 786 a30 788 a31 788 a32 79"
            + "0 a33 793 a34 794 a35 816 a36 823 a37 789 a38 841 a39 823 a40 833 a41 816 a42 831 a43 923 a44 744 a4"
            + "5 723 a46 749 a47 790 a48 792 a49 695 a50 776 a51 768 a52 792 a53 759 a54 707 a55 708 a56 682 a57 70"
            + "1 a58 826 a59 815 a60 789 a61 789 a62 707 a63 687 a64 696 a65 689 a66 786 a67 787 a68 713 a69 791 a7"
            + "0 785 a71 791 a72 873 a73 761 a74 762 a203 762 a75 759 a204 759 a76 892 a77 892 a78 788 a79 784 a81 "
            + "438 a82 138 a83 277 a84 415 a97 392 a98 392 a99 668 a100 668 a89 390 a90 390 a93 317 a94 317 a91 276"
            + " a92 276 a205 509 a85 509 a206 410 a86 410 a87 234 a88 234 a95 334 a96 334 a101 732 a102 544 a103 54"
            + "4 a104 910 a106 667 a107 760 a108 760 a112 776 a111 595 a110 694 a109 626 a120 788 a121 788 a122 788"
            + " a123 788 a124 788 a125 788 a126 788 a127 788 a128 788 a129 788 a130 788 a131 788 a132 788 a133 788 "
            + "a134 788 a135 788 a136 788 a137 788 a138 788 a139 788 a140 788 a141 788 a142 788 a143 788 a144 788 a"
            + "145 788 a146 788 a147 788 a148 788 a149 788 a150 788 a151 788 a152 788 a153 788 a154 788 a155 788 a1"
            + "56 788 a157 788 a158 788 a159 788 a160 894 a161 838 a163 1016 a164 458 a196 748 a165 924 a192 748 a1"
            + "66 918 a167 927 a168 928 a169 928 a170 834 a171 873 a172 828 a173 924 a162 924 a174 917 a175 930 a17"
            + "6 931 a177 463 a178 883 a179 836 a193 836 a180 867 a199 867 a181 696 a200 696 a182 874 a201 874 a183"
            + " 760 a184 946 a197 771 a185 865 a194 771 a198 888 a186 967 a195 888 a187 831 a188 873 a189 927 a190 "
            + "970 a191 918 .notdef 278",
    };

    /**
     * Lazy cache with one slot per names position, filled by getBuiltinFont and then reused for
     * the life of this object; a null slot means that font has not been built yet.
     */
    private BuiltinFont[] fonts = new BuiltinFont[names.length];
    /**
     * Null until setRgxFontDict is called; while it is null, fonts are built without outlines.
     */
    private RgxFontDict rgxFontDict;

    /**
     * Holds no fonts until getBuiltinFont is called, because every table it reads is static.
     */
    BuiltinFontTables() {
    }

    /**
     * The built-in outline fonts that the standard fonts draw with; the first one given is kept.
     */
    synchronized void setRgxFontDict(RgxFontDict dict) {
        // Only the first non-null dictionary is kept and later calls are ignored, even with a
        // different dictionary. Passing null leaves the field unset, so a later call can still set
        // it.
        if (rgxFontDict == null) {
            rgxFontDict = dict;
        }
    }

    /**
     * index must be 0..13, or the names lookup throws ArrayIndexOutOfBoundsException; no font is
     * built here.
     */
    String getBuiltinFontName(int index) {
        return names[index];
    }

    /**
     * Returns the cached BuiltinFont for index 0..13, building it on the first call; an index out
     * of range throws ArrayIndexOutOfBoundsException. The lock is shared with setRgxFontDict, so
     * only one thread builds a given slot and the outline check below sees a settled rgxFontDict.
     */
    synchronized BuiltinFont getBuiltinFont(int index) {
        if (fonts[index] == null) {
            // The split is on single spaces, so the width string must strictly alternate "name
            // width" tokens. A doubled space would leave an empty token and shift every later
            // pair, so Integer.parseInt throws NumberFormatException. This call then fails with
            // the slot still null, and the next call tries again.
            String[] tokens = widths[index].split(" ");
            // The table is sized to the token count, about twice the number of entries. Filling it
            // therefore stays under Hashtable's default 0.75 load factor and never rehashes.
            Hashtable table = new Hashtable(tokens.length);
            // Steps two tokens at a time, and the test i + 1 < length drops a trailing name that
            // has no width. A glyph listed twice keeps its last width, because put replaces the
            // earlier one. For example, "space 600 exclam 600" maps both space and exclam to
            // BuiltinFontWidth(600).
            for (int i = 0; i + 1 < tokens.length; i += 2) {
                table.put(tokens[i], new BuiltinFontWidth(Integer.parseInt(tokens[i + 1])));
            }
            // The row layout is ascent, descent, then four bbox values: Courier's row {603, -182,
            // -161, -317, 761, 933} gives ascent 603, descent -182 and bbox {-161, -317, 761,
            // 933}.
            int[] m = metrics[index];
            // Symbol (position 8) and ZapfDingbats (position 13) get their own built-in encodings;
            // the other twelve fonts use the standard encoding, and these positions must match
            // names.
            String[] enc = index == 8 ? FontEncodingTables.symbolEncoding
                    : index == 13 ? FontEncodingTables.zapfDingbatsEncoding : FontEncodingTables.standardEncoding;
            // A new bbox array is built from the row, so changing a font's bbox cannot alter the
            // static metrics row.
            fonts[index] = new BuiltinFont(names[index], enc, m[0], m[1], new int[] {m[2], m[3], m[4], m[5]}, table);
        }
        // This is checked on every call, not just the first. A font built before setRgxFontDict
        // gains its outlines on its next request, and a font whose lookup threw is tried again
        // each time.
        if (fonts[index].rgxFont == null && rgxFontDict != null) {
            try {
                // The names position is passed as the key, so the dictionary is looked up in this
                // class's font order.
                fonts[index].rgxFont = rgxFontDict.getFont(index);
            } catch (RuntimeException e) {
                // no usable built-in outlines: the font is drawn with the system typeface
                PDFError.error(-1, "No built-in outlines for " + names[index] + ": " + e);
            }
        }
        // The font may come back with rgxFont still null; its metrics, encoding and widths are
        // present either way.
        return fonts[index];
    }
}
