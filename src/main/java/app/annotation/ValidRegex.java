/*
 * Declares a nickname qualifier, tagged with Syntax RegEx, for Strings that must be valid regular
 * expressions. Its validator tests a value by compiling it.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.annotation.Syntax;
import javax.annotation.meta.TypeQualifierNickname;
import javax.annotation.meta.TypeQualifierValidator;
import javax.annotation.meta.When;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Syntax("RegEx")
@TypeQualifierNickname
public @interface ValidRegex {

    When when() default When.ALWAYS;

    class ValidRegexValidator implements TypeQualifierValidator<ValidRegex> {
        @Override
        public When forConstantValue(ValidRegex notation, Object instance) {
            // Null and non-String values are reported as never valid.
            if (!(instance instanceof String)) return When.NEVER;

            // Compiling is the only check and the Pattern is thrown away. A syntax error such as
            // an unclosed bracket maps to NEVER.
            try {
                Pattern.compile((String) instance);
            } catch (PatternSyntaxException e) {
                return When.NEVER;
            }

            return When.ALWAYS;
        }
    }
}
