package info.cd120.module_hx.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so activity classes can be checked by reflection.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityTitle
{
    /**
     * Leaving this out keeps the title shown.
     */
    boolean showTitle() default true;
}
