/*
 * Holds no state: the constructor accepts a priority value and discards it.
 */
package adblock;

public class Priority
{
    public Priority(int priority)
    {
    }
}
