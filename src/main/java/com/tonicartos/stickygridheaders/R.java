package com.tonicartos.stickygridheaders;

public final class R {
    public static final class attr {
        public static final int areHeadersSticky=0x7f01007a;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020090;
    }
    public static final class string {
        public static final int app_name=0x7f06000e;
    }
    public static final class styleable {
        /** Attributes that can be used with a StickyGridHeadersGridView.
           @see #StickyGridHeadersGridView_areHeadersSticky
         */
        public static final int[] StickyGridHeadersGridView = {
            0x7f01007a
        };
        /**
          <p>This symbol is the offset where the {@link com.tonicartos.stickygridheaders.R.attr#areHeadersSticky}
          attribute's value can be found in the {@link #StickyGridHeadersGridView} array.
        */
        public static final int StickyGridHeadersGridView_areHeadersSticky = 0;
    };
}
