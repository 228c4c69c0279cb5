/*
 * Serves a region of an in-memory byte array as a PDFStream, reading forward through the cursor
 * bufPtr from start toward bufEnd. The constructor clamps start and bufEnd to the array, but
 * length keeps the requested value, and setPos and makeSubStream still use length as their bound.
 * Substreams share the same array instead of copying it.
 */
package com.qo.android.am.pdflib.pdf;

class MemStream
  extends BaseStream
{
  byte[] buf;
  int start;
  int length;
  int bufEnd;
  int bufPtr;
  
  MemStream(byte[] bufA, int startA, int lengthA, PDFDict dict)
  {
    super(dict);
    this.buf = bufA;
    this.start = startA;
    this.length = lengthA;
    this.bufEnd = (this.start + this.length);
    if (this.start > this.buf.length) {
      this.start = this.buf.length;
    }
    if (this.bufEnd > this.buf.length) {
      this.bufEnd = this.buf.length;
    }
    this.bufPtr = this.start;
  }
  
  void close() {}
  
  int getChar()
  {
    return this.bufPtr >= this.bufEnd ? -1 : this.buf[(this.bufPtr++)] & 0xFF;
  }
  
  int getLength()
  {
    return this.length;
  }
  
  int getPos()
  {
    return this.bufPtr;
  }
  
  int getStart()
  {
    return this.start;
  }
  
  int lookChar()
  {
    return this.bufPtr >= this.bufEnd ? -1 : this.buf[this.bufPtr] & 0xFF;
  }
  
  PDFStream makeSubStream(int startA, boolean limited, int length, PDFDict dict)
  {
    int newLength;
    // The substream runs to this stream's end unless it is limited and the range fits: with start
    // 10 and length 20, startA 25 with length 10 gives 30 - 25 = 5.
    if ((limited) && (startA + length <= this.start + this.length)) {
      newLength = length;
    } else {
      newLength = this.start + this.length - startA;
    }
    return new MemStream(this.buf, startA, newLength, dict);
  }
  
  /**
   * bufEnd is not moved, so only the front of the range shrinks.
   */
  void moveStart(int delta)
  {
    this.start += delta;
    this.length -= delta;
    this.bufPtr = this.start;
  }
  
  byte[] readFully()
  {
    int from = Math.min(Math.max(this.start, 0), this.buf.length);
    int to = Math.min(Math.max(this.bufEnd, from), this.buf.length);
    int n = Math.min(Math.max(this.length, 0), to - from);
    byte[] output = new byte[n];
    System.arraycopy(this.buf, from, output, 0, n);
    return output;
  }
  
  void reset()
  {
    this.bufPtr = this.start;
  }
  
  void setPos(int posA, int dir)
  {
    if (dir >= 0) {
      this.bufPtr = posA;
    } else {
      // A negative dir counts back from the end: with start 10, length 20 and posA 5 the cursor
      // goes to 25, then it is clamped into start..start+length.
      this.bufPtr = (this.start + this.length - posA);
    }
    if (this.bufPtr < this.start) {
      this.bufPtr = this.start;
    } else if (this.bufPtr > this.start + this.length) {
      this.bufPtr = (this.start + this.length);
    }
  }
}
