/*
 * Replays a recorded batch of canvas commands onto a CanvasTarget. The constructor builds two
 * arrays indexed by opcode, which is the position of each name in
 * CanvasOperations.canvasMethodNames: one holds the registered handler and the other its compiled
 * argument layout. execute takes the opcodes from slot 0 of CanvasArgs, the command count from
 * slot 5 and the typed argument buffers from slots 1 to 4. For each opcode it reads that command's
 * arguments through its layout and hands them to the handler.
 */
package com.evdavex.stable.canvas2;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.data.ArgumentData;
import com.evdavex.stable.data.Arguments;
import com.evdavex.stable.data.CanvasArgs;
import com.evdavex.stable.script.ScriptError;

import java.util.Map;

public final class CanvasBatchExecutor {
    /**
     * Parallel to compiledPaths; a null slot means no registered operation has the name at that
     * index.
     */
    private CanvasOperation[] handlers;
    private final ModuleContext context;
    private ArgumentData.Layout2[] compiledPaths;

    CanvasBatchExecutor(ModuleContext context, Map<String, CanvasOperation> operations) {
        compiledPaths = new ArgumentData.Layout2[CanvasOperations.canvasMethodNames.length];
        handlers = new CanvasOperation[CanvasOperations.canvasMethodNames.length];
        this.context = context;

        for (int i = 0; i < CanvasOperations.canvasMethodNames.length; i++) {
            CanvasOperation operation = operations.get(CanvasOperations.canvasMethodNames[i]);
            if (operation != null) {
                handlers[i] = operation;
                // The layout is compiled once here from the operation's argument types, so execute
                // only looks it up by opcode.
                compiledPaths[i] = Arguments.LayoutCompiler.compile(operation.getArgumentTypes());
            }
        }
    }

    private Arguments createStyle(CanvasArgs args) {
        return Arguments.Factory.create(buildArguments(args));
    }

    public final void execute(CanvasTarget target, CanvasArgs canvasOps) {
        int[] operationCodes = (int[]) canvasOps.get(0);
        Arguments createStyle = createStyle(canvasOps);
        // The count from slot 5, not the length of the opcode array, bounds the loop.
        int argsSize = canvasOps.getInt(5);
        Arguments style = null;

        for (int i = 0; i < argsSize; i++) {
            int code = operationCodes[i];
            // Bad codes and unregistered names are logged and skipped, and the rest of the batch
            // still runs.
            if (code < 0 || code >= CanvasOperations.canvasMethodNames.length) {
                this.context.getLogger().onError(ScriptError.fromMessage("Unsupported operation code: " + code));
                continue;
            }
            CanvasOperation operation = handlers[code];
            if (operation == null) {
                String debugMsg = "Unsupported operation: " + CanvasOperations.canvasMethodNames[code];
                this.context.getLogger().onError(ScriptError.fromMessage(debugMsg));
                continue;
            }
            // the arguments object of the previous operation is handed back for reuse
            style = createStyle.read(compiledPaths[code], style);
            operation.execute(target, style);
        }
    }

    private ArgumentData.Buffers buildArguments(CanvasArgs canvasArgs) {
        return Arguments.BufferFactory.wrap(
                (double[]) canvasArgs.get(1),
                (boolean[]) canvasArgs.get(2),
                (String[]) canvasArgs.get(3),
                (int[]) canvasArgs.get(4)
        );
    }
}
