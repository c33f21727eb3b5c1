// Stand-in for Google Play services Tasks (com.google.android.gms.tasks): the outcome of an
// asynchronous call. Completed once (by its TaskCompletionSource, on any thread); its listeners
// always run later on the main thread, each exactly once, in the order they were added.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        // The real class throws RuntimeExecutionException, a RuntimeException subclass wrapping
        // the cause; this stub throws a plain RuntimeException.
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public synchronized <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
        return getResult();
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenDone(() -> {
            if (isSuccessful()) listener.onSuccess(result);
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenDone(() -> {
            if (!isSuccessful()) listener.onFailure(exception);
        });
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenDone(() -> listener.onComplete(this));
    }

    /** As addOnCompleteListener, but nothing is delivered once the activity is destroyed. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        // The real activity-scoped listener is removed when the activity stops; this stub still
        // delivers after onStop, skipping only once destroyed.
        return whenDone(() -> {
            if (!activity.isDestroyed()) listener.onComplete(this);
        });
    }

    synchronized boolean complete(TResult value, Exception failure) {
        if (complete) return false;
        complete = true;
        result = value;
        exception = failure;
        for (Runnable r : pending) MAIN.post(r);
        pending.clear();
        notifyAll();
        return true;
    }

    synchronized void await(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!complete && System.currentTimeMillis() < end) wait(Math.max(1, end - System.currentTimeMillis()));
    }

    private synchronized Task<TResult> whenDone(Runnable r) {
        if (complete) MAIN.post(r);
        else pending.add(r);
        return this;
    }
}
