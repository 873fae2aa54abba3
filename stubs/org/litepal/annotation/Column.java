// Stand-in for LitePal (org.litepal.annotation.Column): column options of an entity field.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	/** SQL default of the column, as text; "" for none. */
	String defaultValue() default "";

	boolean unique() default false;
}
