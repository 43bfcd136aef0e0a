/*
 * Defines the opcode table for batched canvas commands and builds the executor that serves it.
 * Each operation object goes into a map under the name its getName() returns. CanvasBatchExecutor
 * then looks up every entry of canvasMethodNames in that map, so an opcode gets a handler only
 * when a registered name matches the string at that index. Most operations receive the
 * ModuleContext, and the rest are built without it.
 */
package com.evdavex.stable.canvas2;

import com.evdavex.stable.referer.ModuleContext;

import java.util.HashMap;

public class CanvasOperations {

    /**
     * The index here is the opcode read from a batch: code 23 selects "moveTo" and code 48
     * "restore", with 49 entries in all. Inserting, removing or reordering a name shifts every
     * later opcode, so batches must be encoded against this exact order. The trailing numbers only
     * mirror the index and are never read.
     */
    public final static String[] canvasMethodNames = {
            "fillStyle",             //0
            "strokeStyle",           //1
            "shadowColor",           //2
            "shadowBlur",            //3
            "shadowOffsetX",         //4
            "shadowOffsetY",         //5
            "createLinearGradient",   //6
            "createPattern",          //7
            "createRadialGradient",   //8
            "addColorStop",           //9
            "lineCap",                //10
            "lineJoin",               //11
            "lineWidth",              //12
            "miterLimit",             //13
            "lineDashOffset",         //14
            "setLineDash",            //15
            "rect",                   //16
            "fillRect",               //17
            "strokeRect",             //18
            "clearRect",              //19
            "fill",                   //20
            "stroke",                 //21
            "beginPath",              //22
            "moveTo",                 //23
            "closePath",              //24
            "lineTo",                 //25
            "clip",                   //26
            "quadraticCurveTo",       //27
            "bezierCurveTo",          //28
            "arc",                    //29
            "arcTo",                  //30
            "isPointInPath",          //31
            "isPointInStroke",        //32
            "scale",                  //33
            "rotate",                 //34
            "translate",              //35
            "transform",              //36
            "setTransform",           //37
            "font",                   //38
            "textAlign",              //39
            "textBaseline",           //40
            "fillText",               //41
            "strokeText",             //42
            "measureText",            //43
            "drawImage",              //44
            "globalAlpha",             //45
            "globalCompositeOperation",            //46
            "save",                    //47
            "restore"                  //48
    };

    /**
     * Each call builds a fresh map and new operation instances, so executors created by separate
     * calls share no handler objects.
     */
    public static CanvasBatchExecutor create(ModuleContext moduleContext) {
        HashMap<String, CanvasOperation> operations = new HashMap<>();
        return buildOperations(moduleContext, operations);
    }

    /**
     * Registration order does not decide opcodes; only canvasMethodNames does. An operation whose
     * getName() matches no entry there stays in the map but is never dispatched. The map is handed
     * to the executor constructor, which reads it only while filling its arrays and keeps no
     * reference to it.
     */
    private static CanvasBatchExecutor buildOperations(ModuleContext moduleContext, HashMap<String, CanvasOperation> operations) {
        register(operations, new FillStyleOperation());
        register(operations, new StrokeStyleOperation());
        register(operations, new ShadowColorOperation());
        register(operations, new ShadowBlurOperation());
        register(operations, new ShadowOffsetXOperation());
        register(operations, new ShadowOffsetYOperation(moduleContext));
        register(operations, new CreateLinearGradientOperation());
        register(operations, new CreatePatternOperation(moduleContext));
        register(operations, new CreateRadialGradientOperation(moduleContext));
        register(operations, new AddColorStopOperation(moduleContext));
        register(operations, new LineCapOperation(moduleContext));
        register(operations, new LineJoinOperation());
        register(operations, new LineWidthOperation());
        register(operations, new MiterLimitOperation());
        register(operations, new LineDashOffsetOperation());
        register(operations, new SetLineDashOperation(moduleContext));
        register(operations, new RectOperation(moduleContext));
        register(operations, new FillRectOperation(moduleContext));
        register(operations, new StrokeRectOperation(moduleContext));
        register(operations, new ClearRectOperation(moduleContext));
        register(operations, new FillOperation(moduleContext));
        register(operations, new StrokeOperation(moduleContext));
        register(operations, new BeginPathOperation(moduleContext));
        register(operations, new MoveToOperation(moduleContext));
        register(operations, new ClosePathOperation(moduleContext));
        register(operations, new LineToOperation(moduleContext));
        register(operations, new ClipOperation(moduleContext));
        register(operations, new QuadraticCurveToOperation(moduleContext));
        register(operations, new BezierCurveToOperation(moduleContext));
        register(operations, new ArcOperation(moduleContext));
        register(operations, new ArcToOperation(moduleContext));
        register(operations, new EllipseOperation());
        register(operations, new IsPointInPathOperation(moduleContext));
        register(operations, new IsPointInStrokeOperation(moduleContext));
        register(operations, new ScaleOperation(moduleContext));
        register(operations, new RotateOperation(moduleContext));
        register(operations, new TranslateOperation(moduleContext));
        register(operations, new TransformOperation(moduleContext));
        register(operations, new SetTransformOperation(moduleContext));
        register(operations, new FontOperation(moduleContext));
        register(operations, new TextAlignOperation(moduleContext));
        register(operations, new TextBaselineOperation());
        register(operations, new FillTextOperation(moduleContext));
        register(operations, new StrokeTextOperation(moduleContext));
        register(operations, new MeasureTextOperation(moduleContext));
        register(operations, new DrawImageOperation(moduleContext));
        register(operations, new GlobalAlphaOperation());
        register(operations, new GlobalCompositeOperation());
        register(operations, new SaveOperation());
        register(operations, new RestoreOperation());
        // The executor resolves names to handlers during construction, so every operation has to
        // be registered before this line.
        return new CanvasBatchExecutor(moduleContext, operations);
    }

    /**
     * HashMap.put replaces an earlier entry with the same name, so when two operations report one
     * name, the one registered later is used.
     */
    private static void register(HashMap<String, CanvasOperation> operations, CanvasOperation operation) {
        operations.put(operation.getName(), operation);
    }
}
