/*
 * Holds the outcome of background work: a success flag with a result, or an error with an optional
 * partial result. Both error constructors force the flag to false, and the result is kept as a
 * plain Object that callers must cast.
 */
package app.velvelio.async;

public class AsyncTaskResult<T> {
	private boolean exito = false;
	private Object result;
	private Exception error;

	/**
	 * The flag is stored as given, so a result may be paired with exito false.
	 */
	public AsyncTaskResult(boolean exito, Object result) {
		this.exito = exito;
		this.result = result;
	}

	public AsyncTaskResult(Exception error) {
		this.exito = false;
		this.error = error;
	}

	public AsyncTaskResult(Exception error, Object result) {
		this.exito = false;
		this.error = error;
		this.result = result;
	}

	public boolean isExito() {
		return exito;
	}

	public void setExito(boolean exito) {
		this.exito = exito;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}
}
