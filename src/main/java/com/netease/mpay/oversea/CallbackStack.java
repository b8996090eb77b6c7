/*
 * Keeps a last-in-first-out stack of callback holders and mirrors its head in a separate field, so
 * getCurrent is a plain read; push and pop keep that field in step with the deque.
 */
package com.netease.mpay.oversea;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class CallbackStack {

    private ValueHolder<HashMap<String, Object>> current;

    private LinkedBlockingDeque<ValueHolder<HashMap<String, Object>>> stack = new LinkedBlockingDeque<>();

    public ValueHolder<HashMap<String, Object>> push(String id, ValueHolder<HashMap<String, Object>> callback) {
       // A null callback is neither stacked nor made current; it is returned as given.
       if (callback == null) {
           return callback;
       }
        stack.push(callback);
        current = callback;
        return callback;
    }

    public ValueHolder<HashMap<String, Object>> getCurrent() {
        return current;
    }

    public ValueHolder<HashMap<String, Object>> pop() {
        if (stack.isEmpty()) {
            return null;
        }
       ValueHolder<HashMap<String, Object>> callback =  stack.pop();
        // After a pop, current falls back to the new head, or to null once the stack is empty.
        if (stack.isEmpty()) {
            current = null;
        } else {
            current = stack.peek();
        }
       return callback;
    }

    public boolean clear() {
        stack.clear();
        return true;
    }
}
