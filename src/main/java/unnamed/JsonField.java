/*
 * A field annotation kept at runtime that gives the short JSON key for a model field.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The short JSON key under which a model field is read and written. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
    /**
     * Required, with no default.
     */
    String value();
}
