/* Stand-in for the lidroid xUtils ORM annotation, which no registry serves. */
package com.lidroid.sn.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NotNull {
}
