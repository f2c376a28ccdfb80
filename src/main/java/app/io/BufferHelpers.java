/*
 * Reads from a segmented byte buffer. One helper takes a line ending at a known newline index. The
 * other walks the trie table in Options over the buffered bytes, following the segment ring from
 * head, to find which option they begin with.
 */
package app.io;

import java.io.EOFException;

import buffer.BufferSource;
import buffer.Options;
import buffer.Segment;

import charset.CharsetHolder;

import checks.AppLog;

public abstract class BufferHelpers {

  /**
   * Bytes of the sixteen lowercase hex digits, so HEX_DIGITS[n] is the digit for a nibble value n
   * from 0 to 15.
   */
  public static final byte[] HEX_DIGITS;

  static {
    byte[] bytes = "0123456789abcdef".getBytes(CharsetHolder.charset);
    AppLog.checkExpression(bytes, "this as java.lang.String).getBytes(charset)");
    HEX_DIGITS = bytes;
  }

  /**
   * newline must index a line-feed byte; the text before it is decoded and the terminator is
   * consumed. Example: "ab\r\n" has newline 3 and a carriage return at 2, so "ab" is read and two
   * bytes are skipped.
   */
  public static final String readUtf8Line(BufferSource bufferSource, long newline) throws EOFException {
    AppLog.checkParameter(bufferSource, "<this>");
    String line;
    if (newline > 0) {
      long lastIndex = newline - 1;
      // a '\r' before the newline is dropped as well
      if (bufferSource.getByte(lastIndex) == ((byte) 13)) {
        line = bufferSource.readString(lastIndex, CharsetHolder.charset);
        bufferSource.skip(2L);
        return line;
      }
    }
    line = bufferSource.readString(newline, CharsetHolder.charset);
    bufferSource.skip(1L);
    return line;
  }

  /**
   * Returns the index of the option the bytes start with, else the last option fully matched as a
   * prefix, else -1. It returns -2 only when selectTruncated is set and the data ended while a
   * longer option could still match.
   */
  public static final int selectOptions(BufferSource bufferSource, Options options, boolean selectTruncated) {
    AppLog.checkParameter(bufferSource, "<this>");
    AppLog.checkParameter(options, "options");
    Segment head = bufferSource.head;
    int noMatch = -2;
    if (head == null) {
      return !selectTruncated ? -1 : noMatch;
    }
    int pos = head.pos;
    int limit = head.limit;
    byte[] data = head.data;
    Segment segment = head;
    int triePos = 0;
    int prefixIndex = -1;
    outer:
    while (true) {
      // Each node starts with scanOrSelect, then the index of the option ending at that node, or
      // -1.
      int afterHeader = triePos + 1;
      int[] table = options.table;
      int scanOrSelect = table[triePos];
      int tablePos = afterHeader + 1;
      int possiblePrefixIndex = table[afterHeader];
      if (possiblePrefixIndex != -1) {
        prefixIndex = possiblePrefixIndex;
      }
      if (segment == null) {
        break;
      }
      int nextStep;
      int nextPos;
      if (scanOrSelect < 0) {
        // a run of bytes that must all match in order
        int scanEnd = scanOrSelect * -1 + tablePos;
        while (true) {
          nextPos = pos + 1;
          int value = data[pos] & 0xff;
          int nextTablePos = tablePos + 1;
          if (value != table[tablePos]) {
            return prefixIndex;
          }
          boolean scanComplete = nextTablePos == scanEnd;
          if (nextPos == limit) {
            AppLog.checkNotNull(segment);
            segment = segment.next;
            AppLog.checkNotNull(segment);
            nextPos = segment.pos;
            limit = segment.limit;
            data = segment.data;
            if (segment == head) {
              if (!scanComplete) {
                break outer;
              }
              segment = null;
            }
          }
          if (scanComplete) {
            nextStep = table[nextTablePos];
            break;
          }
          pos = nextPos;
          tablePos = nextTablePos;
        }
      } else {
        // one byte chosen from several alternatives
        nextPos = pos + 1;
        int value = data[pos] & 0xff;
        // scanOrSelect byte values are followed by as many next steps; with 2 at tablePos 2, a
        // byte equal to table[3] takes its step from table[5].
        int selectEnd = tablePos + scanOrSelect;
        while (true) {
          if (tablePos == selectEnd) {
            return prefixIndex;
          }
          if (value == table[tablePos]) {
            nextStep = table[tablePos + scanOrSelect];
            if (nextPos == limit) {
              segment = segment.next;
              AppLog.checkNotNull(segment);
              nextPos = segment.pos;
              limit = segment.limit;
              data = segment.data;
              if (segment == head) {
                segment = null;
              }
            }
            break;
          }
          tablePos++;
        }
      }
      // A non-negative step is a matched option; a negative one is the child node's negated table
      // position.
      if (nextStep >= 0) {
        return nextStep;
      }
      triePos = -nextStep;
      pos = nextPos;
    }
    if (selectTruncated) {
      return -2;
    }
    return prefixIndex;
  }
}
