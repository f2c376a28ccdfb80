/*
 * Accumulates a hash code over a sequence of values: each call to append folds one value into total by
 * multiplying the running value by 37 and adding that value's hash, and hashCode returns the
 * result. Arrays are folded element by element and Object arrays recursively, so nested arrays are
 * flattened. For example, int[]{1, 2} and an Object[] holding int[]{1} and int[]{2} both give
 * 17*37+1 = 630, then 630*37+2 = 23312.
 */
package a5;

/**
 * Builds a hash code over values, arrays included.
 */
public final class HashCodeBuilder
{
   static
   {
      new ThreadLocal<>();
   }

   /**
    * Fixed multiplier applied before every value is added.
    */
   public final int                 constant;
   /**
    * Running hash; starts at 17 and wraps silently on int overflow.
    */
   public int                       total;

   /**
    * Starts with 17 and multiplies by 37 for each value.
    */
   public HashCodeBuilder()
   {
      constant = 37;
      total = 17;
   }

   /**
    * Adds a value, element by element for arrays, to the hash code.
    *
    * @param object the value to add, may be null
    */
   public final void append(final Object object)
   {
      if (object == null)
      {
         // Null only multiplies, so it differs from an empty array, which leaves total untouched: from
         // 17, null gives 629 while an empty int[] keeps 17.
         total *= constant;
      }
      else
      {
         if (object.getClass().isArray() == false)
         {
            total = total * constant + object.hashCode();
         }
         else
         {
            if (object instanceof long[])
            {
               final long[] array = (long[]) object;
               for (final long element : array)
               {
                  // XORs the two 32-bit halves of a long; after the cast only the low 32 bits
                  // remain, so the signed shift gives the same value an unsigned shift would.
                  final int v = (int) (element ^ (element >> 32));
                  total = total * constant + v;
               }
            }
            else if (object instanceof int[])
            {
               final int[] array = (int[]) object;
               for (final int element : array)
               {
                  total = total * constant + element;
               }
            }
            else if (object instanceof short[])
            {
               final short[] array = (short[]) object;
               for (final short element : array)
               {
                  total = total * constant + element;
               }
            }
            else if (object instanceof char[])
            {
               final char[] array = (char[]) object;
               for (final char element : array)
               {
                  total = total * constant + element;
               }
            }
            else if (object instanceof byte[])
            {
               final byte[] array = (byte[]) object;
               for (final byte element : array)
               {
                  total = total * constant + element;
               }
            }
            else if (object instanceof double[])
            {
               final double[] array = (double[]) object;
               for (final double element : array)
               {
                  final long bits = Double.doubleToLongBits(element);
                  total = total * constant + (int) (bits ^ (bits >> 32));
               }
            }
            else if (object instanceof float[])
            {
               final float[] array = (float[]) object;
               for (final float element : array)
               {
                  total = total * constant + Float.floatToIntBits(element);
               }
            }
            else if (object instanceof boolean[])
            {
               final boolean[] array = (boolean[]) object;
               for (final boolean element : array)
               {
                  // True adds 0 and false adds 1.
                  total = total * constant + (element ? 0 : 1);
               }
            }
            else
            {
               final Object[] array = (Object[]) object;
               for (final Object element : array)
               {
                  append(element);
               }
            }
         }
      }
   }

   /** {@inheritDoc} */
   @Override
   public final int hashCode()
   {
      // Covers only the values added so far; read it after the last call to append.
      return total;
   }
}
