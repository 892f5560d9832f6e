package apex.jorje.semantic.common;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that the host calls, so it is kept even when nothing in this library uses it.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface SfdcCalled {
}
