/*
 * Declares an abstract ContentResolver subclass whose implementations must also supply an icon
 * drawable; the constructor only forwards the context.
 */
package velnoVik.nudnik.full.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class INudnikContentResolver extends ContentResolver {

    public abstract Drawable getIcon() ;

    public INudnikContentResolver(Context context) {
        super(context);
    }
}
