/*
 * Declares a runtime-retained JSR-305 type qualifier for Number values that must not be below
 * zero. Its nested validator decides whether a constant satisfies it.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.meta.TypeQualifier;
import javax.annotation.meta.TypeQualifierValidator;
import javax.annotation.meta.When;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@TypeQualifier(applicableTo = Number.class)
public @interface NonNegative {
    When when() default When.ALWAYS;

    class NonNegativeValidator implements TypeQualifierValidator<NonNegative> {
        @Override
        public When forConstantValue(NonNegative nonNegative, Object obj) {
            // Null and non-numeric objects are reported as never satisfying the qualifier.
            if (!(obj instanceof Number)) return When.NEVER;

            Number number = (Number) obj;

            // Long, Double and Float are compared in their own width. For example, Long -1 gives
            // NEVER, and Double -0.0 gives ALWAYS because -0.0 < 0.0 is false.
            if (number instanceof Long) {
                return number.longValue() < 0L ? When.NEVER : When.ALWAYS;
            } else if (number instanceof Double) {
                return number.doubleValue() < 0.0 ? When.NEVER : When.ALWAYS;
            } else if (number instanceof Float) {
                return number.floatValue() < 0.0f ? When.NEVER : When.ALWAYS;
            } else
                return number.intValue() < 0 ? When.NEVER : When.ALWAYS;
        }
    }
}
