/*
 * Runtime-retained marker annotation that may be placed only on fields, so reflection can find it
 * at run time.
 */
package qsbk.app.utils.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JsonEncodePrivate {
}
