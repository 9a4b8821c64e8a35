package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the Android support library's @NonNull marker (that library is served only from
 * Google's Maven repository): documentation only, kept in class files like the original.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
