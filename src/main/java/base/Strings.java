package base;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class Strings {
    /**
     * Formats the specified template string, replacing each {@code %s} placeholder with the
     * corresponding argument value. Arguments left without a placeholder are appended in square
     * brackets.
     */
    public static String format(@NullableDecl String template, @NullableDecl Object... args) {
        // a null template is formatted as the text "null"
        template = String.valueOf(template);

        // convert every argument to its string form first
        for (int i = 0; i < args.length; i++) {
            args[i] = lenientToString(args[i]);
        }

        // start substituting the arguments into the '%s' placeholders
        StringBuilder builder = new StringBuilder(args.length * 16 + template.length());
        int templateStart = 0;
        int i = 0;
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }

            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i++]);
            // Skips past the two-character "%s" so the next search starts after it.
            templateStart = placeholderStart + 2;
        }
        // Copies the rest of the template, including any unused placeholders.
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }

    /**
     * A throwing toString() never aborts formatting. Errors are not caught, only Exception.
     */
    private static String lenientToString(Object o) {
        if (o == null) return "null";

        try {
            return o.toString();
        } catch (Exception e) {
            // Default Object.toString() form.
            String objectToString =
                    o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
            Logger.getLogger("com.google.common.base.Strings")
                    .log(Level.WARNING, "Exception during lenientFormat for " + objectToString, e);
            // The failure is marked inline, so the formatted message still shows which argument
            // broke.
            return "<" + objectToString + " threw " + e.getClass().getName() + ">";
        }
    }
}
