package com.evdavex.stable.data;

/**
 * The arguments of one packed call. read() moves the view on to the next call's layout; the views
 * of a batch read their values back to back from the shared buffers.
 */
public interface Arguments extends CanvasArgs {

    Arguments read(ArgumentData.Layout2 layout, Arguments previous);

    final class LayoutCompiler {
        private LayoutCompiler() {
        }

        /**
         * One character per value: D double, B boolean, S string, I int, [..] a nested list.
         */
        public static ArgumentData.Layout2 compile(String types) {
            return FlushDataView.parseLayout(types.toCharArray());
        }
    }

    final class Factory {
        private Factory() {
        }

        public static Arguments create(ArgumentData.Buffers buffers) {
            return new FlushDataView(0, (FlushDataView.ValueStore) buffers);
        }
    }

    final class BufferFactory {
        private BufferFactory() {
        }

        public static ArgumentData.Buffers wrap(double[] doubles, boolean[] booleans, String[] strings, int[] ints) {
            return new FlushDataView.ValueStore(doubles, booleans, strings, ints);
        }
    }
}
