/*
 * Marks a subscriber method, read at runtime for its thread mode (default MAIN) and its category
 * strings.
 */
package chk.goo.lib.bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {
    ThreadMode threadMode() default ThreadMode.MAIN;

    String[] categories() default {};
}
