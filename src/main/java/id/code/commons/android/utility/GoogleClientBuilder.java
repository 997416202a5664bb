/*
 * Holds only a source-retained annotation that limits int arguments to the four location request
 * priority constants. The annotation has no presence at runtime.
 */
package id.code.commons.android.utility;

import android.support.annotation.IntDef;

import com.google.android.gms.location.LocationRequest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Location request priorities accepted by LocationUtils.createLocationRequest.
 */
public class GoogleClientBuilder {
    /**
     * Because of source retention, lint can check these values only while the code is compiled.
     */
    @IntDef({LocationRequest.PRIORITY_HIGH_ACCURACY, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
            LocationRequest.PRIORITY_LOW_POWER, LocationRequest.PRIORITY_NO_POWER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {
    }
}
