package qsbk.app.core;

/**
 * The app's AsyncTask: the platform one, under the name its callers import.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
