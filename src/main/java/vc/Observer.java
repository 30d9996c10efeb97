package vc;

import logging.AppLog;

/**
 * Receives the course of a request or download: start, result, failure, end. Every step is
 * optional to override; by default it is logged. onStart also runs onSubscribe.
 * (Java, so that overrides may take the failure as nullable or not.)
 */
public interface Observer<T> {

    default void onStart() {
        onSubscribe();
    }

    default void onSubscribe() {
        AppLog.Logger.debugTagged("Observer", "subscribed");
    }

    default void onNext(T t) {
        AppLog.Logger.debugTagged("Observer", "next: " + t);
    }

    default void onError(Throwable e) {
        AppLog.Logger.debugTagged("Observer", "error: " + e);
    }

    default void onComplete() {
        AppLog.Logger.debugTagged("Observer", "complete");
    }
}
