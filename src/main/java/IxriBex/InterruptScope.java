/*
 * Defers thread interrupts through nested per-thread scopes: begin pushes one, markInterrupt flags
 * the innermost instead of the thread, and close pops it, handing the flag to the parent or, when
 * outermost, to the thread.
 */
package IxriBex;

public class InterruptScope implements AutoCloseable
{
	private static final ThreadLocal<InterruptScope> CURRENT = new ThreadLocal<>();

	private final InterruptScope parent;
	private boolean interrupted;
	private boolean propagate = true;

	private InterruptScope(InterruptScope pParent)
	{
		parent = pParent;
	}

	public boolean isInterrupted()
	{
		return interrupted;
	}

	public static InterruptScope begin()
	{
		InterruptScope parent = CURRENT.get();
		InterruptScope scope = new InterruptScope(parent);
		CURRENT.set(scope);
		return scope;
	}

	public static void markInterrupt(Throwable pFailure)
	{
		boolean mark = false;
		if(pFailure instanceof QueryException)
		{
			QueryException queryFailed = (QueryException) pFailure;
			// Only a code 301 failure with exactly this message counts; other query failures are
			// ignored.
			mark = queryFailed.getCode() == 301 && queryFailed.getMessage().equals("Thread interrupted.");
		} else if(pFailure instanceof InterruptedException)
		{
			mark = true;
		}

		if(!mark)
		{
			return;
		}

		InterruptScope scope = CURRENT.get();
		if(scope == null)
		{
			Thread.currentThread().interrupt();
		} else
		{
			scope.interrupted = true;
		}
	}

	public static <T extends Throwable> void rethrow(T pFailure) throws T
	{
		markInterrupt(pFailure);
		throw pFailure;
	}

	@Override
	public void close()
	{
		// Reads the parent of the thread's current scope, not of this one, so scopes must be
		// closed innermost first.
		InterruptScope parent = CURRENT.get().parent;
		if(propagate && interrupted)
		{
			if(parent == null)
			{
				Thread.currentThread().interrupt();
			} else
			{
				parent.interrupted = true;
			}
		}

		CURRENT.set(parent);
	}
}
