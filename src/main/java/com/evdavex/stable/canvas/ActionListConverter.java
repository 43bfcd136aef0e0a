/*
 * Turns a script object's "actionlist" entry into plain Java data. Its first five sub-arrays are
 * read as typed arrays into static fields, and a map is returned whose "actionlist" key holds
 * those arrays plus an action count. convertActionList runs getArrays, loadArrays, buildList and
 * wrapActionList in that order. It then closes every V8 handle it touched, including the object
 * passed in, whether or not loading succeeded.
 */
package com.evdavex.stable.canvas;

import com.evdavex.stable.script.V8BufferUtils;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionListConverter {

    /**
     * Static buffers shared by every call; each load replaces a field with whatever
     * getTypedArrayValue returns for the matching sub-array.
     */
    private static int[] intArray = new int[10];
    private static double[] doubleArray = new double[10];
    private static boolean[] booleanArray = new boolean[10];
    private static String[] stringArray = new String[10];

    public static Map<String, Object> convertActionList(V8Object obj) {
        int actionCount = 0;
        V8Array list = obj.getArray("actionlist");
        V8Array[] array = getArrays(list);

        try {
            actionCount = loadArrays(array);
            return wrapActionList(buildList(actionCount));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeArrays(array);
            list.close();
            obj.close();
        }
        return null;
    }

    private static void closeArrays(V8Array[] array) {
        for (V8Array l : array) {
            l.close();
        }
    }

    private static V8Array[] getArrays(V8Array list) {
        V8Array[] array = new V8Array[5];
        for (int i = 0; i < 5; i += 1) {
            array[i] = list.getArray(i);
        }
        return array;
    }

    private static int loadArrays(V8Array[] array) {
        intArray = (int[])V8BufferUtils.getTypedArrayValue(array[0], 1, intArray);
        doubleArray = (double[])V8BufferUtils.getTypedArrayValue(array[1], 2, doubleArray);
        booleanArray = (boolean[])V8BufferUtils.getTypedArrayValue(array[2], 3, booleanArray);
        stringArray = (String[])V8BufferUtils.getTypedArrayValue(array[3], 4, stringArray);
        secondIntArray = (int[])V8BufferUtils.getTypedArrayValue(array[4], 1, secondIntArray);
        // The action count is the length of the first sub-array alone: 12 codes give 12, however
        // long the other four are.
        return array[0].length();
    }

    private static List<Object> buildList(int actionCount) {
        List<Object> list = new ArrayList();
        list.add(intArray);
        list.add(doubleArray);
        list.add(booleanArray);
        list.add(stringArray);
        list.add(secondIntArray);
        list.add(actionCount);
        return list;
    }

    private static Map<String, Object> wrapActionList(List<Object> list2) {
        Map<String, Object> itemMap = new HashMap();
        itemMap.put("actionlist", list2);
        return itemMap;
    }

    private static int[] secondIntArray = new int[10];

}
