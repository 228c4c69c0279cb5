/*
 * Keeps a record's raw bytes so they can be written back unchanged, reading its type from bytes 2
 * and 3. When an embedded zip archive appears at offset 8, the constructor also walks the
 * archive's entries. A system property can make the constructor skip everything, which leaves no
 * contents, a type of 0, and a writeOut that writes nothing.
 */
package org.apache.poi.hslf.record;

import com.qo.logger.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.util.LittleEndian;

/**
 * Placeholder for Zip record
 */
public class ZipRecord extends RecordAtom{
  private byte[] _contents;
  private long _type;

  public long getRecordType(){
    return _type;
  }

  protected ZipRecord(byte[] source, int start, int len) {
    // When this property is "true" in any letter case, the record keeps nothing.
    String drop = System.getProperty("org.apache.poi.hslf.DropZipRecords");
    if (drop != null && drop.equalsIgnoreCase("true")) {
      Log.debug("Dropped ZipRecord len=" + len);
      return;
    }
    if(len < 0){
      len = 0;
    }
    // Clamps len to the bytes left in source; for example, a 100-byte source with start 90 and len
    // 50 keeps 10 bytes.
    if(len > source.length - start){
      len = Math.max(0, source.length - start);
    }
    _contents = new byte[len];
    System.arraycopy(source, start, _contents, 0, len);
    // Fewer than 4 bytes leaves _type at 0; otherwise bytes 2 and 3 are read as an unsigned
    // little-endian short.
    if(len >= 4){
      _type = LittleEndian.getUShort(_contents, 2);
    }
    Log.debug("ZipRecord type="+_type+" len=" + len);

    // Requires at least 10 bytes so that both checked positions exist; the stream then covers the
    // contents from offset 8 to the end.
    if(len > 9 && _contents[8] == 80 && _contents[9] == 75) {
      //this record contains a .zip archive start at idx=8
      parseZip(new ByteArrayInputStream(_contents, 8, len-8));
    }
  }

  /**
   * A read error is logged instead of thrown, so the constructor still completes with the raw
   * contents kept. Both streams are closed whatever happens, and a failure while closing is
   * ignored.
   */
  private void parseZip(InputStream istr){
    ZipInputStream zis = new ZipInputStream(istr);
    try {
      // entries are only walked through, not read
      while(zis.getNextEntry() != null){
      }
    } catch (IOException e) {
      Log.error("zip record reading exception: ", e);
    }  finally {
      try {
        zis.close();
        istr.close();
      } catch (IOException e) {
        ;
      }
    }
  }

  private void dumpZipEntry(ZipEntry ze, ZipInputStream zis) throws IOException {
    Log.debug("ZipEntry " + ze.getName() + " size=" + ze.getSize() +
        " type=" + (ze.isDirectory() ? "dir" : "file"));
    if(!ze.isDirectory()){
      byte[] content = new byte[(int)ze.getSize()];
      Log.debug("Content:");
      for(int len = 0; len < content.length; ){
        len += zis.read(content, len, content.length - len);
      }
      String s = new String(content, 0, content.length);
      for(int i = 0; i < s.length(); i+=100){
        Log.debug(s.substring(i, Math.min(i+100, s.length())));
      }
    }
  }

  /**
   * Writes the bytes exactly as read, so a dropped record adds no bytes to the output.
   */
  public void writeOut(OutputStream out) throws IOException {
    if(_contents != null){
      out.write(_contents);
    }
  }
}
