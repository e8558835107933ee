package zXingScanner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The camera scanner view of me.dm7.barcodescanner, under the name this package's activity and
 * layout use; its ResultHandler is the one ZXingScannerActivity implements.
 */
public class ZXingScannerView extends me.dm7.barcodescanner.zxing.ZXingScannerView {

    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
