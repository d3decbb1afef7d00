/*
 * Contract for providers that expose an icon drawable; NudnikCalendarProvider returns null from
 * it.
 */
package velnoVik.nudnik.full.providers;

import android.graphics.drawable.Drawable;

public interface INudnikProvider {

    public Drawable getIcon() ;

}
