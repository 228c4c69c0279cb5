/*
 * Keeps engine-wide lookups. The constructor turns the glyph-list string into a name-to-Unicode
 * table, and mapNameToUnicode searches it: first the exact name, then the name before a dot
 * suffix, then numeric uniXXXX and uXXXX forms. Mac Roman codes come from FontEncodingTables, and
 * the two Identity CMaps are built on request. The option getters return fixed values, and the
 * lookups for Unicode-to-Unicode maps, CID-to-Unicode tables, font files and mapping files all
 * return null.
 */
package com.qo.android.am.pdflib.pdf;

import java.io.RandomAccessFile;
import java.util.Hashtable;

/**
 * Settings and tables the engine shares: glyph names to Unicode (from the Adobe Glyph List, for the
 * names of the standard encodings and fonts, and "uniXXXX"/"uXXXX[XX]" names), CMaps, and the font
 * and mapping files that may be installed (none are bundled).
 */
class GlobalParams {
    /**
     * A static slot for a shared instance. This class never assigns it, so each new GlobalParams
     * builds its own name table.
     */
    static GlobalParams obj;

    /**
     * Space-separated pairs of a glyph name and its hexadecimal code point. The literal pieces are
     * joined before splitting, so the breaks inside words have no effect. An edit must keep
     * exactly one space between tokens, because a doubled space makes an empty token that shifts
     * the pairing and fails in parseInt.
     */
    private static final String glyphList =
        "A 41 AE c6 AEacute 1fc Aacute c1 Abreve 102 Acircumflex c2 Adieresis c4 Agrave c0 Alpha 391 Alphaton"
            + "os 386 Amacron 100 Aogonek 104 Aring c5 Aringacute 1fa Atilde c3 B 42 Beta 392 C 43 Cacute 106 Ccaro"
            + "n 10c Ccedilla c7 Ccircumflex 108 Cdotaccent 10a Chi 3a7 D 44 Dcaron 10e Dcroat 110 Delta 2206 E 45 "
            + "Eacute c9 Ebreve 114 Ecaron 11a Ecircumflex ca Edieresis cb Edotaccent 116 Egrave c8 Emacron 112 Eng"
            + " 14a Eogonek 118 Epsilon 395 Epsilontonos 388 Eta 397 Etatonos 389 Eth d0 Euro 20ac F 46 G 47 Gamma "
            + "393 Gbreve 11e Gcircumflex 11c Gdotaccent 120 H 48 H18533 25cf H18543 25aa H18551 25ab Hbar 126 Hcir"
            + "cumflex 124 I 49 IJ 132 Iacute cd Ibreve 12c Icircumflex ce Idieresis cf Idotaccent 130 Ifraktur 211"
            + "1 Igrave cc Imacron 12a Iogonek 12e Iota 399 Iotadieresis 3aa Iotatonos 38a Itilde 128 J 4a Jcircumf"
            + "lex 134 K 4b Kappa 39a L 4c Lacute 139 Lambda 39b Lcaron 13d Ldot 13f Lslash 141 M 4d Mu 39c N 4e Na"
            + "cute 143 Ncaron 147 Ntilde d1 Nu 39d O 4f OE 152 Oacute d3 Obreve 14e Ocircumflex d4 Odieresis d6 Og"
            + "rave d2 Ohungarumlaut 150 Omacron 14c Omega 2126 Omegatonos 38f Omicron 39f Omicrontonos 38c Oslash "
            + "d8 Oslashacute 1fe Otilde d5 P 50 Phi 3a6 Pi 3a0 Psi 3a8 Q 51 R 52 Racute 154 Rcaron 158 Rfraktur 21"
            + "1c Rho 3a1 S 53 SF010000 250c SF020000 2514 SF030000 2510 SF040000 2518 SF050000 253c SF060000 252c "
            + "SF070000 2534 SF080000 251c SF090000 2524 SF100000 2500 SF110000 2502 SF190000 2561 SF200000 2562 SF"
            + "210000 2556 SF220000 2555 SF230000 2563 SF240000 2551 SF250000 2557 SF260000 255d SF270000 255c SF28"
            + "0000 255b SF360000 255e SF370000 255f SF380000 255a SF390000 2554 SF400000 2569 SF410000 2566 SF4200"
            + "00 2560 SF430000 2550 SF440000 256c SF450000 2567 SF460000 2568 SF470000 2564 SF480000 2565 SF490000"
            + " 2559 SF500000 2558 SF510000 2552 SF520000 2553 SF530000 256b SF540000 256a Sacute 15a Scaron 160 Sc"
            + "edilla 15e Scircumflex 15c Sigma 3a3 T 54 Tau 3a4 Tbar 166 Tcaron 164 Theta 398 Thorn de U 55 Uacute"
            + " da Ubreve 16c Ucircumflex db Udieresis dc Ugrave d9 Uhungarumlaut 170 Umacron 16a Uogonek 172 Upsil"
            + "on 3a5 Upsilon1 3d2 Upsilondieresis 3ab Upsilontonos 38e Uring 16e Utilde 168 V 56 W 57 Wacute 1e82 "
            + "Wcircumflex 174 Wdieresis 1e84 Wgrave 1e80 X 58 Xi 39e Y 59 Yacute dd Ycircumflex 176 Ydieresis 178 "
            + "Ygrave 1ef2 Z 5a Zacute 179 Zcaron 17d Zdotaccent 17b Zeta 396 a 61 aacute e1 abreve 103 acircumflex"
            + " e2 acute b4 adieresis e4 ae e6 aeacute 1fd agrave e0 aleph 2135 alpha 3b1 alphatonos 3ac amacron 10"
            + "1 ampersand 26 angle 2220 angleleft 2329 angleright 232a aogonek 105 approxequal 2248 aring e5 aring"
            + "acute 1fb arrowboth 2194 arrowdblboth 21d4 arrowdbldown 21d3 arrowdblleft 21d0 arrowdblright 21d2 ar"
            + "rowdblup 21d1 arrowdown 2193 arrowleft 2190 arrowright 2192 arrowup 2191 arrowupdn 2195 arrowupdnbse"
            + " 21a8 asciicircum 5e asciitilde 7e asterisk 2a asteriskmath 2217 at 40 atilde e3 b 62 backslash 5c b"
            + "ar 7c beta 3b2 block 2588 braceleft 7b braceright 7d bracketleft 5b bracketright 5d breve 2d8 broken"
            + "bar a6 bullet 2022 c 63 cacute 107 caron 2c7 carriagereturn 21b5 ccaron 10d ccedilla e7 ccircumflex "
            + "109 cdotaccent 10b cedilla b8 cent a2 chi 3c7 circle 25cb circlemultiply 2297 circleplus 2295 circum"
            + "flex 2c6 club 2663 colon 3a comma 2c congruent 2245 copyright a9 currency a4 d 64 dagger 2020 dagger"
            + "dbl 2021 dcaron 10f dcroat 111 degree b0 delta 3b4 diamond 2666 dieresis a8 dieresistonos 385 divide"
            + " f7 dkshade 2593 dnblock 2584 dollar 24 dotaccent 2d9 dotlessi 131 dotmath 22c5 e 65 eacute e9 ebrev"
            + "e 115 ecaron 11b ecircumflex ea edieresis eb edotaccent 117 egrave e8 eight 38 element 2208 ellipsis"
            + " 2026 emacron 113 emdash 2014 emptyset 2205 endash 2013 eng 14b eogonek 119 epsilon 3b5 epsilontonos"
            + " 3ad equal 3d equivalence 2261 estimated 212e eta 3b7 etatonos 3ae eth f0 exclam 21 exclamdbl 203c e"
            + "xclamdown a1 existential 2203 f 66 female 2640 filledbox 25a0 filledrect 25ac five 35 fiveeighths 21"
            + "5d florin 192 four 34 fraction 2044 franc 20a3 g 67 gamma 3b3 gbreve 11f gcircumflex 11d gdotaccent "
            + "121 germandbls df gradient 2207 grave 60 greater 3e greaterequal 2265 guillemotleft ab guillemotrigh"
            + "t bb guilsinglleft 2039 guilsinglright 203a h 68 hbar 127 hcircumflex 125 heart 2665 house 2302 hung"
            + "arumlaut 2dd hyphen 2d i 69 iacute ed ibreve 12d icircumflex ee idieresis ef igrave ec ij 133 imacro"
            + "n 12b infinity 221e integral 222b integralbt 2321 integraltp 2320 intersection 2229 invbullet 25d8 i"
            + "nvcircle 25d9 invsmileface 263b iogonek 12f iota 3b9 iotadieresis 3ca iotadieresistonos 390 iotatono"
            + "s 3af itilde 129 j 6a jcircumflex 135 k 6b kappa 3ba kgreenlandic 138 l 6c lacute 13a lambda 3bb lca"
            + "ron 13e ldot 140 less 3c lessequal 2264 lfblock 258c lira 20a4 logicaland 2227 logicalnot ac logical"
            + "or 2228 longs 17f lozenge 25ca lslash 142 ltshade 2591 m 6d macron af male 2642 minus 2212 minute 20"
            + "32 mu b5 multiply d7 musicalnote 266a musicalnotedbl 266b n 6e nacute 144 napostrophe 149 ncaron 148"
            + " nine 39 notelement 2209 notequal 2260 notsubset 2284 ntilde f1 nu 3bd numbersign 23 o 6f oacute f3 "
            + "obreve 14f ocircumflex f4 odieresis f6 oe 153 ogonek 2db ograve f2 ohungarumlaut 151 omacron 14d ome"
            + "ga 3c9 omega1 3d6 omegatonos 3ce omicron 3bf omicrontonos 3cc one 31 oneeighth 215b onehalf bd onequ"
            + "arter bc openbullet 25e6 ordfeminine aa ordmasculine ba orthogonal 221f oslash f8 oslashacute 1ff ot"
            + "ilde f5 p 70 paragraph b6 parenleft 28 parenright 29 partialdiff 2202 percent 25 period 2e periodcen"
            + "tered b7 perpendicular 22a5 perthousand 2030 peseta 20a7 phi 3c6 phi1 3d5 pi 3c0 plus 2b plusminus b"
            + "1 product 220f propersubset 2282 propersuperset 2283 proportional 221d psi 3c8 q 71 question 3f ques"
            + "tiondown bf quotedbl 22 quotedblbase 201e quotedblleft 201c quotedblright 201d quoteleft 2018 quoter"
            + "eversed 201b quoteright 2019 quotesinglbase 201a quotesingle 27 r 72 racute 155 radical 221a rcaron "
            + "159 reflexsubset 2286 reflexsuperset 2287 registered ae revlogicalnot 2310 rho 3c1 ring 2da rtblock "
            + "2590 s 73 sacute 15b scaron 161 scedilla 15f scircumflex 15d second 2033 section a7 semicolon 3b sev"
            + "en 37 seveneighths 215e shade 2592 sigma 3c3 sigma1 3c2 similar 223c six 36 slash 2f smileface 263a "
            + "space 20 spade 2660 sterling a3 suchthat 220b summation 2211 sun 263c t 74 tau 3c4 tbar 167 tcaron 1"
            + "65 therefore 2234 theta 3b8 theta1 3d1 thorn fe three 33 threeeighths 215c threequarters be tilde 2d"
            + "c tonos 384 trademark 2122 triagdn 25bc triaglf 25c4 triagrt 25ba triagup 25b2 two 32 u 75 uacute fa"
            + " ubreve 16d ucircumflex fb udieresis fc ugrave f9 uhungarumlaut 171 umacron 16b underscore 5f unders"
            + "coredbl 2017 union 222a universal 2200 uogonek 173 upblock 2580 upsilon 3c5 upsilondieresis 3cb upsi"
            + "londieresistonos 3b0 upsilontonos 3cd uring 16f utilde 169 v 76 w 77 wacute 1e83 wcircumflex 175 wdi"
            + "eresis 1e85 weierstrass 2118 wgrave 1e81 x 78 xi 3be y 79 yacute fd ycircumflex 177 ydieresis ff yen"
            + " a5 ygrave 1ef3 z 7a zacute 17a zcaron 17e zdotaccent 17c zero 30 zeta 3b6";

    /**
     * Maps each glyph name (String) to an Integer code point. The initial capacity is only a
     * sizing hint.
     */
    private Hashtable nameToUnicode = new Hashtable(800);

    GlobalParams() {
        // Tokens are taken two at a time as name then hex value. A name that appears twice keeps
        // the later value, because put overwrites.
        String[] tokens = glyphList.split(" ");
        // Stops before a trailing unpaired token instead of reading past the array.
        for (int i = 0; i + 1 < tokens.length; i += 2) {
            nameToUnicode.put(tokens[i], Integer.valueOf(Integer.parseInt(tokens[i + 1], 16)));
        }
    }

    /**
     * The Unicode value of a glyph name; 0 when it has none.
     */
    int mapNameToUnicode(String charName) {
        // An exact table entry wins over the suffix and numeric rules below.
        Integer u = (Integer) nameToUnicode.get(charName);
        if (u != null) {
            return u.intValue();
        }
        // A suffix after the first dot is dropped, so name.suffix falls back to name. A leading
        // dot (index 0) keeps the whole name, and with no dot base is the full name.
        int dot = charName.indexOf('.');
        String base = dot > 0 ? charName.substring(0, dot) : charName;
        if (dot > 0 && (u = (Integer) nameToUnicode.get(base)) != null) {
            return u.intValue();
        }
        try {
            // A seven-character uni name has exactly four hex digits: uni00E9, or uni00E9.alt
            // after the suffix is cut, gives 0xE9. If those digits are not hex, the exception
            // skips the u rule as well and the method returns 0.
            if (base.length() == 7 && base.startsWith("uni")) {
                return Integer.parseInt(base.substring(3), 16);
            }
            // u followed by four to six hex digits, so u00E9 gives 0xE9 and u1F600 gives 0x1F600.
            // Any non-hex text throws and ends in 0.
            if (base.length() >= 5 && base.length() <= 7 && base.charAt(0) == 'u') {
                return Integer.parseInt(base.substring(1), 16);
            }
        } catch (NumberFormatException e) {
        }
        // 0 stands for no mapping, which callers cannot tell apart from a real uni0000.
        return 0;
    }

    /**
     * Fixed option values that this class always returns.
     */
    boolean getMapNumericCharNames() {
        return true;
    }

    boolean getMapUnknownCharNames() {
        return false;
    }

    /**
     * A per-font Unicode-to-Unicode map; none are configured.
     */
    CharCodeToUnicode getUnicodeToUnicode(String fontName) {
        return null;
    }

    /**
     * The code of a glyph name in MacRomanEncoding; 0 when it has none.
     */
    int getMacRomanCharCode(String charName) {
        // Scans codes 1 through 255 and returns the first whose table name equals charName. Code 0
        // is never searched, which leaves 0 free to mean no match.
        String[] enc = FontEncodingTables.macRomanEncoding;
        for (int i = 1; i < 256; i++) {
            if (charName.equals(enc[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The CID-to-Unicode table of a character collection; none are bundled.
     */
    CharCodeToUnicode getCIDToUnicode(String collection) {
        return null;
    }

    /**
     * A predefined CMap: Identity-H and Identity-V are built in.
     */
    CMap getCMap(String collection, String cmapName) {
        // A bare Identity name is treated like Identity-H; the second CMap argument is 0 for these
        // and 1 for Identity-V.
        if (cmapName.equals("Identity-H") || cmapName.equals("Identity")) {
            return new CMap(collection, 0);
        }
        if (cmapName.equals("Identity-V")) {
            return new CMap(collection, 1);
        }
        // Every other CMap name is reported and gives null.
        PDFError.error(-1, "Couldn't find '" + cmapName + "' CMap file for '" + collection + "' collection");
        return null;
    }

    /**
     * An installed font file for a non-embedded font; none are configured.
     */
    String findFontFile(String fontName, String[] exts) {
        // No font file is ever found, so callers get null for every font name and extension list.
        return null;
    }

    /**
     * Returns null for every encoding name.
     */
    RandomAccessFile getUnicodeMapFile(String encodingName) {
        return null;
    }
}
