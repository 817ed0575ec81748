package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks an int that holds a view id. */
@Retention(RetentionPolicy.SOURCE)
public @interface IdRes {
}
