package filejob;

/**
 * Marks the installed lock that LockHolder holds (a PasscodeLockManager).
 */
public interface LockController {
}
