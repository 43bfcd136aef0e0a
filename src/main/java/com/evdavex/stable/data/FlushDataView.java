/*
 * Reads typed values out of a flat store of four arrays (doubles, booleans, strings, ints), using
 * a layout parsed from a character string in which each row is a list of cells and a '[' cell
 * points to a nested row. parseLayout builds the layout, and bindLayout attaches it to a view.
 * When bindLayout is given the view for the preceding layout, it advances per-type offsets past
 * that layout's values, so several layouts can read one shared store in sequence. Each typed
 * getter looks up a cell, checks its type and reads the store at the cell index plus the matching
 * offset. Nested lists come back as one reused child view.
 */
package com.evdavex.stable.data;

import java.util.ArrayList;
import java.util.List;

// Static data backed with a value array and a layout.
public class FlushDataView implements DataView {

    private DataLayout layout;
    // Cached view to reuse for nested lists
    private FlushDataView cachedView = null;
    private ValueStore values;
    private int rootIndex;
    /**
     * Indexed by cell type 0 to 3. bindLayout resets or advances these values, and nested views
     * share this same array object.
     */
    private int[] valueOffsets;

    /**
     * The layout stays null until bindLayout is called, so every getter and size need that call
     * first.
     */
    public FlushDataView(int rootIndex, ValueStore values) {
        this.values = values;
        this.rootIndex = rootIndex;
        // Offsets into the value arrays, one per value type.
        valueOffsets = new int[]{0, 0, 0, 0};
    }

    public static FlushDataView.DataLayout parseLayout(char[] layout) {
        return new LayoutParser(layout);
    }

    @Override
    public float getFloat(int i) {
        FlushDataView.Cell value = layout.getCell(rootIndex, i);
        if (value.type == 0) {
            // The stored double is narrowed to float here.
            return (float) values.getDouble(value.index + valueOffsets[0]);
        }
        throw new IllegalArgumentException("Index " + i + " is not a double.");
    }

    @Override
    public String getString(int i) {
        FlushDataView.Cell value = layout.getCell(rootIndex, i);
        if (value.type == 2) {
            return values.getString(value.index + valueOffsets[2]);
        }
        throw new IllegalArgumentException("Index " + i + " is not a string.");
    }

    @Override
    public boolean getBoolean(int i) {
        FlushDataView.Cell value = layout.getCell(rootIndex, i);
        if (value.type == 1) {
            return values.getBoolean(value.index + valueOffsets[1]);
        }
        throw new IllegalArgumentException("Index " + i + " is not a boolean.");
    }

    @Override
    public int getInt(int i) {
        FlushDataView.Cell value = layout.getCell(rootIndex, i);
        if (value.type == 3) {
            return values.getInt(value.index + valueOffsets[3]);
        }
        throw new IllegalArgumentException("Index " + i + " is not an integer.");
    }

    @Override
    public Object get(int i) {
        FlushDataView.Cell value = layout.getCell(rootIndex, i);
        if (value.type == 4) {
            // One child view is created per view and then repointed at each nested row, so a
            // nested value returned earlier reflects whichever row the latest nested get selected.
            if (cachedView == null) {
                cachedView = new FlushDataView(value.index, values);
            }
            cachedView.rootIndex = value.index;
            // The cached view shares this view's offsets and layout.
            cachedView.valueOffsets = valueOffsets;
            cachedView.layout = layout;
            return cachedView;
        }
        if (value.type == 5) {
            // Unknown type.
            throw new IllegalArgumentException("Cannot access unknown value.");
        }
        // Types 0 to 3 reach the generic switch, which returns the value boxed.
        return values.getValue(value.type, value.index + valueOffsets[value.type]);
    }

    @Override
    public int size() {
        return layout.getRowLength(rootIndex);
    }

    @Override
    public DataView bindLayout(DataLayout layout, DataView prevView) {
        // Offsets are cumulative: each bind adds the previous layout's counts on top of the
        // offsets already held. For example, if the previous layout holds 2 doubles and 1 int,
        // double reads now start at index 2 and int reads start at index 1.
        if (prevView == null) {
            // In this case we are at the index 0 so we can set the offset to 0
            valueOffsets = new int[]{0, 0, 0, 0};
        } else {
            if (!(prevView instanceof FlushDataView)) {
                throw new IllegalStateException("Previous view must be an instance of BackedFlushDataImpl.");
            }

            // If we have a previous view, we need to add the offset of the previous view to the current offset.
            valueOffsets[0] += ((FlushDataView) prevView).layout.getDoubleCount();
            valueOffsets[1] += ((FlushDataView) prevView).layout.getBooleanCount();
            valueOffsets[2] += ((FlushDataView) prevView).layout.getStringCount();
            valueOffsets[3] += ((FlushDataView) prevView).layout.getIntCount();
        }
        this.layout = layout;
        return this;
    }

    // Get a list value.
    @Override
    public CanvasArgs getList(int i) {
        FlushDataView.Cell value = layout.getCell(rootIndex, i);
        if (value.type != 4) {
            throw new IllegalArgumentException("Index " + i + " is not a List.");
        }
        // The type check above gives the List-specific message; get then returns the shared child
        // view.
        return (CanvasArgs) get(i);
    }

    @Override
    public List<?> toList() {
        List<Object> returnValue = new ArrayList<>();
        // Nested lists are converted eagerly and recursively. Each child's toList finishes before
        // the next nested cell repoints the shared child view.
        for (int i = 0; i < size(); i++) {
            Object value = get(i);
            if (value instanceof CanvasArgs) {
                value = ((CanvasArgs) value).toList();
            }
            returnValue.add(value);
        }
        return returnValue;
    }

    /**
     * Stores the values for the data.
     */
    public static class ValueStore implements ArgumentData.Buffers {

        private double[] doubles;
        private boolean[] booleans;
        private String[] strings;
        private int[] ints;

        public ValueStore(double[] doubles, boolean[] booleans, String[] strings, int[] ints) {
            this.doubles = doubles;
            this.booleans = booleans;
            this.strings = strings;
            this.ints = ints;
        }

        private double getDouble(int i) {
            return doubles[i];
        }

        private int getInt(int i) {
            return ints[i];
        }

        private String getString(int i) {
            return strings[i];
        }

        /**
         * The type codes match Cell.type. get handles codes 4 and 5 before calling this, and any
         * other code returns null.
         */
        private Object getValue(int type, int index) {
            // Types are doubles, booleans, strings, ints
            switch (type) {
                case 0:
                    return doubles[index];
                case 1:
                    return booleans[index];
                case 2:
                    return strings[index];
                case 3:
                    return ints[index];
                default:
                    return null;
            }
        }

        private boolean getBoolean(int i) {
            return booleans[i];
        }
    }

    // A class that contains the layout of the data.
    public static abstract class DataLayout implements ArgumentData.Layout2 {

        // Returns the cell at the given position of a row.
        abstract Cell getCell(int row, int i);

        /**
         * Number of cells in the given row; row 0 is the top level.
         */
        abstract int getRowLength(int index);

        /**
         * The per-type counts cover the whole layout, nested rows included, and let bindLayout
         * place the next layout's values after this one's.
         */
        abstract int getDoubleCount();

        abstract int getBooleanCount();

        abstract int getStringCount();

        abstract int getIntCount();

    }

    // Parse the layout and build an array of array of cells.
    private static class LayoutParser extends DataLayout {
        private final Cell[][] cells;
        private final int[] rowLengths;
        /**
         * Totals come from a separate character scan in parseCells. The running counters below
         * hand out the next free index per type while cells are filled.
         */
        int doubleCount = 0;
        int booleanCount = 0;
        int stringCount = 0;
        int intCount = 0;
        // Mutable indices for parsing the layout.
        int doubleIndex = 0;
        int booleanIndex = 0;
        int stringIndex = 0;

        int intIndex = 0;
        int nextRow = 0;

        /**
         * parseCells must run first, because the row lengths are read from the finished cells.
         */
        public LayoutParser(char[] layout) {
            cells = parseCells(layout);
            rowLengths = computeRowLengths(cells);
        }


        @Override
        public Cell getCell(int row, int i) {
            return cells[row][i];
        }

        @Override
        public int getDoubleCount() {
            return doubleCount;
        }

        @Override
        public int getIntCount() {
            return intCount;
        }

        @Override
        public int getStringCount() {
            return stringCount;
        }

        private Cell[][] parseCells(char[] layout) {
            // countRows gives one row for the top level plus one row per '['.
            Cell[][] cells = new Cell[countRows(layout)][];
            fillCells(cells, 0, 0, layout);
            for (int i = 0; i < layout.length; i++) {
                if (layout[i] == 'D') {
                    doubleCount++;
                } else if (layout[i] == 'B') {
                    booleanCount++;
                } else if (layout[i] == 'S') {
                    stringCount++;
                } else if (layout[i] == 'I') {
                    intCount++;
                }
            }
            return cells;
        }

        @Override
        public int getRowLength(int index) {
            return rowLengths[index];
        }

        @Override
        public int getBooleanCount() {
            return booleanCount;
        }


        private int[] computeRowLengths(Cell[][] cells) {
            int[] rowLengths = new int[cells.length];
            for (int i = 0; i < cells.length; i++) {
                rowLengths[i] = cells[i].length;
            }
            return rowLengths;
        }

        // Fill the cells with the values from the layout.
        private int fillCells(Cell[][] cells, int currentRow, int cellIndex, char[] layout) {
            // Fills row currentRow starting at cellIndex and returns how many characters it
            // consumed, including its closing ']'. Trace for "DS[IB]D": row 0 gets D (double 0)
            // and S (string 0). At '[' row 1 is filled with I (int 0) and B (boolean 0), and that
            // call returns 3. i jumps from 2 to 5, the loop step moves past ']', the list cell
            // points to row 1, and the last D becomes double 1.
            List<Cell> row = new ArrayList<>();
            int maxRow = currentRow;
            for (int i = cellIndex; i < layout.length; i++) {
                Cell cell = new Cell();
                if (layout[i] == 'D') {
                    cell.type = 0;
                    cell.index = doubleIndex++;
                } else if (layout[i] == 'B') {
                    cell.type = 1;
                    cell.index = booleanIndex++;
                } else if (layout[i] == 'S') {
                    cell.type = 2;
                    cell.index = stringIndex++;
                } else if (layout[i] == 'I') {
                    cell.type = 3;
                    cell.index = intIndex++;
                } else if (layout[i] == '[') {
                    // Nested rows are numbered in order of their opening bracket, depth first;
                    // nextRow keeps later siblings from reusing a row already taken by a deeper
                    // list.
                    maxRow = ++nextRow;
                    // Fill the nested row and skip the characters it consumed
                    int size = fillCells(cells, maxRow, i + 1, layout);
                    // After this step i sits on the nested ']', and the loop increment steps over
                    // it.
                    i += size;
                    cell.type = 4;
                    // For lists the index is a row number, not an index into a value array.
                    cell.index = maxRow;
                } else if (layout[i] == ']') {
                    cells[currentRow] = row.toArray(new Cell[row.size()]);
                    // Counts the ']' itself, so the caller lands exactly on it.
                    return i - cellIndex + 1;
                } else if (layout[i] == '?') {
                    cell.type = 5;
                    cell.index = 0;
                }
                // Any other character also adds a cell, left at the default type 0 and index 0.
                row.add(cell);
            }
            // Reached when the input ends without a closing ']', as happens for the top-level row.
            cells[currentRow] = row.toArray(new Cell[row.size()]);
            return layout.length;
        }

        private int countRows(char[] layout) {
            int rows = 1;
            for (int i = 0; i < layout.length; i++) {
                if (layout[i] == '[') {
                    rows += 1;
                }
            }
            return rows;
        }
    }

    /**
     * A plain mutable record; the type decides whether index points into a value array or names a
     * row.
     */
    public static class Cell {
        // Index into the value array of the cell's type, or the row index for lists
        int index;
        // 0 = double, 1 = boolean, 2 = string, 3 = int, 4 = array, 5 = unknown
        int type;
    }
}
