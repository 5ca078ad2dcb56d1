package com.garmin.function;

/**
 * Receives one result, such as a logging status or a stored logging result.
 */
public interface Consumer<T> {
    void accept(T t);
}
