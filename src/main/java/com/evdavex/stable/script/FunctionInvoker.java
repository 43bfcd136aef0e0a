/*
 * Calls one V8 function from Java with converted arguments, either queued through the runtime's
 * post or directly on the calling thread. Both paths build a V8 array from the arguments, call the
 * function with no receiver, close the array, optionally close the function, and in debug mode log
 * the call and any failure. Failures never propagate: the queued call only logs them, and the
 * direct call logs them and returns null.
 */
package com.evdavex.stable.script;

import com.evdavex.stable.log.Logger;
import com.evdavex.stable.referer.ModuleContext;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;

import java.util.Arrays;

public class FunctionInvoker {

    private final V8Function function;
    private final ModuleContext runtime;

    FunctionInvoker(final ModuleContext runtime, V8Function function) {
        this.runtime = runtime;
        this.function = function;
    }

    private V8Array toV8Array(Object[] args) {
        V8Array array = null;
        // With no arguments the array stays null and the function is called with no argument
        // array; for example invokeAll() passes null.
        if (args.length > 0) {
            Layout2 engine = runtime.getEngine();
            array = engine.createArray();
            for (Object arg : args) {
                engine.pushValue(array, arg);
            }
        }
        return array;
    }

    public void callAsync(Object... args) {
        this.scheduleCall(args, true);
    }

    public void scheduleCall(Object[] args, boolean closeAfter) {
        this.runtime.post(new Runnable() {
            public void run() {
                FunctionInvoker.this.logCall(args);
                V8Array array = null;
                try {
                    array = FunctionInvoker.this.toV8Array(args);
                    FunctionInvoker.this.function.call(null, array);
                } catch (Exception e) {
                    FunctionInvoker.this.logFailure(args, e);
                } finally {
                    if (array != null) {
                        array.close();
                    }
                    // callAsync passes true, so the function handle is released once the queued
                    // call finishes.
                    if (closeAfter) {
                        FunctionInvoker.this.function.close();
                    }
                }
            }
        });
    }

    public final Object invokeAll(Object... args) {
        return this.callSync(args, true);
    }

    public final Object callSync(Object[] args, boolean closeAfter) {
        // A released function is not called: the result is null and, when closeAfter is set, close
        // is still attempted with any error ignored.
        if (function.isReleased()) {
            if (closeAfter) {
                try {
                    function.close();
                } catch (Throwable ignored) {
                }
            }
            return null;
        } else {
            Object result = null;
            this.logCall(args);
            V8Array array = null;
            try {
                array = this.toV8Array(args);
                result = this.function.call(null, array);
            } catch (Throwable e) {
                this.logFailure(args, e);
                result = null;
            } finally {
                if (array != null) {
                    array.close();
                }
                // invokeAll closes the function after the call, so a second invokeAll finds it
                // released and returns null.
                if (closeAfter) {
                    this.function.close();
                }
            }
            return result;
        }
    }

    private void logCall(Object[] args) {
        this.logFailure(args, null);
    }

    private void logFailure(Object[] args, Throwable error) {
        if (runtime.isDebugMode()) {
            StringBuilder message = new StringBuilder();
            message.append("Invoking '").append(this.function).append("' with arguments ").append(Arrays.toString(args));
            if (error != null) {
                message.append(" failed: ").append(error.getMessage());
            }
            Logger.discardSingle(message.toString());
        }
    }
}
