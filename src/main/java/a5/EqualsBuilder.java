/*
 * Accumulates an equality check over any number of value pairs. Each call to append compares one pair
 * and folds the outcome into the public flag isEquals, which starts true and, once false, never turns
 * true again because every later call returns at once. Plain objects are compared with equals,
 * primitive arrays element by element, and Object arrays recursively, so nested arrays are
 * compared in depth. Callers feed in all pairs, then read isEquals.
 */
package a5;

/**
 * Collects whether pairs of values, arrays included, are all equal.
 */
public final class EqualsBuilder
{
   static
   {
      new ThreadLocal<>();
   }

   /**
    * Running result, read after the last comparison; a new instance starts true, so comparing no
    * pairs counts as equal.
    */
   public boolean isEquals = true;

   /**
    * Compares two values, element by element for arrays, and keeps the result.
    *
    * @param lhs the left value
    * @param rhs the right value
    */
   public final void append(final Object lhs, final Object rhs)
   {
      // Once any earlier pair differed, later pairs are not examined at all.
      if (isEquals == false)
      {
         return;
      }

      // The same reference, including both null, leaves the result unchanged.
      if (lhs == rhs)
      {
         return;
      }

      // Exactly one null makes the pair unequal.
      if (lhs == null || rhs == null)
      {
         isEquals = false;

         return;
      }

      // A non-array lhs decides through its own equals, even when rhs is an array.
      if (lhs.getClass().isArray() == false)
      {
         isEquals = lhs.equals(rhs);
      }
      else if (lhs.getClass() != rhs.getClass())
      {
         // Arrays of different runtime classes never match, even with equal contents: int[]
         // against long[], or String[] against Object[], gives false.
         isEquals = false;
      }
      else
      {
         // Each primitive array type has its own branch, so elements are compared as primitives
         // without boxing, after the lengths are checked.
         if (lhs instanceof long[])
         {
            final long[] llhs = (long[]) lhs;
            final long[] lrhs = (long[]) rhs;
            if (isEquals && llhs != lrhs)
            {
               if (llhs.length == lrhs.length)
               {
                  for (int i = 0; i < llhs.length; ++i)
                  {
                     // Once an element differs, the next iteration returns; example: {1, 2, 3}
                     // against {1, 5, 3} turns false at index 1 and returns at index 2.
                     if (isEquals == false)
                     {
                        return;
                     }
                     if (isEquals)
                     {
                        isEquals = (llhs[i] == lrhs[i]);
                     }
                  }
               }
               else
               {
                  // A length mismatch is unequal without looking at elements; two empty arrays
                  // stay equal.
                  isEquals = false;
               }
            }
         }
         else if (lhs instanceof int[])
         {
            final int[] llhs = (int[]) lhs;
            final int[] lrhs = (int[]) rhs;
            if (isEquals && llhs != lrhs)
            {
               if (llhs.length == lrhs.length)
               {
                  for (int i = 0; i < llhs.length; ++i)
                  {
                     if (isEquals == false)
                     {
                        return;
                     }
                     if (isEquals)
                     {
                        isEquals = (llhs[i] == lrhs[i]);
                     }
                  }
               }
               else
               {
                  isEquals = false;
               }
            }
         }
         else if (lhs instanceof short[])
         {
            final short[] llhs = (short[]) lhs;
            final short[] lrhs = (short[]) rhs;
            if (isEquals && llhs != lrhs)
            {
               if (llhs.length == lrhs.length)
               {
                  for (int i = 0; i < llhs.length; ++i)
                  {
                     if (isEquals == false)
                     {
                        return;
                     }
                     if (isEquals)
                     {
                        isEquals = (llhs[i] == lrhs[i]);
                     }
                  }
               }
               else
               {
                  isEquals = false;
               }
            }
         }
         else if (lhs instanceof char[])
         {
            final char[] llhs = (char[]) lhs;
            final char[] lrhs = (char[]) rhs;
            if (isEquals && llhs != lrhs)
            {
               if (llhs.length == lrhs.length)
               {
                  for (int i = 0; i < llhs.length; ++i)
                  {
                     if (isEquals == false)
                     {
                        return;
                     }
                     if (isEquals)
                     {
                        isEquals = (llhs[i] == lrhs[i]);
                     }
                  }
               }
               else
               {
                  isEquals = false;
               }
            }
         }
         else if (lhs instanceof byte[])
         {
            final byte[] llhs = (byte[]) lhs;
            final byte[] lrhs = (byte[]) rhs;
            if (isEquals && llhs != lrhs)
            {
               if (llhs.length == lrhs.length)
               {
                  for (int i = 0; i < llhs.length; ++i)
                  {
                     if (isEquals == false)
                     {
                        return;
                     }
                     if (isEquals)
                     {
                        isEquals = (llhs[i] == lrhs[i]);
                     }
                  }
               }
               else
               {
                  isEquals = false;
               }
            }
         }
         else if (lhs instanceof double[])
         {
            final double[] llhs = (double[]) lhs;
            final double[] lrhs = (double[]) rhs;
            if (isEquals && llhs != lrhs)
            {
               if (llhs.length == lrhs.length)
               {
                  for (int i = 0; i < llhs.length; ++i)
                  {
                     if (isEquals == false)
                     {
                        return;
                     }
                     final double ll = llhs[i];
                     final double lr = lrhs[i];
                     if (isEquals)
                     {
                        // Doubles are compared by bit pattern, not with ==: NaN matches NaN, while
                        // 0.0 and -0.0 differ although 0.0 == -0.0 is true.
                        final long llong = Double.doubleToLongBits(ll);
                        final long lrlong = Double.doubleToLongBits(lr);
                        if (isEquals)
                        {
                           isEquals = (llong == lrlong);
                        }
                     }
                  }
               }
               else
               {
                  isEquals = false;
               }
            }
         }
         else if (lhs instanceof float[])
         {
            final float[] llhs = (float[]) lhs;
            final float[] lrhs = (float[]) rhs;
            if (isEquals && llhs != lrhs)
            {
               if (llhs.length == lrhs.length)
               {
                  for (int i = 0; i < llhs.length; ++i)
                  {
                     if (isEquals == false)
                     {
                        return;
                     }
                     final float ll = llhs[i];
                     final float lr = lrhs[i];
                     if (isEquals)
                     {
                        // Same bit-pattern rule for floats: NaN matches NaN, and 0.0f and -0.0f
                        // differ.
                        final int lint = Float.floatToIntBits(ll);
                        final int rint = Float.floatToIntBits(lr);
                        if (isEquals)
                        {
                           isEquals = (lint == rint);
                        }
                     }
                  }
               }
               else
               {
                  isEquals = false;
               }
            }
         }
         else if (lhs instanceof boolean[])
         {
            final boolean[] llhs = (boolean[]) lhs;
            final boolean[] lrhs = (boolean[]) rhs;
            if (isEquals && llhs != lrhs)
            {
               if (llhs.length == lrhs.length)
               {
                  for (int i = 0; i < llhs.length; ++i)
                  {
                     if (isEquals == false)
                     {
                        return;
                     }
                     if (isEquals)
                     {
                        isEquals = (llhs[i] == lrhs[i]);
                     }
                  }
               }
               else
               {
                  isEquals = false;
               }
            }
         }
         else
         {
            // Any remaining array type holds references, so the cast to Object[] covers String[],
            // nested arrays and the like.
            final Object[] llhs = (Object[]) lhs;
            final Object[] lrhs = (Object[]) rhs;
            if (isEquals && llhs != lrhs)
            {
               if (llhs.length != lrhs.length)
               {
                  isEquals = false;
               }
               else
               {
                  // Each element pair goes through append again, so nested arrays and nulls follow the
                  // same rules; the loop stops as soon as the result turns false.
                  for (int i = 0; i < llhs.length && isEquals; ++i)
                  {
                     append(llhs[i], lrhs[i]);
                  }
               }
            }
         }
      }
   }
}
