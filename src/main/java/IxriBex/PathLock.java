package IxriBex;

import java.util.concurrent.locks.ReentrantLock;

/** A lock taken in one call and released in a later one, by the same thread. */
class PathLock {
    private final ReentrantLock lock = new ReentrantLock();

    /** Waits until no other thread holds the lock. */
    void lock() {
        lock.lock();
    }

    /** Releases the lock; a thread that does not hold it gets an ApiException. */
    void unlock() throws ApiException {
        if (!lock.isHeldByCurrentThread()) {
            throw new ApiException("The lock is not held by this thread.");
        }
        lock.unlock();
    }
}
