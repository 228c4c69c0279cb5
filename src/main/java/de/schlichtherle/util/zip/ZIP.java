/*
 * Shared constants for ZIP records: signatures and minimum lengths of record types, compression
 * method codes, platform codes, the default charset and a buffer length.
 */
package de.schlichtherle.util.zip;

interface ZIP
{
    String UTF8 = "UTF-8";
    String DEFAULT_CHARSET = UTF8;
    short PLATFORM_FAT = 0;
    short PLATFORM_UNIX = 3;
    int LFH_MIN_LEN = 30;
    int LFH_SIG = 67324752;
    int CFH_MIN_LEN = 46;
    int CFH_SIG = 33639248;
    int EOCD_MIN_LEN = 22;
    int EOCD_SIG = 101010256;
    int STORED = 0;
    int DEFLATED = 8;
    int DD_SIG = 134695760;

    // MS-DOS time representation of January 1, 1980
    long MIN_DOS_TIME = 2162688;

    int FLATER_BUF_LENGTH = 65536;
}
