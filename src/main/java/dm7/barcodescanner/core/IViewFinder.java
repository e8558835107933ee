package dm7.barcodescanner.core;

import android.graphics.Rect;

/**
 * getWidth and getHeight match android.view.View's getters, so a View subclass already provides
 * them.
 */
public interface IViewFinder {

    /**
     * Sets up the view finder.
     */
    void setupViewFinder();

    /**
     * Gets the framing rect.
     *
     * @return the framing rect
     */
    Rect getFramingRect();

    /**
     * @return the view finder height
     */
    int getHeight();

    /**
     * @return the view finder width
     */
    int getWidth();
}
