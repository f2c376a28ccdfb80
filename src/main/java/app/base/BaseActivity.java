/*
 * Abstract AppCompatActivity base whose static initializer constructs an
 * AccelerateDecelerateInterpolator once, when the class loads.
 */
package app.base;

import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity
{
    static {
        new AccelerateDecelerateInterpolator();
    }
}
