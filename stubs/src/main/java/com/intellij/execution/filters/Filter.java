// IDE API stand-in.
package com.intellij.execution.filters;

public interface Filter {
    // line includes its line break; entireLength is the console text's length at the end of the line,
    // so the result's offsets are console offsets.
    Result applyFilter(String line, int entireLength);

    class Result {
        private final int highlightStartOffset;
        private final HyperlinkInfo hyperlinkInfo;

        /**
         * highlightEndOffset is dropped here and has no getter, unlike the IDE's Result, which
         * keeps both offsets.
         */
        public Result(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
            this.highlightStartOffset = highlightStartOffset;
            this.hyperlinkInfo = hyperlinkInfo;
        }

        public int getHighlightStartOffset() { return highlightStartOffset; }
        public HyperlinkInfo getHyperlinkInfo() { return hyperlinkInfo; }
    }
}
