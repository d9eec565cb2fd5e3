/*
 * Declares a runtime-retained JSR-305 qualifier for values that are not null, whose when() can
 * weaken the claim.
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
@TypeQualifier
public @interface NonNull {

    When when() default When.ALWAYS;

    class NonNullValidator implements TypeQualifierValidator<NonNull> {

        @Override
        public When forConstantValue(NonNull nonNull, Object obj) {
            // Only a null constant fails; any other object counts as always satisfying it.
            return obj == null ? When.NEVER : When.ALWAYS;
        }
    }

}
