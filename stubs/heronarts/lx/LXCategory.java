/*
 * Replacement for the LX library's category annotation of a pattern or effect.
 */
package heronarts.lx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LXCategory {
  String value();
}
