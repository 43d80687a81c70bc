/*
 * Callback reporting a query's result, a no-match answer, or a failure.
 */
package com.alsavel.wtwdeveloper.json;

public interface CallbackParser<T> {
    public void onQueryTrue(T obj);
    public void onQueryFalse();
    public void onFailure(Exception e);
}
