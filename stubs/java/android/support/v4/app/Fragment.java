/*
 * Stand-in for the old support library's Fragment class, which nothing in the app uses: Glide 4.9's
 * class files still name it in an overload of Glide.with, and javac needs the type to pick an overload.
 */
package android.support.v4.app;

public class Fragment {
}
