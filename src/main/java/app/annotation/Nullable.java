/*
 * Declares a nickname annotation standing for NonNull with when = MAYBE, so a marked value may be
 * null.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.meta.TypeQualifierNickname;
import javax.annotation.meta.When;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@NonNull(when = When.MAYBE)
@TypeQualifierNickname
public @interface Nullable {

}
