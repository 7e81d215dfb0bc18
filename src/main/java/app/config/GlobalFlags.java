/*
 * Holds one process-wide mutable flag, DEV_MODE, which is false until some code sets it.
 */
package app.config;

public class GlobalFlags
{
    public static boolean DEV_MODE;
}
