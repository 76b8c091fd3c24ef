/*
 * Replacement written for this project (not the android-gif-drawable library, whose native part cannot load
 * here), from its caller Act_splash: told by GifDrawable at the end of each loop of the GIF.
 */
package pl.droidsonroids.gif;

public interface AnimationListener {
    /** loopNumber counts the loops completed before this one (0 at the end of the first). */
    void onAnimationCompleted(int loopNumber);
}
