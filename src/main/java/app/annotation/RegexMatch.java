/*
 * Declares a qualifier for String values that must fully match the regex in value(). Its validator
 * compiles that regex with flags() on every check.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.meta.TypeQualifier;
import javax.annotation.meta.TypeQualifierValidator;
import javax.annotation.meta.When;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@TypeQualifier(applicableTo = String.class)
public @interface RegexMatch {

    @ValidRegex
    String value();
    /**
     * Bit flags passed straight to Pattern.compile, such as Pattern.CASE_INSENSITIVE; 0 means
     * none.
     */
    int flags() default 0;

    class RegexMatchValidator implements TypeQualifierValidator<RegexMatch> {

        @Override
        public When forConstantValue(RegexMatch constraintAnnotation, Object value) {
            String str = (String) value;
            String regex = (String) constraintAnnotation.value();
            int flags = constraintAnnotation.flags();

            Pattern pattern = Pattern.compile(regex, flags);
            Matcher matcher = pattern.matcher(str);
            // matches() needs the whole string to match, so the regex a against the string ab
            // gives NEVER.
            return matcher.matches() ? When.ALWAYS : When.NEVER;
        }
    }
}
