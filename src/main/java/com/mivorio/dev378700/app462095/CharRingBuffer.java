/*
 * Fixed-capacity char deque stored in a power-of-two array. Every index is wrapped with a bit
 * mask, so head and size alone describe the contents. Adding to a full buffer overwrites instead
 * of growing: addLast drops the oldest char and addFirst replaces the newest. endsWith lets a
 * caller keep the last characters of a stream and test for a terminating sequence.
 */
package com.mivorio.dev378700.app462095;

import java.util.NoSuchElementException;

/**
 * A special-purpose double-ended queue (deque) with a fixed capacity which,
 * being a ring buffer, rewrites itself when full.
 */
public final class CharRingBuffer {
   /**
    * The length is always a power of two, so masking with length - 1 gives the same result as a
    * modulo.
    */
   final char[] buffer;
   /**
    * head is the index of the first element; the last element sits at (head + size - 1) & mask.
    */
   int head;
   int size;
   int mask;

   public CharRingBuffer(final int capacity) {
      // Capacities below 4 give 4. Otherwise the bit-smearing rounds up, so capacity 5 gives c =
      // 4, then 6, then 7, then 8, while capacity 8 stays 8.
      int c = 4;
      if (capacity >= 4) {
         // Round up to the next power of two
         if ((c = capacity - 1) != 0) {
            c |= (c >>> 1);
            c |= (c >>> 2);
            c |= (c >>> 4);
            c |= (c >>> 8);
            c |= (c >>> 16);
            c += 1;
         }
      }
      this.buffer = new char[c];
      this.mask = buffer.length - 1;
   }

   public final int remaining() {
      return buffer.length - size;
   }

   public final void addFirst(final char e) {
      // Moves head back one slot with wraparound, for example from 0 to 7 when mask is 7. When the
      // buffer is full, size stays the same and the new char overwrites the last element's slot.
      buffer[head = (head - 1) & mask] = e;
      if (size != buffer.length) size++;
   }

   /**
    * Compares the final other.length() chars. For example, with size 5, head 6, mask 7 and a
    * two-char argument, k starts at 9 and checks slots 1 and 2. An empty argument returns true; a
    * longer one returns false.
    */
   public final boolean endsWith(final CharSequence other) {
      if (size >= other.length()) {
         int k = size - other.length() + head;
         final int l = other.length();
         for (int i = 0; i < l; i++, k++) {
            if (buffer[k & mask] != other.charAt(i)) return false;
         }
         return true;
      }
      return false;
   }

   public final boolean endsWith(final char[] other) {
      if (size >= other.length) {
         int k = size - other.length + head;
         final int l = other.length;
         for (int i = 0; i < l; i++, k++) {
            if (buffer[k & mask] != other[i]) return false;
         }
         return true;
      }
      return false;
   }

   public final char removeFirst() {
      // Unlike the peek methods, removal on an empty buffer throws instead of returning 0.
      if (size == 0) throw new NoSuchElementException();
      final char buf = buffer[head];
      head = (head + 1) & mask;
      size--;
      return buf;
   }

   public final boolean addLast(final char e) {
      buffer[(head + size) & mask] = e;
      // When the buffer is full, the write lands on the oldest slot and head advances past it, so
      // the oldest char is discarded.
      if (size == buffer.length) head = (head + 1) & mask;
      else size++;
      return true;
   }

   public final char peekFirst() {
      // Returns char 0 when empty, which cannot be told apart from a stored '\0'.
      return (size == 0) ? 0 : buffer[head];
   }

   public final char peekLast() {
      return (size == 0) ? 0 : buffer[(head + size - 1) & mask];
   }

   @Override
   public final String toString() {
      int end, len;
      final char[] buf = new char[size];
      if (size > 0) {
         len = size;
         // end is the index one past the last element. For example, with capacity 8, head 6 and
         // size 4, end is 2 and the contents wrap.
         end = (head + len) & mask;
         if (head < end) {
            System.arraycopy(buffer, head, buf, 0, len);
         } else if (head == 0) {
            System.arraycopy(buffer, 0, buf, 0, len);
         } else if (head >= end) {
            final int headLen = buffer.length - head;
            System.arraycopy(buffer, head, buf, 0, headLen);
            System.arraycopy(buffer, 0, buf, headLen, end);
         }
      }
      return new String(buf);
   }
}
