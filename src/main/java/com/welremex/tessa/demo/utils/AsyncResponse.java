/*
 * Callback interface whose one method receives a finished task's String output.
 */
package com.welremex.tessa.demo.utils;

public interface AsyncResponse {
    void processFinish(String output);
}
